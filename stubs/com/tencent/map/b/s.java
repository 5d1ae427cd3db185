// Stand-in for part of the map SDK's key check: the key alphabet (a), table (b) and format checks.
// The SDK's alphabet and table are not here, so no key is well formed and every key is refused.
package com.tencent.map.b;

final class s {
    static final String a = "";
    static final int[] b = new int[256];

    private s() {}

    // A character's value in the key alphabet, -1 when not in it.
    static int a(char c) {
        return a.indexOf(c);
    }

    static boolean a(String name) {
        return name != null && !name.isEmpty();
    }

    // A key has at least 29 characters, all in the key alphabet.
    static boolean b(String key) {
        if (key == null || key.length() < 29) {
            return false;
        }
        for (int n = 0; n < key.length(); n++) {
            if (a(key.charAt(n)) < 0) {
                return false;
            }
        }
        return true;
    }
}
