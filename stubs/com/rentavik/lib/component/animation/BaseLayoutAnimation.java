/* Stand-in for the Rentavik SDK's BaseLayoutAnimation: a short fade played on the ad view. */
package com.rentavik.lib.component.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.rentavik.lib.component.IViewAnimator;

public class BaseLayoutAnimation implements IViewAnimator {

    private final View mView;

    public BaseLayoutAnimation(View view) {
        mView = view;
    }

    @Override
    public void startAnimation() {
        final Animation fade = new AlphaAnimation(1f, 0.5f);
        fade.setDuration(300);
        mView.startAnimation(fade);
    }
}
