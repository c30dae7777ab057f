/*
 * Plays a video interstitial in VideoPlayerActivity, either from a player prepared in advance or
 * from a fresh one. checkParameters stores the video URL, and precacheInterstitialAd prepares a
 * MediaPlayer asynchronously; onPrepared or onError then reports the result.
 * showPrecachedInterstitialAd or getNewAd stores a VideoPlayerParams under the URL in
 * RentavikVideoPlayerConfiguration and starts the activity. The static sIsShowingVideoNow flag
 * stops a second video from starting while one is showing.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.network.beans.TrackClickResult;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

final class RentavikVideoAdaptor extends AbstractRentavikAdaptor implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private final static String NETWORK_NAME = "rentavikVideo";

    /** Precached video player. @see {@link RentavikVideoAdaptor#precachePlayer(String)}. */
    MediaPlayer mPrecachedPlayer;

    /**
     * This is set from the player's prepared callback and read when the ad is shown, so it is
     * volatile to stay visible across threads.
     */
    volatile boolean mPrecachingFinished;

    private String mVideoUrl;

    RentavikVideoAdaptor(Context context, String viewId) {
        super(context, viewId);
        mTag = viewId + " VideoAdaptor";
    }

    @Override
    protected void checkParameters(Map<String, ?> requestParams)
            throws IllegalArgumentException {
        super.checkParameters(requestParams);
        // Fails the request when the response has no video URL or an empty one, since every later
        // step uses this URL.
        mVideoUrl = getResponseData().getVideoUrl();
        if(mVideoUrl == null || mVideoUrl.length() == 0) {
            throw new IllegalArgumentException("video url can not be null");
        }
    }

    @Override
    public View precacheAd() {

        return null;
    }

    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        return IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE;
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    public View getNewAd() {
        if (VideoPlayerActivity.sIsShowingVideoNow) {
            getAdaptorListener().failedToLoad(NETWORK_NAME, true,
                    "Can not play video because some video is playing right now. " +
                    "While waiting video is finished continue executing queue...");
            return null;
        }
        // Plays without precaching: showActivity(false) gives the activity a fresh MediaPlayer and
        // releases any precached one. The returned view is null because the video shows in its own
        // activity.
        if (!showActivity(false)) {
            getAdaptorListener().failedToLoad(NETWORK_NAME, true,
                    "Can not play video because some video is playing right now. " +
                    "While waiting video is finished continue executing queue...");
        }
        return null;
    }

    @Override
    public void precacheInterstitialAd() {
        // Cleared before preparing, so a show call made before onPrepared passes false and falls
        // back to a fresh player.
        mPrecachingFinished = false;
        precachePlayer(mVideoUrl);
    }

    @Override
    public void showPrecachedInterstitialAd() {
        // Fails if a video is already showing, no player was precached, or the activity could not
        // start. A player that is still preparing is released, and a new one is used instead.
        if (VideoPlayerActivity.sIsShowingVideoNow || null == mPrecachedPlayer
                || !showActivity(mPrecachingFinished)) {
            if (LOG.isLoggable()) {
                LOG.logWarning(mTag, "Can not play precached vidoe because some video is " +
                        "playing right now. Close it and try to show precached vidoe again.");
            }
            getAdaptorListener().failedToLoad(NETWORK_NAME, true, "");
            return;
        }
        getAdaptorListener().didLoad(NETWORK_NAME, true);
    }

    private void precachePlayer(String videoUrl) {
        mPrecachedPlayer = new MediaPlayer();
        try {
            mPrecachedPlayer.setOnPreparedListener(this);
            mPrecachedPlayer.setOnErrorListener(this);
            mPrecachedPlayer.setDataSource(videoUrl);
            mPrecachedPlayer.prepareAsync();
        } catch (IOException ex) {
            if (LOG.isLoggable()) {
                LOG.logError(mTag, "Failed to initialize MediaPlayer!");
                LOG.logDebug(mTag, Log.getStackTraceString(ex));
            }
            // The failed player is released and cleared, so a later show call finds no precached
            // player and fails.
            mPrecachedPlayer.release();
            mPrecachedPlayer = null;
            getAdaptorListener().failedToLoad(NETWORK_NAME, true, "Failed to initialize MediaPlayer!");
        }
    }

    private VideoPlayerParams createParametersObject(boolean ready) {
        VideoPlayerParams parameters = new VideoPlayerParams();
        parameters.component = new WeakReference<>(this);
        parameters.videoURL = mVideoUrl;
        // Only a prepared, precached player is handed on; otherwise the activity gets a new player
        // and isPrepared is false.
        parameters.player = ready ? mPrecachedPlayer : new MediaPlayer();
        parameters.isPrepared = ready;
        return parameters;
    }

    private boolean showActivity(boolean ready) {
        VideoPlayerParams parameters = createParametersObject(ready);
        // Parameters are built first so the precached player is captured before the field is
        // cleared. An unused precached player is released, and in both cases the adaptor drops its
        // reference.
        if (!ready && mPrecachedPlayer != null) {
            mPrecachedPlayer.release();
        }
        mPrecachedPlayer = null;

        // The context must be an Activity for startActivityForResult; any other context fails the
        // cast.
        return showActivity((Activity) getContext(),
                mVideoUrl, parameters, mTag);
    }

    static boolean showActivity(Activity context,
            String videoUrl, VideoPlayerParams parameters, String tag) {
        boolean isShowed = true;
        try {
            // Parameters are stored under the video URL, which is the same value put in the
            // intent.
            RentavikVideoPlayerConfiguration.setVideoPlayerParams(videoUrl, parameters);

            Intent i = new Intent(context.getApplicationContext(),
                    VideoPlayerActivity.class);
            i.putExtra(VideoPlayerActivity.VIDEO_URL, videoUrl);
            i.putExtra(VideoPlayerActivity.HIDE_CLOSE_AFTER, 5000);
            // The flag is raised before the activity starts and is lowered here only if no
            // activity handles the intent.
            VideoPlayerActivity.sIsShowingVideoNow = true;
            context.startActivityForResult(i, VideoPlayerActivity.ACTIVITY_ID);
        } catch (ActivityNotFoundException e) {
            isShowed = false;
            VideoPlayerActivity.sIsShowingVideoNow = false;
            if (LOG.isLoggable()) {
                LOG.logError(tag, "Cannot load Rentavik video player. "
                        + "Did you add VideoPlayerActivity activity to your manifest file?");
            }
        }
        return isShowed;
    }

    @Override
    public boolean supports(String actionType) {
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrecachingFinished = true;
        if (LOG.isLoggable()) {
            LOG.logInfo(mTag, "Rentavik video interstitial recieved...");
        }
        getAdaptorListener().didLoad(NETWORK_NAME, true);
    }

    @Override
    public void handleTrackClickResponse(TrackClickResult result) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not go on to call a
        // completion listener.
        getAdaptorListener().failedToLoad(NETWORK_NAME, true,
                        "Error while playing video file: " + mVideoUrl);
        return true;
    }
}
