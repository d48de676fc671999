/*
 * Adds goods to the shopping cart. validate reads the goods id, model id and quantity, and
 * sendRequest passes all three to NetManager.addCardShop. notifyResult posts 3110 or 3111 with the
 * error code.
 */
package com.valsario.coin.Engine.Business.Order;

import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

/**
 * 添加商品至购物车
 */
public class BusiCardShopAdd extends BusinessNetBase {
    private long goodsId = 0;
    private long modelId = 0;
    private int quantity = 1;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.addCardShop(getBusinessId(), goodsId, modelId, quantity);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        // The ids fall back to 0, not their previous values, when absent.
        goodsId = data.optLong("goods_id", 0);
        modelId = data.optLong("model_id", 0);
        // The quantity keeps its previous value, 1 at first, when absent.
        quantity = data.optInt("quantity", quantity);
        return true;
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(3110
                    , EventParams.setEventParams(getBusinessId(), 0, 0));
        } else {
            eventManager.postEvent(3111
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
