// Stand-in for the cocos2d-android engine, which no registry serves: a plain point value.
package org.cocos2d.types;

public class CGPoint {
	public float x;
	public float y;

	public CGPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
