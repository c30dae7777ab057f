/*
 * Text view that gives itself the same look whichever constructor inflates it: 11dp text in the
 * top-menu color and, at run time, the Gothic typeface.
 */
package com.priridex.android.myplaychef;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.priridex.utils.font.Gothic;

public class TopMenuButtonTextView extends TextView {

	public TopMenuButtonTextView(Context context) {
		super(context);
		setup();
	}
	
	public TopMenuButtonTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public TopMenuButtonTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	private void setup() {
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		setTextColor(getContext().getResources().getColor(R.color.text_top_menu));
		// Skipped in the layout editor's preview, so the font helper runs only in the app and the
		// preview keeps the default typeface.
		if(!isInEditMode()) setTypeface(Gothic.getTypeface(getContext()));
	}
}
