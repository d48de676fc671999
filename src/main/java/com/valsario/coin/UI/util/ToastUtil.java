/*
 * Short toasts and small formatting helpers. showError first takes the text NetManager keeps for
 * the code, then falls back to a local string chosen by errorText. Both showError and the resource
 * overload end in the string showToast, which drops empty messages. The phone and query helpers
 * only work on strings, and return an empty string or the given default instead of failing on
 * null.
 */
package com.valsario.coin.UI.util;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.widget.TextView;
import android.widget.Toast;

import com.valsario.coin.Engine.manager.NetManager;
import com.valsario.coin.R;

/**
 * Toasts, plus small text helpers for numbers and phone numbers.
 */
public class ToastUtil {

    public static void showToast(Context context, String message) {
        // Null or empty text shows nothing, so callers may pass strings they have not checked.
        if (context == null || message == null || message.length() == 0) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, @StringRes int resId) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(resId));
    }

    /**
     * Shows the message for errorCode and the code itself: the server's message when the server
     * sent one for this code, otherwise a text for the engine's own codes.
     */
    public static void showError(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String message = NetManager.getErrorMessage(errorCode);
        if (message == null || message.length() == 0) {
            // An empty server message counts as none, so the local text is used.
            message = context.getString(errorText(errorCode));
        }
        // The toast always carries the code as well, laid out by yf_util_error_format.
        showToast(context, context.getString(R.string.yf_util_error_format, message, errorCode));
    }

    /**
     * Codes other than the four engine ones map to the unknown-error text. This includes server
     * codes that came with no message.
     */
    private static int errorText(int errorCode) {
        switch (errorCode) {
            case NetManager.ERROR_NET:
                return R.string.yf_util_error_net;
            case NetManager.ERROR_PARSE:
                return R.string.yf_util_error_parse;
            case NetManager.ERROR_REQUEST:
                return R.string.yf_util_error_request;
            case NetManager.ERROR_FILE:
                return R.string.yf_util_error_file;
            default:
                return R.string.yf_util_error_unknown;
        }
    }

    /** Amounts and units: bold monospace digits, so the columns of numbers line up. */
    public static void setNumberTypeface(Context context, TextView view) {
        if (view == null) {
            return;
        }
        view.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
    }

    /** The last four digits of a phone number: "13812345678" gives "5678". */
    public static String getPhoneTail(String phone) {
        if (phone == null) {
            return "";
        }
        // A number of four characters or fewer comes back whole: "123" gives "123".
        return phone.length() <= 4 ? phone : phone.substring(phone.length() - 4);
    }

    /** Hides the middle of a phone number: "13812345678" gives "138****5678". */
    public static String maskPhone(String phone) {
        if (phone == null) {
            return "";
        }
        // With exactly eight characters, "12345678" gives "123****5678", and the fourth digit is
        // dropped.
        if (phone.length() < 8) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** Groups an 11-digit mobile number as 3-4-4: "13812345678" gives "138 1234 5678". */
    public static String formatPhone(String phone) {
        if (phone == null) {
            return "";
        }
        String p = phone.trim();
        // Only numbers of exactly 11 characters after trimming are grouped. Anything else comes
        // back trimmed but ungrouped.
        if (p.length() != 11) {
            return p;
        }
        return p.substring(0, 3) + " " + p.substring(3, 7) + " " + p.substring(7);
    }

    /** The long query parameter key of uri, or def when the uri, the key or a number is missing. */
    public static long getQueryLong(Uri uri, String key, long def) {
        if (uri == null || key == null) {
            return def;
        }
        try {
            // On Android, getQueryParameter throws UnsupportedOperationException for an opaque
            // URI. That case is caught below along with bad numbers, so any failure gives def.
            String value = uri.getQueryParameter(key);
            // Spaces around the value are trimmed before parsing. Text such as "abc", or a number
            // beyond the range of long, throws and gives def.
            return value == null ? def : Long.parseLong(value.trim());
        } catch (NumberFormatException | UnsupportedOperationException e) {
            return def;
        }
    }
}
