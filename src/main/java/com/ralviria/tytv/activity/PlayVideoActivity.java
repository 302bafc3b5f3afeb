/*
 * An activity that only runs the base class onCreate and sets no layout.
 */
package com.ralviria.tytv.activity;

import android.os.Bundle;

public class PlayVideoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
