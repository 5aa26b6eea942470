/*
 * Resolves resource names to integer ids at run time. Every lookup ends in find, which asks the
 * given context's Resources for a name of one type in that context's own package. The public
 * methods only fix the type, and several are plain aliases: getViewId and getResourceId for getId,
 * getLayout for getLayoutId, and getDrawable for getDrawableId.
 */
package com.fentenix.ui.resource;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the package of the app that carries it. A name that is not
 * there gives 0.
 */
public class ResourceLookup {

	/**
	 * getIdentifier searches by name on every call, so callers such as Nocard_pay.onClick repeat
	 * the search each time they run.
	 */
	private static int find(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return find(context, name, "id");
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name);
	}

	public static int getResourceId(Context context, String name) {
		return getId(context, name);
	}

	public static int getLayoutId(Context context, String name) {
		return find(context, name, "layout");
	}

	public static int getLayout(Context context, String name) {
		return getLayoutId(context, name);
	}

	public static int getDrawableId(Context context, String name) {
		return find(context, name, "drawable");
	}

	public static int getDrawable(Context context, String name) {
		return getDrawableId(context, name);
	}

	public static int getColorId(Context context, String name) {
		return find(context, name, "color");
	}

	public static int getStyleId(Context context, String name) {
		return find(context, name, "style");
	}

	public static int getStringId(Context context, String name) {
		return find(context, name, "string");
	}

	/**
	 * The string's id is resolved first, and its text is then read through the context, so it
	 * follows the context's current configuration.
	 */
	public static String getString(Context context, String name) {
		return context.getString(getStringId(context, name));
	}
}
