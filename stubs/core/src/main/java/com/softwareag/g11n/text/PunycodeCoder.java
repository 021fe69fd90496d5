// Stand-in for the vendor's com.softwareag.g11n.text.PunycodeCoder: encodes names into a form made
// of plain characters only, with the Punycode algorithm of RFC 3492, and back.
// A name that holds only plain characters is left as it is. An encoded name carries the prefix
// "xn--" ("xn__" in Java mode), followed by the RFC 3492 string.
// Plain characters are the ASCII characters; in Java mode only ASCII letters and digits (the
// count of code points then starts at 0 instead of 128), so that an encoded name is fit for a
// Java identifier or package name. Characters added with
// addUnencodedCharacter count as plain in both modes.
package com.softwareag.g11n.text;

import java.text.ParseException;

public class PunycodeCoder {

    private static final int BASE = 36;
    private static final int TMIN = 1;
    private static final int TMAX = 26;
    private static final int SKEW = 38;
    private static final int DAMP = 700;
    private static final int INITIAL_BIAS = 72;

    private boolean javaMode;
    private final StringBuilder unencoded = new StringBuilder();

    public PunycodeCoder() {
    }

    public void setJavaMode(boolean javaMode) {
        this.javaMode = javaMode;
    }

    public void addUnencodedCharacter(char c) {
        if (unencoded.indexOf(String.valueOf(c)) < 0)
            unencoded.append(c);
    }

    private String prefix() {
        return javaMode ? "xn__" : "xn--";
    }

    /** The first code point counted from: in Java mode ASCII characters are encoded too. */
    private int initialN() {
        return javaMode ? 0 : 0x80;
    }

    private char delimiter() {
        return javaMode ? '_' : '-';
    }

    private boolean isBasic(int c) {
        if (c < 0x80 && unencoded.indexOf(String.valueOf((char) c)) >= 0)
            return true;
        if (javaMode)
            return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
        return c < 0x80;
    }

    /** True when the string has the encoded form: the prefix and a decodable remainder. */
    public boolean isEncoded(String s) {
        if (s == null || !s.startsWith(prefix()))
            return false;
        try {
            decodePunycode(s.substring(prefix().length()));
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    public String encode(String s) throws ParseException {
        int[] input = s.codePoints().toArray();
        StringBuilder out = new StringBuilder();
        for (int c : input) {
            if (isBasic(c))
                out.appendCodePoint(c);
        }
        int b = out.length();
        int h = b;
        if (h == input.length)
            return s;
        if (b > 0)
            out.append(delimiter());

        int n = initialN();
        int delta = 0;
        int bias = INITIAL_BIAS;
        while (h < input.length) {
            int m = Integer.MAX_VALUE;
            for (int c : input) {
                if (!isBasic(c) && c >= n && c < m)
                    m = c;
            }
            if ((long) (m - n) * (h + 1) > Integer.MAX_VALUE - delta)
                throw new ParseException("overflow encoding " + s, 0);
            delta += (m - n) * (h + 1);
            n = m;
            for (int c : input) {
                if ((c < n || isBasic(c)) && ++delta == 0)
                    throw new ParseException("overflow encoding " + s, 0);
                if (c == n && !isBasic(c)) {
                    int q = delta;
                    for (int k = BASE;; k += BASE) {
                        int t = k <= bias ? TMIN : (k >= bias + TMAX ? TMAX : k - bias);
                        if (q < t)
                            break;
                        out.append(digit(t + (q - t) % (BASE - t)));
                        q = (q - t) / (BASE - t);
                    }
                    out.append(digit(q));
                    bias = adapt(delta, h + 1, h == b);
                    delta = 0;
                    h++;
                }
            }
            delta++;
            n++;
        }
        return prefix() + out;
    }

    /** Decodes an encoded string; a string without the prefix is returned unchanged. */
    public String decode(String s) throws ParseException {
        if (s == null || !s.startsWith(prefix()))
            return s;
        return decodePunycode(s.substring(prefix().length()));
    }

    private String decodePunycode(String s) throws ParseException {
        int n = initialN();
        int i = 0;
        int bias = INITIAL_BIAS;
        int d = s.lastIndexOf(delimiter());
        StringBuilder out = new StringBuilder();
        if (d > 0) {
            for (int j = 0; j < d; j++) {
                char c = s.charAt(j);
                if (!isBasic(c))
                    throw new ParseException("not a plain character: " + c, j);
                out.append(c);
            }
            d++;
        } else {
            d = 0;
        }
        int[] output = out.codePoints().toArray();
        int len = output.length;
        int pos = d;
        while (pos < s.length()) {
            int oldi = i;
            int w = 1;
            for (int k = BASE;; k += BASE) {
                if (pos >= s.length())
                    throw new ParseException("truncated input", pos);
                int digit = digitValue(s.charAt(pos++));
                if (digit < 0)
                    throw new ParseException("bad digit", pos - 1);
                if (digit > (Integer.MAX_VALUE - i) / w)
                    throw new ParseException("overflow", pos - 1);
                i += digit * w;
                int t = k <= bias ? TMIN : (k >= bias + TMAX ? TMAX : k - bias);
                if (digit < t)
                    break;
                if (w > Integer.MAX_VALUE / (BASE - t))
                    throw new ParseException("overflow", pos - 1);
                w *= BASE - t;
            }
            bias = adapt(i - oldi, len + 1, oldi == 0);
            if (i / (len + 1) > Integer.MAX_VALUE - n)
                throw new ParseException("overflow", pos);
            n += i / (len + 1);
            i %= len + 1;
            if (isBasic(n) || n > Character.MAX_CODE_POINT)
                throw new ParseException("bad code point", pos);
            int[] grown = new int[len + 1];
            System.arraycopy(output, 0, grown, 0, i);
            grown[i] = n;
            System.arraycopy(output, i, grown, i + 1, len - i);
            output = grown;
            len++;
            i++;
        }
        return new String(output, 0, len);
    }

    private static int adapt(int delta, int numPoints, boolean firstTime) {
        delta = firstTime ? delta / DAMP : delta / 2;
        delta += delta / numPoints;
        int k = 0;
        while (delta > ((BASE - TMIN) * TMAX) / 2) {
            delta /= BASE - TMIN;
            k += BASE;
        }
        return k + (BASE - TMIN + 1) * delta / (delta + SKEW);
    }

    private static char digit(int d) {
        return (char) (d < 26 ? 'a' + d : '0' + d - 26);
    }

    private static int digitValue(char c) {
        if (c >= '0' && c <= '9')
            return c - '0' + 26;
        if (c >= 'a' && c <= 'z')
            return c - 'a';
        if (c >= 'A' && c <= 'Z')
            return c - 'A';
        return -1;
    }
}
