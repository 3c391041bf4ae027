/*
 * Callbacks an icon ad uses to report its image load outcome.
 */
package jp.maru.android.iconad;

public interface IconAdDataListener {
	public void onReceiveIconAdData(IconAdData data);
	public void onFailedIconAdData(IconAdData data);
}
