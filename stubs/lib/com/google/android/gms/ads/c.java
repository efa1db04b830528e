package com.google.android.gms.ads;

/**
 * Stand-in for Google's ad request; built by c.a: new c.a().a().
 */
public class c {

    public static class a {
        public c a() {
            return new c();
        }
    }
}
