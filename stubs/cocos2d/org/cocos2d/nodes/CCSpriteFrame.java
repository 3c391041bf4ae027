// Stand-in for the cocos2d-android engine, which no registry serves: a frame is a whole texture.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;

public class CCSpriteFrame {
	private final CCTexture2D texture;

	public CCSpriteFrame(CCTexture2D texture) {
		this.texture = texture;
	}

	public CCTexture2D getTexture() {
		return texture;
	}
}
