/*
 * Lists locally stored album entries (captures of type "0" and recordings of type "1") and lets
 * the user filter them by camera and file type, open them, or select and delete them. onCreateView
 * finds the views and builds the adapter, then fetches the camera list from a web service. That
 * callback joins the camera IDs with getDeviceID and loads the rows through getAlbumBeanList,
 * which queries DatabaseUtil. albumItemBeanList and listCheck are shared with AlbumListAdapter and
 * must stay index-aligned. isDelete and checkNum hold the selection-mode state that the click
 * handlers read and update.
 */
package com.ralviria.tytv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviria.tytv.R;
import com.ralviria.tytv.activity.ImageBrowserActivity;
import com.ralviria.tytv.activity.LocalPlayerActivityBack;
import com.ralviria.tytv.adapter.AlbumListAdapter;
import com.ralviria.tytv.bean.AlbumItemBean;
import com.ralviria.tytv.bean.CameraBean;
import com.ralviria.tytv.util.AppUtils;
import com.ralviria.tytv.util.DatabaseUtil;
import com.ralviria.tytv.util.LogUtils;
import com.ralviria.tytv.util.SharedPreferenceUtils;
import com.ralviria.tytv.util.ToastUtils;
import com.ralviria.tytv.util.WebServiceUtil;
import com.ralviria.tytv.view.SelectCameraPopupWindow;
import com.ralviria.tytv.view.SelectFileTypePopupWindow;
import com.ralviria.tytv.view.VideoListItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册列表Fragment
 */
public class AlbumListFragment extends BaseFragment {
    /**
     * Filled only by getTerminalList from the web service response; the camera popup displays it
     * and getDeviceID turns it into the device filter.
     */
    private List<CameraBean> cameraItemBeanList = new ArrayList<CameraBean>();
    private TextView tvCameraSelect;
    /**
     * The same object is handed to the adapter, so it is cleared and refilled, never replaced; row
     * i here matches flag i in listCheck.
     */
    private List<AlbumItemBean> albumItemBeanList;
    private TextView tvFileTypeSelect;
    private TextView tvNoDataTip;
    private LinearLayoutManager layoutManager;
    private RelativeLayout rlDelete, rlAction,rlSelect;
    private RecyclerView recyclerView;
    private ImageView ivDelete;
    private TextView tvCancel, tvDelete,tvSelectAll;
    private View view;
    /**
     * Device filter passed to getAlbumBeanList: a single ID, a comma-joined list of IDs, or empty
     * when no cameras are known.
     */
    private String selectDevID = "";
    /**
     * File-type filter: "" for all files, "0" from the print-screen button, "1" from the video
     * button.
     */
    private String selectType = "";
    private String devName="";
    private SelectFileTypePopupWindow fileTypePopupWindow;
    private SelectCameraPopupWindow cameraPopupWindow;
    AlbumListAdapter albumListAdapter;
    /**
     * While true, a row click toggles its check state instead of opening the file.
     */
    boolean isDelete=false;
    /**
     * Count of true entries in listCheck, kept up to date by each handler with +1/-1 or by setting
     * it to 0 or the list size rather than recounting.
     */
    private int checkNum=0;
    /**
     * Per-row check flags shared with the adapter; getAlbumBeanList adds one false entry per row
     * it loads.
     */
    private List<Boolean> listCheck;
    private boolean selectedAll=false;


    /**
     * Order matters: initRecyclerView must create albumListAdapter before initListener registers
     * on it. If no login account or session is stored, getTerminalList returns early and no rows
     * are loaded.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_album, null);
        initView(view);
        initRecyclerView();
        getTerminalList();
        initListener();
        return view;
    }

    private void initView(View view) {
        // Mode state is reset each time the view is created, because the fragment's fields outlive
        // its view.
        isDelete=false;
        selectedAll=false;
        checkNum=0;
        rlDelete = (RelativeLayout) view.findViewById(R.id.rl_album_edit);
        ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        rlSelect = (RelativeLayout) view.findViewById(R.id.rl_select);
        tvCameraSelect = (TextView) view.findViewById(R.id.tv_all_camera);
        tvFileTypeSelect = (TextView) view.findViewById(R.id.tv_all_file);
        tvNoDataTip = (TextView) view.findViewById(R.id.tv_no_data_tip);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        rlAction = (RelativeLayout) view.findViewById(R.id.rl_action);
        tvSelectAll = (TextView) view.findViewById(R.id.tv_select_all);
        tvDelete = (TextView) view.findViewById(R.id.tv_delete);
    }

    /**
     * Called here and again at the end of every getAlbumBeanList; setOnClickListener replaces the
     * previous listener, so each view keeps one handler.
     */
    private void initListener() {
        tvCameraSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The popup is rebuilt on every click so it shows the current contents of
                // cameraItemBeanList.
                cameraPopupWindow = new SelectCameraPopupWindow(getActivity(),
                        cameraItemBeanList, cameraMenuItemClickListener,cameraOnItemClickListener);
                // The anchor is looked up in the host activity's layout, not in this fragment's
                // view.
                cameraPopupWindow.showAtLocation((View) getActivity().findViewById(R.id.profile_popup_select_image), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        tvFileTypeSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fileTypePopupWindow = new SelectFileTypePopupWindow(getActivity(), fileTypeMenuItemClickListener);
                fileTypePopupWindow.showAtLocation((View) getActivity().findViewById(R.id.profile_popup_select_image), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        // Toggles selection mode; the same button acts as "cancel" while the mode is on.
        rlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the mode keeps the check flags as they are; they are cleared the next
                // time the mode is entered.
                if(isDelete){
                    isDelete=false;
                    ivDelete.setVisibility(View.VISIBLE);
                    tvCancel.setVisibility(View.GONE);
                    rlAction.setVisibility(View.GONE);
                    rlSelect.setVisibility(View.VISIBLE);
                    albumListAdapter.isShow=false;
                    albumListAdapter.notifyDataSetChanged();
                }else{
                    isDelete=true;
                    ivDelete.setVisibility(View.GONE);
                    tvCancel.setVisibility(View.VISIBLE);
                    rlAction.setVisibility(View.VISIBLE);
                    rlSelect.setVisibility(View.GONE);
                    // Entering the mode starts from nothing checked, e.g. three rows give [false,
                    // false, false] and the label 删除（0）.
                    checkNum=0;
                    for(int i=0;i<listCheck.size();i++){
                        listCheck.set(i,false);
                    }
                    tvSelectAll.setText("全选");
                    tvDelete.setText("删除（" + checkNum + "）");
                    albumListAdapter.isShow=true;
                    albumListAdapter.notifyDataSetChanged();
                }
            }
        });
        tvSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all marks every row, so the count equals the list size; with every row
                // checked the button reads "取消" and clears them all.
                boolean all = checkNum != listCheck.size();
                // Example: five rows with two checked gives all = true, checkNum = 5 and the label
                // 取消; a second press sets 0. On an empty list 0 equals the size, so all is false
                // and nothing changes.
                checkNum = all ? listCheck.size() : 0;
                for (int i=0;i<listCheck.size();i++){
                    listCheck.set(i,all);
                }
                tvSelectAll.setText(all ? "取消" : "全选");
                albumListAdapter.notifyDataSetChanged();
                tvDelete.setText("删除（" + checkNum + "）");
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked the click does nothing and the mode stays on.
                if(checkNum>0){
                    int len =listCheck.size();
                    // Walks from the end so that removing index i does not shift the lower indices
                    // still to be visited; with rows 1 and 3 checked out of five, row 3 is removed
                    // first and row 1 is still at index 1.
                    for(int i=len-1;i>=0;i--){
                        if(listCheck.get(i)){
                            DatabaseUtil.delFileByFilePath(albumItemBeanList.get(i).getFilePath());
                            albumItemBeanList.remove(i);
                            // Removed at the same index as the row to keep the two lists aligned.
                            listCheck.remove(i);
                            albumListAdapter.notifyItemRemoved(i);
                            // Rebinds the remaining rows so the positions the adapter reports in
                            // its click callbacks match the new indices.
                            albumListAdapter.notifyItemRangeChanged(0,albumItemBeanList.size());
                        }
                    }
                    isDelete=false;
                    ivDelete.setVisibility(View.VISIBLE);
                    tvCancel.setVisibility(View.GONE);
                    rlAction.setVisibility(View.GONE);
                    rlSelect.setVisibility(View.VISIBLE);

                    // With no rows left, the edit button is hidden, so selection mode cannot be
                    // entered on an empty list.
                    if (albumItemBeanList.size() == 0) {
                        tvNoDataTip.setVisibility(View.VISIBLE);
                        rlDelete.setVisibility(View.GONE);
                    } else {
                        tvNoDataTip.setVisibility(View.GONE);
                        rlDelete.setVisibility(View.VISIBLE);
                    }
                    albumListAdapter.isShow=false;
                    albumListAdapter.notifyDataSetChanged();

                    ToastUtils.showToast(getActivity(),"相册文件删除成功！");
                    // Only checked rows were removed, so every remaining flag is false and a count
                    // of 0 matches them.
                    checkNum = 0;
                }

            }
        });

        // The position in both callbacks indexes albumItemBeanList and listCheck.
        albumListAdapter.setOnItemListener(new AlbumListAdapter.OnItemClickListener() {

            @Override
            public void setOnItemClick(int position,boolean isChecked) {
                LogUtils.d("setOnItemClick"+position);
                // The count moves by one per reported change, so it stays correct only if
                // isChecked is the row's new state. Example: four rows, three checked, a click on
                // the fourth gives 4 == 4 and the label 取消.
                if(isDelete){
                if(isChecked){
                    checkNum=checkNum +1;
                }else{
                    checkNum = checkNum -1;
                }
                if(checkNum==listCheck.size()){
                    tvSelectAll.setText("取消");;
                }else{
                    tvSelectAll.setText("全选");
                }
                tvDelete.setText("删除（" + checkNum + "）");
                // The flag is stored after the count is updated; the count logic reads only
                // checkNum and the list size.
                listCheck.set(position,isChecked);
                }else{
                    // Outside selection mode a click opens the file according to its type; other
                    // type values do nothing.
                    AlbumItemBean albumItemBean = albumItemBeanList.get(position);
                    String videoTitle =albumItemBean.getDevName()+"录像";
                    String filePath =albumItemBean.getFilePath();
                    String devID = albumItemBean.getDevID();
                    String devName = albumItemBean.getDevName();
                    String type = albumItemBean.getType();

                    // Recordings open in the local player with the file path, the device and a
                    // title made of the device name plus "录像".
                    if("1".equals(type)){
                        Intent intent = new Intent(getActivity(), LocalPlayerActivityBack.class);
                        //标题
                        intent.putExtra("videoTitle",videoTitle);
                        intent.putExtra("filepath",filePath);
                        intent.putExtra("did",devID);
                        intent.putExtra("devName",devName);
                        startActivityForResult(intent, 1);
                    }else if("0".equals(type)){

                        // Captures open the image browser with the row position and the current
                        // type and device filters rather than a file path.
                        Intent intent = new Intent(getActivity(), ImageBrowserActivity.class);
                        intent.putExtra("index",position);
                        intent.putExtra("type",selectType);
                        intent.putExtra("device_id",selectDevID);
                        startActivity(intent);
                    }

                }
            }

            @Override
            public void setOnItemCheckedChanged(int pos, boolean isChecked) {
                LogUtils.d("setOnItemCheckedChanged"+pos);
                if(isDelete) {
                    listCheck.set(pos, isChecked);
                }
            }
        });

    }

    /**
     * Both lists are created once here and passed to the adapter; later loads must mutate them
     * rather than assign new lists.
     */
    private void initRecyclerView() {
        listCheck=new ArrayList<>();
        albumItemBeanList = new ArrayList<AlbumItemBean>();
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        albumListAdapter = new AlbumListAdapter(albumItemBeanList, getActivity(),listCheck);
        recyclerView.addItemDecoration(new VideoListItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 0, R.color.wheat));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(albumListAdapter);
        recyclerView.setHasFixedSize(true);
    }

    /**
     * 根据设备ID和文件类型查询本地相册列表
     */
    public void getAlbumBeanList(String type, String deviceId) {
        // Clearing both lists together keeps them the same length before the refill.
        albumItemBeanList.clear();
        listCheck.clear();
        JSONArray jsonArray;
        // Each branch chooses a DatabaseUtil query; only the type-only case uses the one-argument
        // overload, and the device-only case passes "" as the type.
        if (AppUtils.isEmpty(type)&&AppUtils.isEmpty(deviceId)) {
            jsonArray= DatabaseUtil.queryAlbum(type,deviceId);
        } else if (!AppUtils.isEmpty(type) && AppUtils.isEmpty(deviceId)) {
            jsonArray= DatabaseUtil.queryAlbum(type);
        } else if (AppUtils.isEmpty(type) && !AppUtils.isEmpty(deviceId)) {
            jsonArray= DatabaseUtil.queryAlbum("", deviceId);
        } else {
            jsonArray= DatabaseUtil.queryAlbum(type, deviceId);
        }
        LogUtils.e("getAlbumBeanList",jsonArray.toString());
            for(int i=0;i<jsonArray.length();i++){
                // optString yields "" for any missing key, so a record without some field still
                // produces a row.
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                String createTime = jsonObject.optString("createTime");
                String fileName = jsonObject.optString("fileName");
                String filePath = jsonObject.optString("filePath");
                String devID = jsonObject.optString("devID");
                String devName = jsonObject.optString("devName");
                String myTime = jsonObject.optString("myTime");
                String recordTime = jsonObject.optString("recordTime");
                String rtype = jsonObject.optString("type");

                AlbumItemBean albumItemBean=new AlbumItemBean();
                albumItemBean.setCreateTime(createTime);
                albumItemBean.setFileName(fileName);
                albumItemBean.setFilePath(filePath);
                albumItemBean.setDevID(devID);
                albumItemBean.setDevName(devName);
                albumItemBean.setMyTime(myTime);
                albumItemBean.setRecordTime(recordTime);
                albumItemBean.setType(rtype);
                albumItemBeanList.add(albumItemBean);
                // One false flag per row keeps listCheck the same length as albumItemBeanList.
                listCheck.add(false);
            }
        albumListAdapter.notifyDataSetChanged();
        // An empty result shows the tip and hides the edit button; any rows show the button.
        if (albumItemBeanList.size() == 0) {
            tvNoDataTip.setVisibility(View.VISIBLE);
            rlDelete.setVisibility(View.GONE);
        } else {
            tvNoDataTip.setVisibility(View.GONE);
            rlDelete.setVisibility(View.VISIBLE);
        }
        // Only the icon is matched to the current mode; a reload does not leave selection mode.
        if(!isDelete) {
            ivDelete.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.GONE);
        }else{
            ivDelete.setVisibility(View.GONE);
            tvCancel.setVisibility(View.VISIBLE);
        }
        // Re-attaches the listeners after each load.
        initListener();
    }

    /**
     * 查询终端列表
     */
    public void getTerminalList() {
        // The list is cleared before the login check, so an unlogged user ends with no cameras and
        // no album load.
        cameraItemBeanList.clear();
        String loginAccount = (String) SharedPreferenceUtils.getData(getActivity(), "login_account", "");
        String loginSession = (String) SharedPreferenceUtils.getData(getActivity(), "loginSession", "");
        if (AppUtils.isEmpty(loginAccount) || AppUtils.isEmpty(loginSession)) {

            return;
        }
        // Requests the first page (CurrPage 0) of up to 100 terminals with an empty name filter.
        SimpleArrayMap<String, Object> properties = new SimpleArrayMap<>();
        properties.put("Account", loginAccount);
        properties.put("LoginSession", loginSession);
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
                // Any Result other than "0" shows an error toast and leaves the album unloaded.
                if ("0".equals(resultCode)) {
                    try {
                        // Only this getJSONObject/getJSONArray chain can throw, and it runs before
                        // the loop, so the camera list is still empty when the catch below runs.
                        JSONArray arr = yueMeTerminalListRes.getJSONObject("TerminalAll").getJSONArray("YueMeTerminal");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.optJSONObject(i);
                            String devName = obj.optString("DevName");
                            String devID = obj.optString("DevID");
                            String onlineFlag = obj.optString("OnlineFlag");
                            String key = obj.optString("Key");
                            CameraBean cameraBean = new CameraBean();
                            cameraBean.setDevName(devName);
                            cameraBean.setDevID(devID);
                            cameraBean.setKey(key);
                            cameraBean.setOnlineFlag(onlineFlag);
                            cameraItemBeanList.add(cameraBean);
                        }
                        selectDevID=getDeviceID(cameraItemBeanList);
                        getAlbumBeanList(selectType, selectDevID);
                        LogUtils.d("cameraItemBeanList", "cameraItemBeanList");

                    } catch (JSONException e) {
                        e.printStackTrace();

                        // a single terminal comes back as an object rather than an array
                        try {
                            // If TerminalAll is missing or YueMeTerminal is neither an array nor
                            // an object, the inner catch still loads the album with the camera
                            // list as it stands.
                            JSONObject obj = yueMeTerminalListRes.getJSONObject("TerminalAll").getJSONObject("YueMeTerminal");
                            String devName = obj.optString("DevName");
                            String devID = obj.optString("DevID");
                            String onlineFlag = obj.optString("OnlineFlag");
                            String key = obj.optString("Key");
                            CameraBean cameraBean = new CameraBean();
                            cameraBean.setDevName(devName);
                            cameraBean.setDevID(devID);
                            cameraBean.setKey(key);
                            cameraBean.setOnlineFlag(onlineFlag);
                            cameraItemBeanList.add(cameraBean);
                            selectDevID=getDeviceID(cameraItemBeanList);
                            getAlbumBeanList(selectType, selectDevID);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            // Here the list is empty, so the device filter is "" and the album
                            // loads with no device restriction.
                            selectDevID=getDeviceID(cameraItemBeanList);
                            getAlbumBeanList(selectType, selectDevID);
                        }
                    }
                } else {
                    ToastUtils.showRequestErrorToast(getActivity(), resultCode);
                }
            }

            @Override
            public void onError(Exception e) {
                // With no camera list the album loads with an empty device filter and shows its tip.
                ToastUtils.showToast(getActivity(), "网络异常！");
                // The camera list was cleared before the request, so this yields "".
                selectDevID = getDeviceID(cameraItemBeanList);
                getAlbumBeanList(selectType, selectDevID);
            }
        });
    }

    /**
     * 文件类型选择PopWindow点击事件
     */
    View.OnClickListener fileTypeMenuItemClickListener = new View.OnClickListener() {
        // Each option sets the type filter, updates the label, closes the popup and reloads; any
        // other view only closes the popup.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_file_print_screen:
                    selectType = "0";
                    tvFileTypeSelect.setText(getString(R.string.album_print_screen_file));
                    fileTypePopupWindow.dismiss();
                    getAlbumBeanList(selectType, selectDevID);
                    break;
                case R.id.btn_file_video:
                    selectType = "1";
                    tvFileTypeSelect.setText(getString(R.string.album_video_file));
                    fileTypePopupWindow.dismiss();
                    getAlbumBeanList(selectType, selectDevID);
                    break;
                case R.id.btn_file_all:
                    selectType = "";
                    tvFileTypeSelect.setText(getString(R.string.album_all_file));
                    fileTypePopupWindow.dismiss();
                    getAlbumBeanList(selectType, selectDevID);
                    break;
                default:
                    fileTypePopupWindow.dismiss();
                    break;
            }
        }
    };

    /**
     * 终端选择PopWindow点击事件
     */
    View.OnClickListener cameraMenuItemClickListener = new View.OnClickListener() {
        // "All cameras" resets the filter to the comma-joined IDs of every known camera rather
        // than to an empty string.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_camera_all:
                    selectDevID = getDeviceID(cameraItemBeanList);
                    tvCameraSelect.setText(getString(R.string.album_all_camera));
                    cameraPopupWindow.dismiss();
                    getAlbumBeanList(selectType, selectDevID);
                    break;
                default:
                    cameraPopupWindow.dismiss();
                    break;
            }
        }
    };
    /**
     * terminal item点击监听
     */
    AdapterView.OnItemClickListener cameraOnItemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Relies on the popup listing cameras in the same order as cameraItemBeanList, which
            // it receives when built.
            selectDevID = cameraItemBeanList.get(position).getDevID();
            devName = cameraItemBeanList.get(position).getDevName();
            tvCameraSelect.setText(devName);
            cameraPopupWindow.dismiss();
            getAlbumBeanList(selectType, selectDevID);

        }
    };

    /**
     * Joins the camera IDs with commas: [] gives "", ["a"] gives "a", ["a","b","c"] gives "a,b,c".
     */
    private  String  getDeviceID(List<CameraBean> cameraItemBeanList) {
        StringBuffer devStr = new StringBuffer();
        String devID="";
        if (cameraItemBeanList.size() == 0) {
            devID="";
        } else if (cameraItemBeanList.size() == 1) {
            devStr.append(cameraItemBeanList.get(0).getDevID());
            devID=devStr.toString();

        } else {
            int size = cameraItemBeanList.size();
            // All but the last ID get a trailing comma; the last is appended on its own, so the
            // result never ends with a comma.
            for (int i = 0; i < size - 1; i++) {
                devStr.append(cameraItemBeanList.get(i).getDevID() + ",");
            }
            devStr.append(cameraItemBeanList.get(size - 1).getDevID());
            devID=devStr.toString();
        }
        return devID;
    }
}
