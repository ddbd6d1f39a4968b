/*
 * Capacitor plugin "NativeAppUpdate" whose getInstallation call returns the app's package name as
 * "appId" and its installed version code as "versionCode". If package info cannot be read, the
 * call is rejected with the code "unavailable".
 */
package com.telmetix.anihub;

import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "NativeAppUpdate")
public class NativeAppUpdatePlugin extends Plugin {
    @PluginMethod
    public void getInstallation(PluginCall call) {
        String packageName = getContext().getPackageName();
        PackageManager packageManager = getContext().getPackageManager();
        try {
            JSObject response = new JSObject();
            response.put("appId", packageName);
            // Flags 0 asks for basic package info only, and getLongVersionCode returns the version
            // code as a long.
            response.put("versionCode", PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0)));
            call.resolve(response);
        } catch (PackageManager.NameNotFoundException e) {
            call.reject("Cannot read installed application information", "unavailable", e);
        }
    }
}
