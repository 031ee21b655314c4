/*
 * Checks that JsonResponseParser.parsePatterns returns an empty result for a successful reply,
 * where flag and msgcode are 0, that carries no patterns.
 */
package com.baidu.map.mecp.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SMS template reply as SmsTemplateCallback parses it. */
@RunWith(RobolectricTestRunner.class)
public class JsonResponseParserTest {

    @Test
    public void aSuccessfulReplyWithoutPatternsGivesNoPatterns() {
        assertTrue(JsonResponseParser.parsePatterns("{\"flag\":0,\"msgcode\":0,\"response\":{}}").isEmpty());
        // When the response key is missing altogether, the result is still empty rather than a
        // failure.
        assertTrue(JsonResponseParser.parsePatterns("{\"flag\":0,\"msgcode\":0}").isEmpty());
    }
}
