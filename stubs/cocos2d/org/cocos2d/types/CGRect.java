// Stand-in for the cocos2d-android engine, which no registry serves: a plain rectangle value.
package org.cocos2d.types;

public class CGRect {
	public CGPoint origin;
	public CGSize size;

	public CGRect(CGPoint origin, CGSize size) {
		this.origin = origin;
		this.size = size;
	}
}
