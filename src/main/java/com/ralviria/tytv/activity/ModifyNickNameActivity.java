/*
 * Lets a logged-in user change their nickname. The submit click first rejects text containing
 * emoji, then btnCheck validates the field and stores it in nickNameStr, and only if that passes
 * does modifyNickNameRequest send it to the setAliasLoginNameReq web service. The request also
 * carries the stored account, the stored login session and LoginActivity's password. On Result "0"
 * the name is saved under "nick_name" in preferences, a "broadcast_nick_name_update" broadcast is
 * sent and the screen closes; any other result shows an error toast.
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

public class ModifyNickNameActivity extends BaseActivity {
	private RelativeLayout rlBack;
	private EditText etEditNickName;
	private Button btnSubmit;
	String nickNameStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_nickname);
		rlBack = (RelativeLayout) findViewById(R.id.rl_back);
		etEditNickName = (EditText) findViewById(R.id.et_edit_nick_name);
		btnSubmit = (Button) findViewById(R.id.btn_submit_nick_name);
		rlBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ModifyNickNameActivity.this.finish();
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The emoji check runs only on non-empty text; empty input falls through to
				// btnCheck, which shows the "please enter" toast instead.
				if (!AppUtils.isEmpty(etEditNickName.getText().toString())) {
					if (AppUtils.containsEmoji(etEditNickName.getText().toString())) {
						ToastUtils.showToast(context, R.string.nickname_edit_no_emoji_toast);
						return;
					}
				}

				// btnCheck must run before the request because it is what copies the field into
				// nickNameStr, which the request sends.
				if (btnCheck()) {
					modifyNickNameRequest();
				}
			}
		});

	}

	private void modifyNickNameRequest() {
		String account = SharedPreferenceUtils.getData(context, "login_account", "").toString();
		String loginSession = SharedPreferenceUtils.getData(context, "loginSession", "").toString();
		String password = LoginActivity.loginPassword;
		SimpleArrayMap<String, Object> map = new SimpleArrayMap<String, Object>();
		map.put("Account", account);
		map.put("LoginSession", loginSession);
		map.put("Password", password);
		map.put("AliasLoginName", nickNameStr);
		WebServiceUtil.callWebService("setAliasLoginNameReq", map, new WebServiceUtil.Response() {

			@Override
			public void onSuccess(JSONObject data) {
				LogUtils.d("setAliasLoginNameReq", String.valueOf(data));
				JSONObject setAliasLoginNameRes = data.optJSONObject("Body").optJSONObject("setAliasLoginNameRes");
				String result = setAliasLoginNameRes.optString("Result");
				// Only the string "0" counts as success; every other Result code is passed to the
				// error-toast helper.
				if ("0".equals(result)) {
					SharedPreferenceUtils.saveData(context, "nick_name", nickNameStr);
					// 发送更新昵称的广播
					Intent intent = new Intent("broadcast_nick_name_update");
					sendBroadcast(intent);
					ModifyNickNameActivity.this.finish();
				} else {
					ToastUtils.showRequestErrorModifyNickName(ModifyNickNameActivity.this, result);
				}
				btnSubmit.setEnabled(true);
			}

			@Override
			public void onError(Exception e) {
				btnSubmit.setEnabled(true);
			}
		});
	}

	private boolean btnCheck() {
		boolean isTrue = true;
		// Length is counted in GBK bytes, not characters: ASCII letters are one byte each and
		// Chinese characters two, so "abc" is 3, six Chinese characters are 12 and pass, seven are
		// 14 and fail. If GBK is unsupported, length stays 0 and the length rule never fails.
		nickNameStr = etEditNickName.getText().toString();
		int stringId = 0;
		int length = 0;
		try {
			byte[] names;
			names = nickNameStr.getBytes("GBK");
			length = names.length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Rules are tried in order (empty, whitespace-only, longer than 12 bytes), and only the
		// first failing rule's toast is shown.
		if (AppUtils.isEmpty(nickNameStr)) {
			stringId = R.string.nickname_edit_input_toast;
			isTrue = false;
		} else if (AppUtils.isEmpty(nickNameStr.trim())) {
			stringId = R.string.nickname_edit_space;
			isTrue = false;
		} else if (length > 12) {
			stringId = R.string.nickname_edit_length;
			isTrue = false;
		}
		if (!isTrue) {
			ToastUtils.showToast(context, stringId);
		}
		return isTrue;
	}

}
