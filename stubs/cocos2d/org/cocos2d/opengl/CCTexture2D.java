// Stand-in for the cocos2d-android engine, which no registry serves: a texture holds its bitmap
// until it is released; nothing is uploaded to OpenGL.
package org.cocos2d.opengl;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public class CCTexture2D {
	private Bitmap bitmap;
	private final int width;
	private final int height;

	public CCTexture2D(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Null once the texture is released. */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void releaseTexture(GL10 gl) {
		// This stub ignores gl; cocos2d deletes the OpenGL texture through it.
		bitmap = null;
	}
}
