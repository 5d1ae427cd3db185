package com.tencent.map.b;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class KeyCheckTest {
    @Test
    public void refusesKeys() {
        // Neither a made-up key nor empty strings may pass the check.
        assertFalse(a.a().a("com.example.app", "ABCDEFGHIJKLMNOPQRSTUVWXYZ234"));
        assertFalse(a.a().a("", ""));
    }
}
