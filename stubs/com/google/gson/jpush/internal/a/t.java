// Stand-in for part of the shaded JSON library bundled with the push SDK: a bound field's base, its JSON name
// (g) and whether it is written (h) and read (i).
package com.google.gson.jpush.internal.a;

abstract class t {
    final String g;
    final boolean h;
    final boolean i;

    t(String name, boolean serialized, boolean deserialized) {
        this.g = name;
        this.h = serialized;
        this.i = deserialized;
    }
}
