package com.valsario.coin.UI.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The one amount format of the app: rounded to two decimals, trailing zeros dropped.
 * 9.5 gives "9.5", 0 gives "0", 12.345 gives "12.35", 100.00 gives "100".
 */
public class AmountFormatter {

    public static String format(double amount) {
        if (Double.isNaN(amount) || Double.isInfinite(amount)) {
            return "0";
        }
        // valueOf goes through Double.toString, so 0.30000000000000004 rounds as 0.3.
        BigDecimal value = BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP);
        if (value.signum() == 0) {
            return "0";
        }
        return value.stripTrailingZeros().toPlainString();
    }
}
