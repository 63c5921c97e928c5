/*
 * Static helpers for the current Unix time in whole seconds and for integer division rendered as a
 * fixed-scale decimal string.
 */
package com.brinofen.msdk.frame.utils;

import java.math.BigDecimal;
import java.util.Date;

public class SDKUtil {

    /**
     * 获取当前时间(秒)
     *
     * @return 当前时间(秒)
     */
    public static long currTimeSecond() {
        // Integer division drops the millisecond remainder, so 1999 ms gives 1.
        return new Date().getTime() / 1000;
    }

    /**
     * 整数相除，结果转为字符串
     *
     * @param dividend 被除数
     * @param divisor  除数
     * @param scale    精度
     * @return 结果，保留scale为小数点后位数，不够用0补齐，超出数非四舍五入；出错时返回空串
     */
    public static String divideDownToString(int dividend, int divisor, int scale) {
        String result = "";
        try {
            BigDecimal value = new BigDecimal(dividend);
            // ROUND_DOWN truncates toward zero, so 2/3 at scale 2 gives "0.66". A divisor of 0
            // throws ArithmeticException, leaving the empty string.
            BigDecimal per = value.divide(new BigDecimal(divisor), scale, BigDecimal.ROUND_DOWN);
            result = per.toPlainString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
