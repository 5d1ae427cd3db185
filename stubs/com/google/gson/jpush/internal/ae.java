// Stand-in for part of the shaded JSON library bundled with the push SDK: an object constructor.
package com.google.gson.jpush.internal;

public interface ae<T> {
    T a();
}
