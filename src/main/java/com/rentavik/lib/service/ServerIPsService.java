package com.rentavik.lib.service;

import android.content.Context;

import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.util.Constants;
import com.rentavik.lib.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * General class to download and maintain the list of Burslty servers
 * (AdServers). Also, default Burslty servers are provided by this class. The
 * downloaded list is stored in a cache file which is considered stale one day
 * after it was last modified; in that case a new list is requested from the
 * ad server while the currently known lists are still returned.
 * <p>
 */
public class ServerIPsService implements IServerListService {

    /**
     * One shared instance is returned from several paths; callers must not modify it.
     */
    private static final LinkedList<String> EMPTY_LINKED_LIST = new LinkedList<String>();

    /**
     * 1000 * 3600 * 24 = 86,400,000 ms.
     */
    private static final long MILLISEC_IN_DAY = 1000L * 3600L * 24L;

    private static final Logger LOG = Logger.getInstance();

    /**
     * Created during static initialization, before the fields declared below it. The constructor
     * assigns defaultServers.
     */
    private static final ServerIPsService INSTANCE = new ServerIPsService();

    private static final Gson GSON = new Gson();

    private static final String FILE_NAME = "ServerIPsList";

    private static final String TAG = "ServerIPsService";

    /**
     * The anonymous TypeToken subclass keeps the generic type LinkedList<String> so Gson can
     * deserialize into it.
     */
    private static final Type LIST_TYPE = new TypeToken<LinkedList<String>>() {
    }.getType();

    /**
     * Null until updateList is called; a weak reference, so the service does not keep the context
     * alive.
     */
    private WeakReference<Context> context;

    private File cacheFile;

    /**
     * Has no initializer on purpose: an initializer here would run after INSTANCE is created and
     * overwrite the list set in the constructor. Holds the built-in hosts, and may be cleared
     * under memory pressure and rebuilt on demand.
     */
    private static SoftReference<LinkedList<String>> defaultServers;

    /**
     * The downloaded list read from the cache file. Soft, so it may be cleared at any time; null
     * means it must be read again.
     */
    private static SoftReference<LinkedList<String>> dynamicServers;

    /**
     * Set when an IP list request starts and cleared in saveIPsToFile or when it fails, so only one
     * request runs at a time.
     */
    volatile boolean requestingNewIpList;

    private ServerIPsService() {
        createDefaultServerList();
    }

    private static LinkedList<String> createDefaultServerList() {
        final LinkedList<String> list = new LinkedList<String>();
        list.add(Constants.SECONDARY_HOST1);
        list.add(Constants.SECONDARY_HOST2);
        list.add(Constants.SECONDARY_HOST3);
        // The built-in hosts are kept in random order, and getDynamicServerList reshuffles on each
        // call.
        Collections.shuffle(list);
        defaultServers = new SoftReference<LinkedList<String>>(list);
        return list;
    }

    /**
     * Getting an instance of this class
     * 
     * @return a static instance of this class.
     */
    public static ServerIPsService getInstance() {
        return INSTANCE;
    }

    /**
     * Save a list of burslty servers to cache file.
     * 
     * @param ips
     *            a list of ip-addresses (actually strings) of Burslty servers.
     *            Should be a non-empty sting.
     */
    private synchronized void saveIPsToFile(final String ips) {
        final boolean loggable = LOG.isLoggable();
        try {
            // An empty body or an empty JSON array does not replace an existing cache file.
            if (!ips.isEmpty() && !ips.equals("[]")) {
                final Context ctxt;
                if (context == null
                        || (ctxt = context.get()) == null) {
                    if (loggable) {
                        LOG.logInfo(TAG,
                                "Can't save ip addresses with null context passed. Call updateList first!");
                    }
                }
                else {
                    final FileOutputStream fos = ctxt.openFileOutput(FILE_NAME,
                            Context.MODE_PRIVATE);

                    final OutputStreamWriter osw = new OutputStreamWriter(fos);
                    osw.write(ips);
                    osw.flush();
                    osw.close();

                    // Pointing cacheFile at the new file makes its modification time the base for
                    // the next one-day staleness check.
                    cacheFile = ctxt.getFileStreamPath(FILE_NAME);
                }
            }
            else {
                if (loggable) {
                    LOG.logInfo(TAG,
                            "Can't save ip addresses because of the servers list is empty!");
                }
            }
        } catch (IOException e) {
            if (loggable) {
                LOG.logThrowable(TAG, e);
            }
        }

        // Cleared on every path, including failed saves, so a later staleness check can request
        // again.
        requestingNewIpList = false;
    }

    /**
     * Read list of burslty servers from cache file. If there is no context or
     * there was IOException then empty LinkedList is returned.
     * 
     * @return a list of ip-addresses (actually strings) of Burslty servers
     */
    private synchronized LinkedList<String> readList() {
        final boolean loggable = LOG.isLoggable();
        LinkedList<String> list;
        try {
            FileInputStream fIn;
            if (context == null
                    || context.get() == null) {
                if (loggable) {
                    LOG.logInfo(TAG,
                            "Can't read list of addresses with null context passed. Call updateList first!");
                }
                return EMPTY_LINKED_LIST;
            }

            final Context ctxt = context.get();
            fIn = ctxt.openFileInput(FILE_NAME);
            final InputStreamReader isr = new InputStreamReader(fIn);
            final char[] inputBuffer = new char[1024];
            final StringBuilder readBuilder = new StringBuilder();
            int count;
            while ((count = isr.read(inputBuffer)) != -1) {
                readBuilder.append(inputBuffer, 0, count);
            }
            isr.close();
            final String readString = readBuilder.toString().trim();
            list = parseList(readString);
        } catch (IOException e) {
            if (loggable) {
                LOG.logDebug(
                        TAG,
                        "IP cache file not found. It might has not been created yet. "
                                + "It will be automatically created with new reuqest to Rentavik server.");
            }
            return EMPTY_LINKED_LIST;
        }
        return list;
    }

    /**
     * Initializes internal context variable. Context should not be null.
     * 
     * @param context
     *            to use for accessing cache file.
     */
    public synchronized void updateList(final Context context) {
        // A null context keeps any earlier reference and starts no check.
        if (context != null) {
            this.context = new WeakReference<Context>(context);
            checkFileActuality();
        }
        else if (LOG.isLoggable()) {
            LOG.logInfo(TAG, "Can't run server list update with null context.");
        }
    }

    /**
     * Checks and verifies cache file and (possibly) initiates new request to
     * Rentavik server to get actual list of ip addresses.
     * 
     * @return {@code true} if file is actual, {@code false} otherwise
     */
    private boolean checkFileActuality() {

        // Requires updateList to have been called at least once, because this.context is
        // dereferenced.
        final Context context = this.context.get();
        if (context == null) {
            return false;
        }

        readCacheFile(context);
        // With no cache file the base time is 0, so the list is always stale. Example: a file
        // modified at T is stale once now > T + 86,400,000.
        final long cachePlusDay = (cacheFile != null ? cacheFile
                .lastModified() : 0l) + MILLISEC_IN_DAY;

        final boolean logging = LOG.isLoggable();

        if (System.currentTimeMillis() > cachePlusDay) {
            // A stale cache starts only one request; later checks just log until the response is
            // saved.
            if (!requestingNewIpList) {
                if (logging) {
                    LOG.logInfo(TAG, "Ip cache file is stale. Downloading actual...");
                }

                requestingNewIpList = true;
                RequestManager.makeIpListRequest(createRequestTO());
            }
            else if (logging) {
                LOG.logDebug(TAG,
                        "Request of default Burslty servers is in progress...");
            }
            // False while a download is pending as well, so callers treat the cache as stale until
            // it is replaced.
            return false;
        }
        else if (logging) {
            final Date expDate = new Date(cachePlusDay);
            LOG.logInfo(TAG,
                    "Ip cache file is actual. Expiration date is: " + expDate);
        }

        return true;
    }

    private void readCacheFile(final Context context) {
        final File cache = context.getFileStreamPath(FILE_NAME);
        // If the file is missing, cacheFile keeps whatever value it already had.
        if (cache.exists()) {
            cacheFile = cache;
        }
    }

    private RequestManager.RequestDataObject<String> createRequestTO() {
        return new RequestManager.RequestDataObject<String>(Constants.AD_SERVER_URI, null,
                "IP list request", new IpListCallbackImpl(this), String.class);
    }

    /**
     * Gets the list of the built-in secondary Burslty servers, reshuffled on
     * each call, and returns it as List&lt;String&gt;
     * 
     * @return list of secondary Burslty servers in random order
     */
    @Override
    public synchronized List<String> getDynamicServerList() {
        final boolean logging = LOG.isLoggable();
        if (logging) {
            LOG.logDebug(TAG, "Retrieving dynamic Burslty servers...");
        }
        // The cached list is shuffled in place and a copy is returned, so callers cannot change
        // the cached order.
        LinkedList<String> list = defaultServers.get();
        final LinkedList<String> result;
        if (list == null) {
            list = createDefaultServerList();
            if (logging) {
                LOG.logDebug(TAG, "Retrieved " + list);
            }
            result = new LinkedList<String>(list);
        }
        else {
            Collections.shuffle(list);
            if (logging) {
                LOG.logDebug(TAG, "Retrieved " + list);
            }
            result = new LinkedList<String>(list);
        }

        return result;
    }

    /**
     * Gets the list of Burslty servers received from AdServer and cached in
     * the ip file, shuffled on each call with the primary host put first, and
     * returns it as List&lt;String&gt;. Returns an empty list if the cache file
     * turned out to be older than 24 hours.
     * 
     * @return list of servers (IPs of servers).
     */
    @Override
    public synchronized List<String> getDefaultServerList() {
        final LinkedList<String> result;
        final boolean logging = LOG.isLoggable();
        if (logging) {
            LOG.logDebug(TAG, "Retrieving default Burslty servers...");
        }
        // A non-null dynamicServers means readList succeeded, which needs a context, so context is
        // set here.
        if (dynamicServers != null
                && dynamicServers.get() != null) {
            if (context.get() != null
                    && !checkFileActuality()) {
                // A stale file drops the in-memory list, and the shared empty list is returned as
                // is, without the primary host.
                dynamicServers = null;
                if (logging) {
                    LOG.logDebug(TAG, "Retrieved " + EMPTY_LINKED_LIST
                            + " because of stale ip file.");
                }
                return EMPTY_LINKED_LIST;
            }
            // the soft reference may have been cleared in the meantime
            final LinkedList<String> list = dynamicServers.get();
            if (logging) {
                LOG.logDebug(TAG, "Retrieved " + list + " from ip file cache.");
            }
            
            result = new LinkedList<String>(list == null ? new LinkedList<String>() : list);

        }
        else {
            // Forces a fresh read of the cache file.
            dynamicServers = null;
            final LinkedList<String> list = readList();
            if (!list.isEmpty()) {
                if (logging) {
                    LOG.logDebug(TAG, "Retrieved " + list
                            + " from cache ip file.");
                }
                dynamicServers = new SoftReference<LinkedList<String>>(list);
            }
            else {
                // An empty or unreadable cache runs the staleness check, which may start a
                // download.
                checkFileActuality();
                if (logging) {
                    LOG.logDebug(TAG, "Retrieved " + EMPTY_LINKED_LIST
                            + " because of stale ip file.");
                }
            }
            
            result = new LinkedList<String>(list);

        }
        // The other hosts are shuffled, then the primary host is put first. Example: [a, b] may
        // become [PRIMARY_HOST, b, a].
        Collections.shuffle(result);
        result.addFirst(Constants.PRIMARY_HOST);
        return result;
    }

    /**
     * Deserialize list of ip-addresses from JSON string using Google GSON.
     * 
     * @param ipList
     *            a JSON string to deserialize.
     * @return list of ip-addresses (actually strings) of Burslty servers
     */
    private static LinkedList<String> parseList(final String ipList) {
        LinkedList<String> list;
        try {
            // Any parse error gives the shared empty list instead of an exception.
            list = GSON.fromJson(ipList, LIST_TYPE);
        } catch (Exception e) {
            if (LOG.isLoggable()) {
                LOG.logInfo(TAG,
                        "Error while deserealizing list of server ip's: " + e);
            }
            return EMPTY_LINKED_LIST;
        }
        return list;
    }

    private static class IpListCallbackImpl extends
            DefaultRequestCallback<String> {

        private final WeakReference<ServerIPsService> ipService;

        private IpListCallbackImpl(final ServerIPsService ipSrvc) {
            // The service is held weakly, so a pending request does not keep it alive.
            ipService = new WeakReference<ServerIPsService>(ipSrvc);
        }

        @Override
        public void onFailUi(final String arg) {
            if (LOG.isLoggable()) {
                LOG.logWarning(TAG,
                        "Could not sownload server ip list. Using default.");
            }
            final ServerIPsService ips = ipService.get();
            if (ips != null) {
                // Cleared as a save clears it, so a later staleness check can request again.
                ips.requestingNewIpList = false;
            }
        }

        /**
         * Here is the list of Burslty servers downloaded from AdServer. Let's
         * save to actual-date cache file.
         */
        @Override
        public void onSuccessUi(final String list) {
            final ServerIPsService ips = ipService.get();
            if (ips != null) {
                // Saving the list also clears requestingNewIpList.
                ips.saveIPsToFile(list);
            }
        }

        @Override
        public void preExecute() {
        }

    }
}
