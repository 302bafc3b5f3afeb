/*
 * Shows a pull-to-refresh list of service entries, each with a title and content, fetched from the
 * "selServiceListReq" web service. onCreate finds the views, builds the RecyclerView, then
 * requests the list at once. The response callback adds parsed ServiceBean entries to the list the
 * adapter was built with, then notifies the adapter. A pull-down clears that list and repeats the
 * same request.
 */
package com.ralviria.tytv.activity;

import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralviria.tytv.R;
import com.ralviria.tytv.adapter.ServiceListAdapter;
import com.ralviria.tytv.bean.ServiceBean;
import com.ralviria.tytv.util.AppUtils;
import com.ralviria.tytv.util.LogUtils;
import com.ralviria.tytv.util.SharedPreferenceUtils;
import com.ralviria.tytv.util.ToastUtils;
import com.ralviria.tytv.util.WebServiceUtil;
import com.ralviria.tytv.view.VideoListItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingHelpActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private RelativeLayout rlBack;
    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Filled only by the getServiceList callback and emptied by onRefresh; the adapter is created
     * with this list and notified after each change.
     */
    private List<ServiceBean> serviceBeanList;
    private ServiceListAdapter serviceListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_help);

        // Order matters: initView finds recyclerView, which initRecyclerView configures, and the
        // list and adapter must exist before getServiceList's callback writes into them.
        initView();
        initRecyclerView();

        getServiceList();
    }

    private void initView() {
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);

        // A pull-down gesture calls onRefresh on this activity.
        swipeRefreshLayout.setOnRefreshListener(this);

        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化列表
     */
    private void initRecyclerView() {
        serviceBeanList = new ArrayList<>();
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        serviceListAdapter = new ServiceListAdapter(serviceBeanList, context);

        recyclerView.addItemDecoration(new VideoListItemDecoration(context, LinearLayoutManager.VERTICAL, 80, R.color.snow));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(serviceListAdapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    // 获取服务列表
    public void getServiceList() {
        // If either the stored account or session is empty, the method returns without sending a
        // request or running any callback.
        String login_account = (String) SharedPreferenceUtils.getData(context, "login_account", "");
        String loginSession = (String) SharedPreferenceUtils.getData(context, "loginSession", "");
        if (!AppUtils.isEmpty(login_account) && !AppUtils.isEmpty(loginSession)) {
            SimpleArrayMap<String, Object> para = new SimpleArrayMap<>();
            para.put("Account", login_account);
            para.put("LoginSession", loginSession);
            // One request for up to 100 entries starting at page 0; no later pages are fetched.
            para.put("PageSize", 100);
            para.put("CurrPage", 0);
            para.put("Type", "");
            para.put("ProductType", "5");

            LogUtils.d("selServiceListReq", String.valueOf(para));

            WebServiceUtil.callWebService("selServiceListReq", para, new WebServiceUtil.Response() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    LogUtils.d("selServiceListReq", String.valueOf(jsonObject));
                    JSONObject body = jsonObject.optJSONObject("Body");
                    JSONObject selServiceListRes = body.optJSONObject("selServiceListRes");
                    String result = selServiceListRes.optString("Result");
                    // A Result of "0" marks success; the entries sit under
                    // SelServiceAll.SelService.
                    if ("0".equals(result)) {
                        // 取出返回结果服务列表，放到内部
                        try {
                            // SelService may be an array or a single object; if it is an object,
                            // getJSONArray throws and the catch block reads it as one entry, so
                            // {"SelService":{"Title":"A"}} yields one item.
                            JSONArray serviceList = selServiceListRes.getJSONObject("SelServiceAll").getJSONArray("SelService");
                            for (int i = 0; i < serviceList.length(); i++) {
                                JSONObject obj = serviceList.optJSONObject(i);
                                // optString gives an empty string for a missing Title or Content,
                                // so such entries still appear, just blank.
                                String serviceTitle = obj.optString("Title");
                                String serviceContent = obj.optString("Content");

                                ServiceBean serviceBean = new ServiceBean();
                                serviceBean.setTitle(serviceTitle);
                                serviceBean.setContent(serviceContent);

                                serviceBeanList.add(serviceBean);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            // 判断只有一条服务
                            try {
                                JSONObject serviceSel = selServiceListRes.getJSONObject("SelServiceAll").getJSONObject("SelService");
                                String serviceTitle = serviceSel.optString("Title");
                                String serviceContent = serviceSel.optString("Content");

                                ServiceBean serviceBean = new ServiceBean();
                                serviceBean.setTitle(serviceTitle);
                                serviceBean.setContent(serviceContent);

                                serviceBeanList.add(serviceBean);
                            } catch (JSONException e1) {
                                e1.printStackTrace();

                            }

                        }

                        // Runs whether either parse succeeded, so the spinner stops and the list
                        // redraws even when nothing was added.
                        serviceListAdapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        // Any Result other than "0" stops the spinner and is shown as a request
                        // error toast.
                        swipeRefreshLayout.setRefreshing(false);
                        ToastUtils.showRequestErrorToast(SettingHelpActivity.this, result);
                    }
                }

                @Override
                public void onError(Exception e) {
                    // Transport failures stop the spinner and show a generic network-error toast.
                    swipeRefreshLayout.setRefreshing(false);
                    ToastUtils.showToast(SettingHelpActivity.this, "网络异常！");
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Clearing first keeps a refresh from appending a second copy of the entries; notifying
        // now empties the visible list while the new request runs.
        serviceBeanList.clear();
        serviceListAdapter.notifyDataSetChanged();
        getServiceList();
    }
}
