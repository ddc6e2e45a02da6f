/*
 * Value object whose equals and hashCode both use the three fields a, b and c, so instances with
 * equal fields match as map keys.
 */
package com.squareup.okhttp;

import java.net.InetSocketAddress;
import java.net.Proxy;

public final class k {
    a a;
    Proxy b;
    InetSocketAddress c;

    @Override
    public boolean equals(Object obj) {
        // Any object that is not a k, including null, is unequal.
        if (obj instanceof k) {
            k other = (k) obj;
            return a.equals(other.a)
                    &&
                    b.equals(other.b)
                    &&
                    c.equals(other.c);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + a.hashCode();
        result = 31 * result + b.hashCode();
        result = 31 * result + c.hashCode();
        return result;
    }
}
