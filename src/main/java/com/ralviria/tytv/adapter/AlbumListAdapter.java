/*
 * Feeds a RecyclerView with album entries, photos and videos, one row per AlbumItemBean, with a
 * check box on each row whose state comes from a parallel Boolean list. Binding fills in the date
 * (shown as 今天/昨天 for today or yesterday), device name, time and type label, and loads a thumbnail
 * from a local file with Glide. Row taps and check-box changes go back to the caller through
 * OnItemClickListener with the position the row was bound at. listCheck is only read here and
 * never written, so the check state shown after a rebind is whatever the caller has stored there.
 */
package com.ralviria.tytv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralviria.tytv.R;
import com.ralviria.tytv.bean.AlbumItemBean;
import com.ralviria.tytv.view.RoundAngleImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.AlbumItemViewHolder> {

    private List<AlbumItemBean> albumItemBeanList;
    private Context context;

    private OnItemClickListener onItemClickListener;
    /**
     * Highest position animated so far; -1 means nothing has been bound yet, so position 0
     * animates first.
     */
    private int lastPosition = -1;
    /**
     * Parallel to albumItemBeanList: index i holds the checked state of row i, so it must have at
     * least as many entries as the album list or binding throws IndexOutOfBoundsException.
     */
    private List<Boolean> listCheck;
    /**
     * Shows the check boxes when true; it is read only in onBindViewHolder, so a change appears
     * only on rows as they are rebound.
     */
    public boolean isShow = false;

    public AlbumListAdapter(List<AlbumItemBean> albumItemBeanList, Context mContext, List<Boolean> listCheck) {
        this.albumItemBeanList = albumItemBeanList;
        this.context = mContext;
        this.listCheck = listCheck;
    }

    /**
     * 创建ViewHolder，由系统回调，初始化时绘制item基本布局
     */
    @Override
    public AlbumItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_item_album_list, parent,
                false);
        AlbumItemViewHolder albumItemViewHolder = new AlbumItemViewHolder(view);
        return albumItemViewHolder;
    }

    @Override
    public void onBindViewHolder(AlbumItemViewHolder holder, int position) {
        // Stores the bind-time position for the holder's click and check callbacks.
        holder.position = position;

        setAnimation(holder.itemView, position);//recyclerview加载动画

        // Runs after holder.position is set because, if the reused check box's state differs,
        // setChecked fires onCheckedChanged and reports this row's stored state to the listener.
        holder.checkBox.setChecked(listCheck.get(position));
        if (isShow) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        String type, typeStr, showPlay;
        AlbumItemBean albumItemBean = albumItemBeanList.get(position);
        String devName = albumItemBean.getDevName();
        String date = albumItemBean.getCreateTime();
        type = albumItemBean.getType();
        String myTime = albumItemBean.getMyTime();
        String filePath = albumItemBean.getFilePath();
        String fileName = albumItemBean.getFileName();

        // Type "0" is a photo; any other value, null included, is treated as a video.
        if ("0".equals(type)) {
            typeStr = "照片";
        } else {
            typeStr = "录像";
        }

        if ("0".equals(type)) {
            showPlay = "1";
        } else {
            showPlay = "2";
        }

        holder.tvDate.setText(detailDate(date));
        holder.tvDevName.setText(devName);
        holder.tvTime.setText(myTime);

        holder.tvAlbumType.setText(typeStr);

        // 照片不显示播放按钮，录像显示
        if ("1".equals(showPlay)) {
            holder.btnPlay.setVisibility(View.INVISIBLE);
            holder.tvAlbumType.setBackgroundResource(R.drawable.shape_album_list_item_type_image_frame);
            // Photos load from filePath; if the file cannot be loaded the default camera
            // background is shown instead.
            Glide.with(context).load(new File(filePath)).error(R.mipmap.bg_camera_list_item_default).into(holder.ivPrintScreen);
        } else {
            holder.btnPlay.setVisibility(View.VISIBLE);
            holder.tvAlbumType.setBackgroundResource(R.drawable.shape_album_list_item_type_video_frame);
            // Videos take their thumbnail from the fileName value rather than filePath.
            Glide.with(context).load(new File(fileName)).error(R.mipmap.bg_camera_list_item_default).into(holder.ivPrintScreen);
        }

    }

    @Override
    public void onViewDetachedFromWindow(AlbumItemViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops an entry animation still running when the row leaves the window, so the view is
        // not mid-animation when it is bound again.
        holder.itemView.clearAnimation();
    }

    /**
     * Plays item_bottom_in only past the highest position seen. For example, after rows 0–7 are
     * bound, scrolling back to row 3 shows it without animation, while row 8 animates and
     * lastPosition becomes 8.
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

    @Override
    public int getItemCount() {
        return albumItemBeanList.size();
    }

    /**
     * 列表项ViewHolder
     */
    public class AlbumItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            CheckBox.OnCheckedChangeListener {
        private int position;

        RelativeLayout rootView;
        CheckBox checkBox;
        TextView tvDate;
        TextView tvTime;
        TextView tvDevName;
        RoundAngleImageView ivPrintScreen;
        ImageButton btnPlay;
        TextView tvAlbumType;

        public AlbumItemViewHolder(View itemView) {
            super(itemView);
            rootView = (RelativeLayout) itemView.findViewById(R.id.rl_album_item);
            checkBox = (CheckBox) itemView.findViewById(R.id.check);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvDevName = (TextView) itemView.findViewById(R.id.tv_device_name);
            ivPrintScreen = (RoundAngleImageView) itemView.findViewById(R.id.iv_album_print_screen);
            btnPlay = (ImageButton) itemView.findViewById(R.id.btn_play);
            tvAlbumType = (TextView) itemView.findViewById(R.id.tv_album_type);

            checkBox.setOnCheckedChangeListener(this);
            rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (onItemClickListener != null) {

                // Flips the box and reports the new state. Because setChecked also fires
                // onCheckedChanged, one tap gives the listener both setOnItemCheckedChanged and
                // setOnItemClick. With no listener set, tapping the row changes nothing.
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    onItemClickListener.setOnItemClick(position, false);
                } else {
                    checkBox.setChecked(true);
                    onItemClickListener.setOnItemClick(position, true);
                }

            }
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

            if (onItemClickListener != null) {
                // A direct tap on the check box reaches only this callback, not setOnItemClick.
                onItemClickListener.setOnItemCheckedChanged(position, isChecked);
            }
        }

    }

    /**
     * 转换时间格式 -- 今天/昨天显示为文字，其余保持原样
     */
    private String detailDate(String dateString) {
        // Formats today as yy-MM-dd and parses it back to get the start of today, then parses the
        // input the same way. Both values are then day starts, so their difference in seconds is a
        // whole number of days.
        Date nowDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");

        try {
            Date nowDateNew = sdf.parse(sdf.format(nowDate));
            Date date = sdf.parse(dateString);

            long nowTime = nowDateNew.getTime();
            long pastTime = date.getTime();

            long time = (nowTime - pastTime) / 1000;

            // 0 seconds means the same day and 86400 (one day) the day before; any other gap,
            // future dates included, keeps the input text.
            if (time == 0) {
                dateString = "今天";
            } else if (time == 86400) {
                dateString = "昨天";
            }

        } catch (ParseException e) {
            // On input that cannot be parsed, the original string is returned unchanged.
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * Without a listener, row taps are ignored and check changes are not reported.
     */
    public void setOnItemListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 回调接口
     */
    public interface OnItemClickListener {
        void setOnItemCheckedChanged(int position, boolean isCheck);

        void setOnItemClick(int position, boolean isCheck);
    }

}
