// Stand-in for the cocos2d-android engine, which no registry serves: a plain size value.
package org.cocos2d.types;

public class CGSize {
	public float width;
	public float height;

	public CGSize(float width, float height) {
		this.width = width;
		this.height = height;
	}
}
