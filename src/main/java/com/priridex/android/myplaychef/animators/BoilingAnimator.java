/*
 * Animates boiling water: animate plays the boil sound and replays it each time its length from
 * Sounds.getDuration passes, and every 166 ms it moves eight bubble images one frame on through
 * four drawables. Both loops are runnables that post themselves again and end at their next run
 * once stop has cleared the flag.
 */
package com.priridex.android.myplaychef.animators;

import android.app.Activity;
import android.widget.ImageView;

import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.Sounds;
import com.priridex.utils.controls.Animator;

import org.obdarix.util.math.Random;

public class BoilingAnimator extends Animator {
  protected static final int ANIMATION_DELAY = 166;
  /**
   * Frame index for each bubble view, started at random so the bubbles stay out of step.
   */
  int[] bubbles = new int[8];
  boolean animating = false;
  private Runnable boil_sound;
  private Runnable advance_bubbles;
  
  public BoilingAnimator(Activity activity) {
    super(activity);
  }

  @Override
  public void animate() {
    animating = true;
    start_bubbles();
  }

  private void start_bubbles() {
    play_sound(Sounds.WATER_BOIL);
    post_action(handler, boil_sound = new Runnable() {
      @Override
      public void run() {
        if(!animating) return;
        play_sound(Sounds.WATER_BOIL);
        // With WATER_BOIL at 9952 ms, the sound restarts about every ten seconds.
        post_action(handler, boil_sound, Sounds.getDuration(Sounds.WATER_BOIL));
      }
    }, Sounds.getDuration(Sounds.WATER_BOIL));
    
    init_bubbles();
    post_action(handler, advance_bubbles = new Runnable() {
      @Override
      public void run() {
        if(!animating) return;
        step_bubbles();
        post_action(handler, advance_bubbles, ANIMATION_DELAY);
      }
    }, ANIMATION_DELAY);
  }

  private void init_bubbles() {
    for (int n = 0; n < bubbles.length; n++) {
      bubbles[n] = Random.rand()%4;
    }
  }
  
  protected void step_bubbles() {
    for (int n = 0; n < bubbles.length; n++) {
      // Assumes bubble0 to bubble7 have consecutive ids in R.
      ImageView bubble = (ImageView) getActivity().findViewById(R.id.bubble0 + n);
      bubble.setImageResource(get_bubble_resource(bubbles[n]));
      // Wraps 3 back to 0, so a bubble cycles through its four drawables every four steps, about
      // 664 ms.
      bubbles[n] = (bubbles[n] + 1)%4;
    }
  }

  private int get_bubble_resource(int n) {
    int resource;
    switch (n) {
    case 0: resource = R.drawable.boil_bubble0; break;
    case 1: resource = R.drawable.boil_bubble1; break;
    case 2: resource = R.drawable.boil_bubble2; break;
    case 3: resource = R.drawable.boil_bubble3; break;
    default:
      resource = R.drawable.boil_bubble0;
      break;
    }
    return resource;
  }

  @Override
  public void stop() {
    // Cleared so that any pending loop runnable returns without posting itself again.
    animating = false;
    super.stop();
  }
}
