/*
 * ViewFlipper that turns horizontal flings into page changes with sliding animations and then
 * tells an optional listener. Every touch event goes to the gesture detector and is consumed.
 */
package com.priridex.utils.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.priridex.android.myplaychef.R;

public class TouchFlipper extends ViewFlipper
{
    public interface FlipperListener
    {
        void onScrollPrevious();
        void onScrollNext();
    }

    private FlipperListener listener = null;

    GestureDetector gesture_detector = new GestureDetector(new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
        {
            final float SWIPE_SENSITIVITY = 100.0f;
            // velocityX is in pixels per second. A rightward fling faster than 100 goes to the
            // previous page and a leftward one faster than 100 goes to the next page; slower
            // flings change nothing but are still reported as handled.
            if (SWIPE_SENSITIVITY < velocityX)
                scrollPrevious(); else
            if (-SWIPE_SENSITIVITY > velocityX)
                scrollNext();
            return true;
        }
    });

    public TouchFlipper(Context context)
    {
        super(context);
    }

    public TouchFlipper(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Does the same as setListener: it replaces the listener, and null turns callbacks off.
     */
    public void setup(FlipperListener _listener)
    {
        this.listener = _listener;
    }

    public void setListener(FlipperListener _listener)
    {
        this.listener = _listener;
    }

    public void scrollPrevious()
    {
        // The animations are set before showPrevious so that this change uses them. The listener
        // runs after the page change has started.
        setInAnimation( AnimationUtils.loadAnimation(getContext(), R.anim.push_right_in) );
        setOutAnimation( AnimationUtils.loadAnimation(getContext(), R.anim.push_right_out) );
        showPrevious();
        if (listener != null) listener.onScrollPrevious();
    }

    public void scrollNext()
    {
        setInAnimation( AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in) );
        setOutAnimation( AnimationUtils.loadAnimation(getContext(), R.anim.push_left_out) );
        showNext();
        if (listener != null) listener.onScrollNext();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning true for ACTION_DOWN is what makes the later move and up events arrive here,
        // so the detector sees the whole fling.
        gesture_detector.onTouchEvent(event);
        return true;
    }
}
