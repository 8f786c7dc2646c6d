// Stand-in for com.anthonycr.grant, which no reachable registry serves; written from this app's callers.
package com.anthonycr.grant;

import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

public abstract class PermissionsResultAction {

    final Set<String> waitingPermissions = new HashSet<>();

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    // Answers the action; true once it has been answered.
    boolean onResult(String[] permissions, int[] results) {
        for (int i = 0; i < permissions.length; i++) {
            if (!waitingPermissions.remove(permissions[i])) {
                continue;
            }
            if (results[i] != PackageManager.PERMISSION_GRANTED) {
                onDenied(permissions[i]);
                return true;
            }
        }
        if (waitingPermissions.isEmpty()) {
            onGranted();
            return true;
        }
        return false;
    }
}
