package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
			Robolectric.buildService(service, push).create().startCommand(0, 1);
			await(() -> shadowOf(notifications).size() == 1);
			Notification shown = shadowOf(notifications).getNotification(tw.com.runupsdk.R.string.app_name);
			assertEquals("Gold week", shadowOf(shown).getContentTitle().toString());
			assertEquals("https://game.example/news", shadowOf(shown.contentIntent).getSavedIntent().getDataString());
		}
	}
}
