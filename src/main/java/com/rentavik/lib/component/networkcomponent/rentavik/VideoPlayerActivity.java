/*
 * Shows a video full screen at its aspect ratio, with a bottom toolbar whose close button slides
 * in and hides again after a delay. onCreate reads the path and hide delay from the intent extras
 * and takes the matching VideoPlayerParams out of RentavikVideoPlayerConfiguration. When those
 * params are not prepared, it shows a cancelable loading dialog and arms a ten-second watchdog.
 * onPrepared cancels the watchdog, refits the view to the real video size and reports the load to
 * the adaptor. The exit flags record why the activity is closing, and onPause finishes it when
 * none is set; onPrepared, onCompletion and onError do nothing once the watchdog has fired.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rentavik.lib.util.Logger;
import com.rentavik.lib.util.Utils;

/**
 * Plays a video file full screen with a toolbar holding a close button.
 * 
 */
public class VideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener{
	private static final Logger LOG = Logger.getInstance();
	
    public static final int ACTIVITY_ID = 1;
    
 	/**
 	 * Toolbar height before it is multiplied by Utils.getScale in createCloseButton.
 	 */
 	private static final int TOOLBAR_HEIGHT = 50;

    /**
     * Intent extra keys read by init: the video path, and the toolbar hide delay in milliseconds.
     */
    static final String VIDEO_URL = "videoUrl";
    static final String HIDE_CLOSE_AFTER = "hideCloseAfter";
    
    /**
     * Cleared in onDestroy, or by the adaptor when the activity can't be started.
     */
    static volatile boolean sIsShowingVideoNow = false;
    
    /**
     * Reassigned on every key press, so it is true only when the latest key was BACK.
     */
    private boolean mIsExitByBackButton = false;
    /**
     * Each of these is set just before finish() by the close button or dialog cancel, the player
     * callbacks or the watchdog; onPause checks all four.
     */
    volatile boolean mIsExitByCloseButton = false; 
    volatile boolean mIsExitByPlayerCallback = false;
    
    volatile boolean mIsTimedOut = false;
    
    private ProgressDialog mDialog;
    
    private static final String TAG = "VideoPlayerActivity";
    
    private String mUrl;

    /**
     * A 4:3 ratio used for sizing until onPrepared supplies the real video size.
     */
    private int mWidth = 4;
    private int mHeight = 3;
      
    private ResizableVideoView mVideo;
    private RelativeLayout mLayout;
    private ImageView mButton;
    private FrameLayout mRoot;
    
    private RelativeLayout mToolbar; // container for close button with background
    
    /**
     * True from onCreate or onResume until onPause; the delayed hide in showCloseButton only acts
     * while it is true.
     */
    volatile boolean mIsShowing;
    /**
     * While false, a touch or a tap on the button shows the toolbar instead of closing.
     */
    volatile boolean mIsCloseShowing;
    /**
     * Lets the anonymous listeners call finish() on the activity.
     */
    final VideoPlayerActivity mSelf = this;
    
    private Handler mHandler;
    
    /**
     * Milliseconds the toolbar stays up; the HIDE_CLOSE_AFTER extra overrides it.
     */
    private int mHideCloseAfter = 7000;
    
    private VideoPlayerParams mParams;
  
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Must run first: watch and the isPrepared checks below read mParams and mHandler set
        // here.
        init();
        watch();
        mIsShowing = true;
        // A prepared video gets no loading dialog, no watchdog and no prepared/error listeners, so
        // its toolbar appears only on touch.
        if (!mParams.isPrepared) {
        	createLoadingDialog();
        }
        mRoot = new FrameLayout(this);
        mLayout = new RelativeLayout(this);

        RelativeLayout.LayoutParams videoLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        videoLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        videoLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        mLayout.setLayoutParams(videoLayout);

        mVideo = new ResizableVideoView(this, mParams);
        mVideo.setId(3);
        mVideo.setKeepScreenOn(true);
        mVideo.setLayoutParams(videoLayout);            
        mVideo.requestFocus();        
        
        mVideo.setOnCompletionListener(this);

        mVideo.setVideoPath(mUrl);        
        // Only unprepared videos get onPrepared and onError; the other cases end through
        // onCompletion or the close button.
        if (!mParams.isPrepared) {
	        mVideo.setOnPreparedListener(this);
	        mVideo.setOnErrorListener(this);
        }
        // Fits the view using the 4:3 default, because the real size is not known yet.
        setFullScreenDimensions();
        
        mLayout.addView(mVideo);
        mRoot.addView(mLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER));
        // Added after mLayout so that the toolbar sits above the video in the FrameLayout.
        createCloseButton();
        setContentView(mRoot);        
    }

	private void init() {
		mHandler = new Handler(getMainLooper());
		Bundle extras = this.getIntent().getExtras();
		mUrl = extras.getString(VIDEO_URL);
		mHideCloseAfter = extras.getInt(HIDE_CLOSE_AFTER, mHideCloseAfter);
		// The params are taken and then removed, so each entry is consumed by this one activity.
		mParams = RentavikVideoPlayerConfiguration.getVideoPlayerParams(mUrl);
		RentavikVideoPlayerConfiguration.removeVideoPlayerParams(mUrl);
	}

	private void watch() {
		if (!mParams.isPrepared) {
	        if (LOG.isLoggable()) {
	        	LOG.logInfo(TAG, "Starting video load watchdog...");
	        }
	        // Runs mTimeout on the main looper after TIMEOUT_TO_LOAD unless stopWatching removes
	        // it first.
	        mHandler.postDelayed(mTimeout, TIMEOUT_TO_LOAD);
		}
	}
	
	private void createLoadingDialog() {
        mDialog = new ProgressDialog(this, android.R.style.Theme_Translucent_NoTitleBar); 
        mDialog.setCancelable(true);
        mDialog.setMessage("Loading video...");
        // Cancelling the dialog stops playback and marks a close-button exit before finishing.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {				
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				if (null != mVideo){ 
					mVideo.stopPlayback();
				}
				mIsExitByCloseButton = true;
				mSelf.finish();
			}
		});
        mDialog.setIndeterminate(true);
        mDialog.show();	
	}

    private void createCloseButton() {
    	mButton = new ImageView(this);
        mButton.setId(1);
        mButton.setAdjustViewBounds(true);
        mButton.setPadding(0, 0, 0, 0);
        mButton.setImageDrawable(Utils.getSkipImage());
        
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btn) {            	
            	// A tap while the toolbar is marked hidden shows it again rather than closing.
            	if (mIsCloseShowing) {
            		mButton.setImageDrawable(Utils.getPressedSkipImage());
            		mVideo.stopPlayback();
            		mIsExitByCloseButton = true;
                    mSelf.finish();
            	} else {
            		showCloseButton();
            	}
            }
        });
        
        // button layout params
        RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
        buttonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonLayout.setMargins(5, 5, 5, 5);
        mButton.setLayoutParams(buttonLayout);

        // identify the close button container
        mToolbar = new RelativeLayout(this);
        mToolbar.setId(2);
        mToolbar.setBackgroundDrawable(Utils.getToolbarImage());
        mToolbar.setVisibility(RelativeLayout.INVISIBLE);
        mToolbar.addView(mButton);
        
        float scale = Utils.getScale(this);
        // The height is scaled and pinned to the bottom; for example, with a scale of 1.5 it is
        // (int)(50 * 1.5) = 75 pixels.
        mRoot.addView(mToolbar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(TOOLBAR_HEIGHT * scale), Gravity.BOTTOM));
        mRoot.bringChildToFront(mToolbar);        
    }
    
    // Animate the toolbar in from bottom and display it.
    private static void setPopupToolbar(final ViewGroup panel) {
    	AnimationSet set = new AnimationSet(true);

        Animation alpha = new AlphaAnimation(0, 1);
        set.addAnimation(alpha);

        // Relative to it's size - slide in from way the bottom.
        Animation slide = new TranslateAnimation(0, 0, panel.getHeight(), 0);
        set.addAnimation(slide);

        set.setDuration(500);
        set.setFillAfter(true);
        panel.startAnimation(set);
    }
    
    // Animate the toolbar out to bottom and hide it.
    private static void setPullDownToolbar(final ViewGroup panel) {
    	AnimationSet set = new AnimationSet(true);

        Animation alpha = new AlphaAnimation(1, 0);
        set.addAnimation(alpha);

        // Relative to it's size - slide out to way the bottom.
        Animation slide = new TranslateAnimation(0, 0, 0, panel.getHeight());
        set.addAnimation(slide);

        set.setDuration(500);
        set.setFillAfter(true);
        panel.startAnimation(set);
    }
    
    private void setFullScreenDimensions() {
        Display display = getWindowManager().getDefaultDisplay();         
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        
        // fit the movie to the display keeping its aspect ratio
        double movieAR  = (double)mWidth/(double)mHeight;
        double displayAR = (double)displayWidth/(double)displayHeight;

        double scaledWidth, scaledHeight;
        // For an 800x480 display (ratio 1.667) and 4:3 video (1.333), the display is wider: the
        // height is 480 and the width is 640. For a 480x800 display (0.6), the width is 480 and
        // the height is 360.
        if (displayAR >= movieAR) {
            scaledHeight = displayHeight;
            scaledWidth = scaledHeight * movieAR;
        } else {
            scaledWidth = displayWidth;
            scaledHeight = scaledWidth / movieAR;
        }
        
        // The casts truncate, and both the view and its surface get the same size.
        mVideo.setDimensions((int)scaledWidth, (int)scaledHeight);
        mVideo.getHolder().setFixedSize((int)scaledWidth, (int)scaledHeight);
        mRoot.bringChildToFront(mToolbar);            
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
    	// Refits the video to the new display size before the framework handles the change.
    	setFullScreenDimensions();
        super.onConfigurationChanged(newConfig);
    }

    @SuppressWarnings("unused")
	@Override
    public void onCompletion(MediaPlayer mp) {
    	// Ignored once the watchdog has fired, since mTimeout already finishes the activity.
    	if (!mIsTimedOut) {
    		// Normal completion also reports RESULT_CANCELED.
    		setResult(Activity.RESULT_CANCELED, getIntent());
    		if (LOG.isLoggable()) {
    			LOG.logWarning(TAG, "Completed playing video file: " + mUrl);
    		}
    		mIsExitByPlayerCallback = true;
    		finish();
    	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Touches while the toolbar is up do nothing more than the default handling.
    	if (!mIsCloseShowing) {
    		showCloseButton();
    	}
    	return super.onTouchEvent(event);
    }
    
    @Override
	protected void onPause() {
    	mIsShowing = false;
    	closeLoadingDialog();        
        super.onPause();
        // Leaving for any other reason, such as another activity coming to the front, still ends
        // the player.
        if (!mIsExitByBackButton && !mIsExitByPlayerCallback && !mIsExitByCloseButton && !mIsTimedOut) {
        	finish();
        }
    }
    
    @Override
    protected void onDestroy() {
    	// Also removes a pending watchdog so that it cannot run after destruction.
    	sIsShowingVideoNow = false;
    	stopWatching();
    	super.onDestroy();
    }
    
    @Override
	protected void onResume() {
        mIsShowing = true;
		super.onResume();
	}
    
    @Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    	mIsExitByBackButton = (keyCode == KeyEvent.KEYCODE_BACK);
		return super.onKeyDown(keyCode, event);
	}
    
    /**
     * Sets mIsTimedOut first so that later prepare, error and completion callbacks are ignored;
     * any exception while closing is only logged.
     */
    private final Runnable mTimeout = new Runnable() {
		public void run() {
	        if (LOG.isLoggable()) {
	        	LOG.logDebug(TAG, "Video loading timed out! Closing video...");
	        }
	        mIsTimedOut = true;
	        try {
				mVideo.stopPlayback();
				closeLoadingDialog();
				mSelf.finish();
	        } catch (Exception e) {
	        	LOG.logError(TAG, Log.getStackTraceString(e));
	        }
		}
	}; 
    
    /**
     * Milliseconds before an unprepared video is abandoned.
     */
    private static final int TIMEOUT_TO_LOAD = 10000; // 10 seconds
        
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (!mIsTimedOut) {
			// The video loaded in time, so the pending watchdog is dropped.
			stopWatching();
			// The real video size replaces the 4:3 default before refitting.
			mWidth = mp.getVideoWidth();
			mHeight = mp.getVideoHeight();
			setFullScreenDimensions();
			showCloseButton();
			closeLoadingDialog();
			// The adaptor is held weakly and may already be gone, in which case no load is
			// reported.
			RentavikVideoAdaptor videoViewAdaptor = mParams.component.get();
			if (videoViewAdaptor != null) {
				videoViewAdaptor.getAdaptorListener().didLoad(videoViewAdaptor.getNetworkName(), true);
			}
		}
	}

	private void closeLoadingDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private void showCloseButton() {
		mToolbar.setVisibility(RelativeLayout.VISIBLE);
		setPopupToolbar(mToolbar);
		mIsCloseShowing = true;
		// Each call posts its own hide; if the activity is paused when it runs, the toolbar stays
		// visible.
		mHandler.postDelayed(new Runnable() {				
			@Override
			public void run() {				
				if (mIsShowing) {
					// hide the toolbar
					setPullDownToolbar(mToolbar);
					mToolbar.setVisibility(RelativeLayout.INVISIBLE);
					mIsCloseShowing = false;
				}
			}
		}, mHideCloseAfter);
	}

	@SuppressWarnings("unused")
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (!mIsTimedOut) {
			stopWatching();
			setResult(Activity.RESULT_CANCELED, getIntent());
			if (LOG.isLoggable()) {
				LOG.logWarning(TAG, "Error while playing video file: " + mUrl);
			}
			mIsExitByPlayerCallback = true;
			finish();
		}
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	private void stopWatching() {
		// Only unprepared videos armed the watchdog in watch.
		if (!mParams.isPrepared) {
	        if (LOG.isLoggable()) {
	        	LOG.logInfo(TAG, "Video watchdog stopped.");
	        }
	        mHandler.removeCallbacks(mTimeout);
		}
	}
	
	@SuppressWarnings("unused")
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (LOG.isLoggable()) {
			LOG.logWarning(TAG, "Info playing video file: " + mUrl);
		}
		// Returning false leaves the info event unhandled.
		return false;
	}
}
