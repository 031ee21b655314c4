/*
 * Wraps a java.util.Random behind a factory and a shared default instance; nextInt delegates
 * straight to the wrapped generator, so seeding and thread behaviour are those of the supplied
 * Random.
 */
package com.meizu.flyme.media.news.helper;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Random;

public final class RandomSource {

    public static final RandomSource defaultInstance = create(new Random());

    private final Random random;
    private final ArrayList<String> items;

    private RandomSource(@NonNull Random random) {
        this.random = random;
        this.items = new ArrayList<>();
    }

    public int nextInt() {
        return random.nextInt();
    }

    public static RandomSource create(@NonNull Random random) {
        return new RandomSource(random);
    }
}
