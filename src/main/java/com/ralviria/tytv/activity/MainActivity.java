/*
 * Hosts three tabs (camera list, album and profile) in the fl_home_container frame, swapping
 * fragments with replace transactions and marking the active tab's icon and label as selected.
 * onCreate builds the views, creates the three fragments and shows the camera tab. It then creates
 * the image, video and databases directories before DatabaseUtil.initDb and registers a broadcast
 * receiver. The receiver turns three broadcast actions into refresh calls on the fragment fields.
 * Each tab switch creates a new fragment and stores it in that field, so a broadcast reaches the
 * instance created most recently for its tab. Back asks for confirmation, then finishes and
 * reopens LoginPreActivity; the receiver is unregistered in onDestroy.
 */
package com.ralviria.tytv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviria.tytv.R;
import com.ralviria.tytv.constant.Constants;
import com.ralviria.tytv.fragment.AlbumDisplayFragment;
import com.ralviria.tytv.fragment.CameraListFragment;
import com.ralviria.tytv.fragment.ProfileFragment;
import com.ralviria.tytv.listener.DialogButtonClickListener;
import com.ralviria.tytv.util.DatabaseUtil;
import com.ralviria.tytv.util.DialogUtils;
import com.ralviria.tytv.util.LogUtils;

import java.io.File;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rlCamera;
    private RelativeLayout rlAlbum;
    private RelativeLayout rlProfile;


    private ImageView ivCamera;
    private ImageView ivAlbum;
    private ImageView ivProfile;

    private TextView tvCamera;
    private TextView tvAlbum;
    private TextView tvProfile;

    /**
     * Set in initFragment and replaced on every switch to their tab, so each field holds the
     * newest instance of its tab; the receiver calls these.
     */
    CameraListFragment cameraFragment;
    AlbumDisplayFragment albumListFragment;
    ProfileFragment profileFragment;

    /**
     * Used only as switch cases in showFragmentForIndex; their values have no other meaning.
     */
    private static final int TAB_CAMERA = 1;
    private static final int TAB_ALBUM = 2;
    private static final int TAB_PROFILE = 3;

    /**
     * Each action maps to one fragment method; ModifyCameraNameActivity sends
     * broadcast_camera_list_refresh after a successful rename, which reloads the camera list here.
     */
    private BroadcastReceiver mainBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("broadcast_camera_list_refresh".equals(action)) {
                cameraFragment.getTerminalList();
            } else if ("broadcast_nick_name_update".equals(action)) {
                profileFragment.updateNickName();
            } else if ("broadcast_album_list_refresh".equals(action)) {
                albumListFragment.getTerminalList();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        initFragment();
        setDefaultFragment();
        initDB();
        registerBroadcastReceiver();
    }

    private void initView() {
        rlCamera = (RelativeLayout) findViewById(R.id.rl_camera);
        rlAlbum = (RelativeLayout) findViewById(R.id.rl_album);
        rlProfile = (RelativeLayout) findViewById(R.id.rl_profile);

        ivCamera = (ImageView) findViewById(R.id.iv_camera);
        ivAlbum = (ImageView) findViewById(R.id.iv_album);
        ivProfile = (ImageView) findViewById(R.id.iv_profile);

        tvCamera = (TextView) findViewById(R.id.tv_camera);
        tvAlbum = (TextView) findViewById(R.id.tv_album);
        tvProfile = (TextView) findViewById(R.id.tv_profile);

        rlCamera.setOnClickListener(this);
        rlAlbum.setOnClickListener(this);
        rlProfile.setOnClickListener(this);
    }

    private void initDB() {
        // mkdirs also creates any missing parent folders; an existing directory is left as is.
        File file = new File(Constants.IMG_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }

        File file1 = new File(Constants.VIDEO_PATH);
        if (!file1.exists()) {
            file1.mkdirs();
        }
        // The databases folder under the app's data directory is created before
        // DatabaseUtil.initDb runs.
        File file2 = new File(getApplicationContext().getApplicationInfo().dataDir + "/databases");
        if (!file2.exists()) {
            file2.mkdirs();
        }
        DatabaseUtil.initDb(this);
    }

    private void initFragment() {
        cameraFragment = new CameraListFragment();
        albumListFragment = new AlbumDisplayFragment();
        profileFragment = new ProfileFragment();
    }

    private void setDefaultFragment() {
        // Clears all six selected states before selecting the camera pair, so exactly one tab
        // looks active.
        setSelection();
        ivCamera.setSelected(true);
        tvCamera.setSelected(true);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace rather than add, so the container holds a single fragment.
        transaction.replace(R.id.fl_home_container, cameraFragment);
        transaction.commit();
    }

    /**
     * 设置底部radio选中状态
     */
    private void setSelection() {
        // Resets both the icon and the label of every tab; each caller then selects exactly one
        // pair.
        ivCamera.setSelected(false);
        ivAlbum.setSelected(false);
        ivProfile.setSelected(false);
        tvCamera.setSelected(false);
        tvAlbum.setSelected(false);
        tvProfile.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id match no case and do nothing.
        switch (v.getId()) {
            case R.id.rl_camera:
                showFragmentForIndex(TAB_CAMERA);
                break;

            case R.id.rl_album:
                showFragmentForIndex(TAB_ALBUM);
                break;

            case R.id.rl_profile:
                showFragmentForIndex(TAB_PROFILE);
                break;
        }
    }

    /**
     * 根据索引显示配置的fragment
     */
    private void showFragmentForIndex(int index) {

        // Each switch builds a new fragment instead of reusing the stored one, so a tab starts
        // from a fresh instance every time it is shown; an index that matches no case commits an
        // empty transaction.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        switch (index) {
            case TAB_CAMERA:
                setSelection();
                ivCamera.setSelected(true);
                tvCamera.setSelected(true);
                cameraFragment = new CameraListFragment();
                transaction.replace(R.id.fl_home_container, cameraFragment);
                break;
            case TAB_ALBUM:
                setSelection();
                ivAlbum.setSelected(true);
                tvAlbum.setSelected(true);
                albumListFragment = new AlbumDisplayFragment();
                transaction.replace(R.id.fl_home_container, albumListFragment);
                break;
            case TAB_PROFILE:
                setSelection();
                ivProfile.setSelected(true);
                tvProfile.setSelected(true);
                profileFragment = new ProfileFragment();
                transaction.replace(R.id.fl_home_container, profileFragment);
                break;
        }
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the default handling never finishes the activity; only
        // the dialog's confirm action exits.
        boolean isStop = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.d("onKeyDown");
            DialogUtils.showAlertDialog(this, getString(R.string.app_exit_confirm), new DialogButtonClickListener() {

                @Override
                public void onConfirm() {
                    // Confirming finishes this screen and reopens LoginPreActivity; onCancel
                    // leaves everything as it was.
                    finish();
                    Intent intent = new Intent(context, LoginPreActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            });
            isStop = true;

        } else {
            isStop = super.onKeyDown(keyCode, event);
        }
        return isStop;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadcastReceiver in onCreate, so the receiver is released when the
        // activity is destroyed.
        unRegisterBroadcastReceiver();
    }


    public void registerBroadcastReceiver() {
        // Only these three actions reach mainBroadcastReceiver, registered through this activity's
        // context.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("broadcast_camera_list_refresh");
        myIntentFilter.addAction("broadcast_nick_name_update");
        myIntentFilter.addAction("broadcast_album_list_refresh");
        registerReceiver(mainBroadcastReceiver, myIntentFilter);
    }


    public void unRegisterBroadcastReceiver() {
        if (mainBroadcastReceiver != null) {
            unregisterReceiver(mainBroadcastReceiver);
        }
    }

}
