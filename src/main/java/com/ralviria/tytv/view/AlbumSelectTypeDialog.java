/*
 * Shows a non-looping wheel picker with three fixed rows (all files, photos and videos) and
 * reports the chosen type code and label through the confirm listener. The wheel's selection
 * callback updates fileType and fileTypeName, and the confirm button passes whatever pair is
 * current. Confirming without scrolling therefore sends the all-files default. Neither button
 * dismisses the dialog, so the registered listeners must do it. All setup runs in onCreate, with
 * initView first because initData and initListener use its fields.
 */
package com.ralviria.tytv.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralviria.tytv.R;
import com.ralviria.tytv.widget.loopview.LoopView;
import com.ralviria.tytv.widget.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件类型对话框
 */
public class AlbumSelectTypeDialog extends Dialog {
    private LoopView loopView;
    private Button btnCancel;
    private Button btnConfirm;

    private OnCancelClickListener onCancelClickListener;
    private OnConfirmClickListener onConfirmClickListener;

    private Context context;

    /**
     * Type code sent on confirm: empty for all files, "0" for photos and "1" for videos. It starts
     * as the all-files value to match wheel row 0.
     */
    private String fileType = "";
    private String fileTypeName = "全部文件";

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
        void onConfirm(String fileType, String fileTypeName);
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    public AlbumSelectTypeDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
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
        List<String> list = new ArrayList<>();
        list.add("全部文件");
        list.add("照片");
        list.add("录像");
        loopView.setItems(list);
        loopView.setNotLoop();
        loopView.setInitPosition(0);
        loopView.setScaleY(1.0F);
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        // The cancel button only notifies a listener. With none set it does nothing, and the
        // dialog stays open because touches outside are ignored too.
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
                    onConfirmClickListener.onConfirm(fileType,fileTypeName);
                }
            }
        });
        loopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // These indexes follow the order the rows were added in initData, so changing that
                // list means changing this mapping too. An index outside 0 to 2 would leave the
                // previous selection unchanged.
                if (index == 0)
                {
                    fileType = "";
                    fileTypeName = "全部文件";
                }else if (index == 1)
                {
                    fileType = "0";
                    fileTypeName = "照片";
                }
                else if (index == 2)
                {
                    fileType = "1";
                    fileTypeName = "录像";
                }
            }
        });
    }
}
