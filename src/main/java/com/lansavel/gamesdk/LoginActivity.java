/*
 * Collects an account name and password, signs in through LansavelUtil.backendSignin off the UI
 * thread and returns the ticket to the caller. The sign-in button checks the input, then starts
 * myAsyncTast, which shows a progress dialog, calls the backend, and on success stores the ticket
 * and account through Utils before finishing with RESULT_OK. The close button finishes with
 * RESULT_CANCELED.
 */
package com.lansavel.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class LoginActivity extends Activity {

	private String TAG = "LoginActivity";

	/**
	 * Set at the end of onCreate; myAsyncTast uses it for the progress dialog and the backend
	 * call.
	 */
	private Activity thisActivity;
	// 处理返回的handler
	@SuppressLint("HandlerLeak") Handler handler = new Handler(){
		public void handleMessage(Message msg) { 
            super.handleMessage(msg);               
            Bundle data = msg.getData();
            String val = data.getString("value");

			Log.i(TAG, "请求结果:" + val);
		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);  

		setContentView(GameResource.getIdByName(getApplication(), "layout", "lansavel_signin"));

		Button CloseBtn = (Button) findViewById(getResources().getIdentifier(
			"CloseBtn", "id", getPackageName()));  
		 CloseBtn.setOnClickListener(closeBtnClickListener);
		 
		 Button signinBtn = (Button) findViewById(getResources().getIdentifier(
				"signinBtn", "id", getPackageName()));  
		 signinBtn.setOnClickListener(signinBtnClickListener);
	    
		 thisActivity = this;
	}
	
	
	
  @Override
  public void onBackPressed() {
     // Calling super closes the screen, and with no result set the caller gets RESULT_CANCELED.
     super.onBackPressed();

	 System.out.println("按下了back键   onBackPressed()");  
  }
  
  
	private OnClickListener closeBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			System.out.println("GameMainActivity 按下了关闭键   onBackPressed()");  
			
			Intent data = new Intent();
			
			// GameMainActivity's default branch ignores RESULT_CANCELED, so its choice screen
			// stays open.
			setResult(Activity.RESULT_CANCELED, data);
			
			finish();
			
		}
	};

	
	private OnClickListener signinBtnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The fields are looked up on every tap, so the current text is read.
			EditText Account = (EditText) findViewById(getResources().getIdentifier(
    				"accountField", "id", getPackageName()));
		    String inputAccount = Account.getText().toString();
  		 
  		
  		 EditText Password = (EditText) findViewById(getResources().getIdentifier(
		    				"passwdField", "id", getPackageName()));
  		 
  		 String inputPassword = Password.getText().toString();
  		 

  		 
		 // Example: "player_01" passes as nine word characters, while "abc" (too short) and "my
		 // name" (space) fail; leading and trailing spaces are trimmed before the match.
		 if(inputAccount==null || !inputAccount.trim().matches("\\w{6,14}")){
			 Toast.makeText(getApplicationContext(), 
					 GameResource.getStringResourceByName(getApplicationContext(), "account_password_verify_fail"), Toast.LENGTH_LONG).show();
			 return;
		 }

  		 // Only the length is checked, so any password of at least 6 characters passes.
  		 if(inputPassword==null|| inputPassword.length()<6){
  			 Toast.makeText(getApplicationContext(), 
					 GameResource.getStringResourceByName(getApplicationContext(), "account_password_verify_fail"), Toast.LENGTH_LONG).show();
  			 return;
  		 }
  		
  		 // Each tap that passes both checks starts its own task.
  		 new myAsyncTast(inputAccount, inputPassword).execute();
  		 
		}
	};
	

	 	/**
	 	 * Shared by the running tasks; onProgressUpdate dismisses it.
	 	 */
	 	private ProgressDialog dialog=null;
	class myAsyncTast extends AsyncTask<Void, Integer, Void> {

		String inputAccount;
		String inputPassword;
	    String ticket;

		public myAsyncTast(String inputAccount, String inputPassword){
			this.inputAccount = inputAccount;
			this.inputPassword = inputPassword;
		}

		protected void onPreExecute() {
			 super.onPreExecute();			 				

			 dialog = ProgressDialog.show(thisActivity,null,
					 GameResource.getStringResourceByName(getApplicationContext(), "lansavel_viewstring_signining"),  false);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// backendSignin gets the trimmed account and the password as typed; publishProgress(1)
			// moves the result handling to onProgressUpdate on the UI thread.
			ticket = LansavelUtil.backendSignin(LoginActivity.this.thisActivity, inputAccount.trim(), inputPassword);
			publishProgress(1);
			return null;
		}
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
			dialog.dismiss();
			
			if(values[0] == 1){
			   // the ticket is a login credential and is not logged
			   Log.i(TAG, "signinBtnClickListener");
				// Same rule as the guest sign-in: more than 5 characters, so "abc123" passes and
				// "abc12" fails.
				if(ticket!=null && ticket.length()>5){

					Intent data = new Intent();
					data.putExtra("ticket", ticket);
				    // Stored under "ticket" and "account" for later reads through
				    // Utils.takeTicket; the account is stored as typed, before trimming.
				    Utils.storageTicket(getApplicationContext(), "ticket", ticket);
				    Utils.storageTicket(getApplicationContext(), "account", inputAccount);

				    setResult(Activity.RESULT_OK, data);

				    finish();
				} else {
					// On failure the dialog is gone but the screen stays open, so the user can try
					// again.
					Toast.makeText(getApplicationContext(), GameResource.getStringResourceByName(getApplicationContext(), "account_password_verify_fail"), Toast.LENGTH_LONG).show();
				}
			}

		}

	}

	
}
