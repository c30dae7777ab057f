/*
 * Shows saved creations as a grid of thumbnails. The adapter holds creation ids from DBHelper, and
 * each cell loads the thumbnail file for its id through Creation.thumb. onStart sizes cells to
 * about a third of the screen width, reloads the ids and reattaches the adapter. Tapping a cell
 * opens ViewCreationActivity with that id. The doors button and back both finish the activity, and
 * Flurry sessions, page views and a count event are recorded around the lifecycle.
 */
package com.priridex.android.myplaychef.creations;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.db.DBHelper;
import com.priridex.utils.screen.FullScreenActivity;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreationsActivity extends FullScreenActivity {

	public class CreationsAdapter extends BaseAdapter {
		private Context context;

		List<Integer> creations;

		public CreationsAdapter(Context c) {
			context = c;
			refresh();
		}

		/**
		 * The whole list is replaced here; getCount and getId lock on whichever list object is
		 * held at the time.
		 */
		public void refresh() {
			creations = DBHelper.get().creations();
			notifyDataSetChanged();
		}

		public int getCount() {
			synchronized (creations) {
				return creations.size();
			}
		}

		/**
		 * Items are looked up by position through getId instead, so this and getItemId return
		 * fixed values.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}


		private long getId(int position) {
			synchronized (creations) {
				return creations.get(position);
			}
		}
		
		// create a new ImageView for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			final ImageView imageView;
			// Layout params are set only on new cells, so a recycled cell keeps the size it was
			// made with.
			if (convertView == null) {
				// if it's not recycled, initialize some attributes
				imageView = new ImageView(context);
				imageView.setLayoutParams(new GridView.LayoutParams(item_width, item_height));
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setPadding(1, 1, 1, 1);
			} else {
				imageView = (ImageView) convertView;
			}

			long id = getId(position);

			// Creation.thumb returns null when the file is missing or unreadable, which leaves the
			// cell empty.
			imageView.setImageBitmap(Creation.thumb(context, id));
			return imageView;
		}
	}

	CreationsAdapter adapter = null;

	GridView creations = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creations);

		final Button doors = (Button) findViewById(R.id.doors);
		doors.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onDoors();
			}
		});

		creations = (GridView) findViewById(R.id.creations);
		adapter = new CreationsAdapter(this);
		creations.setAdapter(adapter);
		creations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				showCreation(position);
			}
		});
	}

	int item_height, item_width;

	@Override
	protected void onStart() {
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		super.onStart();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Example: a 480-pixel-wide screen gives cells 140 wide and 160 high.
		item_width = metrics.widthPixels / 3 - 20;
		item_height = item_width + 20;

		adapter.refresh();
		// Setting the adapter again makes the grid drop its recycled cells, so new cells take the
		// sizes just computed.
		creations.setAdapter(adapter);

	}

	private void showCreation(int position) {
		final Intent show_creation = new Intent(this, ViewCreationActivity.class);
		show_creation.putExtra(Creation.EXTRA_ID, adapter.getId(position));
		startActivityForResult(show_creation, 1);
	}

	void onDoors() {
		finish();
	}

	@Override
	protected void onBack() {
		onDoors();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onResume() {
		FlurryAgent.onPageView();

		// The count comes from the ids loaded in onStart, which runs before onResume.
		int noOfCreations = adapter.getCount();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("button_tapped", "your creations: " + String.valueOf(noOfCreations));
		FlurryAgent.onEvent("User Creations", parameters);

		super.onResume();
	}
}
