package jp.maru.android.iconad;

import java.util.ArrayList;

/**
 * Receives the full ad list once the expected count has loaded.
 */
public interface IconAdListener {
	public void onReceiveIconAdListener(ArrayList<IconAdData> datas);
}
