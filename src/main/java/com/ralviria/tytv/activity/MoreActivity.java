/*
 * Screen with a back area and two text links. One click handler routes by view id: the links open
 * the feedback and help screens, and anything else closes this screen.
 */
package com.ralviria.tytv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviria.tytv.R;

/**
 * 更多：意见反馈和帮助
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_back);
		TextView tvFeedback = (TextView) findViewById(R.id.tv_feedback);
		TextView tvHelp = (TextView) findViewById(R.id.tv_help);
		rlBack.setOnClickListener(this);
		tvFeedback.setOnClickListener(this);
		tvHelp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_feedback:
				startActivity(new Intent(context, FeedbackActivity.class));
				break;
			case R.id.tv_help:
				startActivity(new Intent(context, SettingHelpActivity.class));
				break;
			// Only the back area reaches this branch, because it is the third view given this
			// listener; it just finishes the activity.
			default:
				finish();
				break;
		}
	}
}
