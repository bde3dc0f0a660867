/*
 * Collects a new account name and password, checks them on the device, and registers them through
 * LansavelUtil.backendSignup on an AsyncTask. onCreate binds the close and sign-up buttons, which
 * it finds by name. The sign-up listener validates the three fields and starts myAsyncTast, whose
 * reply is handled on the main thread in onProgressUpdate. A 32-character reply counts as a
 * ticket: it is stored with the account, reported to AppsFlyer and returned in a RESULT_OK intent.
 * Known negative codes map to their own toasts.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import static com.lansavel.gamesdk.GameResource.getStringResourceByName;
import static com.lansavel.gamesdk.Utils.showToastWithoutHandler;
import static com.lansavel.gamesdk.Utils.storageTicket;

/**
 * 注册类
 *
 */
public class RegActivity extends Activity {
    private String TAG = "RegActivity";
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            String value = b.getString("value");
        }
    };
    /**
     * Holds the most recently started registration task; each valid tap on the sign-up button
     * replaces it.
     */
    private myAsyncTast tast;
    /**
     * Set in onCreate so that listeners and the task, where "this" is the inner object, can pass
     * the activity as the window context for ProgressDialog and as the context for the backend
     * call.
     */
    private Activity thisActivity;
    private OnClickListener closeBtnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            System.out.println("GameMainActivity 按下了关闭键   onBackPressed()");
            Intent data = new Intent();
            // An empty data intent goes back with RESULT_CANCELED, so the caller learns that the
            // screen closed without registering.
            RegActivity.this.setResult(RESULT_CANCELED, data);
            RegActivity.this.finish();
        }
    };
    private OnClickListener signinBtnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            EditText accountField = (EditText) findViewById(getResources()
                    .getIdentifier("accountField", "id", getPackageName()));
            String inputAccount = accountField.getText().toString();

            EditText passwdField = (EditText) findViewById(getResources()
                    .getIdentifier("passwdField", "id", getPackageName()));
            String inputPassword = passwdField.getText().toString();

            EditText repeatPasswdField = (EditText) findViewById(getResources()
                    .getIdentifier("repeatPasswdField", "id", getPackageName()));
            String reputInputPassword = repeatPasswdField.getText().toString();

            // The account is trimmed before matching, so it must be 6 to 14 word characters
            // (letters, digits, underscore). "ab_123" passes, while "abc12" and "ab 1234" fail.
            if (inputAccount == null || !inputAccount.trim().matches("\\w{6,14}")) {
                Toast.makeText(getApplicationContext(),
                        getStringResourceByName(getApplicationContext(), "status_account_format_invalid"),
                        Toast.LENGTH_LONG).show();
                return;
            }
            // The password is checked without trimming, so a leading or trailing space makes it
            // fail the same 6-to-14 rule.
            if (inputPassword == null || !inputPassword.matches("\\w{6,14}")) {
                Toast.makeText(getApplicationContext(),
                        getStringResourceByName(getApplicationContext(), "status_passwd_format_invalid"),
                        Toast.LENGTH_LONG).show();
                return;
            }

            // The repeat must match exactly, including case and spaces, and only then does a task
            // start.
            if (reputInputPassword.equals(inputPassword)) {
                // The task gets the account as typed. It is trimmed only when sent to the backend,
                // and the text as typed is what gets stored as "account" on success.
                tast = new myAsyncTast(inputAccount, inputPassword);
                tast.execute();
            } else {
                Toast.makeText(getApplicationContext(),
                        getStringResourceByName(getApplicationContext(), "password_verify_fail"),
                        Toast.LENGTH_LONG).show();
            }

        }
    };

    private ProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏
        // The layout and views are resolved by name at runtime. If "lansavel_signup" lacks
        // CloseBtn or signupBtn, findViewById returns null and setOnClickListener throws.
        setContentView(GameResource.getIdByName(getApplication(), "layout", "lansavel_signup"));
        Button CloseBtn = (Button) findViewById(getResources().getIdentifier("CloseBtn", "id", getPackageName()));
        CloseBtn.setOnClickListener(closeBtnClickListener);
        Button signupBtn = (Button) findViewById(getResources().getIdentifier("signupBtn", "id", getPackageName()));
        signupBtn.setOnClickListener(signinBtnClickListener);
        thisActivity = RegActivity.this;
    }

    // 重写系统后退键监听方法
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.out.println("MainActivity 按下了back键   onBackPressed()");
    }

    class myAsyncTast extends AsyncTask<Void, Integer, Void> {
        String ticket;
        String inputAccount;
        String inputPassword;

        public myAsyncTast(String account, String password) {
            inputAccount = account;
            inputPassword = password;
        }

        /**
         * Shows the progress dialog on the main thread before the backend call; onProgressUpdate
         * dismisses it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            // 显示进度对话框，需要在主线程中执行
            dialog = ProgressDialog.show(thisActivity, null,
                    getStringResourceByName(getApplicationContext(), "lansavel_viewstring_signuping"), false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread. The reply is kept in a field because it is handled in
            // onProgressUpdate, reached through publishProgress(1), and not in onPostExecute.
            ticket = LansavelUtil.backendSignup(thisActivity, inputAccount.trim(), inputPassword);
            // 发布进度
            publishProgress(1);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The dialog is dismissed before the reply is checked, so it closes whatever the
            // outcome.
            dialog.dismiss();
            if (values[0] == 1) {
                // Success is judged only by length: a 32-character string is taken as the ticket,
                // and any other value as a status code.
                if (ticket != null && ticket.length() == 32) {
                    Intent intent = new Intent();
                    intent.putExtra("ticket", ticket);

                    storageTicket(getApplicationContext(), "ticket", ticket);
                    storageTicket(getApplicationContext(), "account", inputAccount);
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    // Reports a completed-registration event to AppsFlyer with an empty value map.
                    AppsFlyerLib.getInstance().trackEvent(getApplicationContext(),
                            AFInAppEventType.COMPLETE_REGISTRATION, eventValue);

                    setResult(RESULT_OK, intent);
                    showToastWithoutHandler(getApplicationContext(), "signup_success");
                    RegActivity.this.finish();
                } else if (ticket != null && "-14".equalsIgnoreCase(ticket)) {
                    showToastWithoutHandler(getApplicationContext(), "status_account_format_invalid");
                } else if (ticket != null && "-16".equalsIgnoreCase(ticket)) {
                    showToastWithoutHandler(getApplicationContext(), "status_passwd_format_invalid");
                } else if (ticket != null && "-1".equalsIgnoreCase(ticket)) {
                    showToastWithoutHandler(getApplicationContext(), "status_account_exist");
                } else {
                    showToastWithoutHandler(getApplicationContext(), "singup_fail");
                }
            }
        }
    }
}
