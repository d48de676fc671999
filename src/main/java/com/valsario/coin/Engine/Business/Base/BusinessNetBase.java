/*
 * Runs one server call as fixed steps. parseRequest stores the request and runs validate, which
 * subclasses override to copy fields out. onStart sends through sendRequest after the base start.
 * parseData hands the reply to parseResponse, and onFinish calls notifyResult so subclasses can
 * post their event.
 */
package com.valsario.coin.Engine.Business.Base;

import com.valsario.coin.Engine.manager.NetManager;
import com.valsario.coin.Event.EventManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server call as business steps: validate the request, sendRequest, parseResponse, notifyResult.
 */
public abstract class BusinessNetBase extends BusinessBase {
    protected NetManager request;

    @Override
    public void init(int businessId, EventManager eventManager, NetManager netManager) {
        super.init(businessId, eventManager, netManager);
        // Kept as request, so subclasses' sendRequest calls go through the same NetManager passed
        // to the base.
        this.request = netManager;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The base's onStart runs first, then the request is sent.
        sendRequest();
    }

    @Override
    public boolean parseRequest(JSONObject request) {
        super.parseRequest(request);
        // The result of validate, not the base parse, is what parseRequest reports.
        return validate(request);
    }

    @Override
    protected void parseData(JSONObject data) throws JSONException {
        parseResponse(data);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Subclasses post their success or failure event from notifyResult, after the base finish
        // has run.
        notifyResult();
    }

    public void sendRequest() {
    }

    public boolean validate(JSONObject data) {
        return true;
    }

    protected void parseResponse(JSONObject json) {
    }

    public void notifyResult() {
    }
}
