/*
 * Exercises API.builder() against the engine folder: licence and log settings that end up in the
 * engine's log file, which builder serves an operate, refusal of an operate no builder knows, and
 * a clear error when the configured engine command exits at once. Each test builds its API from
 * its own builder and calls dispose in finally, so the engine it started is stopped before the
 * next test starts another.
 */
package com.dorvador.api.rpc;

import com.dorvador.api.API;
import com.dorvador.api.ApiException;
import com.dorvador.api.Operate;
import com.dorvador.api.opt.Common;
import com.dorvador.api.opt.DOM;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.dorvador.api.Samples.LICENCE;
import static com.dorvador.api.Samples.SAMPLE;
import static com.dorvador.api.Samples.STUBS;
import static org.junit.Assert.*;

/**
 * API.builder() and its settings on the stand-in engine; each test launches the engine and stops it.
 */
public class BuilderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** an operate that no builder supports */
    private static final Operate<Void, String> FOREIGN = new Operate<Void, String>() {
        public Type inputType() {
            return Void.class;
        }

        public Type outputType() {
            return String.class;
        }

        // The name is that of a real command, yet findBuilder refuses this operate while
        // Common.origin with the same name succeeds, so the name alone does not pick a builder.
        public String name() {
            return "dom.GetPageCount";
        }

        public String serialize(Void input) {
            return null;
        }

        public String deserialize(Object o) {
            return String.valueOf(o);
        }
    };

    /**
     * Builds with the given log level and file, then expects GetPageCount to give 0, since no
     * document is passed to build(). When fault is set, it also asks for page info at index 5, and
     * the resulting ApiException must carry code 3. Returns the log file's text as UTF-8.
     */
    private static String log(String level, File log, boolean fault) throws Exception {
        API.Builder builder = API.builder().root(STUBS).license("test", LICENCE).log(level, log);
        try (API api = builder.build()) {
            assertEquals(Integer.valueOf(0), api.call(DOM.GetPageCount));
            if (fault) {
                api.call(DOM.GetPageInfo, 5);
            }
        } catch (ApiException e) {
            assertEquals(3, e.getCode());
        } finally {
            // Runs after close and after any assertion failure, so the engine started through this
            // builder does not outlive the call.
            builder.dispose();
        }
        return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void engineLogFollowsLevelAndFile() throws Exception {
        String info = log("info", tmp.newFile("info.log"), false);
        assertTrue(info.contains("INFO Init"));
        assertTrue(info.contains("\"ProductName\":\"test\""));
        assertTrue(info.contains("INFO Invoke [1, dom.GetPageCount, ]"));
        String error = log("error", tmp.newFile("error.log"), true);
        assertFalse(error.contains("INFO"));
        // Index 5 is sent as page 6, hence No page 6. At level error the file holds no INFO lines.
        assertTrue(error.contains("ERROR Invoke fault 3: No page 6"));
    }

    @Test
    public void builderChosenOnFirstCallAndForeignOperatesRefused() throws Exception {
        // The typed operate and a raw origin command both resolve to FullApiBuilder, while FOREIGN
        // makes findBuilder throw NullPointerException.
        assertTrue(API.findBuilder(DOM.GetPageCount) instanceof FullApiBuilder);
        assertTrue(API.findBuilder(Common.origin("dom.GetPageCount")) instanceof FullApiBuilder);
        try {
            API.findBuilder(FOREIGN);
            fail("foreign operate found a builder");
        } catch (NullPointerException expected) {
        }
        API.Builder builder = API.builder().root(STUBS);
        try (API api = builder.build(SAMPLE)) {
            // After build the master is not yet a FullApiBuilder. It becomes one only once a
            // supported call has been made.
            assertFalse(api.master() instanceof FullApiBuilder);
            try {
                api.call(FOREIGN);
                fail("foreign operate called");
            } catch (ApiException e) {
                assertEquals("Unsupported this operate", e.getMessage());
            }
            assertEquals(Integer.valueOf(3), api.call(DOM.GetPageCount));
            assertTrue(api.master() instanceof FullApiBuilder);
        } finally {
            builder.dispose();
        }
    }

    @Test
    public void launchFailsClearlyWhenTheEngineExits() throws Exception {
        File dir = tmp.newFolder("bad");
        // The engine command is java -version, which prints its version and exits. The first call
        // must therefore fail with a message that mentions exited.
        Files.write(new File(dir, "launcher.properties").toPath(), "command=java -version\nhost=localhost\n".getBytes(StandardCharsets.UTF_8));
        API.Builder builder = API.builder().root(dir);
        try (API api = builder.build(SAMPLE)) {
            api.call(DOM.GetPageCount);
            fail("engine exited but the call went through");
        } catch (ApiException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("exited"));
        } finally {
            builder.dispose();
        }
        // A new builder on the engine folder still launches and answers, so the failed launch does
        // not block later ones.
        builder = API.builder().root(STUBS);
        try (API api = builder.build(SAMPLE)) {
            assertEquals(Integer.valueOf(3), api.call(DOM.GetPageCount));
        } finally {
            builder.dispose();
        }
    }
}
