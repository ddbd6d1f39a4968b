/*
 * Starts MainActivity through AppHost and checks the bridge's setup: both plugins are registered,
 * GameAssetWebViewClient is installed, and the start page is loaded and served. It also checks
 * that CORS headers go only on game assets from the bridge's own origin, and checks the
 * installation answer. request drives the client's shouldInterceptRequest directly with a minimal
 * GET, so no network is involved.
 */
package com.telmetix.anihub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A fresh host for every test, because JUnit builds a new instance of the class for each test
     * method.
     */
    private final AppHost app = new AppHost();

    @Test
    public void startsTheBridgeWithBothPluginsTheGameAssetClientAndTheStartPage() throws Exception {
        assertNotNull(app.bridge.getPlugin("NativeCast"));
        assertNotNull(app.bridge.getPlugin("NativeAppUpdate"));
        assertTrue(app.bridge.getWebViewClient() instanceof GameAssetWebViewClient);
        // The last URL the shadow WebView loaded is expected to be the bridge's app URL itself.
        assertEquals(app.bridge.getAppUrl(), shadowOf(app.bridge.getWebView()).getLastLoadedUrl());
        WebResourceResponse start = request(app.bridge.getLocalUrl() + "/");
        assertEquals(200, start.getStatusCode());
        assertTrue(new String(start.getData().readAllBytes()).contains("<title>AniHub</title>"));
    }

    @Test
    public void addsCorsOnlyToGameAssetsTheBridgeServes() {
        WebResourceResponse game = request(app.bridge.getLocalUrl() + "/assets/games/puzzle/level.json");
        assertEquals("*", game.getResponseHeaders().get("Access-Control-Allow-Origin"));
        WebResourceResponse page = request(app.bridge.getLocalUrl() + "/index.html");
        Map<String, String> pageHeaders = page.getResponseHeaders();
        // Response headers may be null when none were set, so either null or a map without the
        // CORS key passes.
        assertTrue(pageHeaders == null || !pageHeaders.containsKey("Access-Control-Allow-Origin"));
        // A URL outside the local origin is expected to give null, which on Android leaves the
        // WebView to fetch it itself.
        assertNull(request("https://cdn.example.org/assets/games/puzzle/level.json"));
    }

    @Test
    public void reportsTheInstalledAppIdAndVersionCode() throws Exception {
        JSONObject answer = app.call("NativeAppUpdate", "getInstallation", new JSONObject());
        JSONObject installation = answer.getJSONObject("data");
        assertEquals("com.telmetix.anihub", installation.getString("appId"));
        assertEquals(1, installation.getInt("versionCode"));
    }

    private WebResourceResponse request(String url) {
        // An anonymous request with every flag false and no headers; only getUrl differs between
        // calls.
        return app.bridge.getWebViewClient().shouldInterceptRequest(app.bridge.getWebView(), new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        });
    }
}
