/*
 * Shows one drawable at 70% of its intrinsic size near the top of the screen and lets the user
 * drag it down. Touches on the drag area go to a gesture detector. The first scroll that lands
 * inside a box around the image starts the drag and plays the sound, and later scrolls move the
 * image by the finger's offset through its frame-layout margins. Once its top margin passes 40% of
 * the screen height, the image is hidden and the step reports done. animate resets and re-arms
 * this, and stop removes the listener.
 */
package com.priridex.android.myplaychef.animators;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.priridex.android.myplaychef.R;
import com.priridex.utils.controls.Animator;

public class DragAnimator extends Animator {

  final int sound_id;
  final int drawable_id;
  ViewGroup drag_area;
  ImageView drag_view;
  boolean animating = false;
  boolean started = false;
  final int width;
  final int height;
  final int offset_top;
  final int offset_left;
  final int screen_width;
  final int screen_height;

  private static final int TOP_OFFSET = 50;

  GestureDetector gesture_detector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
    private int start_y;
    private int start_x;

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      int x = (int) e2.getRawX();
      int y = (int) e2.getRawY();
      if (!started) {
        // Start box in raw screen coordinates: the image's column widened by 20 px on each side,
        // from y 30 down to 20 px below its bottom edge at TOP_OFFSET plus height.
        if (offset_left-20 < x && 30 < y && offset_left + width + 20 > x && height + TOP_OFFSET + 20 > y) {
          started = true;
          start_x = x;
          start_y = y;
          play_sound(sound_id);
        }
      } else {
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) drag_view.getLayoutParams();
        int d_x = x - start_x;
        int d_y = y - start_y;
        p.leftMargin = offset_left + d_x;
        p.topMargin = TOP_OFFSET + d_y;
        p.width = width;
        p.height = height;
        // On an 800-pixel-high screen the drop happens once the top margin passes 320, that is,
        // after dragging more than 270 px down from the start point.
        if (p.topMargin > (screen_height * 4 / 10))
          drag_done();
        
        // Applied even after drag_done, so the hidden view keeps its last position.
        drag_view.setLayoutParams(p);
      }
      return true;
    }
  });
  
  public DragAnimator(Activity activity, int sound_id, int drawable_id) {
    super(activity);
    this.sound_id = sound_id;
    this.drawable_id = drawable_id;

    Drawable drawable = activity.getResources().getDrawable(drawable_id);
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    
    // A 400 by 200 drawable is shown at 280 by 140.
    height = drawable.getIntrinsicHeight() * 7 / 10;
    width = drawable.getIntrinsicWidth() * 7 / 10;
    
    screen_height = metrics.heightPixels;
    offset_top = (int) (screen_height + 0.5f - height) / 2;

    screen_width = metrics.widthPixels;
    // The cast applies before the halving: on a 720-wide screen with a 300-wide image, (int)420.5
    // = 420, and 420 / 2 gives 210.
    offset_left = (int) (screen_width + 0.5f - width) / 2;
    
    drag_view = (ImageView) activity.findViewById(R.id.leaf);
    drag_area = (ViewGroup) activity.findViewById(R.id.drag_area);
  }

  @Override
  public void animate() {
    // started is reset so the next scroll must begin inside the start box again; stop clears
    // animating, which is set again once the listener is in place.
    started = false;
    stop();
    if (null != drag_area) {
      drag_area.setOnTouchListener(new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (!animating)
            return false;

          gesture_detector.onTouchEvent(event);
          return true;
        }
      });
    }
    animating = true;
    drag_view.setVisibility(View.VISIBLE);
    drag_view.setImageResource(drawable_id);
    FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) drag_view.getLayoutParams();
    p.leftMargin = offset_left;
    p.topMargin = TOP_OFFSET;
    p.width = width;
    p.height = height;
    drag_view.setLayoutParams(p);
    placeholder.setVisibility(View.GONE);
  }

  private void drag_done() {
    animating = false;
    drag_view.setVisibility(View.GONE);
    onDone();
  }

  @Override
  public void stop() {
    super.stop();
    animating = false;
    if (null != drag_area) {
      drag_area.setOnTouchListener(null);
    }
  }
}
