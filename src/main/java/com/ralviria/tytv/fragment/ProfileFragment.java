/*
 * Shows the saved account and nickname and links to the nickname, password and more screens. Exit
 * asks for confirmation, then sends userLogoutReq with the saved account and login session; on
 * success it closes the host activity and opens the pre-login screen, otherwise it shows the
 * server's error code or a network toast.
 */
package com.ralviria.tytv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralviria.tytv.R;
import com.ralviria.tytv.activity.LoginPreActivity;
import com.ralviria.tytv.activity.ModifyNickNameActivity;
import com.ralviria.tytv.activity.ModifyPasswordActivity;
import com.ralviria.tytv.activity.MoreActivity;
import com.ralviria.tytv.listener.DialogButtonClickListener;
import com.ralviria.tytv.util.AppUtils;
import com.ralviria.tytv.util.DialogUtils;
import com.ralviria.tytv.util.LogUtils;
import com.ralviria.tytv.util.SharedPreferenceUtils;
import com.ralviria.tytv.util.ToastUtils;
import com.ralviria.tytv.util.WebServiceUtil;

import org.json.JSONObject;

public class ProfileFragment extends BaseFragment{

    private View view;

    private TextView tvNickName;
    private TextView tvPassword;
    private TextView tvMore;
    private Button btnExit;

    private TextView tvNickNameTop;
    private TextView tvNickNameShow;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, null);
        initView(view);
        initData();
        initListener();
        return view;
    }

    private void initView(View view) {
        tvNickName = (TextView) view.findViewById(R.id.tv_nickname);
        tvPassword = (TextView) view.findViewById(R.id.tv_modify_password);
        tvMore = (TextView) view.findViewById(R.id.tv_more);
        btnExit = (Button) view.findViewById(R.id.btn_exit);
        tvNickNameTop = (TextView) view.findViewById(R.id.tv_nickname_top);
        tvNickNameShow = (TextView) view.findViewById(R.id.tv_nickname_show);
    }

    /**
     * Reads account and nickname from shared preferences; an empty value leaves that TextView's
     * current text unchanged rather than clearing it.
     */
    private void initData() {
        String account = SharedPreferenceUtils.getData(getActivity(), "login_account", "")
                .toString();
        String nickName = SharedPreferenceUtils.getData(getActivity(), "nick_name", "")
                .toString();
        if(!AppUtils.isEmpty(account)){
            tvNickNameTop.setText(account);
        }
        if(!AppUtils.isEmpty(nickName)){
            tvNickNameShow.setText(nickName);
        }
    }

    private void initListener() {
        tvNickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ModifyNickNameActivity.class);
                startActivity(intent);
            }
        });

        tvPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ModifyPasswordActivity.class);
                startActivity(intent);
            }
        });

        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MoreActivity.class);
                startActivity(intent);
            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout runs only from the dialog's confirm button; cancel does nothing.
                DialogUtils.showAlertDialog(getActivity(), "确定要退出吗？", new DialogButtonClickListener() {
                    @Override
                    public void onConfirm() {
                        userLogoutRequest();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }


    /**
     * Public hook that re-reads preferences through initData, so a nickname saved elsewhere shows
     * up without recreating the view; an empty saved nickname does not clear the text already
     * shown.
     */
    public void updateNickName() {
        initData();
    }

    private void userLogoutRequest() {
        String account = SharedPreferenceUtils.getData(getActivity(), "login_account", "")
                .toString();
        String loginSession = SharedPreferenceUtils.getData(getActivity(), "loginSession", "")
                .toString();
        SimpleArrayMap<String, Object> simpleArrayMap = new SimpleArrayMap<>();
        simpleArrayMap.put("Account", account);
        simpleArrayMap.put("LoginSession", loginSession);
        // Sends the stored account and session as they are; empty values are not checked here,
        // unlike the camera list fetch.
        WebServiceUtil.callWebService("userLogoutReq", simpleArrayMap, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                LogUtils.d("userLogoutReq", String.valueOf(result));
                // A reply without Body.userLogoutRes counts as a failure with an empty code.
                JSONObject body = result.optJSONObject("Body");
                JSONObject userLogoutRes = body == null ? null : body.optJSONObject("userLogoutRes");
                String resultCode = userLogoutRes == null ? "" : userLogoutRes.optString("Result");
                if ("0".equals(resultCode)) {
                    // finish() only schedules the activity's end, so getActivity() still returns
                    // it for building the Intent and starting the login screen just after.
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), LoginPreActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showRequestErrorToast(getActivity(), resultCode);
                }
                // Runs after both success and failure, and the error callback below does the same,
                // so the button is enabled after every reply.
                btnExit.setEnabled(true);
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast(getActivity(), "网络异常！");
                btnExit.setEnabled(true);
            }
        });
    }

}
