package com.google.gson.jpush.internal.a;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class q
  implements com.google.gson.jpush.am
{
  private static final String z;
  final com.google.gson.jpush.internal.f a_4;
  private final com.google.gson.jpush.j b_3;
  private final com.google.gson.jpush.internal.s c;

  // Decodes the XOR-masked message part
  static
  {
    char[] arrayOfChar = "".toCharArray();
    for (int k = 0; k < arrayOfChar.length; k++)
    {
      int j;
      switch (k % 5)
      {
      case 0: j = 84; break;
      case 1: j = 82; break;
      case 2: j = 14; break;
      case 3: j = 110; break;
      default: j = 115;
      }
      arrayOfChar[k] = (char) (j ^ arrayOfChar[k]);
    }
    z = new String(arrayOfChar).intern();
  }

  public q(com.google.gson.jpush.internal.f paramConstructorConstructor, com.google.gson.jpush.j paramFieldNamingStrategy, com.google.gson.jpush.internal.s paramExcluder)
  {
    this.a_4 = paramConstructorConstructor;
    this.b_3 = paramFieldNamingStrategy;
    this.c = paramExcluder;
  }

  static com.google.gson.jpush.al access$3200(q paramFactory, com.google.gson.jpush.k paramGson, Field paramField, com.google.gson.jpush.a.a paramTypeToken)
  {
    com.google.gson.jpush.annotations.b localAnnotation = paramField.getAnnotation(com.google.gson.jpush.annotations.b.class);
    if (localAnnotation != null)
    {
      com.google.gson.jpush.al localAdapter = g.a(paramFactory.a_4, paramGson, paramTypeToken, localAnnotation);
      if (localAdapter != null)
        return localAdapter;
    }
    return paramGson.a(paramTypeToken);
  }

  private List<String> a(Field paramField)
  {
    com.google.gson.jpush.j localNamingPolicy = this.b_3;
    com.google.gson.jpush.annotations.c localSerializedName = paramField.getAnnotation(com.google.gson.jpush.annotations.c.class);
    List<String> localList = new LinkedList<>();
    if (localSerializedName == null)
    {
      localList.add(localNamingPolicy.a(paramField));
    }
    else
    {
      localList.add(localSerializedName.a());
      String[] arrayOfString = localSerializedName.b();
      for (String tstr : arrayOfString)
      {
        localList.add(tstr);
      }
    }
    return localList;
  }

  private Map<String, t> a(com.google.gson.jpush.k paramGson, com.google.gson.jpush.a.a<?> paramTypeToken, Class<?> paramClass)
  {
    Map<String, t> localMap = new LinkedHashMap<>();
    if (!paramClass.isInterface())
    {
      Type localDeclaredType = paramTypeToken.b();
      for (; paramClass != Object.class; paramClass = paramTypeToken.a())
      {
        for (Field localField : paramClass.getDeclaredFields())
        {
          boolean bool1 = a(localField, true);
          boolean bool2 = a(localField, false);
          if ((bool1) || (bool2))
          {
            localField.setAccessible(true);
            Type localType = com.google.gson.jpush.internal.b.a(paramTypeToken.b(), paramClass, localField.getGenericType());
            List<String> localList = a(localField);
            t localPrevious = null;
            int k = 0;
            while (k < localList.size())
            {
              String str = localList.get(k);
              // alternate names are only used for reading
              if (k != 0)
                bool1 = false;
              com.google.gson.jpush.a.a localFieldTypeToken = com.google.gson.jpush.a.a.a(localType);
              boolean bool5 = com.google.gson.jpush.internal.af.a((Type) localFieldTypeToken.a());
              t localReplaced = localMap.put(str, new r(this, str, bool1, bool2, paramGson, localField, localFieldTypeToken, bool5));
              if (localPrevious != null)
                localReplaced = localPrevious;
              ++k;
              localPrevious = localReplaced;
            }
            if (localPrevious != null)
              throw new IllegalArgumentException(localDeclaredType + z + localPrevious.g);
          }
        }
        paramTypeToken = com.google.gson.jpush.a.a.a(com.google.gson.jpush.internal.b.a(paramTypeToken.b(), paramClass, paramClass.getGenericSuperclass()));
      }
    }
    return localMap;
  }

  private boolean a(Field paramField, boolean paramBoolean)
  {
    com.google.gson.jpush.internal.s localExcluder = this.c;
    return !localExcluder.a(paramField.getType(), paramBoolean) && !localExcluder.a(paramField, paramBoolean);
  }

  @Override
  public final <T> com.google.gson.jpush.al<T> a(com.google.gson.jpush.k paramGson, com.google.gson.jpush.a.a<T> paramTypeToken)
  {
    Class<Object> objectClass = Object.class;
    Class<? super T> rawType = paramTypeToken.a();
    s<T> localAdapter;
    if (!objectClass.isAssignableFrom(rawType))
    {
      localAdapter = null;
    }
    else
    {
      com.google.gson.jpush.internal.ae localObjectConstructor = this.a_4.a(paramTypeToken);
      localAdapter = new s<>(localObjectConstructor, a(paramGson, paramTypeToken, rawType), (byte) 0);
    }
    return localAdapter;
  }
}
