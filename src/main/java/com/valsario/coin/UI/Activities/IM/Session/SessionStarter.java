/*
 * Static wrappers that pass an account or team id unchanged to NimUIKit, which opens the matching
 * one-to-one or team chat; nothing here checks or keeps the ids.
 */
package com.valsario.coin.UI.Activities.IM.Session;

import android.content.Context;

import com.netease.nim.uikit.api.NimUIKit;

/**
 * Opens IM chat sessions (from a notification) through the IM UI kit.
 */
public class SessionStarter {

    /** A one-to-one chat with the account. */
    public static void startP2PSession(Context context, String account) {
        NimUIKit.startP2PSession(context, account);
    }

    /** A group chat of the team. */
    public static void startTeamSession(Context context, String teamId) {
        NimUIKit.startTeamSession(context, teamId);
    }
}
