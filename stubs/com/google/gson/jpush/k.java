// Stand-in for part of the shaded JSON library bundled with the push SDK: the entry point, which gives the adapter of the first factory that makes one.
package com.google.gson.jpush;

import com.google.gson.jpush.a.a;

public final class k {
    private final am[] factories;

    public k(am... factories) {
        this.factories = factories;
    }

    /**
     * Asks the factories anew on every call, where Gson caches the adapter for each type.
     */
    public <T> al<T> a(a<T> type) {
        for (am factory : factories) {
            al<T> adapter = factory.a(this, type);
            if (adapter != null) {
                return adapter;
            }
        }
        throw new IllegalArgumentException("No adapter for " + type.b());
    }
}
