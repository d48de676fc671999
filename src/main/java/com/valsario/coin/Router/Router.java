/*
 * Single shared instance that starts screens from intents, adding task flags as asked. When no
 * screen matches, it logs the intent's action instead of throwing, and from appears only in that
 * log line.
 */
package com.valsario.coin.Router;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Starts the screens by intent; the manifest declares each screen with its class name as action.
 */
public class Router {
    private static final String TAG = "Router";
    private static final Router INSTANCE = new Router();

    public static Router getInstance() {
        return INSTANCE;
    }

    public void open(Context context, Intent intent, String from) {
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added in that case only.
        open(context, intent, !(context instanceof Activity), false, from);
    }

    public void open(Context context, Intent intent, boolean newTask, boolean clearTop, String from) {
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no screen for " + intent.getAction() + " (from " + from + ")");
        }
    }

    /**
     * No flags are added here; the result comes back to activity under requestCode.
     */
    public void openForResult(Activity activity, Intent intent, int requestCode, String from) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no screen for " + intent.getAction() + " (from " + from + ")");
        }
    }

    /** Opens url in the in-app browser. */
    public void openUrl(Context context, String url, String from) {
        // Routed by action like the other screens, with the page address in the url extra.
        Intent intent = new Intent("com.valsario.coin.UI.Views.Webview.NFBrowserActivity");
        intent.putExtra("url", url);
        open(context, intent, from);
    }
}
