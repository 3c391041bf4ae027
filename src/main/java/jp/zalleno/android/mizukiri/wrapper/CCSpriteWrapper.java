/*
 * Base sprite and factory helpers that scale sprites from a 960 by 576 layout to the device
 * screen, plus cached size getters.
 */
package jp.zalleno.android.mizukiri.wrapper;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

/**
 * CCSpriteのラップクラス
 * 各スプライトクラスはこのクラス継承して下さい
 * 
 *
 */
public abstract class CCSpriteWrapper extends CCSprite {
	private CGRect _boundingBox;
	private float _contentSizeW;
	private float _contentSizeH;
	
    public CCSpriteWrapper() {
    	CGSize screenSize = CCDirector.sharedDirector().winSizeRef();
        // Scale is screen size divided by the 960 by 576 layout: a 1920 by 1080 screen gives 2.0
        // horizontally and 1.875 vertically.
        setScaleX( screenSize.width / 960.0F );
        setScaleY( screenSize.height / 576.0F );
    	
    }
    
    @Override
    public CGPoint getPosition() {
    	return super.getPosition();
    }
    /**
     * Reads the position_ field directly instead of going through getPosition.
     */
    public CGPoint getCkPositon() {
    	return position_;
    }
    
    /**
     * Both size getters capture the bounding box on the first size call, so later scale changes
     * are not reflected. A cached size of zero counts as not yet cached and is re-read from that
     * stored box.
     */
    public float getContentSizeW(){
    	if(this._boundingBox == null){
    		this._boundingBox = getBoundingBox();
    	}
    	if(this._contentSizeW==0){
    		this._contentSizeW = this._boundingBox.size.width;
    	}
    	return this._contentSizeW;
    }
    
    public float getContentSizeH(){
    	if(this._boundingBox == null){
    		this._boundingBox = getBoundingBox();
    	}
    	if(this._contentSizeH==0){
    		this._contentSizeH = this._boundingBox.size.height;
    	}
    	return this._contentSizeH;
    }
    
    /**
     * Takes the default scale from the current screen size, then defers to the explicit-scale
     * overload.
     */
    public static CCSprite sprite(CCSpriteFrame spriteFrame) {
    	// デバイスの画面サイズを取得
    	CGSize screenSize = CCDirector.sharedDirector().winSizeRef();
    	
    	return sprite(spriteFrame,(screenSize.width/960.0F),(screenSize.height/576.0F));

    }
    
    public static CCSprite sprite(CCSpriteFrame spriteFrame,float scaleX,float scaleY) {
        CCSprite rslt = CCSprite.sprite( spriteFrame );
        rslt.setScaleX(scaleX);
        rslt.setScaleY(scaleY);
        return rslt;
    }
    
    public static CCSprite sprite( String fileName ) {
    	// デバイスの画面サイズを取得
    	CGSize screenSize = CCDirector.sharedDirector().winSizeRef();
    	return sprite(fileName,(screenSize.width/960.0F),(screenSize.height/576.0F));
    }
    
    public static CCSprite sprite( String fileName, float scaleX, float scaleY ) {
        CCSprite rslt = CCSprite.sprite( fileName );
        rslt.setScaleX(scaleX);
        rslt.setScaleY(scaleY);
        return rslt;
    }

}
