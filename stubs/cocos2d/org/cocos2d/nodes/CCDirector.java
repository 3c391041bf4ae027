// Stand-in for the cocos2d-android engine, which no registry serves: the director only tells the
// window's size, taken from the device's display. It draws nothing, and gl stays null.
package org.cocos2d.nodes;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.types.CGSize;

public class CCDirector {
	public static GL10 gl = null;
	private static final CCDirector sharedDirector = new CCDirector();

	public static CCDirector sharedDirector() {
		return sharedDirector;
	}

	public CGSize winSizeRef() {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		return new CGSize(metrics.widthPixels, metrics.heightPixels);
	}
}
