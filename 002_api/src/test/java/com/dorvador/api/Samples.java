package com.dorvador.api;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The stand-in engine's program directory and its sample, for the tests.
 */
public final class Samples {
    public static final File STUBS = new File("../stubs");
    public static final File SAMPLE = new File(STUBS, "sample.ofd");
    public static final File LICENCE = new File(STUBS, "licence.lic");

    /** a builder on the stand-in engine for a test class, disposed (the engine stopped) after it */
    public static class Engine extends ExternalResource {
        public API.Builder builder;

        @Override
        protected void before() {
            builder = API.builder().root(STUBS).license("test", LICENCE);
        }

        @Override
        protected void after() {
            builder.dispose();
        }
    }

    /** a fresh copy of the sample */
    public static File copy(TemporaryFolder tmp) throws IOException {
        File f = File.createTempFile("doc", ".ofd", tmp.getRoot());
        Files.copy(SAMPLE.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return f;
    }
}
