/*
 * Bridges the Facebook Android SDK to the game activity it extends, holding one Facebook session
 * object and exposing public methods whose results callers poll. Login, feed posts and app
 * requests open SDK dialogs on the UI thread and report back only by setting status fields, which
 * getStatusLogin, getStatusPost and getStatusRequest return later. Friends are fetched, optionally
 * on a background thread, into three parallel arrays. A volatile loading flag makes
 * getFriendsNumber return -1 until a fetch finishes, and the indexed getters are meant to be used
 * only after that. The token from a successful login is saved in default shared preferences, and
 * the match ID set by the push notification is read from the launching intent.
 */
package com.privera.uplayunityfeatures;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseDialogListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.privera.androidtracker.UPlayUnityActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookActivity extends UPlayUnityActivity {
	
    //This is your application ID generated in Facebook and it identifies your app
    private static String ID_APP = "";

    //login status
    private static final int LOGOUT_OK = -1;
    private static final int LOGIN_OK = 0;
    private static final int LOGIN_INPROGRESS = 1;
    private static final int LOGIN_CANCEL = 2;
    private static final int LOGIN_DIALOGERROR = 4;
    private static final int LOGOUT_INPROGRESS = 5;
    private static final int LOGIN_PENDING = 6;
    private static final int LOGIN_FACEBOOK_TEMPORARILY_UNAVAILABLE = 7;
    private static final int LOGIN_FACEBOOKERROR = 10000;     //error 0 to error n = error 10000 to error 10000 + n tests for FacebookError

    //facebook
    private Facebook facebook;
    /**
     * Holds one of the codes above, or LOGIN_FACEBOOKERROR plus an SDK error code. It is written
     * from the login dialog callbacks and the logout runner's callback and read through
     * getStatusLogin.
     */
    private int status_login;
    private boolean status_post;
    private boolean status_request;
    /**
     * Parallel arrays: index i in each of the three belongs to the same friend.
     */
    public  String[] friends_name_result;
    public  String[] friends_id_result;
    public  String[] friends_photo_result;
    /**
     * Volatile so a value written by the fetch thread is visible to callers polling
     * getFriendsNumber on another thread.
     */
    private volatile boolean friends_loading = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		ID_APP = getManifestParam("facebook_app_id");
        facebook = new Facebook( ID_APP, this );
        // LOGIN_PENDING means no login has been tried in this instance; the first getStatusLogin
        // call turns it into a definite state.
        status_login = LOGIN_PENDING;
        status_post = false;
        status_request = false;
    }
    
    /**
     * Returns the "id_partida" extra of the launching intent, which the push notification adds
     * when the payload has a fourth field, or an empty string when it is absent.
     */
    public String getIDPartida() {
    	String id_partida = getIntent().getStringExtra("id_partida"); 
    	if (id_partida == null) {
    		id_partida = "";
    	}
    	return id_partida;
    }
    
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Forwards every activity result to the SDK, so a login that goes through another activity
        // can complete and reach the listener set in login().
        facebook.authorizeCallback( requestCode, resultCode, data );
    }
    
    /**
     * Returns at once. Callers poll getStatusLogin, which reads LOGIN_INPROGRESS until one of the
     * four callbacks below sets a final code.
     */
    public void login() {
        runOnUiThread(new Runnable() {
            public void run() {
                status_login = LOGIN_INPROGRESS;
                //list of permissions we are requesting
                facebook.authorize(FacebookActivity.this, new String[] { "email", "publish_actions" , "status_update"},
                        new Facebook.DialogListener() {
                    public void onComplete(Bundle values) {
                        status_login = LOGIN_OK;
                        Log.e("FacebookPlugin" , "logado");
                        String token = facebook.getAccessToken();
                        save(token);
                    }
    
                    //when an error occurs during the login
                    public void onFacebookError(FacebookError error) {
                    	// Example: SDK error code 2 becomes LOGIN_FACEBOOK_TEMPORARILY_UNAVAILABLE
                    	// (7); code 190 becomes 10190, and code 0 becomes 10000.
                    	if (error.getErrorCode() == 2) {
                    		status_login = LOGIN_FACEBOOK_TEMPORARILY_UNAVAILABLE;
                    	}
                    	else {
                    		status_login = LOGIN_FACEBOOKERROR + error.getErrorCode();
                    	}
                        Log.e("FacebookPlugin", error.toString());
                    }
    
                    //for other kinds of errors
                    public void onError(DialogError e) {
                        status_login = LOGIN_DIALOGERROR;
                        Log.e("FacebookPlugin", "DialogError");
                    }
    
                    //if login is canceled
                    public void onCancel()  {
                        status_login = LOGIN_CANCEL;
                        Log.e("onFacebookPlugin", "onCancel");
    
                    }
                });
            }
        });
    }
    
    
    //method to register information
    private void save( String token ) {
    	// Stored under "Token" in the default preferences, the same key getAccessToken reads;
    	// commit writes synchronously on the calling thread.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Token", token);
        editor.commit();
    }
    
    public int getStatusLogin() {
        // Only the pending state is resolved here, to LOGIN_OK or LOGOUT_OK from the SDK's session
        // check. Every other status, including in-progress and error codes, is returned unchanged.
        if ( status_login == LOGIN_PENDING ) {
            if ( isSessionValid() == true) {
            	status_login = LOGIN_OK;
            } 
            else {
            	status_login = LOGOUT_OK;
            }
        } 
        return status_login;
    }
    
    //validates the session
    public boolean isSessionValid() {
        return facebook.isSessionValid();
    }
    
    public void logout() {
    	// Only onComplete moves the status to LOGOUT_OK; the error callbacks just log, so after a
    	// failed logout the status stays LOGOUT_INPROGRESS.
    	status_login = LOGOUT_INPROGRESS;
        AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
        asyncRunner.logout(getApplicationContext(), new AsyncFacebookRunner.RequestListener() {
            public void onComplete(String response, Object state) {
                status_login = LOGOUT_OK;
                Log.e("FacebookPlugin", "logout");
            }
    
            public void onIOException(IOException e, Object state) {
                Log.e("FacebookPlugin", "IOException");
            }
    
            public void onMalformedURLException(MalformedURLException e,
                    Object state) {
                Log.e("FacebookPlugin", "MalformedURLException");
            }
    
            public void onFacebookError(FacebookError e, Object state) {
                Log.e("FacebookPlugin", "FacebookError");
            }
    
            public void onFileNotFoundException(FileNotFoundException e,
                    Object state) {
                Log.e("FacebookPlugin", "FileNotFoundException");
            }
        });
    }

    public String getMe() {
        String me = new String();
        if ( facebook.isSessionValid() ) {
            try {
                String response = facebook.request("me");
                JSONObject json = Util.parseJson(response);
                String name = json.getString("name");
                String id = json.getString("id");
                String email = json.optString("email");
                String foto = "http://graph.facebook.com/"+id+"/picture";
                
                me = id + "," + name + "," + email + "," + foto;
                
            } catch (MalformedURLException e) {
                Log.e("FacebookPlugin", "MalformedURLException");
            } catch (IOException e) {
                Log.e("FacebookPlugin", "IOExceptionN");
            } catch (FacebookError e) {
                Log.e("FacebookPlugin", "FacebookError");
            } catch (JSONException e) {
                Log.e("FacebookPlugin", "JSONException");
            }
        } 
        return me;
    }
    

    public String getAccessToken() {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	String token = prefs.getString("Token", "");
    	
    	return token;
    }
    
    /**
     * Hex-encodes the UTF-8 bytes as two lowercase digits each, for example "Hi" gives "4869";
     * Formatter treats a negative byte as unsigned, so "é" gives "c3a9". An encoding failure
     * returns whatever was built so far, which is an empty string.
     */
    public String toHex(String arg) {
    	String s = "";
    	byte[] buf;
    	try {
			buf = arg.getBytes("UTF8");
			for (int i=0; i<buf.length; i++) {
				s+= String.format("%02x", buf[i]);
			}
			
		} catch (UnsupportedEncodingException e) {
		}
		
		return s;
    }
    
    /**
     * -1 means a fetch is running or none has produced arrays yet; 0 means a fetch succeeded with
     * no friends.
     */
    public int getFriendsNumber() {
    	if ( !friends_loading && friends_id_result != null ) {
    		return friends_id_result.length;
    	}
    	else {
    		return -1;
    	}
    }
    
    /**
     * No bounds or null check here or in the two getters below: i must lie in
     * 0..getFriendsNumber()-1, and that count must not be -1.
     */
    public String getFriendID(int i) {
    	return friends_id_result[i];
    }
    
    public String getFriendPhoto(int i) {
    	return friends_photo_result[i];
    }
    
    public String getFriendName(int i) {
    	return friends_name_result[i];
    }

    /**
     * Runs getFriends on a new thread and drops its returned string; results are read through
     * getFriendsNumber and the indexed getters.
     */
    public void getFriendsAsync() {
    	 Thread thread = new Thread() { 
    	        @Override
    	        public void run() {
    	        	getFriends();
    	        }
    	    };
    	    thread.start();    	 
    }    
    
    public String getFriends() {
    	friends_loading = true;
        String friends = "";
        if ( facebook.isSessionValid() ) {
            try {
                String response = facebook.request("me/friends");
                JSONObject json = Util.parseJson(response);
                JSONArray amigos = json.getJSONArray("data");
                
                // New arrays sized to the response replace the previous ones before they are
                // filled.
                friends_name_result = new String[amigos.length()];
                friends_id_result = new String[amigos.length()];
                friends_photo_result = new String[amigos.length()];
                
                for (int i = 0; i < amigos.length(); i++) {
                    JSONObject auxiliar = amigos.getJSONObject(i);
                    String name = auxiliar.getString("name");
                    String id = auxiliar.getString("id");
                    String foto = "http://graph.facebook.com/"+id+"/picture";
                    friends_name_result[i] = name;
                    friends_id_result[i] = id;
                    friends_photo_result[i] = foto;
                    
                    // The separator goes before every entry except the first.
                    if (friends != "") {
                    	friends += "#";
                    }
                    friends += id + "," + foto;
                    
                }
                friends_loading = false;
                return friends;

            } catch (MalformedURLException e) {
                Log.e("FacebookPlugin", "MalformedURLException");
            } catch (IOException e) {
                Log.e("FacebookPlugin", "IOException");
            } catch (FacebookError e) {
                Log.e("FacebookPlugin", "FacebookError");
            } catch (JSONException e) {
                Log.e("FacebookPlugin", "JSONException");
            } catch (Exception e) {
                Log.e("FacebookPlugin", e.getMessage());
            }
        }
        friends_loading = false;
        return friends;
    }
    
    /**
     * Opens the SDK "feed" dialog on the UI thread, or does nothing without a valid session. The
     * outcome is reported only through status_post, set by PostDialogListener.
     */
    public void post(final String link, final String description) {
        if ( facebook.isSessionValid() ) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Bundle parameters = new Bundle();
                    parameters.putString( "link", link );
                    parameters.putString( "description", description );
    
                    facebook.dialog( FacebookActivity.this, "feed", parameters,
                            new PostDialogListener() );
                }
            });
        }
    }
    
    /**
     * Same feed dialog, addressed to the friend ID given in "to".
     */
    public void post( final String id_amigo, final String link, final String description ) {
        if ( facebook.isSessionValid() ) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Bundle parameters = new Bundle();
                    parameters.putString( "to", id_amigo );
                    parameters.putString( "link", link );
                    parameters.putString( "description", description );
                    facebook.dialog( FacebookActivity.this, "feed", parameters,
                            new PostDialogListener() );
                    Log.e("FacebookPlugin", "post_amigo");
                    
                }
            });
        } 
    }
    
    //method to post on user's facebook wall on its behalf (the app posts)
    public void postOnUserBehalf( String link, String description ) {
        // Posts through the Graph API without a dialog, synchronously on the calling thread. The
        // response is not read and status_post is not changed.
        if ( facebook.isSessionValid() ) {
            try
            {
                Bundle parameters = new Bundle();
                parameters.putString( "link", link );
                parameters.putString( "description", description );
                facebook.request( "me/feed", parameters, "POST" );
                Log.e("FacebookPlugin", "postOnUserBehalf");
            }
            catch( FileNotFoundException e )
            {
                Log.e("FacebookPlugin", "FileNotFoundException");
            }
            catch( MalformedURLException e )
            {
                Log.e("FacebookPlugin", "MalformedURLException");
            }
            catch( IOException e )
            {
                Log.e("FacebookPlugin", "IOException");
            }
        } 
    }
    
    
    /**
     * A "post_id" in the completion values marks success; a completion without one sets
     * status_post back to false.
     */
    private class PostDialogListener extends BaseDialogListener {
        public void onComplete( Bundle values ) {
            final String postId = values.getString( "post_id" );
            if ( postId != null ) {
                status_post = true;
                Log.e("FacebookPlugin", "post");
            } 
            else {
                status_post = false;
                Log.d("FacebookPlugin", "No wall post made");
            }
        }
    }
    
    /**
     * Stays true after a success until a later feed dialog completes without a post ID.
     */
    public boolean getStatusPost() {
        return status_post;
    }    
    
    /**
     * Opens the "apprequests" dialog with the fixed message "hola"; the overload below adds a "to"
     * recipient. The result is reported through status_request.
     */
    public void request() {
        if ( facebook.isSessionValid() ) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Bundle parameters = new Bundle();
                    parameters.putString("message", "hola");
                    facebook.dialog( FacebookActivity.this, "apprequests", parameters,
                            new RequestDialogListener() );
                }
            });
        } 
    } 
    
    //method to request from a friend
    public void request( final String id_amigo ) {
        if ( facebook.isSessionValid() ) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Bundle parameters = new Bundle();
                    parameters.putString("message", "hola");
                    parameters.putString( "to", id_amigo );
                    facebook.dialog( FacebookActivity.this, "apprequests", parameters,
                            new RequestDialogListener() );
                }
            });
        } 
    }
    
    /**
     * A "request" value in the completion values marks success; without it status_request is set
     * back to false.
     */
    private class RequestDialogListener extends BaseDialogListener {
        public void onComplete( Bundle values ) {
            final String RequestId = values.getString( "request" );
            if ( RequestId != null ) {
                status_request = true;
                Log.e("FacebookPlugin", "request");
            } 
            else {
                status_request = false;
                Log.d("FacebookPlugin", "No request made");
            }
        }
    }
    
    public boolean getStatusRequest() {
        return status_request;
    }    
    
    /**
     * True when the active network is connected or connecting; false when there is no active
     * network.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }       

}
