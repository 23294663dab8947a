/*
 * Connects a Unity activity to the Play in-app billing service (version 3 of its binder
 * interface), which onCreate binds. setProductsIAB must run first: it records which SKUs exist,
 * with their prices, and which SKUs are permanent. purchaseIAB buys only SKUs recorded there.
 * onActivityResult receives the purchase result, consumes non-permanent items, checks the receipt
 * against verify_url on a worker thread and records the outcome. Outcomes are not pushed anywhere:
 * they sit in the static responseIAB and skuCode, which callers poll with getResponseStateIAB and
 * getSKU and clear with unityMessageReadIAB.
 */
package com.privera.armadilloIAB;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.privera.androidtracker.UPlayUnityActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InappActivity extends UPlayUnityActivity {

	public static final String DEFAULT_VERIFY_URL="http://cloudsave.example/verify.php";

	/**
	 * Values stored in responseIAB: OK is 0, so a caller cannot treat 0 as "nothing yet"; pending
	 * is 1.
	 */
	public static final int STATE_PENDING=1;
	public static final int STATE_COMPLETE_OK=0;
	public static final int STATE_COMPLETE_CANCEL=2;
	public static final int STATE_COMPLETE_FAIL=3;
	public static final int STATE_COMPLETE_RESTORE=4;

    private IInAppBillingService mService;
    /**
     * Maps each SKU that getSkuDetails returned to its price string; it stays null until
     * setProductsIAB runs.
     */
    private Hashtable<String, String> purchases;
    /**
     * SKUs that are never consumed, so they stay owned and can be restored later.
     */
    private ArrayList<String> permanentPurchases;
    private Bundle querySkus;

    private static final int buy_intent_code=123123;

    public String verify_url=DEFAULT_VERIFY_URL;

    public static String skuCode="";

	/**
	 * Collects the SKUs seen across every page of a restore; it is reset only when a restore
	 * starts without a continuation token.
	 */
	public ArrayList<String> restoreSKU;


	/**
	 * Static, so the last outcome is shared by all instances until unityMessageReadIAB resets it.
	 */
	private static int responseIAB=STATE_PENDING;

    ServiceConnection mServiceConn = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       // Once disconnected, any billing call through mService throws a NullPointerException
	       // until the service reconnects.
	       mService = null;
	   }

	   @Override
	   public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	       mService = IInAppBillingService.Stub.asInterface(service);
	   }
	};	
	    
    @Override
    public void onCreate(Bundle savedInstanceState) {
		
        Intent serviceIntent =new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Binding is asynchronous, so mService stays null until onServiceConnected runs; the
        // billing methods below assume it has been set.
        bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);

        EncDec enc=new EncDec();
        String encrypted="e4c41d77c937d0d28e792e328182059b";
        String decrypted=new String(enc.decrypt(encrypted));
        alert("encrypt hola=-"+"-"+encrypted+"--"+decrypted+"--");
    	super.onCreate(savedInstanceState);

    }

	/**
	 * Both arguments are JSON arrays of SKU strings, and null entries are skipped. For example,
	 * product_data ["a","b"] where Play knows only "a" at "$1" returns {"a":"$1"}. If parsing
	 * fails partway, the SKUs parsed so far are still queried.
	 */
	public String setProductsIAB(String product_data,String permanent_data) {
		alert("setProducts");

		// first fill the list of available items
		purchases = new Hashtable<String, String>();
		permanentPurchases=new ArrayList<String>();

	    ArrayList<String> skuList=new ArrayList<String>();		
	    try  {
	        JSONArray jarray=new JSONArray(product_data);
	        for (int i=0;i<jarray.length();i++)
	        {
	            if (!jarray.isNull(i)) skuList.add(jarray.getString(i));
	            
	        }

	        jarray=new JSONArray(permanent_data);
	        for (int i=0;i<jarray.length();i++)
	        {
	            if (!jarray.isNull(i)) permanentPurchases.add(jarray.getString(i));
	        }

	        
	      }catch (JSONException e) {
	  	    e.printStackTrace();
	      }		    
	    querySkus = new Bundle();
	    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
	    try {
	    	Bundle skuDetails = mService.getSkuDetails(3,
	    			getPackageName(), "inapp", querySkus);
	    	
	    	int response = skuDetails.getInt("RESPONSE_CODE");
	    	// A nonzero response leaves purchases empty, so the method returns "{}" and every
	    	// later purchaseIAB call reports the product as unavailable.
	    	if (response == 0) {
	    		ArrayList<String> responseList
	    		   = skuDetails.getStringArrayList("DETAILS_LIST");
	    		
	    		for (String thisResponse : responseList) {
	    		  JSONObject object;
				try {
					object = new JSONObject(thisResponse);
					String sku = object.getString("productId");
		    		  String price = object.getString("price");
		    		  purchases.put(sku, price);
		    		  alert(sku);

				} catch (JSONException e) {
					e.printStackTrace();
				}

	    		}
	    	}
	    } catch (RemoteException e1) {
			e1.printStackTrace();
		}	    

	    // Rebuilds the map as a JSON object of SKU to price for the caller.
	    JSONObject jsonObject=new JSONObject();
	    try {		
		    Enumeration<String> en=purchases.keys();
		    while (en.hasMoreElements())
		    {
		    	String id=en.nextElement();
		    	jsonObject.put(id, purchases.get(id));
		    }

	      }catch (JSONException e) {
	  	    e.printStackTrace();
	  	    return "";
	      }		    
		  
		
		return jsonObject.toString();
		 
		
	}	
	/*
	
	builds an encrypted payload (sku, device id, random number) and buys with the default verify url
	*/	
	public void purchaseIAB(final String item_sku)
	{

	    EncDec enc=new EncDec();
	    Random rnd = new Random();
	    
	    // The payload is SKU, device ANDROID_ID and a random number from 0 to 99999, joined with
	    // '#', e.g. "gems#<id>#4213". It is encrypted and hex-encoded before it is sent as the
	    // developer payload.
	    String data=item_sku+"#"+Settings.Secure.getString(getBaseContext().getContentResolver(),Settings.Secure.ANDROID_ID)+"#"+rnd.nextInt(100000) ;
	    String c_data=EncDec.bytesToHex(enc.encrypt(data));
	    
	    purchaseIAB(item_sku, DEFAULT_VERIFY_URL, c_data);
	    
	    
	}	    
	    
	/**
	 * Sets verify_url for the onActivityResult that follows; an empty url_verif makes the result
	 * count as successful without a server check.
	 */
	public void purchaseIAB(final String item_sku,final String url_verif,final String data) {
		
		// buy some item


		alert("purchase "+item_sku+" "+url_verif+" "+data);
	    verify_url=url_verif;
		// Sets the state back to pending here, so any branch below that sends no message leaves
		// callers polling STATE_PENDING.
		responseIAB=STATE_PENDING;

		if (!purchases.containsKey(item_sku))
		{
			alert("Product not available! |"+item_sku+"|");
		}
		else
		try {
			alert("purchasing "+item_sku);
	    	   Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
	    			   item_sku,"inapp",data);
	    	   
	    	   PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");	
	    	   
	    	   int response = buyIntentBundle.getInt("RESPONSE_CODE");
	    	   // Every nonzero code takes this branch and only raises an alert, so the state stays
	    	   // pending.
	    	   if (response!=0)
	    	   {
		    	   alert("PRODUCT ALREADY PURCHASED!! "+response);
	    	   }
	    	   else
	    	   {

		    	   // The result comes back to onActivityResult under buy_intent_code.
		    	   startIntentSenderForResult(pendingIntent.getIntentSender(),
		    	    	buy_intent_code, new Intent(), 0, 0, 0);
	    	   }
		} catch (RemoteException e) {
				e.printStackTrace();
		} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
		}
	}

	// collects the owned purchases, consuming the ones that are not permanent, and reports them to Unity.
	public void restorePurchasesIAB(String continuationToken) {
        // An empty token means the first page; only then is restoreSKU recreated, so later pages
        // add to the same list.
        if (continuationToken.equals("")) continuationToken=null;
		alert("restorePurchases: "+continuationToken);
		if (continuationToken==null) restoreSKU=new ArrayList<String>();
    	try {

            Bundle ownedItems = mService.getPurchases(3, getPackageName(),
            		   "inapp",continuationToken);

            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
               ArrayList<String> ownedSkus =
                  ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
               ArrayList<String>  purchaseDataList =
                  ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
               continuationToken=ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                // The SKU and purchase-data lists are read in parallel by index.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                   String purchaseData = purchaseDataList.get(i);
                   String sku = ownedSkus.get(i);
                   
                   // Non-permanent items are consumed while they are listed, but they are still
                   // added to restoreSKU.
                   if (!permanentPurchases.contains(sku))
                   {
                	   try {
                		   JSONObject o = new JSONObject(purchaseData);
                		   JSONObject o2 = new JSONObject(purchaseData);
                		   String purchaseToken=o2.getString("purchaseToken");
		    		       alert("consuming: "+sku+"("+o.getString("purchaseToken")+")");
		    		       mService.consumePurchase(3, getPackageName(), purchaseToken);
                	   } catch (JSONException e) {
 		    		       e.printStackTrace();
                    }
                       
                   }
                   restoreSKU.add(sku);
                }
                // Fetches the next page recursively and returns at once, so only the last page
                // sends STATE_COMPLETE_RESTORE.
                if (continuationToken!=null)
                {
                	restorePurchasesIAB(continuationToken);
                	return ;
                }
                
                sendUnityMessageIAB(STATE_COMPLETE_RESTORE,"");
            }
        } catch (RemoteException e) {
          e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
       Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode ==  buy_intent_code) {
            
           // If the extra is absent, the code defaults to 0, and only resultCode decides the
           // branch below.
           int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
           final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
           final String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
           
           alert("IAB onActivityResult resultCode="+resultCode);
           alert("IAB onActivityResult responseCode="+responseCode);
           alert("IAB onActivityResult purchaseData="+purchaseData);
           alert("IAB onActivityResult dataSignature="+dataSignature);
           
           if (resultCode == RESULT_OK)
           {
        	   try {
        		   JSONObject o=new JSONObject(purchaseData);
        		   final String  sku=o.getString("productId");
	    		   alert("purchase complete!! "+sku);
	    		   
	    		   // Consumption happens before server verification, so a consumed item is gone
	    		   // even if verification later fails.
	    		   if (!permanentPurchases.contains(sku))
	    		   {
		    		   try {
		    				  JSONObject o2 = new JSONObject(purchaseData);
		    				  String purchaseToken=o2.getString("purchaseToken");
		       		    	  int res=	mService.consumePurchase(3, getPackageName(), purchaseToken);
		    		    	  alert("consuming "+sku+"  RESULT: "+res);
						  } catch (JSONException e) {
							e.printStackTrace();
						  }	    		   }
	    		   		    		   
	    			// verifyInAppData makes a blocking HTTP request, so it runs off the UI thread.
	    			// If verification returns false, no message is sent and the state stays
	    			// pending.
	    			new Thread()
	    			{
	    				public void run() {
	    					if (verify_url.equals("") || verifyInAppData(purchaseData,dataSignature)) sendUnityMessageIAB(STATE_COMPLETE_OK, sku);
	    				}
	    			}.start();
	    		   
	    		   
	    		   

				} catch (JSONException e) {
					   // Unparseable purchase data or a failed consume call is reported as
					   // STATE_COMPLETE_FAIL with an empty SKU.
					   sendUnityMessageIAB(STATE_COMPLETE_FAIL, "");
		    		   e.printStackTrace();
				} catch (RemoteException e) {
					   sendUnityMessageIAB(STATE_COMPLETE_FAIL, "");
		    		   e.printStackTrace();
				}
        	   
        	   
           }
           else
           {
    		   alert("purchase cancelled :( !! "+responseCode);
    		   sendUnityMessageIAB(STATE_COMPLETE_CANCEL, "");
           }
        }
	}

    
    
    /**
     * Records the outcome for polling. For a restore, the SKU argument is replaced by a JSON array
     * of restoreSKU, e.g. ["a","b"].
     */
    public void sendUnityMessageIAB(int state,String sku)
    {
    	responseIAB=state;
    	skuCode=sku;
    	if (state==STATE_COMPLETE_RESTORE)
    	{
    		JSONArray ja=new JSONArray(restoreSKU);
    		skuCode=ja.toString();
    		alert("restoring: "+skuCode);
    	}
    	
    }
    
    /**
     * Callers use this after reading a result, so the next poll sees STATE_PENDING and an empty
     * SKU.
     */
    public void unityMessageReadIAB()
    {
    	responseIAB=STATE_PENDING;
    	skuCode="";
    }
   
    public int getResponseStateIAB()
    {
    	return responseIAB;
    }

    public String getSKU()
    {
    	return skuCode;    	
    }
    
    @Override
    public void onDestroy() {
        if (mServiceConn != null) {
            // Releases the binding made in onCreate.
            unbindService(mServiceConn);
         }
        super.onDestroy();
    }
    
    public boolean verifyInAppData(final String data,final String signature)
    {
    	
    	String game_name=getManifestParam("game_name");
    	// A missing game_name is only logged; the request is still sent with that value.
    	if (game_name==null || game_name.equals(""))

    	{
    		 Log.e("Unity","*************************************************************************************");
    		 Log.e("Unity","************** Missing game_name manifest param for inapp validation ****************");
    		 Log.e("Unity","*************************************************************************************");

    	}
    	
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(verify_url);

        alert("verifyInAppData "+data+" "+signature+" "+verify_url);
        
        try {
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        
	        // Form fields: g is the game name, d the raw purchase JSON and s its signature.
	        nameValuePairs.add(new BasicNameValuePair("g", game_name));
	        nameValuePairs.add(new BasicNameValuePair("d", data));
	        nameValuePairs.add(new BasicNameValuePair("s", signature));
	        
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            


            
            // Joins the response lines with the platform line separator; the trim below removes
            // the trailing one.
            BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));  
            StringBuffer sb = new StringBuffer("");  
            String line = "";  
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {  
                sb.append(line + NL);  
            }  
            in.close();  

            String encrypted=sb.toString().trim();
            alert("encrypted --"+encrypted+"--");    
            EncDec enc=new EncDec();
		    // The body is decrypted with EncDec, and the purchase counts as verified only if the
		    // plaintext starts with "1".
		    String result=new String(enc.decrypt(encrypted));
            alert("result --"+result+"--");  
               
		    return result.startsWith("1");


        } catch (ClientProtocolException e) {
        
        } catch (IOException e) {
        
        }
	    // Network or protocol errors fall through to here and count as unverified.
	    return false;
    }    
}
