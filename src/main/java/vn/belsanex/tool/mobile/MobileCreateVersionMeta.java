/*
 * Lists every file under res/Game with its relative path, hash and size, and writes the list as
 * version.json in that folder. build checks that the folder exists, calls createVersionJSON, then
 * writes the result with four-space indentation.
 */
package vn.belsanex.tool.mobile;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.belsanex.tool.utils.Utils;

public class MobileCreateVersionMeta {
    
    File projectDir;
    public MobileCreateVersionMeta(File projectDir) {
        this.projectDir = projectDir;
    }
    
    /**
     * Leaves projectDir null, so build looks for res/Game relative to the working directory.
     */
    public MobileCreateVersionMeta(){
        projectDir = null;
    }
    
    public void build() {
        File rootDir = new File(projectDir, "res/Game/");
        if (!rootDir.exists()) {
            System.out.println(rootDir.getAbsolutePath());
            JOptionPane.showMessageDialog(Frame.getFrames()[0], "Đặt file này vào thư mục của Project :(");
            return;
        }
        
        JSONObject rootObj = createVersionJSON(rootDir);
        File resFile = new File(rootDir, "version.json");
        try (FileOutputStream fos = new FileOutputStream(resFile)) {
            fos.write(rootObj.toString(4).getBytes());
        } catch (Exception ex) {
            // Any exception from opening or writing the file is logged, and build returns
            // normally.
            Logger.getLogger(MobileCreateResourceMeta.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * 
     * @param rootDir root of resource folder
     * @return json object with filehash and file size
     */
    public JSONObject createVersionJSON(File rootDir) {
        // The result has one key, files: an array of {file, hash, size} objects in the order the
        // scan returns them.
        JSONObject rootObj = new JSONObject();
        JSONArray filesObject = new JSONArray();
        
        List<File> files = Utils.getAllFileWithExtension(rootDir, null);
        for (int i = 0;i < files.size(); ++i) {
            File file = files.get(i);
            // Any file named version.json, in any case and any subfolder, is skipped, so an
            // earlier output is never hashed into the list. Other generated files, such as
            // resources.json, are still included.
            if (file.getName().toLowerCase().equals("version.json")) {
                continue;
            }
            JSONObject fileMeta = new JSONObject();
            String filePath = Utils.getRelativizePath(rootDir, file);
            System.out.println("FILE: " + filePath);
            fileMeta.put("file", filePath);
            fileMeta.put("hash", hashFile(file));
            fileMeta.put("size", fileSize(file));
            filesObject.put(fileMeta);
        }
        
        rootObj.put("files", filesObject);
        return rootObj;
    }
    
    private String hashFile(File file)
    {
        return Utils.hashFile(file);
    }
    
    private long fileSize(File file)
    {
        // The size is in bytes, and File.length returns 0 for a missing file.
        return file.length();
    }
}
