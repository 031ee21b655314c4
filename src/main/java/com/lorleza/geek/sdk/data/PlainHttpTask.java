/*
 * Identity encrypt and decrypt, so the plain request path sends and returns bodies unchanged.
 */
package com.lorleza.geek.sdk.data;

public final class PlainHttpTask extends AbstractHttpTask {

    @Override
    protected final String encrypt(String s) {
        return s;
    }

    @Override
    protected final String decrypt(String s) {
        return s;
    }
}
