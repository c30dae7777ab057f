/*
 * Static helper that gives an existing Button the Gothic typeface and a touch listener that shifts
 * its bottom margin while it is pressed.
 */
package com.priridex.utils.controls;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.priridex.utils.font.Gothic;

public class DefaultButton
{
    public static void setup(Context context, final Button button)
    {
        button.setTypeface(Gothic.getTypeface(context));
        button.setOnTouchListener( new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The cast requires the button's parent to be a FrameLayout; other layout params
                // throw ClassCastException. The same params object is changed and applied again.
                FrameLayout.LayoutParams orig = (FrameLayout.LayoutParams)button.getLayoutParams();
                switch(event.getAction())
                {
                    // Lowering the bottom margin by 1 on down, then restoring it on up or cancel,
                    // nudges the button while it is pressed.
                    case android.view.MotionEvent.ACTION_DOWN: orig.bottomMargin -= 1; button.setLayoutParams(orig); break;
                    case android.view.MotionEvent.ACTION_CANCEL:
                    case android.view.MotionEvent.ACTION_UP:   orig.bottomMargin += 1; button.setLayoutParams(orig); break;
                }
                // Returning false leaves the event unconsumed, so the button's own press state and
                // click handling still run.
                return false;
            }
        } );
    }
}
