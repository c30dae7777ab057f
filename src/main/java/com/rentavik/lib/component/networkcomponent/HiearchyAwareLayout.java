/*
 * Wraps one child view in a FrameLayout and ties the adaptor's view session to window attachment:
 * startViewSession after attach, endViewSession after detach, each after the superclass call.
 */
package com.rentavik.lib.component.networkcomponent;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.rentavik.lib.component.IRentavikAdaptor;

public class HiearchyAwareLayout extends FrameLayout {
    private final IRentavikAdaptor mAdaptor;

    public HiearchyAwareLayout(Context context, View view, IRentavikAdaptor networkAdaptor) {
        super(context);

        mAdaptor = networkAdaptor;

        addView(view);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAdaptor.endViewSession();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAdaptor.startViewSession();
    }
}
