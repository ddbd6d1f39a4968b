/*
 * Extends Capacitor's web view client so that local responses under the "/assets/games/" path get
 * a wildcard Access-Control-Allow-Origin header. All other requests, and null responses, pass
 * through unchanged.
 */
package com.telmetix.anihub;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeWebViewClient;

import java.util.HashMap;
import java.util.Map;

final class GameAssetWebViewClient extends BridgeWebViewClient {
    private final String gameResourcePrefix;

    GameAssetWebViewClient(Bridge bridge) {
        super(bridge);
        gameResourcePrefix = bridge.getLocalUrl() + "/assets/games/";
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Only responses the bridge actually serves are changed; a null result means the bridge
        // did not handle the request.
        WebResourceResponse response = super.shouldInterceptRequest(view, request);
        if (response != null && request.getUrl().toString().startsWith(gameResourcePrefix)) {
            Map<String, String> headers = new HashMap<>();
            Map<String, String> defaultHeaders = response.getResponseHeaders();
            if (defaultHeaders != null) {
                headers.putAll(defaultHeaders);
            }
            // Existing headers are copied first because setResponseHeaders replaces the whole
            // header map.
            headers.put("Access-Control-Allow-Origin", "*");
            response.setResponseHeaders(headers);
        }
        return response;
    }
}
