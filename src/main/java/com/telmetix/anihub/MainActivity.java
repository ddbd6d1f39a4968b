/*
 * Starts the Capacitor bridge with the two native plugins and installs the game-asset web view
 * client.
 */
package com.telmetix.anihub;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Plugins must be registered before super.onCreate, which builds the bridge; the client is
        // set after it, once the bridge exists.
        registerPlugin(NativeCastPlugin.class);
        registerPlugin(NativeAppUpdatePlugin.class);
        super.onCreate(savedInstanceState);
        getBridge().setWebViewClient(new GameAssetWebViewClient(getBridge()));
    }
}
