/*
 * A TextView whose constructors all apply a 9dp text size and the text_menu color, plus the Gothic
 * typeface when not in the layout editor.
 */
package com.priridex.android.myplaychef;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.priridex.utils.font.Gothic;

public class MenuButtonTextView extends TextView {

    public MenuButtonTextView(Context context) {
        super(context);
        setup();
    }
    public MenuButtonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }
    public MenuButtonTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        setTextColor(getContext().getResources().getColor(R.color.text_menu));
        // isInEditMode is true in the layout editor preview, where the custom typeface is skipped.
        if(!isInEditMode()) {
            setTypeface(Gothic.getTypeface(getContext()));
        }
    }
}
