/*
 * Handles the reply to the SMS template request: it parses the patterns and stores them with a
 * fresh update time only when at least one pattern is found, while failures change nothing.
 */
package com.baidu.map.mecp.util;

import com.baidu.map.mecp.http.HttpClient;
import com.baidu.map.mecp.identity.MecpPreferences;

import java.util.Set;

final class SmsTemplateCallback extends HttpClient.ProtoResultCallback{

    @Override
    public void onSuccess(String result) {
        Log2.log(result);
        Set<String> newPatterns = JsonResponseParser.parsePatterns(result);
        // An empty result keeps the old templates and time, so refreshSmsTemplate will ask again.
        if(newPatterns.size()>0){
            MecpPreferences.getInstance().setSmsTemplates(newPatterns);
            MecpPreferences.getInstance().setSmsTemplateUpdateTime();
        }
    }

    @Override
    public void onFailed(HttpClient.HttpStateError error) {

    }
}
