/*
 * Stand-in for the Rentavik SDK's SafeAsyncTask: an AsyncTask without parameters; subclasses do
 * the work in doInBackground and get the result in onPostExecute on the UI thread.
 */
package com.rentavik.lib.network.request;

import android.os.AsyncTask;

public abstract class SafeAsyncTask<T> extends AsyncTask<Void, Void, T> {

    /** The base has no work of its own. */
    @Override
    protected T doInBackground(Void... params) {
        return null;
    }
}
