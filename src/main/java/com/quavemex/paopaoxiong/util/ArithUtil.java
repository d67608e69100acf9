package com.quavemex.paopaoxiong.util;

import java.math.BigDecimal;

/**
 * @Title: ArithUtil
 * @Description: 格式化金额,精确到分 浮点数计算工具类
 */
public class ArithUtil {


    /**
     * 格式化金额，四舍五入，保留2位小数
     * @param f 原始金额
     * @return 格式化后的金额
     */
    public static double formatRoundMoney(double f) {
        // Rounds half-up to 2 places, so 0.125 gives 0.13. Rounding uses the decimal form of f, so
        // 1.005, stored a little below, still gives 1.01.
        return BigDecimal.valueOf(f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double formatRoundMoney(String str) {
        // A non-numeric str throws NumberFormatException, and null throws NullPointerException.
        return formatRoundMoney(Double.parseDouble(str));
    }

}
