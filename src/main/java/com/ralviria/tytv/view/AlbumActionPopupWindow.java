/*
 * Builds a full-width bottom popup from an inflated layout holding a select-all and a delete text
 * view. Both views go to the single click listener the caller passes in, so the caller tells them
 * apart by view id. The popup takes focus, and its root view consumes every touch it receives.
 */
package com.ralviria.tytv.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralviria.tytv.R;

/**
 * 相册底部编辑选项popupwindow
 */
public class AlbumActionPopupWindow extends PopupWindow {
    /**
     * Root of the inflated layout; the touch listener below reads the top of its pop_layout child
     * on each event.
     */
    private View menuView;
    private TextView tvSelectAll;
    private TextView tvDelete;

    public AlbumActionPopupWindow(Context context, View.OnClickListener clickListener) {
        //获取LayoutInflater对象
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //获取popupwindow的view布局
        menuView = inflater.inflate(R.layout.view_album_action_popupwindow, null);
        tvSelectAll = (TextView) menuView.findViewById(R.id.tv_select_all);
        tvDelete = (TextView) menuView.findViewById(R.id.tv_delete);

        tvSelectAll.setOnClickListener(clickListener);
        tvDelete.setOnClickListener(clickListener);

        //设置弹窗的view
        setContentView(menuView);
        //设置软键盘弹出模式
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //设置弹窗的宽度和高度
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹窗可获得焦点
        setFocusable(true);
        //设置弹窗的触摸事件
        menuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                //获取布局该区域的高度
                int height = menuView.findViewById(R.id.pop_layout).getTop();
                //获取触摸事件的Y坐标值
                int y = (int) event.getY();
                //手指抬起的时候才算触摸事件
                if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
                }
                // Returning true marks every touch on the root as handled, whatever its position
                // or action.
                return true;
            }
        });
    }


}
