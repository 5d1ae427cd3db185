// Stand-in for part of the shaded JSON library bundled with the push SDK: resolves a field's type against its owner's type.
package com.google.gson.jpush.internal;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

public final class b {
    private b() {}

    // A type variable of the owning class becomes the owner type's argument for it.
    public static Type a(Type context, Class<?> owner, Type toResolve) {
        if (toResolve instanceof TypeVariable && context instanceof ParameterizedType) {
            TypeVariable<?>[] variables = owner.getTypeParameters();
            for (int n = 0; n < variables.length; n++) {
                if (variables[n].equals(toResolve)) {
                    return ((ParameterizedType) context).getActualTypeArguments()[n];
                }
            }
        }
        // A variable nested in another type, as in List<T>, stays as it is, where Gson resolves it
        // too.
        return toResolve;
    }
}
