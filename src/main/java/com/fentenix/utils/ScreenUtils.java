/*
 * Returns the orientation flag saved under mark_landscape in the fentenix_config preferences, or
 * the current screen orientation when none is saved.
 */
package com.fentenix.utils;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtils {

	/**
	 * 取FenteNix.init保存的横竖屏标识(0横屏、1竖屏、6重力感应横屏)，未保存时按当前屏幕方向
	 */
	public static int getOrientation(Context context) {
		// Any orientation other than landscape, including undefined, counts as 1.
		int current = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
		return context.getSharedPreferences("fentenix_config", Context.MODE_PRIVATE)
				.getInt("mark_landscape", current);
	}

}
