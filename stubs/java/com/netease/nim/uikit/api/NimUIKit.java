// Stand-in for the NetEase IM UIKit entry point: the IM service can't be had here, so starting a session only logs it.
package com.netease.nim.uikit.api;

import android.content.Context;
import android.util.Log;

public final class NimUIKit {
    private static final String TAG = "NimUIKit";

    private NimUIKit() {
    }

    public static void startP2PSession(Context context, String account) {
        Log.i(TAG, "startP2PSession " + account + " (no IM service in this build)");
    }

    public static void startTeamSession(Context context, String teamId) {
        Log.i(TAG, "startTeamSession " + teamId + " (no IM service in this build)");
    }
}
