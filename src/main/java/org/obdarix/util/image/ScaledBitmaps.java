/*
 * Redraws a bitmap into a new ARGB_8888 bitmap sized by a scale factor, keeping its density,
 * through one shared anti-aliased, filtering Paint.
 */
package org.obdarix.util.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

public class ScaledBitmaps {

	/**
	 * One Paint is shared by all calls; bitmap filtering smooths the resampled pixels.
	 */
	private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);


	public static Bitmap get(int id, float scale, Bitmap original){
		return scale(id, scale, original);		
	}

	private static Bitmap scale(int id, float scale, Bitmap original){
		int width = original.getWidth();
		int height = original.getHeight();
		// The int casts truncate: 100x50 at 1.5 gives 150x75, and 10 at 0.33 gives 3. A result of
		// 0 makes createBitmap throw.
		int dest_width = (int) (width * scale);
		int dest_height = (int) (height * scale);
		Rect src = new Rect(0, 0, original.getWidth(), original.getHeight()); 
		Bitmap draw_bitmap = Bitmap.createBitmap( dest_width, dest_height, Bitmap.Config.ARGB_8888 );
		draw_bitmap.setDensity( original.getDensity() );
		RectF dst = new RectF(0,0,dest_width,dest_height);
		Canvas cn = new Canvas(draw_bitmap);
		// Clears the new bitmap to fully transparent, so transparent source pixels stay
		// transparent.
		cn.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		cn.drawBitmap(original, src, dst, paint);
		return draw_bitmap;
	}	
}
