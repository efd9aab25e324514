/*
 * Checks EventAgent's upload of events to the AdServer's /sdk_analytics. A single submitted event
 * arrives as is. Events that fail while the server is down pile up in temp_log_file until the
 * twentieth sends them all in one request. init resends batch files whose names contain _unsend_
 * and deletes each once it is uploaded. setUp puts a new zero counter into the static unsentCount,
 * so no count left by an earlier test carries into the next.
 */
package com.alrebex.tools.eventagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alrebex.SdkTestSupport;
import com.alrebex.tools.PrefsUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class EventAgentTest {

    private AdServer server;
    private Context context;
    private File logDir;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.startApp();
        SdkTestSupport.field(EventAgent.class, "unsentCount").set(null, new java.util.concurrent.atomic.AtomicInteger());
        context = RuntimeEnvironment.getApplication();
        logDir = new File(context.getFilesDir(), "log");
        server = AdServer.start();
        server.clearEvents();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<String> unsentFiles() {
        // list gives null while the log folder does not exist yet, which counts as no batch files.
        String[] names = logDir.list((dir, name) -> name.contains("_unsend_"));
        return names == null ? Collections.<String>emptyList() : java.util.Arrays.asList(names);
    }

    private long lines(File file) {
        try {
            // A missing file counts as zero lines, so the await below may start before the first
            // write.
            return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).size() : 0;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void submittedEventReachesTheStatsServer() throws Exception {
        EventAgent.submitEvent("100004", new JSONObject().put("unit_id", "1001"));

        SdkTestSupport.await("the event", () -> server.events().size() == 1);
        JSONObject event = server.events().get(0);
        assertEquals("100004", event.getString("key"));
        assertEquals("1001", new JSONObject(event.getString("value")).getString("unit_id"));
    }

    @Test
    public void failedEventsAreCachedAndTheTwentiethRotatesAnAcceptedBatchAway() throws Exception {
        EventAgent.init(context, "key-1");
        // Waits for init's own upload to finish so it does not mix with the batch below.
        SdkTestSupport.await("the first init's upload", () -> unsentFiles().isEmpty());
        PrefsUtil.putLong(context, EventAgent.spuName, EventAgent.maxSendLastTimeKey, System.currentTimeMillis());
        File temp = new File(logDir, "temp_log_file");
        // With the server stopped, every submit fails, which is what leaves the events in the temp
        // file.
        server.stop();

        // Keys run from 10000 for i = 0 to 100018 for i = 18, nineteen events in all.
        for (int i = 0; i < 19; i++) {
            EventAgent.submitEvent("1000" + i, new JSONObject());
        }
        SdkTestSupport.await("19 cached events", () -> lines(temp) == 19);
        // Nineteen cached events are not yet enough to rotate the temp file into a batch file.
        assertTrue(unsentFiles().isEmpty());

        // A new instance counts hits from zero, so the single /sdk_analytics hit below covers only
        // uploads after this restart.
        server = AdServer.start();
        EventAgent.trackEvent("100019", null);

        SdkTestSupport.await("the batch", () -> server.events().size() == 20);
        // One hit means the nineteen cached events and the new one went up in a single request.
        assertEquals(1, server.hits("/sdk_analytics"));
        SdkTestSupport.await("the uploaded file's removal", () -> unsentFiles().isEmpty());
        assertFalse(temp.exists());
    }

    @Test
    public void initResendsRotatedBatches() throws Exception {
        // mkdirs gives false when the folder already exists, so this expects a fresh files folder.
        assertTrue(logDir.mkdirs());
        File batch = new File(logDir, "curr_log_file_unsend_1");
        Files.write(batch.toPath(), "{\"key\":\"100005\"}\n{\"key\":\"100006\"}\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(logDir, "temp_log_file").toPath(), "{\"key\":\"100004\"}\n".getBytes(StandardCharsets.UTF_8));

        EventAgent.init(context, "key-1");

        // Three events: the two in the batch file plus the one in the live temp file.
        SdkTestSupport.await("the resent batch and the live file", () -> server.events().size() == 3);
        SdkTestSupport.await("the uploaded files' removal", () -> unsentFiles().isEmpty());

        // Within 5 minutes of that resend, another init sends nothing.
        File later = new File(logDir, "curr_log_file_unsend_2");
        Files.write(later.toPath(), "{\"key\":\"100007\"}\n".getBytes(StandardCharsets.UTF_8));
        EventAgent.init(context, "key-1");
        Thread.sleep(1000);
        assertTrue(later.exists());
        // The live file, rotated by init, was sent once.
        assertEquals(3, server.events().size());
    }
}
