package com.dorvador.api;

import com.dorvador.api.custom.Extractor;
import com.dorvador.api.custom.Tool;

import java.io.File;

/**
 * The library's short example: starts the engine from a program directory, reads an OFD file
 * and writes a PDF beside it.
 * Usage: Example [programDir [file.ofd]], by default stubs and stubs/sample.ofd.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        File programDir = new File(args.length > 0 ? args[0] : "stubs");
        File ofd = args.length > 1 ? new File(args[1]) : new File(programDir, "sample.ofd");
        Tool.start(programDir, new File(programDir, "licence.lic"), "example");
        try (Extractor extractor = Extractor.open(ofd)) {
            System.out.println("Pages: " + extractor.count());
            System.out.println("Metadata: " + extractor.metadata());
            System.out.println("Page 1 text: " + extractor.text(0));
            File pdf = new File(ofd.getAbsoluteFile().getParentFile(), ofd.getName().replaceFirst("\\.ofd$", "") + ".pdf");
            System.out.println("PDF written: " + Tool.toPDF(ofd, pdf) + " " + pdf);
        } finally {
            Tool.shutdown();
        }
    }
}
