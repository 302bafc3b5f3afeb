/*
 * Shows a non-looping wheel picker whose first row stands for all cameras and whose other rows are
 * the given cameras' names, in list order. The wheel's selection callback keeps devID and devName
 * in step with the chosen row, and the confirm button hands the current pair to the confirm
 * listener. Neither button dismisses the dialog, so the listeners must do it. Setup runs only in
 * onCreate, in the order initView, initData, initListener, because each step uses fields the
 * previous one assigned.
 */
package com.ralviria.tytv.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralviria.tytv.R;
import com.ralviria.tytv.bean.CameraBean;
import com.ralviria.tytv.widget.loopview.LoopView;
import com.ralviria.tytv.widget.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义对话框
 */
public class AlbumSelectCameraDialog extends Dialog {
    private LoopView loopView;
    private Button btnCancel;
    private Button btnConfirm;

    private OnCancelClickListener onCancelClickListener;
    private OnConfirmClickListener onConfirmClickListener;

    private Context context;

    /**
     * Comma-joined ID string sent on confirm. It stays empty until initData fills it with every
     * camera's ID, so confirming without scrolling selects all cameras.
     */
    private String devID = "";
    private String devName = "全部摄像机";
    /**
     * Must not be null, because initData and getDeviceID call size() on it and iterate it. Wheel
     * row i, for i of 1 or more, maps to element i - 1.
     */
    private List<CameraBean> cameraBeanList;

    /**
     * 取消监听
     */
    public interface OnCancelClickListener{
        void onCancel();
    }

    public void setOnCancelClickListener(OnCancelClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }

    /**
     * 确定监听
     */
    public interface OnConfirmClickListener{
        void onConfirm(String devID, String devName);
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    public AlbumSelectCameraDialog(Context context, List<CameraBean> cameraBeanList) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.cameraBeanList = cameraBeanList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_layout);
        //点击对话框外时不会消失
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        loopView = (LoopView) findViewById(R.id.loop_view);
        btnCancel = (Button) findViewById(R.id.btn_dialog_cancel);
        btnConfirm = (Button) findViewById(R.id.btn_dialog_confirm);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        devID = getDeviceID(cameraBeanList);
        List<String> list = new ArrayList<>();
        list.add("全部摄像机");
        for(CameraBean cameraBean :  cameraBeanList)
        {
            list.add(cameraBean.getDevName());
        }
        loopView.setItems(list);
        loopView.setNotLoop();
        loopView.setInitPosition(0);
        loopView.setScaleY(1.0F);
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCancelClickListener != null){
                    onCancelClickListener.onCancel();
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onConfirmClickListener != null){
                    onConfirmClickListener.onConfirm(devID, devName);
                }
            }
        });
        loopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Row 0 is the all-cameras entry, so the ID string is rebuilt from the whole list.
                // Any other row is shifted by one to skip that entry, e.g. row 2 picks
                // cameraBeanList.get(1).
                if (index == 0)
                {
                    devID = getDeviceID(cameraBeanList);
                    devName = "全部摄像机";
                }else
                {
                    devID = cameraBeanList.get(index-1).getDevID();
                    devName = cameraBeanList.get(index-1).getDevName();
                }
            }
        });
    }

    /**
     * Joins every camera's ID with commas and no trailing comma. An empty list gives an empty
     * string, one camera gives its ID alone, and IDs A, B, C give "A,B,C".
     */
    private String getDeviceID(List<CameraBean> cameraItemBeanList) {
        StringBuffer stringBuffer = new StringBuffer();
        if(cameraItemBeanList.size() == 0)
        {
            return "";
        }else if(cameraItemBeanList.size() == 1)
        {
            stringBuffer.append(cameraItemBeanList.get(0).getDevID());
            return stringBuffer.toString();
        }
        int deviceCount = cameraItemBeanList.size();
        for(int i=0; i<deviceCount-1; i++)
        {
            stringBuffer.append(cameraItemBeanList.get(i).getDevID()+",");
        }
        stringBuffer.append(cameraItemBeanList.get(deviceCount-1).getDevID());
        return stringBuffer.toString();
    }
}
