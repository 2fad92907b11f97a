/*
 * Runs Extractor against the engine in the test program directory: page count, metadata and
 * outline, the text of a page or a rectangle, and attachment export. Extractor starts once for the
 * class and shuts down after it. Each test opens its document in try-with-resources, so the
 * document is closed even when an assertion fails. The attachment test changes only a temporary
 * copy of the sample.
 */
package com.dorvador.api.custom;

import com.dorvador.api.API;
import com.dorvador.api.ApiException;
import com.dorvador.api.opt.Common;
import com.dorvador.api.opt.DOM;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import static com.dorvador.api.Samples.LICENCE;
import static com.dorvador.api.Samples.SAMPLE;
import static com.dorvador.api.Samples.STUBS;
import static com.dorvador.api.Samples.copy;
import static org.junit.Assert.*;

public class ExtractorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        Extractor.start(STUBS, LICENCE, "test");
    }

    @AfterClass
    public static void shutdown() {
        Extractor.shutdown();
    }

    @Test
    public void countsPages() throws Exception {
        try (Extractor e = Extractor.open(SAMPLE)) {
            assertEquals(3, e.count());
        }
    }

    @Test
    public void readsMetadataAndOutline() throws Exception {
        try (Extractor e = Extractor.open(SAMPLE)) {
            Map<String, ?> metadata = e.metadata();
            assertEquals("Sample Report", metadata.get("Title"));
            assertEquals("Finance", metadata.get("Department"));
            Map<String, ?> outline = e.semantic();
            // Outline keys come in document order; the number for Results arrives as a Double.
            assertEquals(Arrays.asList("Introduction", "Results", "Summary"), Arrays.asList(outline.keySet().toArray()));
            assertEquals(2.0, outline.get("Results"));
        }
    }

    @Test
    public void readsTextOfAPageAndOfARectangle() throws Exception {
        try (Extractor e = Extractor.open(SAMPLE)) {
            // Page indexes are zero-based: 1 is the sample's second page, whose two lines join
            // with a newline.
            assertEquals("Results are good\nTotal amount 42.00", e.text(1));
            // Only text inside the rectangle comes back, keyed by the text and mapped to a
            // four-number box.
            Map<String, float[]> selected = e.SelectText(0, new Common.Rect(0, 35, 200, 10));
            assertEquals(1, selected.size());
            assertArrayEquals(new float[]{20, 40, 150, 8}, selected.get("Invoice number 12345"), 0.001f);
            try {
                // A null rectangle is rejected as an ApiException rather than a
                // NullPointerException.
                e.SelectText(0, null);
                fail("null rect accepted");
            } catch (ApiException expected) {
            }
        }
    }

    @Test
    public void exportsAttachmentsAndSkipsNamesLeavingDir() throws Exception {
        File doc = copy(tmp);
        File outside = tmp.newFile("payload.txt");
        Files.write(outside.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        try (API api = API.builder().root(STUBS).build(doc)) {
            DOM.AddAttachment.Input add = new DOM.AddAttachment.Input();
            add.setFileName(outside.getAbsolutePath());
            // The title "../evil", with the payload's .txt extension, would resolve from the
            // export folder to evil.txt one level up, in the temporary root.
            add.setTitle("../evil");
            assertTrue(api.call(DOM.AddAttachment, add));
            // Saving writes the new attachment into the copy before Extractor reopens it.
            api.call(Common.Save);
        }
        File dir = new File(tmp.getRoot(), "out");
        try (Extractor e = Extractor.open(doc)) {
            // Only the sample's two attachments are exported; the entry whose name leaves the
            // folder is skipped.
            assertEquals(Arrays.asList("notes.txt", "data.csv"), e.attachment(dir));
        }
        assertEquals("Notes for the sample document.\n",
                new String(Files.readAllBytes(new File(dir, "notes.txt").toPath()), StandardCharsets.UTF_8));
        // Nothing was written outside the export folder.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }
}
