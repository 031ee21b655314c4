/*
 * Holds everything one POST needs. When the pool runs it, it builds a POST HttpClient with the
 * callback and handler, applies the executor's timeouts and sends body to url.
 */
package com.baidu.map.mecp.http;

import android.os.Handler;

class HttpPostTask extends HttpExecutor.HttpTask {

    final String url;
    final String body;
    final HttpExecutor httpExecutor;
    final HttpClient.ProtoResultCallback callback;
    final Handler handler;

    HttpPostTask(HttpExecutor httpExecutor, HttpClient.ProtoResultCallback callback, Handler handler, String url, String jsonParam) {

        this.httpExecutor = httpExecutor;
        this.callback = callback;
        this.handler = handler;
        this.url = url;
        this.body = jsonParam;

    }

    @Override
    public void execute() {
        HttpClient httpClient = new HttpClient("POST", callback, handler);
        // The timeouts are read at run time, so changes made on the executor after submission
        // still apply.
        httpClient.setConnectTimeout(this.httpExecutor.connectTimeout);
        httpClient.setReadTimeout(this.httpExecutor.readTimeout);
        httpClient.requestWithBody(url, body);
    }

}
