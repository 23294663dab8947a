/*
 * Robolectric tests of start-up and local notifications. The game activity registers itself as the
 * Unity player's current activity and uses a UnityPlayer as its content view. AlarmReceiver posts
 * notification 1 with the intent's title and text, or default texts when they are missing, and
 * tapping it opens the game.
 */
package com.privera.androidtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void gameActivityStartsWithTheUnityPlayerCurrent() {
		UnityGamesActivity game = Robolectric.buildActivity(UnityGamesActivity.class).setup().get();
		assertSame(game, UnityPlayer.currentActivity);
		assertEquals(UnityPlayer.class, shadowOf(game).getContentView().getClass());
	}

	/**
	 * Runs the receiver directly with the application context and returns the notification it
	 * posted under id 1.
	 */
	private Notification alarm(Intent intent) {
		Context context = RuntimeEnvironment.getApplication();
		new AlarmReceiver().onReceive(context, intent);
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	@Test
	public void alarmPostsTheLocalNotificationOpeningTheGame() {
		Notification n = alarm(new Intent().putExtra("title", "Come back").putExtra("text", "Gems wait"));
		assertEquals("Come back", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Gems wait", n.extras.getString(Notification.EXTRA_TEXT));
		// The small icon is the app icon drawable, and the content intent targets
		// UnityGamesActivity.
		assertEquals(R.drawable.app_icon, n.getSmallIcon().getResId());
		Intent opened = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(UnityGamesActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void alarmWithoutExtrasUsesTheDefaultTexts() {
		Notification n = alarm(new Intent());
		assertEquals("We miss you!", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("It's been a long time since your last visit!", n.extras.getString(Notification.EXTRA_TEXT));
	}
}
