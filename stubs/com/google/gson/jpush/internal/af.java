// Stand-in for part of the shaded JSON library bundled with the push SDK: tells primitive types.
package com.google.gson.jpush.internal;

import java.lang.reflect.Type;

public final class af {
    private af() {}

    public static boolean a(Type type) {
        return type instanceof Class && ((Class<?>) type).isPrimitive();
    }
}
