/*
 * Full-screen browser for album items. It reruns the album query that matches the intent's type
 * and device filters, keeps only rows whose type is "0", and adds one ImageView per kept row to a
 * ViewFlipper. The intent's index counts rows in the full query result, so getImageList maps it to
 * a position among the kept items (currentIndexImg), and onCreate advances the flipper to that
 * position. Horizontal flings step backward or forward with wrap-around and update the "n/total"
 * title, and any touch stops auto-flipping.
 */
package com.ralviria.tytv.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.ralviria.tytv.R;
import com.ralviria.tytv.bean.AlbumItemBean;
import com.ralviria.tytv.util.AppUtils;
import com.ralviria.tytv.util.DatabaseUtil;
import com.ralviria.tytv.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageBrowserActivity extends BaseActivity implements GestureDetector.OnGestureListener {
    private List<AlbumItemBean> albumItemBeanList;
    private GestureDetector gestureDetector;
    private RelativeLayout rlBack;
    private ViewFlipper viewFlipper;
    TextView tvTitle = null;
    private Activity mActivity = null;
    /**
     * Index into the full query result taken from the intent; -1 when the extra is absent.
     */
    private int currentIndexAll = -1;
    /**
     * Position among the kept rows only; it stays -1 when the index matched no row.
     */
    private int currentIndexImg = -1;
    private String selectType = "";
    private String selectDevID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_broswer);
        this.currentIndexAll = getIntent().getIntExtra("index", -1);
        this.selectDevID = getIntent().getStringExtra("device_id");
        this.selectType = getIntent().getStringExtra("type");
        this.mActivity = this;
        this.rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        this.tvTitle = (TextView) findViewById(R.id.tv_title);
        this.viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        this.gestureDetector = new GestureDetector(this);
        this.rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageBrowserActivity.this.finish();
            }
        });
        // Runs after tvTitle is found because it also sets the title.
        getImageList();
        // Each entry gets a view, so the flipper holds one child per list entry; Glide loads each
        // image scaled to the view, and a file that cannot be opened leaves its view empty.
        for (int i = 0; i < this.albumItemBeanList.size(); i++) {
            ImageView iv = new ImageView(this);
            String filePath = this.albumItemBeanList.get(i).getFilePath();
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(this).load(new File(filePath)).into(iv);
            this.viewFlipper.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Starts from the first child and steps forward currentIndexImg times; at -1 the loop
        // never runs, so the first item shows while the title reads "0/n".
        for (int j = 0; j < this.currentIndexImg; j++) {
            this.viewFlipper.showNext();
        }
        // A one-second interval, but flipping starts only if the flipper is already set to
        // auto-start.
        this.viewFlipper.setFlipInterval(1000);
        if (this.viewFlipper.isAutoStart() && !this.viewFlipper.isFlipping()) {
            this.viewFlipper.startFlipping();
        }
    }

    private void getImageList() {
        this.albumItemBeanList = new ArrayList<>();
        JSONArray jsonArray;
        // Queried as the album list queries, so that index points at the same row.
        if (AppUtils.isEmpty(this.selectType) && AppUtils.isEmpty(this.selectDevID)) {
            // With both filters empty, this passes the empty device id, the same call the
            // device-only branch makes.
            jsonArray = DatabaseUtil.queryAlbum("", this.selectDevID);
        } else if (!AppUtils.isEmpty(this.selectType) && AppUtils.isEmpty(this.selectDevID)) {
            jsonArray = DatabaseUtil.queryAlbum(this.selectType);
        } else if (AppUtils.isEmpty(this.selectType) && !AppUtils.isEmpty(this.selectDevID)) {
            jsonArray = DatabaseUtil.queryAlbum("", this.selectDevID);
        } else {
            jsonArray = DatabaseUtil.queryAlbum(this.selectType, this.selectDevID);
        }
        LogUtils.e("getAlbumItemBeanList", jsonArray.toString());
        for (int j = 0; j < jsonArray.length(); j++) {
            JSONObject jsonObject = jsonArray.optJSONObject(j);
            String createTime = jsonObject.optString("createTime");
            String fileName = jsonObject.optString("fileName");
            String filePath = jsonObject.optString("filePath");
            String devID = jsonObject.optString("devID");
            String devName = jsonObject.optString("devName");
            String myTime = jsonObject.optString("myTime");
            String recordTime = jsonObject.optString("recordTime");
            String rtype = jsonObject.optString("type");
            // Uses the kept count so far, before this row is added. For example, if the row types
            // are 0,1,0,0,1,0 and index is 5, rows 0, 2 and 3 are kept first, so currentIndexImg
            // is 3 and the title shows 4/n. If the selected row is not kept, this points at the
            // next kept row instead.
            if (this.currentIndexAll == j) {
                this.currentIndexImg = this.albumItemBeanList.size();
            }
            AlbumItemBean albumItemBean = new AlbumItemBean();
            albumItemBean.setCreateTime(createTime);
            albumItemBean.setFileName(fileName);
            albumItemBean.setFilePath(filePath);
            albumItemBean.setDevID(devID);
            albumItemBean.setDevName(devName);
            albumItemBean.setMyTime(myTime);
            albumItemBean.setRecordTime(recordTime);
            albumItemBean.setType(rtype);
            // The index mapping above runs for every row, but only rows of type "0" enter the
            // list.
            if ("0".equals(rtype)) {
                this.albumItemBeanList.add(albumItemBean);
            }
        }
        this.tvTitle.setText((this.currentIndexImg + 1) + "/" + this.albumItemBeanList.size());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity stops flipping and clears auto-start, so automatic
        // flipping does not override manual browsing.
        this.viewFlipper.stopFlipping();
        this.viewFlipper.setAutoStart(false);
        return this.gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling counts only when its horizontal travel exceeds 120 pixels. For example, going
        // from x=300 to x=100 gives -200, which takes the else branch and shows the next item; a
        // rightward fling shows the previous one.
        if (e2.getX() - e1.getX() > 120.0f) {
            Animation in = AnimationUtils.loadAnimation(this.mActivity, R.anim.push_right_in);
            Animation out = AnimationUtils.loadAnimation(this.mActivity, R.anim.push_right_out);
            this.viewFlipper.setInAnimation(in);
            this.viewFlipper.setOutAnimation(out);
            this.viewFlipper.showPrevious();
            this.currentIndexImg--;
            // Wraps around the same way the flipper does: with 5 items, stepping back from 0 gives
            // -1 + 5 = 4, and the title shows 5/5.
            if (this.currentIndexImg < 0) {
                this.currentIndexImg += this.albumItemBeanList.size();
            }
            this.tvTitle.setText((this.currentIndexImg + 1) + "/" + this.albumItemBeanList.size());
        } else if (e2.getX() - e1.getX() < -120.0f) {
            Animation in = AnimationUtils.loadAnimation(this.mActivity, R.anim.push_left_in);
            Animation out = AnimationUtils.loadAnimation(this.mActivity, R.anim.push_left_out);
            this.viewFlipper.setInAnimation(in);
            this.viewFlipper.setOutAnimation(out);
            this.viewFlipper.showNext();
            this.currentIndexImg++;
            // Stepping past the last item returns to 0, matching showNext wrapping to the first
            // child.
            if (this.currentIndexImg >= this.albumItemBeanList.size()) {
                this.currentIndexImg -= this.albumItemBeanList.size();
            }
            this.tvTitle.setText((this.currentIndexImg + 1) + "/" + this.albumItemBeanList.size());
        }
        // Returns true even for flings shorter than the threshold, which are consumed without any
        // change.
        return true;
    }
}
