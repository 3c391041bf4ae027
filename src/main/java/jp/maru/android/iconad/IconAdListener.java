package jp.maru.android.iconad;

import java.util.ArrayList;

/**
 * Receives the loaded ads once each expected image has loaded or failed.
 */
public interface IconAdListener {
	public void onReceiveIconAdListener(ArrayList<IconAdData> datas);
}
