/*
 * Hooks run around each gateway request; an exception from beforeRequest stops the request before
 * it is sent.
 */
package com.xy.bizport.net;

import com.xy.bizport.net.builder.FormBuilder;
import com.xy.bizport.net.builder.HeaderBuilder;

public interface RequestInterceptor {

    void afterRequest(String requestUrl, HeaderBuilder headerBuilder, HttpResponse response);

    void beforeRequest(String requestUrl, HeaderBuilder headerBuilder, FormBuilder formBuilder);

}
