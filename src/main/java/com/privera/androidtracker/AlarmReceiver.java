/*
 * Turns a received broadcast into a status-bar notification whose tap opens UnityGamesActivity
 * above its parent back stack. The title and text come from the intent's extras, or from fixed
 * defaults when there are none.
 */
package com.privera.androidtracker;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	Log.e("Unity", "Notification received");
    	
    	String title = "We miss you!";
    	String text = "It's been a long time since your last visit!";
    	
    	Bundle bun = intent.getExtras();
    	
    	// Any extras bundle replaces both defaults, so a bundle without a "title" or "text" key
    	// leaves that value null.
    	if(bun != null)
    	{
    		title = bun.getString("title");
    		text = bun.getString("text");
    	}
    	Log.e("Unity", "Notification receivved: 1)"+title+" 2)"+text);
    	
    	
        // The small icon is looked up at runtime by name as a drawable in the app's own package;
        // getIdentifier returns 0 when nothing matches.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
            .setSmallIcon(context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName())).setContentTitle(title).setContentText(text);
        Intent resultIntent = new Intent(context, UnityGamesActivity.class);
        
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(UnityGamesActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the one matching PendingIntent and
        // refreshes its extras instead of creating another.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        // The fixed id 1 passed to notify means each new notification replaces the previous one
        // rather than stacking.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        mNotificationManager.notify(1, mBuilder.build());
    }
}
