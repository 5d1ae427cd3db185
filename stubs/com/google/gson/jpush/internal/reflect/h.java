// Stand-in for part of the shaded JSON library bundled with the push SDK: a reader over a tree of maps (a JSON
// object is a Map); o() takes the next entry's name and puts it, then its value, to be read next.
package com.google.gson.jpush.internal.reflect;

import com.google.gson.jpush.b.a;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public final class h extends a {
    private final LinkedList<Object> stack = new LinkedList<>();

    public h(Map<String, ?> tree) {
        super("");
        stack.push(tree.entrySet().iterator());
    }

    public void o() {
        Object top = stack.peek();
        if (!(top instanceof Iterator) || !((Iterator<?>) top).hasNext()) {
            throw new IllegalStateException("Expected a name");
        }
        Map.Entry<?, ?> entry = (Map.Entry<?, ?>) ((Iterator<?>) top).next();
        stack.push(entry.getValue());
        // The key goes on the stack as it is, where Gson wraps it as a JSON string.
        stack.push(entry.getKey());
    }
}
