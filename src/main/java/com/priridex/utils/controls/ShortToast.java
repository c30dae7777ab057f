/*
 * Shows a short toast from a string resource id or from a literal string, making a new toast on
 * each call.
 */
package com.priridex.utils.controls;

import android.content.Context;
import android.widget.Toast;

public class ShortToast
{
    public static void show(final Context context, final int res_id)
    {
        Toast.makeText(context, res_id, Toast.LENGTH_SHORT).show();
    }

    public static void show(final Context context, final String text)
    {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
