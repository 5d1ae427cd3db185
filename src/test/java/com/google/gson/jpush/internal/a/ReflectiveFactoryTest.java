package com.google.gson.jpush.internal.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.jpush.annotations.c;
import com.google.gson.jpush.internal.f;
import com.google.gson.jpush.k;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import org.junit.Test;

public class ReflectiveFactoryTest {
    static class Plain {
        /**
         * The annotation binds "id" with alternate "key". The test expects h set only on "id",
         * while both have i.
         */
        @c(a = "id", b = {"key"}) int x;
        String name;
        /**
         * Static and transient fields must be left out of the bound names.
         */
        static int count;
        transient int cache;
    }

    static class Twice {
        /**
         * Naming x as "v" collides with field v, so binding must throw IllegalArgumentException.
         */
        @c(a = "v", b = {}) int x;
        int v;
    }

    private static Map<String, t> bind(Class<?> type) {
        // Field::getName keeps unannotated fields under their own names, so name stays "name".
        q factory = new q(new f(), Field::getName, new com.google.gson.jpush.internal.s());
        return ((s<?>) factory.a(new k(), com.google.gson.jpush.a.a.a(type))).b;
    }

    @Test
    public void bindsFieldsOfAPlainClass() {
        Map<String, t> fields = bind(Plain.class);
        assertEquals(new HashSet<>(Arrays.asList("id", "key", "name")), fields.keySet());
        assertTrue(fields.get("id").h && fields.get("id").i);
        assertFalse(fields.get("key").h);
        assertTrue(fields.get("key").i);
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesADuplicateName() {
        bind(Twice.class);
    }
}
