// Stand-in for part of the shaded JSON library bundled with the push SDK: a field bound by the reflective
// factory q, keeping the field, its type and what gets its adapter (q.access$3200).
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.a.a;
import com.google.gson.jpush.k;
import java.lang.reflect.Field;

final class r extends t {
    final q a;
    final k b;
    final Field c;
    final a<?> d;
    final boolean e;

    r(q factory, String name, boolean serialized, boolean deserialized, k gson, Field field, a<?> type,
            boolean primitive) {
        super(name, serialized, deserialized);
        this.a = factory;
        this.b = gson;
        this.c = field;
        this.d = type;
        this.e = primitive;
    }
}
