/*
 * Tilt-driven colander scene: animate plays the draining sound and, every 50 ms, redraws a mutable
 * copy of the colander front with seven water drops falling below its lower rim. Once the sound's
 * length has passed, the drops stop and a last draw leaves the plain front. stop puts the original
 * bitmap back on the view and recycles the copy, and a tilt stops the sound and reports the step
 * done.
 */
package com.priridex.android.myplaychef.animators;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.Sounds;

import org.obdarix.util.math.Random;

public class ColanderAnimator extends TiltAnimator {
  protected static final int ANIMATION_DELAY = 50;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
  private final Bitmap waterdrop;
  private final Bitmap colander_front;
  private final ImageView front_view;
  /**
   * Mutable ARGB copy that each frame is drawn into; null before animate and after stop.
   */
  private Bitmap front;
  private boolean dropping = true;
  private Runnable advance_drops;

  /** number of water drops falling from the colander */
  private static final int DROPS_COUNT = 7;
  /**
   * Fall stage of each drop, advanced by one and wrapped at 10 on every frame.
   */
  int[] drops = new int[DROPS_COUNT];

  public ColanderAnimator(Activity activity) {
    super(activity);
    front_view = (ImageView) activity.findViewById(R.id.colander_front);
    waterdrop = BitmapFactory.decodeResource(activity.getResources(), R.drawable.colander_waterdrop);
    colander_front = BitmapFactory.decodeResource(activity.getResources(), R.drawable.colander_front);
  }
  
  @Override
  public void animate() {
    super.animate();
    front = colander_front.copy(Bitmap.Config.ARGB_8888, true);
    start_drops();
  }

  private void start_drops() {
    dropping = true;
    play_sound(Sounds.COLANDER);
    post_action(handler, new Runnable() {
      @Override
      public void run() {
        // Clearing this ends the drop loop at its next run, and this final draw renders the front
        // without drops.
        dropping = false;
        draw_collander();
      }
    }, Sounds.getDuration(Sounds.COLANDER));
    init_drops();
    post_action(handler, advance_drops = new Runnable() {
      @Override
      public void run() {
        if(!dropping) return;
        draw_collander();
        post_action(handler, advance_drops, ANIMATION_DELAY);
      }
    }, ANIMATION_DELAY);
  }

  private void init_drops() {
    for (int n = 0; n < drops.length; n++) {
      drops[n] = Random.rand()%10;
    }
  }

  protected void draw_collander() {
    if (null != front) {
      Canvas c = new Canvas(front);
      // Clears the whole copy to transparent first, so the previous frame's drops do not stay
      // behind.
      c.drawColor(0, PorterDuff.Mode.CLEAR);
      c.drawBitmap(colander_front, 0, 0, paint);
      if (dropping)
        draw_drops(c);
      front_view.setImageBitmap(front);
    }
  }

  private void draw_drops(Canvas canvas) {
    int width = canvas.getWidth();
    int height = canvas.getHeight();
    // Scaled from a 480 by 440 reference: on a canvas of that size left is 100, top is 240, the
    // rim radius r is 140 and the drop step is 280/6 = 46.
    int left = width * 100 / 480;
    int top = (height / 2) + (height * 20 / 440);
    int r = (width / 2) - left, r_2 = r * r;
    int waterdrop_step = (2 * r) / (DROPS_COUNT - 1);
    // Distance one stage moves a drop, so the ten stages cover half the space below top; with top
    // 240 on a 440-high canvas that is (200/10)/2 = 10 px.
    int max_drop_drop = ((height - top) / 10) / 2; // how long a single waterdrop drops
    // drops are spread along the lower arc of the colander
    for (int n = 0; n < drops.length; n++) {
      // Offsets drop n from the rim's middle: with 7 drops and a step of 46, n=0 gives 46*(-6)/2 =
      // -138 and n=3 gives 0.
      int x = (waterdrop_step * ((n+1)*2-DROPS_COUNT-1)) / 2;
      int x_2 = (x * x);
      int y = (int) Math.sqrt(r_2 - x_2);
      // At x=0 with r=140, y goes from 140 to 140*80/162 = 69.
      y = (y * 80) / 162; // compute simulated y based on original image
      canvas.drawBitmap(waterdrop, n * waterdrop_step + left, top + y + (drops[n] * max_drop_drop), paint);
      drops[n] = (drops[n] + 1)%10;
    }
  }

  @Override
  public void stop() {
    // Nulling the bitmap makes any pending draw_collander call do nothing after stop. The view gets
    // the untouched colander back first, so it never draws the recycled bitmap.
    if(null!=front) {
      front_view.setImageBitmap(colander_front);
      front.recycle();
      front = null;
    }
    super.stop();
  }

  @Override
  protected void onTilt() {
    stop_sound();
    onDone();
  }
}
