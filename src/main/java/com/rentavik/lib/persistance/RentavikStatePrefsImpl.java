package com.rentavik.lib.persistance;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.Logger;

import java.text.MessageFormat;

/**
 * Keeps the state of one Rentavik view in memory and in a SharedPreferences file named after the
 * view id. Setters only stage changes in one editor and mark the state dirty; nothing is written
 * until saveState or clearState commits.
 */
final class RentavikStatePrefsImpl implements IRentavikState {

    private static final Logger LOG = Logger.getInstance();
    /**
     * Create a TAG value to use for all logging.
     */
    private static final String TAG = "Preferences";

    /**
     * A key to store mPublisherId key.
     */
    private static final String PUB_KEY = "pub_key";

    /**
     * A key to store mZoneId.
     */
    private static final String ZONE_KEY = "zone_key";

    private static final String REFRESH_INTERVAL_KEY = "refresh_interval_key";

    private static final String SS_REFRESH_INTERVAL_KEY = "ss_refresh_interval_key";

    private static final String PAUSED_KEY = "paused_key";

    private final String mId;

    private final SharedPreferences mPrefs;

    private final SharedPreferences.Editor mPrefsEditor;

    private boolean mIsDirty;

    private String mZoneId;

    private String mPublisherId;

    private int mRefreshInterval;

    private int mServerSideRefreshInterval;

    private boolean mIsPaused;

    private ResponseBean mLastResponse;

    private ResponseSaver mResponseSaver;

    /**
     * Creates a new RentavikStatePrefsImpl instance.
     * 
     * @param rentavikViewId
     *            the id of Rentavik View which will be associated with saved
     *            preferences.
     * @param context
     *            The Context object to use for accessing / modifying retrieving
     *            preferences.
     */
    RentavikStatePrefsImpl(final String rentavikViewId, final Context context) {
        mId = rentavikViewId;
        // The application context is used, and the preferences file name is the view id, so each
        // view id gets its own private file.
        mPrefs = context.getApplicationContext().getSharedPreferences(
                rentavikViewId, Context.MODE_PRIVATE);
        // One editor is kept for the whole lifetime, so staged changes accumulate across setters
        // until a commit.
        mPrefsEditor = mPrefs.edit();
        mResponseSaver = new ResponseSaver(context, rentavikViewId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPublisherId() {
        return mPublisherId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPublisherId(final String publisherId) {
        this.mPublisherId = publisherId;
        mIsDirty = true;
        mPrefsEditor.putString(PUB_KEY, publisherId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getZoneId() {
        return mZoneId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setZoneId(final String zoneId) {
        this.mZoneId = zoneId;
        mIsDirty = true;
        mPrefsEditor.putString(ZONE_KEY, zoneId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRefreshInterval() {
        return mRefreshInterval;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPaused() {
        return mIsPaused;
    }

    /**
     * This method check object's internal state.
     * 
     * @return {@code true} if zone id and publisher id fields are filled,
     *         {@code false} otherwise.
     */
    private boolean isValidState() {
        return mPublisherId != null && mZoneId != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restoreState() {
        // Missing keys give null ids, a zero interval and false for paused. Changes already staged
        // in the editor are left as they are.
        mPublisherId = mPrefs.getString(PUB_KEY, null);
        mZoneId = mPrefs.getString(ZONE_KEY, null);
        mRefreshInterval = mPrefs.getInt(REFRESH_INTERVAL_KEY, 0);
        mIsPaused = mPrefs.getBoolean(PAUSED_KEY, false);
        // The last response is stored by ResponseSaver, not in the preferences file.
        mLastResponse = mResponseSaver.loadLastResponse();
        mServerSideRefreshInterval = mPrefs.getInt(SS_REFRESH_INTERVAL_KEY, 0);
        final boolean logging = LOG.isLoggable();
        // Both ids must be present for saved state to count as found.
        if (!isValidState() && logging) {
            LOG.logInfo(TAG, MessageFormat.format(
                    "No saved preferences for rentavik view with id ''{0}''.",
                    mId));
        }
        if (mLastResponse != null && logging) {
            LOG.logDebug(TAG, MessageFormat.format(
                    "Loaded last response for ''{0}'':  ''{1}''.", mId,
                    mLastResponse));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPaused(boolean isPaused) {
        this.mIsPaused = isPaused;
        mIsDirty = true;
        mPrefsEditor.putBoolean(PAUSED_KEY, isPaused);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRefreshInterval(int intervalInSeconds) {
        mRefreshInterval = intervalInSeconds;
        mIsDirty = true;
        mPrefsEditor.putInt(REFRESH_INTERVAL_KEY, intervalInSeconds);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveState() {
        if (mIsDirty) {
            executeCommit();
        }
    }

    /**
     * Commits pending preference changes and saves the last response.
     */
    private void executeCommit() {

        // commit is synchronous and returns false on failure; the dirty flag then stays set, so
        // the next saveState tries again.
        mIsDirty = !mPrefsEditor.commit();

        if (mIsDirty && LOG.isLoggable()) {
            LOG.logInfo(TAG, MessageFormat.format(
                    "Failed to save state of ''{0}'' Rentavik view", mId));
        }
        
        // The last response is saved on every commit, whether or not the preferences commit
        // succeeded.
        mResponseSaver.saveLastResponse(mLastResponse);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearState() {
        if (LOG.isLoggable()) {
            LOG.logDebug(TAG, MessageFormat.format(
                    "Cleared all preferences for ''{0}'' Rentavik view", mId));
        }
        // Under SharedPreferences semantics the clear is applied before any puts staged in this
        // editor, so those staged values are still written. The in-memory fields keep their
        // values.
        mPrefsEditor.clear();
        executeCommit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResponseBean getLastResponseBean() {
        return mLastResponse;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLastResponseBean(final ResponseBean lastResponse) {
        // Marks the state dirty, so saveState writes the new response.
        this.mLastResponse = lastResponse;
        mIsDirty = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getServerSideRefreshInterval() {
        return mServerSideRefreshInterval;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setServerSideRefreshInterval(final int intervalInSeconds) {
        this.mServerSideRefreshInterval = intervalInSeconds;
        mIsDirty = true;
        mPrefsEditor.putInt(SS_REFRESH_INTERVAL_KEY, intervalInSeconds);
    }
}
