// Stand-in for part of the shaded JSON library bundled with the push SDK: a type token, a type with its raw class.
package com.google.gson.jpush.a;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

public final class a<T> {
    private final Class<? super T> rawType;
    private final Type type;

    @SuppressWarnings("unchecked")
    private a(Type type) {
        this.type = type;
        this.rawType = (Class<? super T>) raw(type);
    }

    public Class<? super T> a() {
        return rawType;
    }

    public Type b() {
        return type;
    }

    public static a<?> a(Type type) {
        return new a<Object>(type);
    }

    private static Class<?> raw(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            return Array.newInstance(raw(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        if (type instanceof TypeVariable) {
            // Takes the first bound, where Gson gives Object for a type variable.
            return raw(((TypeVariable<?>) type).getBounds()[0]);
        }
        return raw(((WildcardType) type).getUpperBounds()[0]);
    }
}
