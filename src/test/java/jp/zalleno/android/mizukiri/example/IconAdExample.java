package jp.zalleno.android.mizukiri.example;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.maru.android.iconad.IconAd;
import jp.maru.android.iconad.IconAdData;
import jp.maru.android.iconad.IconAdListener;
import jp.zalleno.android.mizukiri.wrapper.ApplicationWrapper;
import jp.zalleno.android.mizukiri.wrapper.CCLayerWrapper;

import org.cocos2d.types.CGSize;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An example, not a test: a game's layer that shows icon ads, hosted by Robolectric. With the ad
 * server stand-in started (README), run it with
 * mvn -B -q test -Dtest=IconAdExample -Diconad.server=http://127.0.0.1:8080/ -Dlimit=3
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IconAdExample.GameApplication.class)
public class IconAdExample {

	public static class GameApplication extends ApplicationWrapper {
	}

	static class IconAdLayer extends CCLayerWrapper implements IconAdListener {
		private final CountDownLatch shown = new CountDownLatch(1);
		private final IconAd iconAd;

		IconAdLayer(int fromId, int limit) {
			iconAd = new IconAd(fromId, limit, this);
			iconAd.requestAdSelect();
		}

		@Override
		public void onReceiveIconAdListener(ArrayList<IconAdData> datas) {
			for (IconAdData data : datas) {
				// The ad id is the tag. As WrapperTest shows, a layer keeps only the newer child
				// of a tag, so a second batch with the same ids would replace these sprites.
				addChild(data.getSprite(), 0, data.getId());
				CGSize size = data.getSprite().getBoundingBox().size;
				System.out.println("ad " + data.getId() + ": " + data.getName() + ", "
						+ data.getUrl() + ", sprite " + size.width + "x" + size.height);
			}
			System.out.println("layer children: " + getChildren().size());
			shown.countDown();
		}

		void showAds() throws InterruptedException {
			// When the server answers result 0 (limit below 1), the listener is never called and
			// this times out.
			if (!shown.await(10, TimeUnit.SECONDS)) {
				System.out.println("no ads came");
				return;
			}
			iconAd.reportClick(iconAd.getIconAdData(0).getId());
			iconAd.releaseTexture();
			// A game goes on running; here the run waits for the click's task before it ends.
			CountDownLatch clickSent = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(clickSent::countDown);
			clickSent.await(10, TimeUnit.SECONDS);
		}

		@Override
		public void onPause() {
		}

		@Override
		public void onResume() {
		}

		@Override
		public void onPushBackButton() {
		}
	}

	@Test
	public void run() throws InterruptedException {
		// The values come from -Dfrom_id and -Dlimit, with defaults 1 and 3.
		new IconAdLayer(Integer.getInteger("from_id", 1), Integer.getInteger("limit", 3)).showAds();
	}
}
