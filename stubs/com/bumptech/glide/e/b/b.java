/*
 * Stand-in for the obfuscated name of Glide's Transition (this loader sets images without one).
 */
package com.bumptech.glide.e.b;

public interface b<R> {
}
