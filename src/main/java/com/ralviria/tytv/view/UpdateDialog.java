/*
 * Shows an update prompt with a title, main text, change log, a download progress area and cancel
 * and confirm buttons. Button presses go to the registered listeners, and the dialog does not
 * dismiss itself. The three text setters only store strings, which initData copies into the views
 * during onCreate. They must therefore be called before the dialog is first shown, and later calls
 * do not change the displayed text. The progress, confirm-state and visibility methods use views
 * found in initView, so they work only after onCreate has run.
 */
package com.ralviria.tytv.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviria.tytv.R;

import java.text.DecimalFormat;

/**
 * 升级对话框
 */
public class UpdateDialog extends Dialog {
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvContentLog;
    private RelativeLayout rlUpdateProgress;
    private ProgressBar progressBarUpdate;
    private TextView tvCurrentPercent;
    private TextView tvCurrentSize;
    private Button btnCancel;
    private Button btnConfirm;

    private OnCancelClickListener onCancelClickListener;
    private OnConfirmClickListener onConfirmClickListener;

    private Context context;

    private String titleStr;//标题
    private String contentStr;//主内容
    private String contentLogStr;//日志内容
    /**
     * Formats megabyte values with exactly two decimals, e.g. 0.5 becomes "0.50".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");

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
        void onConfirm();
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    /**
     * Applies the MyDialog style. The layout is not inflated until onCreate, which the platform
     * calls on first show.
     */
    public UpdateDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom_layout);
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
        tvTitle = (TextView) findViewById(R.id.tv_dialog_title);
        tvContent = (TextView) findViewById(R.id.tv_dialog_content);
        tvContentLog = (TextView) findViewById(R.id.tv_dialog_content_log);
        rlUpdateProgress = (RelativeLayout) findViewById(R.id.rl_progress_update);
        progressBarUpdate = (ProgressBar) findViewById(R.id.progressBar_update);
        tvCurrentPercent = (TextView) findViewById(R.id.tv_current_percent);
        tvCurrentSize = (TextView) findViewById(R.id.tv_current_size);
        btnCancel = (Button) findViewById(R.id.btn_dialog_cancel);
        btnConfirm = (Button) findViewById(R.id.btn_dialog_confirm);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        tvTitle.setText(titleStr);
        tvContent.setText(contentStr);
        tvContentLog.setText(contentLogStr);
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        // Neither button dismisses the dialog and outside touches are ignored, so the listeners
        // are responsible for closing it.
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
                    onConfirmClickListener.onConfirm();
                }
            }
        });
    }

    /**
     * 设置主内容
     * @param contentStr
     */
    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
    }

    /**
     * 设置标题
     * @param titleStr
     */
    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    /**
     * 设置日志
     * @param contentLogStr
     */
    public void setContentLogStr(String contentLogStr) {
        this.contentLogStr = contentLogStr;
    }

    /**
     * 更新进度
     * @param currentSize
     * @param totalLength
     * @param progress
     */
    public void updateProgress(int currentSize, int totalLength, int progress)
    {
        // Byte counts are converted to megabytes for the size text, while the bar takes the
        // separately passed progress value. For example, currentSize 524288 and totalLength
        // 2097152 give "0.50MB/2.00MB" and 25%. A totalLength of 0 makes the float division yield
        // infinity or NaN instead of throwing.
        float totalSizeM = (float)totalLength/1024/1024;
        float currentSizeM = (float)currentSize/1024/1024;
        // Dividing the two megabyte floats gives the same ratio as the byte counts. The int cast
        // truncates, so 99.9 shows as 99%.
        int currentPercent = (int) (currentSizeM*100/totalSizeM);
        tvCurrentSize.setText(""+decimalFormat.format(currentSizeM)+"MB/"+decimalFormat.format(totalSizeM)+"MB");
        tvCurrentPercent.setText(currentPercent+"%");
        progressBarUpdate.setProgress(progress);
    }

    /**
     * 设置确定按钮状态
     */
    public void setEnableConfirm(boolean flag)
    {
        btnConfirm.setEnabled(flag);
        btnConfirm.setBackgroundResource(R.drawable.btn_false_selector);
    }

    /**
     * 设置更新进度view的可见性
     * @param visibility
     */
    public void setProgressVisible(int visibility)
    {
        // Expects a View visibility constant such as View.VISIBLE or View.GONE, which is applied
        // to the whole progress block.
        rlUpdateProgress.setVisibility(visibility);
    }
}
