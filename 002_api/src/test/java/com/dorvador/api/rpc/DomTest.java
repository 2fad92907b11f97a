/*
 * Drives the DOM operates end to end through a single engine started for the whole class. The
 * tests read page sizes, metadata, attachments and text, and they change documents by replace,
 * split, insert, merge, catalog pages and templates. Tests that modify a document open copy(tmp)
 * rather than SAMPLE. Results written to files are checked by opening them again, through the
 * engine or, for PDFs, with PDFBox.
 */
package com.dorvador.api.rpc;

import com.dorvador.api.API;
import com.dorvador.api.Samples;
import com.dorvador.api.opt.Common;
import com.dorvador.api.opt.DOM;
import com.dorvador.api.opt.DOM.GetCustomTags.Mode;
import com.dorvador.api.opt.Form;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import static com.dorvador.api.Samples.SAMPLE;
import static com.dorvador.api.Samples.copy;
import static org.junit.Assert.*;

/**
 * The DOM operates through API.builder(), on the stand-in engine.
 */
public class DomTest {
    /**
     * Shared by every test in the class. Each test builds and closes its own API from
     * engine.builder.
     */
    @ClassRule
    public static Samples.Engine engine = new Samples.Engine();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Counts the pages of a PDF written by the engine, read with PDFBox.
     */
    private static int pages(File pdf) throws Exception {
        try (PDDocument d = Loader.loadPDF(pdf)) {
            return d.getNumberOfPages();
        }
    }

    /**
     * Returns one entry per page in range: the 1-based page number, a colon and the first line of
     * the page's text, e.g. 2:Results are good.
     */
    private static List<String> texts(API api, Common.Range range) throws Exception {
        List<String> l = new ArrayList<>();
        for (DOM.GetDocumentText.Output o : api.call(DOM.GetDocumentText, range)) {
            l.add(o.getPageIndex() + ":" + o.getPageText().split("\n")[0]);
        }
        return l;
    }

    @Test
    public void pageSizes() throws Exception {
        try (API api = engine.builder.build(SAMPLE)) {
            // Index 2 is the third page. It is 297 by 210, while the first page is 210 wide.
            DOM.GetPageInfo.Output last = api.call(DOM.GetPageInfo, 2);
            assertEquals(297f, last.getWidth(), 0.01f);
            assertEquals(210f, last.getHeight(), 0.01f);
            List<DOM.GetPageInfo.Output> all = api.call(DOM.GetAllPageInfo);
            assertEquals(3, all.size());
            assertEquals(210f, all.get(0).getWidth(), 0.01f);
        }
    }

    @Test
    public void metadataParts() throws Exception {
        try (API api = engine.builder.build(SAMPLE)) {
            Common.Metadata standard = api.call(DOM.GetStandardMetadata);
            assertEquals("Jane Doe", standard.value("Author"));
            // Custom entries such as Department appear only in GetCustomMetadata, not among the
            // standard names.
            assertFalse(standard.names().contains("Department"));
            // Map equality ignores order, so this checks only the two custom keys and their
            // values.
            assertEquals(new LinkedHashMap<String, Object>() {{
                put("Department", "Finance");
                put("Reviewed", "yes");
            }}, api.call(DOM.GetCustomMetadata).toMap());
        }
    }

    @Test
    public void attachmentsAddedAndRemovedAreKeptBySave() throws Exception {
        File doc = copy(tmp);
        File saved = new File(tmp.getRoot(), "saved.ofd");
        File added = tmp.newFile("report.txt");
        Files.write(added.toPath(), "report".getBytes(StandardCharsets.UTF_8));
        try (API api = engine.builder.build(doc)) {
            // The document starts with two attachments. The one at index 1 is named data and is
            // marked not visible.
            assertEquals(Integer.valueOf(2), api.call(DOM.GetAttachmentCount));
            DOM.GetAttachmentInfo.Output.Attachment data = api.call(DOM.GetAttachmentInfo).getAttachments().get(1);
            assertEquals("data", data.getName());
            assertEquals(Integer.valueOf(1), data.getIndex());
            assertEquals(false, data.getVisible());
            DOM.ExportAttachment.Input export = new DOM.ExportAttachment.Input();
            export.setIndex(1);
            export.setFileName(new File(tmp.getRoot(), "data.csv").getAbsolutePath());
            assertTrue(api.call(DOM.ExportAttachment, export));
            // The exported file must be exactly as long as the Size reported for the attachment.
            assertEquals(data.getSize(), new File(tmp.getRoot(), "data.csv").length(), 0);
            // An index with no attachment gives false rather than a fault.
            export.setIndex(5);
            assertFalse(api.call(DOM.ExportAttachment, export));

            DOM.AddAttachment.Input add = new DOM.AddAttachment.Input();
            add.setFileName(added.getAbsolutePath());
            assertTrue(api.call(DOM.AddAttachment, add));
            // A file that does not exist is refused with false.
            add.setFileName(new File(tmp.getRoot(), "none.txt").getAbsolutePath());
            assertFalse(api.call(DOM.AddAttachment, add));
            // Save writes the added report into doc itself. The removal that follows is kept only
            // in saved, because it is written with SaveTo.
            assertTrue(api.call(Common.Save));
            DOM.RemoveAttachment.Input remove = new DOM.RemoveAttachment.Input();
            remove.setRange(new Common.Range().add(0));
            assertTrue(api.call(DOM.RemoveAttachment, remove));
            assertTrue(api.call(Common.SaveTo, saved));
        }
        try (API api = engine.builder.build(doc)) {
            // On reopening, doc has three attachments with report at index 2, so the later removal
            // did not reach this file.
            DOM.GetAttachmentInfo.Output.Attachment report = api.call(DOM.GetAttachmentInfo).getAttachments().get(2);
            assertEquals("report", report.getName());
            assertEquals("txt", report.getFormat());
        }
        try (API api = engine.builder.build(saved)) {
            // saved lost the first attachment, so data moved to index 0 and the count is 2 again,
            // report included.
            assertEquals("data", api.call(DOM.GetAttachmentInfo).getAttachments().get(0).getName());
            assertEquals(Integer.valueOf(2), api.call(DOM.GetAttachmentCount));
        }
    }

    @Test
    public void replaceCountsEveryReplacement() throws Exception {
        try (API api = engine.builder.build(copy(tmp))) {
            DOM.Replace.Input replace = new DOM.Replace.Input();
            replace.setSource(Arrays.asList(new DOM.Replace.Input.Source("e"), new DOM.Replace.Input.Source("Total")));
            replace.setTarget("E");
            // Every occurrence of each source counts towards the result. The match is case
            // sensitive: on page 2, Results are good becomes REsults arE good.
            assertEquals(Integer.valueOf(13), api.call(DOM.Replace, replace));
            assertEquals(Collections.singletonList("2:REsults arE good"), texts(api, new Common.Range().add(1)));
        }
    }

    @Test
    public void splitWritesPdfsOfStepPages() throws Exception {
        try (API api = engine.builder.build(SAMPLE)) {
            DOM.Split.Input split = new DOM.Split.Input();
            split.setDestDir(tmp.getRoot().getAbsolutePath());
            split.setDestType("pdf");
            split.setName("part");
            split.setStep(2);
            // Step 2 over three pages gives two files named Name_k.pdf. part_1 holds pages 1 and
            // 2, and part_2 holds page 3.
            assertEquals(Integer.valueOf(2), api.call(DOM.Split, split));
        }
        assertEquals(2, pages(new File(tmp.getRoot(), "part_1.pdf")));
        assertEquals(1, pages(new File(tmp.getRoot(), "part_2.pdf")));
    }

    @Test
    public void insertAndMergePlacePagesOfAnotherFile() throws Exception {
        try (API api = engine.builder.build(copy(tmp))) {
            DOM.InsertDocument.Input insert = new DOM.InsertDocument.Input();
            insert.setOtherFile(SAMPLE.getAbsolutePath());
            // InsertIndex 1 puts the new page before the first page. Range add(2) picks the
            // 297-wide third page of SAMPLE, which then becomes page index 0.
            insert.setInsertIndex(1);
            insert.setRangeType(DOM.RangeType.range);
            insert.setRange(new Common.Range().add(2));
            assertTrue(api.call(DOM.InsertDocument, insert));
            assertEquals(297f, api.call(DOM.GetPageInfo, 0).getWidth(), 0.01f);

            DOM.MergeDocument.Input merge = new DOM.MergeDocument.Input(SAMPLE.getAbsolutePath());
            // Only page 2 of SAMPLE is even, and the expected list shows it lands after the four
            // pages already there.
            merge.setPageRange(Common.Range.EVEN);
            assertTrue(api.call(DOM.MergeDocument, merge));
            assertEquals(Arrays.asList("1:Summary page", "2:Hello OFD world", "3:Results are good", "4:Summary page",
                    "5:Results are good"), texts(api, Common.Range.ALL));
        }
    }

    @Test
    public void outlineModesAndCatalogPage() throws Exception {
        try (API api = engine.builder.build(copy(tmp))) {
            DOM.GetCustomTags.Input simple = new DOM.GetCustomTags.Input();
            simple.setMode(Mode.SimpleMode);
            // SimpleMode gives each outline entry an empty value.
            assertEquals("", api.call(DOM.GetCustomTags, simple).value("Summary"));
            // The default mode gives the page number as a JSON number, read back as the Double 3.0
            // for Summary on the third page.
            assertEquals(3.0, api.call(DOM.GetCustomTags).value("Summary"));
            assertTrue(api.call(DOM.CreateCatalogPages, new DOM.CreateCatalogPages.Input()));
            assertEquals(Integer.valueOf(4), api.call(DOM.GetPageCount));
            // The catalog is the new first page, so each line shows the page after the shift:
            // Summary, on page 3 before, is listed as 4.
            assertEquals("Introduction 2\nResults 3\nSummary 4", api.call(DOM.GetDocumentText, new Common.Range().add(0)).get(0).getPageText());
            // The outline itself now reports 4, in line with the catalog text.
            assertEquals(4.0, api.call(DOM.GetCustomTags).value("Summary"));
        }
        try (API api = engine.builder.build(API.TOOL_MODE)) {
            // Under API.TOOL_MODE the same call must return false instead of adding a page.
            assertFalse(api.call(DOM.CreateCatalogPages, new DOM.CreateCatalogPages.Input()));
        }
    }

    @Test
    public void makeTemplateWritesACopyWithEmptyFieldsAndTheData() throws Exception {
        File template = new File(tmp.getRoot(), "template.ofd");
        File data = tmp.newFile("logo.png");
        try (API api = engine.builder.build(SAMPLE)) {
            DOM.MakeTemplate.Input input = new DOM.MakeTemplate.Input();
            input.setDestFilePath(template.getAbsolutePath());
            DOM.MakeTemplate.Data d = new DOM.MakeTemplate.Data();
            d.setFilePath(data.getAbsolutePath());
            d.setFileType("2");
            input.setDatas(Collections.singletonList(d));
            LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
            map.put("Name", 0);
            map.put("Photo", 2);
            // The map's keys name the fields the template will hold. Their values are not checked
            // below.
            input.setMap(map);
            assertTrue(api.call(DOM.MakeTemplate, input));
        }
        try (API api = engine.builder.build(template)) {
            // Only the mapped fields remain, both empty. None of SAMPLE's own fields, such as
            // InvoiceNo, carry over.
            assertEquals(new LinkedHashMap<String, Object>() {{
                put("Name", "");
                put("Photo", "");
            }}, api.call(Form.GetFields).toMap());
            // logo.png is attached after the sample's two attachments, at index 2, named without
            // its extension.
            assertEquals("logo", api.call(DOM.GetAttachmentInfo).getAttachments().get(2).getName());
            // The pages are copied as they are: still 3.
            assertEquals(Integer.valueOf(3), api.call(DOM.GetPageCount));
        }
    }

    @Test
    public void documentTextByRange() throws Exception {
        try (API api = engine.builder.build(SAMPLE)) {
            // ALL gives the three pages. EVEN gives only page 2, ODD gives pages 1 and 3, and
            // add(1, 2) covers indexes 1..2, which are pages 2 and 3.
            assertEquals(Arrays.asList("1:Hello OFD world", "2:Results are good", "3:Summary page"), texts(api, Common.Range.ALL));
            assertEquals(Collections.singletonList("2:Results are good"), texts(api, Common.Range.EVEN));
            assertEquals(Arrays.asList("1:Hello OFD world", "3:Summary page"), texts(api, Common.Range.ODD));
            assertEquals(Arrays.asList("2:Results are good", "3:Summary page"), texts(api, new Common.Range().add(1, 2)));
        }
    }
}
