/*
 * Icon ad HTTP client that funnels every request failure hook into one onError method and turns a
 * GET reply into a bitmap.
 */
package jp.maru.android.iconad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

public class IconAdRequestManager extends HttpRequestManager {

	public IconAdRequestManager(String url) {
		super(url);
	}

	// オーバーライド伝達用
	@Override
	protected void onResponseStatusError(int statusCode, HttpResponse response) {
		onError();
	}

	// オーバーライド伝達用
	@Override
	protected void onConnectError(ClientProtocolException e) {
		onError();
	}

	// オーバーライド伝達用
	@Override
	protected void onIOError(IOException e) {
		onError();		
	}

	// オーバーライド伝達用
	@Override
	protected void onUrlError(IllegalArgumentException e) {
		onError();		
	}

	/**
	 * Does nothing here; overriding it catches all four failure kinds at once.
	 */
	public void onError() {
	}
	
	/**
	 * Decodes the reply stream, copies it to a mutable ARGB_4444 bitmap and recycles the decoded
	 * original. Returns null when there is no reply, decoding fails, or the stream cannot be
	 * closed.
	 */
	public Bitmap getAdBitmap() {
		requestByGet();
		InputStream is = getResponseContent();
		Bitmap rslt = null;
		if (is == null) {
			rslt = null;
		} else {
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				if (bitmap != null) {
					rslt = bitmap.copy(Bitmap.Config.ARGB_4444, true);
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					// 閉じられなかった場合は画像なしとして扱う
					return null;
				}
			}
		}
		return rslt;
	}
}
