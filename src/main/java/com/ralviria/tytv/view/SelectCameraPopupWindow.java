/*
 * Builds a full-width bottom popup that lists the given cameras in a ListView, with an all-cameras
 * button and a cancel button, over a semi-transparent backdrop. The all-cameras click and list
 * item clicks go to the caller's listeners, which decide whether to dismiss. Cancel, and a tap
 * above the content panel, dismiss the popup here. The list height is fixed from its measured rows
 * when the popup is built, so it shows at most three rows.
 */
package com.ralviria.tytv.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralviria.tytv.R;
import com.ralviria.tytv.adapter.CameraSelectAdapter;
import com.ralviria.tytv.bean.CameraBean;
import com.ralviria.tytv.util.ListViewUtils;

import java.util.List;

public class SelectCameraPopupWindow extends PopupWindow {
    private View menuView;
    private TextView btnAllCamera;
    private ListView cameraListView;
    private TextView btnCancel;

    private CameraSelectAdapter cameraSelectAdapter;

    public SelectCameraPopupWindow(Context context, List<CameraBean> cameraBeanList,
                                   View.OnClickListener clickListener,
                                   AdapterView.OnItemClickListener itemClickListener) {
        //获取LayoutInflater对象
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //获取popupwindow的view布局
        menuView = inflater.inflate(R.layout.view_select_camera_popupwindow, null);
        btnAllCamera = (TextView) menuView.findViewById(R.id.btn_camera_all);
        cameraListView = (ListView) menuView.findViewById(R.id.camera_list_view);
        btnCancel = (TextView) menuView.findViewById(R.id.btn_cancel);

        cameraSelectAdapter = new CameraSelectAdapter(context, cameraBeanList);
        cameraListView.setAdapter(cameraSelectAdapter);
        // With three or more cameras the helper sizes the list for three rows, and the remaining
        // rows scroll. With fewer, it is sized to fit all rows, e.g. two cameras give a two-row
        // list.
        if (cameraBeanList.size() >= 3) {
            ListViewUtils.setListViewHeightBasedOnChildrenWithTimes(cameraListView, 3);
        } else {
            ListViewUtils.setListViewHeightBasedOnChildren(cameraListView);
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnAllCamera.setOnClickListener(clickListener);
        cameraListView.setOnItemClickListener(itemClickListener);

        //设置弹窗的view
        setContentView(menuView);
        //设置软键盘弹出模式
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //设置弹窗的宽度和高度
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //设置弹窗可获得焦点
        setFocusable(true);
        //设置弹窗显示动画
        setAnimationStyle(R.style.pop_anim_style);
        //设置弹窗的背景颜色(半透明)
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        //设置弹窗的触摸事件
        menuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                //获取布局该区域的高度
                int height = menuView.findViewById(R.id.pop_layout).getTop();
                //获取触摸事件的Y坐标值
                int y = (int) event.getY();
                //手指抬起的时候才算触摸事件
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        //消失
                        dismiss();
                    }
                }
                return true;
            }
        });
    }
}
