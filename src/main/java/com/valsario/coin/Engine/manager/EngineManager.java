/*
 * Turns a JSON request string into a running handler. sendRequest parses busi_type, busi_id and
 * busi_data, looks up the handler class in BusinessRegistry, creates it by reflection and
 * initialises it with the id and both managers. It then hands the handler to a cached thread pool.
 * There execute attaches the handler to NetManager so replies for its id can reach it, runs it,
 * and detaches it again.
 */
package com.valsario.coin.Engine.manager;

import android.util.Log;

import com.valsario.coin.Engine.Business.Base.BusinessBase;
import com.valsario.coin.Engine.Business.Base.BusinessRegistry;
import com.valsario.coin.Event.EventManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the app's requests: finds the handler of each busi_type through BusinessRegistry, creates
 * it and runs it off the main thread.
 */
public class EngineManager {
    private static final String TAG = "EngineManager";

    /**
     * Counter shared across threads; the first id handed out is 1001, because incrementAndGet adds
     * before it returns.
     */
    private final AtomicInteger requestIds = new AtomicInteger(1000);
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final EventManager eventManager;
    private final NetManager netManager;

    public EngineManager(EventManager eventManager, NetManager netManager) {
        this.eventManager = eventManager;
        this.netManager = netManager;
    }

    public int nextRequestId() {
        return requestIds.incrementAndGet();
    }

    /**
     * Takes {"busi_type":"N","busi_id":"M","busi_data":{..}}; numbers may come quoted.
     */
    public void sendRequest(String json) {
        final BusinessBase business;
        final JSONObject data;
        try {
            JSONObject request = new JSONObject(json);
            // getString turns a bare number into its text, so both "7" and 7 parse here; text that
            // is not a number throws NumberFormatException.
            int busiType = Integer.parseInt(request.getString("busi_type"));
            int busiId = Integer.parseInt(request.getString("busi_id"));
            JSONObject busiData = request.optJSONObject("busi_data");
            // A missing busi_data becomes an empty object, so handlers never receive null.
            data = busiData != null ? busiData : new JSONObject();
            String className = BusinessRegistry.getInstance().getClassName(busiType);
            // An unknown type is logged and dropped; no event is posted for it.
            if (className == null) {
                Log.w(TAG, "no handler for busi_type " + busiType);
                return;
            }
            business = (BusinessBase) Class.forName(className).newInstance();
            business.init(busiId, eventManager, netManager);
        } catch (JSONException | NumberFormatException | ReflectiveOperationException e) {
            Log.w(TAG, "bad request " + json, e);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(business, data);
            }
        });
    }

    private void execute(BusinessBase business, JSONObject data) {
        // Must come before the handler runs, because NetManager.post finds the handler by id in
        // its running map, and a reply for an id that is not attached reaches no handler.
        netManager.attach(business);
        if (!business.parseRequest(data)) {
            business.onFailure(NetManager.ERROR_REQUEST);
        } else {
            business.onStart();
        }
        // onFinish runs only for a handler that is not already ended.
        if (business.getStatus() != BusinessBase.STATUS_ENDED) {
            business.onFinish();
        }
        // Detached after finishing, so the running map holds only handlers in progress.
        netManager.detach(business);
    }
}
