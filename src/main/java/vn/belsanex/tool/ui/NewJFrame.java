package vn.belsanex.tool.ui;

import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URISyntaxException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import vn.belsanex.tool.FileEncryptor;
import vn.belsanex.tool.html5.HtmlCreateResourcesMeta;
import vn.belsanex.tool.mobile.MobileCreateResourceMeta;
import vn.belsanex.tool.mobile.MobileCreateVersionMeta;

/**
 * The main window: one button per generator and one to encrypt or decrypt files, each working on
 * the game project that holds the running jar.
 */
public class NewJFrame extends JFrame {

    private final File projectDir;

    public NewJFrame(File projectDir) {
        super("Tool");
        this.projectDir = projectDir;
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        getContentPane().setLayout(new GridLayout(0, 1, 4, 4));
        // Listeners run on the event dispatch thread, so the window stays unresponsive until a
        // build finishes its folder walk. Each click makes a new generator, so nothing carries
        // over between runs.
        addButton("HTML5: resource.js", e -> new HtmlCreateResourcesMeta(projectDir).build());
        addButton("Mobile: resources.json", e -> new MobileCreateResourceMeta(projectDir).build());
        addButton("Mobile: version.json", e -> new MobileCreateVersionMeta(projectDir).build());
        addButton("Encrypt / Decrypt...", e -> encryptFiles());
        pack();
        setLocationRelativeTo(null);
    }

    private void addButton(String label, ActionListener action) {
        JButton button = new JButton(label);
        button.addActionListener(action);
        getContentPane().add(button);
    }

    /**
     * Encrypts the chosen files with an AES key; a file encrypted earlier with the same key is
     * restored instead.
     */
    private void encryptFiles() {
        // null means the dialog was cancelled.
        String key = JOptionPane.showInputDialog(this, "AES key in Base64 (16, 24 or 32 bytes):");
        if (key == null) {
            return;
        }
        JFileChooser chooser = new JFileChooser(projectDir);
        chooser.setMultiSelectionEnabled(true);
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        FileEncryptor encryptor = FileEncryptor.getInstance();
        // One key serves every selected file. Text that is not Base64 throws from setKey and ends
        // this handler before any file is touched.
        encryptor.setKey(key);
        for (File file : chooser.getSelectedFiles()) {
            System.out.println("ENCRYPT: " + file.getAbsolutePath());
            // encrypt toggles per file, so a mixed selection encrypts plain files and restores
            // encrypted ones in one pass. A false result means that file was not replaced.
            if (!encryptor.encrypt(file)) {
                JOptionPane.showMessageDialog(this, "Could not encrypt or decrypt " + file.getAbsolutePath()
                        + "; it is left unchanged.");
            }
        }
    }

    public static void main(String[] args) throws URISyntaxException {
        // The jar is put into the game project's folder, so that folder is the project.
        File jar = new File(NewJFrame.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File projectDir = jar.getParentFile();
        System.out.println("Project: " + projectDir.getAbsolutePath());
        // Swing components are created on the event dispatch thread.
        EventQueue.invokeLater(() -> new NewJFrame(projectDir).setVisible(true));
    }
}
