/*
 * Maps URIs to integer codes using rules grouped under a scheme-and-host key, each rule holding a
 * path pattern. match first tries the key that StringUtil.extractHost derives from the whole URI
 * string, then the bare host. It returns the code of the first rule, in insertion order, whose
 * path matches; -1 means no rule matched.
 */
package com.meizu.assistant.tools;

import android.net.Uri;
import android.util.ArrayMap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * URL 匹配工具类
 */
public class UrlMatcher {

    /**
     * Holds the rules for each key in insertion order; duplicates are kept.
     */
    private ArrayMap<String, ArrayList<RouteRule>> rules = new ArrayMap<String, ArrayList<RouteRule>>();

    /**
     * 添加路由规则
     */
    public void addRule(String schemeHost, String path, int match) {
        ArrayList<RouteRule> ruleList = rules.get(schemeHost);
        if (ruleList == null) {
            ruleList = new ArrayList<RouteRule>();
            rules.put(schemeHost, ruleList);
        }
        ruleList.add(new RouteRule(schemeHost, path, match));
    }

    /**
     * 进行 URL 与正则匹配
     *
     * @param to 要匹配的 URI
     * @return 匹配的规则数值，未匹配时为 -1
     */
    public int match(Uri to) {
        String host = to.getHost();

        String schemeHost = StringUtil.extractHost(to.toString());

        ArrayList<RouteRule> ruleList = rules.get(schemeHost);
        Log.d("UrlMatcher", "tryMatch schemeHost = " + schemeHost + ", rules = " + ArrayUtil.joinCollection(ruleList, null, null, ","));
        if (ruleList != null) {
            for (RouteRule rule : ruleList) {
                if (matches(rule, to)) {
                    return rule.matchValue;
                }
            }
        }

        // 如果 schemeHost 没有匹配到，尝试用 host 匹配
        if (host != null && !host.equals(schemeHost)) {
            ruleList = rules.get(host);
        } else {
            ruleList = null;
        }
        Log.d("UrlMatcher", "tryMatch host = " + host + ", rules = " + ArrayUtil.joinCollection(ruleList, null, null, ","));
        if (ruleList != null) {
            for (RouteRule rule : ruleList) {
                if (matches(rule, to)) {
                    return rule.matchValue;
                }
            }
        }

        return -1;
    }

    /**
     * 清空路由规则数据
     */
    public void clear() {
        rules.clear();
    }

    /**
     * 实际执行规则匹配算法
     */
    private boolean matches(RouteRule rule, Uri to) {
        List<String> pathParts = to.getPathSegments();
        // A null path matches only URIs without path segments, such as a bare host.
        if (rule.path == null) {
            return pathParts.size() == 0;
        }
        if ("*".equals(rule.path)) {
            return true;
        }
        String path = to.getPath();
        // The leading slash is dropped so patterns are written without it, and the whole remaining
        // path must match, not just a prefix.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return rule.pattern.matcher(path).matches();
    }


    private static class RouteRule {
        String schemeHost;
        String path;
        Pattern pattern;
        int matchValue;

        RouteRule(String schemeHost, String path, int matchValue) {
            this.schemeHost = schemeHost;
            this.path = path;
            this.matchValue = matchValue;
            if (path != null) {
                // Only * and # are rewritten, * to .* and # to [0-9]+, so other regex characters
                // keep their meaning and a dot matches any character. For example, item/# becomes
                // item/[0-9]+, which matches the path /item/42 but not /item/42a.
                this.pattern = Pattern.compile(path.replace("*", ".*").replace("#", "[0-9]+"));
            }
        }

        @Override
        public String toString() {
            return "Rule{" +
                    "schemeHost='" + schemeHost + '\'' +
                    ", path='" + path + '\'' +
                    ", match=" + matchValue +
                    '}';
        }
    }
}
