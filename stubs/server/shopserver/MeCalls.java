// Stand-in for the shop server's "me" calls (user info, assets, bonus, trade records, awards, order counts), on state "users", "rmbratio", "records", "awards", "orders".
package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Trade records (ShopServer.moveBalance): {"user_id", "type" 0 YBT / 1 KT, "transaction_type",
 * "amount", "create_time" seconds, ...}. Awards ("awards"): one YBT award entry per user and day,
 * {"user_id", "time" "yyyy-MM-dd", "total_award", "deal_award", "action_award", "agent_award",
 * "user_award"}. The bonus: YBT from the awards, KT from the KT 收益金 records (transaction_type 2);
 * yesterday's YBT bonus counts as settled once its award entry is in.
 */
final class MeCalls {
    private MeCalls() {
    }

    static void register(final ShopServer server) {
        server.register("getUserAsset", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                JSONObject assets = server.user(request).getJSONObject("assets");
                JSONObject reply = new JSONObject();
                for (String key : new String[]{"lock_kt", "lock_ybt", "total_kt", "total_ybt", "normal_kt",
                        "normal_ybt", "freeze_ybt", "freeze_kt"}) {
                    reply.put(key, assets.optDouble(key, 0));
                }
                return reply.put("rmbratio", server.state.getJSONObject("rmbratio"));
            }
        });
        server.register("getUserInfo", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                JSONObject user = server.user(request);
                return new JSONObject().put("user_id", user.getString("id"))
                        .put("username", user.optString("nickname")).put("tel", user.optString("mobile"))
                        .put("avatar", user.optString("avatar")).put("user_type", user.optInt("user_type"))
                        .put("certinfos_flag", user.optInt("certinfos_flag"));
            }
        });
        server.register("getUserAssetBonus", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                JSONObject user = server.user(request);
                String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                        .format(new Date(System.currentTimeMillis() - 86400000L));
                double ybt = 0, totalYbt = 0, kt = 0, totalKt = 0;
                boolean settled = false;
                for (JSONObject award : mine(server, user, "awards")) {
                    totalYbt += award.optDouble("total_award", 0);
                    if (yesterday.equals(award.optString("time"))) {
                        ybt += award.optDouble("total_award", 0);
                        settled = true;
                    }
                }
                for (JSONObject record : mine(server, user, "records")) {
                    if (record.optInt("type") == 1 && record.optInt("transaction_type") == 2) {
                        totalKt += record.optDouble("amount", 0);
                        if (yesterday.equals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                                .format(new Date(record.optLong("create_time") * 1000L)))) {
                            kt += record.optDouble("amount", 0);
                        }
                    }
                }
                return new JSONObject().put("ybt_bonus", ybt).put("kt_bonus", kt).put("total_ybt_bonus", totalYbt)
                        .put("total_kt_bonus", totalKt).put("status", settled);
            }
        });
        server.register("getRecordList", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                int type = request.optInt("type");
                int transactionType = request.optInt("transaction_type", -1);
                JSONArray list = new JSONArray();
                for (JSONObject record : mine(server, server.user(request), "records")) {
                    if (record.optInt("type") == type
                            && (transactionType == -1 || record.optInt("transaction_type") == transactionType)) {
                        list.put(record);
                    }
                }
                JSONObject page = ShopServer.page(list, request.optInt("page", 1), request.optInt("page_size", 10));
                return page.put("list_ended", page.getBoolean("last_page"));
            }
        });
        server.register("getAwardList", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                // the month bounds come as "yyyy-MM-dd HH:mm:ss"; awards are by day
                String start = request.optString("start_time");
                String end = request.optString("end_time");
                start = start.substring(0, Math.min(10, start.length()));
                end = end.substring(0, Math.min(10, end.length()));
                JSONArray list = new JSONArray();
                for (JSONObject award : mine(server, server.user(request), "awards")) {
                    String time = award.optString("time");
                    if (time.compareTo(start) >= 0 && time.compareTo(end) <= 0) {
                        list.put(award);
                    }
                }
                return ShopServer.page(list, request.optInt("page", 1), request.optInt("page_size", 10));
            }
        });
        server.register("getOrderCount", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                String userId = server.user(request).getString("id");
                JSONObject counts = new JSONObject();
                for (JSONObject order : all(server, "orders")) {
                    if (userId.equals(order.optString("user_id"))) {
                        String status = String.valueOf(order.optInt("status"));
                        counts.put(status, counts.optInt(status) + 1);
                    }
                }
                return new JSONObject().put("counts", counts);
            }
        });
        server.register("getSellerOrderCount", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                String userId = server.user(request).getString("id");
                JSONObject counts = new JSONObject();
                int saleCount = 0;
                for (JSONObject order : all(server, "orders")) {
                    JSONObject product = order.optJSONObject("product");
                    if (product != null && userId.equals(product.optString("user_id"))) {
                        String status = String.valueOf(order.optInt("status"));
                        counts.put(status, counts.optInt(status) + 1);
                        saleCount += order.optInt("sale_status") == 1 ? 1 : 0;
                    }
                }
                return new JSONObject().put("counts", counts).put("sale_count", saleCount);
            }
        });
    }

    /** The items of state list key, newest (last added) first. */
    private static List<JSONObject> all(ShopServer server, String key) {
        JSONArray list = server.state.optJSONArray(key);
        List<JSONObject> items = new ArrayList<>();
        for (int i = list == null ? -1 : list.length() - 1; i >= 0; i--) {
            if (list.optJSONObject(i) != null) {
                items.add(list.optJSONObject(i));
            }
        }
        return items;
    }

    /** The user's items of state list key, newest first. */
    private static List<JSONObject> mine(ShopServer server, JSONObject user, String key) {
        List<JSONObject> items = all(server, key);
        items.removeIf(item -> !user.optString("id").equals(item.optString("user_id")));
        return items;
    }
}
