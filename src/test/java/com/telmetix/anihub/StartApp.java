/*
 * Builds the app through AppHost and prints its activity and package, whether each of the two
 * plugins is registered and by which class, the bridge's web view client and the loaded start
 * page. It asserts nothing, so it fails only if start-up throws.
 */
package com.telmetix.anihub;

import static org.robolectric.Shadows.shadowOf;

import com.getcapacitor.PluginHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric standing in for the device, and prints what came up. Not
 * a test: the README's start command runs it (mvn -q test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        AppHost app = new AppHost();
        System.out.println("Started " + app.main.get().getLocalClassName() + " of " + app.main.get().getPackageName());
        // The plugins the web layer calls by name.
        for (String pluginId : new String[] { "NativeCast", "NativeAppUpdate" }) {
            PluginHandle plugin = app.bridge.getPlugin(pluginId);
            // getInstance gives the plugin object, so its simple class name shows which class
            // answers that plugin ID.
            System.out.println("Plugin " + pluginId + ": " + (plugin == null ? "not registered" : plugin.getInstance().getClass().getSimpleName()));
        }
        System.out.println("Web view client: " + app.bridge.getWebViewClient().getClass().getSimpleName());
        System.out.println("Start page: " + shadowOf(app.bridge.getWebView()).getLastLoadedUrl());
    }
}
