/*
 * Shows the signed-in account and offers four actions: enter the game, bind a tourist account,
 * change the password, or log out. Enter game and log out finish the activity with RESULT_OK and a
 * "showLogin" extra; a successful password change does too. Entering the game returns the stored
 * ticket with showLogin "false". Logging out first stores an empty ticket and returns showLogin
 * "true". The password screen is started for a result, and an OK result from it is passed back
 * unchanged, so both screens close together.
 */
package com.lansavel.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.lansavel.gamesdk.demo.R;

public class LansavelShowMainActivity  extends Activity  {

	private String TAG = "LansavelShowMainActivity";
	private LansavelShowMainActivity thisActibity;
    
    /**
     * Empty override: the back key does nothing, so the screen closes only through its buttons.
     */
    @Override
    public void onBackPressed() {
    	
    	
    	
    }

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String val = data.getString("value");

		}

	};

    private View.OnClickListener logoutBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clears the saved session by writing an empty string under the key "ticket" before
			// reporting back.
			Utils.storageTicket(thisActibity,"ticket","");
			Intent data = new Intent();
			data.putExtra("showLogin", "true");
			setResult(RESULT_OK, data);

			thisActibity.finish();

		}
	};
	
    private View.OnClickListener enterGameBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(TAG, "enterGameBtnClickListener  in ");

			Intent intent = new Intent();
			// The ticket is read through LansavelUtil here, while the password-change launch reads
			// it with Utils.takeTicket.
			intent.putExtra("ticket", LansavelUtil.getLocalTicket(thisActibity));
			intent.putExtra("showLogin", "false");
			setResult(RESULT_OK, intent);
			
			finish();
		}
	};

    private View.OnClickListener tourstBindBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			LansavelUtil.showBind(thisActibity);

		}
	};

	private View.OnClickListener modifyPasswordBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String localAccount = LansavelUtil.getLocalAccount(thisActibity);
			// A tourist account is recognised by its prefix, which is the localized tourist label
			// followed by "@". For such an account only a toast is shown and nothing is launched.
			if(localAccount.startsWith(GameResource.getStringResourceByName(thisActibity.getApplicationContext(),"lansavel_viewstring_touristaccount")+"@")){
				Toast.makeText(thisActibity.getApplicationContext(), GameResource.getStringResourceByName(thisActibity.getApplicationContext(),"only_register_account_can_modify_password"),Toast.LENGTH_LONG).show();
			}else{
				
				Intent intent = new Intent(getApplication(), ModifyPasswordActivity.class);
				intent.putExtra("ticket", Utils.takeTicket(thisActibity.getApplicationContext(), "ticket"));

				// Request code 0; onActivityResult ignores the code and looks only at the result
				// code.
				startActivityForResult(intent, 0);
				
			}

		}
	};

	private View.OnClickListener closeBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			System.out.println("GameMainActivity 按下了关闭键   onBackPressed()");

			Intent data = new Intent();
			setResult(Activity.RESULT_CANCELED, data);
			finish();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The layout and view IDs are looked up by name at runtime. The layout must therefore
        // define touristBtn, EnterGameBtn, TouristBindBtn, ModifyPasswordBtn and LogoutBtn, or
        // findViewById returns null.
        setContentView(GameResource.getIdByName(getApplication(), "layout", "lansavel_show_main"));
        // The click listeners read thisActibity; it is assigned here, before any click can arrive.
        thisActibity =this;
        setTheme(R.style.Transparent);
        Button touristBtn = (Button)findViewById(getResources().getIdentifier("touristBtn", "id", getPackageName())); 
		String localAccount = LansavelUtil.getLocalAccount(thisActibity);
		touristBtn.setText(localAccount);
		
		 Button enterGameBtn = (Button)findViewById(getResources().getIdentifier("EnterGameBtn", "id", getPackageName())); 
	       enterGameBtn.setOnClickListener(enterGameBtnClickListener);
	       
	       Button TouristBindBtn = (Button)findViewById(getResources().getIdentifier("TouristBindBtn", "id", getPackageName())); 
	       TouristBindBtn.setOnClickListener(tourstBindBtnClickListener);

			Button ModifyPasswordBtn = (Button)findViewById(getResources().getIdentifier("ModifyPasswordBtn", "id", getPackageName())); 
			ModifyPasswordBtn.setOnClickListener(modifyPasswordBtnClickListener);

			// Only one of the bind and change-password buttons stays visible. Tourist and Facebook
			// sign-ins hide the password change, and every other sign-in hides binding. INVISIBLE
			// keeps the layout space.
			if(LansavelUtil.isTouristSignin(thisActibity)||LansavelUtil.isFacebookSignin(thisActibity)){
				ModifyPasswordBtn.setVisibility(View.INVISIBLE);
			}else{
				TouristBindBtn.setVisibility(View.INVISIBLE);

			}
			
			
	       Button LogoutBtn = (Button)findViewById(getResources().getIdentifier("LogoutBtn", "id", getPackageName())); 
	       LogoutBtn.setOnClickListener(logoutBtnClickListener);
	        
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request code falls into default. Only RESULT_OK is handled: it forwards the
		// child's intent, with the new ticket, as this activity's result and finishes. Any other
		// result leaves this screen showing.
		switch (requestCode) {
			default:
			switch(resultCode){
			case RESULT_OK:
				setResult(Activity.RESULT_OK, data);
				finish();
				break;
			
			}
		}

	}

	
}
