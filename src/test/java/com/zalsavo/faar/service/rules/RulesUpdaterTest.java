/*
 * Runs the rules updater three times against the test server and checks the stored version and the
 * rules file after each run. It starts with the served rules file, then a replacement body, then
 * an empty body. The updater is built directly with a downloader using a client with fixed
 * credentials, a config store pointing at the test server, and the rules preferences that hold
 * both the version and the external file name. The first two runs must store the body and its
 * ETag. The empty body must leave the previous version and file in place.
 */
package com.zalsavo.faar.service.rules;

import static org.junit.Assert.assertEquals;

import com.zalsavo.faar.FaarTestSupport;
import com.zalsavo.faar.service.ConfigStore;
import com.zalsavo.faar.service.user.data.CredentialsSource;
import com.zalsavo.faar.service.rest.http.AuthenticatedHttpClient;
import com.zalsavo.gojira.rulesengine.RuleEngineConfig;
import com.zalsavo.gojira.rulesengine.RulesSharedPrefrencesWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The rules file is downloaded and swapped in with its ETag as version; rejected rules are rolled back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a plain Application: the app's own starts ProfilePassport
public class RulesUpdaterTest {
    private FaarTestSupport support;
    private RulesSharedPrefrencesWrapper prefs;
    private RulesUpdater updater;

    @Before
    public void setUp() throws Exception {
        support = new FaarTestSupport();
        prefs = new RulesSharedPrefrencesWrapper(support.context);
        // Fixed credentials for the authenticated client, so downloads do not depend on a stored
        // user.
        CredentialsSource credentials = new CredentialsSource() {
            @Override
            public String getUsername() {
                return "user@users.example";
            }

            @Override
            public String getPassword() {
                return "secret";
            }
        };
        // The config store's base URL points at the test server, so the downloader's rules request
        // lands on its service/rest/v4/rules resource.
        updater = new RulesUpdater(support.context, new RuleEngineConfig(support.context),
                new RulesDownloader(new AuthenticatedHttpClient("127.0.0.1", credentials).getClient()),
                new ConfigStore(support.server.url() + "service/rest/v4/"), prefs);
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * Recomputes the expected ETag for a body: Arrays.hashCode of its UTF-8 bytes in hex, wrapped
     * in double quotes. For the one-byte body "a" the hash is 31 + 97 = 128, giving "80" in
     * quotes. The stored version keeps the quotes.
     */
    private static String etag(String body) {
        return "\"" + Integer.toHexString(Arrays.hashCode(body.getBytes(StandardCharsets.UTF_8))) + "\"";
    }

    private String rules() throws Exception {
        // Reads back the rules file the updater wrote at the external path kept in the
        // preferences.
        return new String(Files.readAllBytes(new File(prefs.getExternalRulesFilename()).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void newRulesReplaceTheOldAndInvalidRulesAreRolledBack() throws Exception {
        // The first expected body is the file the test server serves for the rules resource.
        String first = new String(Files.readAllBytes(new File(support.root, "service/rest/v4/rules").toPath()),
                StandardCharsets.UTF_8);
        updater.update();
        assertEquals(etag(first), prefs.getRulesVersion());
        assertEquals(first, rules());
        // The download sends platform=android as its only query parameter.
        assertEquals("platform=android", support.lastRequest("GET", "rules").query);

        String second = "{\"version\":2,\"rules\":[]}";
        support.serve("rules", second);
        updater.update();
        assertEquals(etag(second), prefs.getRulesVersion());
        assertEquals(second, rules());

        // An empty body is rejected, so both the version and the file must still hold the second
        // rules.
        support.serve("rules", "");
        updater.update();
        assertEquals(etag(second), prefs.getRulesVersion());
        assertEquals(second, rules());
    }
}
