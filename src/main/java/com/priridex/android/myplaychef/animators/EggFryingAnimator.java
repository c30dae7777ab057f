/*
 * Shows a pan in the placeholder and cross-fades an egg through a TransitionDrawable on the cake
 * view while the frying sound plays. onDone is called once the sound's duration has passed. The
 * fade length and the completion delay both come from Sounds.getDuration(sound_id), so they stay
 * in step.
 */
package com.priridex.android.myplaychef.animators;

import android.app.Activity;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.Sounds;
import com.priridex.utils.controls.Animator;

public class EggFryingAnimator extends Animator {
	private final int sound_id;
	private final int drawable_id_pan;
	private final int FRY_DURATION;
	private TransitionDrawable eggFry;

	public EggFryingAnimator(Activity _activity, int _sound_id, int _drawable_id_pan, int _drawable_id_eggtransitions) {
		super(_activity);
		sound_id = _sound_id;
		drawable_id_pan = _drawable_id_pan;
		// Read once at construction and used both for the fade and for the onDone delay.
		FRY_DURATION = Sounds.getDuration(sound_id);
		cake = (ImageView) _activity.findViewById(R.id.cake);
		cake.setPadding(60, 0, 0, 0);
		eggFry = (TransitionDrawable)_activity.getResources().getDrawable(_drawable_id_eggtransitions);
		// With cross-fade on, the first layer fades out while the second fades in; otherwise the
		// first layer stays opaque underneath.
		eggFry.setCrossFadeEnabled(true);
	}
	final private ImageView cake;
	private boolean animating = true;
	
	@Override
	public void animate() {
		placeholder.setVisibility(View.VISIBLE);
		placeholder.setImageResource(drawable_id_pan);
		cake.setImageDrawable(eggFry);
		play_sound(sound_id);
		// Fades from the first layer to the second over FRY_DURATION milliseconds.
		eggFry.startTransition(FRY_DURATION);
		post_action(handler, new Runnable() {
			
			@Override
			public void run() {
				onDone();
			}
		}, FRY_DURATION);
	}
}
