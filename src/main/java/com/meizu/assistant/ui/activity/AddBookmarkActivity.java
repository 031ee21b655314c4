/*
 * Saves shared content as a bookmark without showing any UI. onCreate reads the ACTION_SEND intent
 * and derives url, subject and type from it. It sends them in a broadcast to the assistant
 * package, shows a toast only when that broadcast went out, and finishes in every case.
 */
package com.meizu.assistant.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.meizu.assistant.R;
import com.meizu.assistant.tools.ActivityManagerReflector;
import com.meizu.assistant.tools.ActivityReflector;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.ImageFetcher;
import com.meizu.assistant.tools.StringUtil;

public class AddBookmarkActivity extends BaseActivity {
	private static final String TAG = "AddBookmarkActivity";

	/**
	 * A title made of exactly one of these prefixes followed by 【...】 keeps only the bracketed
	 * part as its subject.
	 */
	private static final String[] prefixes = {"今日头条"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (handleShareIntent(intent)) {
			Toast.makeText(getApplicationContext(), R.string.bookmark_add_succeed, Toast.LENGTH_LONG).show();
		}
		finish();
	}

	private boolean handleShareIntent(Intent intent) {
		if (intent == null || !Intent.ACTION_SEND.equals(intent.getAction())) {
			Log.w(TAG, "intent is not send, intent = " + intent);
			return false;
		}
		
		String text = intent.getStringExtra(Intent.EXTRA_TEXT);
		String title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		String image = null;
		if (imageUri != null) {
			image = imageUri.toString();
		}
		if (text == null && title == null && image == null) {
			Log.w(TAG, "receive extra is null");
			return false;
		}
		String url = null;
		String subject = "";
		String type = "txt";
		String packageName = null;
		// A share that carries only a stream uses the stream URI itself as url and keeps type
		// "txt".
		if (text == null && title == null && image != null) {
			url = image;
		} else {
			// type becomes "url" only when text contains an http link, and the share is dropped if
			// extraction gives null. Otherwise the raw text becomes the url, and it may be null
			// when only a subject was shared.
			if (StringUtil.containsHttpUrl(text)) {
				type = "url";
				url = extractUrl(text);
				if (url == null) {
					return false;
				}
			} else {
				url = text;
			}
			if (title != null) {
				// extractSubject returns null for ignored titles, so the broadcast can carry a
				// null subject.
				subject = extractSubject(title);
			}
		}
		packageName = intent.getStringExtra("mz_pick_from_package");
		if (TextUtils.isEmpty(packageName)) {
			// When the sharer does not name itself, this falls back to the package that launched
			// the activity.
			packageName = ActivityManagerReflector.getLaunchedFromPackage(ActivityReflector.getActivityToken(this));
		}
		sendBookmarkBroadcast(packageName, url, subject, image, type);
		return true;
	}

	private void sendBookmarkBroadcast(String packageName, String url, String subject, String image, String type) {
		Intent intent = new Intent("com.meizu.assistant.action.FROM_BOOKMARK_ACTIVITY");
		intent.setPackage("com.meizu.assistant");
		intent.putExtra("extra_packageName", packageName);
		intent.putExtra("extra_url", url);
		intent.putExtra("extra_subject", subject);
		intent.putExtra("extra_image", image);
		intent.putExtra("extra_type", type);
		getApplicationContext().sendBroadcast(intent);
	}

	private static String extractSubject(String text) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		int start = text.indexOf("【");
		int end = text.indexOf("】");
		// start > 0 requires a non-empty prefix before 【. Example: "P【Title】 more" returns "Title"
		// when "P" is in prefixes; with any other prefix, the whole text goes on to the
		// ignored-title check.
		if ((start > 0) && (end > start) && (end < text.length())) {
			String prefix = text.substring(0, start);
			if (ArrayUtil.indexOf(prefixes, prefix) != -1) {
				return text.substring(start + 1, end);
			}
		}
		
		if (ArrayUtil.containsObject(ImageFetcher.ignoredTitles, text)) {
			return null;
		}
		return text;
	}

	private static String extractUrl(String text) {
		if (text == null) {
			return null;
		}
		int start = text.indexOf("http");
		if (start == -1) {
			start = 0;
		}
		// skip past "http://" before scanning for the end of the url
		int begin = start + "http".length() + 3;
		int end = text.length();
		for (int i = begin; i < text.length(); ++i) {
			if (StringUtil.isUrlChar(text.charAt(i))) {
				continue;
			}
			end = i;
			break;
		}
		if (end > text.length()) {
			end = text.length();
		}
		if (start < 0 || end > text.length()) {
			return null;
		}
		String url = text.substring(start, end);
		return url;
	}

}
