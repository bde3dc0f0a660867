/*
 * Exposes a static game SDK facade: initialisation, account sign-in, sign-up, binding and password
 * change against the SDK backend, plus launching the SDK's login, pay, bind and service screens
 * and Facebook share dialogs. init must run first, because it stores the clientId, requests the
 * access token and sets the shared sourceActivity and liteHttp that most later calls read. The
 * backend* methods each build a query URL in temp_action and hand off to backendService.
 * backendService, innerOauthAccount and touristSignin send an async LiteHttp request and then
 * block the caller, polling a static temp field every 20 ms until the HTTP callback writes a
 * result into it. Login state is kept in Utils storage under the keys "ticket", "account",
 * "userid", "clientId" and "Token", and the screen launchers read it from there.
 */
package com.lansavel.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.litesuits.common.assist.Network;
import com.litesuits.http.LiteHttp;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.StringRequest;
import com.litesuits.http.response.Response;
import com.lansavel.gamesdk.floatmenu.cj.FloatWindowManager;
import com.lansavel.gamesdk.floatmenu.cj.FloatWindowService;
import com.lansavel.gamesdk.utils.DateTime;
import com.lansavel.gamesdk.utils.LightHttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so its state is shared across all callers and calls.
 */
public class LansavelUtil extends Activity {
    public static ImageView backgroundImage;
    public static String image_url;

    /**
     * Set by init, backendOauthSignup and touristSignin; showLogin, showRecharge,
     * showCustomService and the float menu read it, so they need one of those to have run first.
     */
    private static Activity sourceActivity;
    /**
     * Created in init and again in backendOauthSignup; backendService, innerOauthAccount and
     * touristSignin execute on it, so calling them before init gives a null client.
     */
    public static LiteHttp liteHttp;
    /**
     * Request URL written by each backend* method just before it calls backendService, which reads
     * it; a later write replaces any URL not yet sent.
     */
    private static String temp_action;
    /**
     * Handoff between the HTTP callback and the polling loops: "" means the request is still
     * pending, and any other value ends the wait and is returned.
     */
    private static String temp_ticket;
    /**
     * Holds the user name in the sign-in methods and doubles as innerOauthAccount's handoff, where
     * "" means pending and null means no account.
     */
    private static String temp_account;
    private static String temp_passwd;
    private static String temp_accessToken;
    private static String TAG = "LansavelUtil";
    /**
     * Mixed into the MD5 mac of the init request.
     */
    private static String secretKey;
    /**
     * Only assigned when init is called with showFloatButton true; the hide button of
     * OnMenuButtonClick uses it.
     */
    private static FloatWindowManager floatWindowManager;

    /**
     * Runs the three-argument init first, then starts FloatWindowService and attaches the menu
     * click handler; always returns true.
     */
    public static boolean init(Activity basectivity, String clientId, String inputSecretKey, boolean showFloatButton) {
        init(basectivity, clientId, inputSecretKey);

        //add  float button
        if (showFloatButton) {
            floatWindowManager = FloatWindowManager.getInstance(basectivity);
            Intent intent2 = new Intent(basectivity.getApplicationContext(), FloatWindowService.class);
            basectivity.startService(intent2);
            floatWindowManager.setOnClickListener(new OnMenuButtonClick(basectivity.getApplicationContext()));
        }
        return true;
    }


    /**
     * Initialises the Facebook SDK and AppsFlyer, stores the clientId, then, if online, sends a
     * signed init request whose reply supplies the access token. It returns true in every case,
     * before the reply arrives and even when offline or when the request fails.
     */
    public static boolean init(Activity basectivity, String clientId, String inputSecretKey) {
        //for facebook init

        FacebookSdk.sdkInitialize(basectivity.getApplicationContext());

        //for appsflyer
        final String  AFDEV_KEY ="YOUR_APPSFLYER_DEV_KEY";

        AppsFlyerLib.getInstance().startTracking(basectivity.getApplication(), AFDEV_KEY);
        // Every later request reads the clientId back from storage under this key.
        Utils.storageTicket(basectivity.getApplicationContext(),"clientId", clientId);
        secretKey = inputSecretKey;

        LansavelUtil.sourceActivity = basectivity;
        temp_accessToken = "";
        liteHttp = LightHttpUtil.initLiteHttp(LansavelUtil.sourceActivity);

        // Offline, both the init request and the key-hash logging are skipped, but the AppsFlyer
        // launch is still tracked below.
        if (Network.isConnected(LansavelUtil.sourceActivity.getApplicationContext())) {

            long time =  System.currentTimeMillis();


            // The mac is the MD5 of the plain concatenation: clientId "abc", time 1000 and secret
            // "k" hash the string "abc1000k". The time is also sent in the query, so the same
            // string can be rebuilt from the URL values plus the secret.
            String encryptmd5 =Utils.getMD5( clientId + time + secretKey );

            String  url =  Utils.baseURL + "/SDK/init.do?clientID=" + clientId + "&time=" + time + "&mac=" + encryptmd5 + "&device=" + Utils.device;


            // The listener runs after init has returned, so a request made right after init may
            // still see a Token stored by an earlier run, or none.
            StringRequest request = new StringRequest( url ).setHttpListener(new HttpListener<String>() {
                @Override
                public void onSuccess(String s, Response<String> response) {
                    // the response carries the access token, so its body is not logged
                    Log.i(TAG, "liteHttp sdk init onSuccess");
                    try {

                        // The body is passed through Utils.decryptBASE64, then URL-decoded as
                        // UTF-8, and the result is cached in Utils.initCache.
                        Utils.initCache = URLDecoder.decode(Utils.decryptBASE64(s),"utf-8");
                        if (Utils.initCache != null && !"".equalsIgnoreCase(Utils.initCache)) {

                            // A missing accessToken throws before anything is stored. A reply with
                            // accessToken but no facebookAppId stores the token and leaves
                            // Utils.FacebookAppID unchanged; the exception is swallowed in both
                            // cases.
                            try {
                                JSONObject jsonObj = new JSONObject(Utils.initCache);
                                Utils.storageTicket(sourceActivity.getApplicationContext(),"Token", jsonObj.getString("accessToken"));
                                Utils.FacebookAppID = jsonObj.getString("facebookAppId");
                            } catch (JSONException e) {
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, Response<String> response) {
                    // Failure is only logged; the stored Token keeps whatever value it had.
                    Log.i(TAG, "liteHttp sdk init  onFailure  message==>" + e.getMessage());
                }

            });

            liteHttp.executeAsync(request);

            // log the signing key hash
            try {
                //Hash key
                PackageInfo info = basectivity.getPackageManager().getPackageInfo(
                        basectivity.getPackageName(),
                        PackageManager.GET_SIGNATURES);
                // Logs one Base64 SHA digest per signing certificate, under the tag "KeyHash:".
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    Log.d("KeyHash:", Base64.encodeToString(md.digest(),
                            Base64.DEFAULT));
                }
            } catch (PackageManager.NameNotFoundException e) {

                e.printStackTrace();

            } catch (NoSuchAlgorithmException e) {

                e.printStackTrace();

            }

        }
        // Runs whether or not the device is online.
        AppsFlyerLib.getInstance().trackAppLaunch(basectivity.getApplicationContext(), AFDEV_KEY);
        return true;
    }

    public static String getLocalAccount(Activity basectivity) {
        String userName = Utils.takeTicket(basectivity.getApplicationContext(), "account");
        if (userName == null || "".equalsIgnoreCase(userName)) {
            userName = "";
        }

        // isTouristSignin recognises tourists only through this rewritten form, so the label and
        // the format must stay in step with it.
        if (userName.endsWith("@android")) {
            userName = GameResource.getStringResourceByName(basectivity.getApplicationContext(), "lansavel_viewstring_touristaccount")+"@"+userName.substring(0,8);
        }

        return userName;
    }


    /**
     * Maps a null stored ticket to "", so callers only need to compare against "".
     */
    public static String getLocalTicket(Activity basectivity) {
        String ticket = Utils.takeTicket(basectivity.getApplicationContext(), "ticket");
        if (ticket == null || "".equalsIgnoreCase(ticket)) {
            ticket = "";
        }
        return ticket;
    }

    /**
     * Signs in, or registers, an external account on a background thread. The outcome is signalled
     * only through the stored ticket and account and through Utils.facebookUserID; the method
     * itself returns at once.
     */
    public static void backendOauthSignup(final Activity basectivity, String oauthId, String oauthSource) {
        // Captured before the request so the server's ptimeString can be compared with it to tell
        // a returning login from a new registration.
        long httpStartTime = System.currentTimeMillis();

        LansavelUtil.sourceActivity = basectivity;

        liteHttp = LightHttpUtil.initLiteHttp(LansavelUtil.sourceActivity);

        String clientId = Utils.takeTicket(basectivity.getApplicationContext(),"clientId");

        String url = Utils.baseURL + "/SDK/oauth.do?clientID=" + clientId + "&token=" + Utils.takeTicket(basectivity.getApplicationContext(),"Token") + "&oauthSource=" + oauthSource + "&oauthId=" + oauthId + "&device=" + Utils.device;

        if (Network.isConnected(sourceActivity.getApplicationContext())) {

            // A separate thread is needed because readUrlByURLConnection blocks until the reply
            // arrives.
            new Thread() {
                public void run() {

                    String clientId = Utils.takeTicket(LansavelUtil.sourceActivity.getApplicationContext(), "clientId");

                    String url = Utils.baseURL + "/SDK/oauth.do?clientID=" + clientId + "&token=" + Utils.takeTicket(LansavelUtil.sourceActivity.getApplicationContext(),"Token") + "&oauthSource=" + oauthSource + "&oauthId=" + oauthId + "&device=" + Utils.device;

                    try {
                        String strResult = Utils.readUrlByURLConnection(url);
                        strResult = URLDecoder.decode(Utils.decryptBASE64(strResult),"utf-8").toString();

                        try {
                            JSONObject jsonObj = new JSONObject(strResult);
                            // An empty userid stores nothing and shows no message; a missing
                            // userid key throws and shows the login_fail message instead.
                            if (!"".equals(jsonObj.getString("userid").toString())) {
                                Utils.storageTicket(LansavelUtil.sourceActivity.getApplicationContext(),"ticket", jsonObj.getString("ticket"));
                                // Stored as oauthId@oauthSource, e.g. "123@facebook", which
                                // isFacebookSignin later matches by suffix.
                                Utils.storageTicket(LansavelUtil.sourceActivity.getApplicationContext(),"account", oauthId + "@" + oauthSource);
                                try {
                                    String ptimeString = jsonObj.getString("ptimeString");
                                    long ptimeDate = DateTime.getLongTime(ptimeString);
                                    Map<String, Object> eventValue = new HashMap<String, Object>();
                                    // An account whose ptime predates this request, e.g. ptime 900
                                    // with a start time of 1000, is logged as a login; a ptime at
                                    // or after the start time is logged as a completed
                                    // registration.
                                    if (ptimeDate < httpStartTime) {
                                        AppsFlyerLib.getInstance().trackEvent(LansavelUtil.sourceActivity.getApplicationContext(), "af_login", eventValue);
                                        AppEventsLogger logger =  AppEventsLogger.newLogger(LansavelUtil.sourceActivity);
                                        logger.logEvent("LOGIN");
                                    } else {
                                        AppsFlyerLib.getInstance().trackEvent(LansavelUtil.sourceActivity.getApplicationContext(), "af_complete_registration", eventValue);
                                        AppEventsLogger logger =  AppEventsLogger.newLogger(LansavelUtil.sourceActivity);
                                        logger.logEvent("fb_mobile_complete_registration");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The message is posted through a main-looper Handler because this
                                // code runs on the worker thread.
                                Utils.showMessage(new Handler(Looper.getMainLooper()), LansavelUtil.sourceActivity.getApplicationContext(),GameResource.getStringResourceByName(LansavelUtil.sourceActivity.getApplicationContext(),"facebook_login_success"));
                            }
                        } catch (JSONException e) {
                            Utils.showMessage(new Handler(Looper.getMainLooper()), LansavelUtil.sourceActivity.getApplicationContext(),GameResource.getStringResourceByName(LansavelUtil.sourceActivity.getApplicationContext(),"login_fail"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Checked after every outcome, including swallowed exceptions; a non-empty
                    // ticket left in storage from an earlier sign-in also counts as success here.
                    if ("".equals(Utils.takeTicket(LansavelUtil.sourceActivity.getApplicationContext(), "ticket"))) {
                        Utils.facebookUserID = ""; // the sign-up failed: ends GameMainActivity's wait for a ticket
                    }

                }
            }.start();
        } else {
            // With no network, failure is signalled at once through the same field.
            Utils.facebookUserID = "";
        }
    }

    /**
     * Sends the user to the login screen (request code 2131) when no ticket is stored, and
     * otherwise to the signed-in screen (request code 2138). Results arrive in the caller's
     * onActivityResult; the ticket is read through sourceActivity, so init must have run.
     */
    public static void showLogin(Activity basectivity) {
        Intent intent = new Intent();

        String ticket = Utils.takeTicket(sourceActivity.getApplicationContext(),"ticket");

        if  ( ticket == null || "".equalsIgnoreCase(ticket) )
        {
            intent.setClassName(basectivity.getApplication(), Utils.GAMEMAINACTIVITY_PATH);
            basectivity.startActivityForResult(intent, 2131);
        }

        else
        {
            intent.setClassName(basectivity.getApplication(), Utils.NUTSPLAYSHOWMAINACTIVITY_PATH);
            basectivity.startActivityForResult(intent, 2138);
        }
    }

    /**
     * Looks up the account linked to an external id. The calling thread blocks, polling every 20
     * ms, until the callback leaves the account name or null in temp_account. It returns null for
     * no account, an empty account, a non-JSON reply or a failed request.
     */
    public static String innerOauthAccount(Activity basectivity, String oauthId, String oauthSource){
        Utils.basectivity = basectivity;
        String clientId = Utils.takeTicket(Utils.basectivity.getApplicationContext(),"clientId");
        temp_action = Utils.baseURL + "/SDK/oauthAccount.do?clientID=" + clientId + "&token=" +  Utils.takeTicket(Utils.basectivity.getApplicationContext(),"Token") + "&oauthSource=" + oauthSource + "&oauthId=" + oauthId + "&device=" + Utils.device;
        temp_account = "";
        StringRequest request = new StringRequest(temp_action).setHttpListener(new HttpListener<String>() {
            @Override
            public void onSuccess(String s, Response<String> response) {
                try {
                    String strResult = URLDecoder.decode(Utils.decryptBASE64(s),"utf-8");
                    // A reply not starting with "{" leaves temp_account at "", which the check
                    // below turns into null.
                    if(strResult.startsWith("{")){
                        JSONObject jsonObj = new JSONObject(strResult);
                        temp_account = jsonObj.getString("account");
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Without this, an empty result would keep the wait loop below spinning, since ""
                // is its pending marker.
                if ("".equals(temp_account)) {
                    temp_account = null;
                }
            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                Log.i(TAG,"liteHttp innerOauthAccount onFailure  message==>"+e.getMessage());
                temp_account = null;
            }
                 });

        liteHttp.executeAsync(request);

        // "" while the lookup runs, null once it found no account
        while ("".equalsIgnoreCase(temp_account)) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        }
        return temp_account;
    }

    /**
     * Opens the pay screen with request code 2132, passing serverId, gameEXT and the stored ticket
     * as the extras "servercode", "gameext" and "ticket".
     */
    public static void showRecharge(Activity basectivity,String serverId, String gameEXT) {
        Intent intent = new Intent();
        intent.putExtra("servercode", serverId);
        intent.putExtra("gameext", gameEXT);
        intent.putExtra("ticket",Utils.takeTicket(sourceActivity.getApplicationContext(),"ticket"));
        intent.setClassName(basectivity.getApplication(), Utils.PAYACTIVITY_PATH);
        basectivity.startActivityForResult(intent, 2132);
    }

    /**
     * Only tourist accounts are sent to the bind screen (request code 2137); any other account
     * just gets the only_tourist_need_bind message.
     */
    public static void showBind(Activity basectivity) {
        if ( isTouristSignin(basectivity) ) {
            Intent intent = new Intent();
            intent.setClassName(basectivity.getApplication(), Utils.BINDACTIVITY_PATH);
            basectivity.startActivityForResult(intent, 2137);
        } else {
            Toast.makeText(basectivity.getApplicationContext(), GameResource.getStringResourceByName(basectivity.getApplicationContext(), "only_tourist_need_bind"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only when the display name starts with the localized tourist label plus "@", as
     * produced by getLocalAccount.
     */
    public static boolean isTouristSignin(Activity basectivity) {
        String userName = LansavelUtil.getLocalAccount(basectivity);

        if (userName.startsWith(GameResource.getStringResourceByName(basectivity.getApplicationContext(), "lansavel_viewstring_touristaccount") + "@")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isFacebookSignin(Activity basectivity) {
        Log.d(TAG,"LansavelUtil.getLocalAccount(basectivity)====>" + LansavelUtil.getLocalAccount(basectivity) );
        if (LansavelUtil.getLocalAccount(basectivity).endsWith("@FACEBOOK") || LansavelUtil.getLocalAccount(basectivity).endsWith("@facebook")) {
            return true;
        } else {
            return false;
        }

    }

    /*
    *  only  bind tourist
    * */
    public static String backendTouristBind(Activity basectivity, String username, String password) {
        // Binds the current tourist to a username and password. It sends the same ANDROID_ID
        // oauthId and "android" source that touristSignin uses, the SHA-1 of the password, and a
        // timestamp, then returns backendService's ticket or result code.
        Utils.basectivity = basectivity;
        LansavelUtil.getLocalTicket(basectivity);

        temp_account = username;
        temp_passwd = Utils.getSHA1(password);

        String oauthSource = "android";
        // Appending "" turns a null ANDROID_ID into the string "null".
        String oauthId = Settings.Secure.getString(basectivity.getContentResolver(), Settings.Secure.ANDROID_ID) + "";

        long timestamp = System.currentTimeMillis();
        temp_action = Utils.baseURL + "/SDK/bind.do?clientID=" + Utils.takeTicket(Utils.basectivity.getApplicationContext(),"clientId") + "&token=" + Utils.takeTicket(Utils.basectivity.getApplicationContext(),"Token") + "&account=" + temp_account + "&passwd=" + temp_passwd + "&oauthSource=" + oauthSource + "&oauthId=" + oauthId + "&time=" + timestamp + "&device=" + Utils.device;

        return backendService();
    }
    /**
     * Sends the SHA-1 of the password in the "second" parameter and returns backendService's
     * ticket or result code; the ticket is not stored here.
     */
    public static String backendSignin(Activity basectivity, String username, String password) {
        Utils.basectivity = basectivity;
        temp_account = username;
        temp_passwd = Utils.getSHA1(password);
        temp_action = Utils.baseURL + "/SDK/backendSignin.do?clientID=" + Utils.takeTicket(Utils.basectivity.getApplicationContext(),"clientId") + "&token=" + Utils.takeTicket(Utils.basectivity.getApplicationContext(),"Token") + "&account=" + temp_account + "&second=" + temp_passwd + "&device=" + Utils.device;
        return backendService();
    }

    /**
     * Returns "-7" without any request when no ticket is stored locally; otherwise it sends both
     * SHA-1 hashes with the ticket and returns backendService's result.
     */
    public static String backendModifyPassword(Activity basectivity, String oldpassword, String newpassword) {
        Utils.basectivity = basectivity;
        String ticket = LansavelUtil.getLocalTicket(basectivity);

        String oldPasswd = Utils.getSHA1(oldpassword);
        String newPasswd = Utils.getSHA1(newpassword);
        if (ticket == null || "".equalsIgnoreCase(ticket)) {
            ticket = "-7";
        } else {
            long   timestamp = System.currentTimeMillis();
            temp_action = Utils.baseURL + "/SDK/modifypassword.do?clientID=" + Utils.takeTicket(Utils.basectivity.getApplicationContext(),"clientId") + "&token=" + Utils.takeTicket(Utils.basectivity.getApplicationContext(),"Token") + "&origin=" + oldPasswd + "&secound=" + newPasswd + "&ticket=" + ticket + "&device="+ Utils.device +"&time=" +timestamp;
            ticket = LansavelUtil.backendService();
        }
        return ticket;
    }

    /**
     * Registers a new account; it builds the same parameters as backendSignin, differing only in
     * endpoint, and returns backendService's result.
     */
    public static String backendSignup(Activity basectivity, String username, String password) {
        Utils.basectivity = basectivity;
        temp_account = username;
        temp_passwd = Utils.getSHA1(password);
        temp_action = Utils.baseURL + "/SDK/backendSignup.do?clientID=" + Utils.takeTicket(Utils.basectivity.getApplicationContext(),"clientId") + "&token=" + Utils.takeTicket(Utils.basectivity.getApplicationContext(),"Token") + "&account=" + temp_account + "&second=" + temp_passwd + "&device="+ Utils.device;
        return backendService();
    }

    /**
     * Sends temp_action and blocks the calling thread until a result arrives. The reply may be
     * "code:payload": code "1" means the payload is decoded JSON carrying the ticket, and any
     * other code is returned as is. A reply with no colon is returned whole, and every failure or
     * empty result becomes "0".
     */
    private static String backendService() {
        temp_ticket = "";
        StringRequest request = new StringRequest(temp_action).setHttpListener(new HttpListener<String>() {
            @Override
            public void onSuccess(String urlResult, Response<String> response) {

                try {
                    if (urlResult.contains(":")) {
                        // Only the first two colon-separated parts are read: "1:a:b" uses "a" as
                        // the payload, "-3:x" returns "-3", and "1:" has no second part, so the
                        // index throws and the result becomes "0".
                        String resultCode = urlResult.split(":")[0];
                        String resultReason = urlResult.split(":")[1];

                        if ("1".equalsIgnoreCase(resultCode)) {
                            String strResult = URLDecoder.decode(Utils.decryptBASE64(resultReason), "utf-8");
                            // A "1" code whose decoded payload is not JSON leaves temp_ticket
                            // empty, which becomes "0" below.
                            if (strResult.startsWith("{")) {
                                JSONObject jsonObj = new JSONObject(strResult);
                                temp_ticket = jsonObj.getString("ticket");
                            }
                        } else {
                            temp_ticket = resultCode;
                        }
                    } else {
                        temp_ticket = urlResult;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if ("".equals(temp_ticket)) {
                    temp_ticket = "0"; // no ticket nor code: a failure to every caller
                }
            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                Log.i(TAG,"liteHttp backendService onFailure  message==>"+e.getMessage());
                // Transport failures also end the wait, with "0".
                temp_ticket = "0";
            }
        });

        liteHttp.executeAsync(request);

        // There is no timeout: the loop ends only once one of the two callbacks has written a
        // non-empty value.
        while (temp_ticket == null || "".equalsIgnoreCase(temp_ticket)) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        }

        return temp_ticket;
    }

    /**
     * Clears only the ticket; the stored account remains, so getLocalAccount and isTouristSignin
     * still reflect the last user.
     */
    public static void markLogout(Activity basectivity) {
        Utils.storageTicket(basectivity,"ticket","");
    }

    /**
     * The callback is registered only when both callbackManager and facebookCallback are non-null,
     * and its results reach facebookCallback only through the caller's CallbackManager.
     */
    public static void showFacebookShareWithCallBack(Activity basectivity, String facebookTitle, String facebookPostUrl, String facebookImageUrl, String facebookDesc,  CallbackManager callbackManager,final FacebookCallback<Sharer.Result> facebookCallback) {
        Log.d(TAG, "showFacebookShareWithCallBack  in ");
        ShareLinkContent content  =  new ShareLinkContent.Builder().setContentUrl( Uri.parse( facebookPostUrl) ).setContentDescription(  facebookDesc).setImageUrl(  Uri.parse( facebookImageUrl )).setContentTitle(facebookTitle).build();
        ShareDialog shareDialog = new ShareDialog(basectivity);

        if ( callbackManager!=null && facebookCallback != null  ){
            shareDialog.registerCallback( callbackManager, facebookCallback);
        }

        shareDialog.show(content);

    }

    public  static  void showFacebookSendWithCallBack(Activity basectivity,   String appLinkUrl,    String previewImageUrl,  CallbackManager callbackManager, FacebookCallback<AppInviteDialog.Result> facebookCallback){
        AppInviteDialog appInviteDialog = new AppInviteDialog(basectivity);
        // When the invite dialog cannot be shown, nothing is displayed and no callback is
        // registered.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(  appLinkUrl )
                    .setPreviewImageUrl( previewImageUrl )
                    .build();

            if ( callbackManager!=null && facebookCallback != null  ) {
                appInviteDialog.registerCallback(callbackManager, facebookCallback);
            }

            appInviteDialog.show(content);
        }
    }

    public  static  void showFacebookRequestWithCallBack(Activity basectivity, String title,   CallbackManager callbackManager, FacebookCallback<GameRequestDialog.Result> facebookCallback) {
        GameRequestContent content;
        content = new GameRequestContent.Builder().setMessage(title).build();
        GameRequestDialog requestDialog = new GameRequestDialog(basectivity);
        // Unlike the share and invite methods, this registers the callback without a null check.
        requestDialog.registerCallback(callbackManager, facebookCallback);
        requestDialog.show(content);
    }

    /**
     * Opens the customer service screen with request code 2133, passing the stored ticket read
     * through sourceActivity.
     */
    public static void showCustomService(Activity basectivity ) {
        Intent intent = new Intent();
        intent.putExtra("ticket", Utils.takeTicket(sourceActivity.getApplicationContext(), "ticket"));
        intent.setClassName(basectivity.getApplication(), Utils.CUSTOMSERVICEACTIVITY_PATH);
        basectivity.startActivityForResult(intent, 2133);

    }


    /**
     * Handles the float menu buttons by resolving their view ids by resource name at each click:
     * "ibHideR" removes every float window and "ibUserCenterR" opens showLogin on sourceActivity.
     * Clicks on any other id are ignored.
     */
    public static class OnMenuButtonClick implements View.OnClickListener {
        private final Context _context;

        public OnMenuButtonClick(Context context) {
            this._context = context;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == _context.getResources().getIdentifier("ibHideR", "id", _context.getPackageName())) {
                floatWindowManager.removeAll();
            } else if (id == _context.getResources().getIdentifier("ibUserCenterR", "id", _context.getPackageName())) {

                LansavelUtil.showLogin(sourceActivity);
            }
        }
    }

    public static String  touristSignin(final Activity basectivity){
        LansavelUtil.sourceActivity = basectivity;
        long httpStartTime = System.currentTimeMillis();

        final String oauthId = Settings.Secure.getString(basectivity.getContentResolver(),Settings.Secure.ANDROID_ID)+"";
        final String oauthSource = "android";
        String clientId = Utils.takeTicket(basectivity.getApplicationContext(),"clientId");
        String url = Utils.baseURL + "/SDK/oauth.do?clientID=" + clientId + "&token=" +  Utils.takeTicket(basectivity.getApplicationContext(),"Token") +"&oauthSource=" + oauthSource + "&oauthId=" + oauthId+"&device="+ Utils.device;

        LansavelUtil.temp_ticket = "";
        StringRequest request = new StringRequest(url).setHttpListener(new HttpListener<String>() {
            @Override
            public void onSuccess(String s, Response<String> response) {

                try {
                    String  strResult = URLDecoder.decode(Utils.decryptBASE64(s),"utf-8").toString();

                    JSONObject jsonObj = new JSONObject(strResult);
                    // An empty userid leaves temp_ticket at "", which becomes "0" below.
                    if (!"".equals(jsonObj.getString("userid").toString())) {
                        Intent intent = new Intent();
                        intent.putExtra("ticket", jsonObj.getString("ticket"));
                        Utils.storageTicket(sourceActivity.getApplicationContext(),"ticket", jsonObj.getString("ticket"));
                        Utils.storageTicket(sourceActivity.getApplicationContext(),"account",oauthId + "@" + oauthSource);
                        temp_ticket = jsonObj.getString("ticket");
                        // temp_ticket is already set, so if userid is not numeric, getInt throws
                        // and the ticket is still returned even though no userid is stored.
                        Utils.storageTicket(sourceActivity.getApplicationContext(),"userid",jsonObj.getInt("userid") + "");
                        try {
                            String ptimeString = jsonObj.getString("ptimeString");
                            long ptimeDate = DateTime.getLongTime(ptimeString);
                            Map<String, Object> eventValue = new HashMap<String, Object>();
                            // Chooses the login or registration event with the same ptime rule as
                            // backendOauthSignup.
                            if ( ptimeDate < httpStartTime ) {
                                AppsFlyerLib.getInstance().trackEvent(sourceActivity.getApplicationContext(), "af_login", eventValue);
                                AppEventsLogger logger =  AppEventsLogger.newLogger(sourceActivity);
                                logger.logEvent("LOGIN");
                            }  else  {
                                AppsFlyerLib.getInstance().trackEvent(sourceActivity.getApplicationContext(), "af_complete_registration", eventValue);
                                AppEventsLogger logger =  AppEventsLogger.newLogger(sourceActivity);
                                logger.logEvent("fb_mobile_complete_registration");
                            }
                        } catch ( Exception e ){
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException | UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                // Needed to end the wait when the reply yielded no ticket, since "" is the pending
                // marker.
                if ("".equals(temp_ticket)) {
                    temp_ticket = "0";
                }
            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                Log.i(TAG,"liteHttp innerOauthAccount onFailure  message==>"+e.getMessage());
                temp_ticket = "0";
            }
        });

        liteHttp.executeAsync(request);

        // Polls until a callback writes the ticket or "0"; as in backendService, there is no
        // timeout.
        while (temp_ticket == null || "".equalsIgnoreCase(temp_ticket)) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        }
        // the ticket is a login credential and is not logged
        Log.d(TAG,"final  return  temp_ticket");
        return  temp_ticket;
    }
}
