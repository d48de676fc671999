// Stand-in for the shop server's goods, home page, notice, banner and IM-unread calls and the cart add: computed from state "goods", "home_models", "notices", "banners", "carts".
package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GoodsCalls {
    /** Goods a home model shows in its strip; the full list is paged by getHomeModelMoreList. */
    static final int MODEL_STRIP_SIZE = 6;

    static void register(final ShopServer server) {
        final JSONObject state = server.state;

        server.register("getHomeGoodsList", request ->
                ShopServer.page(cards(state.getJSONArray("goods")), request.optInt("page", 1),
                        request.optInt("page_size", 10)));

        server.register("getHomeModelList", request -> {
            JSONArray models = state.getJSONArray("home_models");
            JSONArray list = new JSONArray();
            for (int i = 0; i < models.length(); i++) {
                JSONObject model = models.getJSONObject(i);
                JSONArray goods = modelGoods(state, model);
                JSONArray strip = new JSONArray();
                for (int j = 0; j < goods.length() && j < MODEL_STRIP_SIZE; j++) {
                    strip.put(card(goods.getJSONObject(j)));
                }
                list.put(new JSONObject().put("type", model.getInt("type"))
                        .put("cover", model.optString("cover")).put("goods", strip));
            }
            return new JSONObject().put("list", list);
        });

        server.register("getHomeModelMoreList", request -> {
            JSONArray models = state.getJSONArray("home_models");
            for (int i = 0; i < models.length(); i++) {
                JSONObject model = models.getJSONObject(i);
                if (model.getInt("type") == request.optInt("type")) {
                    return ShopServer.page(cards(modelGoods(state, model)), request.optInt("page", 1),
                            request.optInt("page_size", 10)).put("cover", model.optString("cover"));
                }
            }
            // A model that is no longer on the home page: an empty reply.
            return null;
        });

        server.register("getGoodsDetails", request ->
                ShopServer.findById(state.getJSONArray("goods"), request.optLong("goods_id")));

        server.register("getNotices", request ->
                ShopServer.page(state.getJSONArray("notices"), request.optInt("page", 1),
                        request.optInt("page_size", 10)));

        server.register("getBanners", request -> new JSONObject().put("list", state.getJSONArray("banners")));

        // The IM service's unread count: 0 for a guest, else the user's "no_read_msg".
        server.register("getNoReadMsg", request -> new JSONObject().put("count",
                request.optString("token").isEmpty() ? 0 : server.user(request).optInt("no_read_msg", 0)));

        server.register("addCardShop", request -> {
            JSONObject user = server.user(request);
            JSONObject goods = ShopServer.findById(state.getJSONArray("goods"), request.optLong("goods_id"));
            JSONObject model = ShopServer.findById(goods.getJSONArray("models"), request.optLong("model_id"));
            int quantity = request.optInt("quantity");
            if (quantity < 1) {
                throw new ShopServer.ApiError(ShopServer.ERROR_PARAM, "数量错误");
            }
            JSONArray carts = state.getJSONArray("carts");
            JSONObject row = null;
            for (int i = 0; i < carts.length(); i++) {
                JSONObject r = carts.getJSONObject(i);
                if (r.optString("user_id").equals(user.getString("id")) && r.optLong("goods_id") == goods.getLong("id")
                        && r.optLong("model_id") == model.getLong("id")) {
                    row = r;
                }
            }
            int total = quantity + (row == null ? 0 : row.getInt("quantity"));
            if (model.optBoolean("is_limit") && total > model.optInt("vendibility_quantity")) {
                throw new ShopServer.ApiError(ShopServer.ERROR_PARAM, "商品库存数量不足");
            }
            if (row == null) {
                row = new JSONObject().put("id", server.newId()).put("user_id", user.getString("id"))
                        .put("goods_id", goods.getLong("id")).put("model_id", model.getLong("id"));
                carts.put(row);
            }
            return row.put("quantity", total);
        });
    }

    /** The goods of a home model, in the order of its "goods_ids". */
    private static JSONArray modelGoods(JSONObject state, JSONObject model) throws JSONException {
        JSONArray ids = model.getJSONArray("goods_ids");
        JSONArray goods = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            try {
                goods.put(ShopServer.findById(state.getJSONArray("goods"), ids.get(i)));
            } catch (ShopServer.ApiError removed) {
                // goods no longer sold are left out
            }
        }
        return goods;
    }

    private static JSONArray cards(JSONArray goods) throws JSONException {
        JSONArray cards = new JSONArray();
        for (int i = 0; i < goods.length(); i++) {
            cards.put(card(goods.getJSONObject(i)));
        }
        return cards;
    }

    /** A goods card: name, first picture, and price and rebate of the default model. */
    private static JSONObject card(JSONObject goods) throws JSONException {
        JSONArray models = goods.getJSONArray("models");
        JSONObject model = models.getJSONObject(0);
        for (int i = 0; i < models.length(); i++) {
            if (models.getJSONObject(i).getLong("id") == goods.optLong("defmodel")) {
                model = models.getJSONObject(i);
            }
        }
        JSONArray images = goods.optJSONArray("images");
        return new JSONObject().put("id", goods.getLong("id")).put("name", goods.optString("title"))
                .put("cover", images == null || images.length() == 0 ? "" : images.optString(0))
                .put("price", model.optDouble("sale_price")).put("rebat", model.optDouble("rebat"));
    }
}
