/*
 * Carries handler calls to the shop server and their replies back. Each public call method builds
 * a JSON body with fields. post adds the login token, sends the body to serverUrl plus the call
 * name, and routes the reply to the handler that attach registered under busiId. Code 0 leads to
 * onSuccess with the data object and then parseResult; any other code leads to onFailure.
 * downloadFile and uploadImage handle files the same way and report progress, and every call
 * blocks its thread until the reply or a timeout.
 */
package com.valsario.coin.Engine.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.valsario.coin.Data.Login.LoginInfo;
import com.valsario.coin.Engine.Business.Base.BusinessBase;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The handlers' way to the shop server: one method per server call, each an HTTP POST of the
 * call's fields and the login token to server_url + the call's name. The reply
 * {"code":0,"msg":"","data":{..}} goes back to the handler: code 0 is success, any other code is
 * the handler's error code.
 */
public class NetManager {
    /**
     * Local codes for failures that got no server code: 1 for no reply, 2 for an unreadable reply
     * or one without code, 3 for request data that parseRequest rejected, 4 for an unreadable
     * file.
     */
    public static final int ERROR_NET = 1;
    public static final int ERROR_PARSE = 2;
    public static final int ERROR_REQUEST = 3;
    public static final int ERROR_FILE = 4;
    /** The server's code for a token it no longer knows. */
    public static final int ERROR_TOKEN_EXPIRED = 401;
    /**
     * Return values of uploadImage and downloadFile, kept apart from the local error codes 1 to 4.
     */
    public static final int UPLOAD_STARTED = 2048;
    public static final int DOWNLOAD_REFUSED = 2068;

    /**
     * Static and concurrent because replies on any pool thread fill it while getErrorMessage reads
     * it from others; one message is kept per code, and the latest one wins.
     */
    private static final Map<Integer, String> ERROR_MESSAGES = new ConcurrentHashMap<>();

    private final String serverUrl;
    private final EventManager eventManager;
    private final LoginInfo loginInfo;
    /**
     * Handlers in progress, keyed by busi id; EngineManager adds and removes them around each run.
     */
    private final Map<Integer, BusinessBase> running = new ConcurrentHashMap<>();

    public NetManager(Context context, EventManager eventManager, LoginInfo loginInfo) {
        // The call name is appended directly to this string, so a base ending in "/api/" gives
        // "/api/getConf" for getConf.
        this.serverUrl = context.getString(R.string.server_url);
        this.eventManager = eventManager;
        this.loginInfo = loginInfo;
    }

    /** The server's message for an error code it sent, or null. */
    public static String getErrorMessage(int errorCode) {
        return ERROR_MESSAGES.get(errorCode);
    }

    void attach(BusinessBase business) {
        running.put(business.getBusinessId(), business);
    }

    void detach(BusinessBase business) {
        running.remove(business.getBusinessId());
    }

    /**
     * Posts the call and hands the reply to the handler of busiId.
     */
    private void post(int busiId, String call, JSONObject fields) {
        // Looked up once, before sending; a null here means the reply reaches no handler.
        BusinessBase business = running.get(busiId);
        int code;
        JSONObject data = null;
        try {
            // Every call through post carries token, sent as an empty string before login so that
            // the key is always present.
            fields.put("token", loginInfo.token == null ? "" : loginInfo.token);
            JSONObject reply = new JSONObject(postJson(serverUrl + call, fields.toString()));
            // A reply without code counts as ERROR_PARSE rather than as success.
            code = reply.optInt("code", ERROR_PARSE);
            data = reply.optJSONObject("data");
            // Only non-empty messages for non-zero codes are cached for getErrorMessage.
            if (code != 0 && reply.optString("msg").length() > 0) {
                ERROR_MESSAGES.put(code, reply.optString("msg"));
            }
        } catch (IOException e) {
            code = ERROR_NET;
        } catch (JSONException e) {
            code = ERROR_PARSE;
        }
        // Posted before the handler check, so event 6 goes out for an expired token even when no
        // handler is attached.
        if (code == ERROR_TOKEN_EXPIRED) {
            eventManager.postEvent(6, EventParams.setEventParams(busiId, code));
        }
        if (business == null) {
            return;
        }
        if (code != 0) {
            business.onFailure(code);
            return;
        }
        // A success without a data object hands "{}" to the handler; if parseResult then throws
        // JSONException, onFailure(ERROR_PARSE) follows the onSuccess that already ran.
        business.onSuccess(data == null ? "{}" : data.toString());
        try {
            business.parseResult();
        } catch (JSONException e) {
            business.onFailure(ERROR_PARSE);
        }
    }

    private JSONObject fields(Object... keyValues) {
        JSONObject fields = new JSONObject();
        try {
            // Keys and values are read in pairs, and a trailing key without a value is dropped, so
            // fields("a", 1, "b") gives {"a":1}. A put that throws is swallowed, which keeps the
            // pairs added so far.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                fields.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException ignored) {
        }
        return fields;
    }

    private static String postJson(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // 10 s to connect and 30 s to read; a timeout raises an IOException, which post maps
            // to ERROR_NET.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // For a status of 400 or above, getInputStream throws IOException, so those replies
            // also become ERROR_NET and no message is cached.
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } finally {
            // Disconnecting in finally releases the connection after both success and exception.
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        // The loop stops when read returns -1 at the end of the stream; the stream is closed here,
        // so callers do not close it.
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toByteArray();
    }

    /**
     * The calls below differ only in call name and fields; each one returns after post has
     * delivered the reply to the handler of busiId.
     */
    public void getConf(int busiId) {
        post(busiId, "getConf", fields());
    }

    public void getUserAsset(int busiId) {
        post(busiId, "getUserAsset", fields());
    }

    public void getUserAssetBonus(int busiId) {
        post(busiId, "getUserAssetBonus", fields());
    }

    public void getWalletSwitch(int busiId) {
        post(busiId, "getWalletSwitch", fields());
    }

    public void getHotCoinToken(int busiId) {
        post(busiId, "getHotCoinToken", fields());
    }

    public void getHotCoinAddress(int busiId) {
        post(busiId, "getHotCoinAddress", fields());
    }

    public void getMeAwardByChannel(int busiId, int channelType) {
        post(busiId, "getMeAwardByChannel", fields("channel_type", channelType));
    }

    public void getRecordList(int busiId, int type, int transactionType, int page, int pageSize) {
        post(busiId, "getRecordList", fields("type", type, "transaction_type", transactionType,
                "page", page, "page_size", pageSize));
    }

    public void getCoinOptRecordList(int busiId, int type, int optType, int page, int pageSize) {
        post(busiId, "getCoinOptRecordList", fields("type", type, "opt_type", optType,
                "page", page, "page_size", pageSize));
    }

    /**
     * Downloads url (absolute, or relative to the server) into path, reporting progress; returns
     * DOWNLOAD_REFUSED when the download can't start.
     */
    public int downloadFile(int busiId, String url, String path) {
        BusinessBase business = running.get(busiId);
        HttpURLConnection conn;
        InputStream in;
        try {
            // A url containing "://" is used as it is; anything else is appended to serverUrl like
            // a call name. If opening or connecting fails, DOWNLOAD_REFUSED is returned without
            // calling the handler.
            conn = (HttpURLConnection) new URL(url.contains("://") ? url : serverUrl + url).openConnection();
            in = conn.getInputStream();
        } catch (IOException | RuntimeException e) {
            return DOWNLOAD_REFUSED;
        }
        File file = new File(path);
        // Missing parent directories are created before the file is opened for writing.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            long total = conn.getContentLength();
            long done = 0;
            byte[] chunk = new byte[8192];
            for (int n; (n = input.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
                done += n;
                // Progress is reported only when the length is known, since getContentLength gives
                // -1 when the server sends none; 4096 of 8192 bytes reports 0.5 with total 8192.
                if (business != null && total > 0) {
                    business.onProgress((float) done / total, total);
                }
            }
            if (business != null) {
                // On success the handler gets {"path": absolute path}; unlike post, this path does
                // not call parseResult.
                business.onSuccess(new JSONObject().put("path", file.getAbsolutePath()).toString());
            }
        } catch (IOException | JSONException e) {
            if (business != null) {
                business.onFailure(ERROR_NET);
            }
        } finally {
            conn.disconnect();
        }
        // 0 once the download was attempted: a failure while reading reaches the handler as
        // onFailure(ERROR_NET), not through this value.
        return 0;
    }

    /**
     * Sends the file (scaled to width and re-encoded at quality when compress is set) to the
     * server's uploadImage call; returns UPLOAD_STARTED, or ERROR_FILE when it can't be read.
     */
    public int uploadImage(int busiId, String filePath, String fileType, boolean compress, int width, int quality) {
        byte[] content;
        try {
            // readAll closes the file stream after reading it.
            content = readAll(new FileInputStream(filePath));
        } catch (IOException e) {
            return ERROR_FILE;
        }
        if (compress) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(content, 0, content.length);
            if (bitmap != null) {
                // Only wider images are scaled, and integer arithmetic keeps the aspect ratio:
                // 2000x1500 scaled to width 1000 gives 1000x750.
                if (width > 0 && bitmap.getWidth() > width) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // A compressed image is re-encoded as JPEG whatever fileType says, and a quality
                // of 0 or below falls back to 80. A file that does not decode is sent unchanged.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality > 0 ? quality : 80, out);
                content = out.toByteArray();
            }
        }
        BusinessBase business = running.get(busiId);
        if (business != null) {
            // Progress 1 is reported before the body is sent, with the content's byte count as the
            // total.
            business.onProgress(1f, content.length);
        }
        // The content travels base64-encoded in the JSON body with no line breaks, and the reply
        // goes through post like any other call.
        post(busiId, "uploadImage", fields("file_type", fileType, "file_name", new File(filePath).getName(),
                "content", Base64.encodeToString(content, Base64.NO_WRAP)));
        // When this returns, post has already delivered the reply to the handler.
        return UPLOAD_STARTED;
    }

    public void getOrderList(int busiId, int listType, int page, int pageSize) {
        post(busiId, "getOrderList", fields("list_type", listType, "page", page, "page_size", pageSize));
    }

    public void getOrderDetails(int busiId, long orderId) {
        post(busiId, "getOrderDetails", fields("order_id", orderId));
    }

    public void cancelOrder(int busiId, long orderId) {
        post(busiId, "cancelOrder", fields("order_id", orderId));
    }

    public void deleteOrders(int busiId, org.json.JSONArray orderIds) {
        // The same JSONArray is sent as is, so its ids keep whatever number or text form the
        // caller gave them.
        post(busiId, "deleteOrders", fields("order_ids", orderIds));
    }

    public void finishOrder(int busiId, long orderId) {
        post(busiId, "finishOrder", fields("order_id", orderId));
    }

    public void applyAfterSale(int busiId, long orderId) {
        post(busiId, "applyAfterSale", fields("order_id", orderId));
    }

    public void getLogisticsInfo(int busiId, long logisticsId) {
        post(busiId, "getLogisticsInfo", fields("logistics_id", logisticsId));
    }

    public void getOrderContact(int busiId, long goodsId) {
        post(busiId, "getOrderContact", fields("goods_id", goodsId));
    }

    public void getCartList(int busiId, int page, int pageSize) {
        post(busiId, "getCartList", fields("page", page, "page_size", pageSize));
    }

    public void updateCartCount(int busiId, long cartId, int curCount, int optType) {
        // The cart row goes out under the key id, beside the current count and opt_type.
        post(busiId, "updateCartCount", fields("id", cartId, "cur_count", curCount, "opt_type", optType));
    }

    public void delCartRows(int busiId, org.json.JSONArray cartIds) {
        post(busiId, "delCartRows", fields("ids", cartIds));
    }

    public void startUnpaidOrder(int busiId, org.json.JSONArray cartIds, org.json.JSONArray orderGoods,
                                 long addressId, int payType, double amount, String note) {
        // The ids arrive as cartIds and go out under cart_ids, alongside the directly bought goods
        // in order_goods.
        post(busiId, "startUnpaidOrder", fields("cart_ids", cartIds, "order_goods", orderGoods,
                "address_id", addressId, "pay_type", payType, "amount", amount, "note", note));
    }

    public void payOrder(int busiId, org.json.JSONArray orderIds, double amount, String password) {
        post(busiId, "payOrder", fields("order_ids", orderIds, "amount", amount, "password", password));
    }

    public void getAddressList(int busiId, int page, int pageSize) {
        post(busiId, "getAddressList", fields("page", page, "page_size", pageSize));
    }

    public void getCoinOptWallet(int busiId, int type) {
        post(busiId, "getCoinOptWallet", fields("type", type));
    }

    public void getCoinExtractCharge(int busiId, int type, String channelAddress) {
        post(busiId, "getCoinExtractCharge", fields("type", type, "channel_address", channelAddress));
    }

    public void coinExtract(int busiId, int type, double amount, double fee, long addressId, String zjpassword,
                            String code, int channel, String channelAddress) {
        post(busiId, "coinExtract", fields("type", type, "amount", amount, "fee", fee, "address_id", addressId,
                "zjpassword", zjpassword, "code", code, "channel", channel, "channel_address", channelAddress));
    }

    public void getVerifyInLogin(int busiId) {
        post(busiId, "getVerifyInLogin", fields());
    }

    public void getHomeGoodsList(int busiId, int page, int pageSize) {
        post(busiId, "getHomeGoodsList", fields("page", page, "page_size", pageSize));
    }

    public void getHomeModelList(int busiId) {
        post(busiId, "getHomeModelList", fields());
    }

    public void getHomeModelMoreList(int busiId, int type, int page, int pageSize) {
        post(busiId, "getHomeModelMoreList", fields("type", type, "page", page, "page_size", pageSize));
    }

    public void getGoodsDetails(int busiId, long goodsId) {
        post(busiId, "getGoodsDetails", fields("goods_id", goodsId));
    }

    public void getNotices(int busiId, int page, int pageSize) {
        post(busiId, "getNotices", fields("page", page, "page_size", pageSize));
    }

    public void getBanners(int busiId) {
        post(busiId, "getBanners", fields());
    }

    public void getNoReadMsg(int busiId) {
        post(busiId, "getNoReadMsg", fields());
    }

    public void addCardShop(int busiId, long goodsId, long modelId, int quantity) {
        post(busiId, "addCardShop", fields("goods_id", goodsId, "model_id", modelId, "quantity", quantity));
    }

    public void getUserInfo(int busiId) {
        post(busiId, "getUserInfo", fields());
    }

    public void getAwardList(int busiId, int page, int pageSize, String startTime, String endTime) {
        post(busiId, "getAwardList", fields("page", page, "page_size", pageSize,
                "start_time", startTime, "end_time", endTime));
    }

    public void getOrderCount(int busiId) {
        post(busiId, "getOrderCount", fields());
    }

    public void getSellerOrderCount(int busiId) {
        post(busiId, "getSellerOrderCount", fields());
    }

    public void login(int busiId, String mobile, String password, String area) {
        // Sent with whatever token is current, which is an empty one before the first login
        // succeeds.
        post(busiId, "login", fields("mobile", mobile, "password", password, "area", area));
    }

    public void logout(int busiId) {
        post(busiId, "logout", fields());
    }

    public void getVerify(int busiId, String mobile, String area) {
        post(busiId, "getVerify", fields("mobile", mobile, "area", area));
    }

    public void fixPassword(int busiId, String oldPassword, String newPassword, String code) {
        post(busiId, "fixPassword", fields("old_password", oldPassword, "new_password", newPassword, "code", code));
    }

    public void getNews(int busiId, int page, int pageSize) {
        post(busiId, "getNews", fields("page", page, "page_size", pageSize));
    }
}
