/*
 * Base layer whose subclasses must handle pause, resume and the back button, and which keeps child
 * tags unique.
 */
package jp.zalleno.android.mizukiri.wrapper;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

/**
 * CCLayer のラップクラス
 * 各レイヤークラスはこのクラスを継承してください
 *
 */
public abstract class CCLayerWrapper extends CCLayer {
	public CCLayerWrapper() {
		// デバイスの画面サイズを取得
		CCDirector.sharedDirector().winSizeRef();
	}

	/**
	 * addChildで重複登録を防ぐ
	 */
	@Override
	public CCNode addChild(CCNode child, int zIndex, int tag) {
		// 重複登録は許可しない
		CCNode findChild = this.getChildByTag(tag);
		// Removing the old child without cleanup first means adding another node with tag 5
		// replaces the earlier one.
		if (findChild != null) {
			this.removeChildByTag(tag, false);
		}

		return super.addChild(child, zIndex, tag);
	}

	public abstract void onPause();
	public abstract void onResume();
	public abstract void onPushBackButton();
	
	
	
}
