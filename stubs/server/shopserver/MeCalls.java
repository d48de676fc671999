// Stand-in for the shop server's "me" calls (user info, assets, bonus, trade records, awards, order counts), on state "users", "rmbratio", "records", "awards", "orders".
package shopserver;

import org.json.JSONException;
import org.json.JSONObject;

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
    }
}
