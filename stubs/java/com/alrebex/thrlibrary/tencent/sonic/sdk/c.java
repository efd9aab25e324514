// Stand-in for an outside web-session engine that cannot be had here,
// written from its callers in this project.
package com.alrebex.thrlibrary.tencent.sonic.sdk;

/** Engine-wide configuration; the callers set nothing on it. */
public class c {

    private c() {
    }

    public static class b {

        public c build() {
            return new c();
        }
    }
}
