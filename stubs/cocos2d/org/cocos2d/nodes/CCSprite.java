// Stand-in for the cocos2d-android engine, which no registry serves: a sprite is sized to its
// texture and keeps its opacity. It draws nothing.
package org.cocos2d.nodes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGSize;

public class CCSprite extends CCNode {
	private CCTexture2D texture = null;
	private int opacity = 255;

	public CCSprite() {
	}

	/** The key names the texture in the engine's cache; the stand-in keeps no cache. */
	public static CCSprite sprite(Bitmap bitmap, String key) {
		return sprite(new CCTexture2D(bitmap));
	}

	/** The file name is a path on the device. */
	public static CCSprite sprite(String fileName) {
		return sprite(new CCTexture2D(BitmapFactory.decodeFile(fileName)));
	}

	public static CCSprite sprite(CCSpriteFrame spriteFrame) {
		return sprite(spriteFrame.getTexture());
	}

	private static CCSprite sprite(CCTexture2D texture) {
		CCSprite sprite = new CCSprite();
		sprite.setTexture(texture);
		return sprite;
	}

	public void setTexture(CCTexture2D texture) {
		this.texture = texture;
		contentSize_ = new CGSize(texture.getWidth(), texture.getHeight());
	}

	public CCTexture2D getTexture() {
		return texture;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public int getOpacity() {
		return opacity;
	}
}
