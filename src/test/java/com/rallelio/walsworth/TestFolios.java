package com.rallelio.walsworth;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Writes folio folders for the tests, in the format the README gives. */
public final class TestFolios {

    private TestFolios() {
    }

    /**
     * Writes a folio with the given attributes of its folio element and one article per body
     * (article i: id "a" + i, title "Article i", file a{i}/article.xml with page.png beside it).
     * Each body is the inside of that article's article element.
     */
    public static File write(File parent, String folioAttributes, String... articleBodies) throws IOException {
        File root = Files.createTempDirectory(parent.toPath(), "folio").toFile();
        StringBuilder folio = new StringBuilder("<folio " + folioAttributes + ">");
        for (int i = 0; i < articleBodies.length; i++) {
            folio.append("<article id=\"a").append(i).append("\" title=\"Article ").append(i)
                    .append("\" source=\"a").append(i).append("/article.xml\"/>");
            File folder = new File(root, "a" + i);
            folder.mkdirs();
            writeText(new File(folder, "article.xml"), "<article page=\"page.png\">" + articleBodies[i] + "</article>");
            copyImage(new File(folder, "page.png"));
        }
        writeText(new File(root, "Folio.xml"), folio.append("</folio>").toString());
        return root;
    }

    public static void writeText(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A small real PNG: the banner image that ships in the app's assets. */
    public static void copyImage(File target) throws IOException {
        Path png = Paths.get("src/main/assets/banner.png");
        Files.copy(png, target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
