/*
 * Collects an account and password, checks that both are filled in, and sends them in a
 * "userLoginHXReq" web-service call. On result code "0" it saves the returned phone number,
 * account, session and nickname in shared preferences and keeps the password in the static field.
 * It then opens MainActivity and closes itself. initView prefills the fields from the saved
 * account and that in-memory password, then fires loginRequest at once when the launching intent
 * carries auto_login=true, so the prefill must come first for an automatic login to send anything.
 * Any other result code shows an error toast keyed by that code, and a transport failure shows a
 * network-error toast.
 */
package com.ralviria.tytv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviria.tytv.R;
import com.ralviria.tytv.util.AppUtils;
import com.ralviria.tytv.util.LogUtils;
import com.ralviria.tytv.util.SharedPreferenceUtils;
import com.ralviria.tytv.util.ToastUtils;
import com.ralviria.tytv.util.WebServiceUtil;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private RelativeLayout rlBack;
    private Button btnLogin;
    private EditText etAccount;
    private EditText etPassword;
    private TextView tvForgetPwd;
    private ImageView ivPasswordVisual;

    /**
     * accountStr and passwordStr are a copy of the two fields taken at the start of each
     * loginRequest; btnLoginCheck validates these copies rather than the views, and onSuccess
     * copies passwordStr into loginPassword.
     */
    private String accountStr = "";
    private String passwordStr = "";
    /**
     * Flipped on every tap of the eye icon; true means the password was last switched to plain
     * text.
     */
    private boolean isPasswordVisual = false;
    /** The last successful login's password, kept in memory for this process only and never saved. */
    static String loginPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_login);
        initView();
        initListener();
    }

    private void initView() {
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        etAccount = (EditText) findViewById(R.id.et_account);
        etPassword = (EditText) findViewById(R.id.et_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        tvForgetPwd = (TextView) findViewById(R.id.tv_forget_password);
        ivPasswordVisual = (ImageView) findViewById(R.id.iv_password_visual);

        // login_account is written by onSuccess below, so this is the account from the last
        // successful login, or "" if none is stored.
        String account = SharedPreferenceUtils.getData(context, "login_account", "").toString();
        String password = loginPassword;
        if (!AppUtils.isEmpty(account)) {
            etAccount.setText(account);
        }

        // The password is filled in only when an account is also stored; loginPassword lives in
        // memory, so after the process restarts it is "" and only the account is prefilled.
        if (!AppUtils.isEmpty(account) && !AppUtils.isEmpty(password)) {
            etAccount.setText(account);
            etPassword.setText(password);
        }

        // Runs after the prefill because loginRequest reads the fields; if nothing was prefilled,
        // btnLoginCheck shows its toast and no request is sent.
        boolean autoLogin = getIntent().getBooleanExtra("auto_login", false);
        if (autoLogin) {
            loginRequest();
        }
    }

    private void initListener() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginRequest();
            }
        });
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.finish();
            }
        });
        tvForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this.context, ResetPasswordActivity.class);
                startActivity(intent);
            }
        });
        ivPasswordVisual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between HideReturnsTransformationMethod (readable text) and
                // PasswordTransformationMethod (masked), and swaps the icon to match the new
                // state.
                if (!isPasswordVisual) {
                    ivPasswordVisual.setBackgroundResource(R.mipmap.icon_login_password_visual);
                    isPasswordVisual = true;
                    etPassword.setTransformationMethod(
                            HideReturnsTransformationMethod.getInstance());
                } else {
                    ivPasswordVisual.setBackgroundResource(R.mipmap.icon_login_password_visual_false);
                    isPasswordVisual = false;
                    etPassword.setTransformationMethod(
                            PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    private void loginRequest() {
        // Reads the current text on each attempt, so edits made since the previous attempt are
        // used.
        accountStr = etAccount.getText().toString();
        passwordStr = etPassword.getText().toString();
        if (btnLoginCheck()) {
            // Falls back to "" when no imsi has been stored, and that value is sent as is.
            String imsi = (String) SharedPreferenceUtils.getData(context, "imsi", "");
            SimpleArrayMap<String, Object> properties = new SimpleArrayMap<>();
            properties.put("Account", accountStr);
            properties.put("Password", passwordStr);
            properties.put("Version", "1.0");
            properties.put("Imsi", imsi);
            properties.put("ClientType", "1");
            properties.put("ProductType", "5");
            // Mask the password before logging the request
            SimpleArrayMap<String, Object> logProperties = new SimpleArrayMap<>(properties);
            // Only the copy gets the masked value; properties still holds the real password for
            // the request itself.
            logProperties.put("Password", "***");
            LogUtils.d("userLoginHXReq", String.valueOf(logProperties));
            WebServiceUtil.callWebService("userLoginHXReq", properties, new WebServiceUtil.Response() {
                @Override
                public void onSuccess(JSONObject result) {
                    LogUtils.d("userLoginHXReq", String.valueOf(result));
                    // The reply is read as Body, then userLoginHXRes, then Result; optString gives
                    // "" for a missing Result, which is not "0" and so takes the error branch.
                    JSONObject userLoginHXRes = result.optJSONObject("Body").optJSONObject("userLoginHXRes");
                    String resultCode = userLoginHXRes.optString("Result");
                    if ("0".equals(resultCode)) {
                        String telNumber = userLoginHXRes.optString("Mobile");
                        String loginAccount = userLoginHXRes.optString("Account");
                        String loginSession = userLoginHXRes.optString("LoginSession");
                        String aliasLoginName = userLoginHXRes.optString("AliasLoginName");

                        SharedPreferenceUtils.saveData(LoginActivity.this.context, "tel_number", telNumber);
                        SharedPreferenceUtils.saveData(LoginActivity.this.context, "login_account", loginAccount);
                        SharedPreferenceUtils.saveData(LoginActivity.this.context, "loginSession", loginSession);
                        SharedPreferenceUtils.saveData(LoginActivity.this.context, "nick_name", aliasLoginName);
                        // Set only after a successful login, so a later LoginActivity in the same
                        // process can prefill the password in initView.
                        loginPassword = passwordStr;
                        Intent intent = new Intent(LoginActivity.this.context, MainActivity.class);
                        startActivity(intent);
                        // Finishing keeps the login screen from staying beneath MainActivity.
                        LoginActivity.this.finish();

                    } else {
                        ToastUtils.showRequestErrorLogin(LoginActivity.this.context, resultCode);
                    }
                }

                @Override
                public void onError(Exception e) {
                    ToastUtils.showToast(LoginActivity.this.context, "网络异常！");
                }
            });
        }
    }

    /**
     * Checks the account first, then the password, so at most one toast appears, naming the first
     * empty field; strId is read only when flag is false, so its default of 0 is never shown.
     */
    private boolean btnLoginCheck() {
        boolean flag = true;
        int strId = 0;
        if (AppUtils.isEmpty(accountStr)) {
            flag = false;
            strId = R.string.login_input_user_name_toast;
        } else if (AppUtils.isEmpty(passwordStr)) {
            flag = false;
            strId = R.string.login_input_password_toast;
        }
        if (!flag) {
            ToastUtils.showToast(context, strId);
        }
        return flag;
    }
}
