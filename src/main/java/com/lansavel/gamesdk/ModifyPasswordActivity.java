/*
 * Collects the current and new password, checks them locally, then sends them to the backend and
 * acts on the reply. The click listener validates the input and starts a new myAsyncTast. The task
 * shows a progress dialog and calls LansavelUtil.backendModifyPassword off the UI thread. Through
 * publishProgress it then returns to the UI thread, dismisses the dialog and branches on the
 * reply. A 32-character reply is saved as the new ticket and returned with RESULT_OK. The dialog
 * field is shared between the task's callbacks.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ModifyPasswordActivity extends Activity {
	private String TAG = "RegActivity";
	/**
	 * Context for the progress dialog and the backend call; assigned in onCreate.
	 */
	private Activity thisActivity;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String val = data.getString("value");

		}

	};

	/**
	 * Returns RESULT_CANCELED with an empty intent.
	 */
	private View.OnClickListener closeBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			System.out.println("TouristBindActivity 按下了关闭键   onBackPressed()");
			Intent data = new Intent();
			setResult(Activity.RESULT_CANCELED, data);
			finish();

		}

	};

	private View.OnClickListener modifyPasswordBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			EditText OriginPasswordField = (EditText) findViewById(getResources().getIdentifier("OriginPasswordField", "id", getPackageName()));
			String originPassword = OriginPasswordField.getText().toString();
			EditText passwdField = (EditText) findViewById(getResources().getIdentifier("passwdField", "id", getPackageName()));
			String inputPassword = passwdField.getText().toString();
			EditText repeatPasswdField = (EditText) findViewById(getResources().getIdentifier("repeatPasswdField", "id", getPackageName()));
			// Only the repeat field is trimmed here; the new password is checked and passed to the
			// task as typed.
			String reputInputPassword = repeatPasswdField.getText().toString().trim();

			// The origin password, trimmed, and the new one, as typed, must be 6 to 14 word
			// characters (letters, digits, underscore). Checks run in order and only the first
			// failing one shows a toast.
			if (originPassword == null || !originPassword.trim().matches("\\w{6,14}")) {
				Toast.makeText(getApplicationContext(), GameResource.getStringResourceByName(getApplicationContext(), "status_origin_password_format_invalid"),
						Toast.LENGTH_LONG).show();
			}

			else if (inputPassword == null || !inputPassword.matches("\\w{6,14}")) {
				Toast.makeText(getApplicationContext(), GameResource.getStringResourceByName(getApplicationContext(), "status_passwd_format_invalid"),
						Toast.LENGTH_LONG).show();
			}
			else {
				// Example: new password "secret12" with repeat " secret12 " gives the trimmed
				// repeat "secret12", which matches, so the task starts. A repeat of "secret13"
				// shows the password_verify_fail toast instead.
				if (reputInputPassword.equals(inputPassword.trim())) {
					// The origin password is sent trimmed and the new one as typed. Having matched
					// \w, the new password contains no spaces.
					new myAsyncTast(originPassword.trim(), inputPassword).execute();

				} else {
					Toast.makeText(getApplicationContext(),
							GameResource.getStringResourceByName(getApplicationContext(), "password_verify_fail"), Toast.LENGTH_LONG).show();

				}

			}

		}

	};

	/**
	 * Shared by onPreExecute, which creates it, and onProgressUpdate, which dismisses it; null
	 * until the first task runs.
	 */
	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// As on the main screen, views are found by name, so the layout must define each ID used
		// here.
		setContentView(GameResource.getIdByName(getApplication(), "layout", "lansavel_modifypassword"));

		Button CloseBtn = (Button) findViewById(getResources().getIdentifier("CloseBtn", "id", getPackageName()));
		CloseBtn.setOnClickListener(closeBtnClickListener);

		Button ModifyPasswordBtn = (Button) findViewById(getResources().getIdentifier("ModifyPasswordBtn", "id", getPackageName()));
		ModifyPasswordBtn.setOnClickListener(modifyPasswordBtnClickListener);
		this.thisActivity = this;

		Button loginedAccountBtn =  (Button) findViewById(getResources().getIdentifier("loginedAccountBtn", "id", getPackageName()));
		String localAccount = LansavelUtil.getLocalAccount(this);
		loginedAccountBtn.setText(localAccount);

	}

	/**
	 * Calling super finishes the activity with Activity's default result, RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.out.println("MainActivity 按下了back键   onBackPressed()");

	}

	/**
	 * Runs one password change. A fresh instance is made on each valid click, because an AsyncTask
	 * can be executed only once. bindResult is set before publishProgress is called, so
	 * onProgressUpdate sees the reply.
	 */
	class myAsyncTast extends AsyncTask<Void, Integer, Void> {
		String originPassword;
		String inputPassword;
		String bindResult;

		public myAsyncTast(String originPassword, String inputPassword) {
			this.originPassword = originPassword;
			this.inputPassword = inputPassword;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground starts; the dialog stays up until the
			// reply arrives.
			dialog = ProgressDialog.show(thisActivity, null, GameResource.getStringResourceByName(getApplicationContext(), "action_in_porcessing"), false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			bindResult = LansavelUtil.backendModifyPassword(thisActivity, originPassword, inputPassword);
			// Progress value 1 hands the reply to the UI thread. onPostExecute is not overridden,
			// so all handling happens in onProgressUpdate.
			publishProgress(1);

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			dialog.dismiss();

			// Only the value 1 is ever published, so this branch runs once per task.
			if (values[0] == 1) {
				// the result is a ticket on success, so only its length is logged
				Log.d(TAG, "modifyPasswordBtnClickListener modifyPasswordResult length==>" + (bindResult == null ? -1 : bindResult.length()) + "<==");
				// 1. password modified, a new ticket is returned
				if (bindResult != null && bindResult.length() == 32) {
					// Success: the reply is saved under "ticket", a toast is shown, and the reply
					// is returned as the "ticket" extra. The activity then finishes, and the main
					// screen forwards the result.
					Intent intent = new Intent();
					Utils.storageTicket(getApplicationContext(), "ticket", bindResult);
					Utils.showToastWithoutHandler(getApplicationContext(), "status_modify_password_success");
					intent.putExtra("ticket", bindResult);
					setResult(Activity.RESULT_OK, intent);
					finish();

				}
				// 2. origin_password_invalid
				else if (bindResult != null && "-3".equalsIgnoreCase(bindResult.trim())) {
					// The reply is trimmed and compared ignoring case, so " -3\n" also lands here;
					// the screen stays open.
					Utils.showToastWithoutHandler(getApplicationContext(), "status_origin_password_invalid");

				}
				// 3. login_with_account
				else if (bindResult != null && "-7".equalsIgnoreCase(bindResult.trim())) {
					Utils.showToastWithoutHandler(getApplicationContext(), "status_login_with_account");

				}
				// 4. modify_fail
				else {
					// A null reply, any other length, or any code other than -3 and -7 ends here.
					// The screen stays open for another try.
					Utils.showToastWithoutHandler(getApplicationContext(), "status_modify_password_fail");

				}

			}
		}

	}

}
