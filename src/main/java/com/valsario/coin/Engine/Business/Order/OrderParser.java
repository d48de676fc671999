/*
 * Turns server JSON into the app's order, cart-row, address and goods objects. parse handles a
 * full order and hands its nested product and address_info to parseGoods and parseAddress.
 * parseCartRow reuses parseGoods for a basket row, and readStrings fills image lists. Every read
 * uses an opt accessor, so a missing key yields 0, false or an empty string instead of an
 * exception.
 */
package com.valsario.coin.Engine.Business.Order;

import com.valsario.coin.Data.Address.AddressInfo;
import com.valsario.coin.Data.Goods.GoodsInfo;
import com.valsario.coin.Data.Goods.GoodsModelInfo;
import com.valsario.coin.Data.Order.OrderInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单、购物车行、收货地址与商品的 JSON 解析（订单、购物车、地址、商品详情 handler 共用）
 *
 * Order JSON (server state "orders"; the keys mirror OrderInfo's fields):
 *   "id" long, "user_id" String,
 *   "status" int: 1 待付款 unpaid, 2 已付款 paid, 3 已发货 shipped, 4 已完成 received,
 *                 5 已取消 cancelled before payment, 6 已取消 cancelled after payment (refunded);
 *   "sale_status" int (after-sale): 0 none (售后 may be applied for), 1 售后中 in progress,
 *                 2 售后完成 finished;
 *   "product" goods JSON (the goods as bought: GoodsInfo keys "id", "title", "images", "models"
 *             [GoodsModelInfo keys "id", "product_id", "title", "images", "sale_price", "rebat", ...],
 *             "contact_name", "contact_phone", "contact_email", ...),
 *   "product_model_id" long, "quantity" int,
 *   "address_info" address JSON {"id","receiver","tel","province","city","area","address_details"},
 *   "create_time" long seconds, "total_amount" double (RMB, sale_price * quantity),
 *   "rebat_amount" double (rebat * total_amount), "note" String, "logistics_id" long,
 *   "currency_type" int (1 = paid in KT), "currency_percent" double (KT per RMB).
 *   Server side only: "express_name", "express_id" (the shipment, when shipped).
 *
 * Cart row JSON (server state "carts"): {"id","user_id","goods_id","model_id","quantity"};
 * replies carry the row plus "product" (the goods JSON of goods_id).
 */
public class OrderParser {

    public static OrderInfo parse(JSONObject json) {
        OrderInfo info = new OrderInfo();
        info.id = json.optLong("id");
        info.status = json.optInt("status");
        info.sale_status = json.optInt("sale_status");
        // parseGoods and parseAddress return new empty objects for a missing nested object, so
        // product and address_info are never null after parse.
        info.product = parseGoods(json.optJSONObject("product"));
        info.product_model_id = json.optLong("product_model_id");
        info.quantity = json.optInt("quantity");
        info.address_info = parseAddress(json.optJSONObject("address_info"));
        info.create_time = json.optLong("create_time");
        // Amounts take explicit 0.0 defaults because optDouble without a default returns NaN for a
        // missing key, and NaN would carry into any sum of amounts.
        info.total_amount = json.optDouble("total_amount", 0.0);
        info.rebat_amount = json.optDouble("rebat_amount", 0.0);
        info.note = json.optString("note");
        info.logistics_id = json.optLong("logistics_id");
        info.currency_type = json.optInt("currency_type");
        info.currency_percent = json.optDouble("currency_percent", 0.0);
        return info;
    }

    /** A cart row as the basket shows it: an OrderInfo with the row's id, goods, model and count. */
    public static OrderInfo parseCartRow(JSONObject json) {
        OrderInfo info = new OrderInfo();
        info.id = json.optLong("id");
        info.product = parseGoods(json.optJSONObject("product"));
        // Without a product object, parseGoods has returned an empty GoodsInfo, so the row's
        // goods_id is copied into it and the row still names its goods.
        if (json.optJSONObject("product") == null) {
            info.product.id = json.optLong("goods_id");
        }
        // Cart rows call the model model_id while orders use product_model_id; both end up in
        // product_model_id.
        info.product_model_id = json.optLong("model_id");
        info.quantity = json.optInt("quantity");
        return info;
    }

    public static AddressInfo parseAddress(JSONObject json) {
        AddressInfo info = new AddressInfo();
        // A null object gives an AddressInfo with default fields rather than null, which lets
        // parse assign it unchecked.
        if (json == null) {
            return info;
        }
        info.id = json.optLong("id");
        info.receiver = json.optString("receiver");
        info.tel = json.optString("tel");
        info.province = json.optString("province");
        info.city = json.optString("city");
        info.area = json.optString("area");
        info.address_details = json.optString("address_details");
        return info;
    }

    public static GoodsInfo parseGoods(JSONObject json) {
        GoodsInfo goods = new GoodsInfo();
        if (json == null) {
            return goods;
        }
        goods.id = json.optLong("id");
        goods.user_id = json.optString("user_id");
        goods.title = json.optString("title");
        goods.info = json.optString("info");
        // readStrings appends to goods.images rather than replacing it.
        readStrings(json.optJSONArray("images"), goods.images);
        goods.defmodel = json.optLong("defmodel");
        goods.canreturn = json.optBoolean("canreturn");
        goods.virtual = json.optBoolean("virtual");
        goods.contact_name = json.optString("contact_name");
        goods.contact_email = json.optString("contact_email");
        goods.contact_phone = json.optString("contact_phone");
        goods.contact_qq = json.optString("contact_qq");
        JSONArray models = json.optJSONArray("models");
        // Entries of models that are not objects are skipped; prices use 0.0 defaults for the same
        // NaN reason as in parse.
        for (int i = 0; models != null && i < models.length(); i++) {
            JSONObject m = models.optJSONObject(i);
            if (m == null) {
                continue;
            }
            GoodsModelInfo model = new GoodsModelInfo();
            model.id = m.optLong("id");
            model.product_id = m.optLong("product_id");
            model.title = m.optString("title");
            model.info = m.optString("info");
            readStrings(m.optJSONArray("images"), model.images);
            model.cost_price = m.optDouble("cost_price", 0.0);
            model.sale_price = m.optDouble("sale_price", 0.0);
            model.rebat = m.optDouble("rebat", 0.0);
            model.quantity = m.optInt("quantity");
            model.sold_quantity = m.optInt("sold_quantity");
            model.is_limit = m.optBoolean("is_limit");
            model.vendibility_quantity = m.optInt("vendibility_quantity");
            goods.models.add(model);
        }
        return goods;
    }

    private static void readStrings(JSONArray array, java.util.List<String> into) {
        // A null array adds nothing.
        for (int i = 0; array != null && i < array.length(); i++) {
            into.add(array.optString(i));
        }
    }
}
