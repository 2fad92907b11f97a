/*
 * Stand-in for the OFD engine, which is a separate program and not part of this project. It
 * checks no licence. This class is its plain renderer: pages become PDF pages or white images
 * with their text objects drawn in a standard font.
 */
package ofdengine;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.w3c.dom.Element;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.IIOImage;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

final class Render {
    /** PDF points per mm */
    private static final float PT = 72f / 25.4f;

    private Render() {
    }

    /** only what the standard font can show: other characters become '?' */
    private static String latin(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            b.append(c >= 32 && c < 127 ? c : '?');
        }
        return b.toString();
    }

    /**
     * One PDF page per page index, with its size; info holds the Info entries written as names,
     * besides the Title.
     */
    static void pdf(Pkg d, List<Integer> pages, File target, Map<String, String> info) throws IOException {
        try (PDDocument pdf = new PDDocument()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            for (int i : pages) {
                float[] size = d.size(i);
                PDPage page = new PDPage(new PDRectangle(size[0] * PT, size[1] * PT));
                pdf.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(pdf, page)) {
                    for (Element t : d.texts(i)) {
                        float[] b = Pkg.box(t.getAttribute("Boundary"));
                        cs.beginText();
                        cs.setFont(font, Math.max(1, b[3] * PT * 0.8f));
                        cs.newLineAtOffset(b[0] * PT, (size[1] - b[1] - b[3] * 0.8f) * PT);
                        cs.showText(latin(t.getTextContent().trim()));
                        cs.endText();
                    }
                }
            }
            Object title = d.standard().get("Title");
            if (title != null) {
                pdf.getDocumentInformation().setTitle(title.toString());
            }
            for (Map.Entry<String, String> e : info.entrySet()) {
                pdf.getDocumentInformation().getCOSObject().setItem(COSName.getPDFName(e.getKey()),
                        COSName.getPDFName(e.getValue()));
            }
            pdf.save(target);
        }
    }

    /**
     * Each page a white image of size × dpi / 25.4, unless width or height (pixels) is given.
     */
    static BufferedImage image(Pkg d, int i, int dpi, Integer width, Integer height) {
        float[] size = d.size(i);
        float sx = width != null ? width / size[0] : dpi / 25.4f;
        float sy = height != null ? height / size[1] : dpi / 25.4f;
        BufferedImage img = new BufferedImage(Math.max(1, Math.round(size[0] * sx)),
                Math.max(1, Math.round(size[1] * sy)), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.BLACK);
        for (Element t : d.texts(i)) {
            float[] b = Pkg.box(t.getAttribute("Boundary"));
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(1, Math.round(b[3] * sy * 0.8f))));
            g.drawString(t.getTextContent().trim(), b[0] * sx, (b[1] + b[3] * 0.8f) * sy);
        }
        g.dispose();
        return img;
    }

    /**
     * Writes the images in format (an ImageIO name); oneFile puts all pages in the one file.
     */
    static void images(Pkg d, List<Integer> pages, File dir, String fileName, String format, boolean oneFile,
                             int dpi, Integer width, Integer height) throws IOException {
        String base = fileName == null ? "page" : fileName;
        String ext = format;
        int dot = base.lastIndexOf('.');
        if (dot > 0) {
            ext = base.substring(dot + 1);
            base = base.substring(0, dot);
        }
        if (oneFile) {
            File f = new File(dir, base + "." + ext);
            ImageWriter w = ImageIO.getImageWritersByFormatName(format).next();
            f.delete();
            try (ImageOutputStream ios = ImageIO.createImageOutputStream(f)) {
                w.setOutput(ios);
                w.prepareWriteSequence(null);
                for (int i : pages) {
                    w.writeToSequence(new IIOImage(image(d, i, dpi, width, height), null, null), null);
                }
                w.endWriteSequence();
            } finally {
                w.dispose();
            }
        } else {
            for (int i : pages) {
                File f = new File(dir, base + "_" + (i + 1) + "." + ext);
                if (!ImageIO.write(image(d, i, dpi, width, height), format, f)) {
                    throw new IOException("No writer for " + format);
                }
            }
        }
    }
}
