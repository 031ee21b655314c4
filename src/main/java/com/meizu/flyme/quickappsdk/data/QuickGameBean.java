package com.meizu.flyme.quickappsdk.data;

/**
 * A quick game: described by the platform server with the same fields as a quick app.
 */
public class QuickGameBean extends QuickAppBean {
}
