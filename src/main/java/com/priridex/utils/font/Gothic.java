/*
 * Loads the typeface from the asset fonts/gothicb.ttf on first use and shares it across the
 * process. The lock makes only one thread create it; the context of any later call is ignored.
 */
package com.priridex.utils.font;

import android.content.Context;
import android.graphics.Typeface;

public class Gothic
{
    static Typeface typeface      = null;
    static Object   global_lock   = new Object();

    public static Typeface getTypeface(Context context)
    {
        synchronized(global_lock)
        {
            if (typeface == null)
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/gothicb.ttf");
            return typeface;
        }
    }
}
