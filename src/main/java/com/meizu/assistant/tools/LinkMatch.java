/*
 * Holds one link found in text: the URL with its scheme, the matched text, and its start and end
 * offsets.
 */
package com.meizu.assistant.tools;

class LinkMatch {
    String url;
    CharSequence text;
    int start;
    int end;
}
