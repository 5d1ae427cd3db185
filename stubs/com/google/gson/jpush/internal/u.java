// Stand-in for part of the shaded JSON library bundled with the push SDK: the reader access that promotes a
// JSON name to a value.
package com.google.gson.jpush.internal;

import com.google.gson.jpush.b.a;

public abstract class u {
    public abstract void a(a reader);
}
