/*
 * Stand-in for the push/IM sign-in service's callback (a sign-in service: not rebuilt here).
 */
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
