/*
 * Stand-in for the push/IM sign-in service's client (a sign-in service: not rebuilt here). It keeps the registered
 * names in memory and answers on the main thread: register gives 0 for a new name, 898001 for a known one and
 * refuses an empty name; login gives 0 for a registered name with its password, an error code otherwise.
 */
package cn.jpush.im.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.api.BasicCallback;

import java.util.HashMap;
import java.util.Map;

public class JMessageClient {
    public static final int USER_EXISTS = 898001;
    public static final int INVALID_USER_NAME = 871301;
    public static final int USER_NOT_REGISTERED = 801003;
    public static final int WRONG_PASSWORD = 801004;

    private static final Map<String, String> users = new HashMap<>();

    public static void init(Context context) {
    }

    public static void setNotificationMode(int mode) {
    }

    public static void register(String userName, String password, BasicCallback callback) {
        int code;
        synchronized (users) {
            if (userName == null || userName.isEmpty()) {
                code = INVALID_USER_NAME;
            } else if (users.containsKey(userName)) {
                code = USER_EXISTS;
            } else {
                users.put(userName, password);
                code = 0;
            }
        }
        answer(callback, code);
    }

    public static void login(String userName, String password, BasicCallback callback) {
        int code;
        synchronized (users) {
            String known = users.get(userName);
            code = known == null ? USER_NOT_REGISTERED : known.equals(password) ? 0 : WRONG_PASSWORD;
        }
        answer(callback, code);
    }

    private static void answer(final BasicCallback callback, final int code) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, code == 0 ? "Success" : "error " + code);
            }
        });
    }
}
