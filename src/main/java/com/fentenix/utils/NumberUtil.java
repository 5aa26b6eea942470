package com.fentenix.utils;

import java.math.BigDecimal;

/**
 * 金额显示：传入的数值以分为单位，显示为元
 */
public class NumberUtil {

	/**
	 * 分转元，去掉末尾的0，如 950 -> "9.5"，1000 -> "10"，后接unit
	 */
	public static String format(double fen, String unit) {
		BigDecimal yuan = toYuan(fen).stripTrailingZeros();
		// stripTrailingZeros turns 1000 into "1E+1"; plain form keeps "10".
		return yuan.toPlainString() + unit;
	}

	/**
	 * 分转元，固定两位小数，如 1100 -> "11.00"，后接unit
	 */
	public static String formatAmount(double fen, String unit) {
		// For example, 5 gives "0.05", and 0.4 rounds to "0.00".
		return toYuan(fen).toPlainString() + unit;
	}

	/**
	 * A string of spaces only counts as empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Rounding is half up on whole fen, so 99.5 becomes 100, which gives 1.00.
	 */
	private static BigDecimal toYuan(double fen) {
		// Rounding to whole fen first drops float noise such as 28.999998 for 0.29 * 100.
		BigDecimal wholeFen = new BigDecimal(fen).setScale(0, BigDecimal.ROUND_HALF_UP);
		// Dividing by 100 is always exact, so setScale(2) only pads, and 150 gives 1.50.
		return wholeFen.divide(new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP);
	}

}
