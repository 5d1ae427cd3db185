// Stand-in for part of the shaded JSON library bundled with the push SDK: field naming, the JSON name of a field.
package com.google.gson.jpush;

import java.lang.reflect.Field;

public interface j {
    String a(Field field);
}
