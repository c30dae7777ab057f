/*
 * Shows the result of an in-app purchase when the user opens one of the market's notifications. It
 * reads the productId and status extras, shows the recipe's artwork and a status line, and closes
 * on a tap.
 */
package com.priridex.android.myplaychef;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

public class NotificationDisplay extends Activity implements
		android.view.View.OnClickListener {

	private String packageName;
	private Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setContentView(R.layout.notifications);

		packageName = getPackageName();
		resources = getApplicationContext().getResources();

		String recipeSKU = getIntent().getStringExtra("productId");
		String status = getIntent().getStringExtra("status");

		// A status of "pending" makes the line end in "In-App Purchase pending".
		String id = "MyPlay Chef In-App Purchase " + status;

		
		int resource_id;
		// The test product uses fixed pizza artwork; any other SKU loads its "purchased_" drawable
		// by name.
		if (recipeSKU.equalsIgnoreCase("android.test.purchased")) {
			// The test product uses the pizza artwork.
			resource_id = resources.getIdentifier("drawable/"+"avail_pizza_001", null, packageName);
		}
		else {
			resource_id = resources.getIdentifier("drawable/"+"purchased_"+recipeSKU, null, packageName);
		}

        Bitmap bm = BitmapFactory.decodeResource(resources, resource_id);
        BitmapDrawable bmd = new BitmapDrawable(resources, bm);

		ImageButton edit = (ImageButton) this
				.findViewById(R.id.imageButton1);
		edit.setImageBitmap(bm);
		edit.setOnClickListener(this);

		TextView myText = (TextView) this
				.findViewById(R.id.editText1);
		myText.setText(id);
		myText.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the notification posted under this same id by the market screen, then closes.
		mNotificationManager.cancel(R.layout.myplay_market);
		this.finish();
	}
}
