/*
 * Opens the URL from the url query parameter of its data URI and finishes at once without showing
 * any UI. It routes the URL to an installed app when the type parameter names one, and falls back
 * to the browser otherwise.
 */
package com.meizu.assistant.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meizu.assistant.tools.AppUtil;

import flyme.support.v7.app.AppCompatActivity;

// 根据URL是否指定app，把URL转给指定app或者浏览器打开
public class UrlDispatchActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            Uri uri = intent.getData();
            String url = uri.getQueryParameter("url");
            String type = uri.getQueryParameter("type");
            // Missing data, or a data URI without a url parameter, just closes the activity.
            if (TextUtils.isEmpty(url)) {
                finish();
                return;
            }
            // A type match alone is not enough; the matching package must also be installed,
            // otherwise the browser is used.
            if ("taocountersign".equals(type) && AppUtil.isAppExist(getApplication(),"com.taobao.taobao")) {
                ActivityJump.openTaobaoDetail(this,url);
            } else if ("type_media_reader".equals(type) && AppUtil.isAppExist(getApplication(),"com.meizu.media.reader")) {
                ActivityJump.openNewsReader(this,url);
            } else {
                ActivityJump.openBrowser(this,url);
            }
            finish();
        } else {
            finish();
        }
    }

}
