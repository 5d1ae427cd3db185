// Stand-in for part of the shaded JSON library bundled with the push SDK: the excluder; static and transient fields are left out.
package com.google.gson.jpush.internal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class s {
    // No type is left out as such: only fields are judged.
    public boolean a(Class<?> type, boolean serialize) {
        // Gson leaves out anonymous and local classes here.
        return false;
    }

    public boolean a(Field field, boolean serialize) {
        return (field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0;
    }
}
