// Stand-in for part of the shaded JSON library bundled with the push SDK: a JSON reader over text. It only peeks:
// access$3400 finds the next token's kind (a quoted or bare word followed by ':' is a name) and keeps it in i.
package com.google.gson.jpush.b;

public class a {
    private final String text;
    private int pos;
    private int line;
    private int lineStart;
    int i; // the peeked token kind, 0 when none

    public a(String text) {
        this.text = text;
    }

    // Kinds: 1-4 braces and brackets, 8/9/10 single-, double- and un-quoted string,
    // 12/13/14 the same as names, 17 end of text.
    static int access$3400(a reader) {
        return reader.i = reader.peek();
    }

    // The line of the next token, from 1.
    static int access$3500(a reader) {
        return reader.line + 1;
    }

    private int peek() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            if (text.charAt(pos++) == '\n') {
                line++;
                lineStart = pos;
            }
        }
        if (pos == text.length()) {
            return 17;
        }
        char c = text.charAt(pos);
        int end = pos + 1;
        int kind;
        switch (c) {
        case '{': return 1;
        case '}': return 2;
        case '[': return 3;
        case ']': return 4;
        case '"':
        case '\'':
            while (end < text.length() && text.charAt(end) != c) {
                end += text.charAt(end) == '\\' ? 2 : 1;
            }
            end++;
            kind = c == '"' ? 9 : 8;
            break;
        default:
            while (end < text.length() && !Character.isWhitespace(text.charAt(end))
                    && "{}[]:,\"'".indexOf(text.charAt(end)) < 0) {
                end++;
            }
            // True, false, null and numbers all come out as unquoted strings here, where Gson
            // gives them kinds of their own.
            kind = 10;
        }
        while (end < text.length() && Character.isWhitespace(text.charAt(end))) {
            end++;
        }
        return end < text.length() && text.charAt(end) == ':' ? kind + 4 : kind;
    }

    // The next token's kind by name.
    public String f() {
        if (i == 0) {
            access$3400(this);
        }
        switch (i) {
        case 1: return "BEGIN_OBJECT";
        case 2: return "END_OBJECT";
        case 3: return "BEGIN_ARRAY";
        case 4: return "END_ARRAY";
        case 8: case 9: case 10: return "STRING";
        case 12: case 13: case 14: return "NAME";
        default: return "END_DOCUMENT";
        }
    }

    // The column of the next token, from 1.
    public int u() {
        return pos - lineStart + 1;
    }

    // Nothing is ever consumed, so the reader stays at the document's root.
    public String q() {
        return "$";
    }
}
