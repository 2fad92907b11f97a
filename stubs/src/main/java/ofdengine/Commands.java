/*
 * Stand-in for the OFD engine, which is a separate program and not part of this project. It
 * checks no licence. These are the commands that Invoke runs on an opened document; each answer
 * is computed from the document and the request.
 */
package ofdengine;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.w3c.dom.Element;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static ofdengine.Pkg.add;
import static ofdengine.Pkg.all;
import static ofdengine.Pkg.first;
import static ofdengine.Pkg.resolve;

final class Commands {

    interface Cmd {
        Object run(Pkg d, JsonElement p) throws Exception;
    }

    static final Map<String, Cmd> ALL = new HashMap<>();

    private Commands() {
    }

    // ---------------------------------------------------------------- parameters

    private static JsonObject obj(JsonElement p) {
        return p != null && p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String k, int def) {
        String v = str(o, k);
        return v == null ? def : (int) Double.parseDouble(v);
    }

    private static boolean bool(JsonObject o, String k, boolean def) {
        String v = str(o, k);
        return v == null ? def : Boolean.parseBoolean(v);
    }

    private static String text(JsonElement p) {
        return p == null || p.isJsonNull() ? null : p.getAsString();
    }

    /**
     * 0-based indices of a range over n items: "" or null (all), "EVEN", "ODD", or a 1-based
     * list such as "1,3-5". Numbers past n are left out.
     */
    static List<Integer> range(String r, int n) {
        List<Integer> l = new ArrayList<>();
        r = r == null ? "" : r.trim();
        if (r.isEmpty() || r.equalsIgnoreCase("EVEN") || r.equalsIgnoreCase("ODD")) {
            int from = r.equalsIgnoreCase("EVEN") ? 1 : 0;
            for (int i = from; i < n; i += r.isEmpty() ? 1 : 2) {
                l.add(i);
            }
            return l;
        }
        for (String part : r.split(",")) {
            String[] be = part.trim().split("-");
            int b = Integer.parseInt(be[0].trim());
            int e = be.length > 1 ? Integer.parseInt(be[1].trim()) : b;
            for (int v = b; v <= e; v++) {
                if (v >= 1 && v <= n) {
                    l.add(v - 1);
                }
            }
        }
        return l;
    }

    /** the 0-based index of a 1-based page number */
    private static int page(Pkg d, int n) {
        if (n < 1 || n > d.pages().size()) {
            throw new IllegalArgumentException("No page " + n);
        }
        return n - 1;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    // ---------------------------------------------------------------- dom

    private static Object pageInfo(Pkg d, int i) {
        float[] s = d.size(i);
        return map("Width", s[0], "Height", s[1], "Rotate", 0);
    }

    private static Object export(Pkg d, JsonElement p) throws IOException {
        JsonObject o = obj(p);
        String type = str(o, "DestType") == null ? "JPG" : str(o, "DestType");
        List<Integer> pages = range(str(o, "PageRange"), d.pages().size());
        File target = new File(str(o, "_target"));
        if (type.equals("PDF")) {
            Map<String, String> info = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : obj(o.get("ConvertOptions")).entrySet()) {
                info.put(e.getKey(), e.getValue().getAsString());
            }
            Render.pdf(d, pages, target, info);
            return true;
        }
        if (!Arrays.asList("JPG", "PNG", "BMP", "TIF").contains(type)) {
            throw new IllegalArgumentException("Unsupported DestType " + type);
        }
        JsonObject io = obj(o.get("ImageOptions"));
        target.mkdirs();
        Render.images(d, pages, target, str(o, "FileName"), type.toLowerCase(), bool(io, "OneFile", false),
                num(io, "Dpi", 96), io.has("ImageWidth") ? num(io, "ImageWidth", 0) : null,
                io.has("ImageHeight") ? num(io, "ImageHeight", 0) : null);
        return true;
    }

    private static String attachIndex(Pkg d) {
        return d.part(d.doc(), d.docPath(), "Attachments");
    }

    private static List<Element> attachments(Pkg d) {
        String f = attachIndex(d);
        return f == null ? Collections.emptyList() : all(d.root(f), "Attachment");
    }

    private static String attachFile(Pkg d, Element a) {
        return resolve(attachIndex(d), Pkg.text(a, "FileLoc"));
    }

    private static Object attachmentInfo(Pkg d, JsonElement p) {
        List<Element> as = attachments(d);
        List<Object> l = new ArrayList<>();
        for (int i : range(str(obj(p), "Range"), as.size())) {
            Element a = as.get(i);
            byte[] b = d.files.get(attachFile(d, a));
            l.add(map("Index", i, "Name", a.getAttribute("Name"), "Format", a.getAttribute("Format"),
                    "CreationDate", a.getAttribute("CreationDate"), "FileLoc", Pkg.text(a, "FileLoc"),
                    "Size", b == null ? 0 : b.length, "Visible", !"false".equals(a.getAttribute("Visible"))));
        }
        return map("Attachments", l);
    }

    private static Object exportAttachment(Pkg d, JsonElement p) throws IOException {
        JsonObject o = obj(p);
        List<Element> as = attachments(d);
        int i = num(o, "Index", 0);
        byte[] b = i >= 0 && i < as.size() ? d.files.get(attachFile(d, as.get(i))) : null;
        if (b == null) {
            return false;
        }
        Files.write(new File(str(o, "FileName")).toPath(), b);
        return true;
    }

    private static Object removeAttachment(Pkg d, JsonElement p) {
        List<Element> as = attachments(d);
        List<Integer> idx = range(str(obj(p), "Range"), as.size());
        for (int i : idx) {
            d.remove(attachFile(d, as.get(i)));
            as.get(i).getParentNode().removeChild(as.get(i));
        }
        return !idx.isEmpty();
    }

    private static boolean addAttachment(Pkg d, String fileName, String title, String format, boolean visible)
            throws IOException {
        File f = new File(fileName);
        if (!f.isFile() || !f.canRead()) {
            return false;
        }
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        String index = d.part(d.doc(), d.docPath(), "Attachments", "Attachs/Attachments.xml");
        Element a = add(d.root(index), "Attachment");
        a.setAttribute("ID", String.valueOf(attachments(d).size()));
        a.setAttribute("Name", title != null ? title : dot > 0 ? name.substring(0, dot) : name);
        a.setAttribute("Format", format != null ? format : dot > 0 ? name.substring(dot + 1) : "");
        a.setAttribute("CreationDate", LocalDate.now().toString());
        a.setAttribute("Visible", String.valueOf(visible));
        String loc = name;
        for (int n = 1; d.has(resolve(index, loc)); n++) {
            loc = n + "_" + name;
        }
        add(a, "FileLoc", loc);
        d.put(resolve(index, loc), Files.readAllBytes(f.toPath()));
        return true;
    }

    private static Object replace(Pkg d, JsonElement p) {
        JsonObject o = obj(p);
        String target = str(o, "target") == null ? "" : str(o, "target");
        int count = 0;
        for (int i = 0; i < d.pages().size(); i++) {
            for (Element tc : all(d.page(i), "TextCode")) {
                String t = tc.getTextContent();
                for (JsonElement s : o.has("source") ? o.getAsJsonArray("source") : new JsonArray()) {
                    String src = str(s.getAsJsonObject(), "text");
                    if (src == null || src.isEmpty()) {
                        continue;
                    }
                    for (int at = t.indexOf(src); at >= 0; at = t.indexOf(src, at + target.length())) {
                        t = t.substring(0, at) + target + t.substring(at + src.length());
                        count++;
                    }
                }
                tc.setTextContent(t);
            }
        }
        return count;
    }

    private static Object split(Pkg d, JsonElement p) throws IOException {
        JsonObject o = obj(p);
        if (str(o, "DestType") != null && !"pdf".equalsIgnoreCase(str(o, "DestType"))) {
            throw new IllegalArgumentException("Only pdf is supported");
        }
        List<Integer> pages = range(str(o, "Range"), d.pages().size());
        int step = Math.max(1, num(o, "Step", 1));
        int k = 0;
        for (int from = 0; from < pages.size(); from += step) {
            File f = new File(str(o, "DestDir"), str(o, "Name") + "_" + (++k) + ".pdf");
            Render.pdf(d, pages.subList(from, Math.min(pages.size(), from + step)), f, Collections.emptyMap());
        }
        return k;
    }

    /** a new page file and its entry before page index before (at the end when out of range) */
    private static Element newPage(Pkg d, int before, float[] size) {
        List<Element> ps = d.pages();
        int id = d.nextId();
        String loc = "Pages/Page_" + id + "/Content.xml";
        Element entry = d.doc().getOwnerDocument().createElementNS(Pkg.NS, "ofd:Page");
        entry.setAttribute("ID", String.valueOf(id));
        entry.setAttribute("BaseLoc", loc);
        first(d.doc(), "Pages").insertBefore(entry, before >= 0 && before < ps.size() ? ps.get(before) : null);
        Element page = d.create(resolve(d.docPath(), loc), "Page");
        add(add(page, "Area"), "PhysicalBox", "0 0 " + size[0] + " " + size[1]);
        return page;
    }

    /** the pages idx of the package in other, before page number at (1-based; below 0: the end) */
    private static boolean insert(Pkg d, String other, String range, int at) throws IOException {
        Pkg o = Pkg.open(other);
        int before = at < 0 ? -1 : Math.max(0, at - 1);
        for (int i : range(range, o.pages().size())) {
            Element page = newPage(d, before, o.size(i));
            for (Element c : Pkg.children(o.page(i))) {
                if (!c.getLocalName().equals("Area")) {
                    page.appendChild(page.getOwnerDocument().importNode(c, true));
                }
            }
            before = before < 0 ? -1 : before + 1;
        }
        return true;
    }

    private static Object insertDocument(Pkg d, JsonElement p) throws IOException {
        JsonObject o = obj(p);
        String type = str(o, "RangeType") == null ? "all" : str(o, "RangeType");
        String range = type.equals("range") ? str(o, "Range") : type.equals("all") ? null : type;
        return insert(d, str(o, "OtherFile"), range, num(o, "InsertIndex", -1));
    }

    /** a text object on page at x, y (mm) with the given height */
    private static void addText(Element page, String text, float x, float y, float h) {
        Element layer = first(page, "Layer");
        if (layer == null) {
            layer = add(add(page, "Content"), "Layer");
        }
        Element t = add(layer, "TextObject");
        t.setAttribute("Boundary", x + " " + y + " " + (text.length() * h * 0.6f) + " " + h);
        t.setAttribute("Size", String.valueOf(h));
        Element tc = add(t, "TextCode", text);
        tc.setAttribute("X", "0");
        tc.setAttribute("Y", String.valueOf(h));
    }

    private static Object createCatalogPages(Pkg d, JsonElement p) {
        Map<String, Integer> outline = d.outline();
        if (outline.isEmpty()) {
            return false;
        }
        JsonObject o = obj(p);
        float size = o.has("FontSize") ? o.get("FontSize").getAsFloat() : 4;
        float step = o.has("Step") ? o.get("Step").getAsFloat() : 7;
        float[] box = Pkg.box(Pkg.text(d.doc(), "PhysicalBox"));
        Element page = newPage(d, 0, new float[]{box[2], box[3]});
        float y = 20;
        for (Map.Entry<String, Integer> e : outline.entrySet()) {
            // the catalog page comes first, so every page moves down one
            addText(page, e.getKey() + " " + (e.getValue() + 1), 20, y, size);
            y += step;
        }
        return true;
    }

    private static Object selectText(Pkg d, JsonElement p) {
        JsonObject o = obj(p);
        List<Object> l = new ArrayList<>();
        for (Element t : d.texts(page(d, num(o, "PageIndex", 0)))) {
            float[] b = Pkg.box(t.getAttribute("Boundary"));
            for (JsonElement r : o.has("Boundary") ? o.getAsJsonArray("Boundary") : new JsonArray()) {
                JsonArray a = r.getAsJsonArray();
                float x = a.get(0).getAsFloat(), y = a.get(1).getAsFloat();
                if (b[0] < x + a.get(2).getAsFloat() && x < b[0] + b[2] && b[1] < y + a.get(3).getAsFloat()
                        && y < b[1] + b[3]) {
                    l.add(map("Content", t.getTextContent().trim(), "Boundary", b));
                    break;
                }
            }
        }
        return map("Text", l);
    }

    private static Object makeTemplate(Pkg d, JsonElement p) throws IOException {
        JsonObject o = obj(p);
        Pkg c = d.copy();
        String index = c.part(c.doc(), c.docPath(), "CustomTags", "Tags/CustomTags.xml");
        for (String f : tagFiles(c)) {
            c.remove(f);
        }
        Element root = c.root(index);
        while (root.getFirstChild() != null) {
            root.removeChild(root.getFirstChild());
        }
        Element tag = add(root, "CustomTag");
        add(tag, "FileLoc", "Template.xml");
        Element fields = c.create(resolve(index, "Template.xml"), "Template");
        for (String name : obj(o.get("Map")).keySet()) {
            add(fields, name);
        }
        if (o.has("Datas")) {
            for (JsonElement data : o.getAsJsonArray("Datas")) {
                addAttachment(c, str(data.getAsJsonObject(), "FilePath"), null, null, true);
            }
        }
        c.save(new File(str(o, "DestFilePath")));
        return true;
    }

    // ---------------------------------------------------------------- annot

    private static List<Element> annots(Pkg d, int i) {
        String index = d.part(d.doc(), d.docPath(), "Annotations");
        List<Element> l = new ArrayList<>();
        String id = d.pages().get(i).getAttribute("ID");
        for (Element pe : index == null ? Collections.<Element>emptyList() : all(d.root(index), "Page")) {
            String f = resolve(index, Pkg.text(pe, "FileLoc"));
            if (pe.getAttribute("PageID").equals(id) && d.has(f)) {
                l.addAll(all(d.root(f), "Annot"));
            }
        }
        return l;
    }

    private static void addAnnot(Pkg d, int i, String type, String creator, Map<String, String> params) {
        String index = d.part(d.doc(), d.docPath(), "Annotations", "Annots/Annotations.xml");
        String id = d.pages().get(i).getAttribute("ID");
        String file = null;
        for (Element pe : all(d.root(index), "Page")) {
            if (pe.getAttribute("PageID").equals(id)) {
                file = resolve(index, Pkg.text(pe, "FileLoc"));
            }
        }
        if (file == null || !d.has(file)) {
            String loc = "Page_" + id + "/Annotation.xml";
            Element pe = add(d.root(index), "Page");
            pe.setAttribute("PageID", id);
            add(pe, "FileLoc", loc);
            file = resolve(index, loc);
            d.create(file, "PageAnnot");
        }
        Element a = add(d.root(file), "Annot");
        a.setAttribute("ID", String.valueOf(annots(d, i).size()));
        a.setAttribute("Type", type);
        a.setAttribute("Creator", creator);
        Element ps = add(a, "Parameters");
        for (Map.Entry<String, String> e : params.entrySet()) {
            add(ps, "Parameter", e.getValue()).setAttribute("Name", e.getKey());
        }
    }

    private static Object watermark(Pkg d, String range, JsonElement watermark, String creator) {
        Map<String, String> params = new LinkedHashMap<>();
        JsonObject o = obj(watermark);
        for (String k : o.keySet()) {
            params.put(k, str(o, k));
        }
        for (int i : range(range, d.pages().size())) {
            addAnnot(d, i, "Watermark", creator, params);
        }
        return true;
    }

    private static Object pageNumbers(Pkg d, JsonElement p) {
        JsonObject o = obj(p);
        String format = str(o, "PageNumberFormat") == null ? "{n}" : str(o, "PageNumberFormat");
        int n = num(o, "StartNumber", 1);
        String creator = str(o, "Operator") == null ? "annot.ProcessPageNumber" : str(o, "Operator");
        for (int i : range(str(o, "PageRange"), d.pages().size())) {
            addAnnot(d, i, "PageNumber", creator, Collections.singletonMap("Text", format.replace("{n}", "" + n)));
            n += num(o, "Step", 1);
        }
        return true;
    }

    private static Object purposeParams(Pkg d) {
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < d.pages().size(); i++) {
            for (Element a : annots(d, i)) {
                Map<String, String> ps = new HashMap<>();
                for (Element e : all(a, "Parameter")) {
                    ps.put(e.getAttribute("Name"), e.getTextContent());
                }
                l.add(map("Caller", a.getAttribute("Creator"),
                        "Content", ps.containsKey("Content") ? ps.get("Content") : ps.get("Text"),
                        "Valid", ps.containsKey("Valid") ? ps.get("Valid") : "true"));
            }
        }
        return map("AnnotCount", l.size(), "AnnotParameters", l);
    }

    // ---------------------------------------------------------------- form and invoice

    private static List<String> tagFiles(Pkg d) {
        String index = d.part(d.doc(), d.docPath(), "CustomTags");
        List<String> l = new ArrayList<>();
        for (Element t : index == null ? Collections.<Element>emptyList() : all(d.root(index), "CustomTag")) {
            l.add(resolve(index, Pkg.text(t, "FileLoc")));
        }
        return l;
    }

    private static Map<String, Object> fields(Pkg d, List<String> files) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String f : files) {
            for (Element e : Pkg.leaves(d.root(f))) {
                m.put(e.getLocalName(), e.getTextContent().trim());
            }
        }
        return m;
    }

    private static Object fillForm(Pkg d, JsonElement p) throws IOException {
        JsonObject o = obj(p);
        Map<String, String> values = new HashMap<>();
        List<byte[]> xmls = new ArrayList<>();
        if ("ZIP".equals(str(o, "FileType"))) {
            try (ZipInputStream zin = new ZipInputStream(new FileInputStream(str(o, "FileName")))) {
                for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                    if (e.getName().toLowerCase().endsWith(".xml")) {
                        xmls.add(Pkg.readAll(zin));
                    }
                }
            }
        } else {
            xmls.add(Files.readAllBytes(new File(str(o, "FileName")).toPath()));
        }
        for (byte[] x : xmls) {
            for (Element e : Pkg.leaves(Pkg.parse(x).getDocumentElement())) {
                values.put(e.getLocalName(), e.getTextContent().trim());
            }
        }
        for (String f : tagFiles(d)) {
            for (Element e : Pkg.leaves(d.root(f))) {
                if (values.containsKey(e.getLocalName())) {
                    e.setTextContent(values.get(e.getLocalName()));
                }
            }
        }
        if (str(o, "SaveFileName") != null) {
            d.save(new File(str(o, "SaveFileName")));
        }
        return true;
    }

    private static Object invoice(Pkg d, JsonElement p) {
        List<String> files = tagFiles(d);
        int n = p.getAsInt();
        if (n < 0 || n >= files.size()) {
            throw new IllegalArgumentException("No invoice " + n);
        }
        return fields(d, files.subList(n, n + 1));
    }

    // ---------------------------------------------------------------- signature

    private static Element docBody(Pkg d) {
        return first(d.ofd(), "DocBody");
    }

    private static String sigIndex(Pkg d) {
        return d.part(docBody(d), "OFD.xml", "Signatures");
    }

    private static List<Element> sigs(Pkg d) {
        String index = sigIndex(d);
        return index == null ? Collections.emptyList() : all(d.root(index), "Signature");
    }

    private static Element sig(Pkg d, Element s) {
        return d.root(resolve(sigIndex(d), s.getAttribute("BaseLoc")));
    }

    /** Base64 of SHA-256 over the page's text */
    private static String check(Pkg d, int i) throws Exception {
        byte[] h = MessageDigest.getInstance("SHA-256").digest(d.pageText(i).getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(h);
    }

    private static void sign(Pkg d, Element sd) throws Exception {
        Element refs = add(first(sd, "SignedInfo"), "References");
        for (int i = 0; i < d.pages().size(); i++) {
            Element r = add(refs, "Reference");
            r.setAttribute("FileRef", "/" + d.pageFile(i));
            add(r, "CheckValue", check(d, i));
        }
    }

    private static Object signCount(Pkg d, JsonElement p) {
        String type = str(obj(p), "type");
        int n = 0;
        for (Element s : sigs(d)) {
            if (type == null || type.equals("All") || type.equals(s.getAttribute("Type"))) {
                n++;
            }
        }
        return n;
    }

    private static Object signInfo(Pkg d, JsonElement p) {
        List<Element> ss = sigs(d);
        List<Object> l = new ArrayList<>();
        for (int i : range(str(obj(p), "Range"), ss.size())) {
            Element sd = sig(d, ss.get(i));
            Element provider = first(sd, "Provider");
            Element stamp = first(sd, "StampAnnot");
            l.add(map("SignIndex", i + 1, "Type", ss.get(i).getAttribute("Type"),
                    "Provider", provider == null ? "" : provider.getAttribute("ProviderName"),
                    "SignatureDateTime", Pkg.text(sd, "SignatureDateTime"),
                    "PageIndex", stamp == null ? 0 : d.pageIndexOfId(stamp.getAttribute("PageRef")) + 1,
                    "Signed", !all(sd, "Reference").isEmpty()));
        }
        return map("SignInfos", l);
    }

    private static Object verify(Pkg d, JsonElement p) throws Exception {
        List<Element> ss = sigs(d);
        List<Object> l = new ArrayList<>();
        for (int i : range(str(obj(p), "Range"), ss.size())) {
            List<Element> refs = all(sig(d, ss.get(i)), "Reference");
            String ret = refs.isEmpty() ? "Unknown" : "True";
            String message = refs.isEmpty() ? "Not signed yet" : "";
            for (Element r : refs) {
                String file = resolve(sigIndex(d), r.getAttribute("FileRef"));
                int page = -1;
                for (int k = 0; k < d.pages().size(); k++) {
                    page = d.pageFile(k).equals(file) ? k : page;
                }
                if (page < 0 || !check(d, page).equals(Pkg.text(r, "CheckValue"))) {
                    ret = "False";
                    message = page < 0 ? "Missing " + file : "Page " + (page + 1) + " has changed";
                    break;
                }
            }
            l.add(map("SignIndex", i + 1, "VerifyRet", ret, "Message", message));
        }
        return map("VerifyInfos", l);
    }

    private static Object addSign(Pkg d, JsonElement p) throws Exception {
        JsonObject o = obj(p);
        String loc = Pkg.relative("OFD.xml", resolve(d.docPath(), "Signs/Signatures.xml"));
        String index = d.part(docBody(d), "OFD.xml", "Signatures", loc);
        int n = sigs(d).size() + 1;
        String file = "Sign_" + n + "/Signature.xml";
        for (int k = n; d.has(resolve(index, file)); k++) {
            file = "Sign_" + k + "/Signature.xml";
        }
        Element s = add(d.root(index), "Signature");
        s.setAttribute("ID", String.valueOf(n));
        s.setAttribute("Type", str(o, "SealId") != null ? "Seal" : "Sign");
        s.setAttribute("BaseLoc", file);
        Element sd = d.create(resolve(index, file), "Signature");
        Element si = add(sd, "SignedInfo");
        add(si, "Provider").setAttribute("ProviderName", str(o, "OesName") == null ? "" : str(o, "OesName"));
        add(si, "SignatureDateTime", LocalDateTime.now().withNano(0).toString());
        List<Integer> pages = range(str(o, "PageRange"), d.pages().size());
        add(si, "StampAnnot").setAttribute("PageRef",
                d.pages().get(pages.isEmpty() ? 0 : pages.get(0)).getAttribute("ID"));
        JsonObject wm = obj(o.get("Watermark"));
        if (wm.has("Watermark")) {
            watermark(d, str(wm, "PageRange"), wm.get("Watermark"), "signature.Sign");
        }
        if (bool(o, "Sign", true)) {
            sign(d, sd);
        }
        return n;
    }

    private static Object applySign(Pkg d) throws Exception {
        boolean any = false;
        for (Element s : sigs(d)) {
            Element sd = sig(d, s);
            if (all(sd, "Reference").isEmpty()) {
                sign(d, sd);
                any = true;
            }
        }
        return any;
    }

    private static Object removeSignature(Pkg d) {
        List<Element> ss = sigs(d);
        for (Element s : ss) {
            d.remove(resolve(sigIndex(d), s.getAttribute("BaseLoc")));
            s.getParentNode().removeChild(s);
        }
        return !ss.isEmpty();
    }

    // ---------------------------------------------------------------- standard

    private static Object test(Pkg d) {
        List<String> named = new ArrayList<>();
        for (int i = 0; i < d.pages().size(); i++) {
            named.add(d.pageFile(i));
        }
        for (Element a : attachments(d)) {
            named.add(attachFile(d, a));
        }
        named.addAll(tagFiles(d));
        for (Element s : sigs(d)) {
            named.add(resolve(sigIndex(d), s.getAttribute("BaseLoc")));
        }
        List<String> problems = new ArrayList<>();
        if (d.pages().isEmpty()) {
            problems.add("No pages");
        }
        for (String f : named) {
            if (!d.has(f)) {
                problems.add("Missing " + f);
            }
        }
        return map("Success", problems.isEmpty(), "Info", map("Pages", d.pages().size(), "Problems", problems));
    }

    static {
        ALL.put("dom.GetPageCount", (d, p) -> d.pages().size());
        ALL.put("dom.GetPageInfo", (d, p) -> pageInfo(d, page(d, p.getAsInt())));
        ALL.put("dom.GetAllPageInfo", (d, p) -> {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < d.pages().size(); i++) {
                l.add(pageInfo(d, i));
            }
            return l;
        });
        ALL.put("dom.Export", Commands::export);
        ALL.put("dom.GetAllMetadata", (d, p) -> {
            Map<String, Object> m = d.standard();
            m.putAll(d.custom());
            return m;
        });
        ALL.put("dom.GetStandardMetadata", (d, p) -> d.standard());
        ALL.put("dom.GetCustomMetadata", (d, p) -> d.custom());
        ALL.put("dom.GetAttachmentCount", (d, p) -> attachments(d).size());
        ALL.put("dom.GetAttachmentInfo", Commands::attachmentInfo);
        ALL.put("dom.ExportAttachment", Commands::exportAttachment);
        ALL.put("dom.RemoveAttachment", Commands::removeAttachment);
        ALL.put("dom.AddAttachment", (d, p) -> addAttachment(d, str(obj(p), "FileName"), str(obj(p), "Title"),
                str(obj(p), "Format"), bool(obj(p), "Visible", true)));
        ALL.put("dom.Replace", Commands::replace);
        ALL.put("dom.Split", Commands::split);
        ALL.put("dom.InsertDocument", Commands::insertDocument);
        ALL.put("dom.MergeDocument", (d, p) -> insert(d, str(obj(p), "_attached"), str(obj(p), "PageRange"),
                num(obj(p), "InsertToIndex", -1)));
        ALL.put("dom.CreateCatalogPages", Commands::createCatalogPages);
        ALL.put("dom.GetCustomTags", (d, p) -> {
            boolean simple = "SimpleMode".equals(str(obj(p), "Mode"));
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Integer> e : d.outline().entrySet()) {
                m.put(e.getKey(), simple ? "" : e.getValue());
            }
            return m;
        });
        ALL.put("dom.GetDocumentText", (d, p) -> {
            List<Object> l = new ArrayList<>();
            for (int i : range(text(p), d.pages().size())) {
                l.add(map("PageIndex", i + 1, "PageText", d.pageText(i)));
            }
            return l;
        });
        ALL.put("dom.SelectText", Commands::selectText);
        ALL.put("dom.MakeTemplate", Commands::makeTemplate);
        ALL.put("annot.AddWatermark", (d, p) -> watermark(d, str(obj(p), "PageRange"), obj(p).get("Watermark"),
                "annot.AddWatermark"));
        ALL.put("annot.ProcessPageNumber", Commands::pageNumbers);
        ALL.put("annot.GetAnnotCount", (d, p) -> annots(d, page(d, p.getAsInt())).size());
        ALL.put("annot.GetAllAnnotCount", (d, p) -> {
            List<Integer> l = new ArrayList<>();
            for (int i = 0; i < d.pages().size(); i++) {
                l.add(annots(d, i).size());
            }
            return l;
        });
        ALL.put("annot.GetPurposeAnnotParams", (d, p) -> purposeParams(d));
        ALL.put("form.GetFields", (d, p) -> fields(d, tagFiles(d)));
        ALL.put("form.FillForm", Commands::fillForm);
        ALL.put("invoice.IsInvoice", (d, p) -> fields(d, tagFiles(d)).containsKey("InvoiceNo"));
        ALL.put("invoice.GetInvoice", Commands::invoice);
        ALL.put("signature.GetSignCount", Commands::signCount);
        ALL.put("signature.GetSignInfo", Commands::signInfo);
        ALL.put("signature.Verify", Commands::verify);
        ALL.put("signature.Sign", Commands::addSign);
        ALL.put("signature.ApplySign", (d, p) -> applySign(d));
        ALL.put("signature.RemoveSignature", (d, p) -> removeSignature(d));
        ALL.put("standard.Test", (d, p) -> test(d));
    }
}
