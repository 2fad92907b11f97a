/*
 * Runs the Annot, Form, Invoice and Signature operates and raw origin commands through one engine
 * shared by the class. Each test checks both the value a call returns and what a later read, or a
 * reopened file, reports. Watermarks and page numbers are counted per page, and forms are filled
 * from an XML file and from a zip of XML files. Signatures are added, applied, verified and
 * removed. Bad indexes and unknown commands surface as ApiException codes.
 */
package com.dorvador.api.rpc;

import com.dorvador.api.API;
import com.dorvador.api.ApiException;
import com.dorvador.api.Samples;
import com.dorvador.api.opt.Annot;
import com.dorvador.api.opt.Common;
import com.dorvador.api.opt.Form;
import com.dorvador.api.opt.Invoice;
import com.dorvador.api.opt.Signature;
import com.dorvador.api.opt.Signature.GetSignCount.Type;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.dorvador.api.Samples.SAMPLE;
import static com.dorvador.api.Samples.copy;
import static org.junit.Assert.*;

/**
 * The Annot, Form, Invoice, Signature operates and raw commands through API.builder().
 */
public class OperatesTest {
    @ClassRule
    public static Samples.Engine engine = new Samples.Engine();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void annotationsAddedAndCounted() throws Exception {
        try (API api = engine.builder.build(copy(tmp))) {
            Annot.AddWatermark.Input watermark = new Annot.AddWatermark.Input();
            // ODD puts the watermark on pages 1 and 3.
            watermark.setPageRange(Common.Range.ODD);
            Common.Watermark w = new Common.Watermark();
            w.setType(Common.WatermarkType.Text);
            w.setText("DRAFT");
            watermark.setWatermark(w);
            assertTrue(api.call(Annot.AddWatermark, watermark));
            // Page 1 already had one annotation, hence 2, 0, 1.
            assertEquals(Arrays.asList(2, 0, 1), api.call(Annot.GetAllAnnotCount));
            // Here 1 means the first page, whose 2 annotations are counted, unlike GetPageInfo
            // where 2 meant the third page.
            assertEquals(Integer.valueOf(2), api.call(Annot.GetAnnotCount, 1));

            Annot.ProcessPageNumber.Input numbers = new Annot.ProcessPageNumber.Input();
            numbers.setPageRange("2-3");
            numbers.setPageNumberFormat("Page {n}");
            // Numbering pages 2 and 3 from 5 gives the texts Page 5 and Page 6.
            numbers.setStartNumber(5);
            assertTrue(api.call(Annot.ProcessPageNumber, numbers));
            Annot.GetPurposeAnnotParams.Output params = api.call(Annot.GetPurposeAnnotParams);
            // Five annotations in all: the existing one, two watermarks and two page numbers.
            assertEquals(Integer.valueOf(5), params.getAnnotCount());
            List<String> contents = new ArrayList<>();
            for (Annot.GetPurposeAnnotParams.Output.Parameter p : params.getAnnotParameters()) {
                contents.add(p.getCaller() + ":" + p.getContent() + ":" + p.getValid());
            }
            // Listed page by page in the order they were added: on page 1 the existing annotation
            // and a watermark, on page 2 a number, on page 3 a watermark and a number.
            assertEquals(Arrays.asList("Reviewer:Approved:true", "annot.AddWatermark:DRAFT:true",
                    "annot.ProcessPageNumber:Page 5:true", "annot.AddWatermark:DRAFT:true",
                    "annot.ProcessPageNumber:Page 6:true"), contents);
        }
    }

    @Test
    public void formsFilledFromXmlAndZip() throws Exception {
        File xml = tmp.newFile("data.xml");
        // Leaf elements are matched by local name at any depth, so BuyerName nested inside x still
        // fills the BuyerName field.
        Files.write(xml.toPath(), "<d><InvoiceNo>999</InvoiceNo><x><BuyerName>Zed</BuyerName></x></d>".getBytes(StandardCharsets.UTF_8));
        File zip = tmp.newFile("data.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Only entries ending in .xml are read. The folder in the entry name does not matter.
            out.putNextEntry(new ZipEntry("in/seller.xml"));
            out.write("<d><SellerName>Yak</SellerName></d>".getBytes(StandardCharsets.UTF_8));
        }
        File saved = new File(tmp.getRoot(), "filled.ofd");
        try (API api = engine.builder.build(SAMPLE)) {
            assertEquals("12345", api.call(Form.GetFields).value("InvoiceNo"));
            Form.FillForm.Input fill = new Form.FillForm.Input();
            fill.setFileName(xml.getAbsolutePath());
            // With no SaveFileName this fill changes only the open document.
            assertTrue(api.call(Form.FillForm, fill));
            fill.setFileName(zip.getAbsolutePath());
            fill.setFileType(Form.FileType.ZIP);
            // The second fill saves to saved, and the file also carries the values from the first
            // fill. That is why all three fields are set when saved is reopened.
            fill.setSaveFileName(saved.getAbsolutePath());
            assertTrue(api.call(Form.FillForm, fill));
        }
        try (API api = engine.builder.build(saved)) {
            Common.Metadata fields = api.call(Form.GetFields);
            assertEquals("999", fields.value("InvoiceNo"));
            assertEquals("Zed", fields.value("BuyerName"));
            assertEquals("Yak", fields.value("SellerName"));
        }
    }

    @Test
    public void invoicesReadAndAMissingOneIsAFault() throws Exception {
        try (API api = engine.builder.build(SAMPLE)) {
            assertTrue(api.call(Invoice.IsInvoice));
            Common.Metadata invoice = api.call(Invoice.GetInvoice, 0);
            assertEquals("12345", invoice.value("InvoiceNo"));
            assertEquals("Acme Ltd", invoice.value("BuyerName"));
            try {
                // There is only one invoice, so index 1 is a fault with code 3, the same code as a
                // missing page.
                api.call(Invoice.GetInvoice, 1);
                fail("no second invoice");
            } catch (ApiException e) {
                assertEquals(3, e.getCode());
            }
        }
        // An API built with no file reports false.
        try (API api = engine.builder.build()) {
            assertFalse(api.call(Invoice.IsInvoice));
        }
    }

    @Test
    public void signingAddsAppliesAndRemovesSignatures() throws Exception {
        try (API api = engine.builder.build(copy(tmp))) {
            // The copy starts with one Seal and no Sign.
            assertEquals(Integer.valueOf(1), api.call(Signature.GetSignCount, Type.Seal));
            assertEquals(Integer.valueOf(0), api.call(Signature.GetSignCount, Type.Sign));
            Signature.Sign.Input sign = new Signature.Sign.Input();
            sign.setOesName("Test OES");
            sign.setSeal(10, 10, new Common.Range().add(1));
            // Sign returns the new signature's number: 2, after the existing seal. With no seal id
            // set, this entry counts as a Sign.
            assertEquals(Integer.valueOf(2), api.call(Signature.Sign, sign));
            // The third entry is added with a seal id, so it counts as a Seal. With setSign(false)
            // it is left unsigned, which Verify reports as Unknown.
            sign.setSign(false);
            sign.setSealId("seal-1");
            assertEquals(Integer.valueOf(3), api.call(Signature.Sign, sign));
            assertEquals(Integer.valueOf(1), api.call(Signature.GetSignCount, Type.Sign));
            assertEquals(Integer.valueOf(3), api.call(Signature.GetSignCount, Type.All));
            // Index 1 is the first added signature. Its PageIndex 2.0 is page index 1, given to
            // setSeal, written back 1-based.
            assertEquals(2.0, api.call(Signature.GetSignInfo).getSignInfos().get(1).get("PageIndex"));
            assertEquals("Unknown", api.call(Signature.Verify).getVerifyInfos().get(2).getVerifyRet());

            // ApplySign signs each entry that has no references yet and returns true. Called
            // again, it finds none left and returns false.
            assertTrue(api.call(Signature.ApplySign, new Signature.ApplySign.Input()));
            assertFalse(api.call(Signature.ApplySign, new Signature.ApplySign.Input()));
            // No page changed after signing, so every signature now verifies True.
            for (Signature.Verify.Output.Info info : api.call(Signature.Verify).getVerifyInfos()) {
                assertEquals("True", info.getVerifyRet());
            }
            // All signatures go at once. With none left, a second call returns false.
            assertTrue(api.call(Signature.RemoveSignature, new Signature.RemoveSignature.Input()));
            assertEquals(Integer.valueOf(0), api.call(Signature.GetSignCount, Type.All));
            assertFalse(api.call(Signature.RemoveSignature, new Signature.RemoveSignature.Input()));
        }
    }

    @Test
    public void rawCommandsAndTheirFaults() throws Exception {
        try (API api = engine.builder.build(SAMPLE)) {
            // A raw origin command returns the engine's JSON answer as text, so the page count
            // comes back as the string 3.
            assertEquals("3", api.call(Common.origin("dom.GetPageCount")));
            // The argument goes through as is: 3 is the 1-based third page, the 297-wide one.
            assertTrue(api.call(Common.origin("dom.GetPageInfo"), "3").contains("\"Width\":297.0"));
            try {
                api.call(Common.origin("dom.NoSuchCommand"));
                fail("unknown command");
            } catch (ApiException e) {
                // An unknown command is fault code 2, while a bad page or invoice index gives code
                // 3.
                assertEquals(2, e.getCode());
            }
        }
    }
}
