/*
 * Stand-in for the Rentavik SDK's RequestManager: runs an HTTP GET in the background with Apache
 * HttpClient and hands the response body or the failure to the callback on the UI thread.
 */
package com.rentavik.lib.network.request;

import com.rentavik.lib.util.Logger;
import com.rentavik.lib.util.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public final class RequestManager {

    private static final Logger LOG = Logger.getInstance();

    private static final String TAG = "RequestManager";

    private RequestManager() {}

    public static void makeIpListRequest(final RequestDataObject<String> to) {
        to.callback.preExecute();
        new SafeAsyncTask<String>() {
            private String mError;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    final HttpResponse response = Utils.getClient().execute(new HttpGet(to.uri));
                    final String body = EntityUtils.toString(response.getEntity(), "utf-8");
                    final int status = response.getStatusLine().getStatusCode();
                    if (status == HttpStatus.SC_OK) {
                        return body;
                    }
                    mError = to.name + ": HTTP " + status;
                } catch (Exception e) {
                    mError = to.name + ": " + e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (mError == null) {
                    to.callback.onSuccessUi(result);
                } else {
                    if (LOG.isLoggable()) {
                        LOG.logWarning(TAG, mError);
                    }
                    to.callback.onFailUi(mError);
                }
            }
        }.execute();
    }

    /**
     * One request: its uri, a name for the log and the callback. The request data and result type
     * are not used, as the only request here is a GET whose body is the result.
     */
    public static class RequestDataObject<T> {

        final String uri;
        final String name;
        final DefaultRequestCallback<T> callback;

        public RequestDataObject(String uri, String data, String name,
                DefaultRequestCallback<T> callback, Class<T> resultType) {
            this.uri = uri;
            this.name = name;
            this.callback = callback;
        }
    }
}
