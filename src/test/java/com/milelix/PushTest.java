/*
 * Delivers pushed messages to both GCM intent services. Each must turn a message with a launcher
 * URL into one notification that opens that URL. The same running service then gets a message
 * without a launcher, which shows nothing, and the test waits for stopSelf with the second start
 * id.
 */
package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends SdkTestBase {

	@Test
	public void aPushedMessageBecomesANotification() throws Exception {
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		for (Class<? extends Service> service : java.util.List.of(us.com.zalrotro.more.GCMIntentService.class,
				us.com.zalrotro.devmore.GCMIntentService.class)) {
			notifications.cancelAll();
			Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("launcher", "https://game.example/news")
					.putExtra("tickerText", "News").putExtra("contentTitle", "Gold week").putExtra("contentText", "Double gold");
			// A message, then one with no launcher: that one shows nothing and gives the lock screen back.
			Intent noLauncher = new Intent(push);
			noLauncher.removeExtra("launcher");
			Service running = Robolectric.buildService(service, push).create().startCommand(0, 1).withIntent(noLauncher).startCommand(0, 2).get();
			// A stop id of 2 shows that the second start was handled too.
			await(() -> shadowOf(running).getStopSelfId() == 2);
			assertEquals(1, shadowOf(notifications).size());
			// The keyguard lock is enabled again, so the lock screen is given back.
			assertTrue(shadowOf(app.getSystemService(KeyguardManager.class).newKeyguardLock("test")).isEnabled());
			// The notification id is the app_name string resource id.
			Notification shown = shadowOf(notifications).getNotification(tw.com.runupsdk.R.string.app_name);
			assertEquals("Gold week", shadowOf(shown).getContentTitle().toString());
			assertEquals("https://game.example/news", shadowOf(shown.contentIntent).getSavedIntent().getDataString());
		}
	}
}
