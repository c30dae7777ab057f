/*
 * Stand-in for the Rentavik SDK's ResponseSaver: keeps a view's last response as JSON (Gson) in a
 * private file named after the view id.
 */
package com.rentavik.lib.persistance;

import android.content.Context;

import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.Logger;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

final class ResponseSaver {

    private static final Logger LOG = Logger.getInstance();

    private static final String TAG = "ResponseSaver";

    private static final Gson GSON = new Gson();

    private final Context mContext;

    private final String mFileName;

    ResponseSaver(Context context, String rentavikViewId) {
        mContext = context.getApplicationContext();
        mFileName = rentavikViewId + ".response";
    }

    /**
     * @return the saved response, or null when none was saved or it can't be read.
     */
    ResponseBean loadLastResponse() {
        try (Reader reader = new InputStreamReader(mContext.openFileInput(mFileName), "UTF-8")) {
            return GSON.fromJson(reader, ResponseBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Saves the response; saving null removes the saved one.
     */
    void saveLastResponse(ResponseBean response) {
        if (response == null) {
            mContext.deleteFile(mFileName);
            return;
        }
        try (Writer writer = new OutputStreamWriter(
                mContext.openFileOutput(mFileName, Context.MODE_PRIVATE), "UTF-8")) {
            GSON.toJson(response, writer);
        } catch (Exception e) {
            if (LOG.isLoggable()) {
                LOG.logThrowable(TAG, e);
            }
        }
    }
}
