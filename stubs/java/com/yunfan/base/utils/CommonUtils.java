// Stand-in for the yunfan base library's common helpers: the empty-text check the screens call.
package com.yunfan.base.utils;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
