/*
 * Stand-in for the Rentavik SDK's DefaultRequestCallback: what RequestManager calls before and
 * after a request.
 */
package com.rentavik.lib.network.request;

public abstract class DefaultRequestCallback<T> {

    /** Called on the calling thread before the request starts. */
    public abstract void preExecute();

    /** Called on the UI thread with the response. */
    public abstract void onSuccessUi(T result);

    /** Called on the UI thread with the reason of a failure. */
    public abstract void onFailUi(String error);
}
