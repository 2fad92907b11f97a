/*
 * Stand-in for the OFD engine, which is a separate program and not part of this project. It
 * checks no licence. This class holds one OFD package in memory: the subset of OFD that the
 * stand-in reads and writes back (see the README).
 */
package ofdengine;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

final class Pkg {
    static final String NS = "http://www.ofdspec.org/2016";
    private static final String BLANK_DOC = "<ofd:Document xmlns:ofd=\"" + NS + "\"><ofd:CommonData>"
            + "<ofd:PageArea><ofd:PhysicalBox>0 0 210 297</ofd:PhysicalBox></ofd:PageArea></ofd:CommonData>"
            + "<ofd:Pages/></ofd:Document>";

    /** package entries by path, without a leading "/" */
    final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, Document> xml = new HashMap<>();
    /** the opened file, "" for a new empty document */
    final String path;

    private Pkg(String path) {
        this.path = path;
    }

    /**
     * Reads an OFD package; "" gives an empty document with no pages.
     */
    static Pkg open(String path) throws IOException {
        Pkg p = new Pkg(path);
        if (path.isEmpty()) {
            p.files.put("OFD.xml", ("<ofd:OFD xmlns:ofd=\"" + NS + "\" Version=\"1.1\"><ofd:DocBody><ofd:DocInfo/>"
                    + "<ofd:DocRoot>Doc_0/Document.xml</ofd:DocRoot></ofd:DocBody></ofd:OFD>").getBytes(StandardCharsets.UTF_8));
            p.files.put("Doc_0/Document.xml", BLANK_DOC.getBytes(StandardCharsets.UTF_8));
        } else {
            try (InputStream in = new FileInputStream(path)) {
                p.read(in);
            }
        }
        if (!p.files.containsKey("OFD.xml")) {
            throw new IOException("Not an OFD package: " + path);
        }
        p.doc();
        return p;
    }

    private void read(InputStream in) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                if (!e.isDirectory()) {
                    files.put(strip(e.getName()), readAll(zin));
                }
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** an independent copy, as it would read back after a save */
    Pkg copy() throws IOException {
        Pkg p = new Pkg(path);
        p.read(new ByteArrayInputStream(bytes()));
        return p;
    }

    void save(File dest) throws IOException {
        try (OutputStream out = new FileOutputStream(dest)) {
            out.write(bytes());
        }
    }

    private byte[] bytes() throws IOException {
        try {
            for (Map.Entry<String, Document> e : xml.entrySet()) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(e.getValue()), new StreamResult(b));
                files.put(e.getKey(), b.toByteArray());
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream zout = new ZipOutputStream(b)) {
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                zout.putNextEntry(new ZipEntry(e.getKey()));
                zout.write(e.getValue());
                zout.closeEntry();
            }
        }
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- paths and XML

    private static String strip(String p) {
        return p.startsWith("/") ? p.substring(1) : p;
    }

    /** loc as named in the XML file base: relative to base's folder, or to the root with "/" */
    static String resolve(String base, String loc) {
        loc = loc.trim();
        if (loc.startsWith("/")) {
            return strip(loc);
        }
        int i = base.lastIndexOf('/');
        String p = i < 0 ? loc : base.substring(0, i + 1) + loc;
        List<String> parts = new ArrayList<>();
        for (String s : p.split("/")) {
            if (s.equals("..") && !parts.isEmpty()) {
                parts.remove(parts.size() - 1);
            } else if (!s.isEmpty() && !s.equals(".")) {
                parts.add(s);
            }
        }
        return String.join("/", parts);
    }

    /** loc of target as written in the XML file base */
    static String relative(String base, String target) {
        int i = base.lastIndexOf('/');
        String dir = i < 0 ? "" : base.substring(0, i + 1);
        return target.startsWith(dir) ? target.substring(dir.length()) : "/" + target;
    }

    boolean has(String p) {
        return xml.containsKey(p) || files.containsKey(p);
    }

    Element root(String p) {
        Document d = xml.get(p);
        if (d == null) {
            byte[] b = files.get(p);
            if (b == null) {
                throw new IllegalArgumentException("Missing in package: " + p);
            }
            d = parse(b);
            xml.put(p, d);
        }
        return d.getDocumentElement();
    }

    static Document parse(byte[] b) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            return f.newDocumentBuilder().parse(new ByteArrayInputStream(b));
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable XML: " + e.getMessage());
        }
    }

    /** a new XML file in the package with the given root element */
    Element create(String p, String name) {
        files.put(p, ("<ofd:" + name + " xmlns:ofd=\"" + NS + "\"/>").getBytes(StandardCharsets.UTF_8));
        xml.remove(p);
        return root(p);
    }

    void remove(String p) {
        xml.remove(p);
        files.remove(p);
    }

    void put(String p, byte[] data) {
        xml.remove(p);
        files.put(p, data);
    }

    static List<Element> all(Node n, String name) {
        List<Element> list = new ArrayList<>();
        NodeList nl = n instanceof Document ? ((Document) n).getElementsByTagNameNS("*", name)
                : ((Element) n).getElementsByTagNameNS("*", name);
        for (int i = 0; i < nl.getLength(); i++) {
            list.add((Element) nl.item(i));
        }
        return list;
    }

    static Element first(Node n, String name) {
        List<Element> l = all(n, name);
        return l.isEmpty() ? null : l.get(0);
    }

    static String text(Node n, String name) {
        Element e = first(n, name);
        return e == null ? null : e.getTextContent().trim();
    }

    static Element add(Element parent, String name) {
        return (Element) parent.appendChild(parent.getOwnerDocument().createElementNS(NS, "ofd:" + name));
    }

    static Element add(Element parent, String name, String text) {
        Element e = add(parent, name);
        e.setTextContent(text);
        return e;
    }

    static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /** the elements under e that hold no element: the fields of a tag file */
    static List<Element> leaves(Element e) {
        List<Element> list = new ArrayList<>();
        for (Element c : children(e)) {
            if (children(c).isEmpty()) {
                list.add(c);
            } else {
                list.addAll(leaves(c));
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- document parts

    Element ofd() {
        return root("OFD.xml");
    }

    String docPath() {
        return resolve("OFD.xml", text(ofd(), "DocRoot"));
    }

    Element doc() {
        return root(docPath());
    }

    /** the file that Document.xml (or OFD.xml) names under name, or null */
    String part(Element owner, String ownerPath, String name) {
        String loc = text(owner, name);
        return loc == null || loc.isEmpty() ? null : resolve(ownerPath, loc);
    }

    /** that file, created with its index element when missing */
    String part(Element owner, String ownerPath, String name, String def) {
        String p = part(owner, ownerPath, name);
        if (p == null) {
            p = resolve(ownerPath, def);
            add(owner, name, def);
            create(p, name);
        }
        return p;
    }

    List<Element> pages() {
        return all(doc(), "Page");
    }

    String pageFile(int i) {
        return resolve(docPath(), pages().get(i).getAttribute("BaseLoc"));
    }

    Element page(int i) {
        return root(pageFile(i));
    }

    int pageIndexOfId(String id) {
        List<Element> ps = pages();
        for (int i = 0; i < ps.size(); i++) {
            if (ps.get(i).getAttribute("ID").equals(id)) {
                return i;
            }
        }
        return -1;
    }

    int nextId() {
        int max = 0;
        for (Element e : all(doc(), "*")) {
            try {
                max = Math.max(max, Integer.parseInt(e.getAttribute("ID")));
            } catch (NumberFormatException ignored) {
            }
        }
        return max + 1;
    }

    /** width and height in mm */
    float[] size(int i) {
        String box = text(page(i), "PhysicalBox");
        if (box == null) {
            box = text(doc(), "PhysicalBox");
        }
        float[] b = box(box == null ? "0 0 210 297" : box);
        return new float[]{b[2], b[3]};
    }

    static float[] box(String s) {
        String[] v = s.trim().split("\\s+");
        float[] f = new float[4];
        for (int i = 0; i < 4 && i < v.length; i++) {
            f[i] = Float.parseFloat(v[i]);
        }
        return f;
    }

    List<Element> texts(int i) {
        return all(page(i), "TextObject");
    }

    /** the page's TextCode texts joined by "\n" */
    String pageText(int i) {
        List<String> l = new ArrayList<>();
        for (Element e : all(page(i), "TextCode")) {
            l.add(e.getTextContent());
        }
        return String.join("\n", l);
    }

    /** standard metadata: DocInfo's children with text */
    Map<String, Object> standard() {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Element e : children(first(ofd(), "DocInfo"))) {
            if (children(e).isEmpty() && !e.getTextContent().trim().isEmpty()) {
                m.put(e.getLocalName(), e.getTextContent().trim());
            }
        }
        return m;
    }

    Map<String, Object> custom() {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Element e : all(ofd(), "CustomData")) {
            m.put(e.getAttribute("Name"), e.getTextContent().trim());
        }
        return m;
    }

    /** outline title → 1-based page, 0 when its page is not found */
    Map<String, Integer> outline() {
        Map<String, Integer> m = new LinkedHashMap<>();
        for (Element e : all(doc(), "OutlineElem")) {
            Element dest = first(e, "Dest");
            m.put(e.getAttribute("Title"), dest == null ? 0 : pageIndexOfId(dest.getAttribute("PageID")) + 1);
        }
        return m;
    }
}
