/*
 * Checks the script and video ad adaptors. Response data is built as JSON and parsed into the
 * response bean the adaptors expect. The script adaptor downloads any script source, inlines it
 * into a generated page, and reports page events and clicks. The video adaptor starts a player
 * activity for result, which reports its load and closes on a button, a timeout or the end of the
 * video. A precached player that is still preparing is released when the ad is shown. All adaptors
 * report into the one `calls` list.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.*;
import android.widget.VideoView;
import com.google.gson.Gson;
import com.rentavik.lib.component.*;
import com.rentavik.lib.network.beans.ResponseBean;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RentavikAdaptorsTest {
    private static final String VIDEO = "http://127.0.0.1:47810/ad.mp4";
    /**
     * One recording list for all adaptors in a test.
     */
    private final List<String> calls = new ArrayList<String>();
    /**
     * The host activity that starts the player and the view intents.
     */
    private final Activity host = Robolectric.setupActivity(Activity.class);
    /** Held here, as the player holds it weakly. */
    private RentavikVideoAdaptor video;

    /**
     * Response data goes through JSON so it reaches the adaptor as a real `ResponseData` bean,
     * stored under the `RESPONSE_DATA` key.
     */
    private <T extends AbstractRentavikAdaptor> T adaptor(T adaptor, Object... responseData) {
        adaptor.setAdaptorListener(Calls.record(IRentavikAdaptorListener.class, calls));
        adaptor.checkParameters(Collections.singletonMap(AbstractRentavikAdaptor.RESPONSE_DATA,
                new Gson().fromJson(new Gson().toJson(Calls.params(responseData)), ResponseBean.ResponseData.class)));
        return adaptor;
    }

    /** The script adaptor's view once its page is loaded. */
    private WebView page(String data) throws Exception {
        WebView view = (WebView) adaptor(new RentavikScriptAdaptor(host, "01"), "data", data).getNewAd();
        // The page is built off the main thread after the script download, so this polls for up to
        // 500 × 10 ms and runs posted main-looper work between sleeps.
        for (int i = 0; i < 500 && shadowOf(view).getLastLoadData() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view;
    }

    /** The page as the view reads it: given base64, so a '#' in it is no URL fragment. */
    private static String html(WebView view) {
        assertEquals("base64", shadowOf(view).getLastLoadData().encoding);
        return new String(Base64.decode(shadowOf(view).getLastLoadData().data, Base64.DEFAULT));
    }

    @Test
    public void scriptAdaptorPagesWithAndWithoutAScriptSourceAndReportsToItsListener() throws Exception {
        // Port 0 lets the system pick a free port, read back from the server address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ad.js", exchange -> {
            // 20 is the byte length of the script body, so the response is sent with a fixed
            // length.
            exchange.sendResponseHeaders(200, 20);
            exchange.getResponseBody().write("document.write('hi')".getBytes());
            exchange.close();
        });
        server.createContext("/lines.js", exchange -> {
            // The body is 16 bytes: "x(1)", a newline, "</script>", a quote and a backslash. Each
            // needs escaping inside the inlined string.
            exchange.sendResponseHeaders(200, 16);
            exchange.getResponseBody().write("x(1)\n</script>'\\".getBytes());
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad.js";
        String html = html(page("<script src='" + url + "'></script>"));
        String lines = html(page("<script src='" + url.replace("ad.js", "lines.js") + "'></script>"));
        server.stop(0);
        // The downloaded script is wrapped in a quoted `eval` inside `try`, with its single quotes
        // escaped.
        assertTrue(html, html.contains("width: 300px") && html.contains("try{eval('document.write(\\'hi\\')');}"));
        assertTrue(html, html.contains("background-color: #000000;}</style></head><body><script"));
        // Traced: the newline becomes "\n", "</script>" becomes "<\/script>" so it cannot close
        // the tag, the quote becomes "\'" and the backslash "\\".
        assertTrue(lines, lines.contains("eval('x(1)\\n<\\/script>\\'\\\\');}"));
        // A script tag without a `src` yields a page with a "Could not download" message.
        assertTrue(html(page("<script>document.write(1)</script>")).contains("Could not download"));
        WebView plain = page("<b>ad</b>");
        assertTrue(html(plain).contains("<body><b>ad</b></body>"));

        // The page client's callbacks are driven directly with the server URL.
        WebViewClient client = shadowOf(plain).getWebViewClient();
        client.onPageFinished(plain, url);
        // The failure entry carries a message built from the URL and the description.
        client.onReceivedError(plain, -2, "down", url);
        client.shouldOverrideUrlLoading(plain, url);
        // Overriding a URL load opens it with an `ACTION_VIEW` intent from the host.
        assertEquals(Intent.ACTION_VIEW, shadowOf(host).getNextStartedActivity().getAction());
        assertEquals("[didLoad rentavikScript false, failedToLoad rentavikScript false Failed to load " + url
                + " because of down, adWasClicked rentavikScript false]", calls.toString());
    }

    /**
     * The video adaptor builds no view; it starts the player activity for result. That intent is
     * replayed to build the player, and `video` keeps a strong reference to the adaptor.
     */
    private ActivityController<VideoPlayerActivity> play() {
        video = adaptor(new RentavikVideoAdaptor(host, "01"), "videoUrl", VIDEO);
        assertNull(video.getNewAd());
        return Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup();
    }

    @Test
    public void videoPlayerPlaysItsUrlAndClosesOnItsButtonTimeoutOrEnd() {
        ActivityController<VideoPlayerActivity> player = play();
        VideoView view = (VideoView) player.get().findViewById(3);
        assertEquals(VIDEO, shadowOf(view).getVideoPath());
        ViewGroup root = (ViewGroup) view.getParent().getParent();
        // The last child is drawn last, so view 2 lies over the video.
        assertSame(player.get().findViewById(2), root.getChildAt(root.getChildCount() - 1)); // toolbar over the video
        // Preparing the video is what reports the load, with `true` marking an interstitial.
        shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer());
        player.get().findViewById(1).performClick();
        assertTrue(player.get().isFinishing());
        assertEquals("[didLoad rentavikVideo true]", calls.toString());
        // Each player is torn down before the next `play`, so the next started activity read is
        // the new one.
        player.pause().stop().destroy();

        player = play();
        // Ten idle seconds end the player with no input.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();

        player = play();
        // The video's completion callback also closes the player.
        shadowOf((VideoView) player.get().findViewById(3)).getOnCompletionListener().onCompletion(null);
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();
    }

    @Test
    public void aPrecachedPlayerStillPreparingIsReleasedWhenShown() {
        // The shadow player gets a 1000 ms duration and a 500 ms preparation delay, so it is still
        // preparing when shown.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(1000, 500));
        video = adaptor(new RentavikVideoAdaptor(host, "01"), "videoUrl", VIDEO);
        video.precacheInterstitialAd();
        MediaPlayer precached = video.mPrecachedPlayer;
        video.showPrecachedInterstitialAd();
        VideoPlayerActivity.sIsShowingVideoNow = false; // the player it asked for is never started here
        // Idling past the 500 ms preparation lets the pending release take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // `END` is the state after `release`, so the precached player was freed rather than left
        // preparing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(precached).getState());
        assertEquals("[didLoad rentavikVideo true]", calls.toString());
    }
}
