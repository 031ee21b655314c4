/*
 * Stand-in for the obfuscated name of io.reactivex.BackpressureStrategy (RxJava 2.2.21); each
 * constant stands for the real constant of the same name.
 */
package io.reactivex;

public enum a_2 {
    BUFFER
}
