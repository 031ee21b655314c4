/*
 * Finds date-time phrases in text and records each one as a LinkMatch with a datetime: URL,
 * without adding spans to the text. linkify supplies DateTimeUrlHelper's pattern and filters.
 * findMatches walks every regex hit, and applyPrefix turns each accepted hit into a canonical URL.
 */
package com.meizu.assistant.tools;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.util.Linkify;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkMatcher {
    /**
     * Appends to links without clearing it, so a caller reusing a list must empty it first.
     */
    public final static void linkify(ArrayList<LinkMatch> links, Spannable text) {
        String[] schemes = {"datetime:"};

        findMatches(links, text, DateTimeUrlHelper.ALL_PATTERNS, schemes,
                DateTimeUrlHelper.MATCH_FILTER, DateTimeUrlHelper.URL_TRANSFORM_FILTER);
    }

    private static final void findMatches(ArrayList<LinkMatch> links, Spannable s, Pattern p, String[] schemes,
                                          Linkify.MatchFilter matchFilter, Linkify.TransformFilter transformFilter) {
        // The Spannable is only read; no spans are set on it.
        Matcher m = p.matcher(s);

        while (m.find()) {
            int start = m.start();
            int end = m.end();

            String url = m.group(0);

            // A rejected match is skipped and the search continues after it.
            if (matchFilter != null && !matchFilter.acceptMatch(s, start, end)) {
                continue;
            }

            LinkMatch match = new LinkMatch();
            match.url = applyPrefix(url, schemes, m, transformFilter);
            match.text = s.subSequence(start, end);
            match.start = start;
            match.end = end;

            links.add(match);
        }

        AssistantLog.debug("Linkify", "--->match find end");
    }


    /**
     * The transform filter runs first, then the scheme is normalised. A case-insensitive prefix
     * match is rewritten to the canonical spelling (DATETIME:x becomes datetime:x). A URL with no
     * known prefix gets the first scheme prepended (x becomes datetime:x).
     */
    private static final String applyPrefix(@NonNull String url, @NonNull final String[] schemes, Matcher matcher, @Nullable Linkify.TransformFilter filter) {
        if (filter != null) {
            url = filter.transformUrl(matcher, url);
        }

        boolean hasPrefix = false;

        for (int i = 0; i < schemes.length; i++) {
            if (url.regionMatches(true, 0, schemes[i], 0, schemes[i].length())) {
                hasPrefix = true;

                // Replace the parts of the scheme with the canonical version.
                url = schemes[i] +
                        url.substring(schemes[i].length());
                break;
            }
        }

        // With an empty schemes array the URL is returned exactly as the filter left it.
        if (!hasPrefix && schemes.length > 0) {
            url = schemes[0] + url;
        }

        return url;
    }
}
