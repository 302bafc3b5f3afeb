/*
 * Feeds a RecyclerView with help entries, binding each ServiceBean's title and content into the
 * two text views of view_item_help_list. Rows slide in with item_bottom_in the first time their
 * position is reached while scrolling down. Any running animation is cleared when a row leaves the
 * window. The constructor's list is held by reference, so changes the caller makes to it show up
 * in the item count and on the next bind.
 */
package com.ralviria.tytv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ralviria.tytv.R;
import com.ralviria.tytv.bean.ServiceBean;

import java.util.List;

public class ServiceListAdapter extends RecyclerView.Adapter<ServiceListAdapter.ServiceItemViewHolder> {

    private List<ServiceBean> serviceBeanList;
    private Context context;
    /**
     * Starts at -1 so that position 0 animates on its first bind; it only ever increases.
     */
    private int lastPosition = -1;//加载动画 position

    public ServiceListAdapter(List<ServiceBean> serviceBeanList, Context mContext) {
        this.serviceBeanList = serviceBeanList;
        this.context = mContext;
    }

    /**
     * 创建ViewHolder，由系统回调，初始化时绘制item基本布局
     */
    @Override
    public ServiceItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_item_help_list, parent,
                false);
        ServiceItemViewHolder serviceItemViewHolder = new ServiceItemViewHolder(view);
        return serviceItemViewHolder;
    }

    @Override
    public void onBindViewHolder(ServiceItemViewHolder holder, int position) {

        setAnimation(holder.itemView, position);//recyclerview加载动画

        // No null handling: a null bean at this position throws.
        ServiceBean serviceBean = serviceBeanList.get(position);
        String title = serviceBean.getTitle();
        String content = serviceBean.getContent();

        holder.tvTitle.setText(title);
        holder.tvContent.setText(content);
    }

    @Override
    public void onViewDetachedFromWindow(ServiceItemViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Ends any slide-in still running, so a reused view does not carry a half-finished
        // animation onto another row.
        holder.itemView.clearAnimation();
    }

    /**
     * For example, binding positions 0, 1 and 2 animates each and leaves lastPosition at 2;
     * rebinding 1 after scrolling back shows it without animation.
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
        return serviceBeanList.size();
    }

    /**
     * 列表项ViewHolder
     */
    public class ServiceItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvContent;

        public ServiceItemViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_question_title);
            tvContent = (TextView) itemView.findViewById(R.id.tv_answer_content);
        }
    }

}
