/*
 * Drives BecomeAdLibrary under Robolectric against a local AdServer, which it reaches by pointing
 * the JVM's HTTP proxy at that server. It checks the start states, settings getters, banners,
 * install statistics, notification, sharing, toast and permission calls. setUp writes three
 * settings files that differ only in banner mode, installs two listed apps, then builds the
 * activity and the library in that order. Answers arrive on other threads, and main-thread work
 * runs only when a test idles Robolectric's main looper, so every wait goes through await, which
 * does both.
 */
package com.beldabex.library;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.beldabex.library.http.HttpNetworkManager;
import com.beldabex.library.utils.LibPreferences;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BecomeAdLibraryTest {

	/**
	 * The package-added broadcast for com.example.racing, the package that readyRacing and the
	 * install test mark ready under code G002.
	 */
	static final Intent RACING_ADDED = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.racing"));

	AdServer server;
	Activity activity;
	BecomeAdLibrary library;

	@Before
	public void setUp() throws Exception {
		// The shipped settings (banner mode Admob), and the same with the banner modes None and Cauly.
		Path data = Files.createTempDirectory("adserver");
		// If the basedir system property is unset, Paths.get gets null and throws, so the tests
		// need it to name the project folder.
		String settings = new String(Files.readAllBytes(
				Paths.get(System.getProperty("basedir"), "stubs/adserver/data/A00002.json")), UTF_8);
		Files.write(data.resolve("A00002.json"), settings.getBytes(UTF_8));
		// String.replace swaps every quoted Admob in the file, so the copies differ only in banner
		// mode as long as no other value is exactly Admob.
		Files.write(data.resolve("N00001.json"), settings.replace("\"Admob\"", "\"None\"").getBytes(UTF_8));
		Files.write(data.resolve("C00001.json"), settings.replace("\"Admob\"", "\"Cauly\"").getBytes(UTF_8));
		// Port 0 lets the system pick a free port, and getPort reads the chosen one back for the
		// proxy setting.
		server = new AdServer(0, data);
		// With the proxy set, requests to the library's hosts go to the local server with the full
		// URL, so those names never need to resolve.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));

		// The device holds two of the listed apps.
		for (String packageName : new String[] { "com.example.puzzle", "com.example.alertgame" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = packageName;
			// Each pass calls activity(), which builds a new activity and sets
			// UnityPlayer.currentActivity. The second pass's activity is the one the test then
			// uses, and it exists before the library is constructed.
			shadowOf(activity().getPackageManager()).installPackage(info);
		}
		library = new BecomeAdLibrary();
	}

	@After
	public void tearDown() {
		// No request is left in flight for the next test to be refused as a duplicate.
		await(() -> HttpNetworkManager.getInstance().urlCache.isEmpty());
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	Activity activity() {
		// setup() takes the activity through create, start and resume, as a running game's would
		// be.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		return activity;
	}

	void start(String domain) {
		library.startLibrary(domain, "ko");
		// getInitLibrary stays 0 until the server's answer is handled; the tests then see 1 for
		// accepted settings and 2 for a refusing or unreachable server.
		await(() -> library.getInitLibrary() != 0);
	}

	/**
	 * Checks the condition up to 500 times, 20 ms apart, about 10 seconds, and idles the main
	 * looper before each sleep so posted callbacks run. The final check fails the test with "timed
	 * out", while a condition met during the last sleep still passes.
	 */
	static void await(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	Map<String, String> statistic(int index) {
		// Waits until index+1 posts have arrived, so statistic(1) is the second. getStatistics
		// returns a fresh copy on each call, and since the list only grows, the later get still
		// finds the entry.
		await(() -> server.getStatistics().size() > index);
		return server.getStatistics().get(index);
	}

	@Test
	public void startAddsTheLayoutAndStoresTheAdIdAndTheServersSettings() {
		library.startLibrary("A00002", "ko");
		// Still 0 right after the call, because the settings request is answered later, while the
		// layout is added at once.
		assertEquals(0, library.getInitLibrary());
		assertNotNull(library.mMainLayout.getParent());

		await(() -> library.getInitLibrary() != 0);
		assertEquals(1, library.getInitLibrary());
		// Element 0 of the stored base info is the domain passed to startLibrary.
		assertEquals("A00002", LibPreferences.getBaseInfo(activity)[0]);
		// The advertising id arrives separately, so the test waits for it: 36 hex digits and
		// hyphens, the shape of a random UUID.
		await(() -> LibPreferences.getAdid(activity).matches("[0-9a-f-]{36}"));
	}

	@Test
	public void gettersGiveDefaultsUntilTheServerAnswersThenTheUninstalledApps() {
		library.startLibrary("A00002", "ko");
		// These are read while the state is still 0, so they are the getters' built-in values, not
		// the server's.
		assertEquals("", library.getCPMData());
		assertEquals("TNK", library.getOfferwall());
		assertEquals("1.0.0", library.getOfferwallVersion());
		assertEquals("", library.getAppCode());
		assertEquals(2000, library.getCPMTimer());
		assertEquals(2000, library.getLiveCPMTimer());

		await(() -> library.getInitLibrary() == 1);
		// The settings give no alert, and the getter then returns the four-letter text null, not a
		// null reference.
		assertEquals("null", library.getAlertData());
		assertEquals("[\"G002\"]", library.getCPMData());
		assertEquals("[\"G002\"]", library.getLiveCPMData());
		// Per the test's name, only uninstalled listed apps remain; setUp installed
		// com.example.puzzle and com.example.alertgame, and the CPM lists likewise hold G002
		// alone.
		assertEquals("[\"G002\",\"G003\"]", library.getAppsData());
		assertEquals("Tapjoy", library.getOfferwall());
		assertEquals("2.1.0", library.getOfferwallVersion());
		assertEquals("APP100", library.getAppCode());
		assertEquals(3000, library.getCPMTimer());
		assertEquals(6000, library.getLiveCPMTimer());
	}

	@Test
	public void aRefusingOrUnreachableServerGivesState2() {
		// B00009 has no settings file, so the server answers code N with the text "unknown domain:
		// B00009", which the library shows as a toast.
		start("B00009");
		assertEquals(2, library.getInitLibrary());
		assertEquals("unknown domain: B00009", ShadowToast.getTextOfLatestToast());

		// With the server stopped, the connection is refused; a new library is used so the state
		// read afterwards comes from this start alone.
		server.stop();
		library = new BecomeAdLibrary();
		start("A00002");
		assertEquals(2, library.getInitLibrary());
	}

	@Test
	public void admobBannerAtTheFootShowsInGameAndHides() {
		start("A00002");
		// A00002's banner mode is Admob, so no Cauly view is made, and the AdMob view is added to
		// the main layout hidden and aligned to the bottom until a show call.
		library.initBannerView("cauly-key", "admob-key");
		assertNull(library.mCaulyAdView);
		assertEquals(View.GONE, library.mAdmobAdView.getVisibility());
		assertEquals(library.mMainLayout, library.mAdmobAdView.getParent());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) library.mAdmobAdView.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

		library.showBannerInGame();
		assertEquals(View.VISIBLE, library.mAdmobAdView.getVisibility());
		library.hideBanner();
		assertEquals(View.GONE, library.mAdmobAdView.getVisibility());
	}

	@Test
	public void eachBannerModeShowsItsBanners() {
		// domain, then Cauly and AdMob in game, then on the main screen
		String[][] modes = {
				{ "N00001", "shown shown", "hidden shown" },
				{ "C00001", "shown none", "hidden none" },
				{ "A00002", "none shown", "none shown" } };
		for (String[] mode : modes) {
			// A fresh activity and library per mode, so each mode starts with its own layout and
			// views.
			activity();
			library = new BecomeAdLibrary();
			start(mode[0]);
			library.initBannerView("cauly-key", "admob-key");
			library.showBannerInGame();
			// The domain is the assertion message, so a failure names its mode.
			assertEquals(mode[0], mode[1], banners());
			library.showBannerMain();
			assertEquals(mode[0], mode[2], banners());
		}
	}

	String banners() {
		return visibility(library.mCaulyAdView) + " " + visibility(library.mAdmobAdView);
	}

	static String visibility(View view) {
		// null gives none, VISIBLE gives shown, and INVISIBLE or GONE both give hidden.
		return view == null ? "none" : view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
	}

	/** Starts the library and makes com.example.racing (code G002) ready; its Click statistic is on its way. */
	void readyRacing() {
		start("A00002");
		// The ready call is made only after the advertising id exists, because the Click statistic
		// carries it as Udid.
		await(() -> !LibPreferences.getAdid(activity).isEmpty());
		library.appInstallReady("G002", "com.example.racing", "CPM");
	}

	@Test
	public void anInstallOfTheReadyPackageSendsDownAndDropsItsCode() {
		start("A00002");
		await(() -> !LibPreferences.getAdid(activity).isEmpty());
		// The install broadcast waits for the main looper, which runs it while the Click statistic
		// is still in flight to the same URL.
		activity.sendBroadcast(RACING_ADDED);
		library.appInstallReady("G002", "com.example.racing", "CPM");
		Map<String, String> click = statistic(0);
		assertEquals("G002", click.get("AppCode"));
		assertEquals("Click", click.get("StMode"));
		assertEquals("CPM", click.get("StType"));
		assertEquals(LibPreferences.getAdid(activity), click.get("Udid"));
		assertEquals("A00002", click.get("Domain"));
		assertEquals("Android", click.get("OS"));

		// Advances the paused main looper's clock by CONNECTION_TIMEOUT milliseconds, so
		// main-thread tasks delayed by up to that long run; only then is the second post, the
		// Down, awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HttpNetworkManager.CONNECTION_TIMEOUT));
		Map<String, String> down = statistic(1);
		assertEquals("G002", down.get("AppCode"));
		assertEquals("Down", down.get("StMode"));
		assertEquals("CPM", down.get("StType"));
		// All three stored ready fields are emptied once the install is reported.
		assertArrayEquals(new String[] { "", "", "" }, LibPreferences.getInstallReadyCode(activity));
		// G002 leaves every list: the CPM lists, which held only it, now read as the text null,
		// and the apps list keeps G003.
		assertEquals("null", library.getCPMData());
		assertEquals("null", library.getLiveCPMData());
		assertEquals("[\"G003\"]", library.getAppsData());
	}

	@Test
	public void anInstallOfAnotherPackageChangesNothing() {
		readyRacing();

		// A package-added broadcast for a package that is not the ready one.
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.cards")));
		// Once no request is in flight, any statistic this broadcast caused would already be on
		// the server.
		await(() -> HttpNetworkManager.getInstance().urlCache.isEmpty());
		// Only readyRacing's Click reached the server, and the ready code and apps list are
		// unchanged.
		assertEquals(1, server.getStatistics().size());
		assertEquals("G002", LibPreferences.getInstallReadyCode(activity)[0]);
		assertEquals("[\"G002\",\"G003\"]", library.getAppsData());
	}

	@Test
	public void endLibraryUnregistersTheReceiverAndClearsTheReadyCode() {
		readyRacing();
		// By this point the package-added receiver is registered on the application, so the racing
		// broadcast finds it.
		assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(RACING_ADDED));

		library.endLibrary();
		assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(RACING_ADDED));
		// endLibrary empties the three ready fields, just as a reported install does.
		assertArrayEquals(new String[] { "", "", "" }, LibPreferences.getInstallReadyCode(activity));
	}

	@Test
	public void downloadNotificationShowsProgressAndIsCancelledAtTheTotalOrOnHide() {
		start("A00002");
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		library.showNotificationWithDownload("Resources", 30, 100);
		// 1010 is the id the download notification is posted under; its title and progress pair
		// are read back from its extras.
		Notification notification = shadowOf(manager).getNotification(1010);
		assertEquals("Resources", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(30, notification.extras.getInt(Notification.EXTRA_PROGRESS));
		assertEquals(100, notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));

		// Progress equal to the total cancels the notification instead of updating it, which
		// leaves the manager empty.
		library.showNotificationWithDownload("Resources", 100, 100);
		assertEquals(0, shadowOf(manager).size());

		// Posted again at 10 of 100, then hidden, which cancels it as well.
		library.showNotificationWithDownload("Resources", 10, 100);
		library.hideNotificationWithDownload();
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void kakaoStoryGetsTheImageFromTheMediaStore() throws Exception {
		start("A00002");
		// The relative path resolves against the test's working directory; the library gets only
		// the file name and, per the test's name, finds the image through the media store.
		File image = new File("sdcard/DCIM/Camera/shot.png");
		image.getParentFile().mkdirs();
		Files.write(image.toPath(), new byte[] { 1, 2, 3 });

		library.sendKakaoStoryImage("shot.png");
		// The share intent is recorded rather than run, and its stream Uri is opened so the stored
		// bytes can be compared with the file's.
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.kakao.story", sent.getPackage());
		try (InputStream stored = activity.getContentResolver().openInputStream(
				(Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM))) {
			assertArrayEquals(new byte[] { 1, 2, 3 }, stored.readAllBytes());
		}

		// Without the Kakao Story app the send fails, and a toast says so.
		shadowOf(activity.getApplication()).checkActivities(true);
		library.sendKakaoStoryImage("shot.png");
		assertEquals("카카오스토리가 설치되어 있지 않습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showToastShowsTheText() {
		start("A00002");
		library.showToast("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void dpToPixelScalesByTheScreensDensity() {
		start("A00002");
		assertEquals(20, library.dpToPixel(10));
	}

	@Test
	public void checkPermissionNeedsAllThreeAndRequestAsksForThem() {
		start("A00002");
		// Only two of the three permissions are granted, so the check still fails; granting
		// WRITE_EXTERNAL_STORAGE makes it pass.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.READ_PHONE_STATE);
		assertFalse(library.checkPermission());
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertTrue(library.checkPermission());

		library.requestPermission();
		// requestPermission asks for exactly the library's permissions array, in its order.
		assertArrayEquals(library.permissions,
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}
}
