// Stand-in for the shop server's account calls (sign-in against the seeded user's password, logout, SMS code written to the log, password change), news, config, award by channel and image upload, on state "users", "news", "conf", "awards" and the server's files.
package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Base64;
import java.util.Random;

/**
 * A user signs in with "mobile" (and "area" when given) and "password"; the reply is a new token.
 * The SMS code is a fresh six digits per request, kept on the user as "verify_code" (the key
 * AssetCalls' getVerifyInLogin uses too) and printed to System.out; the password change checks the
 * old password and that code, and uses the code up.
 */
final class UserCalls {
    static final int ERROR_LOGIN = 1002;
    static final int ERROR_OLD_PASSWORD = 1003;

    /** The award channels 1 to 4: the keys of an award entry. */
    private static final String[] CHANNELS = {"deal_award", "action_award", "agent_award", "user_award"};
    private static final Random RANDOM = new Random();

    private UserCalls() {
    }

    static void register(final ShopServer server) {
        final JSONObject state = server.state;

        server.register("login", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                JSONObject user = byMobile(state, request);
                if (user == null || !user.optString("password").equals(request.optString("password"))) {
                    throw new ShopServer.ApiError(ERROR_LOGIN, "手机号或密码错误");
                }
                return new JSONObject().put("token", server.newToken(user.getString("id")))
                        .put("user_id", user.getString("id")).put("mobile", user.optString("mobile"))
                        .put("area", user.optString("area"));
            }
        });
        // Always succeeds: an unknown token is already logged out.
        server.register("logout", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) {
                server.dropToken(request.optString("token"));
                return null;
            }
        });
        server.register("getVerify", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                JSONObject user = byMobile(state, request);
                if (user == null) {
                    throw new ShopServer.ApiError(ShopServer.ERROR_NOT_FOUND, "该手机号未注册");
                }
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                user.put("verify_code", code);
                System.out.println("[sms] " + user.optString("mobile") + " 验证码 " + code);
                return null;
            }
        });
        server.register("fixPassword", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                JSONObject user = server.user(request);
                if (!user.optString("password").equals(request.optString("old_password"))) {
                    throw new ShopServer.ApiError(ERROR_OLD_PASSWORD, "原密码错误");
                }
                String code = user.optString("verify_code");
                if (code.isEmpty() || !code.equals(request.optString("code"))) {
                    throw new ShopServer.ApiError(AssetCalls.ERROR_VERIFY_CODE, "验证码错误");
                }
                user.put("password", request.getString("new_password"));
                user.remove("verify_code");
                return null;
            }
        });
        server.register("getNews", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws JSONException {
                return ShopServer.page(state.getJSONArray("news"), request.optInt("page", 1),
                        request.optInt("page_size", 10));
            }
        });
        server.register("getConf", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws JSONException {
                return state.getJSONObject("conf");
            }
        });
        // The user's awards (state "awards") summed per channel: 1 deal, 2 action, 3 agent, 4 user;
        // {"list":[{"channel","amount"}]}.
        server.register("getMeAwardByChannel", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                String userId = server.user(request).getString("id");
                JSONArray awards = state.getJSONArray("awards");
                JSONArray list = new JSONArray();
                for (int channel = 1; channel <= CHANNELS.length; channel++) {
                    double amount = 0;
                    for (int i = 0; i < awards.length(); i++) {
                        JSONObject award = awards.getJSONObject(i);
                        if (userId.equals(award.optString("user_id"))) {
                            amount += award.optDouble(CHANNELS[channel - 1], 0);
                        }
                    }
                    list.put(new JSONObject().put("channel", channel).put("amount", amount));
                }
                return new JSONObject().put("list", list);
            }
        });
        server.register("uploadImage", new ShopServer.Call() {
            @Override
            public Object handle(JSONObject request) throws ShopServer.ApiError, JSONException {
                server.user(request);
                byte[] content = Base64.getDecoder().decode(request.optString("content"));
                String url = server.putFile(request.optString("file_name", "image"), content);
                return new JSONObject().put("url", url).put("rid", String.valueOf(server.newId()));
            }
        });
    }

    /** The user of "mobile" (and "area" when the request gives one), or null. */
    private static JSONObject byMobile(JSONObject state, JSONObject request) throws JSONException {
        JSONArray users = state.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.optString("mobile").equals(request.optString("mobile"))
                    && (request.optString("area").isEmpty() || user.optString("area").equals(request.optString("area")))) {
                return user;
            }
        }
        return null;
    }
}
