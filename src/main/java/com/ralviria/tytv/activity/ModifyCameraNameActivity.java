/*
 * Renames one camera. The device ID comes from the camera_device_id extra. The typed name is
 * checked for emoji, emptiness, blankness and a 12-byte GBK length, then sent in a setDevNameReq
 * call with the stored account and login session for channel "0". On result "0" it broadcasts
 * broadcast_camera_list_refresh, saves the name under camera_device_new_name, returns RESULT_OK
 * with update_success=true and finishes. Any other code shows an error toast keyed by that code.
 */
package com.ralviria.tytv.activity;

import android.content.Intent;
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

public class ModifyCameraNameActivity extends BaseActivity {

    private RelativeLayout rlBack;
    private EditText etEditCameraName;
    private Button btnSubmit;

    /**
     * Filled by btnCheck from the field; modifyCameraNameRequest sends this value, so btnCheck
     * must run before it.
     */
    String cameraNameStr = "";

    String devID = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_camera_name);
        // getStringExtra returns null when the caller set no such extra, and that null is what is
        // then sent as DevID.
        devID = getIntent().getStringExtra("camera_device_id");

        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        etEditCameraName = (EditText) findViewById(R.id.et_edit_camera_name);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyCameraNameActivity.this.finish();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The emoji test runs only on non-empty text; empty text falls through to
                // btnCheck, which shows the empty-name toast.
                if (!AppUtils.isEmpty(etEditCameraName.getText().toString()) && AppUtils.containsEmoji(etEditCameraName.getText().toString())) {
                    ToastUtils.showToast(context, R.string.camera_setting_name_no_emoji_toast);
                } else if (btnCheck()) {
                    modifyCameraNameRequest();
                }
            }
        });

    }

    private void modifyCameraNameRequest() {
        // Both values are the ones LoginActivity saved after a successful login; "" is sent when
        // nothing is stored.
        String account = SharedPreferenceUtils.getData(context, "login_account", "").toString();
        String loginSession = SharedPreferenceUtils.getData(context, "loginSession", "").toString();
        SimpleArrayMap<String, Object> properties = new SimpleArrayMap<>();
        properties.put("Account", account);
        properties.put("LoginSession", loginSession);
        properties.put("DevID", devID);
        properties.put("ChannelNo", "0");
        properties.put("NewName", cameraNameStr);

        WebServiceUtil.callWebService("setDevNameReq", properties, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                LogUtils.d("setDevNameReq", String.valueOf(result));
                // The reply is read as Body, then setDevNameRes, then Result; a missing Result
                // gives "", which is not "0".
                JSONObject setDevNameRes = result.optJSONObject("Body").optJSONObject("setDevNameRes");
                String resultCode = setDevNameRes.optString("Result");
                if ("0".equals(resultCode)) {
                    //发送修改设备列表
                    Intent intent = new Intent("broadcast_camera_list_refresh");
                    ModifyCameraNameActivity.this.sendBroadcast(intent);

                    SharedPreferenceUtils.saveData(ModifyCameraNameActivity.this.context, "camera_device_new_name", cameraNameStr);
                    Intent updateIntent = new Intent();
                    updateIntent.putExtra("update_success", true);
                    // The caller gets RESULT_OK with update_success=true only on this path; an
                    // error code leaves the screen open with a toast.
                    ModifyCameraNameActivity.this.setResult(RESULT_OK, updateIntent);
                    ModifyCameraNameActivity.this.finish();
                } else {
                    ToastUtils.showRequestErrorToast(ModifyCameraNameActivity.this, resultCode);
                }
                btnSubmit.setEnabled(true);
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast(ModifyCameraNameActivity.this, "网络异常！");
                btnSubmit.setEnabled(true);
            }
        });
    }

    private boolean btnCheck() {
        // Takes the field text here, so the value validated is the value later sent.
        cameraNameStr = etEditCameraName.getText().toString();
        boolean flag = true;
        int strId = 0;
        int len = 0;
        try {
            // Length is counted in GBK bytes: an ASCII letter takes 1 byte and a Chinese character
            // 2. For example, 12 Latin letters or 6 Chinese characters pass, while 7 Chinese
            // characters make 14 bytes and are rejected. If GBK is unsupported, len stays 0 and
            // only the two emptiness rules apply.
            len = cameraNameStr.getBytes("GBK").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The rules run in order (empty, then blank, then too long) and only the first failure's
        // message is shown.
        if (AppUtils.isEmpty(cameraNameStr)) {
            flag = false;
            strId = R.string.camera_setting_name_input_toast;
        } else if (AppUtils.isEmpty(cameraNameStr.trim())) {
            flag = false;
            strId = R.string.camera_setting_name_space;
        } else if(len > 12){
            flag = false;
            strId = R.string.camera_setting_name_length;
        }
        if(!flag){
            ToastUtils.showToast(context,strId);
        }
        return flag;
    }
}
