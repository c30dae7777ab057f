/*
 * TextView that sets the shared Gothic typeface in every constructor, so instances inflated from
 * XML and instances built in code look the same.
 */
package com.priridex.utils.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.priridex.utils.font.Gothic;

public class GothicTextView extends TextView
{
    //////////////////////////////////////////////////////////////////////////////////////////////// Construct
    public GothicTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setup();
    }

    public GothicTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setup();
    }

    public GothicTextView(Context context)
    {
        super(context);
        setup();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void setup()
    {
        // Unlike AudioButton there is no edit-mode check, so the font is loaded in the layout
        // preview too.
        setTypeface(Gothic.getTypeface(getContext()));
    }
}
