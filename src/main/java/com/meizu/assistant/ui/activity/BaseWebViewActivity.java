package com.meizu.assistant.ui.activity;

import android.os.Bundle;

import java.util.regex.Pattern;

public class BaseWebViewActivity extends BaseActivity {

	// Splits a URL into its scheme prefix and the remainder.
	protected static final Pattern urlPattern = Pattern.compile("(?i)((?:http|https|file|rtsp):\\/\\/|(?:inline|data|about):)(.*)");

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		onContentReady();
	}

	/**
	 * Called once the content view is set.
	 */
	protected void onContentReady() {
	}

}
