/*
 * Feeds a RecyclerView with cameras: each row shows the device name over a screenshot loaded from
 * a local file, greyed out when the camera is not online. The adapter owns its list and fills it
 * through setList or append, which choose between a ranged insert notification and a full refresh.
 * Click listeners are attached once per holder when it is created. They look up the current
 * position and bean when clicked and pass them to OnItemClickListener, as a screenshot tap or a
 * settings tap.
 */
package com.ralviria.tytv.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.irecyclerview.IViewHolder;
import com.bumptech.glide.Glide;
import com.ralviria.tytv.R;
import com.ralviria.tytv.bean.CameraBean;
import com.ralviria.tytv.listener.OnItemClickListener;
import com.ralviria.tytv.view.RoundAngleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraAdapter extends RecyclerView.Adapter<IViewHolder> {

	private OnItemClickListener<CameraBean> mOnItemClickListener;
	/**
	 * Adapter-owned list. setList and append copy element references in with addAll, so later
	 * changes to the caller's list are not seen here.
	 */
	List<CameraBean> mCameraBeanList = new ArrayList<>();

	private int lastPosition = -1;
	private Context context;

	public CameraAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Clears first, so append sees positionStart 0 and does a full notifyDataSetChanged.
	 */
	public void setList(List<CameraBean> cameraBeanList) {
		mCameraBeanList.clear();
		append(cameraBeanList);
	}

	/**
	 * 加载动画
	 */
	private void setAnimation(View viewToAnimate, int position) {
		// 只对首次出现的位置播放动画
		if (position > lastPosition) {
			Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(),
					R.anim.item_bottom_in);
			viewToAnimate.startAnimation(animation);
			lastPosition = position;
		}
	}

	/**
	 * Sends a ranged insert only when adding to a non-empty list. For example, 5 items plus 3 new
	 * gives notifyItemRangeInserted(5, 3), while a first fill or an empty append refreshes
	 * everything. A null list throws on size().
	 */
	public void append(List<CameraBean> cameraBeanList) {
		int positionStart = mCameraBeanList.size();
		int itemCount = cameraBeanList.size();
		mCameraBeanList.addAll(cameraBeanList);
		if (positionStart > 0 && itemCount > 0) {
			notifyItemRangeInserted(positionStart, itemCount);
		} else {
			notifyDataSetChanged();
		}
	}

	public void setOnItemClickListener(OnItemClickListener<CameraBean> listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public IViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View itemView = LayoutInflater.from(context).inflate(R.layout.view_item_camera_list, parent, false);
		final IViewHolder holder = new ViewHolder(itemView);

		ImageView ivPrintScreen = (ImageView) itemView.findViewById(R.id.iv_print_screen);
		ImageButton btnSetting = (ImageButton) itemView.findViewById(R.id.btn_camera_setting);

		ivPrintScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read when clicked rather than captured at creation, so it
				// reflects inserts made after the holder was built.
				int position = holder.getIAdapterPosition();
				CameraBean cameraBean = mCameraBeanList.get(position);

				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(position, cameraBean, v);
				}
			}
		});

		// The settings button follows the same lookup but reports through onItemSettingClick.
		btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = holder.getIAdapterPosition();
				CameraBean cameraBean = mCameraBeanList.get(position);
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemSettingClick(position, cameraBean, v);
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(IViewHolder holder, int position) {
		// Marks the holder not recyclable, so RecyclerView does not hand it to another row once it
		// leaves the screen.
		holder.setIsRecyclable(false);
        final View itemView = holder.itemView;
        // Child views are looked up on each bind because ViewHolder keeps no references to them.
        RoundAngleImageView ivPrintScreen = (RoundAngleImageView) itemView.findViewById(R.id.iv_print_screen);
        TextView tvDevName = (TextView) itemView.findViewById(R.id.tv_dev_name);

        CameraBean cameraBean = mCameraBeanList.get(position);
        String devName = cameraBean.getDevName();
        String printScreenUrl = cameraBean.getPrintScreenUrl();

        // 没有截图路径时用空路径，加载失败显示默认图
        if (printScreenUrl == null) {
			printScreenUrl = "";
        }
		Glide.with(context).load(new File(printScreenUrl)).error(R.mipmap.bg_camera_list_item_default).into(ivPrintScreen);

        String onlineFlag = cameraBean.getOnlineFlag();

        //在线 --> 彩色图片
        if ("1".equals(onlineFlag)) {
            // Flag "1" clears any filter left on this view; any other value, null included, gets
            // the grey filter below.
            ivPrintScreen.clearColorFilter();

		}else{
            //离线 --> 黑白图片
            ColorMatrix matrix = new ColorMatrix();
            // A saturation of 0 maps each pixel to its grey luminance while keeping brightness.
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            ivPrintScreen.setColorFilter(filter);
        }

        tvDevName.setText(devName);

	}

	@Override
	public int getItemCount() {
		return mCameraBeanList.size();
	}

	/**
	 * Plain IViewHolder subclass with no fields; binding reaches child views through itemView.
	 */
	static class ViewHolder extends IViewHolder {

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}
}
