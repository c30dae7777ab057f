/*
 * Checks the server list service against a local HTTP server on the primary host's port. Each
 * `/servers` request gets the next canned JSON list in rotation. The test reads project properties
 * and the dynamic list, then requests a list while no server listens. It then checks that a
 * fetched list is kept while its cache file is under a day old and is fetched again once older.
 * The service is a singleton, so state carries across the steps in order.
 */
package com.rentavik.lib.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import com.google.gson.Gson;
import com.rentavik.lib.util.ProjectProperties;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ServerIPsServiceTest {
    /**
     * One hour in milliseconds, used to age the cache file.
     */
    private static final long HOUR = 3600L * 1000L;
    private final ServerIPsService service = ServerIPsService.getInstance();
    /**
     * Synchronized because the HTTP server thread rotates it.
     */
    private final List<String> served = Collections.synchronizedList(new ArrayList<String>());

    private void awaitRequest() throws Exception {
        // Polls the service's in-flight flag for up to 500 × 10 ms, running main-looper work
        // between sleeps.
        for (int i = 0; i < 500 && service.requestingNewIpList; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The default list with the hosts after the first one sorted; waits for a pending list request first. */
    private String list() throws Exception {
        awaitRequest();
        List<String> list = service.getDefaultServerList();
        // Hosts after the first arrive in no fixed order, so they are sorted. `Math.min` keeps the
        // empty list valid.
        Collections.sort(list.subList(Math.min(1, list.size()), list.size()));
        return list.toString();
    }

    @Test
    public void keepsItsListForADayPrimaryFirstAndAsksAgainWhenStaleOrFailed() throws Exception {
        // Missing properties come back as a message string, not null.
        assertEquals("127.0.0.1:47810", ProjectProperties.getString("connect.singleAdHost"));
        assertEquals("Can not find property none", ProjectProperties.getString("none"));
        // Compared as sets since the dynamic order is not fixed.
        assertEquals(new HashSet<String>(Arrays.asList("127.0.0.1:47811", "127.0.0.1:47812", "127.0.0.1:47813")),
                new HashSet<String>(service.getDynamicServerList()));
        Context app = RuntimeEnvironment.getApplication();
        service.updateList(app); // nothing listens yet: this request fails
        awaitRequest();
        // Listens on the same port as the primary host property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 47810), 0);
        server.createContext("/servers", exchange -> {
            // Each request takes the head response and moves it to the tail, so successive
            // requests get the next list.
            byte[] body = served.get(0).getBytes();
            served.add(served.remove(0));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        List<String> longList = new ArrayList<String>(); // longer than 1024 chars as JSON
        // 60 entries of about 18 JSON characters each come to over 1024.
        for (int port = 10000; port < 10060; port++) {
            longList.add("127.0.0.1:" + port);
        }
        served.addAll(Arrays.asList("[\"127.0.0.1:2\",\"127.0.0.1:1\"]", "[\"127.0.0.1:3\"]", new Gson().toJson(longList)));
        server.start();
        try {
            service.updateList(app);
            // The primary host comes first, followed by the fetched hosts.
            assertEquals("[127.0.0.1:47810, 127.0.0.1:1, 127.0.0.1:2]", list());
            File cache = app.getFileStreamPath("ServerIPsList");
            // At 23 hours old the cached list is still used and no request is made.
            cache.setLastModified(System.currentTimeMillis() - 23 * HOUR);
            assertEquals("[127.0.0.1:47810, 127.0.0.1:1, 127.0.0.1:2]", list());
            cache.setLastModified(System.currentTimeMillis() - 25 * HOUR);
            // At 25 hours the list is stale: this call returns empty while a new request starts.
            assertEquals("[]", list());
            // The next call waits for that request and gets the second canned list.
            assertEquals("[127.0.0.1:47810, 127.0.0.1:3]", list());
            cache.setLastModified(System.currentTimeMillis() - 25 * HOUR);
            assertEquals("[]", list());
            longList.add(0, "127.0.0.1:47810");
            // All ports have five digits, so sorting leaves the long list in order after the
            // primary host.
            assertEquals(longList.toString(), list());
        } finally {
            server.stop(0);
        }
    }
}
