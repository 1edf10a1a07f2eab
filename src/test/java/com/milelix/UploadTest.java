/*
 * Follows a picture upload. A login page navigates to REUploadPic with URL-encoded JSON, and the
 * SDK opens UploadFile. UploadFile asks for a picture with ACTION_PICK, resolves the returned
 * content URI through the content resolver, scales the image and posts it after the player
 * confirms. On success the login page reloads.
 */
package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.milelix.activity.LoginActivity;
import com.milelix.activity.UploadFile;
import com.milelix.tools.FParame;
import com.milelix.webview.MilelixWebView;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

public class UploadTest extends SdkTestBase {

	@Test
	public void aPickedPictureIsScaledPostedAndThePageReloaded() throws Exception {
		LoginActivity screen = loginScreen();
		WebView view = find(screen, MilelixWebView.class);
		// The JSON with session, basic, sign and reply ids is URL-encoded and appended to the
		// REUploadPic prefix, as a page link would carry it.
		navigate(view, FParame.REUploadPic + URLEncoder.encode("{\"sessionid\":\"s1\",\"basic_id\":\"b2\",\"sign\":\"c3\",\"reply_id\":\"r4\"}", "UTF-8"));
		assertEquals(FParame.ReUploadUrl, UploadFile.UpLoadURL);
		UploadFile upload = launch(UploadFile.class);
		// Taken as a started-for-result intent so the pick can be answered below through
		// receiveResult.
		Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		File picture = new File(app.getCacheDir(), "picked.png");
		try (InputStream in = app.getAssets().open("milelix/images/main.png")) {
			Files.copy(in, picture.toPath());
		}
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The cursor turns the content URI into the copied file's path: only the DATA column
		// exists, as index 0, and every other name gives -1.
		shadowOf(app.getContentResolver()).setCursor(uri, new BaseCursor() {
			public boolean moveToFirst() {
				return true;
			}

			public int getColumnIndex(String column) {
				return column.equals(MediaStore.Images.Media.DATA) ? 0 : -1;
			}

			public String getString(int column) {
				return picture.getPath();
			}

			public void close() {
			}
		});
		// A card where no folder can be made: the picture still goes to the app's own cache.
		new File(Environment.getExternalStorageDirectory(), app.getPackageName()).createNewFile();
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// The picked image is scaled to 600 by 1024.
		assertEquals(600, upload.newBitmap.getWidth());
		assertEquals(1024, upload.newBitmap.getHeight());

		// Confirming the dialog starts the post to the server.
		click(AlertDialog.BUTTON_POSITIVE);
		await(() -> "Upload Success".equals(ShadowToast.getTextOfLatestToast()));
		// After the success toast the login screen's web view reloads BasicUrl and the upload
		// screen finishes.
		assertEquals(FParame.BasicUrl, shadowOf(view).getLastLoadedUrl());
		assertTrue(upload.isFinishing());
	}
}
