package com.tencent.map.b;

public final class a
{
  private static a a_4 = null;

  private a() {}

  static int access$3200(a paramVerifier, String paramString)
  {
    int length = paramString.length();
    int sum = 0;
    for (int i = 0; i < length; i++)
    {
      sum += s.a(paramString.charAt(i));
    }
    return (length << 7) + length ^ sum;
  }

  public static synchronized a a()
  {
    if (a_4 == null)
    {
      a_4 = new a();
    }
    return a_4;
  }

  public final boolean a(String paramString1, String paramString2)
  {
    boolean bool21 = false;
    if (s.a(paramString1) && s.b(paramString2) && new a$1(this, (byte) 0).a(paramString1, paramString2))
    {
      int number = 0;
      for (int i = 0; i < 27; i++)
      {
        number = s.b[(number ^ s.a(paramString2.charAt(i))) & 0xFF] ^ number >> 8 & 0xFF;
      }
      // the two characters after the first 27 encode the checksum
      if (paramString2.charAt(27) == s.a.charAt(number & 0x1F)
          && paramString2.charAt(28) == s.a.charAt(number >> 5 & 0x1F))
      {
        bool21 = true;
      }
    }
    return bool21;
  }
}
