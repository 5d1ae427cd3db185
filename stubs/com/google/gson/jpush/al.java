// Stand-in for part of the shaded JSON library bundled with the push SDK: the type-adapter type.
package com.google.gson.jpush;

public abstract class al<T> {
}
