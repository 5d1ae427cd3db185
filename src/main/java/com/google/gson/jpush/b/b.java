package com.google.gson.jpush.b;

import com.google.gson.jpush.internal.reflect.h;
import com.google.gson.jpush.internal.u;

final class b
  extends u
{
  private static final String[] z;

  // Decodes the XOR-masked message parts
  static
  {
    String[] strings = { "", "", "", "" };
    for (int n = 0; n < strings.length; n++)
    {
      char[] chars = strings[n].toCharArray();
      for (int k = 0; k < chars.length; k++)
      {
        int key;
        switch (k % 5)
        {
        case 0: key = 24; break;
        case 1: key = 21; break;
        case 2: key = 127; break;
        case 3: key = 95; break;
        default: key = 51; break;
        }
        chars[k] = (char) (key ^ chars[k]);
      }
      strings[n] = new String(chars).intern();
    }
    z = strings;
  }

  @Override
  public final void a(a paramJsonReader)
  {
    if ((paramJsonReader instanceof h))
    {
      h localJsonTreeReader = (h)paramJsonReader;
      localJsonTreeReader.o();
      return;
    }
    int i = paramJsonReader.i;
    if (i == 0)
    {
      i = a.access$3400(paramJsonReader);
    }
    if (i == 13)
    {
      paramJsonReader.i = 9;
      return;
    }
    if (i == 12)
    {
      paramJsonReader.i = 8;
      return;
    }
    if (i == 14)
    {
      paramJsonReader.i = 10;
      return;
    }
    throw new IllegalStateException(new StringBuilder(z[0]).append(paramJsonReader.f()).append(z[2]).append(a.access$3500(paramJsonReader)).append(z[3]).append(paramJsonReader.u()).append(z[1]).append(paramJsonReader.q()).toString());
  }
}
