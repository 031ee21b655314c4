/*
 * Checked exception that carries an integer error code, limited at compile time to the three
 * constants listed in CodeEnum. Every create factory calls the private constructor. The message is
 * chosen in this order: a non-empty message from the caller, then the cause's localized message,
 * then a fixed text for the code.
 */
package com.meizu.flyme.media.news.helper;

import android.support.annotation.IntDef;

import com.meizu.flyme.media.news.util.UrlUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class NewsException extends Exception {
    @CodeEnum
    public final int code;

    @Override
    public String toString() {
        return "NewsException{" +
                "code=" + code +
                " msg='" + UrlUtils.nullToEmpty(getLocalizedMessage()) + '\'' +
                " cause=" + getCause() +
                '}';
    }

    public static final int REFRESH_FAILED = -101;

    /**
     * 404 NOT FOUND
     */
    public static final int HTTP_NF = 404;
    /**
     * 413 REQUEST ENTITY TOO LARGE
     */
    public static final int HTTP_RE = 413;

    private NewsException(@CodeEnum int code, String message, Throwable cause) {
        // The message is resolved before super runs, so getMessage and toString see the chosen
        // text. If there is a cause but its own message is null, the message here is null rather
        // than the code's text.
        super(defaultMessage(code, message, cause), cause);
        this.code = code;
    }

    public static NewsException create(@CodeEnum int code, String message, Throwable cause) {
        return new NewsException(code, message, cause);
    }

    public static NewsException create(@CodeEnum int code, String message) {
        return new NewsException(code, message, null);
    }

    public static NewsException create(@CodeEnum int code) {
        return new NewsException(code, null, null);
    }

    private static String defaultMessage(int code, String message, Throwable cause) {
        if (message != null && !message.isEmpty()) {
            return message;
        }
        if (cause != null) {
            return cause.getLocalizedMessage();
        }
        // Example: create(HTTP_NF) has no message and no cause, so it reaches this switch and
        // yields "Not Found". Any code outside the three constants yields "Unknown".
        switch (code) {
            case REFRESH_FAILED:
                return "Refreshing";
            case HTTP_NF:
                return "Not Found";
            case HTTP_RE:
                return "Request Entity Too Large";
            default:
                return "Unknown";
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NewsException.REFRESH_FAILED, NewsException.HTTP_NF, NewsException.HTTP_RE})
    public @interface CodeEnum {
    }
}
