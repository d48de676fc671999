// Stand-in for the NetEase IM SDK's session type: a chat with one person or with a team.
package com.netease.nimlib.sdk.msg.constant;

/**
 * Only P2P and Team here; the SDK's enum has more session types.
 */
public enum SessionTypeEnum {
    P2P,
    Team
}
