package com.fentenix.ui.util;

import android.content.Context;

import com.fentenix.ui.resource.ResourceLookup;

/**
 * Short names for the lookups of {@link ResourceLookup}.
 */
public class ResUtil {

	/**
	 * Both return 0 when the name is missing, as ResourceLookup does.
	 */
	public static int layout(Context context, String name) {
		return ResourceLookup.getLayoutId(context, name);
	}

	public static int id(Context context, String name) {
		return ResourceLookup.getId(context, name);
	}
}
