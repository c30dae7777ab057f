/*
 * Button that uses the shared Gothic typeface and plays Sounds.BUTTON_SOUND on each click, in
 * place of the system click sound, which setup turns off.
 */
package com.priridex.utils.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.priridex.android.myplaychef.Sounds;
import com.priridex.utils.font.Gothic;

public class AudioButton extends Button
{
    //////////////////////////////////////////////////////////////////////////////////////////////// Construct
    public AudioButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setup();
    }

    public AudioButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setup();
    }

    public AudioButton(Context context)
    {
        super(context);
        setup();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void setup()
    {
        // Skipped in the layout editor preview, where the font asset is not loaded.
        if (!isInEditMode()) setTypeface(Gothic.getTypeface(getContext()));
        setSoundEffectsEnabled(false);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////// View
    @Override
    public boolean performClick()
    {
        // Runs before super.performClick, so the sound starts before any click listener runs,
        // including for clicks triggered from code.
        Sounds.play(Sounds.BUTTON_SOUND);
        return super.performClick();
    }
}
