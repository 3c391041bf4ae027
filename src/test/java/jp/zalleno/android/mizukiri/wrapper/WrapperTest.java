/*
 * Checks the game's wrapper classes under Robolectric. An application subclass must pass
 * low-memory calls to its registered callbacks, a layer must keep only the newest child for each
 * tag, and sprites must scale the design to the screen. The screen size comes from the test's
 * qualifiers, which set the display metrics that the director reports.
 */
package jp.zalleno.android.mizukiri.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGSize;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class WrapperTest {

	public static class GameApplication extends ApplicationWrapper {
	}

	/**
	 * The three callbacks stay empty because these tests drive no lifecycle.
	 */
	static class GameLayer extends CCLayerWrapper {
		public void onPause() {
		}

		public void onResume() {
		}

		public void onPushBackButton() {
		}
	}

	static class GameSprite extends CCSpriteWrapper {
		GameSprite(Bitmap bitmap) {
			setTexture(new CCTexture2D(bitmap));
		}
	}

	@Test
	@Config(application = GameApplication.class)
	public void lowMemoryReachesRegisteredCallbacks() {
		// Because of @Config, Robolectric builds GameApplication as the app, so the cast holds.
		GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
		final boolean[] called = { false };
		app.registerComponentCallbacks(new ComponentCallbacks() {
			public void onConfigurationChanged(Configuration newConfig) {
			}

			public void onLowMemory() {
				called[0] = true;
			}
		});
		app.onLowMemory();
		assertTrue(called[0]);
	}

	@Test
	public void layerKeepsTheNewerChildOfATag() {
		GameLayer layer = new GameLayer();
		CCNode first = new CCNode();
		CCNode newer = new CCNode();
		CCNode other = new CCNode();
		layer.addChild(first, 0, 1);
		layer.addChild(other, 0, 2);
		layer.addChild(newer, 0, 1);
		// CCNode's addChild only appends, so a count of 2 shows the layer wrapper dropped the
		// first child of tag 1.
		assertEquals(2, layer.getChildren().size());
		assertSame(newer, layer.getChildByTag(1));
		assertSame(other, layer.getChildByTag(2));
	}

	@Test
	@Config(qualifiers = "w1920dp-h1152dp-land-mdpi")
	public void spritesScaleTheDesignToTheScreen() {
		// On a 1920x1152 mdpi screen, a 40x30 bitmap reports 80x60, a factor of 2 on both axes.
		GameSprite sprite = new GameSprite(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		assertEquals(80, sprite.getContentSizeW(), 0.01);
		assertEquals(60, sprite.getContentSizeH(), 0.01);
		// Setting the node scales back to 1 must leave the screen-fitted size unchanged.
		sprite.setScaleX(1);
		sprite.setScaleY(1);
		assertEquals(80, sprite.getContentSizeW(), 0.01);
		assertEquals(60, sprite.getContentSizeH(), 0.01);
	}

	@Test
	@Config(qualifiers = "w1920dp-h576dp-land-mdpi")
	public void spriteFactoriesScaleEachAxis() {
		// This path is relative to the project root.
		String fileName = "stubs/adserver/images/icon1.png";
		CCSprite fromFile = CCSpriteWrapper.sprite(fileName);
		// On 1920x576 the 57x57 icon becomes 114x57: width doubles and height stays, so each axis
		// scales on its own, for files and frames alike.
		assertSize(114, 57, fromFile.getBoundingBox().size);
		CCSprite fromFrame = CCSpriteWrapper.sprite(new CCSpriteFrame(
				new CCTexture2D(BitmapFactory.decodeFile(fileName))));
		assertSize(114, 57, fromFrame.getBoundingBox().size);
	}

	private static void assertSize(float width, float height, CGSize size) {
		assertEquals(width, size.width, 0.01);
		assertEquals(height, size.height, 0.01);
	}
}
