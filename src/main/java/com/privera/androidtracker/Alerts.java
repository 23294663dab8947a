/*
 * Counts game launches, shows either a rate-this-game prompt or a changelog dialog, and sends
 * events, screen views and purchases to Google Analytics from an Android activity. The constructor
 * increments a launch counter in the named shared preferences. initialize then compares the stored
 * version code with the installed one to choose which dialog to show. Each dialog request sets the
 * shared type field and posts this object to the UI thread, where run builds the dialog of that
 * type. Analytics calls share one lazily created tracker per TrackerName.
 */
package com.privera.androidtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Alerts implements Runnable
{
	protected Activity act;

	/**
	 * Selects the dialog that run builds: 1 for the rate prompt, 2 for the changelog; any other
	 * value builds nothing.
	 */
	int type = 0;
	SharedPreferences settings;

	public  String PREFS_NAME = "";
	public  final String APP_TRACKER = "apptracker";
	String PROPERTY_ID = "";

	synchronized Tracker getTracker(TrackerName trackerId) {
		// Created on first use with the property id given to the constructor, then reused for
		// later hits.
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(act.getBaseContext());
			Tracker t = analytics.newTracker(PROPERTY_ID);
			mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);
	}
	HashMap<TrackerName,Tracker> mTrackers;
	public enum TrackerName {
		APP_TRACKER, // Tracker used only in this app.    
	}

	String title ;
	String message ;
	String rate ;
	String later ;
	String url ;
	String title_changelog ;
	String message_changelog ;

	public Alerts(Activity a, String pname, String analytics_key)
	{
		PREFS_NAME = pname;
		PROPERTY_ID = analytics_key;
		this.act = a;
		this.settings = this.act.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		// Each construction counts as one game execution; showRateGameGo uses this count to space
		// out its prompts.
		int gameExecutions = settings.getInt("GameExecutions", 0);
		gameExecutions++;
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("GameExecutions", gameExecutions);
		editor.commit();
		mTrackers = new HashMap<TrackerName,Tracker>();
	}

	public String getManifestParam (String name)
	{
		return getManifestParam(act, name);
	}

	public static String getManifestParam (Activity act, String name)
	{
		// A missing bundle, a missing key, a non-string value or a failed lookup all yield "".
		String res = "";
		try {
			ApplicationInfo ai = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
			res = ai.metaData.getString(name);
			if(res == null)res = "";
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AndroidTracker", "Name not found"+e.getMessage());
		} catch (NullPointerException e) {
			Log.e("AndroidTracker", "Failed to load meta-data, NullPointer: " + e.getMessage());
		}
		// A "num:" prefix is stripped, so "num:123" becomes "123".
		if(res.startsWith("num:")) res = res.substring("num:".length());
		return res;
	}

	public void onResume() 
	{
	}
	public void onPause() 
	{
	}

	public void initialize(String t,String m,String r,String l,String u,String t_ch,String m_ch)  
	{
		title = t;
		message = m;
		rate = r;
		later = l;
		url = u;
		title_changelog = t_ch;
		message_changelog = m_ch;

		try {
			PackageInfo pkgInfo = act.getPackageManager().getPackageInfo(act.getPackageName(), PackageManager.GET_ACTIVITIES);
			int currentVersion = pkgInfo.versionCode;
			// 0 when no version has been stored yet, so a first install counts as a newer version
			// and can show the changelog.
			final int lastVersion = settings.getInt("ApplicationVersion", 0);

			// The rate prompt appears only when the version is unchanged and a prompt message was
			// given; a lower installed version shows nothing and keeps the stored value.
			if (lastVersion == currentVersion ) {
				if(!message.equals(""))this.showRateGame();
			} 
			else if ( currentVersion > lastVersion  ){
				// first launch of a newer version
				final SharedPreferences.Editor editor = settings.edit();
				editor.putInt("ApplicationVersion", currentVersion);
				editor.commit();
				// The version code is appended to the title, so "News" with versionCode 5 becomes
				// "News 5".
				this.title_changelog += " "+pkgInfo.versionCode;
				if(!message_changelog.equals(""))this.showAlertChangeLog();
			}
		} catch (Exception e) {
			Log.e("Unity","exception "+e.getMessage());
		} 
	}
	
	public void trackEvent(String category, String action, String label, long value) {
		Tracker t = this.getTracker(TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(label)
				.setValue(value)
				.build());
	}

	public void trackECommerce(String product, float price, String platform, String currency)
	{
		
		// The transaction id is the current time in milliseconds, the product name doubles as the
		// SKU, and the quantity is fixed at 1.
		Map<String,String> trans= new HitBuilders.ItemBuilder()
		.setTransactionId(""+new Date().getTime())
		.setName(product)
		.setPrice(price)
		.setQuantity(1L)
		.setSku(product)
		.setCurrencyCode(currency)
		.build();

		Tracker t = this.getTracker(TrackerName.APP_TRACKER);
		t.setScreenName("transaction");
		t.send(trans);
	}

	public void trackPageView(String name)
	{
		Tracker t = this.getTracker(TrackerName.APP_TRACKER);
		t.setScreenName(name);
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	public void trackStop() 
	{       
	}


	public void showAlertChangeLog()
	{
		// run reads type only when it executes on the UI thread, where the dialog is built.
		type = 2;
		this.act.runOnUiThread(this);                    }

	public void showAlertGo(String t, String m){
		AlertDialog.Builder builder = new AlertDialog.Builder(this.act)
		.setTitle(t)
		.setMessage(m)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showRateGame(){
		type = 1;
		this.act.runOnUiThread(this);   
	}
	public void showRateGameGo(String title, String message, String rate, String later, final String url) {
		final boolean game_rated = settings.getBoolean("GameRated", false);
		if(!game_rated){ // NOT RATED YET

			final int gameExecutions = settings.getInt("GameExecutions", 0);
			// Only every fourth launch prompts: counts 4, 8 and 12 do, while 5 to 7 do not.
			if (gameExecutions % 4 == 0) { // SHOW EVERY 4TH EXECUTION
				AlertDialog.Builder builder = new AlertDialog.Builder(this.act)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(rate, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						// Rating is recorded before the url is opened with ACTION_VIEW, so later
						// calls skip the prompt.
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("GameRated", true);
						editor.commit();
						dialogInterface.dismiss();
						Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
						act.startActivity(goToMarket);
					}
				})
				.setNegativeButton(later, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						// Later leaves GameRated false, so the prompt returns at the next multiple
						// of 4. On API 19 and above, the immersive full-screen flags are applied
						// again after the dialog closes.
						dialogInterface.dismiss();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
							act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN); 
						}
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}
	
	@Override
	public void run() 
	{
		if(this.type == 1)
		{
			showRateGameGo(title,message,rate,later,url);
		}
		else if(this.type == 2)
		{
			showAlertGo(title_changelog,message_changelog);
		}
		
	}
}
