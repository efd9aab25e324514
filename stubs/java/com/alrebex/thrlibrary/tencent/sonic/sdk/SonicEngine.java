// Stand-in for an outside web-session engine that cannot be had here,
// written from its callers in this project.
package com.alrebex.thrlibrary.tencent.sonic.sdk;

/** Process-wide engine; holds the runtime and makes sessions. */
public class SonicEngine {

    private static SonicEngine instance;

    private final SonicRuntime runtime;

    private SonicEngine(SonicRuntime runtime) {
        this.runtime = runtime;
    }

    public static synchronized boolean isCreated() {
        return null != instance;
    }

    /**
     * The config argument is dropped and only the runtime is kept, unlike the engine this
     * imitates, which keeps the config with its instance.
     */
    public static synchronized SonicEngine createInstance(SonicRuntime runtime, SonicConfig config) {
        if (null == instance) {
            instance = new SonicEngine(runtime);
        }
        return instance;
    }

    public static synchronized SonicEngine getInstance() {
        if (null == instance) {
            throw new IllegalStateException("SonicEngine.createInstance was not called");
        }
        return instance;
    }

    /** Makes a session for the URL; it starts loading at once. */
    public SonicSession createSession(String url, SonicSessionConfig config) {
        SonicSession session = new SonicSession(url, config, runtime);
        session.start();
        return session;
    }
}
