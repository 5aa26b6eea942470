package com.fentenix.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberUtilTest {

    @Test
    public void showsFenAsYuan() {
        // Amounts are in fen: 1000 shows "10" and 950 shows "9.5", with trailing zeros dropped.
        assertEquals("10", NumberUtil.format(1000, ""));
        assertEquals("9.5", NumberUtil.format(950, ""));
        // 0.29f * 100 is 28.999998 as a float; the amount is still 0.29 yuan.
        assertEquals("0.29", NumberUtil.format(Float.valueOf("0.29") * 100, ""));
        // formatAmount keeps two decimals and appends the unit: 1100 gives "11.00元".
        assertEquals("11.00元", NumberUtil.formatAmount(1100, "元"));
    }
}
