/*
 * Encodes a drawable request as one URI under a custom scheme, and parses such URIs back. A
 * request holds a main URI, an optional fallback URI, a default size, corner shape flags and an
 * optional colour replacement. fromUri wraps any other URI as the main source with default
 * settings. getResolvedUri encodes the request and caches the result; setColor and the parsing
 * constructors mark that cache stale, so the next call re-encodes.
 */
package com.meizu.assistant.tools;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Uri mixing
 */

public class MixedDrawableUri {

    // constant
    private static final String SCHEME = "assistant.drawable://";
    /**
     * fromUri's prefix check and buildUri both use SCHEME + URI_TARGET, so changing either
     * constant changes which URIs are recognised.
     */
    private static final String URI_TARGET = "mixed/";
    private static final String PARAM_MAIN = "main";
    private static final String PARAM_BACKUP = "backup";
    private static final String PARAM_NEW_COLOR = "newColor";
    private static final String PARAM_COLOR_START = "colorStart";
    private static final String PARAM_COLOR_END = "colorEnd";
    private static final String PARAM_DEFAULT_WIDTH = "default_w";
    private static final String PARAM_DEFAULT_HEIGHT = "default_h";
    private static final String PARAM_ROUND = "round";
    private static final String PARAM_CIRCLE = "circle";

    private final Uri mainUri;
    private final Uri backupUri;

    private final int defaultWidth;
    private final int defaultHeight;
    private boolean round;
    private boolean circle;

    /**
     * These are meaningful only when colorOverridden is true. Otherwise they stay 0 and are left
     * out of the encoded URI.
     */
    private int newColor;
    private int colorStart;
    private int colorEnd;
    private boolean colorOverridden;

    /**
     * Cache of the encoded form; resolvedUriStale forces a rebuild even when this is non-null.
     */
    private Uri resolvedUri;
    private boolean resolvedUriStale;

    public Uri getMainUri() {
        return mainUri;
    }

    public Uri getBackupUri() {
        return backupUri;
    }

    public int getDefaultWidth() {
        return defaultWidth;
    }

    public int getDefaultHeight() {
        return defaultHeight;
    }

    public boolean isRound() {
        return round;
    }

    public int getNewColor() {
        return newColor;
    }

    public int getColorStart() {
        return colorStart;
    }

    public int getColorEnd() {
        return colorEnd;
    }

    public boolean isColorOverridden() {
        return colorOverridden;
    }

    public boolean isCircle() {
        return circle;
    }

    public static MixedDrawableUri fromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String uriString = uri.toString();

        // Any URI without this prefix, including one with another scheme, becomes the main source
        // of a default request.
        if (!uriString.startsWith(SCHEME + URI_TARGET)) {
            return new MixedDrawableUri(uri);
        } else {
            // A missing or unparsable width or height becomes 0. A round or circle flag that is
            // missing or not "true" becomes false.
            MixedDrawableUri mixedDrawableUri = new MixedDrawableUri(
                    uri,
                    parseUri(uri.getQueryParameter(PARAM_MAIN)),
                    parseUri(uri.getQueryParameter(PARAM_BACKUP)),

                    // width and height
                    parseIntOrDefault(uri.getQueryParameter(PARAM_DEFAULT_WIDTH), 0),
                    parseIntOrDefault(uri.getQueryParameter(PARAM_DEFAULT_HEIGHT), 0),

                    // round and circle
                    Boolean.parseBoolean(uri.getQueryParameter(PARAM_ROUND)),
                    Boolean.parseBoolean(uri.getQueryParameter(PARAM_CIRCLE)));

            // Colours are applied only when newColor is present, and colorStart and colorEnd then
            // default to 0 if absent. Example: newColor=5 alone parses as (5, 0, 0).
            if (!TextUtils.isEmpty(uri.getQueryParameter(PARAM_NEW_COLOR))) {
                mixedDrawableUri.setColor(
                        parseIntOrDefault(uri.getQueryParameter(PARAM_NEW_COLOR), 0),
                        parseIntOrDefault(uri.getQueryParameter(PARAM_COLOR_START), 0),
                        parseIntOrDefault(uri.getQueryParameter(PARAM_COLOR_END), 0));
            }
            return mixedDrawableUri;
        }
    }

    public MixedDrawableUri(Uri mainUri) {
        // Delegates to the private constructor, so the given URI is held as the cached form but
        // marked stale. getResolvedUri then re-encodes it as the main entry with no backup, size 0
        // and both flags false.
        this(mainUri, mainUri, null /* backupUri */, 0, 0, false, false);
    }

    public MixedDrawableUri(Uri mainUri, Uri backupUri,
        int defaultWidth, int defaultHeight) {
        // Resolves to the public six-argument constructor, so the cache starts null and is built
        // on first use.
        this(mainUri, backupUri, defaultWidth, defaultHeight, false, false);
    }

    public MixedDrawableUri(Uri mainUri, Uri backupUri,
        int defaultWidth, int defaultHeight, boolean round) {
        this.mainUri = mainUri;
        this.backupUri = backupUri;
        this.defaultWidth = defaultWidth;
        this.defaultHeight = defaultHeight;
        // circle is not set here and keeps its default of false.
        this.round = round;
    }

    public MixedDrawableUri(Uri mainUri, Uri backupUri, int defaultWidth, int defaultHeight,
                            boolean round, boolean circle) {
        this.mainUri = mainUri;
        this.backupUri = backupUri;
        this.defaultWidth = defaultWidth;
        this.defaultHeight = defaultHeight;
        this.round = round;
        this.circle = circle;
    }

    private MixedDrawableUri(Uri resolvedUri,
        Uri mainUri, Uri backupUri, int defaultWidth, int defaultHeight, boolean round, boolean circle) {
        this.resolvedUri = resolvedUri;
        this.mainUri = mainUri;
        this.backupUri = backupUri;
        this.defaultWidth = defaultWidth;
        this.defaultHeight = defaultHeight;
        this.round = round;
        this.circle = circle;
        // Marked stale, so the parsed input is not returned as it is; the first getResolvedUri
        // call re-encodes it from the fields.
        this.resolvedUriStale = true;
    }

    public void setColor(int newColor, int colorStart, int colorEnd) {
        this.newColor = newColor;
        this.colorStart = colorStart;
        this.colorEnd = colorEnd;
        this.colorOverridden = true;
        this.resolvedUriStale = true;
    }

    public Uri getResolvedUri() {
        // Rebuilds when nothing is cached or after setColor; otherwise every call returns the same
        // Uri object.
        if (resolvedUri == null || resolvedUriStale) {
            resolvedUri = buildUri();
            resolvedUriStale = false;
        }
        return resolvedUri;
    }

    /**
     * Query order is main, backup only when non-null, the three colour values only when
     * overridden, then width, height, round and circle.
     */
    private Uri buildUri() {
        Uri.Builder builder = Uri.parse(SCHEME + URI_TARGET).buildUpon()
            .appendQueryParameter(PARAM_MAIN, String.valueOf(mainUri));
        if (backupUri != null) {
            builder.appendQueryParameter(PARAM_BACKUP, String.valueOf(backupUri));
        }
        if (colorOverridden) {
            builder.appendQueryParameter(PARAM_NEW_COLOR, String.valueOf(newColor))
                .appendQueryParameter(PARAM_COLOR_START, String.valueOf(colorStart))
                .appendQueryParameter(PARAM_COLOR_END, String.valueOf(colorEnd));
        }

        return builder
            .appendQueryParameter(PARAM_DEFAULT_WIDTH, String.valueOf(defaultWidth))
            .appendQueryParameter(PARAM_DEFAULT_HEIGHT, String.valueOf(defaultHeight))
            .appendQueryParameter(PARAM_ROUND, String.valueOf(round))
            .appendQueryParameter(PARAM_CIRCLE, String.valueOf(circle))
                .build();
    }

    private static int parseIntOrDefault(String s, int defaultValue) {
        // Empty, null or non-numeric text gives the default: "12" gives 12, and "1.5" gives the
        // default.
        if (TextUtils.isEmpty(s)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private static Uri parseUri(String s) {
        // Empty or missing text gives null, so a missing backup stays absent when the request is
        // re-encoded.
        if (TextUtils.isEmpty(s)) {
            return null;
        } else {
            return Uri.parse(s);
        }
    }
}
