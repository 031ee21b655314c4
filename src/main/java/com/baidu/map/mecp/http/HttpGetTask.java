/*
 * Issues a GET to url with the timeouts of httpExecutor. No constructor sets the fields, so they
 * must be assigned before execute runs.
 */
package com.baidu.map.mecp.http;

class HttpGetTask extends HttpExecutor.HttpTask {

    String url;
    HttpExecutor httpExecutor;
    HttpClient.ProtoResultCallback callback;

    @Override
    public void execute() {
        HttpClient httpClient = new HttpClient("GET", callback);
        httpClient.setConnectTimeout(this.httpExecutor.connectTimeout);
        httpClient.setReadTimeout(this.httpExecutor.readTimeout);
        httpClient.request(url);
    }

}
