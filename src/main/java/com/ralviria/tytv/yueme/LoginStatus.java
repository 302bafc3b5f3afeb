package com.ralviria.tytv.yueme;

public class LoginStatus {
	// 视频 sdk 是否已登录
	public static boolean isLogin = false;
}
