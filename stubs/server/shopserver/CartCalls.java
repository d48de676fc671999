// Stand-in for the shop server's cart, order submit, payment, shipping address list and wallet switch calls, on state "carts", "orders", "addresses", "wallet_switch".
package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cart rows {"id","user_id","goods_id","model_id","quantity"} are sent with "product" (the goods)
 * added. Submitting makes one unpaid order (status 1) per cart row or bought goods and takes the
 * rows out of the cart; paying moves the orders' KT amount out of the balance (KT 消费, type 3) and
 * marks them paid (status 2).
 */
final class CartCalls {
    /** ORA's code for goods that changed since they were put in the cart. */
    static final int ERROR_GOODS_CHANGED = 583;

    private CartCalls() {
    }

    static void register(final ShopServer server) {
        server.register("getCartList", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                JSONObject user = server.user(request);
                JSONArray carts = list(server, "carts");
                JSONArray rows = new JSONArray();
                // newest first
                for (int i = carts.length() - 1; i >= 0; i--) {
                    JSONObject row = carts.getJSONObject(i);
                    if (mine(user, row)) {
                        rows.put(withProduct(server, row));
                    }
                }
                return ShopServer.page(rows, request.optInt("page", 1), request.optInt("page_size", 10));
            }
        });
        server.register("updateCartCount", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                JSONObject row = cartRow(server, server.user(request), request.opt("id"));
                int count = row.getInt("quantity") + (request.optInt("opt_type") == 1 ? 1 : -1);
                if (count < 1) {
                    throw new ShopServer.ApiError(ShopServer.ERROR_PARAM, "该宝贝不能减少了哦");
                }
                JSONObject model = model(server, row.opt("goods_id"), row.opt("model_id"));
                if (model.optBoolean("is_limit") && count > model.optInt("vendibility_quantity")) {
                    throw new ShopServer.ApiError(ShopServer.ERROR_PARAM, "商品库存数量不足");
                }
                row.put("quantity", count);
                return withProduct(server, row);
            }
        });
        server.register("delCartRows", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                JSONObject user = server.user(request);
                JSONArray ids = request.getJSONArray("ids");
                for (int i = 0; i < ids.length(); i++) {
                    cartRow(server, user, ids.get(i));
                }
                removeRows(server, ids);
                return new JSONObject().put("ids", ids);
            }
        });
        server.register("startUnpaidOrder", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                JSONObject user = server.user(request);
                JSONObject address;
                try {
                    address = ShopServer.findById(list(server, "addresses"), request.opt("address_id"));
                } catch (ShopServer.ApiError e) {
                    throw new ShopServer.ApiError(ShopServer.ERROR_NOT_FOUND, "收货地址不存在");
                }
                if (!mine(user, address)) {
                    throw new ShopServer.ApiError(ShopServer.ERROR_NOT_FOUND, "收货地址不存在");
                }
                // {goods_id, model_id, quantity} of each order to make, checked before any is made
                JSONArray wanted = new JSONArray();
                JSONArray cartIds = request.getJSONArray("cart_ids");
                for (int i = 0; i < cartIds.length(); i++) {
                    JSONObject row;
                    try {
                        row = cartRow(server, user, cartIds.get(i));
                    } catch (ShopServer.ApiError e) {
                        throw new ShopServer.ApiError(ERROR_GOODS_CHANGED, "商品发生变化");
                    }
                    wanted.put(row);
                }
                JSONArray goods = request.getJSONArray("order_goods");
                for (int i = 0; i < goods.length(); i++) {
                    JSONObject g = goods.getJSONObject(i);
                    wanted.put(new JSONObject().put("goods_id", g.opt("product_id"))
                            .put("model_id", g.opt("product_model_id")).put("quantity", g.optInt("quantity")));
                }
                if (wanted.length() == 0) {
                    throw new ShopServer.ApiError(ShopServer.ERROR_PARAM, "没有要提交的商品");
                }
                double kt = server.state.getJSONObject("rmbratio").optDouble("kt", 1);
                JSONArray created = new JSONArray();
                JSONArray orders = list(server, "orders");
                for (int i = 0; i < wanted.length(); i++) {
                    JSONObject w = wanted.getJSONObject(i);
                    JSONObject model;
                    try {
                        model = model(server, w.opt("goods_id"), w.opt("model_id"));
                    } catch (ShopServer.ApiError e) {
                        throw new ShopServer.ApiError(ERROR_GOODS_CHANGED, "商品发生变化");
                    }
                    int quantity = w.optInt("quantity");
                    if (quantity < 1 || (model.optBoolean("is_limit") && quantity > model.optInt("vendibility_quantity"))) {
                        throw new ShopServer.ApiError(ShopServer.ERROR_PARAM, "商品库存数量不足");
                    }
                    double total = model.optDouble("sale_price", 0) * quantity;
                    JSONObject order = new JSONObject().put("id", server.newId())
                            .put("user_id", user.getString("id")).put("status", 1).put("sale_status", 0)
                            .put("product", new JSONObject(goods(server, w.opt("goods_id")).toString()))
                            .put("product_model_id", model.getLong("id")).put("quantity", quantity)
                            .put("address_info", new JSONObject(address.toString()))
                            .put("create_time", System.currentTimeMillis() / 1000)
                            .put("total_amount", total).put("rebat_amount", total * model.optDouble("rebat", 0))
                            .put("note", request.optString("note")).put("logistics_id", 0)
                            .put("currency_type", request.optInt("pay_type", 1)).put("currency_percent", 1 / kt);
                    created.put(order.getLong("id"));
                    // kept aside until every line has passed its checks
                    w.put("order", order);
                }
                for (int i = 0; i < wanted.length(); i++) {
                    orders.put(wanted.getJSONObject(i).get("order"));
                }
                removeRows(server, cartIds);
                return new JSONObject().put("order_ids", created);
            }
        });
        server.register("payOrder", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                JSONObject user = server.user(request);
                if (!user.optString("password").equals(request.optString("password"))) {
                    throw new ShopServer.ApiError(ShopServer.ERROR_PARAM, "支付密码错误");
                }
                JSONArray ids = request.getJSONArray("order_ids");
                if (ids.length() == 0) {
                    throw new ShopServer.ApiError(ShopServer.ERROR_PARAM, "没有要支付的订单");
                }
                JSONArray orders = list(server, "orders");
                double total = 0;
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject order = ShopServer.findById(orders, ids.get(i));
                    if (!mine(user, order)) {
                        throw new ShopServer.ApiError(ShopServer.ERROR_NOT_FOUND, "订单不存在");
                    }
                    if (order.optInt("status") != 1) {
                        throw new ShopServer.ApiError(ShopServer.ERROR_STATE, "该订单不是待付款订单");
                    }
                    total += order.optDouble("total_amount", 0);
                }
                double amount = total / server.state.getJSONObject("rmbratio").optDouble("kt", 1);
                server.moveBalance(user, "kt", -amount, 3);
                for (int i = 0; i < ids.length(); i++) {
                    ShopServer.findById(orders, ids.get(i)).put("status", 2);
                }
                return new JSONObject().put("order_ids", ids).put("amount", amount);
            }
        });
        server.register("getAddressList", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                JSONObject user = server.user(request);
                JSONArray all = list(server, "addresses");
                JSONArray mine = new JSONArray();
                // the default address first
                for (int pass = 0; pass < 2; pass++) {
                    for (int i = 0; i < all.length(); i++) {
                        JSONObject address = all.getJSONObject(i);
                        if (mine(user, address) && address.optBoolean("is_default") == (pass == 0)) {
                            mine.put(address);
                        }
                    }
                }
                return ShopServer.page(mine, request.optInt("page", 1), request.optInt("page_size", 10));
            }
        });
        server.register("getWalletSwitch", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                return new JSONObject().put("list", list(server, "wallet_switch"));
            }
        });
    }

    private static JSONArray list(ShopServer server, String key) throws JSONException {
        return server.state.getJSONArray(key);
    }

    private static boolean mine(JSONObject user, JSONObject item) throws JSONException {
        return user.getString("id").equals(item.optString("user_id"));
    }

    /** The user's cart row of that id, or ERROR_NOT_FOUND. */
    private static JSONObject cartRow(ShopServer server, JSONObject user, Object id)
            throws ShopServer.ApiError, JSONException {
        JSONObject row = ShopServer.findById(list(server, "carts"), id);
        if (!mine(user, row)) {
            throw new ShopServer.ApiError(ShopServer.ERROR_NOT_FOUND, "购物车中没有该商品");
        }
        return row;
    }

    private static void removeRows(ShopServer server, JSONArray ids) throws JSONException {
        JSONArray carts = list(server, "carts");
        for (int i = 0; i < ids.length(); i++) {
            for (int j = 0; j < carts.length(); j++) {
                if (ids.get(i).toString().equals(carts.getJSONObject(j).optString("id"))) {
                    carts.remove(j);
                    break;
                }
            }
        }
    }

    private static JSONObject goods(ShopServer server, Object goodsId) throws ShopServer.ApiError, JSONException {
        return ShopServer.findById(list(server, "goods"), goodsId);
    }

    private static JSONObject model(ShopServer server, Object goodsId, Object modelId)
            throws ShopServer.ApiError, JSONException {
        JSONArray models = goods(server, goodsId).optJSONArray("models");
        return ShopServer.findById(models == null ? new JSONArray() : models, modelId);
    }

    /** A copy of the cart row with its goods as "product" (left out when the goods are gone). */
    private static JSONObject withProduct(ShopServer server, JSONObject row) throws JSONException {
        JSONObject copy = new JSONObject(row.toString());
        try {
            copy.put("product", goods(server, row.opt("goods_id")));
        } catch (ShopServer.ApiError e) {
            // goods no longer sold: the row stays, without product
        }
        return copy;
    }
}
