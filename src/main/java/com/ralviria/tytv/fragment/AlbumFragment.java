/*
 * Shows the locally stored album of camera recordings and snapshots as a vertical list, filtered
 * by camera and file type, with an edit mode for deleting several files at once. On creation the
 * fragment fetches the account's camera list from a web service, joins their device IDs into one
 * filter and loads the matching rows from the local database. Those rows fill two parallel lists,
 * one of album items and one of check flags, and both are handed to the list adapter. The filter
 * dialogs reload the list with new values, while the edit toggle, select-all and delete controls
 * keep the isDelete flag, the checkNum counter and the check flags in step. Tapping a row outside
 * edit mode opens a video player or an image browser, depending on the item's type.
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
import com.ralviria.tytv.view.AlbumSelectCameraDialog;
import com.ralviria.tytv.view.AlbumSelectTypeDialog;
import com.ralviria.tytv.view.VideoListItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumFragment extends BaseFragment {
    private View view;
    private List<CameraBean> cameraItemBeanList = new ArrayList<>();
    /**
     * Device filter passed to the database query. It holds either one ID chosen in the camera
     * dialog or the comma-joined IDs of all cameras from getDeviceID, and is empty when no camera
     * is known.
     */
    private String selectDevID = "";
    /**
     * File-type filter, empty until a type is picked in the type dialog and passed unchanged to
     * getAlbumBeanList.
     */
    private String selectType = "";
    private String devName = "";
    /**
     * True while the list is in edit mode, where item taps toggle check flags instead of opening
     * the file.
     */
    boolean isDelete = false;
    /**
     * Number of checked rows. The click handlers keep it up to date rather than counting
     * listCheck, and the select-all label compares it with listCheck.size().
     */
    private int checkNum = 0;
    private boolean selectedAll = false;

    private RelativeLayout rlAlbumEdit;
    private ImageView ivDelete;
    private TextView tvCancel;


    private RelativeLayout rlSelect;
    private TextView tvCameraSelect;
    private TextView tvFileTypeSelect;


    private TextView tvNoDataTip;



    private RecyclerView recyclerView;
    AlbumListAdapter albumListAdapter;
    private LinearLayoutManager layoutManager;

    private RelativeLayout rlAction;
    private TextView tvSelectAll;
    private TextView tvDelete;

    /**
     * Parallel lists: index i of listCheck is the check flag of row i of albumItemBeanList, so
     * every add and remove is done to both at the same index.
     */
    private List<AlbumItemBean> albumItemBeanList;
    private List<Boolean> listCheck;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_album, null);
        // The order matters: initRecyclerView needs the recyclerView found by initView, and
        // initListener registers on albumListAdapter, which initRecyclerView creates.
        initView(view);
        initRecyclerView();
        // Both the success and the error handlers of this camera fetch end in getAlbumBeanList,
        // which is what fills the list.
        getTerminalList();
        initListener();
        return view;
    }

    private void initView(View view) {
        // The flags are reset each time the view is built, so a new view starts outside edit mode
        // with no rows checked.
        isDelete = false;
        selectedAll = false;
        checkNum = 0;
        /**
         * 编辑
         */
        rlAlbumEdit = (RelativeLayout) view.findViewById(R.id.rl_album_edit);
        ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        /**
         * 筛选
         */
        rlSelect = (RelativeLayout) view.findViewById(R.id.rl_select);
        tvCameraSelect = (TextView) view.findViewById(R.id.tv_all_camera);
        tvFileTypeSelect = (TextView) view.findViewById(R.id.tv_all_file);
        /**
         * 无相册文件提示
         */
        tvNoDataTip = (TextView) view.findViewById(R.id.tv_no_data_tip);
        /**
         * 相册列表
         */
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);

        /**
         *底部位置
         */
        rlAction = (RelativeLayout) view.findViewById(R.id.rl_action);
        tvSelectAll = (TextView) view.findViewById(R.id.tv_select_all);
        tvDelete = (TextView) view.findViewById(R.id.tv_delete);
    }

    private void initListener() {
        /**
         * 摄像机选择
         */
        tvCameraSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets the camera list filled by getTerminalList, which is empty if
                // that request failed or has not yet returned.
                final AlbumSelectCameraDialog dialog = new AlbumSelectCameraDialog(getActivity(), cameraItemBeanList);
                dialog.setOnCancelClickListener(new AlbumSelectCameraDialog.OnCancelClickListener() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.setOnConfirmClickListener(new AlbumSelectCameraDialog.OnConfirmClickListener() {
                    @Override
                    public void onConfirm(String pdevID, String dvName) {
                        dialog.dismiss();
                        // The single chosen ID replaces the comma-joined default, and the list is
                        // reloaded with the current type filter kept.
                        selectDevID = pdevID;
                        tvCameraSelect.setText(dvName);
                        getAlbumBeanList(selectType, selectDevID);

                    }
                });
                dialog.setCancelable(false);
                dialog.show();
            }
        });
        /**
         * 文件类型选择
         */
        tvFileTypeSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlbumSelectTypeDialog dialog = new AlbumSelectTypeDialog(getActivity());
                dialog.setOnCancelClickListener(new AlbumSelectTypeDialog.OnCancelClickListener() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.setOnConfirmClickListener(new AlbumSelectTypeDialog.OnConfirmClickListener() {
                    @Override
                    public void onConfirm(String ptype, String ptypeName) {
                        dialog.dismiss();
                        // The chosen type replaces the filter, and the list is reloaded with the
                        // current device filter kept.
                        selectType = ptype;
                        tvFileTypeSelect.setText(ptypeName);
                        getAlbumBeanList(selectType, selectDevID);

                    }
                });
                dialog.setCancelable(false);
                dialog.show();
            }
        });
        /**
         * 编辑删除
         */
        rlAlbumEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving edit mode hides the checkboxes and the bottom bar but leaves listCheck
                // as it is. Entering edit mode clears every flag and checkNum, so the counter and
                // the flags both start at zero.
                if (isDelete) {
                    isDelete = false;
                    ivDelete.setVisibility(View.VISIBLE);
                    tvCancel.setVisibility(View.GONE);
                    rlAction.setVisibility(View.GONE);
                    rlSelect.setVisibility(View.VISIBLE);
                    albumListAdapter.isShow = false;
                    albumListAdapter.notifyDataSetChanged();

                } else {
                    isDelete = true;
                    ivDelete.setVisibility(View.GONE);
                    tvCancel.setVisibility(View.VISIBLE);
                    rlAction.setVisibility(View.VISIBLE);
                    rlSelect.setVisibility(View.GONE);
                    checkNum = 0;
                    for(int i =0; i<listCheck.size(); i++){
                        listCheck.set(i, false);
                    }
                    tvSelectAll.setText("全选");
                    tvDelete.setText("删除（" + checkNum + "）");
                    albumListAdapter.isShow = true;
                    albumListAdapter.notifyDataSetChanged();
                }
            }
        });

        /**
         * 底部操作
         */
        /**
         * 全选
         */
        tvSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With every row checked the button reads "取消" and clears them all; otherwise it
                // checks them all. checkNum is set straight to the count, so it matches listCheck.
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
        /**
         * 删除
         */
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no row checked the button does nothing.
                if (checkNum > 0) {
                    /**
                     * 从后往前遍历移除
                     */
                    int length = listCheck.size();
                    for (int i = length- 1; i >=0; i--) {
                        if(listCheck.get(i)){
                            // The database record is removed by file path before the row leaves
                            // the list, while albumItemBeanList.get(i) still points at that row.
                            DatabaseUtil.delFileByFilePath(albumItemBeanList.get(i).getFilePath());
                            albumItemBeanList.remove(i);
                            listCheck.remove(i);
                            //notifyitemRemove(position)用于在列表中移除一条数据的时候
                            albumListAdapter.notifyItemRemoved(i);
                            //通过这句来重新更新列表，要不然会出现角标错误（重要）
                            albumListAdapter.notifyItemRangeChanged(0, albumItemBeanList.size());
                        }
                    }
                    // After deleting, the fragment leaves edit mode the same way the edit toggle
                    // does, and the empty tip and edit button follow the remaining count.
                    isDelete = false;
                    ivDelete.setVisibility(View.VISIBLE);
                    tvCancel.setVisibility(View.GONE);
                    rlAction.setVisibility(View.GONE);
                    rlSelect.setVisibility(View.VISIBLE);

                    if (albumItemBeanList.size() == 0) {
                        tvNoDataTip.setVisibility(View.VISIBLE);
                        rlAlbumEdit.setVisibility(View.GONE);
                    } else {
                        tvNoDataTip.setVisibility(View.GONE);
                        rlAlbumEdit.setVisibility(View.VISIBLE);
                    }
                    albumListAdapter.isShow = false;
                    albumListAdapter.notifyDataSetChanged();
                    ToastUtils.showToast(getActivity(), "相册文件删除成功！");
                    // Every remaining flag is false, since only true ones were removed, so a zero
                    // count matches listCheck.
                    checkNum = 0;
                }
            }
        });
        /**
         * 列表点击播放事件
         */
        albumListAdapter.setOnItemListener(new AlbumListAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClick(int position, boolean isClick) {
                LogUtils.d("setOnItemClick" + position);
                // In edit mode isClick is the row's new checked state: true adds one to checkNum
                // and false takes one away. With three rows and two checked, checking the third
                // gives 3, which equals the size, so the button switches to 取消.
                if (isDelete) {
                    if(isClick){
                        checkNum++;
                    }else{
                        checkNum--;
                    }
                    if (checkNum == listCheck.size()) {
                        tvSelectAll.setText("取消");
                    } else {
                        tvSelectAll.setText("全选");
                    }
                    tvDelete.setText("删除（" + checkNum + "）");
                    listCheck.set(position, isClick);
                } else {
                    // Outside edit mode the item's type picks the screen. "1" opens the local
                    // video player with the file path and device, "0" opens the image browser, and
                    // any other value does nothing.
                    AlbumItemBean albumItemBean = albumItemBeanList.get(position);
                    String videoTitle = albumItemBean.getDevName() + "录像";
                    String filePath = albumItemBean.getFilePath();
                    String devID = albumItemBean.getDevID();
                    String devName = albumItemBean.getDevName();
                    String type = albumItemBean.getType();
                    if ("1".equals(type)) {
                        Intent intent = new Intent(getActivity(), LocalPlayerActivityBack.class);
                        intent.putExtra("videoTitle", videoTitle);
                        intent.putExtra("filepath", filePath);
                        intent.putExtra("did", devID);
                        intent.putExtra("devName", devName);
                        startActivityForResult(intent, 1);
                    } else if ("0".equals(type)) {
                        Intent intent = new Intent(getActivity(), ImageBrowserActivity.class);
                        // The image browser gets the tapped position together with the same type
                        // and device filters that built this list.
                        intent.putExtra("index", position);
                        intent.putExtra("type", selectType);
                        intent.putExtra("device_id", selectDevID);
                        startActivity(intent);
                    }

                }
            }
            @Override
            public void setOnItemCheckedChanged(int position, boolean isCheck) {
                LogUtils.d("setOnItemCheckedChanged" + position);
                // Outside edit mode check changes are ignored. This path only sets the flag and
                // leaves checkNum to setOnItemClick.
                if(isDelete){
                    listCheck.set(position, isCheck);
                }

            }
        });
    }

    private void initRecyclerView() {
        // The adapter is given these two list objects. The rest of the fragment only clears and
        // refills them and never reassigns them, so the notify calls reflect their contents.
        listCheck = new ArrayList<>();
        albumItemBeanList = new ArrayList<>();
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        albumListAdapter = new AlbumListAdapter(albumItemBeanList, getActivity(), listCheck);
        recyclerView.addItemDecoration(new VideoListItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 0, R.color.wheat));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(albumListAdapter);
        recyclerView.setHasFixedSize(true);

    }

    public void getAlbumBeanList(String type, String devID) {
        // Both lists are cleared together before the query result is added, so they stay parallel.
        albumItemBeanList.clear();
        listCheck.clear();
        JSONArray jsonArray;
        // The four branches differ only in which queryAlbum overload runs. With a type and no
        // device the one-argument form is called; with no type an empty string takes its place;
        // otherwise both values pass through. For example, type "0" with devID "" calls
        // queryAlbum("0").
        if (AppUtils.isEmpty(type) && AppUtils.isEmpty(devID)) {
            jsonArray = DatabaseUtil.queryAlbum(type, devID);
        } else if (!AppUtils.isEmpty(type) && AppUtils.isEmpty(devID)) {
            jsonArray = DatabaseUtil.queryAlbum(type);
        } else if (AppUtils.isEmpty(type) && !AppUtils.isEmpty(devID)) {
            jsonArray = DatabaseUtil.queryAlbum("", devID);
        } else {
            jsonArray = DatabaseUtil.queryAlbum(type, devID);
        }
        LogUtils.e("getAlbumBeanList", jsonArray.toString());
        // Each JSON row becomes one AlbumItemBean with an unchecked flag, and optString yields an
        // empty string for a missing key.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            String createTime = jsonObject.optString("createTime");
            String fileName = jsonObject.optString("fileName");

            String filePath = jsonObject.optString("filePath");
            String devID1 = jsonObject.optString("devID");
            String devName = jsonObject.optString("devName");
            String myTime = jsonObject.optString("myTime");
            String recordTime = jsonObject.optString("recordTime");
            String rtype = jsonObject.optString("type");

            AlbumItemBean albumItemBean = new AlbumItemBean();
            albumItemBean.setCreateTime(createTime);
            albumItemBean.setFileName(fileName);
            albumItemBean.setFilePath(filePath);
            albumItemBean.setDevID(devID1);
            albumItemBean.setDevName(devName);
            albumItemBean.setMyTime(myTime);
            albumItemBean.setRecordTime(recordTime);
            albumItemBean.setType(rtype);

            albumItemBeanList.add(albumItemBean);
            listCheck.add(false);
        }
        albumListAdapter.notifyDataSetChanged();

        // The empty tip and the edit button are never shown together, so an empty album cannot
        // enter edit mode.
        if (albumItemBeanList.size() == 0) {
            tvNoDataTip.setVisibility(View.VISIBLE);
            rlAlbumEdit.setVisibility(View.GONE);
        } else {
            tvNoDataTip.setVisibility(View.GONE);
            rlAlbumEdit.setVisibility(View.VISIBLE);
        }
        // The edit icon follows isDelete, which a reload does not change.
        if (!isDelete) {
            ivDelete.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.GONE);
        } else {
            ivDelete.setVisibility(View.GONE);
            tvCancel.setVisibility(View.VISIBLE);
        }
        // The listeners are attached again with fresh instances after every reload.
        initListener();

    }

    public void getTerminalList() {
        // The list is cleared first so that a repeated fetch does not add the same cameras again.
        cameraItemBeanList.clear();
        String account = (String) SharedPreferenceUtils.getData(getActivity(), "login_account", "");
        String loginSession = (String) SharedPreferenceUtils.getData(getActivity(), "loginSession", "");
        // Without both a stored account and a session no request is sent, and this method does not
        // load the album.
        if (!AppUtils.isEmpty(account) && !AppUtils.isEmpty(loginSession)) {
            SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
            params.put("Account", account);
            params.put("LoginSession", loginSession);
            // The request asks for the first page, with a page size of 100, of the account's
            // terminals.
            params.put("PageSize", 100);
            params.put("CurrPage", 0);
            params.put("OrderFlag", "1");
            params.put("DevName", "");
            params.put("SortFlag", "desc");
            LogUtils.d("yueMeTerminalListReq", String.valueOf(params));
            WebServiceUtil.callWebService("yueMeTerminalListReq", params, new WebServiceUtil.Response() {
                @Override
                public void onSuccess(JSONObject innerResultObj) {
                    LogUtils.d("yueMeTerminalListReq", String.valueOf(innerResultObj));
                    JSONObject jb = innerResultObj.optJSONObject("Body");
                    JSONObject yueMeTerminalListRes = jb.optJSONObject("yueMeTerminalListRes");
                    //获取结果
                    String result = yueMeTerminalListRes.optString("Result");
                    // Only a Result of "0" is parsed. Any other value is shown through the
                    // request-error toast, and the album is not loaded by this handler.
                    if ("0".equals(result)) {
                        try {
                            // YueMeTerminal is read as an array first. If that throws, the catch
                            // reads it as a single object, so a response holding one device as an
                            // object still yields that camera.
                            JSONObject TerminalAll = yueMeTerminalListRes.getJSONObject("TerminalAll");
                            JSONArray YueMeTerminal = TerminalAll.getJSONArray("YueMeTerminal");
                            for (int i = 0; i < YueMeTerminal.length(); i++) {
                                JSONObject innerJSONObject = YueMeTerminal.optJSONObject(i);
                                String parentUnit = innerJSONObject.optString("DevName");
                                String pDev = innerJSONObject.optString("DevID");
                                String OnlineFlag = innerJSONObject.optString("OnlineFlag");
                                String Key = innerJSONObject.optString("Key");
                                CameraBean terminalMsgBean = new CameraBean();
                                terminalMsgBean.setDevName(parentUnit);
                                terminalMsgBean.setDevID(pDev);
                                terminalMsgBean.setKey(Key);
                                terminalMsgBean.setOnlineFlag(OnlineFlag);
                                cameraItemBeanList.add(terminalMsgBean);
                            }
                            // All device IDs are joined into one filter, so the first load shows
                            // files from every listed camera.
                            selectDevID = getDeviceID(cameraItemBeanList);
                            getAlbumBeanList(selectType, selectDevID);
                            LogUtils.d("cameraItemBeanList", "cameraItemBeanList");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            try {
                                JSONObject TerminalAll = yueMeTerminalListRes.getJSONObject("TerminalAll");
                                JSONObject YueMeTerminal = TerminalAll.getJSONObject("YueMeTerminal");
                                //YueMeTerminal里面的
                                String parentUnit = YueMeTerminal.optString("DevName");
                                String pDev = YueMeTerminal.optString("DevID");
                                String OnlineFlag = YueMeTerminal.optString("OnlineFlag");
                                String Key = YueMeTerminal.optString("Key");
                                CameraBean terminalMsgBean = new CameraBean();
                                terminalMsgBean.setDevName(parentUnit);
                                terminalMsgBean.setDevID(pDev);
                                terminalMsgBean.setKey(Key);
                                terminalMsgBean.setOnlineFlag(OnlineFlag);
                                cameraItemBeanList.add(terminalMsgBean);
                                selectDevID = getDeviceID(cameraItemBeanList);
                                getAlbumBeanList(selectType, selectDevID);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                // Both readings throw before anything is added, so the camera list
                                // is empty here and the album loads with an empty device filter.
                                selectDevID = getDeviceID(cameraItemBeanList);
                                getAlbumBeanList(selectType, selectDevID);
                            }
                        }
                    } else {
                        ToastUtils.showRequestErrorToast(getActivity(), result);
                    }

                }

                @Override
                public void onError(Exception e) {
                    // With no camera list the album loads with an empty device filter and shows its tip.
                    ToastUtils.showToast(getActivity(), "网络异常！");
                    selectDevID = getDeviceID(cameraItemBeanList);
                    getAlbumBeanList(selectType, selectDevID);
                }
            });
        }
    }

    /**
     * Joins the DevID of each camera with commas and no spaces. IDs A, B and C give "A,B,C", one
     * camera gives just its ID, and an empty list gives an empty string.
     */
    private String getDeviceID(List<CameraBean> cameraItemBeanList) {
        String s;
        StringBuffer buffer = new StringBuffer();
        if (cameraItemBeanList.size() == 0) {
            s = "";
        } else if (cameraItemBeanList.size() == 1) {
            buffer.append(cameraItemBeanList.get(0).getDevID());
            s = buffer.toString();
        } else {
            int size = cameraItemBeanList.size();
            for (int i = 0; i < size - 1; i++) {
                buffer.append(cameraItemBeanList.get(i).getDevID() + ",");
            }
            buffer.append(cameraItemBeanList.get(size - 1).getDevID());
            s = buffer.toString();
        }
        return s;
    }

}
