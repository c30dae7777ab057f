/*
 * Opens a make-thing screen with the caller's layout and the pancakes top bar passed to the shared
 * base setup.
 */
package com.priridex.android.myplaychef.pancake;

import android.os.Bundle;

import com.priridex.android.myplaychef.MakeThingBaseActivity;
import com.priridex.android.myplaychef.R;

public class PancakesBaseActivity extends MakeThingBaseActivity {
	public void onCreate(Bundle savedInstanceState, int layout_id) {
		super.onCreate(savedInstanceState, layout_id, R.layout.pancakes_top_bar);		
	}
}
