/*
 * Static helpers that hand resource, storage, system-service and activity-launch requests straight
 * to the given Context. Colors and system services go through the nested Api23Impl holder,
 * drawables through Api21Impl, and color state lists through ResourcesCompat with the context's
 * theme.
 */
package contextcompat;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.content.res.ResourcesCompat;

import java.io.File;

public abstract class ContextCompatHelper {
    private static final Object LOCK = new Object();

    public static int getColor(Context context, int id) {
        return Api23Impl.getColor(context, id);
    }

    /**
     * The context's current theme is passed so that theme attributes referenced by the color list
     * can resolve.
     */
    public static ColorStateList getColorStateList(Context context, int id) {
        return ResourcesCompat.getColorStateList(context.getResources(), id, context.getTheme());
    }

    public static Drawable getDrawable(Context context, int id) {
        return Api21Impl.getDrawable(context, id);
    }

    public static File[] getExternalFilesDirs(Context context, String type) {
        return context.getExternalFilesDirs(type);
    }

    public static Object getSystemService(Context context, Class serviceClass) {
        return Api23Impl.getSystemService(context, serviceClass);
    }

    /**
     * Returns true whenever Context.startActivities returns without throwing, so the result
     * carries no further information.
     */
    public static boolean startActivities(Context context, Intent[] intents, Bundle options) {
        context.startActivities(intents, options);
        return true;
    }

    public static File[] getExternalCacheDirs(Context context) {
        return context.getExternalCacheDirs();
    }

    /**
     * These holders only wrap single Context calls in static methods; being abstract with static
     * members only, they are never instantiated.
     */
    abstract static class Api21Impl {
        static Drawable getDrawable(Context context, int id) {
            return context.getDrawable(id);
        }
    }

    abstract static class Api23Impl {
        static int getColor(Context context, int id) {
            return context.getColor(id);
        }

        static Object getSystemService(Context context, Class serviceClass) {
            return context.getSystemService(serviceClass);
        }
    }
}
