/*
 * Immutable pair of a provider class and its score. Sorting a list of them gives the card order:
 * scores 2.5 and 1.0 put the 1.0 provider first.
 */
package com.meizu.assistant.ui.module;

/**
 * A card provider class with its card score; sorts by ascending score, the order of the cards on
 * the page.
 */
public class ProviderRank implements Comparable<ProviderRank> {
    public final Class providerClass;
    public final double score;

    public ProviderRank(Class providerClass, double score) {
        this.providerClass = providerClass;
        this.score = score;
    }

    @Override
    public int compareTo(ProviderRank other) {
        // Double.compare puts NaN after every other score and -0.0 before 0.0.
        return Double.compare(score, other.score);
    }
}
