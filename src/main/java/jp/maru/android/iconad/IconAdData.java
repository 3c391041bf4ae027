/*
 * Holds one icon ad's id, name, target URL and image path, and loads its image into two cocos2d
 * sprites. loadImage starts a background task that downloads the image from the ad server's image
 * URL. On success it builds a normal sprite and a half-transparent clicked sprite, then calls
 * onReceiveIconAdData; otherwise it calls onFailedIconAdData and the sprites stay null. Either
 * listener call runs on the task's background thread.
 */
package jp.maru.android.iconad;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCTexture2D;

public class IconAdData {
	private IconAdDataListener listener = null;
	private int id = 0;
	private String name = null;
	private String url = null;
	private String imageUrl = null;
	private CCSprite sprite = null;
	private CCSprite clickedSprite = null;

	public IconAdData(IconAdDataListener listener) {
		this.listener = listener;
	}

	public void loadImage() {
		(new LoadImageTask()).execute();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public CCSprite getSprite() {
		return sprite;
	}

	public CCSprite getClickedSprite() {
		return clickedSprite;
	}
	
	public void releaseTexture() {
		releaseTexture(this.sprite.getTexture());
		releaseTexture(this.clickedSprite.getTexture());
	}

	private void releaseTexture(CCTexture2D texture) {
		if (texture != null) {
			texture.releaseTexture(CCDirector.gl);
		}
	}

	private class LoadImageTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			IconAdRequestManager manager = new IconAdRequestManager(
					IconAd.ICONAD_IMAGE_URL + imageUrl);
			Bitmap bitmap = manager.getAdBitmap();
			if (bitmap == null) {
				listener.onFailedIconAdData(IconAdData.this);
			} else {
				sprite = CCSprite.sprite(bitmap, null);
				clickedSprite = CCSprite.sprite(bitmap, null);
				// Opacity runs from 0 to 255, so 127 draws the clicked icon at about half
				// strength.
				clickedSprite.setOpacity(127);
				listener.onReceiveIconAdData(IconAdData.this);
			}
			return null;
		}
	}
}
