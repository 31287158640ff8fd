/*
 * Builds a JSON manifest of the game's images, texture atlases, bitmap fonts and sounds, and
 * writes it as resources.json inside res/Game. build checks that the folder exists;
 * createResourcesJSON then calls three scanners, each of which walks res/Game for its extensions
 * and records paths relative to that folder. An image is classified by sibling files with the same
 * base name: a .plist makes it an atlas, a .fnt makes it a font, and neither makes it a plain
 * image.
 */
package vn.belsanex.tool.mobile;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.belsanex.tool.utils.Utils;

public class MobileCreateResourceMeta {
    File projectDir = null;
    /**
     * With no project folder, build resolves res/Game against the working directory, because a
     * File with a null parent uses the child path alone.
     */
    public MobileCreateResourceMeta()
    {
        projectDir = null;
    }
    public MobileCreateResourceMeta(File projectDir)
    {
        this.projectDir = projectDir;
    }
    
    public void build()
    {
        File rootDir = new File(projectDir, "res/Game/");
        if (!rootDir.exists()) {
            System.out.println(rootDir.getAbsolutePath());
            JOptionPane.showMessageDialog(Frame.getFrames()[0], "Đặt file này vào thư mục của Project :(");
            return;
        }
        
        JSONObject rootObj = createResourcesJSON(rootDir);
        File resFile = new File(rootDir, "resources.json");
        try (FileOutputStream fos = new FileOutputStream(resFile)) {
            // toString(4) pretty-prints with four-space indentation, and getBytes encodes with the
            // platform default charset.
            fos.write(rootObj.toString(4).getBytes());
        } catch (Exception ex) {
            Logger.getLogger(MobileCreateResourceMeta.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Public, so callers can get the manifest without writing it. The keys are texture, fonts and
     * Sound, capitalised exactly as written.
     */
    public JSONObject createResourcesJSON(File rootDir) {
        JSONObject rootObj = new JSONObject();
        
        rootObj.put("texture", createTextureJSON(rootDir));
        rootObj.put("fonts", createFontsMeta(rootDir));
        rootObj.put("Sound", createSoundMeta(rootDir));
        
        return rootObj;
    }
    
    /**
     * Holds an atlas image path and its .plist path until all plain images have been added, so
     * that atlases come after them in the array.
     */
    private class TextureMeta {
        public TextureMeta(String imgPath, String plistPath) {
            this.imgPath = imgPath;
            this.plistPath = plistPath;
        } 
        public String imgPath;
        public String plistPath;
    }
    
    private JSONArray createTextureJSON(File rootDir) {
        System.out.println("createTextureJSON");
        
        List<String> imgList = new ArrayList<String>();
        List<TextureMeta> textureList = new ArrayList<TextureMeta>();
        
        List<File> files = Utils.getAllFileWithExtension(rootDir, new String[] {".png", ".jpg"});
        for (int i=0; i < files.size(); ++i) {
            File img = files.get(i);
            String imgPath = Utils.getRelativizePath(rootDir, img);
            String fileName = Utils.getFileNameWithoutExtension(img);
            File plistFile = new File(img.getParentFile(), fileName + ".plist");
            File fntFile = new File(img.getParentFile(), fileName + ".fnt");
            
            // An image that has both a .plist and a .fnt counts as an atlas here and is also
            // listed by createFontsMeta.
            if (plistFile.exists()) {
                String plistPath = Utils.getRelativizePath(rootDir, plistFile);
                textureList.add(new TextureMeta(imgPath, plistPath));
                System.out.println("TEXTURE: [ " + imgPath + " - " + plistPath + " ]");
            } else if (!fntFile.exists()) {
                System.out.println("IMG: [ " + imgPath + " ]");
                imgList.add(imgPath);
            }
        }
        
        // Plain images come first as {img}, then atlases as {img, plist}. For example, a.png, plus
        // b.png with b.plist, gives [{img:a.png},{img:b.png,plist:b.plist}].
        JSONArray texture = new JSONArray();
        for (int i=0; i < imgList.size(); ++i) {
            JSONObject imgObject = new JSONObject();
            imgObject.put("img", imgList.get(i));
            texture.put(imgObject);
        }
        
        for (int i=0; i < textureList.size(); ++i) {
            JSONObject imgObject = new JSONObject();
            imgObject.put("img", textureList.get(i).imgPath);
            imgObject.put("plist", textureList.get(i).plistPath);
            texture.put(imgObject);
        }
        
        return texture;
    }
    
    private JSONArray createFontsMeta(File rootDir) {
        System.out.println("createFontsMeta");
        JSONArray fontsData = new JSONArray();
        List<File> files = Utils.getAllFileWithExtension(rootDir, new String[]{".png", ".jpg"});
        for (int i=0; i < files.size(); ++i) {
            File img = files.get(i);
            String imgPath = Utils.getRelativizePath(rootDir, img);
            String fileName = Utils.getFileNameWithoutExtension(img);
            File fntFile = new File(img.getParentFile(), fileName + ".fnt");
            if (fntFile.exists()) {
                String fntPath = Utils.getRelativizePath(rootDir, fntFile);
                JSONObject obj = new JSONObject();
                obj.put("img", imgPath);
                obj.put("fnt", fntPath);
                fontsData.put(obj);
                System.out.println("FNT: [ " + imgPath + " - " + fntPath + " ]");
            }
        }
        return fontsData;
    }
    
    /**
     * Sounds are stored as bare path strings rather than objects.
     */
    private JSONArray createSoundMeta(File rootDir) {
        System.out.println("createSoundMeta");
        JSONArray arr = new JSONArray();
        
        List<File> files = Utils.getAllFileWithExtension(rootDir, new String[]{".mp3", ".wav", ".ogg", ".m4a"});
        for (int i=0; i < files.size(); ++i) {
            String soundPath = Utils.getRelativizePath(rootDir, files.get(i));
            arr.put(soundPath);
            System.out.println("SOUND: " + soundPath);
        }
                
        return arr;
    }
}
