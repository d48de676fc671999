// Stand-in for the NetEase IM SDK's message: the session it belongs to (passed in intents, so Serializable).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

/**
 * Just the two session getters; the SDK's IMMessage declares many more.
 */
public interface IMMessage extends Serializable {
    SessionTypeEnum getSessionType();

    String getSessionId();
}
