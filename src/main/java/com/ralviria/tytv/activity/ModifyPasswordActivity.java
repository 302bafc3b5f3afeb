/*
 * Changes the logged-in account's password using the old password, a new password typed twice and
 * an SMS code. The get-code button starts a 60-second countdown and asks getTelPasswordReq to send
 * a code to the stored login account. The submit button runs btnModifyCheck, which copies all four
 * fields into the String fields. Only if every rule passes does modifyPassword send them with the
 * stored session to modifyPasswordReq. Result "0" closes the screen with a success toast, while
 * other results and network errors show toasts; the timer is cancelled in onDestroy.
 */
package com.ralviria.tytv.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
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

import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity {
	private RelativeLayout rlBack;
	private EditText etOldPassword;
	private EditText etNewPassword;
	private EditText etNewPasswordAgain;
	private EditText etVerificationCode;
	private Button btnGetVerificationCode;
	private Button btnSubmit;
	private String oldPasswordStr = "";
	private String newPasswordStr;
	private String newPasswordAgainStr;
	private String verificationCodeStr;

	/**
	 * Counts down 60 seconds in 1-second ticks, showing the remaining time on the get-code button.
	 * Only onFinish re-enables the button, so once a request starts, another cannot be made for a
	 * minute even if the first one failed.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59500 ms left shows "59s".
			btnGetVerificationCode.setText(String.valueOf(millisUntilFinished / 1000) + "s");
		}

		@Override
		public void onFinish() {
			btnGetVerificationCode.setEnabled(true);
			btnGetVerificationCode.setText(R.string.reset_get_verification_code);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		initView();
		initListener();
	}

	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.rl_back);
		etOldPassword = (EditText) findViewById(R.id.et_old_password);
		etNewPassword = (EditText) findViewById(R.id.et_new_password);
		etNewPasswordAgain = (EditText) findViewById(R.id.et_new_password_again);
		etVerificationCode = (EditText) findViewById(R.id.et_verification_code);
		btnGetVerificationCode = (Button) findViewById(R.id.btn_get_verification_code);
		btnSubmit = (Button) findViewById(R.id.btn_modify_password);
	}

	private void initListener() {
		rlBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifyPasswordActivity.this.finish();
			}
		});
		btnGetVerificationCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The countdown starts before the request is sent, and getTelPassword disables the
				// button itself.
				timer.start();
				getTelPassword();
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnModifyCheck()) {
					modifyPassword();
				}
			}
		});
	}

	private void getTelPassword() {
		btnGetVerificationCode.setEnabled(false);
		// The code goes to the stored login account as the phone number; no field on this screen
		// supplies it.
		String loginAccount = (String) SharedPreferenceUtils.getData(context, "login_account", "");
		SimpleArrayMap<String, Object> map = new SimpleArrayMap<String, Object>();
		map.put("MobileTel", loginAccount);
		map.put("Type", 2);
		LogUtils.d("getTelPasswordReq", String.valueOf(map));
		WebServiceUtil.callWebService("getTelPasswordReq", map, new WebServiceUtil.Response() {

			@Override
			public void onSuccess(JSONObject data) {
				LogUtils.d("getTelPasswordReq", String.valueOf(data));
				JSONObject getTelPasswordRes = data.optJSONObject("Body").optJSONObject("getTelPasswordRes");
				String result = getTelPasswordRes.optString("Result");
				if ("0".equals(result)) {
					String phoneNum = getTelPasswordRes.optString("TargetMobile");
					// On success, the toast names the TargetMobile number returned by the server.
					ToastUtils.showToast(context, "验证码已经发送到号码为" + phoneNum + "的手机上，请您查收！");
				} else {
					ToastUtils.showRequestErrorTelCode(ModifyPasswordActivity.this, result);
				}
			}

			@Override
			public void onError(Exception e) {
				ToastUtils.showToast(ModifyPasswordActivity.this, "网络异常！");
			}
		});
	}

	private void modifyPassword() {
		String account = SharedPreferenceUtils.getData(context, "login_account", "").toString();
		String loginSession = SharedPreferenceUtils.getData(context, "loginSession", "").toString();
		SimpleArrayMap<String, Object> map = new SimpleArrayMap<String, Object>();
		map.put("Account", account);
		map.put("LoginSession", loginSession);
		map.put("OldPassword", oldPasswordStr);
		map.put("NewPassword", newPasswordStr);
		map.put("SmsKey", verificationCodeStr);
		WebServiceUtil.callWebService("modifyPasswordReq", map, new WebServiceUtil.Response() {

			@Override
			public void onSuccess(JSONObject data) {
				LogUtils.d("modifyPasswordReq", String.valueOf(data));
				JSONObject modifyPasswordRes = data.optJSONObject("Body").optJSONObject("modifyPasswordRes");
				String result = modifyPasswordRes.optString("Result");
				if ("0".equals(result)) {
					// The screen is finished before the toast is shown; the toast is posted
					// through context rather than the finishing activity.
					ModifyPasswordActivity.this.finish();
					ToastUtils.showToast(context, R.string.modify_password_success_toast);
				} else {
					ToastUtils.showRequestErrorModifyPwd(ModifyPasswordActivity.this, result);
				}
			}

			@Override
			public void onError(Exception e) {
				ToastUtils.showToast(ModifyPasswordActivity.this, "网络异常！");
			}
		});
	}

	/**
	 * Reads every field into the member strings that modifyPassword later sends, then tries the
	 * rules in order and shows only the first failure's toast. For example, an empty old password
	 * reports that even if the new passwords also differ. The new password and its confirmation
	 * each go through empty, disallowed-character, length and checkAllChar rules before they are
	 * compared, and the verification code is checked last.
	 */
	private boolean btnModifyCheck() {
		boolean isTrue = true;
		oldPasswordStr = etOldPassword.getText().toString();
		newPasswordStr = etNewPassword.getText().toString();
		newPasswordAgainStr = etNewPasswordAgain.getText().toString();
		verificationCodeStr = etVerificationCode.getText().toString();
		int stringId = 0;
		if (AppUtils.isEmpty(oldPasswordStr)) {
			stringId = R.string.modify_input_old_password_toast;
			isTrue = false;
		} else if (AppUtils.isEmpty(newPasswordStr)) {
			stringId = R.string.reset_input_new_password_toast;
			isTrue = false;
		} else if (AppUtils.checkFalseChar(newPasswordStr)) {
			stringId = R.string.reset_password_special;
			isTrue = false;
		} else if (!AppUtils.checkLength(newPasswordStr)) {
			stringId = R.string.reset_password_length;
			isTrue = false;
		} else if (AppUtils.checkAllChar(newPasswordStr)) {
			stringId = R.string.reset_password_text;
			isTrue = false;
		} else if (AppUtils.isEmpty(newPasswordAgainStr)) {
			stringId = R.string.reset_input_new_password_again_toast;
			isTrue = false;
		} else if (AppUtils.checkFalseChar(newPasswordAgainStr)) {
			stringId = R.string.reset_password_special;
			isTrue = false;
		} else if (!AppUtils.checkLength(newPasswordAgainStr)) {
			stringId = R.string.reset_password_length;
			isTrue = false;
		} else if (AppUtils.checkAllChar(newPasswordAgainStr)) {
			stringId = R.string.reset_password_text;
			isTrue = false;
		} else if (!newPasswordStr.equals(newPasswordAgainStr)) {
			stringId = R.string.reset_password_same;
			isTrue = false;
		} else if (AppUtils.isEmpty(verificationCodeStr)) {
			stringId = R.string.reset_input_verification_code_toast;
			isTrue = false;
		}
		if (!isTrue) {
			ToastUtils.showToast(context, stringId);
		}
		return isTrue;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending ticks from updating the button after the activity is destroyed.
		timer.cancel();
	}
}
