/*
 * Dialog that shows the given strings in a non-looping wheel and reports the chosen index. The
 * caller sets the strings before the dialog is first shown, because onCreate copies the array into
 * the wheel. The wheel updates selectedIndex each time it settles on a new item, and the confirm
 * button dismisses the dialog and passes that index on.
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

import java.util.Arrays;

/**
 * 相册筛选对话框：滚轮选择一项，确定后回调其下标
 */
public class AlbumSelectDialog extends Dialog {
	/**
	 * Defaults to an empty array so onCreate works before any data is set; the wheel then draws
	 * nothing.
	 */
	private String[] mProvinceDatas = new String[0];
	/**
	 * Starts at 0 to match setInitPosition(0); the wheel calls back only when its settled index
	 * changes, so confirming without moving returns 0.
	 */
	private int selectedIndex = 0;
	private OnItemSelectListener onItemSelectListener;

	public interface OnItemSelectListener {
		void onItemSelect(int index);
	}

	public AlbumSelectDialog(Context context) {
		super(context, R.style.MyDialog);
	}

	public void setmProvinceDatas(String[] mProvinceDatas) {
		this.mProvinceDatas = mProvinceDatas;
	}

	public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
		this.onItemSelectListener = onItemSelectListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_layout);
		LoopView loopView = (LoopView) findViewById(R.id.loop_view);
		loopView.setItems(Arrays.asList(mProvinceDatas));
		loopView.setNotLoop();
		loopView.setInitPosition(0);
		loopView.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				selectedIndex = index;
			}
		});
		findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before calling back, so the listener runs with the dialog already
				// closing; cancel reports nothing.
				dismiss();
				if (onItemSelectListener != null) {
					onItemSelectListener.onItemSelect(selectedIndex);
				}
			}
		});
	}
}
