/*
 * Stand-in for Glide's Transition (this loader sets images without one).
 */
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
