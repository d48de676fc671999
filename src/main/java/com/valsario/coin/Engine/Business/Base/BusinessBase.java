/*
 * Defines the state every engine task shares: the id and managers given by init, a status the
 * engine sets, and the outcome recorded by onSuccess or onFailure. parseResult hands the kept
 * reply to parseData only after a success, and subclasses read success and errorCode when they
 * report. The hook methods do nothing here, so a subclass overrides only the steps it needs.
 */
package com.valsario.coin.Engine.Business.Base;

import com.valsario.coin.Engine.manager.NetManager;
import com.valsario.coin.Event.EventManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One engine task. The engine calls parseRequest, then onStart (which makes the server call),
 * then onFinish; the server's reply reaches the task through onSuccess and parseData, or onFailure.
 */
public abstract class BusinessBase {
    /** Status of a task that has ended and reported its result itself: onFinish is skipped. */
    public static final int STATUS_ENDED = 5;

    protected NetManager netManager;
    protected EventManager eventManager;
    /**
     * False until onSuccess parses a reply.
     */
    protected boolean success;
    protected int errorCode;
    protected JSONObject resultData;
    private int businessId;
    private int status;

    /**
     * Must run before the task posts events or uses the net manager, since both fields start null.
     */
    public void init(int businessId, EventManager eventManager, NetManager netManager) {
        this.businessId = businessId;
        this.eventManager = eventManager;
        this.netManager = netManager;
    }

    public int getBusinessId() {
        return businessId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returning true accepts the request; the base ignores its content.
     */
    public boolean parseRequest(JSONObject request) {
        return true;
    }

    public void onStart() {
    }

    public void onProgress(float progress, long total) {
    }

    public void onSuccess(String data) {
        try {
            // For example, "{}" gives an empty object and sets success. Text that is not a JSON
            // object turns into a parse failure instead, so success is true only for a reply that
            // parsed.
            resultData = new JSONObject(data);
            success = true;
        } catch (JSONException e) {
            onFailure(NetManager.ERROR_PARSE);
        }
    }

    public void onFailure(int errorCode) {
        // resultData is left as it was, so parseResult depends on success being false to ignore
        // it.
        this.success = false;
        this.errorCode = errorCode;
    }

    protected void parseData(JSONObject data) throws JSONException {
    }

    /** Hands the reply that onSuccess kept to parseData. */
    public void parseResult() throws JSONException {
        // Does nothing after a failure, so parseData only ever receives a reply that parsed.
        if (success) {
            parseData(resultData);
        }
    }

    public void onRetry() {
    }

    public void onFinish() {
    }
}
