/*
 * Runs the startup screen: a version check over HTTP decides whether to offer an update, while
 * JMessage registration and login run in parallel. Background threads do all network work and post
 * results as message codes to versionHandler, which runs on the main thread and drives the UI.
 * With no new version, or on any error, the screen waits three seconds and opens LoginPreActivity.
 * With a new version, a second request fetches the APK path and change log, a dialog offers the
 * download, and a finished download is installed only if its package name and signatures match
 * this app's.
 */
package com.ralviria.tytv.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.ralviria.tytv.R;
import com.ralviria.tytv.util.AppUtils;
import com.ralviria.tytv.util.SharedPreferenceUtils;
import com.ralviria.tytv.util.ToastUtils;
import com.ralviria.tytv.util.UpdateUtil;
import com.ralviria.tytv.view.UpdateDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    /**
     * Written by the download thread and read on the main thread when versionHandler handles
     * VERSION_UPDATE.
     */
    private int progress = 0;
    private int count = 0;
    private int total = 0;

    /**
     * Message codes passed from background threads to versionHandler.
     */
    private static final int VERSION_NEW = 161;
    private static final int VERSION_OLD = 162;
    private static final int VERSION_RES = 163;
    private static final int VERSION_UPDATE = 164;
    private static final int VERSION_UPDATE_FINISH = 165;
    private static final int VERSION_UPDATE_ERROR = 166;

    /**
     * Set by the dialog's cancel button; the download loop checks it after each chunk write and
     * stops.
     */
    private boolean interceptFlag = false;

    /**
     * Computed once when the class loads; the download writes to apkPath and installApk reads from
     * it.
     */
    public static String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "hxtv" + File.separatorChar;
    public static String apkPath = basePath + "hxtvapk.apk";
    /**
     * Milliseconds the splash stays up before moving on when no update is installed.
     */
    private static long delayTime = 3000;

    private UpdateDialog updateDialog;
    private String deviceID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // checkVersion starts a background thread and returns immediately, so JMessage
        // registration begins at the same time; the two flows do not wait on each other.
        checkVersion();

        // The stored device id serves as both user name and password for JMessage.
        deviceID = SharedPreferenceUtils.getData(this, "device_id", "").toString();
        registerJMessage();
    }

    /**
     * 注册JMessage
     */
    private void registerJMessage() {
        JMessageClient.register(deviceID, deviceID, new BasicCallback() {
            @Override
            public void gotResult(int resultCode, String resultContent) {
                Log.e("register jmessage:", " result code: " + resultCode + " result content : " + resultContent);
                // Result codes 0 and 898001 both count as success; any other code shows a toast
                // and closes the splash.
                if (resultCode == 0 || resultCode == 898001) {
                    Log.e("register jmessage:", " JMessage注册成功！");
                    // Login is attempted only after registration has reported success.
                    loginJMessage();
                } else {
                    ToastUtils.showToast(SplashActivity.this, "消息推送注册失败，请重启应用！");
                    finish();
                }
            }
        });
    }

    /**
     * 登录JMessage
     */
    private void loginJMessage() {
        JMessageClient.login(deviceID, deviceID, new BasicCallback() {
            @Override
            public void gotResult(int resultCode, String resultContent) {
                Log.e("login jmessage:", " result code: " + resultCode + " result content : " + resultContent);
                if (resultCode == 0) {
                    Log.e("login jmessage:", " JMessage登录成功！");
                } else {
                    ToastUtils.showToast(SplashActivity.this, "消息推送登录失败，请重启应用！");
                    finish();
                }
            }
        });

    }


    /**
     * 消息处理
     */
    private Handler versionHandler = new Handler() {
        // The Handler was created without a Looper while the activity was being constructed on the
        // main thread, so this method runs there and may touch views.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VERSION_NEW:
                    getNewApkUrl();
                    break;
                case VERSION_OLD:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enterMainActivity();
                        }
                    }, delayTime);

                    break;
                case VERSION_RES:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    try {
                        // The download URL is a server prefix, taken from the "tytv.server" system
                        // property or the given default, followed by the path in "result"; "msg"
                        // holds the change log shown in the dialog.
                        String newApkUrl = System.getProperty("tytv.server", "http://update.example:9000") + jsonObject.getString("result");
                        String updateLog = jsonObject.getString("msg");

                        showUpdateDialog(newApkUrl, updateLog);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case VERSION_UPDATE:
                    // Reads the counters last written by the download thread.
                    updateDialog.updateProgress(count, total, progress);
                    break;
                case VERSION_UPDATE_FINISH:
                    ToastUtils.showToast(context, "下载完毕！");
                    // The dialog is dismissed and the splash finishes even when installApk
                    // declines to start the installer.
                    installApk();
                    updateDialog.dismiss();
                    finish();
                    break;
                case VERSION_UPDATE_ERROR:
                    ToastUtils.showToast(context, "网络异常！");
                    // An error can arrive from checkVersion or getNewApkUrl before any dialog
                    // exists, hence the null check.
                    if (updateDialog != null) {
                        updateDialog.dismiss();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enterMainActivity();
                        }
                    }, delayTime);

                    break;
            }
        }
    };

    /**
     * 安装新版本
     */
    private void installApk() {
        File apkFile = new File(SplashActivity.apkPath);

        //通过Intent安装APK文件
        if (apkFile.exists() && isSignedLikeThisApp(apkFile)) {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            // Opens the system installer through a file URI with the APK MIME type.
            installIntent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");

            startActivity(installIntent);

        }
    }

    /**
     * 校验APK文件的包名和签名与当前应用一致
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo ownInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Rejects an unreadable or unsigned archive, missing own signatures, or a package name
            // that differs from this app's.
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || ownInfo.signatures == null || !getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            // Set comparison ignores order: an archive signed with the same two certificates
            // listed in reverse order still matches.
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(ownInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 下载APK文件
     */
    private void downloadApk(final String apkUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                InputStream is = null;

                try {
                    URL url = new URL(apkUrl);

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // Total length in bytes, used as the denominator for the progress percentage.
                    total = conn.getContentLength();
                    is = conn.getInputStream();

                    File file = new File(basePath);
                    // mkdir creates only the last directory level of basePath.
                    if (!file.exists())
                        file.mkdir();

                    File apkFile = new File(apkPath);

                    fos = new FileOutputStream(apkFile);

                    int byteData = 0;
                    byte[] buf = new byte[1024];

                    //保存文件，取消时停止
                    do {
                        // read returns -1 at end of stream; Math.max keeps count from going down
                        // on that final read.
                        byteData = is.read(buf);
                        count += Math.max(byteData, 0);
                        // Example: after 51200 of 102400 bytes, 51200f / 102400 * 100 gives 50.
                        progress = (int) ((float) count / total * 100);

                        // Posts a progress update after every read of up to 1024 bytes.
                        versionHandler.sendEmptyMessage(VERSION_UPDATE);

                        // End of stream posts VERSION_UPDATE_FINISH; bytes are written only after
                        // a positive read.
                        if (byteData <= 0) {
                            //下载完毕
                            versionHandler.sendEmptyMessage(VERSION_UPDATE_FINISH);
                            break;
                        }

                        fos.write(buf, 0, byteData);
                    } while (!interceptFlag);

                } catch (IOException e) {
                    e.printStackTrace();
                    versionHandler.sendEmptyMessage(VERSION_UPDATE_ERROR);
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 显示更新dialog
     */
    private void showUpdateDialog(final String apkUrl, String updateLog) {
        updateDialog = new UpdateDialog(SplashActivity.this);
        updateDialog.setTitleStr(getString(R.string.app_dialog_tip));
        updateDialog.setContentStr(getString(R.string.app_dialog_update_title));

        updateDialog.setContentLogStr(updateLog);

        updateDialog.setOnCancelClickListener(new UpdateDialog.OnCancelClickListener() {
            @Override
            public void onCancel() {
                // Stops a running download, then leaves the splash after the usual delay.
                interceptFlag = true;
                updateDialog.dismiss();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enterMainActivity();
                    }
                }, delayTime);
            }
        });

        updateDialog.setOnConfirmClickListener(new UpdateDialog.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                // Disabling confirm keeps a second tap from starting another download thread
                // alongside the first.
                downloadApk(apkUrl);
                updateDialog.setProgressVisible(View.VISIBLE);
                updateDialog.setEnableConfirm(false);
            }
        });

        // Back and outside taps do nothing, so the dialog closes only through its own buttons.
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    /**
     * 验证版本，获取结果
     */
    private void checkVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;

                try {
                    // The check URL is built by UpdateUtil from the context.
                    URL url = new URL(UpdateUtil.getUpdateUrl(context));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Charset", "UTF-8");

                    int resultCode = conn.getResponseCode();
                    if (resultCode == HttpURLConnection.HTTP_OK) {
                        is = conn.getInputStream();
                        // 去掉返回内容中的 "?" "(" ")"，剩下JSON
                        String result = AppUtils.convertStreamToString(is).replace("?", "").replace("(", "").replace(")", "");

                        if (!AppUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String newVersion = jsonObject.getString("result");
                                // Only the exact string "true" means a newer version exists; any
                                // other value counts as up to date.
                                if ("true".equals(newVersion)) {
                                    versionHandler.sendEmptyMessage(VERSION_NEW);
                                } else {
                                    versionHandler.sendEmptyMessage(VERSION_OLD);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                versionHandler.sendEmptyMessage(VERSION_UPDATE_ERROR);
                            }

                        } else {
                            versionHandler.sendEmptyMessage(VERSION_UPDATE_ERROR);
                        }
                    } else {
                        // A reply that is not 200, empty or not JSON leads on as a network failure.
                        versionHandler.sendEmptyMessage(VERSION_UPDATE_ERROR);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    versionHandler.sendEmptyMessage(VERSION_UPDATE_ERROR);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 获取新版本的下载地址
     */
    private void getNewApkUrl() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A second request, made only after a newer version was reported, returns the
                    // APK path and change log.
                    URL url = new URL(UpdateUtil.getNewApkUrl());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Charset", "UTF-8");

                    int resultCode = conn.getResponseCode();
                    if (resultCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        // 去掉返回内容中的 "?" "(" ")"，剩下JSON
                        String result = AppUtils.convertStreamToString(inputStream).replace("?", "").replace("(", "").replace(")", "");

                        if (!AppUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);

                                // The parsed JSON travels in msg.obj to the VERSION_RES case,
                                // which reads "result" and "msg".
                                Message msg = Message.obtain();
                                msg.what = VERSION_RES;
                                msg.obj = jsonObject;

                                versionHandler.sendMessage(msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                versionHandler.sendEmptyMessage(VERSION_UPDATE_ERROR);
                            }
                        } else {
                            versionHandler.sendEmptyMessage(VERSION_UPDATE_ERROR);
                        }
                    } else {
                        versionHandler.sendEmptyMessage(VERSION_UPDATE_ERROR);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    versionHandler.sendEmptyMessage(VERSION_UPDATE_ERROR);
                }
            }
        }).start();
    }


    /**
     * 进入主界面
     */
    private void enterMainActivity() {
        // Finishing the splash after starting the next screen keeps Back from returning to it.
        Intent intent = new Intent(context, LoginPreActivity.class);
        startActivity(intent);

        finish();
    }

}
