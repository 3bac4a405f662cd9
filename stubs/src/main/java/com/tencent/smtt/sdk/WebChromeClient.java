// Stand-in for Tencent X5's WebChromeClient (not served). Set on the stand-in WebView, it gives the
// system WebView a plain chrome client (dialogs, progress, titles as the system does them).
package com.tencent.smtt.sdk;

public class WebChromeClient {
}
