// Stand-in for part of the shaded JSON library bundled with the push SDK: makes object constructors that call the no-argument constructor.
package com.google.gson.jpush.internal;

import com.google.gson.jpush.a.a;
import java.lang.reflect.Constructor;

public final class f {
    @SuppressWarnings("unchecked")
    public <T> ae<T> a(a<T> type) {
        Class<? super T> rawType = type.a();
        return () -> {
            try {
                // Interfaces, collections and classes without a no-argument constructor all fail
                // here, where Gson has fallbacks.
                Constructor<? super T> constructor = rawType.getDeclaredConstructor();
                constructor.setAccessible(true);
                return (T) constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot construct " + rawType, e);
            }
        };
    }
}
