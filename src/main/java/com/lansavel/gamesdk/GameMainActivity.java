/*
 * Shows the sign-in choices (guest, account login, registration, Facebook) and returns a ticket to
 * the activity that started it. Guest sign-in runs in AsyncTasks; account login and registration
 * run in LoginActivity and RegActivity, whose RESULT_OK is passed straight back. Facebook login
 * ends in dealFacebook, which sends the user id to the backend and waits for a stored ticket. Each
 * success path sets RESULT_OK with a "ticket" extra and finishes; Utils.facebookUserID and the
 * stored "ticket" are shared through Utils.
 */
package com.lansavel.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings.Secure;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.litesuits.common.assist.Network;
import com.lansavel.gamesdk.demo.R;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

public class GameMainActivity extends Activity {

	private CallbackManager callbackManager;
	/**
	 * Kept so the inner listeners and tasks can pass this activity to LansavelUtil and
	 * ProgressDialog.
	 */
	private GameMainActivity thisActivity;

	private String TAG = "GameMainActivity";
	/**
	 * Cleared in onActivityResult; the guest button checks touristSigninActionProcessing, which is
	 * a separate flag.
	 */
	private boolean turistSignActionProcessing = false;
	
	/**
	 * Used by NutsFacebokLogin, both for an existing valid token and as the callback for a new
	 * login. On success it asks the Graph API for the current user; a response without "id" or
	 * "name" throws inside the try, so dealFacebook is not called.
	 */
	private FacebookCallback<LoginResult> fblogincb = new FacebookCallback<LoginResult>() {
		public void onSuccess(LoginResult loginResult) {
			if(loginResult!=null){
					
					final AccessToken head=AccessToken.getCurrentAccessToken();
					String uid=head.getUserId();
					GraphRequest request = GraphRequest.newMeRequest(
							AccessToken.getCurrentAccessToken(), 
							new GraphRequest.GraphJSONObjectCallback() {
								@Override
								public void onCompleted(JSONObject object,GraphResponse response) {
									if(object!=null && object.length()!=0){
										try {  
											String id  = object.getString("id"); 
											String name= object.getString("name");
											String email = "";
											if(object.has("email")){
												email = object.getString("email");
												
											}
											// Only the id is passed on; dealFacebook reads it from
											// Utils.facebookUserID.
											Utils.facebookUserID = id;
											dealFacebook();
										} catch (Exception e) { 
											Log.d("facebook:",e.toString());
										}
									}

								}
							});
					request.executeAsync();
				
			}
			
		}

		public void onCancel() {

		}

		public void onError(FacebookException exception) {
			
		}
	};
	
	/**
	 * Set by the guest button and cleared in TouristSigninTast.onPostExecute, so only one guest
	 * sign-in runs at a time.
	 */
	private boolean touristSigninActionProcessing = false;
	
	@SuppressLint("NewApi") protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    thisActivity = this;
	    
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);  

		String facebookApplicationId="";
		
		try {
			// 获取配置文件中的fb appid
			ApplicationInfo app = getApplicationContext().getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			Object appIdObj =  app.metaData == null ? null : app.metaData.get("com.facebook.sdk.ApplicationId");
			String appId;
			if (appIdObj instanceof String) {
				appId = (String)appIdObj;
				// Example: a meta-data value "fb12345" or "FB12345" becomes "12345", while "12345"
				// is kept as is; a missing or non-String value leaves the id empty.
				if(appId.toLowerCase(Locale.ROOT).startsWith("fb")){
					facebookApplicationId = appId.substring(2);
				} else {
					facebookApplicationId = appId;
				}
			}

			
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// Facebook is set up only when an id was found; otherwise callbackManager stays null and
		// NutsFacebokLogin can only use an existing token.
		if(facebookApplicationId!=null && !"".equalsIgnoreCase(facebookApplicationId)){
		    try{
		   
					FacebookSdk.sdkInitialize(getApplicationContext());
					  callbackManager = CallbackManager.Factory.create();
					  LoginManager.getInstance().registerCallback(callbackManager, 
					      new FacebookCallback<LoginResult>() {
					  
					    private ProfileTracker mProfileTracker;
					    
					    @Override
					    public void onSuccess(LoginResult loginResult) {
					    	Profile profile = Profile.getCurrentProfile();
					           // Right after login the profile may not be loaded yet; the tracker
					           // waits for it, hands over its id and stops itself after the first
					           // change.
					           if (profile == null) {
					                mProfileTracker = new ProfileTracker() {
					                    @Override
					                    protected void onCurrentProfileChanged(Profile profile, Profile newProfile) {
					                    	
					                    	Utils.facebookUserID = "" + newProfile.getId(); 
					                    	
					                    	dealFacebook();
					                        mProfileTracker.stopTracking();
					                    }
					                };
					                mProfileTracker.startTracking();
					           } else {
					               
					        	   Utils.facebookUserID = profile.getId(); 
					        	   dealFacebook();

					           }
					      
						}

					    @Override
					    public void onCancel() {
					    }

					    @Override
					    public void onError(FacebookException error) {
					    }
				  });
		    	
		    } catch(Exception e){
		    	e.printStackTrace();
		    }
		}
	    setContentView(GameResource.getIdByName(getApplicationContext(), "layout", "lansavel_login_main"));
	    setTheme(R.style.Transparent);


		
		// 游客
		Button touristBtn = (Button) findViewById(getResources().getIdentifier(
			"touristBtn", "id", getPackageName()));
		 // Buttons are looked up by id name, so the layout must define touristBtn, LoginBtn,
		 // RegBtn and fb_Btn.
		 touristBtn.setOnClickListener(touristBtnClickListener);
		  
		 // 登录
		 Button LoginBtn = (Button) findViewById(getResources().getIdentifier(
			"LoginBtn", "id", getPackageName()));
		 LoginBtn.setOnClickListener(loginBtnClickListener);
		 
		 // 注册用户
		 Button RegBtn = (Button) findViewById(getResources().getIdentifier(
			"RegBtn", "id", getPackageName()));
		 RegBtn.setOnClickListener(regBtnClickListener);
		 
		 // faceBook
		 Button facebook = (Button) findViewById(getResources().getIdentifier(
			 "fb_Btn", "id", getPackageName()));
		 facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 先做facebook登录偵測
		       NutsFacebokLogin(callbackManager);
			}
		 });
		 
		 
		  
		 
		  
	}
	
	/**
	 * A current, unexpired access token is used directly by calling fblogincb.onSuccess, with no
	 * login screen. Otherwise, if callbackManager exists, fblogincb is registered and the Facebook
	 * login screen opens asking only for public_profile; its result comes back through
	 * onActivityResult.
	 */
	public void NutsFacebokLogin(CallbackManager GcallbackManager)
	{
	    /* 如果ACCESS_TOKEN不為空，就直接做登入，否則產生一個facebook登入框 */
	    AccessToken accessToken = AccessToken.getCurrentAccessToken();
	    if (accessToken != null && !accessToken.isExpired()) {
	      fblogincb.onSuccess(new LoginResult(
	          accessToken, accessToken.getPermissions(), accessToken.getDeclinedPermissions()));
	    } else if (GcallbackManager != null) {
	      LoginManager manager = LoginManager.getInstance();
	      manager.registerCallback(GcallbackManager, fblogincb);
	      manager.logInWithReadPermissions(GameMainActivity.this, Arrays.asList("public_profile"));
	    }
	}
	
	
	/**
	 * Sends the Facebook user id to the backend, then waits for a ticket under the "ticket" key in
	 * Utils storage. The loop sleeps 20 ms between reads, blocking the calling thread, and ends
	 * when a non-empty ticket appears or Utils.facebookUserID becomes empty. With a ticket the
	 * activity returns it with RESULT_OK and closes.
	 */
	private void dealFacebook(){
		
		if(Utils.facebookUserID!=null && !"".equalsIgnoreCase(Utils.facebookUserID)){

		    LansavelUtil.backendOauthSignup(thisActivity, Utils.facebookUserID, "facebook");

			String  ticket = Utils.takeTicket(getApplicationContext(), "ticket");
			while( (ticket==null || "".equalsIgnoreCase(ticket)) && !"".equalsIgnoreCase(Utils.facebookUserID)){
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ticket = Utils.takeTicket(getApplicationContext(), "ticket");
			}

			if(ticket!=null && !"".equalsIgnoreCase(ticket)){
				Intent data = new Intent();
				data.putExtra("ticket", ticket);
				
		       // 设置返回数据   
		       this.setResult(Activity.RESULT_OK, data);   
		       // 关闭Activity   
		       this.finish();  
			}  
		}
	
	}
	@Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		turistSignActionProcessing = false;
		
		// Results for this request code go to callbackManager, which calls the registered
		// FacebookCallback; the other results come from LoginActivity or RegActivity, started with
		// request code 0.
		if (requestCode == 0xface) {  
			super.onActivityResult(requestCode, resultCode, data);
			callbackManager.onActivityResult(requestCode, resultCode, data);
		} else {
	      switch(resultCode)
	      {
	    	// 判断登录返回的结果
		    case Activity.RESULT_OK:
		    	// Passes the child's Intent and its "ticket" extra on to this activity's caller;
		    	// any other result code keeps this screen open.
		    	setResult(Activity.RESULT_OK, data);
		    	GameMainActivity.this.finish();
		    	break;
		    default:
			      break;
	      }
		}

	}
  	
  	
  	private OnClickListener touristBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A tap that isFastDoubleClick reports as a repeat is ignored.
			if(!Utils.isFastDoubleClick()){
				 
				if(Network.isConnected(getApplicationContext())){

					if(!touristSigninActionProcessing){
						touristSigninActionProcessing = true;
						 
						// Both tasks use the default AsyncTask executor, which runs background
						// work one task at a time, so the sign-in work runs before the account
						// binding.
						new TouristSigninTast().execute();

						new TouristBindAccountTast().execute();
					} else {
						Utils.showToastWithoutHandler(getApplicationContext(), "action_in_porcessing");
					}
					
				} else {
					Utils.showToastWithoutHandler(getApplicationContext(), "no_networking"); 
				}
			}
		}

	};
	
	
	class TouristBindAccountTast extends AsyncTask<Void, Integer, Void> {
		protected void onPreExecute() {
			 super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {

			String android_id = Secure.getString(GameMainActivity.this.thisActivity.getContentResolver(), Secure.ANDROID_ID);
			
			// Example: if ANDROID_ID is null, appending "" turns it into the string "null", so
			// innerOauthAccount never receives null.
			android_id+="";
			
			// A non-empty result is stored as "account"; a null or empty one leaves the stored
			// account as it was.
			String regAccount = LansavelUtil.innerOauthAccount(GameMainActivity.this.thisActivity, android_id, "android");
			
			if(regAccount!=null && !"".equalsIgnoreCase(regAccount)){
				Utils.storageTicket(GameMainActivity.this.thisActivity.getApplicationContext(), "account", regAccount);
			}
			
			return null;
		}

	}
	
	/**
	 * Guest sign-in: a progress dialog is shown on the UI thread, LansavelUtil.touristSignin runs
	 * in the background, and the result is handled back on the UI thread.
	 */
	class TouristSigninTast extends AsyncTask<Void, Integer, Void> {

	    String ticket;

		protected void onPreExecute() {
			 super.onPreExecute();

			 // Kept in the activity field dialog so onPostExecute can dismiss it.
			 dialog = ProgressDialog.show(GameMainActivity.this.thisActivity,null,
					 GameResource.getStringResourceByName(getApplicationContext(), "lansavel_viewstring_signining"),  false);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			ticket = LansavelUtil.touristSignin(GameMainActivity.this.thisActivity);
			return null;
		}

		protected void onPostExecute(Void result) {
			if(dialog!=null){
				dialog.dismiss();
			}
			
			// The ticket must be longer than 5 characters: "abc12" fails and "abc123" passes.
			if(ticket!=null && ticket.length()>5){

				// When the account is still a guest account, a reminder toast is shown before
				// closing.
				if(LansavelUtil.isTouristSignin(GameMainActivity.this.thisActivity)){
					Utils.showToastWithoutHandler(getApplicationContext(), "tourist_signin_alert");
				} 

				Intent data 	= new Intent();
				 data.putExtra("ticket", ticket);
			      // 设置返回数据   
			     GameMainActivity.this.setResult(Activity.RESULT_OK, data);   

				// Clearing the flag and Utils.LoginMainShown before finish lets the choice screen
				// be opened again later.
				touristSigninActionProcessing = false;
				Utils.LoginMainShown = false;
				GameMainActivity.this.finish();
			} else {
				Utils.showToastWithoutHandler(GameMainActivity.this.thisActivity.getApplicationContext(), "login_fail");
				// Resetting the flag on failure lets the guest button be tapped again.
				touristSigninActionProcessing = false;
			}

		}

	}
  	
  	

  	private ProgressDialog dialog=null;
  	
  	private OnClickListener loginBtnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {

			Intent data = new Intent(getApplication(),LoginActivity.class);			
			// Request code 0 sends the result to the default branch of onActivityResult.
			startActivityForResult(data, 0);
		}
	};

	private OnClickListener regBtnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {

			Intent data = new Intent(getApplication(),RegActivity.class);			
			startActivityForResult(data, 0);

		}
	};
  	
	private OnClickListener closeBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			System.out.println("GameMainActivity 按下了关闭键   onBackPressed()");  

			Intent data = new Intent();

			// Returns RESULT_CANCELED with an empty Intent and closes.
			setResult(Activity.RESULT_CANCELED, data);

			finish();

		}
	};



    /**
     * Left empty without calling super, so the back key does not close this screen.
     */
    @Override
    public void onBackPressed() {

    }	
	
  	
  //处理返回的handler
  	@SuppressLint("HandlerLeak") Handler handler = new Handler(){
  		public void handleMessage(Message msg) { 
              super.handleMessage(msg);               
              Bundle data = msg.getData();
              String val = data.getString("value");

  		}
     };

}
