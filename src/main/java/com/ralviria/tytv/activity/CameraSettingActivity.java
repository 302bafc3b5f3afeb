/*
 * Shows the settings for one camera named by intent extras and offers renaming and deletion.
 * Renaming opens ModifyCameraNameActivity for a result and, on success, reads the new name back
 * from shared preferences. Deletion asks for confirmation, disables the delete button, and sends a
 * nullify request built from the stored login account and session plus the camera's id and key. A
 * result of "0" closes the screen and broadcasts a camera-list refresh; otherwise an error toast
 * is shown, and the button is re-enabled after either a reply or an error.
 */
package com.ralviria.tytv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviria.tytv.R;
import com.ralviria.tytv.listener.DialogButtonClickListener;
import com.ralviria.tytv.util.AppUtils;
import com.ralviria.tytv.util.DialogUtils;
import com.ralviria.tytv.util.LogUtils;
import com.ralviria.tytv.util.SharedPreferenceUtils;
import com.ralviria.tytv.util.ToastUtils;
import com.ralviria.tytv.util.WebServiceUtil;

import org.json.JSONObject;

public class CameraSettingActivity extends BaseActivity {
    private Button btnCameraDelete;
    private RelativeLayout rlBack;
    private RelativeLayout rlCameraName;
    private TextView tvCameraName;
    private String devID = "";
    private String devName = "";
    private String key = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting);
        Intent intent = getIntent();
        // A missing extra makes the field null rather than the empty default it was declared with.
        this.devID = intent.getStringExtra("camera_device_id");
        this.devName = intent.getStringExtra("camera_device_name");
        this.key = intent.getStringExtra("camera_device_key");
        // initView must run first because initData and initListener both use the views it looks
        // up.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        this.rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        this.rlCameraName = (RelativeLayout) findViewById(R.id.rl_camera_name);
        this.tvCameraName = (TextView) findViewById(R.id.tv_camera_name);
        this.btnCameraDelete = (Button) findViewById(R.id.btn_camera_delete);
    }

    private void initData() {
        if (!AppUtils.isEmpty(this.devName)) {
            this.tvCameraName.setText(this.devName);
        }
    }

    private void initListener() {
        this.rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraSettingActivity.this.finish();
            }
        });
        this.rlCameraName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CameraSettingActivity.this.context, ModifyCameraNameActivity.class);
                intent.putExtra("camera_device_id", CameraSettingActivity.this.devID);
                // Request code 1 is sent, but onActivityResult switches only on the result code.
                CameraSettingActivity.this.startActivityForResult(intent, 1);
            }
        });
        this.btnCameraDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showAlertDialog(CameraSettingActivity.this, "\u8bf7\u786e\u8ba4\u662f\u5426\u5220\u9664\u6444\u50cf\u673a\uff1f", new DialogButtonClickListener() {
                    @Override
                    public void onConfirm() {
                        // Disabled before the request so the user cannot start a second delete
                        // while one is pending.
                        CameraSettingActivity.this.btnCameraDelete.setEnabled(false);
                        CameraSettingActivity.this.nullifyDeviceRequest();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            // Only -1, which is Activity.RESULT_OK, is handled; cancelling or any other code falls
            // to default and the name stays unchanged.
            case -1:
                boolean isSuccess = data.getBooleanExtra("update_success", false);
                if (isSuccess) {
                    // The new name comes from shared preferences, not from the result intent, with
                    // an empty string when the key is absent.
                    Object cameraName = SharedPreferenceUtils.getData(this.context, "camera_device_new_name", "");
                    this.tvCameraName.setText(cameraName.toString());
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void nullifyDeviceRequest() {
        String account = SharedPreferenceUtils.getData(this.context, "login_account", "").toString();
        String loginSession = SharedPreferenceUtils.getData(this.context, "loginSession", "").toString();
        SimpleArrayMap<String, Object> simpleArrayMap = new SimpleArrayMap<>();
        simpleArrayMap.put("Account", account);
        simpleArrayMap.put("LoginSession", loginSession);
        // The camera id from the intent is sent as MacCode and its key as macKey.
        simpleArrayMap.put("MacCode", this.devID);
        simpleArrayMap.put("macKey", this.key);
        WebServiceUtil.callWebService("nullifyYueMeDevReq", simpleArrayMap, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                LogUtils.d("nullifyYueMeDevReq", String.valueOf(result));
                // Reads Body, then nullifyYueMeDevRes, then Result; optString yields an empty
                // string for a missing Result, which is treated as an error code.
                String resCode = result.optJSONObject("Body").optJSONObject("nullifyYueMeDevRes").optString("Result");
                if ("0".equals(resCode)) {
                    CameraSettingActivity.this.finish();
                    // The refresh is signalled by a bare action string with no extras.
                    Intent intent = new Intent("broadcast_camera_list_refresh");
                    CameraSettingActivity.this.sendBroadcast(intent);
                } else {
                    ToastUtils.showRequestErrorToast(CameraSettingActivity.this, resCode);
                }
                // Runs on both branches, including after finish has been called.
                CameraSettingActivity.this.btnCameraDelete.setEnabled(true);
            }

            @Override
            public void onError(Exception e) {
                // A network or parsing error shows no message; it only makes the button usable
                // again.
                CameraSettingActivity.this.btnCameraDelete.setEnabled(true);
            }
        });
    }
}
