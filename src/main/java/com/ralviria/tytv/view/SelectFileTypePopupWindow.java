/*
 * Builds a full-width bottom popup offering all files, screenshots and videos, plus a cancel
 * button, over a semi-transparent backdrop. All three type buttons share the one click listener
 * passed in, so the caller must tell them apart by view id and dismiss the popup itself. Cancel,
 * and a tap above the content panel, dismiss the popup here.
 */
package com.ralviria.tytv.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralviria.tytv.R;

/**
 * 文件类型选择
 */
public class SelectFileTypePopupWindow extends PopupWindow {
    /**
     * Root of the inflated layout, kept so the touch listener can find pop_layout on each event.
     */
    private View menuView;
    private TextView btnAllFile;
    private TextView btnPrintScreenFile;
    private TextView btnVideoFile;
    private TextView btnCancel;

    public SelectFileTypePopupWindow(Context context,
                                   View.OnClickListener clickListener) {
        // 获取LayoutInflater对象
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 获取popupwindow的view布局 view_select_file_type_popupwindow
        menuView = inflater.inflate(R.layout.view_select_file_type_popupwindow, null);
        btnAllFile = (TextView) menuView.findViewById(R.id.btn_file_all);
        btnPrintScreenFile = (TextView) menuView.findViewById(R.id.btn_file_print_screen);
        btnVideoFile = (TextView) menuView.findViewById(R.id.btn_file_video);
        btnCancel = (TextView) menuView.findViewById(R.id.btn_cancel);

        // Cancel is handled here rather than through the caller's listener, so the caller never
        // sees it.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // One shared listener serves all three choices, and the popup never records which one was
        // picked.
        btnAllFile.setOnClickListener(clickListener);
        btnPrintScreenFile.setOnClickListener(clickListener);
        btnVideoFile.setOnClickListener(clickListener);

        // 设置弹窗的view
        setContentView(menuView);
        //设置软键盘弹出模式
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置弹窗的宽度和高度
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹窗可获得焦点
        setFocusable(true);
        //设置弹窗显示动画
        setAnimationStyle(R.style.pop_anim_style);
        // 设置弹窗的背景颜色(半透明)
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        // 设置弹窗的触摸事件
        menuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 获取布局该区域的高度
                int height = menuView.findViewById(R.id.pop_layout).getTop();
                // 获取触摸事件的Y坐标值
                int y = (int) event.getY();
                // 手指抬起的时候才算触摸事件
                if (event.getAction() == MotionEvent.ACTION_UP){
                    if (y < height) {
                        // 消失
                        dismiss();
                    }
                }
                return true;
            }
        });
    }
}
