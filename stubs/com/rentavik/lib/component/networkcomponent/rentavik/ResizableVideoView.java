/*
 * Stand-in for the Rentavik SDK's ResizableVideoView: a VideoView that takes the size it is given
 * and starts playing as soon as it has a path.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.widget.VideoView;

class ResizableVideoView extends VideoView {

    private int mWidth;
    private int mHeight;

    ResizableVideoView(Context context, VideoPlayerParams params) {
        super(context);
        // VideoView plays through its own player, so the one handed over is released.
        if (params.player != null) {
            params.player.release();
        }
    }

    void setDimensions(int width, int height) {
        mWidth = width;
        mHeight = height;
        requestLayout();
    }

    @Override
    public void setVideoPath(String path) {
        super.setVideoPath(path);
        start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWidth > 0 && mHeight > 0) {
            setMeasuredDimension(mWidth, mHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
