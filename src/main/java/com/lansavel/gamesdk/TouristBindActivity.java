/*
 * Binds the current guest session to a new account name and password. onCreate shows the locally
 * stored account on loginedAccountBtn and wires the close and submit buttons. The submit listener
 * checks the lengths and the repeated password, then starts myAsyncTast, which calls
 * LansavelUtil.backendTouristBind off the main thread and handles the reply in onProgressUpdate. A
 * reply of "1" stores the new account and finishes with RESULT_OK, while "-1" and "-8" get their
 * own toasts.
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

import static com.lansavel.gamesdk.GameResource.getStringResourceByName;
import static com.lansavel.gamesdk.Utils.showToastWithoutHandler;
import static com.lansavel.gamesdk.Utils.storageTicket;

/**
 * 游客绑定类
 */
public class TouristBindActivity extends Activity {
    private String TAG = "TouristBindActivity";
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
     * Kept so that the dialog and the backend call, which are made from inner classes, get the
     * activity as their context.
     */
    private Activity thisActivity;
    private OnClickListener closeBtnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            System.out.println("TouristBindActivity 按下了关闭键   onBackPressed()");
            Intent data = new Intent();
            // An empty intent goes back with RESULT_CANCELED, so the caller sees that no binding
            // was made.
            TouristBindActivity.this.setResult(RESULT_CANCELED, data);
            TouristBindActivity.this.finish();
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
            String reputInputPassword = repeatPasswdField.getText().toString().trim();

            // Only length is checked, on the text as typed. Each field needs at least 6
            // characters, with no upper bound and no character rule, so "abcde" fails and "a b c "
            // passes.
            if (inputAccount == null || inputPassword == null || inputPassword.length() <= 5 ||
                    inputAccount.length() <= 5) {
                Toast.makeText(getApplicationContext(), getStringResourceByName(getApplicationContext(),
                        "account_password_verify_fail"), Toast.LENGTH_LONG).show();
                return;
            }
            // Both sides are trimmed before they are compared, but the password is sent untrimmed.
            // "abc123 " with the repeat "abc123" matches and sends "abc123 ".
            if (reputInputPassword.equals(inputPassword.trim())) {
                // The account is trimmed before it reaches the task, so the trimmed name is both
                // sent and stored.
                new myAsyncTast(inputAccount.trim(), inputPassword).execute();
            } else {
                Toast.makeText(getApplicationContext(), getStringResourceByName(getApplicationContext(),
                        "password_verify_fail"), Toast.LENGTH_LONG).show();
            }

        }
    };
    private ProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏
        setContentView(GameResource.getIdByName(getApplication(), "layout", "lansavel_touristbind"));
        Button CloseBtn = (Button) findViewById(getResources().getIdentifier("CloseBtn", "id", getPackageName()));
        CloseBtn.setOnClickListener(closeBtnClickListener);
        Button signupBtn = (Button) findViewById(getResources().getIdentifier("signupBtn", "id", getPackageName()));
        signupBtn.setOnClickListener(signinBtnClickListener);
        thisActivity = TouristBindActivity.this;
        Button loginedAccountBtn = (Button) findViewById(getResources().getIdentifier("loginedAccountBtn", "id", getPackageName()));
        // Shows which account the guest is signed in as, read through
        // LansavelUtil.getLocalAccount.
        String localAccount = LansavelUtil.getLocalAccount(this);
        loginedAccountBtn.setText(localAccount);
    }

    // 重写系统后退键监听方法
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.out.println("MainActivity 按下了back键   onBackPressed()");
    }

    class myAsyncTast extends AsyncTask<Void, Integer, Void> {
        String bindResult;
        String inputAccount;
        String inputPassword;

        public myAsyncTast(String account, String password) {
            inputAccount = account;
            inputPassword = password;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // 显示进度对话框，需要在主线程中执行
            dialog = ProgressDialog.show(thisActivity, null,
                    getStringResourceByName(getApplicationContext(), "action_in_porcessing"), false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread. The reply is kept in a field for onProgressUpdate,
            // which publishProgress(1) triggers on the main thread.
            bindResult = LansavelUtil.backendTouristBind(thisActivity, inputAccount, inputPassword);
            // 发布进度
            publishProgress(1);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Dismissed first, so the dialog closes on every reply.
            dialog.dismiss();
            if (values[0] == 1) {
                // Replies are trimmed before they are compared, so "1\n" also counts as success.
                if (bindResult != null && "1".equalsIgnoreCase(bindResult.trim())) {
                    Intent intent = new Intent();
                    // Only the stored account changes; the stored ticket is left as it is, and the
                    // result intent carries no extras.
                    storageTicket(getApplicationContext(), "account", inputAccount);
                    setResult(RESULT_OK, intent);
                    showToastWithoutHandler(getApplicationContext(), "bind_success");
                    TouristBindActivity.this.finish();
                } else if (bindResult != null && "-1".equalsIgnoreCase(bindResult.trim())) {
                    showToastWithoutHandler(getApplicationContext(), "account_been_used");
                } else if (bindResult != null && "-8".equalsIgnoreCase(bindResult.trim())) {
                    showToastWithoutHandler(getApplicationContext(), "tourist_been_bound");
                } else {
                    // Null or any other reply shows bind_fail, and the screen stays open.
                    showToastWithoutHandler(getApplicationContext(), "bind_fail");
                }
            }
        }
    }
}
