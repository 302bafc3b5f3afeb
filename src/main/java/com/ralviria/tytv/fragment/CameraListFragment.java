/*
 * Shows the signed-in account's cameras in a pull-to-refresh list, fetched from the
 * yueMeTerminalListReq web service with the account and session saved in shared preferences. Each
 * fetch clears the shared cameraItemBeanList, refills it from the reply, hands it to the adapter
 * and asks the Viewer to connect to every listed device. Two broadcast receivers then mark
 * matching rows online or in session as the Viewer reports state, and pass the same list to the
 * adapter again. Row taps open the player or the settings screen, with the device ID, name and key
 * as extras.
 */
package com.ralviria.tytv.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.taltavik.rvs.viewer.Viewer;
import com.ralviria.tytv.R;
import com.ralviria.tytv.activity.CameraSettingActivity;
import com.ralviria.tytv.activity.SettingHelpActivity;
import com.ralviria.tytv.activity.MainActivity;
import com.ralviria.tytv.activity.VideoPlayerActivity;
import com.ralviria.tytv.activity.ZxingConfActivityNew;
import com.ralviria.tytv.adapter.CameraAdapter;
import com.ralviria.tytv.bean.CameraBean;
import com.ralviria.tytv.listener.DialogButtonNoCancelClickListener;
import com.ralviria.tytv.listener.OnItemClickListener;
import com.ralviria.tytv.util.AppUtils;
import com.ralviria.tytv.util.DatabaseUtil;
import com.ralviria.tytv.util.DialogUtils;
import com.ralviria.tytv.util.LogUtils;
import com.ralviria.tytv.util.SharedPreferenceUtils;
import com.ralviria.tytv.util.ToastUtils;
import com.ralviria.tytv.util.WebServiceUtil;
import com.ralviria.tytv.view.CameraListFooterView;
import com.ralviria.tytv.view.VideoListItemDecoration;
import com.ralviria.tytv.yueme.ViewerHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so that a pull on the IRecyclerView calls onRefresh and reloads the
 * list.
 */
public class CameraListFragment extends BaseFragment implements OnRefreshListener {

    private View view;

    private MainActivity mMainActivity;

    private RelativeLayout rlAddCamera;
    private TextView tvAddCameraTip;
    private IRecyclerView recyclerView;
    CameraListFooterView footer;

    /**
     * Single list shared by the fetch and both receivers; it is created in initRecycleView,
     * cleared at the start of every getTerminalList, and the adapter receives this same instance
     * on each update.
     */
    private List<CameraBean> cameraItemBeanList;

    private CameraAdapter cameraAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * Set from Viewer.getViewer() only once a fetch returns at least one camera, and null before
     * that.
     */
    private Viewer viewer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_camera_list, null);
        initView(view);
        // initRecycleView has to run before getTerminalList and initListener, since it creates
        // cameraItemBeanList, which getTerminalList clears first, and cameraAdapter, which
        // initListener attaches the click listener to.
        initRecycleView();
        getTerminalList();
        initListener();
        // The receivers are registered on the activity each time the view is created and removed
        // in onDestroy; they match broadcasts by streamerCid against the DevIDs in the list.
        getActivity().registerReceiver(streamerStateReceiver, new IntentFilter(ViewerHelper.ACTION_STREAMER_STATE));
        getActivity().registerReceiver(sessionStateReceiver, new IntentFilter(ViewerHelper.ACTION_SESSION_STATE));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(streamerStateReceiver);
        getActivity().unregisterReceiver(sessionStateReceiver);
    }

    private void initView(View view) {
        // The cast holds only while the fragment sits in MainActivity; any other host throws
        // ClassCastException here.
        mMainActivity = (MainActivity) getActivity();

        rlAddCamera = (RelativeLayout) view.findViewById(R.id.rl_add_camera);
        tvAddCameraTip = (TextView) view.findViewById(R.id.tv_add_camera_tip);
        recyclerView = (IRecyclerView) view.findViewById(R.id.irecycler_view);
    }

    private void initRecycleView() {
        cameraItemBeanList = new ArrayList<>();

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        cameraAdapter = new CameraAdapter(getActivity());

        recyclerView.addItemDecoration(new VideoListItemDecoration(getActivity(),
                1, 20, R.color.wheat));
        recyclerView.setLayoutManager(layoutManager);
        // The footer sits after the last camera row and opens the setup help screen when tapped.
        footer = new CameraListFooterView(getActivity());
        recyclerView.addFooterView(footer);

        recyclerView.setIAdapter(cameraAdapter);
        recyclerView.setOnRefreshListener(this);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),SettingHelpActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    private void initListener() {

        rlAddCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ZxingConfActivityNew.class);
                startActivity(intent);
            }
        });

        // Both callbacks get the tapped row's CameraBean and pass its DevID, DevName and Key under
        // the same three extra names, so the player and settings screens read identical keys.
        cameraAdapter.setOnItemClickListener(new OnItemClickListener<CameraBean>() {
            @Override
            public void onItemClick(int position, CameraBean cameraBean, View v) {
                String devID = cameraBean.getDevID();
                String devName = cameraBean.getDevName();
                String key = cameraBean.getKey();
                String isOnline = cameraBean.getOnlineFlag();
                // Only an OnlineFlag of exactly "0" blocks playback; "1", an empty string from a
                // missing field, or any other value opens the player. The dialog's confirm handler
                // is empty, so it only dismisses.
                if ("0".equals(isOnline)) {
                    DialogUtils.showAlertDialogNoCancel(getActivity(),
                            "您的摄像头不在线，请检查USB摄像头、机顶盒、电视机是否连接正确，以及机顶盒的网络状态是否正常！",
                            new DialogButtonNoCancelClickListener() {
                                @Override
                                public void onConfirm() {

                                }
                            });
                } else {
                    Intent intent=new Intent(getActivity(), VideoPlayerActivity.class);
                    intent.putExtra("camera_device_id",devID);
                    intent.putExtra("camera_device_name",devName);
                    intent.putExtra("camera_device_key",key);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemSettingClick(int position, CameraBean cameraBean, View v) {
                String devID = cameraBean.getDevID();
                String devName = cameraBean.getDevName();
                String key = cameraBean.getKey();

                Intent intent=new Intent(getActivity(), CameraSettingActivity.class);
                intent.putExtra("camera_device_id",devID);
                intent.putExtra("camera_device_name",devName);
                intent.putExtra("camera_device_key",key);
                startActivity(intent);
            }
        });
    }

    /**
     * Reloads the camera list from the server. It clears the list first, then sends the request
     * only if both the saved account and the login session are non-empty; otherwise it returns
     * with the list cleared and nothing passed to the adapter or the refresh indicator. The reply
     * arrives in the Response callbacks below, which rebuild the list, update the empty-state tip
     * and start Viewer connections.
     */
    public void getTerminalList() {
        cameraItemBeanList.clear();
        String loginAccount = (String) SharedPreferenceUtils.getData(getActivity(), "login_account", "");
        String loginSession = (String) SharedPreferenceUtils.getData(getActivity(), "loginSession", "");
        if (!AppUtils.isEmpty(loginAccount) && !AppUtils.isEmpty(loginSession)) {
            SimpleArrayMap<String, Object> properties = new SimpleArrayMap<>();
            properties.put("Account", loginAccount);
            properties.put("LoginSession", loginSession);
            // Asks for page index 0 with up to 100 entries, so one call covers at most 100
            // terminals; DevName is sent empty and the sort fields are fixed.
            properties.put("PageSize", 100);
            properties.put("CurrPage", 0);
            properties.put("OrderFlag", "1");
            properties.put("DevName", "");
            properties.put("SortFlag", "desc");
            LogUtils.d("yueMeTerminalListReq", String.valueOf(properties));
            WebServiceUtil.callWebService("yueMeTerminalListReq", properties, new WebServiceUtil.Response() {
                @Override
                public void onSuccess(JSONObject result) {
                    LogUtils.d("yueMeTerminalListReq", String.valueOf(result));
                    JSONObject body = result.optJSONObject("Body");
                    JSONObject yueMeTerminalListRes = body.optJSONObject("yueMeTerminalListRes");
                    String resultCode = yueMeTerminalListRes.optString("Result");
                    // Result "0" is the success code; any other value goes to the else branch and
                    // is handed to showRequestErrorToast.
                    if ("0".equals(resultCode)) {
                        try{
                            // getJSONArray throws JSONException when YueMeTerminal is an object
                            // rather than an array, which sends control to the fallback below
                            // before any row is added.
                            JSONArray terminalAll = yueMeTerminalListRes.getJSONObject("TerminalAll").getJSONArray("YueMeTerminal");

                            for (int i = 0; i < terminalAll.length(); i++) {
                                JSONObject obj = terminalAll.optJSONObject(i);
                                String devName = obj.optString("DevName");
                                String devID = obj.optString("DevID");
                                String onlineFlag = obj.optString("OnlineFlag");
                                String key = obj.optString("Key");
                                // The screenshot path comes from the local database by device ID,
                                // not from the server reply.
                                String printScreenUrl = DatabaseUtil.queryFilePathByDeviceId(devID);

                                CameraBean cameraBean = new CameraBean();
                                cameraBean.setDevName(devName);
                                cameraBean.setDevID(devID);
                                cameraBean.setKey(key);
                                cameraBean.setOnlineFlag(onlineFlag);
                                cameraBean.setPrintScreenUrl(printScreenUrl);
                                cameraItemBeanList.add(cameraBean);
                            }
                            LogUtils.d("cameraItemBeanList", "cameraItemBeanList");
                        }catch (JSONException e){
                            e.printStackTrace();
                            // A single terminal comes back as an object instead of an array
                            try {
                                JSONObject obj = yueMeTerminalListRes.getJSONObject("TerminalAll").getJSONObject("YueMeTerminal");
                                String devName = obj.optString("DevName");
                                String devID = obj.optString("DevID");
                                String onlineFlag = obj.optString("OnlineFlag");
                                String key = obj.optString("Key");
                                String printScreenUrl = DatabaseUtil.queryFilePathByDeviceId(devID);

                                CameraBean cameraBean = new CameraBean();
                                cameraBean.setDevName(devName);
                                cameraBean.setDevID(devID);
                                cameraBean.setKey(key);
                                cameraBean.setOnlineFlag(onlineFlag);
                                // Unlike the array path, an empty path is not written to the bean
                                // here, leaving the bean's default.
                                if(!AppUtils.isEmpty(printScreenUrl)){
                                    cameraBean.setPrintScreenUrl(printScreenUrl);
                                }
                                cameraItemBeanList.add(cameraBean);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }

                        // An empty list shows the add-camera tip and skips the Viewer entirely, so
                        // viewer keeps its previous value.
                        if (cameraItemBeanList.size() == 0) {
                            tvAddCameraTip.setVisibility(View.VISIBLE);
                        } else {
                            tvAddCameraTip.setVisibility(View.GONE);
                            viewer = Viewer.getViewer();
                            for (CameraBean bean : cameraItemBeanList) {
                                // DevID must be a decimal number that fits in a long, or
                                // Long.parseLong throws NumberFormatException. The same number comes
                                // back as streamerCid in the broadcasts below. Key is passed as
                                // both the second and the third argument.
                                viewer.connectStreamer(Long.parseLong(bean.getDevID()), bean.getKey(), bean.getKey());
                            }
                        }

                        // The refresh indicator is cleared on every answer; any code but "0" also
                        // shows a toast.
                        recyclerView.setRefreshing(false);
                        // The adapter gets the same list instance that the receivers later update
                        // in place.
                        cameraAdapter.setList(cameraItemBeanList);
                    } else {
                        recyclerView.setRefreshing(false);
                        ToastUtils.showRequestErrorToast(getActivity(), resultCode);
                    }
                }

                @Override
                public void onError(Exception e) {
                    recyclerView.setRefreshing(false);
                    ToastUtils.showToast(getActivity(), "网络异常！");
                }
            });
        }
    }

    private BroadcastReceiver streamerStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing streamerCid reads as -1, which matches a row only if its DevID is
                // "-1".
                long streamerCid = intent.getLongExtra("streamerCid", -1);
                boolean online = intent.getBooleanExtra("online", false);
                // Only an online report changes a row, setting its OnlineFlag to "1"; an offline
                // report leaves the flag as it was and only shows the toast. The loop stops at the
                // first row with the matching DevID.
                if (online) {
                    for (int i = 0; i < cameraItemBeanList.size(); i++) {
                        CameraBean cameraBean = cameraItemBeanList.get(i);
                        // Matching is by string: streamerCid 12345 becomes "12345" and equals a
                        // DevID of "12345", but not "012345", even though Long.parseLong turned
                        // that DevID into the same 12345 when connecting.
                        String cameraBeanDevId = String.valueOf(streamerCid);
                        if (cameraBeanDevId.equals(cameraBean.getDevID())) {
                            cameraBean.setOnlineFlag("1");
                            cameraItemBeanList.set(i, cameraBean);
                            cameraAdapter.setList(cameraItemBeanList);
                            break;
                        }
                    }
                }

                if (online) {
                    Toast.makeText(getActivity(), streamerCid + " 已在线", Toast.LENGTH_SHORT).show();
                    LogUtils.e("streamerStateReceiver", streamerCid + " 已在线");
                } else {
                    Toast.makeText(getActivity(), streamerCid + " 已离线", Toast.LENGTH_SHORT).show();
                    LogUtils.e("streamerStateReceiver", streamerCid + " 已离线");
                }
            }
        }
    };

    private BroadcastReceiver sessionStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                long streamerCid = intent.getLongExtra("streamerCid", -1);
                boolean session = intent.getBooleanExtra("session", false);

                // A true session flag marks the first matching row's session as "1"; a false one
                // changes no row and only shows the toast.
                if (session) {
                    for (int i = 0; i < cameraItemBeanList.size(); i++) {
                        CameraBean cameraBean = cameraItemBeanList.get(i);
                        String cameraBeanDevId = String.valueOf(streamerCid);
                        if (cameraBeanDevId.equals(cameraBean.getDevID())) {
                            cameraBean.setSession("1");
                            cameraItemBeanList.set(i, cameraBean);
                            cameraAdapter.setList(cameraItemBeanList);
                            break;
                        }
                    }
                }

                if (session) {
                    Toast.makeText(getActivity(), streamerCid + " 已连通，可以观看实时视频", Toast.LENGTH_SHORT).show();
                    LogUtils.e("sessionStateReceiver", streamerCid + " 已连通，可以观看实时视频");
                } else {
                    Toast.makeText(getActivity(), streamerCid + " 未连通", Toast.LENGTH_SHORT).show();
                    LogUtils.e("sessionStateReceiver", streamerCid + " 未连通");
                }
            }
        }

    };

    @Override
    public void onRefresh() {
        // A pull-to-refresh reruns the full fetch, which also calls connectStreamer again for
        // every listed device.
        getTerminalList();
    }
}
