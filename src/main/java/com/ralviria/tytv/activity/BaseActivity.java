/*
 * Common base for the app's activities. Each instance keeps itself as the context for subclasses,
 * registers with the application object when created and unregisters when destroyed.
 */
package com.ralviria.tytv.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ralviria.tytv.TVApplication;

public class BaseActivity extends FragmentActivity {
	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		TVApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TVApplication.getInstance().removeActivity(this);
	}
}
