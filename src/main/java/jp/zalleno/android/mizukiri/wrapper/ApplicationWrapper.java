/*
 * Base Application class for each app; its low-memory callback only defers to the platform.
 */
package jp.zalleno.android.mizukiri.wrapper;

import android.app.Application;

/**
 * Application のラップクラス
 * 各アプリ毎のApplicationクラスはこのクラスを継承してください
 *
 */
public class ApplicationWrapper extends Application {

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

}
