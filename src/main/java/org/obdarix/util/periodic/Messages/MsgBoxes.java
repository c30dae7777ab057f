/*
 * Decodes a list of named image snapshots from a length-prefixed layout: a 4-byte count, then for
 * each entry a 4-byte name length, the name bytes, a 4-byte image length and the image bytes. Any
 * malformed or truncated input throws IllegalArgumentException.
 */
package org.obdarix.util.periodic.Messages;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

import org.obdarix.util.types.Convert;

public class MsgBoxes implements IMessage
{
	public class Box
	{
		public String name;
		public Bitmap snapshot;
	}
	
	public final int count;
	public final ArrayList<Box> boxes;
	
	public MsgBoxes(final byte[] data, final int offset, final int length)
	{
		int pos = offset;
		boxes = new ArrayList<Box>();
		
		// Comparing against data.length - length avoids the int overflow that offset + length
		// could hit.
		if(offset < 0 || length < 0 || offset > data.length - length)
			throw new IllegalArgumentException("Malformed boxes message");
		
		final int end = offset + length;
		
		// Each read is checked against end first, e.g. with end 30, reading 4 bytes at pos 28
		// fails because 4 > 2.
		checkRange(pos, 4, end);
		count = Convert.getInt(data, pos);
		pos += 4;
		
		if(count < 0)
			throw new IllegalArgumentException("Malformed boxes message");
		
		for(int i = 0; i < count; i++)
		{
			checkRange(pos, 4, end);
			int name_len = Convert.getInt(data, pos);
			pos += 4;
			
			checkRange(pos, name_len, end);
			Box box = new Box();
			// Decodes the name with the platform default charset.
			box.name = new String(data, pos, name_len);
			pos += name_len;

			checkRange(pos, 4, end);
			int snapshot_len = Convert.getInt(data, pos);
			pos += 4;
			
			checkRange(pos, snapshot_len, end);
			// decodeByteArray returns null for bytes that are not a decodable image, so snapshot
			// may be null.
			box.snapshot = BitmapFactory.decodeByteArray(data, pos, snapshot_len);
			pos += snapshot_len;
			
			boxes.add(box);
		}
	}
	
	private static void checkRange(final int pos, final int size, final int end)
	{
		// Testing size > end - pos instead of pos + size > end keeps huge lengths from
		// overflowing.
		if(size < 0 || pos > end || size > end - pos)
			throw new IllegalArgumentException("Malformed boxes message");
	}
}
