/*
 * Starts two local HTTP servers once for the whole class, then drives IconAd and
 * IconAdRequestManager against them. The ad server runs as a separate JVM from
 * stubs/adserver/AdServer.java, and its printed lines reach the tests through a shared queue. The
 * echo server runs in process and answers each request with a text copy of that request, so the
 * tests can compare what a request manager sent. Ad lists reach each test through a listener that
 * fills a per-instance queue.
 */
package jp.maru.android.iconad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Icon ads, click reports, textures and ad images against the ad server stand-in, started here on
 * a free loopback port, and a small echo server for the plain HTTP cases.
 */
@RunWith(RobolectricTestRunner.class)
public class IconAdTest {
	/**
	 * Every stdout and stderr line of the ad server process, in order. The first line is its
	 * startup message; after that, the only lines are the click lines that clickReachesTheServer
	 * polls.
	 */
	private static final BlockingQueue<String> adServerOutput = new LinkedBlockingQueue<String>();
	private static Process adServer;
	private static String adServerUrl;
	private static HttpServer echoServer;
	private static String echoUrl;

	@BeforeClass
	public static void startServers() throws Exception {
		// Runs the source file with the same JVM. Port "0" makes the OS pick a free port, and
		// merging stderr means a compile error also lands in the queue. The relative path needs
		// the project root as the working directory.
		adServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/adserver/AdServer.java", "0").redirectErrorStream(true).start();
		final BufferedReader reader = new BufferedReader(new InputStreamReader(
				adServer.getInputStream(), StandardCharsets.UTF_8));
		// Draining the output keeps the child process from blocking on a full pipe.
		new Thread(() -> reader.lines().forEach(adServerOutput::add)).start();
		// Compiling the source file can take a while. If no line arrives within 60 s, started is
		// null and the next line throws.
		String started = adServerOutput.poll(60, TimeUnit.SECONDS);
		adServerUrl = started.substring(started.indexOf("http://"));
		// This is the property that the example run sets with -Diconad.server, so IconAd requests
		// go to this process.
		System.setProperty("iconad.server", adServerUrl);

		echoServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		echoServer.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// For GET /echo?from_id=7& with only those two headers, the body is "GET
			// /echo?from_id=7&\nX-Game: ...\nUser-Agent: ...\n" followed by an empty body. An
			// absent header prints as null.
			byte[] echo = (exchange.getRequestMethod() + " " + exchange.getRequestURI()
					+ "\nX-Game: " + exchange.getRequestHeaders().getFirst("X-Game")
					+ "\nUser-Agent: " + exchange.getRequestHeaders().getFirst("User-Agent")
					+ "\n" + new String(exchange.getRequestBody().readAllBytes(),
							StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			// /moved answers 302 to "/" and /missing answers 404. Both still carry the echo body,
			// so a test can tell which response it ended up with.
			if (path.equals("/moved")) {
				exchange.getResponseHeaders().set("Location", "/");
			}
			exchange.sendResponseHeaders(path.equals("/moved") ? 302
					: path.equals("/missing") ? 404 : 200, echo.length);
			exchange.getResponseBody().write(echo);
			exchange.close();
		});
		echoServer.start();
		echoUrl = "http://127.0.0.1:" + echoServer.getAddress().getPort() + "/";
	}

	@AfterClass
	public static void stopServers() {
		// Once the process dies, its output stream closes and the reader thread ends.
		adServer.destroy();
		echoServer.stop(0);
	}

	/**
	 * JUnit builds a new instance for each test, so a test never sees another test's ad lists.
	 */
	private final BlockingQueue<ArrayList<IconAdData>> received =
			new LinkedBlockingQueue<ArrayList<IconAdData>>();

	private IconAd requestAds(int limit) {
		IconAd iconAd = new IconAd(7, limit, received::add);
		iconAd.requestAdSelect();
		return iconAd;
	}

	@Test
	public void listenerGetsLimitAdsWithTheirSprites() throws Exception {
		IconAd iconAd = requestAds(2);
		// The server lists its ads in fixed order, so a limit of 2 gives ids 1 and 2. A timeout
		// yields null and fails on size().
		ArrayList<IconAdData> ads = received.poll(20, TimeUnit.SECONDS);
		assertEquals(2, ads.size());
		IconAdData first = iconAd.getIconAdData(0);
		assertEquals(1, first.getId());
		assertEquals("Red Circle", first.getName());
		assertEquals("http://apps.example/red-circle", first.getUrl());
		assertEquals("icon1.png", first.getImageUrl());
		assertEquals(2, iconAd.getIconAdData(1).getId());
		for (IconAdData ad : ads) {
			assertEquals(255, ad.getSprite().getOpacity());
			assertEquals(127, ad.getClickedSprite().getOpacity());
			assertEquals(57, ad.getSprite().getTexture().getWidth());
			assertEquals(57, ad.getClickedSprite().getTexture().getHeight());
		}
		// Out-of-range indexes on either side give null rather than throwing.
		assertNull(iconAd.getIconAdData(2));
		assertNull(iconAd.getIconAdData(-1));
	}

	@Test
	public void fewerAdsThanLimitStillReachTheListener() throws Exception {
		// The server returns at most its three ads, whatever the limit.
		requestAds(5);
		assertEquals(3, received.poll(20, TimeUnit.SECONDS).size());
	}

	@Test
	public void resultZeroLeavesTheListenerUncalled() throws Exception {
		requestAds(0);
		CountDownLatch selectDone = new CountDownLatch(1);
		// This only proves the select finished if IconAd queues its request on the same serial
		// executor. For limit 0 the server answers {"result":0}, so nothing should have been
		// added.
		AsyncTask.SERIAL_EXECUTOR.execute(selectDone::countDown);
		assertTrue(selectDone.await(20, TimeUnit.SECONDS));
		assertNull(received.poll());
	}

	@Test
	public void clickReachesTheServer() throws Exception {
		// No listener is needed just to report a click. The server prints the line that is polled
		// below.
		new IconAd(7, 3, null).reportClick(2);
		assertEquals("click from_id=7 clicked_id=2", adServerOutput.poll(20, TimeUnit.SECONDS));
	}

	@Test
	public void releaseTextureFreesBothTexturesOfEveryAd() throws Exception {
		IconAd iconAd = requestAds(3);
		ArrayList<IconAdData> ads = received.poll(20, TimeUnit.SECONDS);
		iconAd.releaseTexture();
		for (IconAdData ad : ads) {
			assertNull(ad.getSprite().getTexture().getBitmap());
			assertNull(ad.getClickedSprite().getTexture().getBitmap());
		}
	}

	@Test
	public void requestsCarryParamsHeadersAndUserAgent() {
		IconAdRequestManager get = new IconAdRequestManager(echoUrl + "echo");
		get.addGetParams("from_id", "7");
		get.putCustomHeaderMap("X-Game", "mizukiri");
		get.setUserAgent("IconAdTest");
		get.requestByGet();
		// Each GET pair is followed by "&", so even the last one ends with it. The request has no
		// body, so nothing follows the last newline.
		assertEquals("GET /echo?from_id=7&\nX-Game: mizukiri\nUser-Agent: IconAdTest\n",
				get.getResponseString());

		IconAdRequestManager post = new IconAdRequestManager(echoUrl);
		post.addPostParams("name", "a b");
		post.addPostParams("limit", "3");
		post.requestByPost();
		// Pairs are form-encoded in the order they were added, a space becomes "+", and no "&"
		// trails.
		assertTrue(post.getResponseString().endsWith("\nname=a+b&limit=3"));
	}

	@Test
	public void a302IsKeptOrFollowed() {
		IconAdRequestManager kept = new IconAdRequestManager(echoUrl + "moved");
		// With redirecting off, the 302's own body is the response; by default the client follows
		// Location to "/".
		kept.setRedirecting(false);
		kept.requestByGet();
		assertTrue(kept.getResponseString().startsWith("GET /moved\n"));

		IconAdRequestManager followed = new IconAdRequestManager(echoUrl + "moved");
		followed.requestByGet();
		assertTrue(followed.getResponseString().startsWith("GET /\n"));
	}

	@Test
	public void errorsCallOnErrorAndKeepNoResponse() throws Exception {
		// Binding and then closing gives a loopback port that most likely refuses connections.
		ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		closed.close();
		// These cover three kinds of failure: an HTTP 404, a refused connection and a host name
		// with a space that cannot be parsed. Each must call onError exactly once and leave no
		// response.
		String[] urls = { echoUrl + "missing", "http://127.0.0.1:" + closed.getLocalPort() + "/",
				"http://bad host/" };
		for (String url : urls) {
			// A one-element array lets the anonymous subclass count the calls.
			final int[] errors = { 0 };
			IconAdRequestManager manager = new IconAdRequestManager(url) {
				@Override
				public void onError() {
					errors[0]++;
				}
			};
			manager.requestByGet();
			assertEquals(url, 1, errors[0]);
			assertNull(url, manager.getHttpResponse());
		}
	}

	@Test
	public void adBitmapIsDecodedAsArgb4444OrNull() {
		// The PNG is served from stubs/adserver/images/.
		Bitmap bitmap = new IconAdRequestManager(adServerUrl + "images/icon2.png").getAdBitmap();
		assertEquals(Bitmap.Config.ARGB_4444, bitmap.getConfig());
		assertEquals(57, bitmap.getWidth());
		assertEquals(57, bitmap.getHeight());
		// The echo text is not an image, so decoding gives null.
		assertNull(new IconAdRequestManager(echoUrl).getAdBitmap());
	}
}
