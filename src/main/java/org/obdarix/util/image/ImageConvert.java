package org.obdarix.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageConvert {

	/**
	 * Writes a JPEG at quality 75. It returns false on any exception, or when the result is larger
	 * than the source.
	 */
	public static boolean convert(String src_path, String dst_path, int dst_width, int dst_height){
		try{
			File file_src = new File(src_path); 
			Bitmap sb = scale(src_path, dst_width, dst_height);
			FileOutputStream dstStream = new FileOutputStream(dst_path);
			try{
				sb.compress(Bitmap.CompressFormat.JPEG, 75, dstStream );
				dstStream.flush();
			}finally{
				dstStream.close();
			}
			File file_dst = new File(dst_path);
			// keep the converted file only if it is not larger than the source
			if(file_dst.length() > file_src.length()){
				file_dst.delete();
				return false;
			}
			return true;
		}catch(Exception ex){
			return false;
		}
	}

	public static Bitmap scale(String src_path, int dst_width, int dst_height_){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This pass only fills outWidth and outHeight; no pixels are decoded.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src_path,opts);

		int dst_height = dst_height_;
		if(dst_height <= 0)
			dst_height = ( opts.outHeight*dst_width )/opts.outWidth;
		Bitmap overview;
		// Subsample only when the source is more than twice the target width, e.g. 1600/400 gives
		// inSampleSize 4. createScaledBitmap then sets the exact size.
		if( (dst_width*2) < opts.outWidth ){
			int   src_width=opts.outWidth;
			// Fresh options clear inJustDecodeBounds, so this decode returns pixels.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = src_width/dst_width; 
			overview = BitmapFactory.decodeFile(src_path, opts);
		}else{
			overview = BitmapFactory.decodeFile(src_path);
		}

		Bitmap dest = Bitmap.createScaledBitmap(overview, dst_width, dst_height, true);
		// createScaledBitmap hands back the source itself when it already has the target size.
		if(overview != null && overview != dest)
			overview.recycle();       
		return dest;
	}

	/**
	 * Same steps as the path variant, but decoding from the stream. The bounds pass is read from a
	 * mark, so the second decode reads the same bytes again.
	 */
	public static Bitmap scale(InputStream instream, int dst_width, int dst_height_) throws IOException{
		instream = new BufferedInputStream(instream);
		instream.mark(Integer.MAX_VALUE);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(instream, null, opts);
		instream.reset();

		int dst_height = dst_height_;
		if(dst_height <= 0)
			dst_height = ( opts.outHeight*dst_width )/opts.outWidth;
		Bitmap overview;
		if( (dst_width*2) < opts.outWidth ){
			int   src_width=opts.outWidth;
			opts = new BitmapFactory.Options();
			opts.inSampleSize = src_width/dst_width; 
			overview = BitmapFactory.decodeStream(instream, null, opts);
		}else{
			overview = BitmapFactory.decodeStream(instream);
		}

		Bitmap dest = Bitmap.createScaledBitmap(overview, dst_width, dst_height, true);
		// createScaledBitmap hands back the source itself when it already has the target size.
		if(overview != null && overview != dest)
			overview.recycle();
		return dest;
	}

	// crops fully transparent rows from the top and bottom
	public static  Bitmap strip(Bitmap bt){
		int h=bt.getHeight();
		int w=bt.getWidth();
		int top_rows = 0;
		int bottom_rows = 0;
		int ii = 0;
		int ll = Math.max(h,w);
		// Sized to the larger side, so it can hold either a row or a column.
		int[] line = new int[ll]; 
		for(int i = 0; i < h; i++,ii++){
			get_line(bt,line, i, w);
			if(!is_line_transparent(line,w)) break;
		}
		top_rows = ii;
		ii = 0;
		// This scan stops at top_rows so no row is counted twice. If every row is transparent, the
		// height becomes 0 and createBitmap throws.
		for(int i = h-1; i >= top_rows; i--,ii++){
			get_line(bt,line,i,w);
			if(!is_line_transparent(line,w)) break;
		}
		bottom_rows = ii;
		bt = Bitmap.createBitmap(bt, 0, top_rows, w, h-top_rows-bottom_rows);
		return bt;
	}

	private static void get_line(Bitmap bt,int[] mass, int positon, int width){
		bt.getPixels(mass, 0, width, 0, positon, width, 1);
	}

	private static void get_column(Bitmap bt,int[] mass, int positon, int height){
		bt.getPixels(mass, 0, height, positon, 0, 1, height);
	}

	/**
	 * Only the first width entries are checked. Alpha 0 means fully transparent.
	 */
	private static boolean is_line_transparent(int[] pixel, int width){
		for(int i = 0; i < width; i++)
			if(Color.alpha(pixel[i]) != 0)
				return false;
		return true;
	}
}
