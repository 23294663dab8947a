/*
 * Robolectric tests of the push-message service. A message is a '#'-separated kind followed by its
 * arguments. While UnityPlayer.currentActivity is set, the service forwards the message to Unity,
 * which the tests read back from the UnitySendMessage log. Otherwise it posts notification 123,
 * whose content intent opens the Facebook activity, carrying the match id when there is one. The
 * registration test points the service at a local HTTP server through shared preferences and
 * checks both server calls and the REGISTER request that follows.
 */
package com.privera.numberisland;

import static com.privera.androidtracker.UnityLog.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.privera.androidtracker.R;
import com.privera.androidtracker.UnityGamesActivity;
import com.privera.uplayunityfeatures.FacebookActivity;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

	private void deliver(Intent intent) {
		// Runs onStartCommand with flags 0 and start id 1, as if the system had started the
		// service with this intent. Callers poll because the work may finish on another thread.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	private Notification pushed(String message) {
		// With no current Unity activity, the service posts a notification instead of forwarding
		// the message.
		UnityPlayer.currentActivity = null;
		// Calling onMessage directly lets the result be read at once, with no polling.
		new GCMIntentService().onMessage(context, new Intent().putExtra("message", message));
		// Every kind posts under id 123, so this returns the notification from the latest message.
		return notifications.getNotification(123);
	}

	private static String text(Notification n, String key) {
		return n.extras.getCharSequence(key).toString();
	}

	@Test
	public void pushMessagePostsNotificationOpeningTheMatch() throws Exception {
		UnityPlayer.currentActivity = null;
		// Fields are kind, player, score and match id.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "your_turn#Ana#120#g7"));
		// Waits at most 100 × 20 ms = 2 s for the notification to appear.
		for (int i = 0; i < 100 && notifications.getNotification(123) == null; i++) Thread.sleep(20);
		Notification n = notifications.getNotification(123);
		assertEquals("It's your turn", text(n, Notification.EXTRA_TITLE));
		assertEquals("Ana already played and scored 120 points.", text(n, Notification.EXTRA_TEXT));
		assertEquals(R.drawable.notification, n.icon);
		// getSavedIntent returns the intent that the PendingIntent wraps, which is what tapping
		// the notification would start.
		Intent opened = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(FacebookActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("g7", opened.getStringExtra("id_partida"));
	}

	@Test
	public void messagesGoToUnityWhileItIsCurrent() {
		UnityGamesActivity game = Robolectric.buildActivity(UnityGamesActivity.class).setup().get();
		for (String m : new String[] {"your_turn#Ana#5", "challenged#Bob", "accepted#Bob", "rejected#Bob", "chat#Cy"}) {
			UnityPlayer.currentActivity = game;
			new GCMIntentService().onMessage(context, new Intent().putExtra("message", m));
		}
		// your_turn refreshes the game with the player's name. challenged, accepted and rejected
		// each refresh the list, giving three calls. chat refreshes the chat. No notification is
		// posted.
		assertEquals(Arrays.asList("Ana"), sent("Main Camera", "refreshGame"));
		assertEquals(3, sent("Main Camera", "refreshList").size());
		assertEquals(Arrays.asList("Cy"), sent("Main Camera", "refreshChat"));
		assertNull(notifications.getNotification(123));
	}

	@Test
	public void eachKindBuildsItsNotification() {
		assertEquals("Bob has challenged you.", text(pushed("challenged#Bob"), Notification.EXTRA_TEXT));
		// When the name field is missing, the text uses "rival".
		assertEquals("rival has challenged you.", text(pushed("challenged"), Notification.EXTRA_TEXT));
		assertEquals("Bob has accepted your challenge.", text(pushed("accepted#Bob"), Notification.EXTRA_TEXT));
		assertEquals("Bob has rejected your challenge.", text(pushed("rejected#Bob"), Notification.EXTRA_TEXT));
		Notification chat = pushed("chat#Cy");
		assertEquals("Cy sent you a new message.", text(chat, Notification.EXTRA_TEXT));
		// A chat notification opens the activity without a match id.
		assertNull(shadowOf(chat.contentIntent).getSavedIntent().getStringExtra("id_partida"));
		assertEquals("match88", shadowOf(pushed("your_turn#Lia#310#match88").contentIntent).getSavedIntent().getStringExtra("id_partida"));
		// For accepted, the fourth field is the match id.
		assertEquals("match91", shadowOf(pushed("accepted#Tom#x#match91").contentIntent).getSavedIntent().getStringExtra("id_partida"));
		// promo fields are title, text and a URL, which the content intent carries as its data.
		Notification promo = pushed("promo#Sale#Half price#http://127.0.0.1/shop");
		assertEquals("Sale", text(promo, Notification.EXTRA_TITLE));
		assertEquals("Half price", text(promo, Notification.EXTRA_TEXT));
		assertEquals("http://127.0.0.1/shop", shadowOf(promo.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void registrationIsToldToTheGameServer() throws Exception {
		final List<String> calls = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The handler runs on the server's thread while the test thread reads the list, so
			// both sides lock on it.
			synchronized (calls) {
				calls.add(exchange.getRequestURI().toString());
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		// The test relies on the service reading the URL from the ONLINEGAME_PREFS preference
		// written next once this static is cleared.
		GCMIntentService.url_register_online = null;
		context.getSharedPreferences("ONLINEGAME_PREFS", Context.MODE_PRIVATE).edit()
				.putString("url_register_online", "http://127.0.0.1:" + server.getAddress().getPort() + "/register?id=").commit();
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg42"));
		for (int i = 0; i < 100 && calls.size() < 1; i++) Thread.sleep(20);
		// The unregister call repeats the id from the earlier registration and appends
		// &action=unreg.
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "com.privera.androidtracker"));
		for (int i = 0; i < 100 && calls.size() < 2; i++) Thread.sleep(20);
		server.stop(0);
		assertEquals(Arrays.asList("/register?id=reg42", "/register?id=reg42&action=unreg"), calls);
		// The next recorded service start is a REGISTER request carrying C2DM_SENDER.
		Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", again.getAction());
		assertTrue(again.getStringExtra("sender").equals(GCMIntentService.C2DM_SENDER));
	}
}
