package com.selrovan.usersdk;

import android.content.Context;

/**
 * Finds resources by name in the app's package, so the SDK needs no generated R class.
 */
class ResourceUtils {

    static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    /**
     * Returns the colour value itself, not its resource id.
     */
    @SuppressWarnings("deprecation")
    static int getColor(Context context, String name) {
        // A missing colour name gives id 0, and getColor throws Resources.NotFoundException.
        return context.getResources().getColor(getIdentifier(context, name, "color"));
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Returns 0 when no resource of that type has the name, and 0 is never a valid id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
