/*
 * Models a saved food creation as a type plus an ordered list of layers, each a PNG in app-private
 * storage named by a timestamp. make_creation renders views into new layer files, and
 * load_creation rebuilds the object from stored fields with space-separated layer names.
 * renderLayers fetches the creation through DBHelper and draws its layer files over the first one
 * kept. make_thumb saves a third-size render as "<id>.t"; thumb() reads that file, and trash()
 * deletes it along with the layers and the row.
 */
package com.priridex.android.myplaychef.creations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.View;

import com.priridex.android.myplaychef.db.DBHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import org.obdarix.util.image.ImageConvert;

public class Creation {
	public static final String EXTRA_ID = "creation_id";

	public enum Type {
		Cupcake, Pancake, Sandwich, Pasta
	};

	/**
	 * @return the layers
	 */
	public List<Layer> layers() {
		return layers;
	}

	/**
	 * @return the type
	 */
	public Type type() {
		return type;
	}

	public static class Layer {
		private String name;

		public String name() {
			return name;
		}
	}

	protected long id;

	protected Type type;

	protected final List<Layer> layers = new LinkedList<Layer>();

	/**
	 * Example: layers "1001 1002" gives two layers in that order. type must match a constant name
	 * exactly, or valueOf throws IllegalArgumentException.
	 */
	public static Creation load_creation(long id, long chef, String type, String layers) {
		final Creation creation = new Creation();
		creation.id = id;
		creation.type = Creation.Type.valueOf(type);
		creation.chef = chef;
		for (String name : layers.split(" ")) {
			final Layer layer = new Layer();
			layer.name = name;
			creation.layers().add(layer);
		}
		return creation;
	}

	public static Creation make_creation(Context context, Type type, View... views) {
		final Creation creation = new Creation();
		creation.type = type;
		// Layers keep argument order; a view whose file could not be written is skipped, so the
		// list can be shorter than views.
		for (View view : views) {
			Layer layer = render_layer(context, view);
			if (layer != null) creation.layers.add(layer);
		}
		return creation;
	}

	private static Layer render_layer(Context context, View view) {
		Layer layer = new Layer();
		OutputStream out;
		view.invalidate();
		// The view must already be laid out: a zero width or height makes createBitmap throw.
		final Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		// Clearing to transparent keeps areas the view does not paint see-through when layers are
		// stacked.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		view.draw(canvas);

		long time = System.currentTimeMillis();
		// A layer rendered in the same millisecond as an existing file takes the next free number.
		while (context.getFileStreamPath(String.valueOf(time)).exists()) ++time;
		final String name = String.valueOf(time);
		try {
			out = context.openFileOutput(name, Context.MODE_PRIVATE);
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			b.recycle();
			layer.name = name;
			return layer;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached when the file cannot be opened or written.
		return null;
	}

	private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public static Bitmap renderFinal(Context context, long creation_id) {
		return renderLayers(context, creation_id, 0, true);
	}

	public static Bitmap renderLayers(Context context, long creation_id, int skip_layers, boolean strip) {

		Bitmap result = null;
		try {
			final Creation creation = DBHelper.get().getCreation(creation_id);
			int width = 0, height = 0;
			Canvas canvas = null;
			InputStream in;
			int already_skipped = 0;
			for (final Layer layer : creation.layers()) {
				// The first skip_layers layers are left out; the eat screen passes 1 where it
				// shows its own plate image.
				if (skip_layers > already_skipped) {
					++already_skipped;
					continue;
				}
				// The first kept layer sets the canvas size. A decoded bitmap is immutable, so it
				// is copied as a mutable ARGB_8888 bitmap before a Canvas can draw on it.
				if (null == result) {
					in = context.openFileInput(layer.name());
					result = BitmapFactory.decodeStream(in);
					in.close();
					result = result.copy(Bitmap.Config.ARGB_8888, true);
					width = result.getWidth();
					height = result.getHeight();
					canvas = new Canvas(result);
				} else {
					in = context.openFileInput(layer.name());
					final Bitmap b = BitmapFactory.decodeStream(in);
					in.close();
					final int dw = b.getWidth(), dh = b.getHeight();
					int x = (width - dw) / 2, y = (height - dh) / 2;
					canvas.drawBitmap(b, x, 0, paint);
				}
			}
			if (strip) {
				final Bitmap stripped = ImageConvert.strip(result);
				result.recycle();
				result = stripped;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Deletes the layer files and the thumbnail before the database row. Errors are only logged, so
	 * a failure partway leaves the rest in place.
	 */
	public static void trash(Context context, long creation_id) {
		try {
			final Creation creation = DBHelper.get().getCreation(creation_id);
			for (Creation.Layer layer : creation.layers()) {
				context.deleteFile(layer.name());
			}
			context.deleteFile(creation_id + ".t");
			DBHelper.get().trash_creation(creation_id);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Bitmap thumb(Context context, long id) {
		Bitmap result = null;
		try {
			InputStream in;
			in = context.openFileInput(id + ".t");
			result = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void make_thumb(Context context) {
		Bitmap final_creation = Creation.renderFinal(context, id);
		// A creation that cannot be rendered gets no thumbnail.
		if (null == final_creation) return;
		// Example: a 600x900 render gives a 200x300 thumbnail.
		final int tw = final_creation.getWidth() / 3;
		final int th = final_creation.getHeight() / 3;
		final Bitmap tb = Bitmap.createScaledBitmap(final_creation, tw, th, true);
		final_creation.recycle();
		try {
			OutputStream out = context.openFileOutput(id + ".t", Context.MODE_PRIVATE);
			tb.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		tb.recycle();
	}

	public void setId(long id) {
		this.id = id;
	}

	private long chef;

}
