/*
 * Screen that adds no behaviour of its own: onCreate only passes the pancake_mix content layout
 * and the pancakes_top_bar top bar to MakeThingBaseActivity's two-layout onCreate.
 */
package com.priridex.android.myplaychef.pizza;

import android.os.Bundle;

import com.priridex.android.myplaychef.MakeThingBaseActivity;
import com.priridex.android.myplaychef.R;

public class pizza_001 extends MakeThingBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.pancake_mix, R.layout.pancakes_top_bar);
	}

}
