package com.meizu.flyme.quickcardsdk.internal;

import com.meizu.flyme.quickappsdk.directservice.ParamSigner;

/**
 * The card SDK's name for the platform's request signer: sign(map, key) is ParamSigner.sign.
 */
public class SignUtils extends ParamSigner {
}
