// Stand-in for the cocos2d-android engine, which no registry serves: a node keeps its children by
// tag and knows its position, scale and content size. It draws nothing.
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCNode {
	protected CGPoint position_ = new CGPoint(0, 0);
	protected CGSize contentSize_ = new CGSize(0, 0);
	private float scaleX = 1;
	private float scaleY = 1;
	private int tag = -1;
	private final List<CCNode> children = new ArrayList<CCNode>();

	public CCNode addChild(CCNode child, int z, int tag) {
		child.tag = tag;
		// This stub appends the child regardless of z; cocos2d inserts children in z order.
		children.add(child);
		return this;
	}

	public CCNode getChildByTag(int tag) {
		for (CCNode child : children) {
			if (child.tag == tag) {
				return child;
			}
		}
		return null;
	}

	public void removeChildByTag(int tag, boolean cleanup) {
		children.remove(getChildByTag(tag));
	}

	public List<CCNode> getChildren() {
		return children;
	}

	public CGPoint getPosition() {
		return position_;
	}

	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	public CGRect getBoundingBox() {
		return new CGRect(new CGPoint(position_.x, position_.y), new CGSize(
				contentSize_.width * scaleX, contentSize_.height * scaleY));
	}
}
