/*
 * Routes the token task's encryption of body and token header, and its decryption of the data
 * field, through Codec.
 */
package com.lorleza.geek.sdk.data;

import com.lorleza.geek.sdk.util.Codec;

public final class CryptoTokenHttpTask extends AbstractTokenHttpTask {

    @Override
    protected final String encrypt(String s) {
        return Codec.encrypt(s);
    }

    @Override
    protected final String decrypt(String s) {
        return Codec.decrypt(s);
    }
}
