// Stand-in for the shop server's coin wallet calls (deposit address, withdraw fee and withdrawal, deposit/withdraw records, hotcoin exchange) and its SMS code for a logged-in user, on state "wallets", "extract_fees", "coin_opt_records", "hotcoin".
package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

/**
 * Coin type 0 is YBT, 1 KT. Coin-opt records {"id","user_id","type","opt_type" 1 deposit / 2
 * withdrawal,"status","amount","fee","address","create_time" (seconds)}; a withdrawal starts at
 * status 0 (等待审核) and takes its amount out of the usable balance (提币, transaction type 1).
 * Fees and limits come from "extract_fees" by coin and address type: "hotcoin" for the user's
 * bound exchange address, "chain" for any other ({"fee_type" 0 fixed / 1 rate,"fee_value",
 * "min_amount","max_amount" (< 0: the balance is the cap)}). The SMS code is written to the log.
 */
final class AssetCalls {
    /** The exchange's code for a user who has bound no exchange address. */
    static final int ERROR_HOTCOIN_UNBOUND = 604;
    static final int ERROR_VERIFY_CODE = 1007;

    private static final Random RANDOM = new Random();

    private AssetCalls() {
    }

    static void register(final ShopServer server) {
        server.register("getVerifyInLogin", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                JSONObject user = server.user(request);
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                user.put("verify_code", code);
                System.out.println("[sms] " + user.optString("mobile") + " 验证码 " + code);
                return new JSONObject();
            }
        });
        server.register("getCoinOptWallet", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                server.user(request);
                String address = server.state.getJSONObject("wallets").optString(coin(request.optInt("type")));
                if (address.isEmpty()) {
                    throw new ShopServer.ApiError(ShopServer.ERROR_NOT_FOUND, "暂无充币地址");
                }
                return new JSONObject().put("address", address);
            }
        });
        server.register("getCoinExtractCharge", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                JSONObject user = server.user(request);
                int type = request.optInt("type");
                JSONObject fee = fee(server, user, type, request.optString("channel_address"));
                return new JSONObject(fee.toString()).put("coin_type", type);
            }
        });
        server.register("coinExtract", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                JSONObject user = server.user(request);
                String code = user.optString("verify_code");
                if (code.isEmpty() || !code.equals(request.optString("code"))) {
                    throw new ShopServer.ApiError(ERROR_VERIFY_CODE, "验证码错误");
                }
                if (!user.optString("password").equals(request.optString("zjpassword"))) {
                    throw new ShopServer.ApiError(ShopServer.ERROR_PARAM, "资金密码错误");
                }
                int type = request.optInt("type");
                String address = request.optString("channel_address");
                JSONObject limits = fee(server, user, type, address);
                double amount = request.optDouble("amount", 0);
                double fee = limits.getInt("fee_type") == 1 ? limits.getDouble("fee_value") * amount
                        : limits.getDouble("fee_value");
                if (amount < limits.getDouble("min_amount") + fee) {
                    throw new ShopServer.ApiError(ShopServer.ERROR_PARAM, "提币数量不能少于 " + (limits.getDouble("min_amount") + fee));
                }
                if (limits.getDouble("max_amount") >= 0 && amount > limits.getDouble("max_amount")) {
                    throw new ShopServer.ApiError(ShopServer.ERROR_PARAM, "最大提币数不能超过 " + limits.getDouble("max_amount"));
                }
                server.moveBalance(user, coin(type), -amount, 1);
                user.remove("verify_code");
                JSONObject record = new JSONObject().put("id", server.newId()).put("user_id", user.getString("id"))
                        .put("type", type).put("opt_type", 2).put("status", 0).put("amount", amount).put("fee", fee)
                        .put("address", address).put("create_time", System.currentTimeMillis() / 1000);
                server.state.getJSONArray("coin_opt_records").put(record);
                return record;
            }
        });
        server.register("getCoinOptRecordList", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                JSONObject user = server.user(request);
                JSONArray all = server.state.getJSONArray("coin_opt_records");
                JSONArray rows = new JSONArray();
                // newest first
                for (int i = all.length() - 1; i >= 0; i--) {
                    JSONObject row = all.getJSONObject(i);
                    if (row.optString("user_id").equals(user.getString("id"))
                            && row.optInt("type") == request.optInt("type")
                            && row.optInt("opt_type") == request.optInt("opt_type")) {
                        rows.put(row);
                    }
                }
                JSONObject page = ShopServer.page(rows, request.optInt("page", 1), request.optInt("page_size", 10));
                return page.put("list_ended", page.getBoolean("last_page"));
            }
        });
        server.register("getHotCoinToken", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                JSONObject user = server.user(request);
                String token = "hc" + server.newId() + Long.toHexString(RANDOM.nextLong());
                server.state.getJSONObject("hotcoin").getJSONObject("tokens").put(token, user.getString("id"));
                return new JSONObject().put("token", token);
            }
        });
        server.register("getHotCoinAddress", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                String address = hotCoinAddress(server, server.user(request));
                if (address.isEmpty()) {
                    throw new ShopServer.ApiError(ERROR_HOTCOIN_UNBOUND, "未绑定热币账户");
                }
                return new JSONObject().put("address", address);
            }
        });
    }

    private static String coin(int type) {
        return type == 1 ? "kt" : "ybt";
    }

    private static String hotCoinAddress(ShopServer server, JSONObject user) throws JSONException {
        return server.state.getJSONObject("hotcoin").getJSONObject("addresses").optString(user.getString("id"));
    }

    /** The fee and limits of the coin for that address. */
    private static JSONObject fee(ShopServer server, JSONObject user, int type, String address) throws JSONException {
        String bound = hotCoinAddress(server, user);
        String addressType = !bound.isEmpty() && bound.equals(address) ? "hotcoin" : "chain";
        return server.state.getJSONObject("extract_fees").getJSONObject(coin(type)).getJSONObject(addressType);
    }
}
