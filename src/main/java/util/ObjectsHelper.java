package util;

import androidx.core.util.ObjectsCompat;

public abstract class ObjectsHelper {
    public static boolean areEqual(Object a, Object b) {
        return ObjectsCompat.equals(a, b);
    }
}
