// Stand-in for an outside web-session engine that cannot be had here,
// written from its callers in this project.
package com.alrebex.thrlibrary.tencent.sonic.sdk;

/** Engine-wide configuration; the callers set nothing on it. */
public class SonicConfig {

    private SonicConfig() {
    }

    public static class Builder {

        public SonicConfig build() {
            return new SonicConfig();
        }
    }
}
