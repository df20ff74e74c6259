/*
 * Checks the avatar flows. Tapping the player panel during a game shows each player's profile.
 * Picking a new image uploads it and shows it in every view that draws my avatar. A failed upload
 * keeps the old avatar. A local HTTP server counts requests to check how AvatarDepot fetches
 * avatars. Each test starts the app through TestApp, and tearDown stops it.
 */
package checkers2.gphone.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import baseapp.gphone.main.Manager;
import baseapp.gphone.main.data.MyProfileData;
import baseapp.gphone.main.util.AvatarDepot;
import baseapp.gphone.main.util.BmpDownloader;
import baseapp.gphone.main.view.TopBarView;
import baseapp.gphone.main.view.profile.MainProfileView;

import checkers2.gphone.game.module.ProgressManager;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest {
	@After
	public void tearDown() throws Exception {
		TestApp.stop();
	}

	/**
	 * Encodes a blank size-by-size ARGB PNG at full quality, giving real image bytes for uploads
	 * and downloads.
	 */
	private static byte[] png(int size) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A tap on my avatar, and the picker answers with this image. */
	private static void pickAvatar(MainActivity app, byte[] image) {
		Uri uri = Uri.parse("content://images/picked");
		// The content resolver serves the image at this URI, so the picker's answer can be read
		// back as a stream.
		shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
		MainProfileView.getInstance().getChildAt(0).performClick();
		// Tapping my avatar must start a GET_CONTENT picker for a result; the test then answers it
		// itself with RESULT_OK and the URI.
		Intent picker = shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		shadowOf(app).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
	}

	@Test
	public void aTapOnABlockOfThePlayerPanelShowsThatPlayer() throws Exception {
		TestApp.start(true);
		TestApp.Peer peer = TestApp.startGame("");
		Rect panel = ProgressManager.getInstance().bounds;
		// Taps five pixels inside the panel's bottom-left corner, which shows my profile; the
		// bottom-right corner shows the peer's.
		TestApp.tap(panel.left + 5, panel.bottom - 5);
		TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
		assertEquals(Manager.getInstance().getMyDisplay(), title.getText().toString());
		assertEquals("{score}Level: 1  {info}Popularity: 0",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		TestApp.tap(panel.right - 5, panel.bottom - 5);
		title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
		assertEquals(peer.profile[1], title.getText().toString());
	}

	@Test
	public void changeMyAvatarUploadsItAndShowsItEverywhere() throws Exception {
		MainActivity app = TestApp.start(true);
		String before = Manager.getInstance().getMyProfile().getField(MyProfileData.AVATAR);
		pickAvatar(app, png(300));
		TestApp.waitFor(() -> "{check}Your avatar has been changed.".equals(ShadowToast.getTextOfLatestToast()));
		TestApp.waitFor(() -> ((ImageView) TopBarView.getInstance().getChildAt(0)).getDrawable() != null);
		String after = Manager.getInstance().getMyProfile().getField(MyProfileData.AVATAR);
		// The new avatar name is the old one with an underscore before .jpg.
		assertEquals(before.replace(".jpg", "_.jpg"), after);
		TestApp.waitFor(() -> ((ImageView) MainProfileView.getInstance().getChildAt(0)).getDrawable() != null);
		// All three places draw the new image: the top bar, the profile view and the progress
		// panel's bitmap.
		TestApp.waitFor(() -> ProgressManager.getInstance().myAvatarBmp != null);
	}

	@Test
	public void aFailedUploadKeepsTheOldAvatar() throws Exception {
		MainActivity app = TestApp.start(true);
		String avatar = Manager.getInstance().getMyProfile().getField(MyProfileData.AVATAR);
		// With the server stopped and set to null, the upload fails, and tearDown's TestApp.stop
		// does not try to stop it a second time.
		TestApp.server.stop();
		TestApp.server = null;
		pickAvatar(app, png(300));
		TestApp.waitFor(() -> "{close}The server is busy, please try again.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(avatar, Manager.getInstance().getMyProfile().getField(MyProfileData.AVATAR));
	}

	@Test
	public void avatarsDownloadOnceWithinTheSizeSettingAndAFailureGivesNone() throws Exception {
		MainActivity app = TestApp.start(false);
		AtomicInteger requests = new AtomicInteger();
		HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		files.createContext("/app/a/", exchange -> {
			requests.incrementAndGet();
			// Drops the seven-character /app/a/ prefix: small.png gets an 8 by 8 PNG, big.png
			// 30000 bytes, and any other name a 404.
			String name = exchange.getRequestURI().getPath().substring(7);
			byte[] body = name.equals("small.png") ? png(8) : name.equals("big.png") ? new byte[30000] : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		files.start();
		try {
			// The size limit is read from preferences when the activity resumes, so it becomes
			// 20000, below big.png's 30000 bytes.
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("avatar_download_size", "20000").commit();
			TestApp.controller.pause().resume();
			assertEquals(20000, BmpDownloader.MAX_AVATAR_SIZE);
			AtomicInteger heard = new AtomicInteger();
			for (String name : new String[] { "small.png", "big.png", "missing.png" }) {
				// The first call for each name returns null and fetches in the background.
				assertNull(AvatarDepot.getInstance().getAvatarAsync(name, heard::incrementAndGet));
			}
			// Three requests go out, but only small.png completes, so the listener hears just
			// once; the oversized file and the 404 call it back zero times.
			TestApp.waitFor(() -> heard.get() == 1 && requests.get() == 3);
			assertNotNull(AvatarDepot.getInstance().getAvatarAsync("small.png", heard::incrementAndGet));
			TestApp.nextFrame();
			// Once a fetch has failed, a new call returns null without a new request or callback:
			// requests stay at 3 and heard at 1.
			assertNull(AvatarDepot.getInstance().getAvatarAsync("big.png", heard::incrementAndGet));
			assertNull(AvatarDepot.getInstance().getAvatarAsync("missing.png", heard::incrementAndGet));
			TestApp.nextFrame();
			assertEquals(3, requests.get());
			assertEquals(1, heard.get());
			// A direct download of the oversized file also gives null.
			assertTrue(BmpDownloader.download("http://files.example/app/a/big.png") == null);
		} finally {
			files.stop(0);
		}
	}
}
