// Stand-in for part of the map SDK's key check: the check of a key against its name. This is a
// licence check and the SDK's data for it is not here: it always refuses.
package com.tencent.map.b;

final class a$1 {
    a$1(a verifier, byte unused) {}

    boolean a(String name, String key) {
        return false;
    }
}
