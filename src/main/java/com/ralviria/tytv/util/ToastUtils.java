/*
 * Shows short messages through one shared Toast and turns server result codes into Chinese
 * messages. Every request-error helper ends in showToast(Context, String), which creates the toast
 * once and then reuses it, changing its text only when the message differs. For codes "2" and
 * "11", the Activity-taking variants also finish the caller and start LoginPreActivity with
 * auto_login set to true.
 */
package com.ralviria.tytv.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ralviria.tytv.activity.LoginPreActivity;

public class ToastUtils {
	/**
	 * Built lazily from the application context, so this static field does not keep a caller's
	 * activity alive.
	 */
	protected static Toast toast = null;
	/**
	 * Starts null, and the first call does not set it, so a second call with the same text still
	 * goes through setText.
	 */
	private static String oldMsg;
	private static long oneTime = 0;
	private static long twoTime = 0;
	public static void showToast(Context context, String toastText) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), toastText, Toast.LENGTH_SHORT);
			toast.show();
			oneTime = System.currentTimeMillis();
		} else {
			twoTime = System.currentTimeMillis();
			if (toastText.equals(oldMsg)) {
				if (twoTime - oneTime > 0) {
					toast.show();
				}
			} else {
				oldMsg = toastText;
				toast.setText(toastText);
				toast.show();
			}
		}
		oneTime = twoTime;
	}

	public static void showToast(Context context, int resId) {
		String text = context.getString(resId);
		showToast(context, text);
	}

	/**
	 * Only "2" (session expired) and "11" (logged in elsewhere) force a fresh login; any other
	 * value, including null, shows the network-error message.
	 */
	public static void showRequestErrorToast(Activity activity, String result) {

		LogUtils.d(result);
		if ("2".equals(result)) {
			showToast(activity, "登录已经过期，请重新登录！");
			// The activity is finished and then used to launch LoginPreActivity, so the user
			// cannot navigate back to it.
			activity.finish();
			Intent loginIntent = new Intent(activity, LoginPreActivity.class);
			loginIntent.putExtra("auto_login", true);
			activity.startActivity(loginIntent);
		} else if ("11".equals(result)) {
			showToast(activity, "您的账户已在其他手机或平板上登录，请重新登录！");
			activity.finish();
			Intent loginIntent = new Intent(activity, LoginPreActivity.class);
			loginIntent.putExtra("auto_login", true);
			activity.startActivity(loginIntent);
		} else {
			showToast(activity, "网络异常！");
		}
	}

	/**
	 * Same as showRequestErrorToast, plus code "4" for a nickname that is already taken.
	 */
	public static void showRequestErrorModifyNickName(Activity activity, String result) {

		LogUtils.d(result);
		if ("2".equals(result)) {
			showToast(activity, "登录已经过期，请重新登录！");
			activity.finish();
			Intent loginIntent = new Intent(activity, LoginPreActivity.class);
			loginIntent.putExtra("auto_login", true);
			activity.startActivity(loginIntent);
		} else if ("11".equals(result)) {
			showToast(activity, "您的账户已在其他手机或平板上登录，请重新登录！");
			activity.finish();
			Intent loginIntent = new Intent(activity, LoginPreActivity.class);
			loginIntent.putExtra("auto_login", true);
			activity.startActivity(loginIntent);
		} else if ("4".equals(result)) {
			showToast(activity, "昵称已存在，请重新修改！");
		} else {
			showToast(activity, "网络异常！");
		}
	}
	
	/**
	 * Takes only a Context, so it never finishes a screen; here "2" means a wrong password, not an
	 * expired session.
	 */
	public static void showRequestErrorLogin(Context activity, String result) {

		LogUtils.d(result);
		if ("1".equals(result)) {
			showToast(activity, "用户名不存在！");
		} else if ("2".equals(result)) {
			showToast(activity, "密码错误！");
		} else if ("3".equals(result)) {
			showToast(activity, "MCU版本过低！");
		} else if ("4".equals(result)) {
			showToast(activity, "IMSI认证失效，请使用主帐号绑定手机进行登录！");
		} else {
			showToast(activity, "网络异常！");
		}
	}
	
	/**
	 * Only "2" is told apart; every other value, including null, shows the unknown-username
	 * message.
	 */
	public static void showRequestErrorTelCode(Context activity, String result) {

		LogUtils.d(result);
		if ("2".equals(result)) {
			showToast(activity, "短信发送失败！");
		} else {
			showToast(activity, "用户名不存在！");
		}
	}

	/**
	 * Codes "1", "3" and "4" only show a message; "2" and "11" also send the user back to
	 * LoginPreActivity.
	 */
	public static void showRequestErrorModifyPwd(Activity activity, String result) {

		LogUtils.d(result);
		if ("1".equals(result)) {
			showToast(activity, "用户名不存在！");
		} else if ("3".equals(result)) {
			showToast(activity, "原始密码不正确！");
		} else if ("4".equals(result)) {
			showToast(activity, "验证码不正确！");
		} else if ("2".equals(result)) {
			showToast(activity, "登录已经过期，请重新登录！");
			activity.finish();
			Intent loginIntent = new Intent(activity, LoginPreActivity.class);
			loginIntent.putExtra("auto_login", true);
			activity.startActivity(loginIntent);
		} else if ("11".equals(result)) {
			showToast(activity, "您的账户已在其他手机或平板上登录，请重新登录！");
			activity.finish();
			Intent loginIntent = new Intent(activity, LoginPreActivity.class);
			loginIntent.putExtra("auto_login", true);
			activity.startActivity(loginIntent);
		} else {
			showToast(activity, "网络异常！");
		}
	}
	

	/**
	 * With only a Context, "11" just shows a message and nothing is finished; "2" and "4" both
	 * report a wrong verification code.
	 */
	public static void showRequestErrorResetPwd(Context activity, String result) {

		LogUtils.d(result);
		if ("1".equals(result)) {
			showToast(activity, "用户名不存在！");
		} else if ("2".equals(result)) {
			showToast(activity, "验证码不正确！");
		} else if ("3".equals(result)) {
			showToast(activity, "原始密码不正确！");
		} else if ("4".equals(result)) {
			showToast(activity, "验证码不正确！");
		} else if ("11".equals(result)) {
			showToast(activity, "您的账户已在其他手机或平板上登录，请重新登录！");
		} else {
			showToast(activity, "网络异常！");
		}
	}

	/**
	 * An argument typed as Activity resolves to the Activity overload above; one typed as Context
	 * lands here, which only logs and shows nothing.
	 */
	public static void showRequestErrorToast(Context context, String result) {
		LogUtils.d(result);
	}
}
