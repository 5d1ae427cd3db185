// Stand-in for part of the shaded JSON library bundled with the push SDK: the reflective adapter, keeping its
// object constructor and bound fields by JSON name.
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.al;
import com.google.gson.jpush.internal.ae;
import java.util.Map;

final class s<T> extends al<T> {
    final ae<T> a;
    final Map<String, t> b;

    s(ae<T> constructor, Map<String, t> boundFields, byte unused) {
        this.a = constructor;
        this.b = boundFields;
    }
}
