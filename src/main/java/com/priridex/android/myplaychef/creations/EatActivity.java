/*
 * Reads the creation id from the launching intent, loads the creation and picks views by its type:
 * pancakes use the isometric creation and plate views, other types the regular ones. Pasta and
 * pancake show a plate image with all but the bottom layer drawn over it. Cupcakes and sandwiches
 * show the full stripped render. Each start builds an EatAnimator on the creation view; it reports
 * bites through bite() and plays the plate sound when it finishes.
 */
package com.priridex.android.myplaychef.creations;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.Sounds;
import com.priridex.android.myplaychef.animators.EatAnimator;
import com.priridex.android.myplaychef.db.DBHelper;
import com.priridex.utils.controls.Animator;
import com.priridex.utils.screen.FullScreenActivity;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a finished creation to eat. If a bite happened or Yummy was tapped, leaving trashes the
 * creation: its row, layer files and thumbnail.
 */
public class EatActivity extends FullScreenActivity implements EatAnimator.EatListener {
	/**
	 * Without the extra this stays -1, and getCreation is then asked for id -1.
	 */
	long creation_id = -1;

	Creation creation;

	boolean bited = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eat);

		final Button done = (Button) findViewById(R.id.yummy);
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onYummy();
			}
		});

		Intent intent = getIntent();
		creation_id = intent.getLongExtra(Creation.EXTRA_ID, -1);

		// The view-id helpers and setup_plate_and_creation read this creation, so it must be
		// loaded before them.
		creation = DBHelper.get().getCreation(creation_id);

		creation_view = (ImageView) findViewById(get_creation_view_id());
		plate_view = (ImageView) findViewById(get_plate_view_id());

		setup_plate_and_creation();

	}

	@Override
	protected void onStart() {
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// Resetting on each start means only a bite or tap during this visit leads to trashing.
		bited = false;
		final EatAnimator animator = new EatAnimator(this, this, get_creation_view_id());
		animator.set_on_done(new Animator.OnAnimatorDone() {
			public void onAnimatorDone(int action_id) {
				Sounds.play(Sounds.PLATE);
			}
		});
		animator.animate();
		super.onStart();
	}

	private int get_creation_view_id() {
		return (creation.type() == Creation.Type.Pancake) ? R.id.creation_isometric : R.id.creation;
	}

	private int get_plate_view_id() {
		return (creation.type() == Creation.Type.Pancake) ? R.id.plate_isometric : R.id.plate;
	}

	ImageView creation_view, plate_view;

	private void setup_plate_and_creation() {
		// The default branch covers Pancake, the one constant not listed.
		switch (creation.type) {
		case Cupcake:
		case Sandwich:
			setup_no_plate();
			break;
		case Pasta:
			setup_top_plate();
			break;
		default:
			setup_isometric_plate();
			break;
		}
	}

	private void setup_isometric_plate() {
		plate_view.setImageResource(R.drawable.final_pancakes_plate);
		// Leaving out the bottom layer lets the plate image stand in for it; the layers are drawn
		// unstripped.
		final Bitmap bitmap = Creation.renderLayers(this, creation_id, 1, false);
		creation_view.setImageBitmap(bitmap);
	}

	private void setup_top_plate() {
		plate_view.setImageResource(R.drawable.final_pasta_plate);
		final Bitmap bitmap = Creation.renderLayers(this, creation_id, 1, false);
		creation_view.setImageBitmap(bitmap);
	}

	private void setup_no_plate() {
		final Bitmap bitmap = Creation.renderFinal(this, creation_id);
		// R.id.creation matches get_creation_view_id for these non-pancake types.
		ImageView image = (ImageView) findViewById(R.id.creation);
		image.setImageBitmap(bitmap);
	}

	void onYummy() {
	
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("button_tapped", "that was yummy");
		FlurryAgent.onEvent("User Creations", parameters);
		
		bited = true;
		onBack();
	}

	@Override
	protected void onBack() {
		// Leaving without a bite or a Yummy tap keeps the creation.
		if (bited) {
			Creation.trash(this, creation_id);
		}
		finish();
	}

	/**
	 * The EatAnimator built in onStart receives this activity as its listener.
	 */
	public void bite() {
		bited = true;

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
