package com.google.gson.jpush.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PromoteNameTest {
    private static int promote(String text) {
        a reader = new a(text);
        new b().a(reader);
        return reader.i;
    }

    @Test
    public void turnsEachQuotedNameIntoItsValueKind() {
        // Double-quoted, single-quoted and unquoted names must each give a different kind: 9, 8
        // and 10.
        assertEquals(9, promote("\"n\": 1"));
        assertEquals(8, promote("'n': 1"));
        assertEquals(10, promote("n: 1"));
    }

    @Test
    public void refusesOtherTokens() {
        // An opening brace, a string value, a number and empty input must each throw
        // IllegalStateException.
        for (String text : new String[] {"{", "\"v\"", "1", ""}) {
            try {
                promote(text);
                fail(text);
            } catch (IllegalStateException expected) {
            }
        }
    }
}
