/*
 * Runs each generator on a throwaway project whose res/Game/res folder holds six small files, then
 * checks the file it writes against an exact expected result. html/resource.js is compared as
 * text, while the two JSON outputs are compared as parsed objects, so key order and spacing do not
 * matter there. Each test builds its own project, so no test sees another's outputs.
 */
package vn.belsanex.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vn.belsanex.tool.html5.HtmlCreateResourcesMeta;
import vn.belsanex.tool.mobile.MobileCreateResourceMeta;
import vn.belsanex.tool.mobile.MobileCreateVersionMeta;

public class GeneratorsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File project;

    /** A game project: res/Game/res with an atlas, a bitmap font, a plain image and a sound. */
    @Before
    public void makeProject() throws Exception {
        project = folder.getRoot();
        File res = new File(project, "res/Game/res");
        // Both folders must be created; html/ is where the HTML5 generator writes resource.js.
        assertTrue(res.mkdirs() && new File(project, "html").mkdir());
        for (String name : new String[]{"ui.png", "ui.plist", "font.png", "font.fnt", "bg.jpg", "click.mp3"}) {
            // Every file holds the same three bytes, so they share one hash and a size of 3.
            Files.write(new File(res, name).toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
        }
    }

    private String read(String path) throws Exception {
        // readAllLines drops line endings, and joining with "\n" loses any final newline, so the
        // expected text ends without one.
        return String.join("\n", Files.readAllLines(new File(project, path).toPath(), StandardCharsets.UTF_8));
    }

    @Test
    public void htmlResourceJs() throws Exception {
        new HtmlCreateResourcesMeta(project).build();
        // All six paths, relative to res/Game and in name order, appear in s_resource; ui.png
        // pairs with ui.plist as a texture, font.png with font.fnt as a bitmap font.
        assertEquals("var s_resource = s_resource || [\n"
                + "\t\"res/bg.jpg\",\n\t\"res/click.mp3\",\n\t\"res/font.fnt\",\n"
                + "\t\"res/font.png\",\n\t\"res/ui.plist\",\n\t\"res/ui.png\"\n];\n\n"
                + "var s_texture = s_texture || [\n\t{src:\"res/ui.png\",plist:\"res/ui.plist\"}\n];\n\n"
                + "var s_bitmap_font = s_bitmap_font || [\n\t{src:\"res/font.png\",fnt:\"res/font.fnt\"},\n];\n\n"
                + "var s_sound = s_sound || [\n\t\"res/click.mp3\"\n];", read("html/resource.js"));
    }

    @Test
    public void mobileResourcesJson() throws Exception {
        new MobileCreateResourceMeta(project).build();
        // bg.jpg becomes a texture with no plist, while font.png is listed only under fonts
        // because it pairs with font.fnt.
        JSONObject expected = new JSONObject("{\"texture\":[{\"img\":\"res/bg.jpg\"},"
                + "{\"img\":\"res/ui.png\",\"plist\":\"res/ui.plist\"}],"
                + "\"fonts\":[{\"img\":\"res/font.png\",\"fnt\":\"res/font.fnt\"}],"
                + "\"Sound\":[\"res/click.mp3\"]}");
        JSONObject written = new JSONObject(read("res/Game/resources.json"));
        assertTrue(written.toString(), expected.similar(written));
    }

    @Test
    public void mobileVersionJsonListsEveryFileButItself() throws Exception {
        new MobileCreateVersionMeta(project).build();
        // Building twice means version.json from the first run already exists, and it still must
        // not list itself.
        new MobileCreateVersionMeta(project).build();
        StringBuilder files = new StringBuilder();
        for (String name : new String[]{"bg.jpg", "click.mp3", "font.fnt", "font.png", "ui.plist", "ui.png"}) {
            files.append(files.length() == 0 ? "" : ",").append("{\"file\":\"res/").append(name)
                    .append("\",\"hash\":\"900150983cd24fb0d6963f7d28e17f72\",\"size\":3}");
        }
        JSONObject expected = new JSONObject("{\"files\":[" + files + "]}");
        JSONObject written = new JSONObject(read("res/Game/version.json"));
        assertTrue(written.toString(), expected.similar(written));
    }
}
