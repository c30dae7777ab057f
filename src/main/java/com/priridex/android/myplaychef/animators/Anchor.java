/*
 * Ties a view id to its view and caches the view's on-screen bounds the first time they are asked
 * for. original_rect and measure return that first snapshot, so a view moved by later layout calls
 * can be hit-tested against, or put back at, where it started. current_rect measures anew on every
 * call.
 */
package com.priridex.android.myplaychef.animators;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

class Anchor {
  public final int id;
  final View view;
  Rect rect = null;

  public Anchor(Activity activity, int id) {
    super();
    this.id = id;
    view = activity.findViewById(id);
  }
  
  public synchronized Rect original_rect() {
    measure();
    return rect;
  }
  
  public synchronized void measure() {
    if(null==rect)
      rect = current_rect();
  }
  
  public synchronized Rect current_rect() {
    int[] location = new int[2];
    view.getLocationOnScreen(location);

    Rect rect = new Rect();
    view.getHitRect(rect);

    // Screen position comes from getLocationOnScreen; only the hit rect's width and height are
    // used, because its offsets are relative to the parent.
    return new Rect(location[0], location[1],
        location[0] + rect.width(), location[1] + rect.height());
  }
}
