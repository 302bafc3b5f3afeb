/*
 * Lists locally stored photo and video records, filters them by camera and file type, and lets the
 * user delete a selection or open a single item. onCreateView builds the views and adapter, then
 * asks the web service for the camera list. Each outcome of that request joins the camera IDs into
 * selectDevID and loads records from the local database through getAlbumBeanList, which also
 * re-attaches every listener. albumItemBeanList and listCheck are parallel lists shared with the
 * adapter: index i in one always describes index i in the other. checkNum, isDelete, selectType
 * and selectDevID hold the selection count, edit mode and current filters across reloads.
 */
package com.ralviria.tytv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ralviria.tytv.view.AlbumSelectDialog;
import com.ralviria.tytv.view.VideoListItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：相册展示界面
 */
public class AlbumDisplayFragment extends BaseFragment {

    /**
     * Handed to the adapter at construction, so it is cleared and refilled in place rather than
     * replaced; a new list would not reach the adapter.
     */
    private List<AlbumItemBean> albumItemBeanList;
    /**
     * Filled only by getTerminalList; its order decides both the camera dialog rows (offset by one
     * for the "all" row) and the order of IDs in the joined filter.
     */
    private List<CameraBean> cameraItemBeanList = new ArrayList<>();
    AlbumListAdapter albumListAdapter;
    private AlbumSelectDialog albumSelectDialog;
    private View view;
    private RelativeLayout rlAlbumEdit;
    private ImageView ivDelete;
    private TextView tvCameraSelect;
    private TextView tvFileTypeSelect;
    private TextView tvNoDataTip;
    private RecyclerView recyclerView;
    /**
     * Either a single device ID or several IDs joined by commas from getDeviceID; it is also
     * passed on to the image browser.
     */
    private String selectDevID = "";
    /**
     * One of the typeFlags values; read by getAlbumBeanList and passed on to the image browser.
     */
    private String selectType = "";
    private String devName = "";
    private LinearLayoutManager layoutManager;
    //是否显示删除图标
    boolean isDelete = false;
    // 是否选中的标识符
    private List<Boolean> listCheck;
    private TextView tvCancel;
    private RelativeLayout rlSelect;
    private RelativeLayout rlAction;
    private TextView tvSelectAll;
    private TextView tvDelete;
    /**
     * Number of rows the user has checked in edit mode; the select-all label and the delete button
     * count are both derived from it.
     */
    private int checkNum = 0;
    private boolean selectedAll = false;
    /**
     * Parallel to typeFlags: the label at index i maps to the flag at index i, so index 0 "全部文件"
     * maps to "", 1 to "0" (photo) and 2 to "1" (video), matching the type values tested in the
     * item click handler.
     */
    private String[] types = {"全部文件", "照片", "录像"};
    private String[] typeFlags = {"", "0", "1"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initRecyclerView needs recyclerView from initView, and initListener needs
        // albumListAdapter and listCheck from initRecyclerView.
        view = inflater.inflate(R.layout.fragment_album, null);
        initView(view);
        initRecyclerView();
        // If no login account or session is stored, this returns at once and no album records are
        // loaded.
        getTerminalList();
        initListener();
        return view;
    }

    /**
     * 初始化视图
     * @param view
     */
    private void initView(View view) {
        // Resets edit state, because a recreated view starts outside edit mode with nothing
        // checked.
        isDelete = false;
        selectedAll = false;
        checkNum = 0;
        rlAlbumEdit = (RelativeLayout) view.findViewById(R.id.rl_album_edit);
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

    private void initListener() {

        // The camera name array is rebuilt on each click so it reflects the camera list as it is
        // at that moment.
        tvCameraSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String[] cameraNames = new String[cameraItemBeanList.size() + 1];
                // Row 0 is the "all cameras" entry, so camera i in the list sits at dialog row i +
                // 1.
                cameraNames[0] = "全部摄像机";
                //初始化所有摄像机名称
                for (int i = 0; i < cameraItemBeanList.size(); i++) {
                    cameraNames[i + 1] = cameraItemBeanList.get(i).getDevName();
                }
                albumSelectDialog = new AlbumSelectDialog(getActivity());
                albumSelectDialog.setmProvinceDatas(cameraNames);
                albumSelectDialog.show();
                albumSelectDialog.setOnItemSelectListener(new AlbumSelectDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(int index) {
                        if (index == 0) {
                            // Choosing "all" filters by every known camera ID joined with commas,
                            // not by an empty ID; with no cameras it becomes "".
                            selectDevID = getDeviceID(cameraItemBeanList);
                        } else {
                            // Undoes the one-row offset added for the "all" entry: dialog row 2
                            // maps to cameraItemBeanList index 1.
                            selectDevID = cameraItemBeanList.get(index - 1).getDevID();
                        }
                        // Keeps the current type filter and reloads with the new camera filter.
                        getAlbumBeanList(selectType, selectDevID);
                        tvCameraSelect.setText(cameraNames[index]);
                    }
                });
            }
        });

        tvFileTypeSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                albumSelectDialog = new AlbumSelectDialog(getActivity());
                albumSelectDialog.setmProvinceDatas(types);
                albumSelectDialog.show();
                albumSelectDialog.setOnItemSelectListener(new AlbumSelectDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(int index) {
                        // Only the type changes; the camera filter stays as it was.
                        selectType = typeFlags[index];
                        getAlbumBeanList(selectType, selectDevID);
                        tvFileTypeSelect.setText(types[index]);
                    }
                });
            }
        });

        // Toggles edit mode. Leaving it hides the checkboxes; entering it also clears every check
        // and resets the counter so the label and count start from zero.
        rlAlbumEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDelete) {
                    isDelete = false;
                    ivDelete.setVisibility(View.VISIBLE);
                    tvCancel.setVisibility(View.GONE);
                    rlAction.setVisibility(View.GONE);
                    rlSelect.setVisibility(View.VISIBLE);
                    // The adapter reads isShow to decide whether rows show selection boxes;
                    // notifyDataSetChanged rebinds all rows with the new flag.
                    albumListAdapter.isShow = isDelete;
                    albumListAdapter.notifyDataSetChanged();
                } else {
                    isDelete = true;
                    ivDelete.setVisibility(View.GONE);
                    tvCancel.setVisibility(View.VISIBLE);
                    rlAction.setVisibility(View.VISIBLE);
                    rlSelect.setVisibility(View.GONE);
                    checkNum = 0;
                    for (int i = 0; i < listCheck.size(); i++) {
                        listCheck.set(i, false);
                    }
                    tvSelectAll.setText("全选");
                    tvDelete.setText("删除（" + checkNum + "）");
                    albumListAdapter.isShow = isDelete;
                    albumListAdapter.notifyDataSetChanged();
                }
            }
        });

        tvSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // This marks every row as checked and sets the count to the full list size;
                    // with every row checked the button reads "取消" and clears them all.
                    boolean all = checkNum != listCheck.size();
                    checkNum = all ? listCheck.size() : 0;

                    for (int i = 0; i < listCheck.size(); i++) {
                        listCheck.set(i, all);
                    }
                    tvSelectAll.setText(all ? "取消" : "全选");
                    albumListAdapter.notifyDataSetChanged();
                    tvDelete.setText("删除（" + checkNum + "）");
            }
        });

        // Does nothing when no row is checked.
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkNum > 0) {
                    int length = listCheck.size();
                    // Walks from the end so that removing row i does not shift the rows still to
                    // be visited; with rows 1 and 3 of 5 checked, row 3 goes first and row 1 keeps
                    // its index.
                    for(int i = length - 1; i >= 0; i--){
                        if(listCheck.get(i)){
                            //删除相册
                            DatabaseUtil.delFileByFilePath(albumItemBeanList.get(i).getFilePath());
                            albumItemBeanList.remove(i);
                            listCheck.remove(i);
                            //更新列表
                            albumListAdapter.notifyItemRemoved(i);
                            // Rebinds the remaining rows so their positions match the shortened
                            // lists.
                            albumListAdapter.notifyItemRangeChanged(0, albumItemBeanList.size());
                        }
                    }

                    ivDelete.setVisibility(View.VISIBLE);
                    tvCancel.setVisibility(View.GONE);
                    rlAction.setVisibility(View.GONE);
                    rlSelect.setVisibility(View.VISIBLE);
                    // After deleting, the empty tip and edit button follow the new list size, as
                    // in getAlbumBeanList.
                    if (albumItemBeanList.size() == 0) {
                        tvNoDataTip.setVisibility(View.VISIBLE);
                        rlAlbumEdit.setVisibility(View.GONE);
                    } else {
                        tvNoDataTip.setVisibility(View.GONE);
                        rlAlbumEdit.setVisibility(View.VISIBLE);
                    }
                    // Deleting always ends edit mode and resets the counter, so the next edit
                    // session starts clean.
                    isDelete = false;
                    albumListAdapter.isShow = false;
                    albumListAdapter.notifyDataSetChanged();
                    ToastUtils.showToast(getActivity(), "相册文件删除成功！");
                    checkNum = 0;
                }

            }
        });

        // Row clicks mean two things: in edit mode they toggle a check, otherwise they open the
        // file.
        albumListAdapter.setOnItemListener(new AlbumListAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClick(int position, boolean isCheck) {
                LogUtils.d("setOnItemClick" + position);
                if (isDelete) {//编辑状态
                    if (isCheck) {
                        // The adapter reports the new check state, so the count moves by one in
                        // that direction; with 4 rows and 3 checked, checking one more gives 4 and
                        // the button switches to "取消".
                        checkNum++;
                    } else {
                        checkNum--;
                    }

                    if(checkNum == listCheck.size()){
                        tvSelectAll.setText("取消");
                    }else {
                        tvSelectAll.setText("全选");
                    }

                    tvDelete.setText("删除（" + checkNum + "）");
                    // Records the row's state after the labels are updated; the labels depend only
                    // on checkNum.
                    listCheck.set(position, isCheck);
                } else {
                    AlbumItemBean albumItemBean = albumItemBeanList.get(position);
                    String videoTitle = albumItemBean.getDevName();
                    // The title shown by the player is the device name followed by "录像".
                    videoTitle += "录像";
                    String filePath = albumItemBean.getFilePath();
                    String devID = albumItemBean.getDevID();
                    String devName = albumItemBean.getDevName();
                    String type = albumItemBean.getType();
                    // Type "1" opens the local video player, and type "0" opens the image browser;
                    // any other type does nothing.
                    if("1".equals(type)){  //视频
                        Intent intent1 = new Intent(getActivity(), LocalPlayerActivityBack.class);
                        intent1.putExtra("videoTitle", videoTitle);
                        intent1.putExtra("filepath", filePath);
                        intent1.putExtra("did", devID);
                        intent1.putExtra("devName", devName);
                        // Started with request code 1.
                        startActivityForResult(intent1, 1);
                    }else if("0".equals(type)){  //图片

                        Intent intent2 = new Intent(getActivity(), ImageBrowserActivity.class);
                        // Passes the row position with the current filters, so the browser gets
                        // the index together with the type and device filter that produced this
                        // list.
                        intent2.putExtra("index", position);
                        intent2.putExtra("type", selectType);
                        intent2.putExtra("device_id", selectDevID);
                        startActivity(intent2);
                    }
                }
            }

            @Override
            public void setOnItemCheckedChanged(int position, boolean isCheck) {
                LogUtils.d("setOnItemCheckedChanged" + position);
                if (isDelete) {//编辑状态
                    listCheck.set(position, isCheck);
                }
            }
        });

    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        // Both lists are created empty here and passed to the adapter, which shares them for the
        // fragment's life.
        listCheck = new ArrayList<>();
        albumItemBeanList = new ArrayList<>();
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        albumListAdapter = new AlbumListAdapter(albumItemBeanList, getActivity(), listCheck);
        //设置分割线样式
        recyclerView.addItemDecoration(new VideoListItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 0, R.color.wheat));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(albumListAdapter);
        // Tells the RecyclerView its size does not depend on the adapter's contents, so content
        // changes need no relayout of the view itself.
        recyclerView.setHasFixedSize(true);
    }

    /**
     * 获取相册列表
     * @param type
     * @param deviceId
     */
    public void getAlbumBeanList(String type, String deviceId) {
        // Both parallel lists are emptied together so they keep the same length.
        albumItemBeanList.clear();
        listCheck.clear();
        JSONArray jsonArray = null;

        // Picks which queryAlbum overload to call: type only uses the one-argument form; camera
        // only passes "" as type; both empty or both set use the two-argument form with the values
        // as given.
        if (AppUtils.isEmpty(type) && AppUtils.isEmpty(deviceId)) {
            jsonArray = DatabaseUtil.queryAlbum(type, deviceId);
        } else if (!AppUtils.isEmpty(type) && AppUtils.isEmpty(deviceId)) {
            jsonArray = DatabaseUtil.queryAlbum(type);
        } else if (AppUtils.isEmpty(type) && !AppUtils.isEmpty(deviceId)) {
            jsonArray = DatabaseUtil.queryAlbum("", deviceId);
        } else {
            jsonArray = DatabaseUtil.queryAlbum(type, deviceId);
        }
        // jsonArray is dereferenced here with no null check, so each queryAlbum form must return
        // an array.
        LogUtils.e("getAlbumBeanList", jsonArray.toString());

        for (int i = 0; i < jsonArray.length(); i++) {
            // Fields are read with optString, so a missing field gives "" rather than an
            // exception.
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            String createTime = jsonObject.optString("createTime");
            String fileName = jsonObject.optString("fileName");
            String filePath = jsonObject.optString("filePath");
            String devID = jsonObject.optString("devID");
            String devName = jsonObject.optString("devName");
            String myTime = jsonObject.optString("myTime");
            String recordTime = jsonObject.optString("recordTime");
            String rtype = jsonObject.optString("type");
            AlbumItemBean albumItemBean = new AlbumItemBean();
            albumItemBean.setCreateTime(createTime);
            albumItemBean.setFileName(fileName);
            albumItemBean.setFilePath(filePath);
            albumItemBean.setDevID(devID);
            albumItemBean.setDevName(devName);
            albumItemBean.setMyTime(myTime);
            albumItemBean.setRecordTime(recordTime);
            albumItemBean.setType(rtype);

            albumItemBeanList.add(albumItemBean);
            // Each new row starts unchecked, keeping listCheck the same length as
            // albumItemBeanList.
            listCheck.add(false);
        }
        albumListAdapter.notifyDataSetChanged();
        // With no records the edit button is hidden and the empty tip shown, so edit mode cannot
        // be entered on an empty list.
        if (albumItemBeanList.size() == 0) {
            tvNoDataTip.setVisibility(View.VISIBLE);
            rlAlbumEdit.setVisibility(View.GONE);
        } else {
            tvNoDataTip.setVisibility(View.GONE);
            rlAlbumEdit.setVisibility(View.VISIBLE);
        }
        // Edit mode survives a reload, so the icon and cancel text are set to match isDelete.
        if(isDelete == false){
            ivDelete.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.GONE);
        }else {
            ivDelete.setVisibility(View.GONE);
            tvCancel.setVisibility(View.VISIBLE);
        }
        // Re-runs initListener after every reload; each setter call replaces the previous listener
        // with a new one.
        initListener();
    }

    /**
     * 请求获取摄像机列表信息
     * yueMeTerminalListReq
     */
    public void getTerminalList() {
        cameraItemBeanList.clear();
        String loginAccount = (String) SharedPreferenceUtils.getData(getActivity(), "login_account", "");
        String loginSession = (String) SharedPreferenceUtils.getData(getActivity(), "loginSession", "");

        if (AppUtils.isEmpty(loginAccount) || AppUtils.isEmpty(loginSession))
            return;

        SimpleArrayMap<String, Object> properties = new SimpleArrayMap<>();
        properties.put("Account", loginAccount);
        properties.put("LoginSession", loginSession);
        // Requests the first page (CurrPage 0) of at most 100 cameras.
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
                // The reply is read as Body, then yueMeTerminalListRes, then Result; a Result of
                // "0" means success.
                JSONObject body = result.optJSONObject("Body");
                JSONObject yueMeTerminalListRes = body.optJSONObject("yueMeTerminalListRes");
                String resultCode = yueMeTerminalListRes.optString("Result");
                if ("0".equals(resultCode)) {

                    try {
                        // The getJSONObject and getJSONArray calls throw JSONException before any
                        // camera is added, so the fallback starts with an empty list.
                        JSONObject terminalAll = yueMeTerminalListRes.getJSONObject("TerminalAll");
                        JSONArray yueMeTerminal = terminalAll.getJSONArray("YueMeTerminal");
                        for (int i = 0; i < yueMeTerminal.length(); i++) {
                            JSONObject yueMeTerminalObj = yueMeTerminal.optJSONObject(i);
                            String devName = yueMeTerminalObj.optString("DevName");
                            String devID = yueMeTerminalObj.optString("DevID");
                            String onlineFlag = yueMeTerminalObj.optString("OnlineFlag");
                            String key = yueMeTerminalObj.optString("Key");
                            CameraBean cameraBean = new CameraBean();
                            cameraBean.setDevName(devName);
                            cameraBean.setDevID(devID);
                            cameraBean.setKey(key);
                            cameraBean.setOnlineFlag(onlineFlag);
                            cameraItemBeanList.add(cameraBean);

                        }
                        // The album loads only after the camera list is known, so the default
                        // filter covers every returned camera.
                        selectDevID = getDeviceID(cameraItemBeanList);
                        getAlbumBeanList(selectType, selectDevID);
                        LogUtils.d("cameraItemBeanList", "cameraItemBeanList");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 只有一台设备时 YueMeTerminal 为对象而非数组
                        try{
                            JSONObject terminalAll = yueMeTerminalListRes.getJSONObject("TerminalAll");
                            JSONObject yueMeTerminalObj = terminalAll.getJSONObject("YueMeTerminal");
                            String devName = yueMeTerminalObj.optString("DevName");
                            String devID = yueMeTerminalObj.optString("DevID");
                            String onlineFlag = yueMeTerminalObj.optString("OnlineFlag");
                            String key = yueMeTerminalObj.optString("Key");
                            CameraBean cameraBean = new CameraBean();
                            cameraBean.setDevName(devName);
                            cameraBean.setDevID(devID);
                            cameraBean.setKey(key);
                            cameraBean.setOnlineFlag(onlineFlag);
                            cameraItemBeanList.add(cameraBean);
                            selectDevID = getDeviceID(cameraItemBeanList);
                            getAlbumBeanList(selectType, selectDevID);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            // If TerminalAll cannot be read at all, the list is still empty, so
                            // the filter becomes "" and the album still loads.
                            selectDevID = getDeviceID(cameraItemBeanList);
                            getAlbumBeanList(selectType, selectDevID);
                        }
                    }
                } else {
                    // A non-zero Result only shows an error toast; no album reload happens on this
                    // path.
                    ToastUtils.showRequestErrorToast(getActivity(), resultCode);
                }
            }

            @Override
            public void onError(Exception e) {
                // With no camera list the album loads with an empty device filter and shows its tip.
                ToastUtils.showToast(getActivity(), "网络异常！");
                // cameraItemBeanList was cleared at the start of getTerminalList, so the filter
                // computed here is "".
                selectDevID = getDeviceID(cameraItemBeanList);
                getAlbumBeanList(selectType, selectDevID);
            }
        });
    }

    /**
     * 拼接DeviceIDList
     *
     * @param cameraItemBeanList
     * @return
     */
    private String getDeviceID(List<CameraBean> cameraItemBeanList) {
        // Joins IDs with commas and no trailing comma: cameras with IDs A, B and C give "A,B,C",
        // and one camera gives just its ID.
        StringBuffer deviceIDs = new StringBuffer();
        // An empty list gives "", which getAlbumBeanList treats as no camera filter.
        if (cameraItemBeanList.size() == 0) {
            return "";
        } else if (cameraItemBeanList.size() == 1) {
            deviceIDs.append(cameraItemBeanList.get(0).getDevID());
            return deviceIDs.toString();
        }

        int size = cameraItemBeanList.size();
        // Appends the first size - 1 IDs each followed by a comma; the last one is appended below
        // without a comma.
        for (int i = 0; i < size - 1; i++) {
            deviceIDs.append(cameraItemBeanList.get(i).getDevID() + ",");
        }

        deviceIDs.append(cameraItemBeanList.get(size - 1).getDevID());
        return deviceIDs.toString();
    }
}
