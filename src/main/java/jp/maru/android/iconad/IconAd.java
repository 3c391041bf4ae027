package jp.maru.android.iconad;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches up to limit icon ads and notifies the listener once limit images have loaded, or with
 * fewer once every image of the server's list has loaded or failed.
 */
public class IconAd implements IconAdDataListener {

	
	/**
	 * The ad server's base URL, from the system property iconad.server.
	 */
	private static final String ICONAD_SERVER_URL =
		System.getProperty("iconad.server", "http://adserver.example/");
	public static final String ICONAD_IMAGE_URL =
		ICONAD_SERVER_URL + "images/";
	public static final String ICONAD_SELECT_URL =
		ICONAD_SERVER_URL + "selectApplication.php";
	public static final String ICONAD_CLICK_URL =
		ICONAD_SERVER_URL + "insertClickLog.php";
	private static final String KEY_FROM_ID = "from_id";
	private static final String KEY_LIMIT = "limit";
	private static final String KEY_CLICK_ID = "clicked_id";
	private static final String JSON_KEY_RESULT = "result";
	private static final String JSON_KEY_ICONAD = "icon_ad";
	private static final String JSON_KEY_ID = "id";
	private static final String JSON_KEY_NAME = "name";
	private static final String JSON_KEY_URL = "url";
	private static final String JSON_KEY_IMAGE = "image";
	private static final int JSON_RESULT_NG = 0;
	

	private ArrayList<IconAdData> iconAdDatas = null;
	private IconAdListener listener = null;
	private int limit = 0;
	private int fromId = 0;
	private int clickId = 0;
	private int adCount = 0;
	private int failedCount = 0;
	
	public IconAd(int fromId, int limit,IconAdListener listener) {
		this.fromId = fromId;
		this.limit = limit;
		this.listener = listener;
		this.iconAdDatas = new ArrayList<IconAdData>();
	}
	
	/**
	 * Returns null for an index out of range instead of throwing.
	 */
	public IconAdData getIconAdData(int pos){
		IconAdData rslt = null;
		try{
			rslt = this.iconAdDatas.get(pos);
		}catch(IndexOutOfBoundsException e){
		}catch(NullPointerException e){
		}
		return rslt;
	}
	
	public void requestAdSelect(){
		new SelectAdTask().execute();
	}

	/**
	 * Each report keeps the id it was made with, so a second call before the task runs does not
	 * change the id the first report sends.
	 */
	public void reportClick(int id) {
		this.clickId = id;
		(new ReportClick()).execute();
	}

	public void releaseTexture() {
		if (this.iconAdDatas != null) {
			for(int i=0,len=this.iconAdDatas.size();i < len;i++){
				IconAdData data =  this.iconAdDatas.get(i);
				data.releaseTexture();
			}
		}
	}

	/**
	 * Any parse or network failure is swallowed, so the listener is never called in that case.
	 */
	private class SelectAdTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				IconAdRequestManager manager = new IconAdRequestManager(
						ICONAD_SELECT_URL);
				manager.addPostParams(KEY_FROM_ID, String.valueOf(fromId));
				manager.addPostParams(KEY_LIMIT, String.valueOf(limit));
				manager.requestByPost();
				JSONObject json = new JSONObject(manager.getResponseString());
				int result = json.getInt(JSON_KEY_RESULT);
				// Any result other than 0 is read as success.
				if (result != JSON_RESULT_NG) {
					JSONArray iconAdArray = json.getJSONArray(JSON_KEY_ICONAD);
					adCount = iconAdArray.length();
					JSONObject iconAdObject = null;
					IconAdData iconAdData = null;
					for (int i = 0; i < iconAdArray.length(); ++i) {
						iconAdObject = iconAdArray.getJSONObject(i);
						iconAdData = new IconAdData(IconAd.this);
						iconAdData.setId(iconAdObject.getInt(JSON_KEY_ID));
						iconAdData.setName(iconAdObject.getString(JSON_KEY_NAME));
						iconAdData.setUrl(iconAdObject.getString(JSON_KEY_URL));
						iconAdData.setImageUrl(iconAdObject.getString(JSON_KEY_IMAGE));
						// Each item is added to the list only after its image loads, in
						// onReceiveIconAdData.
						iconAdData.loadImage();
					}
				}
			} catch (Exception e){
			}
			return null;
		}
	}

	@Override
	public void onReceiveIconAdData(IconAdData data) {
		this.iconAdDatas.add(data);
		// Fires at limit ads, or with fewer once every image in the server's list has loaded or failed.
		if ((this.iconAdDatas.size() == limit || allImagesDoneBelowLimit()) && listener != null) {
			listener.onReceiveIconAdListener(this.iconAdDatas);
		}
	}

	@Override
	public void onFailedIconAdData(IconAdData data) {
		failedCount++;
		if (allImagesDoneBelowLimit() && listener != null) {
			listener.onReceiveIconAdListener(this.iconAdDatas);
		}
	}

	/**
	 * True when fewer than limit ads loaded and no image of the server's list is still loading;
	 * only the last image's callback sees it, so the listener is called once.
	 */
	private boolean allImagesDoneBelowLimit() {
		return this.iconAdDatas.size() < limit
				&& this.iconAdDatas.size() + failedCount == adCount;
	}
	
	private class ReportClick extends AsyncTask<Void, Void, Void> {
		private final int clickId = IconAd.this.clickId;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				IconAdRequestManager manager = new IconAdRequestManager(
						ICONAD_CLICK_URL);
				manager.addPostParams(KEY_FROM_ID, String.valueOf(fromId));
				manager.addPostParams(KEY_CLICK_ID, String.valueOf(clickId));
				manager.requestByPost();
			} catch (Exception e){
			}
			return null;
		}
	}
}
