// Stand-in for part of the shaded JSON library bundled with the push SDK: the type-adapter factory type.
package com.google.gson.jpush;

public interface am {
    <T> al<T> a(k gson, com.google.gson.jpush.a.a<T> type);
}
