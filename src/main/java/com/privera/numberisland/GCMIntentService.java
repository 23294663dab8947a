/*
 * Turns push messages and registration callbacks from the GCM library into either calls into the
 * running Unity game or a status-bar notification. Each payload is a "#"-separated string whose
 * first field picks a case. When a UPlayUnityActivity is current, most cases send a refresh call
 * to the "Main Camera" object and stop. Otherwise a notification is built that opens
 * FacebookActivity or, for promos, a URL. Registration and unregistration report the device ID to
 * a server URL, read once from shared preferences into a static field, through a GET on a new
 * thread.
 */
package com.privera.numberisland;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;
import com.privera.androidtracker.R;
import com.privera.androidtracker.UPlayUnityActivity;
import com.privera.uplayunityfeatures.FacebookActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URI;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GCMIntentService extends GCMBaseIntentService {
        
        /**
         * Shared by every instance of the service. Null means not yet loaded; both registration
         * handlers fill it lazily from the "ONLINEGAME_PREFS" file and then append the ID to it.
         */
        public static String url_register_online = null;
	public static final String C2DM_MESSAGE_EXTRA = "message";
	public static final String TAG = "unity";
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
        /**
         * One fixed notification ID, so each new notification replaces the one before it instead
         * of stacking.
         */
        public static final int NUMBRABBLE_NOTIFY = 123;
        public static final String C2DM_SENDER = "511597430561";
        public String game_name = "Number Island";
        
	@Override
	protected void onError(Context context, String message) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		handleMessage(context, intent);
	}

	@Override
	protected void onRegistered(Context context, String id) {
		handleRegistration(context, id);
	}

	@Override
	protected void onUnregistered(Context context, String id) {
		handleUnregistration(context, id);
	}
	
	public void handleMessage(Context context, Intent intent) {

		Bundle extras = intent.getExtras();
        // The whole payload arrives as a single string under the "message" extra.
        String msg = extras.getString(C2DM_MESSAGE_EXTRA);
		Log.e("Unity", "handleMessage="+msg);
		
		// Whatever activity Unity currently reports; it decides whether a message goes to the
		// running game or becomes a notification.
		Activity act = UnityPlayer.currentActivity;
		
		// Example: "your_turn#Ana#120#77" splits into type, nick, score and match ID; the fourth
		// field is later passed on as "id_partida".
		String parametros[] = msg.split("#");
		// A payload made only of separators, such as "##", splits into an empty array and produces
		// nothing.
		if (parametros.length >= 1) {
			// These defaults cover missing fields, and also cover an unrecognised type, which
			// still produces a generic "It's your turn" notification.
			String tickerText = "It's your turn";
	        String nick = "rival";
	        String puntaje = "-";
	        int icon = R.drawable.notification;
			String contentTitle = this.game_name;
	        String contentText = "It's your turn";
	        long when = System.currentTimeMillis();
	        // Promo layout is type#title#body#URL: the second field is both ticker and title, the
	        // third is the body, and the fourth is read further down as the link.
	        if (parametros[0].equals("promo")) 
	        {
				tickerText = parametros[1];
				contentTitle = parametros[1];
				contentText = parametros[2];
	        } 
	        else if (parametros[0].equals("your_turn")) 
	        {
	 
				if (parametros.length >= 2) {
					nick = parametros[1];
				}	

		        // With the game in front, the rival's nick is handed to refreshGame and no
		        // notification is shown; the score field is not read on this path.
		        if ( act != null && act instanceof UPlayUnityActivity) {
		        	UnityPlayer.UnitySendMessage("Main Camera","refreshGame", nick);
		        	return;
		        }

				if (parametros.length >= 3) {
					puntaje = parametros[2];
				}	            
	        	tickerText = "It's your turn";
	        	contentTitle = "It's your turn";
	            // Example: "your_turn#Ana#120" gives "Ana already played and scored 120 points.";
	            // without a third field the score shows as "-".
	            contentText = nick + " already played and scored " + puntaje + " points.";
	        }
	        else if (parametros[0].equals("challenged")) {
				// Challenge, accepted and rejected messages refresh the game's list the same way,
				// with an empty argument, and skip the notification.
				if ( act != null && act instanceof UPlayUnityActivity) {
					UnityPlayer.UnitySendMessage("Main Camera", "refreshList", "");
					return;
				}

				if (parametros.length >= 2) {
					nick = parametros[1];					
				}				
	        	tickerText = "New challenge";
	        	contentTitle = this.game_name;
	            contentText = nick + " has challenged you.";
	        }
	        else if (parametros[0].equals("accepted")) {
				if ( act != null && act instanceof UPlayUnityActivity) {
					UnityPlayer.UnitySendMessage("Main Camera", "refreshList", "");
					return;
				}

				if (parametros.length >= 2) {
					nick = parametros[1];					
				}				
	        	tickerText = "Challenge accepted";
	        	contentTitle = this.game_name;
	            contentText = nick + " has accepted your challenge.";
	        }
	        else if (parametros[0].equals("rejected")) {
				if ( act != null && act instanceof UPlayUnityActivity) {
					UnityPlayer.UnitySendMessage("Main Camera", "refreshList", "");
					return;
				}

				if (parametros.length >= 2) {
					nick = parametros[1];
				}				
	        	tickerText = "Challenge rejected";
	        	contentTitle = this.game_name;
	            contentText = nick + " has rejected your challenge.";
	        }
	        
	        else if (parametros[0].equals("chat")) {

				// Unlike the other cases, chat reads the nick before the in-game check, because
				// refreshChat needs it.
				if (parametros.length >= 2) {
					nick = parametros[1];
				}				
				
				if ( act != null && act instanceof UPlayUnityActivity) {
					UnityPlayer.UnitySendMessage("Main Camera", "refreshChat", nick);
					return;
				}
	        	tickerText = "New message from "+nick;
	        	contentTitle = this.game_name;
		        contentText = nick + " sent you a new message.";	        	
	        }

	        
	        String ns = Context.NOTIFICATION_SERVICE;
	        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
	        
	        Notification notification = new Notification(icon, tickerText, when);
	
	        //sonido
	        notification.defaults |= Notification.DEFAULT_SOUND;
	
	        //notificacion por luz
	        notification.defaults |= Notification.DEFAULT_LIGHTS;
	        // The LED blinks in the given ARGB colour, 300 ms on and 1000 ms off.
	        notification.ledARGB = 0xff3fb8db;
	        notification.ledOnMS = 300;
	        notification.ledOffMS = 1000;
	
	        //alertar solo una vez
	        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
	        //para que nos abra la actividad y se borre la notificacion
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        
	        
	        Intent notificationIntent = null;
	        
	        // Promo taps open the fourth field with ACTION_VIEW. All other types open
	        // FacebookActivity, carrying the match ID when a fourth field exists;
	        // FacebookActivity.getIDPartida reads it back.
	        if (parametros[0].equals("promo")) {
	        	notificationIntent =  new Intent(Intent.ACTION_VIEW, Uri.parse(parametros[3]));
	        }
	        else {
		        notificationIntent = new Intent(context, FacebookActivity.class);
		        if (parametros.length >= 4) {	
		        	notificationIntent.putExtra("id_partida", parametros[3]);
		        }
	        }
	        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
	        // extras, so the newest message's match ID is the one delivered.
	        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
	
	        notification.setLatestEventInfo(context, contentTitle, contentText,contentIntent);
	      
	        mNotificationManager.notify(NUMBRABBLE_NOTIFY, notification);        
			
		}//fin if (parametros.length >=1) 
        
		
	}	
	
	/**
	 * The ID is appended straight onto the stored URL with no separator, so the stored value must
	 * be a prefix that accepts it as is.
	 */
	private void handleRegistration(Context context, String id) {
		if (url_register_online == null) {
			SharedPreferences prefs = context.getSharedPreferences("ONLINEGAME_PREFS", Context.MODE_PRIVATE);
			url_register_online = prefs.getString("url_register_online", "");
		}
		Log.e("Unity", "handleRegistration id="+url_register_online+id);
		URLCall(url_register_online+id);	            
	}

	/**
	 * Reports the unregistration with "&action=unreg" appended, then at once asks GCMRegistrar to
	 * register again with the sender ID. When that registration succeeds, onRegistered reports the
	 * new ID.
	 */
	private void handleUnregistration(Context context, String id) {
		if (url_register_online == null) {
			SharedPreferences prefs = context.getSharedPreferences("ONLINEGAME_PREFS", Context.MODE_PRIVATE);
			url_register_online = prefs.getString("url_register_online", "");
		}
		Log.e("Unity", "handleUnregistration");
		URLCall(url_register_online+id+"&action=unreg");

		// Read only for the log line below.
		String regId = GCMRegistrar.getRegistrationId(this);
		Log.e("Unity", "handleUnregistration id="+regId);
		
		GCMRegistrar.register(this, C2DM_SENDER);                            
	}
	
	//llamada a una url y espera a que se ejecute la accion en un nuevo thread
	public static void URLCall(final String url) {
		Log.e("Unity", "URLCall -----> "+url);
		Runnable r = new Runnable() {
			@Override
			public void run() {
				BufferedReader reader = null;
				try {
		            HttpClient client = new DefaultHttpClient();  
		            HttpGet request = new HttpGet();
		            request.setURI(new URI(url));
		            client.execute(request);		        
		            client.getConnectionManager().shutdown();

				} catch (Exception e) {
		            e.printStackTrace();
				} finally {
		            try {
		                if (reader != null) {
		                	reader.close();
		                }
		            }
		            catch (IOException e) {
					e.printStackTrace();
		            }
		        }
				
			}};
		
		Thread t1 = new Thread(r);
		t1.start();		
	}
	
}
