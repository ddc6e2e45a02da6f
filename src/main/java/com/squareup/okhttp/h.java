/*
 * Compares and hashes by all three fields; a() exposes only the first, and equal instances share a
 * hash code because both methods use the same fields.
 */
package com.squareup.okhttp;

import java.security.cert.Certificate;
import java.util.List;

public final class h {
    private String a;
    private List<Certificate> b;
    private List<Certificate> c;

    public String a() {
        return a;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof h)) return false;
        h that = (h) o;
        return a.equals(that.a)
                &&
                b.equals(that.b)
                &&
                c.equals(that.c);
    }

    @Override
    public int hashCode() {
        // Starts at 17 and folds in each field as 31 * total + hash.
        int result = 17;
        result = 31 * result + a.hashCode();
        result = 31 * result + b.hashCode();
        result = 31 * result + c.hashCode();
        return result;
    }
}
