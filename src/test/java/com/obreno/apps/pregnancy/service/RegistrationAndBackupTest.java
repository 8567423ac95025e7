/*
 * Checks that the registration record is posted over HTTP and the server's reply is returned, and
 * that the backup agent registers a helper for the user preference file. A throwaway local HTTP
 * server answers with a chosen status code. This lets one test cover success, a server error and a
 * refused connection in turn.
 */
package com.obreno.apps.pregnancy.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.backup.BackupHelper;
import android.content.pm.ApplicationInfo;

import com.obreno.apps.pregnancy.d.ConfigFactory;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RegistrationAndBackupTest {

    /** The registration_url setting names this machine. */
    private static HttpServer serve(int status) throws IOException {
        // The port is fixed, so every call binds the same address. Each server must therefore be
        // stopped before the next one is started, which is why every use stops it in a finally
        // block.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 48080), 0);
        server.createContext("/register", exchange -> {
            // The reply echoes the request body behind "received ". The test can then assert the
            // exact JSON text the extractor sent.
            byte[] reply = ("received " + IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            // The status code is chosen by the caller. With 500, the extractor must throw an
            // IOException whose message contains that code.
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void theRecordIsPostedAndTheReplyReturned() throws Exception {
        JsonExtractor extractor = ConfigFactory.getConfig().getJsonExtractor();
        HttpServer server = serve(200);
        try {
            assertEquals("received {\"email\":\"a@b.example\"}", extractor.parseString(new JSONObject().put("email", "a@b.example")));
        } finally {
            server.stop(0);
        }
        server = serve(500);
        try {
            extractor.parseString(new JSONObject());
            fail();
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("500"));
        } finally {
            server.stop(0);
        }
        // The server is stopped by now, so the connection fails and this must also surface as an
        // IOException.
        try {
            extractor.parseString(new JSONObject());
            fail("nothing listens now");
        } catch (IOException expected) {
        }
    }

    @Test
    public void theBackupAgentBacksUpTheUserPreferences() {
        ApplicationInfo app = RuntimeEnvironment.getApplication().getApplicationInfo();
        assertEquals(CloudBackupAgent.class.getName(), app.backupAgentName);
        CloudBackupAgent agent = new CloudBackupAgent();
        // The agent is given the application as its base context through reflection. Its onCreate
        // needs a context before it can set up its helpers.
        ReflectionHelpers.callInstanceMethod(agent, "attach", ReflectionHelpers.ClassParameter.from(
                android.content.Context.class, RuntimeEnvironment.getApplication()));
        agent.onCreate();
        // This reads the helper map inside the agent's dispatcher. The helper stored under "prefs"
        // must name "user_preferences" as its first file.
        Map<String, BackupHelper> helpers = ReflectionHelpers.getField(ReflectionHelpers.getField(agent, "mDispatcher"), "mHelpers");
        String[] files = ReflectionHelpers.getField(helpers.get("prefs"), "mPrefGroups");
        assertEquals("user_preferences", files[0]);
    }
}
