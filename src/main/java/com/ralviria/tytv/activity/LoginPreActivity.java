/*
 * Entry screen shown before login. When the first_login preference is true, or missing because it
 * defaults to true, it opens GuideActivity and finishes. Its login button opens LoginActivity,
 * adding auto_login=true only when the latest intent delivered to onNewIntent asked for it. The
 * second button shows or hides a no-account tip.
 */
package com.ralviria.tytv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralviria.tytv.R;
import com.ralviria.tytv.util.SharedPreferenceUtils;

public class LoginPreActivity extends BaseActivity {

    private Button btnLoginPre;
    private Button btnNoAccount;
    private TextView tvNoAccountTip;

    private boolean isFirstUse = false;
    private boolean isShowTip = false;

    /**
     * Starts false and changes only in onNewIntent, so a fresh launch of this activity never asks
     * LoginActivity to log in automatically.
     */
    boolean autoLogin = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pre);
        isFirstUse = (Boolean) SharedPreferenceUtils.getData(context, "first_login", true);
        if (isFirstUse) {
            Intent intent = new Intent(context, GuideActivity.class);
            startActivity(intent);
            finish();
        }
        btnLoginPre = (Button) findViewById(R.id.btn_login_pre);
        btnLoginPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginPreActivity.this.context, LoginActivity.class);
                // The extra is added only when true; LoginActivity reads it with a default of
                // false, so leaving it out means the same as false.
                if (autoLogin) {
                    intent.putExtra("auto_login", autoLogin);
                }
                startActivity(intent);
            }
        });
        tvNoAccountTip = (TextView) findViewById(R.id.tv_no_account_tip);
        btnNoAccount = (Button) findViewById(R.id.btn_no_account);
        btnNoAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between VISIBLE and INVISIBLE; INVISIBLE keeps the tip's space in
                // the layout.
                if (!isShowTip) {
                    tvNoAccountTip.setVisibility(View.VISIBLE);
                    isShowTip = true;
                } else {
                    tvNoAccountTip.setVisibility(View.INVISIBLE);
                    isShowTip = false;
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Overwritten by every new intent, so an intent without the extra resets it to false.
        autoLogin = intent.getBooleanExtra("auto_login", false);
    }
}
