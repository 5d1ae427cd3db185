// Stand-in for part of the shaded JSON library bundled with the push SDK: makes the adapter that a field's
// adapter annotation names, through its no-argument constructor.
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.a.a;
import com.google.gson.jpush.al;
import com.google.gson.jpush.annotations.b;
import com.google.gson.jpush.internal.f;
import com.google.gson.jpush.k;

final class g {
    private g() {}

    static al<?> a(f constructors, k gson, a<?> type, b annotation) {
        // A factory class fails this cast, where Gson also accepts factories.
        return (al<?>) constructors.a(a.a(annotation.a())).a();
    }
}
