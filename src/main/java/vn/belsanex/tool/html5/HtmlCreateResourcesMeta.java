/*
 * Scans the game resource folder of a project and writes a JavaScript file of four array
 * declarations listing resources, texture atlases, bitmap fonts and sounds. build resolves
 * res/Game, stores it in rootDir, opens html/resource.js, then runs the four generators in a fixed
 * order on one shared PrintWriter, with a blank line between arrays. Each generator writes paths
 * relative to rootDir, so it relies on build having set that field first.
 */
package vn.belsanex.tool.html5;

import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import vn.belsanex.tool.ui.NewJFrame;
import vn.belsanex.tool.utils.Utils;

public class HtmlCreateResourcesMeta {
    
    File projectDir;
    /**
     * Set by build and read by every generator as the base for relative paths. It is reset to null
     * when res/Game is missing, so the generators must only run after build's check passes.
     */
    File rootDir;
    public HtmlCreateResourcesMeta(File projectDir) {
        this.projectDir = projectDir;
    }
    
    public void build() {
        // File drops the trailing slash, so the two getParentFile calls below step to res and then
        // to the project folder.
        rootDir = new File(projectDir, "res/Game/");
        if (!rootDir.exists() || !rootDir.isDirectory())
        {
            rootDir = null;
            JOptionPane.showMessageDialog(Frame.getFrames()[0], "Đặt file này vào thư mục của Project :(");
            return;
        }
        // Gen resource - texture - bitmap font - sound
        File resFolder  = new File(rootDir, "res");
        // Scanning starts at res/Game/res, and when that folder is absent nothing is written, not
        // even an empty file.
        if (!resFolder.exists()) return;
        PrintWriter writer = null;
        try {
            // create resource.js in the html folder
            File htmlFolder = new File(rootDir.getParentFile().getParentFile(), "html");
            File outFile = new File(htmlFolder, "resource.js");
            writer = new PrintWriter(outFile);
            
            GenResource(resFolder, writer);
            writer.println();
            genTexture(resFolder, writer);
            writer.println();
            genBitmapFont(resFolder, writer);
            writer.println();
            genSound(resFolder, writer);
            writer.close();
        } catch (FileNotFoundException ex) {            
            Logger.getLogger(NewJFrame.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
    
    /**
     * Lists every file found under root as a quoted path, with null passed as the extension
     * filter. Every entry but the last gets a comma, so three files a, b and c give commas after a
     * and b only.
     */
    private void GenResource(File root, PrintWriter writer) {
        System.out.println("Create Resources");
        // The "name || [" form keeps a value that an earlier script already defined and builds
        // this array only otherwise.
        writer.println("var s_resource = s_resource || [");
        List<File> files = Utils.getAllFileWithExtension(root, null);        
        for (int i = 0; i < files.size(); ++i) {
            System.out.println("res: " + files.get(i).getAbsolutePath());
            String path = Utils.getRelativizePath(rootDir, files.get(i));
            String writeLine = "\t\"" + path + "\"";
            if (i < files.size()-1) {
                writeLine+=",";
            }
            writer.println(writeLine);
        }
        writer.println("];");
    }
    
    private void genTexture(File root, PrintWriter writer) {
        System.out.println("Create Frame Texture");
        writer.println("var s_texture = s_texture || [");
        // Each image is paired with a same-named .plist in its own folder. For example, ui/btn.png
        // is written as {src, plist} only if ui/btn.plist exists, and images without a match are
        // left out.
        List<File> files = Utils.getAllFileWithExtension(root, new String[]{".png", ".jpg"});        
        for (int i = 0; i < files.size(); ++i) {
            File img = files.get(i);
            String fileName = Utils.getFileNameWithoutExtension(img);
            File plistFile = new File(img.getParentFile(), fileName + ".plist");
            if (plistFile.exists()) {
                String imgPath = Utils.getRelativizePath(rootDir, img);
                String plistPath = Utils.getRelativizePath(rootDir, plistFile);
                String writeLine = "\t{src:\"" + imgPath + "\",plist:\"" + plistPath + "\"}";
                if (i < files.size()-1) {
                    writeLine+=",";
                }
                System.out.println("FRAME: [ " + imgPath + " - " + plistPath + " ]");
                writer.println(writeLine);
            }
        }
        writer.println("];");
    }
    
    /**
     * Runs the same image scan as genTexture, but pairs each image with a same-named .fnt file
     * instead of a .plist.
     */
    private void genBitmapFont(File root, PrintWriter writer) {
        System.out.println("Create Bitmap Texture");
        writer.println("var s_bitmap_font = s_bitmap_font || [");
        List<File> files = Utils.getAllFileWithExtension(root, new String[]{".png", ".jpg"});
        for (int i = 0; i < files.size(); ++i) {
            File img = files.get(i);
            String fileName = Utils.getFileNameWithoutExtension(img);
            File fntFile = new File(img.getParentFile(), fileName + ".fnt");
            if (fntFile.exists()) {
                String imgPath = Utils.getRelativizePath(rootDir, img);
                String fntPath = Utils.getRelativizePath(rootDir, fntFile);
                String writeLine = "\t{src:\"" + imgPath + "\",fnt:\"" + fntPath + "\"}";
                if (i < files.size()-1) {
                    writeLine+=",";
                }
                writer.println(writeLine);
                System.out.println("Bitmap: [ " + fileName + " - " + fntFile + " ]");
            }
        }
        writer.println("];");
    }
    
    private void genSound(File root, PrintWriter writer) {
        System.out.println("Create Sound");
        writer.println("var s_sound = s_sound || [");
        // Only these four audio extensions are listed, each as a plain quoted path.
        List<File> files = Utils.getAllFileWithExtension(root, new String[]{".mp3", ".wav", ".ogg", ".m4a"});
        for (int i = 0; i < files.size(); ++i) {
            String path = Utils.getRelativizePath(rootDir, files.get(i));
            System.out.println("SOUND: " + files.get(i).getAbsolutePath());
            String writeLine = "\t\"" + path + "\"";
            if (i < files.size()-1) {
                writeLine+=",";
            }
            writer.println(writeLine);
        }
        writer.println("];");
    }
}
