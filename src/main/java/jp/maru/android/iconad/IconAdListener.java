package jp.maru.android.iconad;

import java.util.ArrayList;

/**
 * Receives the loaded ads once limit have loaded, or fewer once no image is still loading.
 */
public interface IconAdListener {
	public void onReceiveIconAdListener(ArrayList<IconAdData> datas);
}
