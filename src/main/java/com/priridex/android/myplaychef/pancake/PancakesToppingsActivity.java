/*
 * Runs the final plating screen: onCreate shows the pancake plate and builds two menus, toppings
 * that are placed by tapping and syrups that are chosen through SelectAnimator. When a syrup's
 * animator finishes, onAnimatorDone calls add_syrup, which animates the syrup growing over the
 * toppings bitmap on the base class's handler. The remaining overrides supply the base class with
 * per-screen rules: butter is never rotated, the toppings image is final_pancakes, and creations
 * are rendered from the plate, pancakes and toppings views. Flurry sessions follow onStart and
 * onStop.
 */
package com.priridex.android.myplaychef.pancake;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.Button;

import com.priridex.android.myplaychef.Ingredient;
import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.Sounds;
import com.priridex.android.myplaychef.animators.SelectAnimator;
import com.priridex.android.myplaychef.animators.TapAnimator;
import com.priridex.android.myplaychef.creations.Creation;
import com.flurry.android.FlurryAgent;

import org.obdarix.util.image.ScaledBitmaps;

public class PancakesToppingsActivity extends PancakesBaseActivity implements TapAnimator.TapListener
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.pancake_final);
		enable_done(true);
		Sounds.play(Sounds.PLATE);
		((Button)findViewById(R.id.home)).setOnClickListener(this);

		getPlateView().setImageResource(R.drawable.final_pancakes);
		
		show_top_menu_item(0);
		show_top_menu_item(1);

		super.add_menu_ingredients(R.layout.pancakes_toppings, R.id.toppings, R.string.toppings,
				new Ingredient[] {
				new Ingredient(R.id.butter, R.string.butter,
						new TapAnimator(this, Sounds.BUTTON_SOUND, this, R.drawable.final_butter),
						R.drawable.final_butter),
				new Ingredient(R.id.blueberry, R.string.blueberry,
						new TapAnimator(this, Sounds.BUTTON_SOUND, this, R.drawable.final_blueberry),
						R.drawable.final_blueberry),
				new Ingredient(R.id.strawberry, R.string.strawberry,
						new TapAnimator(this, Sounds.BUTTON_SOUND, this, R.drawable.final_strawberry1),
						R.drawable.final_strawberry1),
				new Ingredient(R.id.chocolate_chips, R.string.chocolate_chips,
						new TapAnimator(this, Sounds.BUTTON_SOUND, this, R.drawable.final_chocolate),
						R.drawable.final_chocolate) });

		super.add_menu_ingredients(R.layout.pancakes_syrup, R.id.syrup, R.string.syrup,
				new Ingredient[] {
				new Ingredient(R.id.syrup_maple, R.string.syrup_maple,
						new SelectAnimator(this, Sounds.BOTTLE), R.drawable.final_maple),
				new Ingredient(R.id.syrup_regular, R.string.syrup_regular,
						new SelectAnimator(this, Sounds.BOTTLE), R.drawable.final_regular),
				new Ingredient(R.id.syrup_strawberry, R.string.syrup_strawberry,
						new SelectAnimator(this, Sounds.BOTTLE), R.drawable.final_strawberry) });

		// Redraws the plate so the final_pancakes image set above appears.
		getPlateView().invalidate();
	}

	/**
	 * The base handling runs first. Only the three syrup ids trigger add_syrup, and toppings need
	 * nothing extra here.
	 */
	public void onAnimatorDone(int ingredient_id)
	{
		super.onAnimatorDone(ingredient_id);
		switch (ingredient_id) {
		case R.id.syrup_maple:
		case R.id.syrup_regular:
		case R.id.syrup_strawberry:
			add_syrup(ingredient_id);
			break;
		}
	}

	/**
	 * The current toppings bitmap is copied once as a snapshot. Each frame clears the bitmap and
	 * redraws the snapshot, so the syrup grows over the toppings as they were, instead of stacking
	 * every smaller frame under the larger ones.
	 */
	private void add_syrup(int id)
	{
		final Ingredient ingredient = getIngredients().get(id);
		final Bitmap toppings = toppings_bitmap();
		final Bitmap snapshot = toppings.copy(Bitmap.Config.ARGB_8888, true);
		final int h = toppings.getHeight();
		// Grow the syrup pattern step by step over the saved toppings
		getHandler().post(new Runnable() {
			// The first frame draws at 0.2. Scale then grows by 0.2 after each frame, and the next
			// frame is posted 30 ms later while scale is still at most 1.0.
			float scale = 0.2f;
			@Override
			public void run() {
				Canvas canvas = new Canvas(toppings);
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);
				canvas.drawBitmap(snapshot, 0, 0, paint);

				Bitmap src = BitmapFactory.decodeResource(getResources(), ingredient.getFinalDrawable());
				Bitmap dst = ScaledBitmaps.get(ingredient.getFinalDrawable(), scale, src);
				scale += 0.2;

				// Centers the syrup horizontally and centers it vertically on a point 87/297 down
				// the toppings image. Example: h = 594 gives 594*87/297 = 174, minus half the
				// scaled syrup height.
				int l = (toppings.getWidth() - dst.getWidth())/2;
				int t = dst.getHeight()/2;
				canvas.drawBitmap(dst, l, h*87/297 - t, paint);
				toppings_view().invalidate();
				if(1.0 >= scale) {
					getHandler().postDelayed(this, 30);
				}
			}
		});
	}

	@Override
	protected boolean should_rotate(int drawable_id) {
		// Every drawable except final_butter may be rotated.
		return R.drawable.final_butter != drawable_id;
	}
	@Override
	protected int get_toppings_bitmap_id() {
		return R.drawable.final_pancakes;
	}
	@Override
	protected Creation render_creation() {
		return Creation.make_creation(this, Creation.Type.Pancake, findViewById(R.id.plate),
									  findViewById(R.id.pancakes), findViewById(R.id.toppings_view));
	}
	@Override
	   protected void onStart() {
	      FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	      super.onStart();
	   }
	   
	   @Override
	   protected void onStop() {
	      FlurryAgent.onEndSession(this);
	      super.onStop();
	   }
	   
	   @Override
	   protected void onResume() {
	      FlurryAgent.onPageView();
	      super.onResume();
	   }
}
