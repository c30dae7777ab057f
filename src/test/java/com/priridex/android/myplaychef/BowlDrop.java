/*
 * Simulates dragging one view onto the bowl view of a bowl screen by sending a press at the
 * ingredient's centre and a release at the bowl's centre, both to the drag area.
 */
package com.priridex.android.myplaychef;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Tests' finger: drags an ingredient of a bowl screen onto its bowl, through the drag area. */
public final class BowlDrop {
    public static void drop(Activity bowl, int id) {
        View area = bowl.findViewById(R.id.drag_area);
        // Both points are screen coordinates of the view centres, so the drag area has to be laid
        // out over the same screen region.
        int[] from = centre(bowl.findViewById(id)), to = centre(bowl.findViewById(R.id.bowl));
        long now = SystemClock.uptimeMillis();
        // The press and the release share one down time and are 10 ms apart, and the two events
        // form one gesture with no move events between them.
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        area.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, to[0], to[1], 0));
    }

    private static int[] centre(View v) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        // For a 100×60 view at (20, 40), the centre is (70, 70); integer division rounds odd sizes
        // down.
        return new int[] { xy[0] + v.getWidth() / 2, xy[1] + v.getHeight() / 2 };
    }
}
