/*
 * Registry for listeners told of a suggestion as a keyword, a secondary keyword and an integer
 * type.
 */
package com.meizu.assistant.api.manager;

public interface SuggestionManager {

    public interface SuggestionCallback{
        public void onSuggestion(String keyword, String secKeyword, int suggestionType);
    }

    public void addSuggestionListener(SuggestionCallback sc);

    public void removeSuggestionListener(SuggestionCallback sc);
}
