/*
 * Lists search result categories, each tied to a fixed integer code; toInt and fromInt convert
 * between a constant and its code.
 */
package com.meizu.assistant.api.type;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public enum SearchType {

    APP(1),
    CONTACT(2),
    SMS(3),
    SETTING(4),
    MUSIC(5),
    MZ_VIDEO(11),
    MZ_APP(12),
    MZ_THEME(13),
    SEARCH_ENGINE(21),
    ;

    /**
     * Codes are not contiguous: they run 1 to 5, then 11 to 13, then 21.
     */
    private int code;

    private SearchType(int code) {
        this.code = code;
    }

    public int toInt() {
        return code;
    }

    /**
     * Maps a code back through an explicit switch, so a new constant needs a case here too. For
     * example, fromInt(13) gives MZ_THEME. Any code without a case, such as 0 or 6, returns null,
     * so callers must check the result.
     */
    public static SearchType fromInt(int code) {
        SearchType suggestionType = null;
        switch (code) {
            case 1:
                suggestionType = APP;
                break;
            case 2:
                suggestionType = CONTACT;
                break;
            case 3:
                suggestionType = SMS;
                break;
            case 4:
                suggestionType = SETTING;
                break;
            case 5:
                suggestionType = MUSIC;
                break;
            case 11:
                suggestionType = MZ_VIDEO;
                break;
            case 12:
                suggestionType = MZ_APP;
                break;
            case 13:
                suggestionType = MZ_THEME;
                break;
            case 21:
                suggestionType = SEARCH_ENGINE;
                break;
            default:
                suggestionType = null;
        }
        return suggestionType;
    }

}
