// Stand-in for the shop server's order calls (list, details, cancel, delete, receipt, after-sale, logistics, seller contact), on state "orders".
package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order JSON and states: see OrderParser (status 1 unpaid, 2 paid, 3 shipped, 4 received, 5 / 6
 * cancelled before / after payment; sale_status 0 none, 1 after-sale in progress, 2 ended).
 * Shipped orders also keep "express_name" and "express_id" (their logistics, by "logistics_id").
 * List types: 0 all, 1..4 by status, 5 under after-sale.
 */
final class OrderCalls {
    private OrderCalls() {
    }

    static void register(final ShopServer server) {
        server.register("getOrderList", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                JSONObject user = server.user(request);
                int listType = request.optInt("list_type", 0);
                JSONArray all = orders(server);
                JSONArray list = new JSONArray();
                // newest first
                for (int i = all.length() - 1; i >= 0; i--) {
                    JSONObject order = all.getJSONObject(i);
                    if (!user.getString("id").equals(order.optString("user_id"))) {
                        continue;
                    }
                    int status = order.optInt("status");
                    boolean afterSale = order.optInt("sale_status") != 0;
                    if (listType == 0 || (listType == 5 ? afterSale : status == listType)) {
                        list.put(order);
                    }
                }
                return ShopServer.page(list, request.optInt("page", 1), request.optInt("page_size", 10));
            }
        });
        server.register("getOrderDetails", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                return order(server, request);
            }
        });
        server.register("cancelOrder", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                JSONObject order = order(server, request);
                int status = order.optInt("status");
                if (status == 1) {
                    order.put("status", 5);
                } else if (status == 2) {
                    // paid: the KT paid comes back less the contribution value (KT 退款, type 5)
                    double refund = (order.optDouble("total_amount", 0) - order.optDouble("rebat_amount", 0))
                            / server.state.getJSONObject("rmbratio").optDouble("kt", 1);
                    server.moveBalance(server.user(request), "kt", refund, 5);
                    order.put("status", 6);
                } else {
                    throw new ShopServer.ApiError(ShopServer.ERROR_STATE, "该订单当前状态不能取消");
                }
                return new JSONObject().put("order_id", order.getLong("id"));
            }
        });
        server.register("deleteOrders", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                JSONObject user = server.user(request);
                JSONArray ids = request.getJSONArray("order_ids");
                JSONArray all = orders(server);
                for (int i = 0; i < ids.length(); i++) {
                    int status = own(user, ShopServer.findById(all, ids.get(i))).optInt("status");
                    if (status != 4 && status != 5 && status != 6) {
                        throw new ShopServer.ApiError(ShopServer.ERROR_STATE, "该订单当前状态不能删除");
                    }
                }
                for (int i = 0; i < ids.length(); i++) {
                    for (int j = 0; j < all.length(); j++) {
                        if (ids.get(i).toString().equals(all.getJSONObject(j).optString("id"))) {
                            all.remove(j);
                            break;
                        }
                    }
                }
                return new JSONObject().put("order_ids", ids);
            }
        });
        server.register("finishOrder", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                JSONObject order = order(server, request);
                if (order.optInt("status") != 3) {
                    throw new ShopServer.ApiError(ShopServer.ERROR_STATE, "该订单尚未发货，不能确认收货");
                }
                order.put("status", 4);
                return new JSONObject().put("order_id", order.getLong("id"));
            }
        });
        server.register("applyAfterSale", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                JSONObject order = order(server, request);
                int status = order.optInt("status");
                if ((status != 3 && status != 4) || order.optInt("sale_status") != 0) {
                    throw new ShopServer.ApiError(ShopServer.ERROR_STATE, "该订单当前状态不能申请售后");
                }
                order.put("sale_status", 1);
                return new JSONObject().put("order_id", order.getLong("id"));
            }
        });
        server.register("getLogisticsInfo", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                JSONObject user = server.user(request);
                String logisticsId = request.optString("logistics_id");
                JSONArray all = orders(server);
                for (int i = 0; i < all.length(); i++) {
                    JSONObject order = all.getJSONObject(i);
                    if (user.getString("id").equals(order.optString("user_id"))
                            && order.optLong("logistics_id") != 0
                            && logisticsId.equals(order.optString("logistics_id"))) {
                        return new JSONObject().put("express_name", order.optString("express_name"))
                                .put("express_id", order.optString("express_id"));
                    }
                }
                throw new ShopServer.ApiError(ShopServer.ERROR_NOT_FOUND, "暂无物流信息");
            }
        });
        server.register("getOrderContact", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                JSONObject user = server.user(request);
                String goodsId = request.optString("goods_id");
                JSONArray all = orders(server);
                for (int i = 0; i < all.length(); i++) {
                    JSONObject order = all.getJSONObject(i);
                    JSONObject product = order.optJSONObject("product");
                    if (user.getString("id").equals(order.optString("user_id")) && product != null
                            && goodsId.equals(product.optString("id"))) {
                        return new JSONObject().put("contact_name", product.optString("contact_name"))
                                .put("contact_phone", product.optString("contact_phone"))
                                .put("contact_email", product.optString("contact_email"));
                    }
                }
                throw new ShopServer.ApiError(ShopServer.ERROR_NOT_FOUND, "未找到该商品的订单");
            }
        });
    }

    private static JSONArray orders(ShopServer server) throws JSONException {
        return server.state.getJSONArray("orders");
    }

    /** The request's order ("order_id"), which must be the user's own. */
    private static JSONObject order(ShopServer server, JSONObject request)
            throws ShopServer.ApiError, JSONException {
        JSONObject user = server.user(request);
        return own(user, ShopServer.findById(orders(server), request.opt("order_id")));
    }

    private static JSONObject own(JSONObject user, JSONObject order) throws ShopServer.ApiError, JSONException {
        if (!user.getString("id").equals(order.optString("user_id"))) {
            throw new ShopServer.ApiError(ShopServer.ERROR_NOT_FOUND, "订单不存在");
        }
        return order;
    }
}
