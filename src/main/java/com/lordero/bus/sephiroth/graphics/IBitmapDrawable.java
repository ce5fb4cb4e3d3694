/*
 * Declares one method, getBitmap, which returns an Android Bitmap.
 */
package com.lordero.bus.sephiroth.graphics;

import android.graphics.Bitmap;

public interface IBitmapDrawable {
	public Bitmap getBitmap();
}
