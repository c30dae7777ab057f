/*
 * Egg-cracking interaction on the placeholder image, whose drawable must be a level list. Each of
 * the first two taps plays the crack sound and raises the level by one. The third tap plays the
 * bowl sound and starts a runnable that raises the level every 100 ms until it reaches 6, then
 * reports done 400 ms later. stop removes the touch listener and forgets the runnable so that a
 * later run can bowl again.
 */
package com.priridex.android.myplaychef.animators;

import android.app.Activity;
import android.graphics.drawable.LevelListDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.priridex.utils.controls.Animator;

public class CrackAnimator extends Animator {
  protected static final long HIDE_DELAY = 400;
  private static final int MAX_LEVEL = 6;
  private static final int CRACKS_BEFORE_BOWL = 2;

  protected static final int ANIMATION_DELAY = 100;
  final int sound_id_crack;
  final int sound_id_crack_bowl;
  final int drawable_init;
  /**
   * Doubles as the drawable's level: 0 at start, 1 and 2 after the taps, then 3 to 6 while
   * bowling.
   */
  volatile int cracks = 0;
  Runnable bowling_runnable;

  public CrackAnimator(Activity activity, int sound_id_crack, int sound_id_crack_bowl, int drawable_init) {
    super(activity);
    this.sound_id_crack = sound_id_crack;
    this.sound_id_crack_bowl = sound_id_crack_bowl;
    this.drawable_init = drawable_init;
  }

  @Override
  public void animate() {
    // Only the count is reset here; bowling_runnable is cleared only by stop, so a second bowl
    // needs stop between runs.
    cracks = 0;
    placeholder.setVisibility(View.VISIBLE);
    placeholder.setImageResource(drawable_init);
    placeholder.setOnTouchListener(new View.OnTouchListener() {
      
      @Override
      public boolean onTouch(View view, MotionEvent motion_event) {
        switch(motion_event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if(CRACKS_BEFORE_BOWL>cracks)
              crack();
            // The count only rises 100 ms after the bowl starts, so taps meanwhile start no second bowl.
            else if(CRACKS_BEFORE_BOWL==cracks && null==bowling_runnable)
              bowl();
            break;
        }
        
        // Every event is consumed, so taps on the egg never reach the view underneath.
        return true;
      }
    });
  }

  @Override
  public void stop() {
    super.stop();
    placeholder.setOnTouchListener(null);
    bowling_runnable = null;
  }

  private void crack() {
    play_sound(sound_id_crack);
    LevelListDrawable levels = (LevelListDrawable) placeholder.getDrawable();
    levels.setLevel(++cracks);
  }

  private void bowl() {
    final LevelListDrawable levels = (LevelListDrawable) placeholder.getDrawable();
    play_sound(sound_id_crack_bowl);
    post_action(handler, bowling_runnable = new Runnable() {
      @Override
      public void run() {
        levels.setLevel(++cracks);
        // At level 6 the runnable stops posting itself, and the done callback is posted straight
        // on the handler.
        if (MAX_LEVEL<=cracks) {
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              onDone();
            }
          }, HIDE_DELAY);
        } else {
          post_action(handler, bowling_runnable, ANIMATION_DELAY);
        }
      }
    }, ANIMATION_DELAY);
  }
}
