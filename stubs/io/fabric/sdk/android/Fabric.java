// Stand-in for Fabric: with() registers the kits in this process; there is no analytics service.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Fabric {
    private static final Map<Class<?>, Kit> kits = new HashMap<>();

    public static void with(Context context, Kit... kitsToAdd) {
        for (Kit kit : kitsToAdd) {
            kits.put(kit.getClass(), kit);
        }
    }

    public static boolean isInitialized() {
        return !kits.isEmpty();
    }

    public static <T extends Kit> T getKit(Class<T> type) {
        return type.cast(kits.get(type));
    }
}
