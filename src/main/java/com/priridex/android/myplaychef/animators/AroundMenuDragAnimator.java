/*
 * Lets the user drag any of several menu views onto a target view. A touch listener that animate
 * puts on the drag area feeds events to a gesture detector: a down on a visible item picks it and
 * plays the sound, and scrolls move it by the finger's offset from its first measured position. On
 * release, onTapUp drops the item if the finger is inside the target's bounds shrunk by 20 pixels,
 * hiding it and reporting its id; otherwise it lays the item back where it started. stop removes
 * the listener.
 */
package com.priridex.android.myplaychef.animators;

import android.app.Activity;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.priridex.android.myplaychef.R;
import com.priridex.utils.controls.Animator;

import java.util.LinkedList;
import java.util.List;

public class AroundMenuDragAnimator extends Animator {
  final int sound_id;
  final Anchor target_anchor;
  ViewGroup drag_area;
  Anchor drag_anchor = null;
  /**
   * Set only by animate and cleared by stop; while false the touch listener leaves events
   * unhandled.
   */
  boolean animating = false;

  final List<Anchor> anchors = new LinkedList<Anchor>();

  GestureDetector gesture_detector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
    private int start_y;
    private int start_x;

    @Override
    public boolean onDown(MotionEvent e) {
      int x = (int) e.getRawX();
      int y = (int) e.getRawY();
      Anchor anchor = getAnchor(x, y);
      if(null!=anchor) {
        play_sound(sound_id);
        drag_anchor = anchor;
        start_x = x;
        start_y = y;
      }
      return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      int x = (int) e2.getRawX();
      int y = (int) e2.getRawY();
      if(null!=drag_anchor) {
        int d_x = x - start_x;
        int d_y = y - start_y;

        // Offsets the item's first measured rect by the distance from the down point, e.g. a 30 px
        // drag to the right of an item first measured at left 100 lays it out from left 130.
        drag_anchor.view.layout(d_x + drag_anchor.original_rect().left, d_y + drag_anchor.original_rect().top,
            d_x + drag_anchor.original_rect().right, d_y + drag_anchor.original_rect().bottom);
      }
      return true;
    }
  });
  
  public AroundMenuDragAnimator(Activity activity, int sound_id, int drag_target_id, int... menu_items_ids) {
    super(activity);
    this.sound_id = sound_id;
    target_anchor = new Anchor(activity, drag_target_id);
    drag_area = (ViewGroup) activity.findViewById(R.id.drag_area);
    addItems(activity, menu_items_ids);
  }

  void addItems(Activity activity, int[] ids) {
    for (int id : ids) {
      Anchor anchor = new Anchor(activity, id);
      anchors.add(anchor);
    }
    // Each addItems call restarts touch handling through animate, so the constructor leaves the
    // animator running.
    animate();
  }

  @Override
  public void animate() {
    stop();
    drag_area.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        Anchor anchor = getAnchor(x, y);
        int id = null==anchor ? 0 : anchor.view.getId();
        // When the touched item is one of these ad views, the event is returned unhandled so it
        // reaches the view underneath.
        if(id == R.id.AdLinearLayout
            || id == R.id.adZone_100113
            || id == R.id.adZone_100102)
          return false;

        if (!animating)
          return false;

        // ACTION_UP goes to onTapUp, which decides between a drop and a snap-back, instead of to
        // the gesture detector.
        if (MotionEvent.ACTION_UP == event.getAction())
          onTapUp(event);
        else
          gesture_detector.onTouchEvent(event);

        return true;
      }
    });
    animating = true;
  }

  @Override
  public void stop() {
    super.stop();
    animating = false;
    drag_area.setOnTouchListener(null);
  }

  public void onTapUp(MotionEvent e) {
    if (null == drag_anchor)
      return;

    int x = (int) e.getRawX();
    int y = (int) e.getRawY();
    // measure does nothing once the rect is cached, so the target's first bounds are used even if
    // it has moved since.
    target_anchor.measure();
    Rect r = new Rect(target_anchor.original_rect());
    // Shrinking by 20 on each side means a 200 by 200 target accepts drops only in its inner 160
    // by 160.
    r.inset(20, 20);
    if (r.contains(x, y)) {
      drag_done();
    } else {
      drag_cancel();
    }
  }

  private void drag_done() {
    if (null != drag_anchor) {
      drag_anchor.view.setVisibility(View.GONE);
      set_action_id(drag_anchor.id);
      drag_anchor = null;
      onDone();
    }
  }

  protected void drag_cancel() {
    if (null != drag_anchor) {
      drag_anchor.view.layout(drag_anchor.original_rect().left, drag_anchor.original_rect().top,
          drag_anchor.original_rect().right, drag_anchor.original_rect().bottom);
      drag_anchor = null;
    }
  }

  /**
   * Returns the first visible anchor, in insertion order, whose cached rect grown by 10 pixels on
   * each side holds the point; hidden ones such as dropped items are skipped, and the first visit
   * caches each rect.
   */
  protected Anchor getAnchor(int x, int y) {
    for (Anchor anchor : anchors) {
      if (View.VISIBLE != anchor.view.getVisibility())
        continue;
      anchor.measure();
      Rect r = new Rect(anchor.rect);
      r.inset(-10, -10);
      if (r.contains(x, y))
        return anchor;
    }
    return null;
  }
}
