/*
 * Mutable payload built through the setEventParams factories. They fill busiId, arg1, arg2 and
 * obj, leaving any number not passed at 0 and obj at null. data stays null until setData is
 * called.
 */
package com.valsario.coin.Event;

import android.os.Bundle;

/**
 * The payload of an event: the request id it answers, two numbers and an object.
 */
public class EventParams {
    /**
     * Id of the request this event answers; receivers compare it with the id they sent and ignore
     * other replies.
     */
    public int busiId;
    public int arg1;
    public int arg2;
    public Object obj;
    private Bundle data;

    /** Extra values beside obj (like Message.getData). */
    public Bundle getData() {
        return data;
    }

    public void setData(Bundle data) {
        this.data = data;
    }

    public static EventParams setEventParams(int busiId, int arg1, int arg2, Object obj) {
        EventParams params = new EventParams();
        params.busiId = busiId;
        params.arg1 = arg1;
        params.arg2 = arg2;
        params.obj = obj;
        return params;
    }

    public static EventParams setEventParams(int busiId, int arg1, int arg2) {
        return setEventParams(busiId, arg1, arg2, null);
    }

    public static EventParams setEventParams(int busiId, int arg1) {
        return setEventParams(busiId, arg1, 0, null);
    }

    public static EventParams setEventParams(int busiId, Object obj) {
        return setEventParams(busiId, 0, 0, obj);
    }
}
