/*
 * Base for the pasta screens: its two-argument onCreate hands a screen layout to
 * MakeThingBaseActivity together with the pasta top bar layout.
 */
package com.priridex.android.myplaychef.pasta;

import android.os.Bundle;

import com.priridex.android.myplaychef.MakeThingBaseActivity;
import com.priridex.android.myplaychef.R;

public class PastaBaseActivity extends MakeThingBaseActivity{

	public void onCreate(Bundle savedInstanceState, int layout_id) {
		super.onCreate(savedInstanceState, layout_id, R.layout.pasta_top_bar);
	}
	
}
