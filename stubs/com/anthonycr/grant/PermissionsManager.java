// Stand-in for com.anthonycr.grant, which no reachable registry serves; written from this app's callers.
package com.anthonycr.grant;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PermissionsManager {

    private static final PermissionsManager instance = new PermissionsManager();
    private final List<PermissionsResultAction> pendingActions = new ArrayList<>();

    public static PermissionsManager getInstance() {
        return instance;
    }

    // Grants at once what the activity already holds, else asks Android and keeps the action waiting.
    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                       PermissionsResultAction action) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                action.waitingPermissions.add(permission);
            }
        }
        if (action.waitingPermissions.isEmpty()) {
            action.onGranted();
            return;
        }
        pendingActions.add(action);
        ActivityCompat.requestPermissions(activity,
                action.waitingPermissions.toArray(new String[0]), 0);
    }

    // Hands Android's answer to each waiting action.
    public void notifyPermissionsChange(String[] permissions, int[] results) {
        for (Iterator<PermissionsResultAction> it = pendingActions.iterator(); it.hasNext(); ) {
            if (it.next().onResult(permissions, results)) {
                it.remove();
            }
        }
    }
}
