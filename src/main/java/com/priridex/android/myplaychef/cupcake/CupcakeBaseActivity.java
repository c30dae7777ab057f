package com.priridex.android.myplaychef.cupcake;

import android.os.Bundle;

import com.priridex.android.myplaychef.MakeThingBaseActivity;
import com.priridex.android.myplaychef.R;

/**
 * Base for the cupcake screens: each passes its own layout and always gets the cupcake top bar.
 */
public class CupcakeBaseActivity extends MakeThingBaseActivity {

    /**
     * Every cupcake screen passes its layout here and gets the cupcake top bar.
     */
    public void onCreate(Bundle savedInstanceState, int layout_id) {
        super.onCreate(savedInstanceState, layout_id, R.layout.cupcake_top_bar);
    }
}
