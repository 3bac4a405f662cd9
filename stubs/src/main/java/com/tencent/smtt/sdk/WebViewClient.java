// Stand-in for Tencent X5's WebViewClient (not served): the page callbacks the app overrides,
// called by the stand-in WebView from the system WebView's own client.
package com.tencent.smtt.sdk;

public class WebViewClient {

    /** Returns true when the app handled the URL itself; false lets the page load it. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
