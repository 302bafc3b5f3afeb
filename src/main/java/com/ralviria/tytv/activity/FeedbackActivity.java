/*
 * Collects feedback text and a phone number and sends them as a suggestion request. The phone
 * field is prefilled from shared preferences. On submit, btnCheck copies both fields into
 * suggestionStr and telNumberStr and validates them, showing a toast for the first rule that
 * fails; only if all pass is suggestionRequest sent. A result of "0" closes the screen with a
 * success toast, while other codes and network errors show a toast and keep the screen open.
 */
package com.ralviria.tytv.activity;

import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ralviria.tytv.R;
import com.ralviria.tytv.util.AppUtils;
import com.ralviria.tytv.util.LogUtils;
import com.ralviria.tytv.util.SharedPreferenceUtils;
import com.ralviria.tytv.util.ToastUtils;
import com.ralviria.tytv.util.WebServiceUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
    private Button btnSubmit;
    private EditText etSuggestion;
    private EditText etTelNumber;
    private RelativeLayout rlBack;
    /**
     * Set by btnCheck and read by suggestionRequest, so the request must always follow a
     * successful check.
     */
    private String suggestionStr;
    private String telNumberStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        initListener();
    }

    private void initView() {
        this.rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        this.etSuggestion = (EditText) findViewById(R.id.et_feedback);
        this.etTelNumber = (EditText) findViewById(R.id.et_tel_number);
        this.btnSubmit = (Button) findViewById(R.id.btn_submit);
        // The stored number is shown as the default contact, and the user may edit it before
        // submitting.
        Object telNumber = SharedPreferenceUtils.getData(this.context, "tel_number", "");
        this.telNumberStr = telNumber.toString();
        this.etTelNumber.setText(this.telNumberStr);
    }

    private void initListener() {
        this.rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackActivity.this.finish();
            }
        });
        this.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flag = FeedbackActivity.this.btnCheck();
                if (flag) {
                    FeedbackActivity.this.suggestionRequest();
                }
            }
        });
    }

    private void suggestionRequest() {
        String account = SharedPreferenceUtils.getData(this.context, "login_account", "").toString();
        String loginSession = SharedPreferenceUtils.getData(this.context, "loginSession", "").toString();
        String deviceVersionName = SharedPreferenceUtils.getData(this.context, "version_name", "").toString();
        SimpleArrayMap<String, Object> simpleArrayMap = new SimpleArrayMap<>();
        simpleArrayMap.put("Account", account);
        simpleArrayMap.put("LoginSession", loginSession);
        simpleArrayMap.put("Suggestion", this.suggestionStr);
        // SuggestionType and ClientType are sent as fixed strings.
        simpleArrayMap.put("SuggestionType", "1");
        simpleArrayMap.put("ClientType", "2");
        simpleArrayMap.put("ClientVersion", deviceVersionName);
        // The phone number from the form is sent under ContactType.
        simpleArrayMap.put("ContactType", this.telNumberStr);
        // Log the request without the session token
        SimpleArrayMap<String, Object> loggedMap = new SimpleArrayMap<>(simpleArrayMap);
        // The copy constructor copies the entries, so removing the session here leaves the map
        // that is actually sent untouched.
        loggedMap.remove("LoginSession");
        LogUtils.d("suggestionReq", String.valueOf(loggedMap));
        WebServiceUtil.callWebService("suggestionReq", simpleArrayMap, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                LogUtils.d("suggestionReq", String.valueOf(result));
                // Result is read from Body, then suggestionRes; a missing Result becomes an empty
                // string and falls through to the error toast.
                String resCode = result.optJSONObject("Body").optJSONObject("suggestionRes").optString("Result");
                if ("0".equals(resCode)) {
                    FeedbackActivity.this.finish();
                    ToastUtils.showToast(FeedbackActivity.this.context, R.string.feedback_success_toast);
                    return;
                }
                ToastUtils.showRequestErrorToast(FeedbackActivity.this, resCode);
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast(FeedbackActivity.this, "网络异常！");
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty text, whitespace-only text,
     * text over 500 bytes, empty phone, then invalid phone. For example, "   " is not empty but
     * trims to empty, so the feedback_space message is shown and the phone is never checked.
     */
    private boolean btnCheck() {
        this.telNumberStr = this.etTelNumber.getText().toString();
        this.suggestionStr = this.etSuggestion.getText().toString();
        boolean flag = true;
        // Left at 0 only when every check passes, in which case no toast is shown.
        int strId = 0;
        int suggestionLength = 0;
        try {
            // Length is measured in GBK bytes, where common Chinese characters take two bytes and
            // ASCII takes one, so 250 Chinese characters (500 bytes) pass and 251 fail.
            suggestionLength = this.suggestionStr.getBytes("GBK").length;
        } catch (UnsupportedEncodingException e) {
            // If GBK were unsupported, the length would stay 0 and the length rule would always
            // pass.
            e.printStackTrace();
        }
        if (AppUtils.isEmpty(this.suggestionStr)) {
            flag = false;
            strId = R.string.feedback_input_toast;
        } else if (AppUtils.isEmpty(this.suggestionStr.trim())) {
            flag = false;
            strId = R.string.feedback_space;
        } else if (suggestionLength > 500) {
            flag = false;
            strId = R.string.feedback_length;
        } else if (AppUtils.isEmpty(this.telNumberStr)) {
            flag = false;
            strId = R.string.feedback_please_input_phone_number;
        } else if (!AppUtils.checkPhoneNumber(this.telNumberStr)) {
            flag = false;
            strId = R.string.feedback_input_phone_number_error;
        }
        if (!flag) {
            ToastUtils.showToast(this.context, strId);
        }
        return flag;
    }
}
