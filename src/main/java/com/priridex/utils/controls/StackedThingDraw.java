/*
 * Builds a stacked picture of ingredients on a mutable copy of a transparent bitmap. Each
 * ingredient is centred horizontally, and stack_height raises each one above those already added.
 * addIngredient draws at once. addIngredientZoom grows the image on a handler in timed steps and
 * invalidates the given view after each step. Both add methods stop once the count reaches 12.
 */
package com.priridex.utils.controls;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;

import com.priridex.android.myplaychef.Ingredient;
import com.priridex.android.myplaychef.R;

import org.obdarix.util.image.ScaledBitmaps;

public class StackedThingDraw
{
    final Resources                   resources;
    Bitmap                            bitmap;
    /**
     * Shared by all instances; anti-aliasing and bitmap filtering smooth the scaled frames.
     */
    private static final Paint        paint          = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Height of one slot, taken from the pumpernickel image; each ingredient is centred vertically
     * in a slot of this height.
     */
    private final int                 ITEM_HEIGHT;
          int                         ingredients_count = 0;
    private final int                 MAX_INGREDIENTS = 12;
    Handler                           handler         = new Handler();
    private int                       stack_height    = 0;

    public StackedThingDraw(Activity activity)
    {
        this.resources = activity.getResources();
        // The copy is needed because a Canvas can only draw into a mutable bitmap.
        this.bitmap    = BitmapFactory.decodeResource(resources, R.drawable.final_transparent).copy(Bitmap.Config.ARGB_8888, true);
        ITEM_HEIGHT    = BitmapFactory.decodeResource(resources, R.drawable.final_pumpernickel).getHeight();
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public void addIngredient(Ingredient ingredient)
    {
        if (false == this.isFull())
        {
            Canvas canvas  = new Canvas(bitmap);
            Bitmap b       = BitmapFactory.decodeResource(resources, ingredient.getFinalDrawable());
            int dx         = (bitmap.getWidth() - b.getWidth()) / 2;
            int dy         = (ITEM_HEIGHT - b.getHeight()) / 2;
            // Worked example: with a bitmap height of 400, an ITEM_HEIGHT of 60 and an image of
            // height 40, dy is 10; with stack_height 45 the top edge lands at 400 - 60 + 10 - 45 =
            // 305.
            canvas.drawBitmap(b, dx, bitmap.getHeight() - ITEM_HEIGHT + dy - stack_height, paint);
            // The stack grows by a fixed step for each kind of ingredient, not by the image
            // height, so layers can overlap.
            stack_height   += ingredient_height(ingredient.getFinalDrawable());
            ingredients_count++;
        }
    }

    public void addIngredientZoom(final int drawable_id, final View view)
    {
        if (false == this.isFull())
        {
            final Bitmap full_bitmap = BitmapFactory.decodeResource(resources, drawable_id);
            // Keeps the slot taken now for the animation. The count and height are raised at once,
            // so further adds during the animation stack above this one and count toward isFull.
            final int _stack_height = stack_height;
            ingredients_count++;
            stack_height   += ingredient_height(drawable_id);
            handler.post  ( new Runnable()
            {
                // Each runnable has its own scale, which starts at 0.2 and grows by 0.2 per frame.
                // Smaller frames are not erased; each larger frame is drawn over them.
                float scale = 0.2f;

                @Override
                public void run()
                {
                    Bitmap b = ScaledBitmaps.get(drawable_id, scale, full_bitmap);
                    Canvas canvas = new Canvas(bitmap);
                    int dx      = (bitmap.getWidth()  - b.getWidth()) / 2;
                    int dy      = (ITEM_HEIGHT - b.getHeight()) / 2;
                    canvas.drawBitmap(b, dx, bitmap.getHeight() - ITEM_HEIGHT + dy - _stack_height, paint);
                    scale += 0.2;
                    // Posts the next frame 15 ms later while scale is at most 1.0, so the zoom
                    // takes about five frames.
                    if (1.0f >= scale) handler.postDelayed(this, 15);
                    view.invalidate();
                }
            } );
        }
    }

    private int ingredient_height(int drawable_id)
    {
        // Step heights in bitmap pixels: 20 for fillings, 7 for sauces, 25 for breads. Any other
        // id also gets 25.
        switch(drawable_id)
        {
            case R.drawable.final_lettuce:
            case R.drawable.final_american:
            case R.drawable.final_bacon:
            case R.drawable.final_bologna:
            case R.drawable.final_cheddar:
            case R.drawable.final_onion:
            case R.drawable.final_pickle:
            case R.drawable.final_swiss:
            case R.drawable.final_tomato:
                return 20;
            case R.drawable.final_ketchup:
            case R.drawable.final_mayo:
            case R.drawable.final_mustard:
                return 7;
            case R.drawable.final_pumpernickel:
            case R.drawable.final_white:
            case R.drawable.final_wheat:
                return 25;
        }
        return 25;
    }

    public boolean isFull()
    {
        // Once 12 ingredients are counted, both add methods do nothing.
        return MAX_INGREDIENTS <= ingredients_count;
    }
}
