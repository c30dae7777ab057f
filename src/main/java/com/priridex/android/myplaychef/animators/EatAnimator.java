/*
 * Lets the user eat a picture in five taps. Each touch-down on the tap area cuts a bite out of a
 * private, mutable copy of the image by multiplying it with the next mask bitmap, redraws the view
 * and notifies the listener. The constructor copies the image and prepares the masks at its size.
 * animate installs the touch listener and stop removes it. The tap after the fifth bite schedules
 * onDone and stop after the eat sound's duration; taps after that only increase the counter.
 */
package com.priridex.android.myplaychef.animators;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.Sounds;
import com.priridex.utils.controls.Animator;

public class EatAnimator extends Animator {
	/**
	 * Sizes the mask array and bounds the mask index used by bite_piece.
	 */
	private static final int BITES_MAX = 5;
	/**
	 * Tap counter; while it is below BITES_MAX it is also the index of the next mask.
	 */
	int bites;
	final ImageView creation_view;
	final Bitmap creation;
	final View tap_area;
	final Rect rect;
	final EatListener listener; 
	
	final Bitmap[] masks = new Bitmap[BITES_MAX];

	public interface EatListener {
		public void bite();
	}
	
	public EatAnimator(Activity _activity, EatListener _listener, int layout_id) {
		super(_activity);
		listener = _listener;
		bites = 0;
		tap_area = _activity.findViewById(R.id.tap_area);
		creation_view = (ImageView) _activity.findViewById(layout_id);
		// A mutable ARGB_8888 copy is needed because bite_piece draws into it through a Canvas.
		// The view's drawable must be a BitmapDrawable or the cast throws.
		creation = ((BitmapDrawable)creation_view.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		// Must be set before the masks are loaded, since load_bite reads its size.
		rect = new Rect(0, 0, creation.getWidth(), creation.getHeight());
		masks[0] = load_bite(R.drawable.mask1);
		masks[1] = load_bite(R.drawable.mask2);
		masks[2] = load_bite(R.drawable.mask3);
		masks[3] = load_bite(R.drawable.mask4);
		masks[4] = load_bite(R.drawable.mask5);
	}

	
	private Bitmap load_bite(int drawable_id) {
		Bitmap bmp = BitmapFactory.decodeResource(getActivity().getResources(), drawable_id);
		// Scales the mask to exactly the creation's size so both shaders line up pixel for pixel
		// inside rect.
		return Bitmap.createScaledBitmap(bmp, rect.width(), rect.height(), true);
	}
	
	@Override
	public void animate() {
		// Clears any earlier listener before a new one is installed.
		stop();
		tap_area.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					onTap();
					break;
				}
				// Consumes every action so the tap area keeps getting the event stream; only
				// ACTION_DOWN counts as a bite.
				return true;
			}
		});
	}
	
	public void onTap() {
		bite();
		creation_view.setImageBitmap(creation);
		creation_view.invalidate();
	}
	
	private void bite() {
		if (bites < BITES_MAX) {
			play_sound(Sounds.EAT);
			bite_piece();
		} else {
			// The equality test makes completion fire once: the sixth tap sees bites == 5, and
			// every later tap sees a larger value.
			if (bites == BITES_MAX) {
				post_action(handler, new Runnable() {
					
					@Override
					public void run() {
						onDone();
						stop();
					}
				}, Sounds.getDuration(Sounds.EAT));
			}
		}
		bites++;
	}

	private void bite_piece() {
		// The shader reads an immutable snapshot because the canvas clears creation itself before
		// drawing.
		BitmapShader orig = new BitmapShader(creation.copy(Bitmap.Config.ARGB_8888, false),
				Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		BitmapShader mask = new BitmapShader(masks[bites],
				Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		// MULTIPLY multiplies alpha as well as colour, so wherever the mask is transparent the
		// result is transparent and that part of the picture disappears.
		ComposeShader shader = new ComposeShader(orig, mask, PorterDuff.Mode.MULTIPLY);
		Canvas canvas = new Canvas(creation);
		 // Clearing first makes the bitten areas truly empty instead of keeping the old pixels
		 // underneath.
		 canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		 Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		 paint.setStyle(Paint.Style.FILL);
		 paint.setShader(shader);
		canvas.drawRect(rect, paint);
		creation_view.setImageBitmap(creation);
		creation_view.invalidate();
		// The listener is called only after the view shows the new bite.
		listener.bite();
	}

	@Override
	public void stop() {
		tap_area.setOnTouchListener(null);
		super.stop();
	}
}
