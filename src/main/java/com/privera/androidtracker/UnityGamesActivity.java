/*
 * Connects a Unity game to the Play Games, app-state and Plus APIs. After sign-in it caches
 * leaderboard data, registers the invitation and request listeners and loads cloud save data. It
 * also exposes public methods that the Unity side calls to submit scores, send and accept game
 * requests, fetch avatars, run real-time multiplayer rooms and pick friends. Asynchronous results
 * arrive through result callbacks and listener methods: some are stored in fields (leaderboard
 * JSON arrays, the bitmap cache, the message queue, the friend fields) for Unity to poll, and
 * others are pushed to the Unity object "mobileIntegration" with UnitySendMessage. Room progress
 * is tracked in mRoomId, mRoom, mParticipantID and the static gameState.
 */
package com.privera.androidtracker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.WindowManager;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.GameRequestBuffer;
import com.google.android.gms.games.request.OnRequestReceivedListener;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.unity3d.player.UnityPlayer;
import com.privera.armadilloIAB.BaseGameActivity;
import com.privera.armadilloIAB.GameHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener for room messages, room status, room updates, invitations
 * and image loads, so the room config builder and ImageManager calls below pass `this`.
 */
public class UnityGamesActivity extends BaseGameActivity implements RealTimeMessageReceivedListener, RoomStatusUpdateListener, RoomUpdateListener, OnInvitationReceivedListener, ImageManager.OnImageLoadedListener {

    /**
     * Number of room participants that must be connected before shouldStartGame allows play; the
     * participant list counted there includes the local player.
     */
    final static int MIN_PLAYERS = 2;

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, so each value
     * must stay distinct from the others in this block.
     */
    private final static int REQUEST_LEADERBOARD = 123124;
    private final static int REQUEST_ACHIEVEMENTS = 123125;

    private static final int RC_SELECT_PLAYERS = 10000;
    private static final int RC_INVITATION_INBOX = 10001;
    private static final int RC_WAITING_ROOM = 10002;
    private static final int SEND_GIFT_CODE = 10003;
    private static final int SHOW_INBOX = 10004;

    /**
     * Values for gameState that Unity reads through getGameState; 0 is the value before any game.
     * This class sets STATE_PLAYING in startUnityGame and STATE_GAME_FAIL on room errors, and
     * other values arrive through setGameState.
     */
    public static final int STATE_START = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_GAME_FAIL = 3;
    public static final int STATE_FINISHED = 4;
    /**
     * Static, so the value is shared by every instance of the activity and survives the activity
     * being recreated within the same process.
     */
    private static int gameState = 0;

    protected static final boolean debug_mode = true;

    /**
     * Leaderboard snapshots built asynchronously by loadLeaderboardDataGame and getListScores;
     * each stays null until its first metadata callback, and the getters below return "[]" in that
     * case.
     */
    public JSONArray leaderboardMetaDataTop = null;
    public JSONArray leaderboardMetaDataCentered = null;
    public JSONArray leaderboardMetaDataFriends = null;

    /**
     * Queue of payloads received from other participants, appended by onRealTimeMessageReceived
     * and drained by getGameMessage; both methods are synchronized on the activity, so access to
     * the list is serialized.
     */
    public ArrayList<byte[]> realGameMessages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The client set is chosen before super.onCreate, so it is already in place when the base
		// activity's own creation step runs.
		setRequestedClients(GameHelper.CLIENT_GAMES | GameHelper.CLIENT_APPSTATE);
        super.onCreate(savedInstanceState);

        realGameMessages = new ArrayList<byte[]>();


        //Load avatar manager
        imageManager = ImageManager.create(getBaseContext());
        // The cache limit is a tenth of the VM heap limit in kilobytes, and sizeOf also reports
        // kilobytes, so both use the same unit. For example, a 64 MB heap gives 65536 KB and a
        // limit of 6553 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024L);
        int cacheSize = maxMemory / 10;
        fetchedImages = new LruCache<String, Bitmap>(cacheSize) {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // getByteCount exists from API 12 onward. The strict ">" sends API 12 itself to
                // the fallback, which computes the same size as row bytes times height.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
                    return bitmap.getByteCount() / 1024;
                } else {
                    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                }
            }
        };
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the base activity first; the branches below then act only on this
        // class's own request codes.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_INVITATION_INBOX) {
            if (resultCode == Activity.RESULT_OK) {
                // An invitation chosen in the inbox is accepted by joining its room with a config
                // that reports to this activity, and the outcome arrives in onJoinedRoom. The
                // keep-screen-on flag stays set until a failure or leave path clears it.
                Invitation invitation = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);

                RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
                roomConfigBuilder.setInvitationIdToAccept(invitation.getInvitationId());

                Games.RealTimeMultiplayer.join(getApiClient(), roomConfigBuilder.build());

            	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                alert("5) invited ok");
            }
        } else if (requestCode == RC_SELECT_PLAYERS) {
            if (resultCode == Activity.RESULT_OK) {
                // For the players chosen in the select-opponents screen, auto-match criteria are
                // added only when the minimum is above 0. For example, min 1 and max 1 asks for
                // one random opponent beside the invitees, while 0 invites only the chosen
                // players. The third argument is the exclusive bit mask, left at 0.
                ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);

                int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
                int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);

                Bundle autoMatchCriteria = null;
                if (minAutoMatchPlayers > 0) {
                    autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
                }

                RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
                roomConfigBuilder.addPlayersToInvite(invitees);
                if (autoMatchCriteria != null) {
                    roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
                }
                RoomConfig roomConfig = roomConfigBuilder.build();
                // The creation outcome arrives in onRoomCreated, which opens the waiting room with
                // the RC_WAITING_ROOM request code.
                Games.RealTimeMultiplayer.create(getApiClient(), roomConfig);
            	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else if (requestCode == RC_WAITING_ROOM) {
            // Closing the waiting room with OK does nothing here, because the game start is driven
            // by onPeersConnected. Cancelling leaves the room, and leaving from inside the waiting
            // room also marks the game as failed.
            if (resultCode == Activity.RESULT_OK) {
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Games.RealTimeMultiplayer.leave(getApiClient(), this, mRoomId);
            	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else if (resultCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
                Games.RealTimeMultiplayer.leave(getApiClient(), this, mRoomId);
            	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                gameState = STATE_GAME_FAIL; 
            }
        } else if (requestCode == SEND_GIFT_CODE) {
            
        } else if (requestCode == SHOW_INBOX) {
            // Requests picked in the inbox are cached and accepted in one batch through
            // handleInboxResult; a missing intent is ignored.
            if (resultCode == Activity.RESULT_OK && data!=null) {
                ArrayList<GameRequest> requests = Games.Requests
                    .getGameRequestsFromInboxResponse(data);
                handleInboxResult(requests);
            }
        } else if (requestCode == REQUEST_LEADERBOARD) {
        } else if (requestCode == REQUEST_ACHIEVEMENTS) {
        }
    }

    @Override
    public void onStop() {
        // An empty mRoomId means no room. Both room fields are reset here right away rather than
        // waiting for the asynchronous onLeftRoom callback.
        if(!mRoomId.equals("")) {
            Games.RealTimeMultiplayer.leave(getApiClient(), this, mRoomId);
            mRoomId = "";
            mRoom = null;
        }
        super.onStop();
    }

    public void signInGames(){
        alert("1) sign in");
        beginUserInitiatedSignIn();
    }
    
    public void signOutGames(){
        signOut();
        alert("1) sign out");
    }
    
    @Override
    public void onSignInFailed() {
    }

    @Override
    public void onSignInSucceeded() {

        // Records in private preferences that a sign-in has happened; commit writes the value
        // synchronously.
        SharedPreferences settings = getSharedPreferences("UPlayGameSettings", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("already_logged", true);
        editor.commit();

        // Three independent loads, each with its own metadata request: (false, true) fills the
        // friends array, (true, false) fills the top array and (false, false) fills the
        // player-centered array.
        loadLeaderboardDataGame(false, true);
        loadLeaderboardDataGame(true, false);
        loadLeaderboardDataGame(false, false);

        // An invitation id held by the base activity at sign-in is accepted at once by joining its
        // room, the same way an inbox pick is handled in onActivityResult.
        if(getInvitationId()!= null){
            RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
            roomConfigBuilder.setInvitationIdToAccept(getInvitationId());
            Games.RealTimeMultiplayer.join(getApiClient(), roomConfigBuilder.build());
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        //---- Preload Data ----
        Games.Invitations.registerInvitationListener(getApiClient(), this);

        loadCloudDataGames();


        //Preload requests
        initRequests = getGameHelper().getRequests();
        Games.Requests.registerRequestListener(getApiClient(), mRequestListener);

    }

    /**
     * The score is submitted only while signed in, but the log line runs either way, so a
     * signed-out call is silently dropped.
     */
    public void sendScoreGame(String leaderboardId, int score) {
        if (isSignedIn()) {
            Games.Leaderboards.submitScore(getApiClient(), leaderboardId, score);
        }
        alert("2) sendScoreGame");

    }

    public void sendAchievementGame(String achievement){
        if (isSignedIn()) {
            Games.Achievements.unlock(getApiClient(), achievement);
        }

        alert("2) sendAchievementGame");
    }

    public void sendIncrementalAchievementGame(String achievement, int val){
        if (isSignedIn()) {
            Games.Achievements.increment(getApiClient(), achievement, val);
        }

        alert("2) sendIncrementalAchievementGame");
    }

    /**
     * No isSignedIn check is made here, so the leaderboard and achievement screens should only be
     * opened after sign-in has succeeded.
     */
    public void showLeaderboardsGames(String leaderboardId){
        startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), leaderboardId), REQUEST_LEADERBOARD);
        alert("3) showLeaderboardsGames");
    }
    
    public void showAchievementsGames() {
        startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), REQUEST_ACHIEVEMENTS);
        alert("3) showAchievementsGames");
    }

    /**
     * Returns "" when not signed in, so Unity gets an empty name rather than null.
     */
    public String getShowNameGame(){
        String n = "";
        if (isSignedIn()) {
            n = Games.Players.getCurrentPlayer(getApiClient()).getDisplayName();
        }
        alert("1) getShowNameGame: "+n);
        return n;
    }

    public String getPlayerId(){
        String n = "";
        if (isSignedIn()) {
            n = Games.Players.getCurrentPlayer(getApiClient()).getPlayerId();
        }
        alert("1) getPlayerId: "+n);
        return n;
    }

    //=================================================================
    //                  REQUESTS BUSINESS
    //=================================================================

    private OnRequestReceivedListener mRequestListener =
    new OnRequestReceivedListener() {
        // A live request is cached by id, so a later accept or dismiss can look up its type, and
        // is then forwarded to Unity as a one-element JSON array.
        @Override
        public void onRequestReceived(GameRequest request) {
            alert("7) OnRequestReceivedListener");
            gameRequestMap.put(request.getRequestId(), request);
            sendRequestToUnity(request);
        }

        @Override
        public void onRequestRemoved(String requestId)
        {
        }
    };

    public void showRequestList() {
        startActivityForResult(Games.Requests.getInboxIntent(getApiClient()), SHOW_INBOX);
        alert("7) show request list");
    }

    /**
     * A sendType of "request" sends a wish. Any other value, including "gift", sends a gift. The
     * payload is encoded with the platform default charset, and the request lives
     * DEFAULT_LIFETIME_REQUESTS days.
     */
    public void sendRequest(String sendType, String payload, String description) {
        alert("7) send a new request, type: ("+sendType+")");
        alert("7) send a new request, payload: "+payload);
        alert("7) send a new request, description: "+description);

        int type = GameRequest.TYPE_GIFT;

        if(sendType.equals("request"))type=GameRequest.TYPE_WISH;
        
        Bitmap icon= BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.app_icon);
        final Intent intent = Games.Requests.getSendIntent(getApiClient(), type, payload.getBytes(), DEFAULT_LIFETIME_REQUESTS, icon, description);
 
        startActivityForResult(intent, SEND_GIFT_CODE);
    }

    public void getInitRequests(){
        alert("7) getInitRequests");
        // Refreshes the snapshot, caches each pending request by id and sends the whole list to
        // Unity; with no requests, Unity is not notified.
        initRequests = getGameHelper().getRequests();
        

        if(getGameHelper().hasRequests()){
            for(GameRequest gr:getGameHelper().getRequests()){
                String requestId = gr.getRequestId();
                gameRequestMap.put(requestId, gr);
                alert("7) init request: "+requestId);
            }
            sendRequestsToUnity(getGameHelper().getRequests());
        }else{
            alert("7) NO Requests");
        }
    }

    public void loadRequests(){
        alert("7) loadRequests");
        // Loads the inbox with the direction, type mask and sort order given by these arguments;
        // the result is handled on the callback below.
        PendingResult<Requests.LoadRequestsResult> result = Games.Requests.loadRequests(getApiClient(), 0, 65535, 0);
        result.setResultCallback (new ResultCallback<Requests.LoadRequestsResult>() {
            @Override
            public void onResult(Requests.LoadRequestsResult result) {
                // Gifts and wishes are gathered into one list for Unity. The map gets frozen
                // copies because buffer entries stop being valid once the result is released.
                GameRequestBuffer resultGift = result.getRequests(GameRequest.TYPE_GIFT);
                GameRequestBuffer resultReq = result.getRequests(GameRequest.TYPE_WISH);

                ArrayList<GameRequest> requests= new ArrayList<GameRequest>();

                if(resultGift != null){
                    alert("7) loadRequests, loaded "+resultGift.getCount()+" gift requests");
                    for(GameRequest gr:resultGift){
                        requests.add(gr);
                        gameRequestMap.put(gr.getRequestId(), gr.freeze());
                    }
                }

                if(resultReq != null){
                    alert("7) loadRequests, loaded "+resultReq.getCount()+" wish requests");
                    for(GameRequest gr:resultReq){
                        requests.add(gr);

                        String requestId = gr.getRequestId();
                        gameRequestMap.put(requestId, gr.freeze());
                    }
                }

                //we send this to notify Unity
                if(requests.size()>0)sendRequestsToUnity(requests);
                // Released only after sendRequestsToUnity has read the buffer-backed requests in
                // the list; released before that, the list would hold invalid entries.
                result.release();
            }
        });
    }

    public void acceptRequests(String id){
        alert("7) acceptRequests "+id);
        // Wraps a single id into an array and delegates to the batch overload.
        String[] requestIds = {id};
        acceptRequests(requestIds);
    }

    public void acceptRequests(String[] requestIds){
        alert("7) acceptRequests ");
        ArrayList<String> requestsPre= new ArrayList<String>(Arrays.asList(requestIds));
        // A fresh list is made for each call and filled only inside the callback.
        requestsAccepted = new ArrayList<String>();

        PendingResult<Requests.UpdateRequestsResult> result = Games.Requests.acceptRequests(getApiClient(), requestsPre);
        result.setResultCallback(new ResultCallback<Requests.UpdateRequestsResult>() {
            @Override
            public void onResult(Requests.UpdateRequestsResult result) {
                alert("7) accepting Resulted:: ");
                // An id counts as accepted only when it is in gameRequestMap and its outcome is 0.
                // Wishes and gifts are both kept, and an id with any other type is dropped without
                // a log line.
                for (String id : result.getRequestIds()) {
                    if (gameRequestMap.containsKey(id) && result.getRequestOutcome(id) == 0) {
                        
                        switch (gameRequestMap.get(id).getType()) {
                            case GameRequest.TYPE_WISH:
                                requestsAccepted.add(id);
                                break;
                            case GameRequest.TYPE_GIFT:
                                requestsAccepted.add(id);
                                break;
                        }
                    }else{
                        alert("7) record fail: "+id);
                    }
                }

                //we send this to notify Unity
                if(requestsAccepted.size()>0){
                    String results="";
                    for(String rid:requestsAccepted)results+=rid+"#";
                    alert("7) acceptRequests RESULT: "+results);
                    UnityPlayer.UnitySendMessage("mobileIntegration", "acceptRequestsResult", results);
                }
            }
        });
    }

    public void dismissRequests(String id){
        // Dismisses one request and follows the same pattern as acceptRequests: only cached ids
        // with outcome 0 are reported, to "dismissRequestsResult", as '#'-terminated ids.
        String[] requestIds = {id};

        alert("7) dismissRequests "+id);
        ArrayList<String> requestsPre= new ArrayList<String>(Arrays.asList(requestIds));
        requestsDismissed = new ArrayList<String>();

        PendingResult<Requests.UpdateRequestsResult> result = Games.Requests.dismissRequests(getApiClient(), requestsPre);
        result.setResultCallback(new ResultCallback<Requests.UpdateRequestsResult>() {
            @Override
            public void onResult(Requests.UpdateRequestsResult result) {
                alert("7) dismissing Resulted:: ");
                for (String id : result.getRequestIds()) {
                    if (gameRequestMap.containsKey(id) && result.getRequestOutcome(id) == 0) {
                        
                        switch (gameRequestMap.get(id).getType()) {
                            case GameRequest.TYPE_WISH:
                                requestsDismissed.add(id);
                                break;
                            case GameRequest.TYPE_GIFT:
                                requestsDismissed.add(id);
                                break;
                        }
                    }else{
                        alert("7) record fail: "+id);
                    }
                }

                if(requestsDismissed.size()>0){
                    String results="";
                    for(String rid:requestsDismissed)results+=rid+"#";
                    alert("7) dismissRequests RESULT: "+results);
                    UnityPlayer.UnitySendMessage("mobileIntegration", "dismissRequestsResult", results);
                }
            }
        });
    }

    /**
     * initRequests is the helper snapshot; the two string lists hold the ids that the latest
     * accept or dismiss callback reported as successful.
     */
    private ArrayList<GameRequest> initRequests; 
    private ArrayList<String> requestsAccepted;
    private ArrayList<String> requestsDismissed;
    /**
     * Request lifetime in days, passed to getSendIntent.
     */
    public static final int DEFAULT_LIFETIME_REQUESTS=14;

    /**
     * Each request is put in gameRequestMap before the accept call, so the accept callback can
     * find its type; otherwise its id would be logged as a failure.
     */
    public void handleInboxResult(ArrayList<GameRequest> requests){
        alert("7) handleInboxResult");
        String[] ids=new String[requests.size()];
        int i=0;
        for(GameRequest r:requests){
            ids[i]=r.getRequestId();
            gameRequestMap.put(ids[i],r);
            i++;
        }
        acceptRequests(ids);
    }
    
    /**
     * Request cache keyed by request id; a second put for the same id replaces the earlier entry.
     */
    final HashMap<String,GameRequest> gameRequestMap = new HashMap<String,GameRequest>();

    private void sendRequestToUnity(GameRequest request){
        ArrayList<GameRequest> requests=new ArrayList<GameRequest>();
        requests.add(request);
        sendRequestsToUnity(requests);
    }

    /**
     * Builds one JSON object per request and skips those whose sender is the current player. Needs
     * a signed-in client, because getCurrentPlayer is read for each request. A request that throws
     * JSONException is left out, and the array is sent to Unity even when it is empty.
     */
    private void sendRequestsToUnity(ArrayList<GameRequest> requests){
        JSONArray container=new JSONArray();
        JSONObject res;
        String ourType;

        for(GameRequest request:requests){
            //remove requests sent from me
            
            if (!TextUtils.equals(request.getSender().getPlayerId(), Games.Players.getCurrentPlayer(getApiClient()).getPlayerId())){
                res=new JSONObject();
                try {
                    ourType = "request";
                    if(request.getType()==GameRequest.TYPE_GIFT)ourType="gift";
                    res.put("type",ourType);
                    alert("7) processing request: "+request.getRequestId()+" type ("+request.getType()+")"+ourType);
                    res.put("id", request.getRequestId());
                    // Writes "type" again with the same value, so the key holds "gift" for gift
                    // requests and "request" for every other type.
                    res.put("type", ourType);
                    res.put("expires", request.getExpirationTimestamp());
                    
                    JSONObject sender=new JSONObject();
                    sender.put("id", request.getSender().getPlayerId());
                    sender.put("name", request.getSender().getDisplayName());
                    sender.put("image", request.getSender().getHiResImageUrl());

                    res.put("sender", sender);
                    // Turns the payload back into text with the platform default charset,
                    // mirroring how sendRequest encoded it.
                    res.put("payload", new String(request.getData()));
                    res.put("consumed", request.isConsumed(Games.Players.getCurrentPlayer(getApiClient()).getPlayerId()));
                    container.put(res);
                	
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        alert("7) sendRequestsToUnity");
        alert("7) json: "+container.toString());
        
        UnityPlayer.UnitySendMessage("mobileIntegration", "requestsUpdate", container.toString());
    }
    

    //=================================================================
    //                  DATA
    //=================================================================

    public String getAvatarUrlGame(boolean highRes){
        // Returns the current player's high-resolution or icon image URI as text, or "" when
        // signed out or when the player has no such image.
        Uri uri;
        String n = "";
        if (isSignedIn()) {

            if(highRes){
                uri=Games.Players.getCurrentPlayer(getApiClient()).getHiResImageUri();
            }else{
                uri=Games.Players.getCurrentPlayer(getApiClient()).getIconImageUri();
            }
            if(uri!=null)n = uri.toString();
        }
        alert("1) getAvatarUrlGame: "+n);
        return n;
    }

    public void requestPlayerAvatarUrlGame(final boolean highRes, String id){
        if (isSignedIn()) {
            // Loads the player with this id and starts a bitmap fetch for the first result's image
            // URI. Unity learns of completion only through the fetchNewImageCallback message sent
            // once the bitmap is cached. Nothing happens when there is no player or no URI.
            PendingResult<Players.LoadPlayersResult> result = Games.Players.loadPlayer(getApiClient(), id);
            result.setResultCallback(new ResultCallback<Players.LoadPlayersResult>() {

                @Override
                public void onResult(Players.LoadPlayersResult result) {
                    if(result.getPlayers().getCount()==0)return;
                    Uri uri;
                    if(highRes){
                        uri=result.getPlayers().get(0).getHiResImageUri();
                    }else{
                        uri=result.getPlayers().get(0).getIconImageUri();
                    }
                    if(uri==null)return;
                    String n = uri.toString();
                    alert("1) requestPlayerAvatarUrlGame: "+n);
                    fetchNewImageGame(n);
                }
                
            });
        }
    }


    public String getLeaderboardsDataTopGame(){
        alert("4) getLeaderboardsDataTopGame");
        String res;

        // "[]" is returned until the first top-leaderboard metadata callback creates the array.
        if(leaderboardMetaDataTop==null){
            res="[]";
        }else{
            res=leaderboardMetaDataTop.toString();
        }
        return res;
    }

    public String getLeaderboardsDataCenteredGame(){
        alert("4) getLeaderboardsDataCenteredGame");
        String res;

        // "[]" is returned until the first player-centered metadata callback creates the array.
        if(leaderboardMetaDataCentered==null){
            res="[]";
        }else{
            res=leaderboardMetaDataCentered.toString();
        }
        return res;
    }

    public String getLeaderboardMetaDataFriendsGame(){
        alert("4) getLeaderboardMetaDataFriendsGame");
        String res;

        // "[]" is returned until the first friends metadata callback creates the array.
        if(leaderboardMetaDataFriends==null){
            res="[]";
        }else{
            res=leaderboardMetaDataFriends.toString();
        }
        return res;
    }

    public void loadLeaderboardDataGame(final boolean top, final boolean social){
        alert("4) loadLeaderboardDataGame");

        GoogleApiClient aclient = getApiClient();
        if(isSignedIn() && (aclient!=null)){
            // With forceReload false, the client may answer from cached metadata.
            PendingResult<Leaderboards.LeaderboardMetadataResult> result=Games.Leaderboards.loadLeaderboardMetadata (getApiClient(), false);
            result.setResultCallback( new ResultCallback<Leaderboards.LeaderboardMetadataResult>() {

                @Override
                public void onResult(Leaderboards.LeaderboardMetadataResult result) {

                    // The chosen array is replaced at the start of the callback, and entries are
                    // appended later, one per leaderboard, as each score load finishes. A reader
                    // can therefore see a partly filled array, with entries in the order the score
                    // callbacks finish.
                    if(top){
                        leaderboardMetaDataTop = new JSONArray();
                    }else{
                        if(social){
                            leaderboardMetaDataFriends = new JSONArray();
                        }else{
                            leaderboardMetaDataCentered = new JSONArray();
                        }
                    }
                    
                    try {
                        JSONObject lead;
                        for (Leaderboard ld : result.getLeaderboards()){
                            lead=new JSONObject();
                            lead.put("id", ld.getLeaderboardId());
                            lead.put("name", ld.getDisplayName());
                            lead.put("order", ld.getScoreOrder());

                            // The icon key is added only when the leaderboard has an icon URI.
                            if (ld.getIconImageUri()!=null)
                                lead.put("icon", ld.getIconImageUri().toString());

                            // Hands the half-built object to getListScores, which adds the scores
                            // and then appends it to the array picked by the same flags.
                            getListScores(lead, ld.getLeaderboardId(), top, social);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    result.release();
                }

            });
        }
    }

    private void getListScores(final JSONObject lead, String lId, final boolean top, final boolean social){
        alert("4) getListScores: "+lId);
        PendingResult<Leaderboards.LoadScoresResult> result;
        // top loads the public all-time top 25, social loads the friends-only all-time top 25, and
        // otherwise the 25 public scores centered on the current player are loaded.
        if(top){
            result = Games.Leaderboards.loadTopScores(getApiClient(), lId, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, 25);
        }else{
            if(social){
                result = Games.Leaderboards.loadTopScores(getApiClient(), lId, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 25);
            }else{
                result = Games.Leaderboards.loadPlayerCenteredScores(getApiClient(), lId, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, 25);
            }
        }
        result.setResultCallback( new ResultCallback<Leaderboards.LoadScoresResult>() {

                @Override
                   public void onResult(Leaderboards.LoadScoresResult result) {
                       try {

                           JSONObject sco;
                           for (LeaderboardScore sc : result.getScores()){
                               sco=new JSONObject();
                               sco.put("rank",sc.getDisplayRank());
                               sco.put("name",sc.getScoreHolderDisplayName());
                               sco.put("icon",sc.getScoreHolderIconImageUri());
                               sco.put("score",sc.getDisplayScore());

                               // accumulate stores the first score as a plain object and turns
                               // "scores" into an array only from the second score on. One score
                               // gives "scores":{...}, two give "scores":[{...},{...}], and none
                               // leave the key absent.
                               lead.accumulate("scores", sco);
                           }

                            // The leaderboard is appended only after its scores are in, even when
                            // a JSONException stopped the loop partway.
                            if(top){
                                leaderboardMetaDataTop.put(lead);
                            }else{
                                if(social){
                                    leaderboardMetaDataFriends.put(lead);
                                }else{
                                    leaderboardMetaDataCentered.put(lead);
                                }
                            }


                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                       result.release();
                   }
            });
    }

    //AVATARS CACHE
    private ImageManager imageManager = null;
    /**
     * Bitmaps keyed by image URI string. The limit set in onCreate evicts the least recently used
     * entries, and null until onCreate runs.
     */
    private LruCache<String, Bitmap> fetchedImages=null;

    public boolean isLoadedImageGame(String uris){
        // A hit also counts as a use, which moves the entry to the most recently used end of the
        // LRU order.
        return(fetchedImages.get(uris) != null);
    }

    public byte[] getLoadedImageGame(String uris){
        alert("4) getLoadedImageGame: "+uris);
        // When the URI is not cached, a new four-byte array is returned. A real PNG is always
        // longer, since its signature alone is eight bytes, so the length tells the two cases
        // apart.
        byte[] byteArray = new byte[4];

        if (isLoadedImageGame(uris)){
            Bitmap bp = fetchedImages.get(uris);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bp.compress(Bitmap.CompressFormat.PNG, 100, stream);

            byteArray = stream.toByteArray();
        }
        return byteArray;
    }

    public void fetchNewImageGame(String uris){
        alert("4) START fetchNewImageGame: "+uris);
        // Cached URIs are skipped. Otherwise the load is started on the UI thread, and the result
        // comes back through onImageLoaded because this activity is passed as the listener.
        if (!isLoadedImageGame(uris)){
            final Uri uri = Uri.parse(uris);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageManager.loadImage(UnityGamesActivity.this, uri);
                }
            });            
        }
    }
    
    @Override
    public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
        // A null drawable is ignored. A URI that is already cached is neither replaced nor
        // reported to Unity again.
        if (drawable !=null && !isLoadedImageGame(uri.toString())){
            synchronized (fetchedImages) {
                Bitmap bp = drawableToBitmap(drawable);

                fetchedImages.put(uri.toString(), bp);
                alert("4) OK fetchNewImageGame: "+uri.toString());
                UnityPlayer.UnitySendMessage("mobileIntegration", "fetchNewImageCallback", uri.toString());
            }
        }
    }

    public void onImageLoaded(Uri uri, Drawable drawable) {
        // Same body as the three-argument listener method, for callers that do not pass the
        // isRequestedDrawable flag.
        if (drawable !=null && !isLoadedImageGame(uri.toString())){
            synchronized (fetchedImages) {
                Bitmap bp = drawableToBitmap(drawable);

                fetchedImages.put(uri.toString(), bp);
                alert("4) OK fetchNewImageGame: "+uri.toString());
                UnityPlayer.UnitySendMessage("mobileIntegration", "fetchNewImageCallback", uri.toString());
            }
        }
    }

    
    /**
     * A BitmapDrawable hands back its own bitmap without copying. Any other drawable is drawn into
     * a new ARGB_8888 bitmap of its intrinsic size.
     */
    private static Bitmap drawableToBitmap (Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
           return ((BitmapDrawable) drawable).getBitmap();
        }

        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    //Cloud Save;
    public int cloudDataKeyDefault = 0;
    /**
     * Version from the most recent conflict callback, passed to AppStateManager.resolve; it is ""
     * until a conflict has been seen.
     */
    public String conflictVersion="";

    /**
     * Key used by the one-argument save, load and resolve overloads. It also decides which Unity
     * callback name a load result uses.
     */
    public int getDefaultKeyGames(){
        return cloudDataKeyDefault;
    }

    public void setDefaultKeyGames(int stateKey){
        cloudDataKeyDefault=stateKey;
    }

    public void saveCloudDataGames(int stateKey, String my_app_state){
        // The state string is encoded with the platform default charset. When the client is not
        // connected, nothing is saved and only the log line runs.
        byte[] appBytes= my_app_state.getBytes();
        if (getApiClient().isConnected()){
            AppStateManager.update(getApiClient(), stateKey, appBytes);
        }
        alert("6) App state send save data "+stateKey);
    }

    public void saveCloudDataGames(String my_app_state){
        saveCloudDataGames(cloudDataKeyDefault, my_app_state);
    }

    public void loadCloudDataGames(final int stateKey) {
        if (getApiClient().isConnected()) {
            // The callback has three cases. Loaded data with no conflict goes to Unity, a conflict
            // sends both versions, and a result with neither, or with no local data, sends
            // nothing.
            AppStateManager.load(getApiClient(), stateKey).setResultCallback(new ResultCallback<AppStateManager.StateResult>() {
                @Override
                public void onResult(AppStateManager.StateResult result) {
                    alert("6) App state OnResult ");

                    AppStateManager.StateConflictResult conflictResult = result.getConflictResult();
                    AppStateManager.StateLoadedResult loadedResult = result.getLoadedResult();


                    if (loadedResult != null && conflictResult == null && loadedResult.getLocalData() != null) {
                        alert("6) App state calling localcallback");
                        String localDataString = new String(loadedResult.getLocalData());
                        // The key is compared with cloudDataKeyDefault when the callback runs. A
                        // non-default key is prefixed as "key)"; for example, key 2 with data abc
                        // sends "2)abc".
                        if (stateKey == cloudDataKeyDefault) {
                            UnityPlayer.UnitySendMessage("mobileIntegration", "loadCallbackCloudSaveGames", localDataString);
                        } else {
                            UnityPlayer.UnitySendMessage("mobileIntegration", "loadCallbackCloudSaveGamesSelector", stateKey + ")" + localDataString);

                        }
                    } else if (conflictResult != null) {
                        alert("6) App state conflict");

                        // Kept so that a later resolveConflictCloudDataGames call for this key
                        // resolves against the version reported here.
                        conflictVersion = conflictResult.getResolvedVersion();

                        String localDataString = new String(conflictResult.getLocalData());
                        String serverDataString = new String(conflictResult.getServerData());

                        if (stateKey == cloudDataKeyDefault) {
                            // Local and server data are joined with '#'. For example, key 2 with
                            // local L and server S gives "2)L#S" on the selector callback.
                            UnityPlayer.UnitySendMessage("mobileIntegration", "resolveConflictCloudSaveGames", localDataString + "#" + serverDataString);
                        } else {
                            UnityPlayer.UnitySendMessage("mobileIntegration", "resolveConflictCloudSaveGamesSelector", stateKey + ")" + localDataString + "#" + serverDataString);
                        }
                        alert("6) App state Conflict!  ");
                        alert("6) App state SERVER:  " + serverDataString);
                        alert("6) App state LOCAL:  " + localDataString);

                    }
                }
            });
        }
        alert("6) App state start loading data "+stateKey);
    }
    public void loadCloudDataGames() {
        loadCloudDataGames(cloudDataKeyDefault);
    }

    public void resolveConflictCloudDataGames(int stateKey, String my_app_state){
        byte[] appBytes= my_app_state.getBytes();
        if (getApiClient().isConnected()){
            // Uses the version stored by the latest conflict callback, so it should follow a
            // conflict report for the same key. When the client is not connected, nothing is sent.
            AppStateManager.resolve(getApiClient(), stateKey, conflictVersion, appBytes);
        }
        alert("6) Sending resolve conflict: "+my_app_state);
    }

    public void resolveConflictCloudDataGames(String my_app_state){
        resolveConflictCloudDataGames(cloudDataKeyDefault, my_app_state);
    }

    //waiting room and leave
    // Create a RoomConfig.Builder that reports messages and room status to this activity
    private RoomConfig.Builder makeBasicRoomConfigBuilder() {
        // Every room this class creates or joins reports messages and status changes to this
        // activity; room-level updates go to the listener passed to RoomConfig.builder, which is
        // also this activity.
        return RoomConfig.builder(this)
        .setMessageReceivedListener(this)
        .setRoomStatusUpdateListener(this);
    }

    @Override
    public void onInvitationReceived(Invitation invitation) {
        // A received invitation opens the inbox at once and keeps the screen on. Accepting from
        // there continues in onActivityResult under RC_INVITATION_INBOX.
        launchInvitationInbox();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mIncomingInvitationId = invitation.getInvitationId();
    }

    @Override
    public void onInvitationRemoved(String invitationId) {
   }

    public void launchInvitationInbox() {
        Intent intent = Games.Invitations.getInvitationInboxIntent(getApiClient());
        startActivityForResult(intent, RC_INVITATION_INBOX);
    }

    public void launchInvitationRequest(int minOponents, int maxOponents){
        // The counts are the opponents to choose, not counting the current player. The choice
        // comes back in onActivityResult under RC_SELECT_PLAYERS.
        Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(getApiClient(), minOponents, maxOponents);
        startActivityForResult(intent, RC_SELECT_PLAYERS);
    }

    @Override
    public void onRoomConnected(int statusCode, Room room) {
        // On failure the screen flag is cleared and the game is marked failed, leaving the stored
        // room fields unchanged. On success the room is stored for sending messages and for
        // startUnityGame.
        if (statusCode!=GamesStatusCodes.STATUS_OK)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            gameState = STATE_GAME_FAIL;
            return;
        }
        mRoomId=room.getRoomId();
        mRoom=room;
    }

    @Override
    public void onRoomCreated(int statusCode, Room room) {
        if (statusCode!=GamesStatusCodes.STATUS_OK)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            gameState = STATE_GAME_FAIL;
            return;
        }
        // With Integer.MAX_VALUE as the participant minimum, no room size reaches it, so the
        // waiting room does not close on its own because of the count.
        Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(getApiClient(), room, Integer.MAX_VALUE);
        startActivityForResult(i, RC_WAITING_ROOM);
        mRoomId=room.getRoomId();
        mRoom=room;
        alert("5) room created");
    }

    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        // Same failure handling as onRoomCreated. On success the room is stored before the waiting
        // room opens.
        if (statusCode!=GamesStatusCodes.STATUS_OK)
        {
        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            gameState = STATE_GAME_FAIL;
            return;
        }
        mRoomId=room.getRoomId();
        mRoom=room;
        Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(getApiClient(), room, Integer.MAX_VALUE);
        startActivityForResult(i, RC_WAITING_ROOM);
        alert("5) joined room");
    }

    @Override
    public void onLeftRoom(int statusCode, String roomId) {
        // Resets all three room fields to their "no room" values once the leave completes.
        mParticipantID="";
        mRoomId="";
        mRoom=null;
    }



    @Override
    public void onConnectedToRoom(Room room) {
    }
    @Override
    public void onDisconnectedFromRoom(Room room) {
        // A lost connection leaves the room, marks the game failed and clears the room fields at
        // once, without waiting for onLeftRoom.
        Games.RealTimeMultiplayer.leave(getApiClient(), this, mRoomId);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        gameState = STATE_GAME_FAIL;
        mParticipantID="";
        mRoomId="";
        mRoom=null;    
    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
    }

    @Override
    public void onPeerDeclined(Room room, List<String> participantIds) {
        // Acts only while mPlaying is false, and only when shouldCancelGame agrees for this room.
        if(!mPlaying && shouldCancelGame(room)){
            Games.RealTimeMultiplayer.leave(getApiClient(), this, mRoomId);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            gameState = STATE_GAME_FAIL;
    	}
    }
    @Override
    public void onPeerJoined(Room room, List<String> participantIds) {
    }

    @Override
    public void onPeerLeft(Room room, List<String> participantIds) {
        if(!mPlaying && shouldCancelGame(room)){
            Games.RealTimeMultiplayer.leave(getApiClient(), this, mRoomId);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            gameState = STATE_GAME_FAIL;
    	}
    }

    @Override
    public void onPeersConnected(Room room, List<String> participantIds) {
    	// Before play, the game starts as soon as enough participants are connected. For example,
    	// 2 of 3 connected meets MIN_PLAYERS of 2.
    	if(mPlaying){
            alert("5) already playing");
        }else{
            if(shouldStartGame(room)){
                startUnityGame();
            }
    	}
    }

    @Override
    public void onPeersDisconnected(Room room, List<String> participantIds) {
        if(!mPlaying && shouldCancelGame(room)){
            Games.RealTimeMultiplayer.leave(getApiClient(), this, mRoomId);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            gameState = STATE_GAME_FAIL;
            mParticipantID="";
            mRoomId="";
            mRoom=null;
            alert("5) game fail - disconected");
        }
    }

    @Override
    public void onRoomAutoMatching(Room room) {
    }

    @Override
    public void onRoomConnecting(Room room) {
    }

    @Override
    public void onP2PConnected(String participantId) {
    }

    @Override
    public void onP2PDisconnected(String participantId) {
    }

    /**
     * Sends the payload reliably to each participant that is connected to the room, except the one
     * whose id equals mParticipantID. mRoom must already be set by a room callback. An
     * IllegalArgumentException ends the loop, so participants after the failing one are not sent
     * the message.
     */
    public void sendGameMessage(byte[] m){
        alert("5) start sending message: "+ new String (m));
        int result=-1;
        alert("5) message parsed");
        try {
            alert("5) sending unreliable");
            
            for (Participant p : mRoom.getParticipants()) {
                if (p.isConnectedToRoom() && !mParticipantID.equals(p.getParticipantId())) {
                    Games.RealTimeMultiplayer.sendReliableMessage(getApiClient(), null, m, mRoomId, p.getParticipantId());
                    alert("5) sent: "+result);
                }
            }
    	}catch (IllegalArgumentException e) {
            e.printStackTrace();
            alert(e.getMessage());
    	}
        alert("5) sendto: "+mRoomId+" message: "+new String(m)+" result: "+result);
    }

    /**
     * buffer holds the last message handed out or received. empty is the shared zero-length array
     * returned when the queue has nothing.
     */
    byte[] buffer= new byte[0];
    byte[] empty= new byte[0];


    @Override
    public synchronized void onRealTimeMessageReceived(RealTimeMessage rtm) {
        // Messages whose sender id equals mParticipantID are not queued.
        if(!TextUtils.equals(rtm.getSenderParticipantId(), mParticipantID)){
            buffer=rtm.getMessageData();
            realGameMessages.add(buffer);
            alert("5) receive: "+mRoomId+" message: "+new String(buffer));
        }
    }

    public synchronized byte[] getGameMessage(){
        // Normally returns the oldest message, one per call. With more than 25 queued, it returns
        // only the newest and discards the rest; for example, 30 queued returns the 30th and
        // leaves the queue empty. An empty queue returns a zero-length array.
        buffer=empty;

        if(realGameMessages.size()>25){
            buffer=realGameMessages.remove(realGameMessages.size()-1);
            realGameMessages.clear();
        }else{
            if(realGameMessages.size()>0)buffer=realGameMessages.remove(0);
        }

        return buffer;
    }

    public int getGameState(){
        return gameState;
    }

    public void setGameState(int state){
        gameState = state;
    }

    public boolean amiMaster(){
        // Set by startUnityGame; false until a game has started.
        return iamMaster;
    }

    /**
     * Empty strings and null mean no invitation, participant or room. mPlaying is read by the peer
     * callbacks to tell pre-game events from in-game ones.
     */
    String mIncomingInvitationId="";
    String mParticipantID="";
    String mRoomId="";
    Room mRoom=null;
    boolean mPlaying=false;
    public String masterParticipant="";
    public boolean iamMaster=false;


    boolean shouldStartGame(Room room) {
        // Counts participants connected to the room, which includes the local player.
        int connectedPlayers = 0;
        for (Participant p : room.getParticipants()) {
            if (p.isConnectedToRoom()) ++connectedPlayers;
        }
        return (connectedPlayers >= MIN_PLAYERS);
    }

    // Returns whether to cancel the game.
    boolean shouldCancelGame(Room room) {
        return false;
    }

    public void startUnityGame(){
        // The room creator is treated as master, and the local participant id is looked up from
        // the current player id. mRoom must be set before this runs.
        masterParticipant = mRoom.getCreatorId();
        mParticipantID = mRoom.getParticipantId(Games.Players.getCurrentPlayer(getApiClient()).getPlayerId());

        iamMaster=masterParticipant.equals(mParticipantID);

        gameState = STATE_PLAYING;
        alert("5) start game. I am master?"+iamMaster);
        
    }

    public ArrayList<Person> friends_list;

    public Person friend1;
    public Person friend2;
    public Person friend3;

    /**
     * A null token starts a new list. A non-null token appends the next page to the existing list,
     * so the first call must pass null.
     */
    public void loadFriends(String token){

        if(token==null){
            friends_list=new ArrayList<Person>();
        }

        PendingResult<People.LoadPeopleResult> result = Plus.PeopleApi.loadVisible(getApiClient(), token);
        result.setResultCallback( new ResultCallback<People.LoadPeopleResult>() {

        @Override
           public void onResult(People.LoadPeopleResult people) {
        
                if(people != null){
                    // Each page's people are frozen before the buffer is released. The next page
                    // is requested recursively, and the three random friends are chosen only after
                    // the last page.
                    String nexttoken = people.getNextPageToken();
                    PersonBuffer buffer = people.getPersonBuffer();
                    if(buffer != null){
                        for(int i = 0; i < buffer.getCount(); i++){
                            friends_list.add(buffer.get(i).freeze());
                        }
                    }

                    //IF there are more fetch them too.
                    if(nexttoken != null){
                        loadFriends(nexttoken);
                    }else{
                        //Load three friends!
                        loadThreeRandomFriends();
                    }
                    people.release();
                }
           }
        });
    }

    public void loadThreeRandomFriends(){

        friend1=null;
        friend2=null;
        friend3=null;

        // Fewer than three friends leaves all three fields null. Otherwise the list is shuffled
        // and the first three ids are loaded.
        if(friends_list!=null && friends_list.size()>=3){

            Collections.shuffle(friends_list);
            
            PendingResult<People.LoadPeopleResult> result = Plus.PeopleApi.load(getApiClient(), friends_list.get(0).getId(), friends_list.get(1).getId(), friends_list.get(2).getId());
            result.setResultCallback( new ResultCallback<People.LoadPeopleResult>() {

            @Override
               public void onResult(People.LoadPeopleResult people) {
            
                    // Fields fill in buffer order; any person after the third overwrites friend3.
                    PersonBuffer buffer = people.getPersonBuffer();
                    if(buffer != null){
                        for(int i = 0; i < buffer.getCount(); i++){
                            if(friend1 == null){
                                friend1=buffer.get(i).freeze();
                            }else{
                                if(friend2 == null){
                                    friend2=buffer.get(i).freeze();
                                }else{
                                    friend3=buffer.get(i).freeze();
                                }
                            }
                        }
                    }
                    people.release();
               }
            });
        }
    }

    private String getFriendJSON(Person friend){
        // A missing friend becomes "0". Otherwise an object with id, name and picture is built by
        // string concatenation, with the picture "" when the person has no image.
        String f="0";
        if(friend!=null){
            String url="";
            if(friend.getImage()!=null)url=friend.getImage().getUrl();
            f="{\"id\":\""+friend.getId()+"\",\"name\":\""+
                friend.getDisplayName()+"\",\"picture\":\""+url+"\"}";
        }
        return f;
    }

    public String getThreeRandomFriends(){
        // Returns the friends picked by the previous load, then starts a new pick for the next
        // call. Before any pick it returns "[0,0,0]".
        String f1= getFriendJSON(friend1);
        String f2= getFriendJSON(friend2);
        String f3= getFriendJSON(friend3);

        loadThreeRandomFriends();

        return "["+f1+","+f2+","+f3+"]";
    }
    
}
