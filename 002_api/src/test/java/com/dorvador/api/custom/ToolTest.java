/*
 * Exercises Tool's static checks and conversions against the engine and checks the output itself
 * with PDFBox and ImageIO, not only Tool's boolean results. Tool starts once for the class and
 * shuts down after it. The restart test shuts down in the middle and starts again, so later tests
 * still find Tool running. Page sizes follow from millimetres: the sample's first page is 210 mm
 * wide and its third 297 mm, converted at 25.4 mm per inch.
 */
package com.dorvador.api.custom;

import com.dorvador.api.API;
import com.dorvador.api.opt.Common;
import com.dorvador.api.opt.DOM;
import com.dorvador.api.opt.DOM.Export.Input.EmbedFontType;
import com.dorvador.api.opt.Signature;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static com.dorvador.api.Samples.LICENCE;
import static com.dorvador.api.Samples.SAMPLE;
import static com.dorvador.api.Samples.STUBS;
import static com.dorvador.api.Samples.copy;
import static org.junit.Assert.*;

public class ToolTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        Tool.start(STUBS, LICENCE, "test");
    }

    @AfterClass
    public static void shutdown() {
        Tool.shutdown();
    }

    /**
     * count goes through Extractor, so it also shows Extractor working on the engine that Tool
     * started.
     */
    private static int count(File ofd) throws Exception {
        try (Extractor e = Extractor.open(ofd)) {
            return e.count();
        }
    }

    @Test
    public void startsAgainAfterShutdownAndRefusesCallsBetween() throws Exception {
        assertEquals(3, count(SAMPLE));
        Tool.shutdown();
        try {
            // Between shutdown and start, calls fail with NotStartException instead of reaching a
            // stopped engine.
            Tool.toPDF(SAMPLE, tmp.newFile("a.pdf"));
            fail("no start");
        } catch (NotStartException expected) {
        }
        // Restarted so that the remaining tests find the engine running.
        Tool.start(STUBS, LICENCE, "test");
        assertEquals(3, count(SAMPLE));
    }

    @Test
    public void inspectPassesOrThrowsTheReport() throws Exception {
        assertTrue(Tool.inspect(SAMPLE));
        File broken = tmp.newFile("broken.ofd");
        // Copies the sample's zip entries except one page's content file, producing a document
        // that inspect must reject.
        try (ZipFile in = new ZipFile(SAMPLE); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(broken))) {
            for (ZipEntry e : Collections.list(in.entries())) {
                if (!e.getName().equals("Doc_0/Pages/Page_2/Content.xml")) {
                    out.putNextEntry(new ZipEntry(e.getName()));
                    out.write(org.apache.commons.io.IOUtils.toByteArray(in.getInputStream(e)));
                }
            }
        }
        try {
            Tool.inspect(broken);
            fail("broken file passed");
        } catch (InspectException e) {
            // The report travels in the exception's info map: Success is false, and Info names the
            // missing entry.
            assertEquals(false, e.getInfo().get("Success"));
            assertTrue(e.getInfo().get("Info").toString().contains("Missing Doc_0/Pages/Page_2/Content.xml"));
        }
    }

    @Test
    public void toPDFWritesEveryPageWithItsSizeAndText() throws Exception {
        File pdf = tmp.newFile("a.pdf");
        assertTrue(Tool.toPDF(SAMPLE, pdf));
        try (PDDocument d = Loader.loadPDF(pdf)) {
            assertEquals(3, d.getNumberOfPages());
            // 210 mm at 72 points per inch is 210 × 72 / 25.4 ≈ 595.3 pt; the third page gives 297
            // × 72 / 25.4 ≈ 841.9 pt.
            assertEquals(210 * 72 / 25.4, d.getPage(0).getMediaBox().getWidth(), 0.1);
            assertEquals(297 * 72 / 25.4, d.getPage(2).getMediaBox().getWidth(), 0.1);
            assertEquals("Sample Report", d.getDocumentInformation().getTitle());
            assertTrue(new PDFTextStripper().getText(d).contains("Hello OFD world"));
        }
        File embedded = tmp.newFile("b.pdf");
        // Embedding all fonts is recorded in the document information as the name All under
        // EmbedFontStrategy.
        assertTrue(Tool.toPDF(SAMPLE, EmbedFontType.all, embedded));
        try (PDDocument d = Loader.loadPDF(embedded)) {
            assertEquals("All", d.getDocumentInformation().getCOSObject().getNameAsString(COSName.getPDFName("EmbedFontStrategy")));
        }
    }

    @Test
    public void toImageWritesEachFormatAndRefusesOthers() throws Exception {
        for (String ext : new String[]{"jpg", "jpeg", "png", "bmp"}) {
            File dir = tmp.newFolder(ext);
            // The base name "p.ext" yields one file per page, numbered from 1 as p_1.ext. At 96
            // dpi, 210 mm is 793.7, rounded to 794 px, and 297 mm is 1122.5, rounded to 1123 px.
            assertTrue(Tool.toImage(SAMPLE, dir, "p." + ext, 96));
            BufferedImage first = ImageIO.read(new File(dir, "p_1." + ext));
            assertEquals(Math.round(210 * 96 / 25.4), first.getWidth());
            assertEquals(Math.round(297 * 96 / 25.4), ImageIO.read(new File(dir, "p_3." + ext)).getWidth());
        }
        for (String ext : new String[]{"tif", "tiff"}) {
            File dir = tmp.newFolder(ext);
            // TIFF puts every page in the single file p.ext, as three images; at 50 dpi the first
            // is 413 px wide (413.4 rounded).
            assertTrue(Tool.toImage(SAMPLE, dir, "p." + ext, 50));
            ImageReader r = ImageIO.getImageReadersByFormatName("tiff").next();
            r.setInput(ImageIO.createImageInputStream(new File(dir, "p." + ext)));
            assertEquals(3, r.getNumImages(true));
            assertEquals(Math.round(210 * 50 / 25.4), r.getWidth(0));
        }
        try {
            // Formats outside jpg, jpeg, png, bmp, tif and tiff are refused with
            // IllegalArgumentException.
            Tool.toImage(SAMPLE, tmp.newFolder("gif"), "p.gif", 96);
            fail("gif accepted");
        } catch (IllegalArgumentException expected) {
        }
        // The engine still answers after the refused request.
        assertEquals(3, count(SAMPLE));
    }

    @Test
    public void verifyTellsTrueFalseAndUnknown() throws Exception {
        // The untouched sample holds one seal, which verifies as True.
        List<Tool.Result> results = Tool.verify(SAMPLE);
        assertEquals(1, results.size());
        assertEquals(Tool.Code.True, results.get(0).getCode());

        File changed = copy(tmp);
        try (API api = API.builder().root(STUBS).build(changed)) {
            DOM.Replace.Input replace = new DOM.Replace.Input();
            // Replacing "Hello" with "Bye" changes one run of signed content. Signing with
            // sign=false then adds a second entry, which verify reports as Unknown.
            replace.setSource(Collections.singletonList(new DOM.Replace.Input.Source("Hello")));
            replace.setTarget("Bye");
            assertEquals(Integer.valueOf(1), api.call(DOM.Replace, replace));
            Signature.Sign.Input stamp = new Signature.Sign.Input();
            stamp.setOesName("Test OES");
            stamp.setSign(false);
            api.call(Signature.Sign, stamp);
            // Saved before closing, so verify reads the changed file.
            api.call(Common.Save);
        }
        results = Tool.verify(changed);
        assertEquals(Tool.Code.False, results.get(0).getCode());
        // The first seal no longer matches, and its message names Page 1.
        assertTrue(results.get(0).getMessage().contains("Page 1"));
        assertEquals(Tool.Code.Unknown, results.get(1).getCode());
        assertFalse(results.get(1).getCode().isOK());
    }

    @Test
    public void getSignInfoDescribesTheSeal() throws Exception {
        List<Map<String, Object>> infos = Tool.getSignInfo(SAMPLE).getSignInfos();
        assertEquals(1, infos.size());
        assertEquals("Seal", infos.get(0).get("Type"));
        assertEquals("Sample OES", infos.get(0).get("Provider"));
        // PageIndex arrives as a Double.
        assertEquals(1.0, infos.get(0).get("PageIndex"));
        assertEquals(true, infos.get(0).get("Signed"));
    }

    @Test
    public void codeFindIgnoresCaseAndGivesNullForOthers() {
        // find ignores case and returns null for unknown names and for null.
        assertEquals(Tool.Code.True, Tool.Code.find("TRUE"));
        assertEquals(Tool.Code.Unknown, Tool.Code.find("unknown"));
        assertNull(Tool.Code.find("maybe"));
        assertNull(Tool.Code.find(null));
        assertTrue(Tool.Code.True.isOK());
    }
}
