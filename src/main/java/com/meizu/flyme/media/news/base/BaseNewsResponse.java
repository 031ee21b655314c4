/*
 * Common server reply fields (code, message, redirect), plus a check that turns a non-200 code
 * into a NewsException.
 */
package com.meizu.flyme.media.news.base;

import com.meizu.flyme.media.news.helper.NewsException;

public abstract class BaseNewsResponse extends BaseNewsBean {
    public int code;
    public String message;
    public String redirect;

    @Override
    public String toString() {
        return "BaseNewsResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", redirect='" + redirect + '\'' +
                '}';
    }

    /**
     * A null response passes without throwing; only a non-null response whose code is not 200
     * throws.
     */
    public static void checkResponse(BaseNewsResponse response) throws NewsException {
        if (response != null && response.code != 200) {
            throw NewsException.create(response.code, response.message);
        }
    }
}
