/*
 * Encrypts and decrypts single files in place with AES in CBC mode, using a Base64 key and an IV
 * derived from that key. encrypt toggles: it first asks fileIsEncrypted whether the file already
 * carries a valid 16-byte header, and if so it hands the file to decrypt instead. An encrypted
 * file holds a header made by createSignature over the ciphertext, followed by the ciphertext.
 * Both directions write a fixed-name temporary file in the input's directory and move it over the
 * input, and both report failure by logging and returning false. setKey must run before either
 * direction, since both read the shared key and iv fields.
 */
package vn.belsanex.tool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FileEncryptor {

    /**
     * A single lazily created instance is returned by getInstance, so a key set once applies to
     * every later caller.
     */
    private static FileEncryptor instance = null;

    private FileEncryptor() {

    }

    public static FileEncryptor getInstance() {
        if (instance == null) {
            instance = new FileEncryptor();
        }
        return instance;

    }
    /**
     * The raw AES key bytes come from setKey; the length must be an AES key size (16, 24 or 32
     * bytes) or cipher.init throws InvalidKeyException, which encrypt and decrypt log and turn
     * into false.
     */
    private byte[] key = null;
    /**
     * No IV is stored in the files, so decryption only works with the same key, which rebuilds the
     * same IV.
     */
    private byte[] iv = null;

    public void setKey(String base64Key) {
        try {
            key = Base64.getDecoder().decode(base64Key);

            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(key);
            baos.write(createEncryptSignature());
            baos.flush();

            // The IV is MD5 over the key bytes followed by the signature bytes, which always gives
            // 16 bytes, the AES block size.
            iv = messageDigest.digest(baos.toByteArray());
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(FileEncryptor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(FileEncryptor.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Returns true when the file starts with the bytes of createEncryptSignature; a missing or
     * unreadable file is logged and yields false.
     */
    boolean checkSignature(File fileInput) {
        try {
            FileInputStream fis = new FileInputStream(fileInput);
            byte[] signature = createEncryptSignature();
            byte[] fileSignature = new byte[signature.length];
            // A file shorter than the signature leaves zeros at the end of fileSignature, which
            // cannot match the signature's letters, so the result is false.
            fis.read(fileSignature);
            fis.close();
            for (int i = 0; i < signature.length; i++) {
                if (signature[i] != fileSignature[i]) {
                    return false;
                }
            }
            return true;
        } catch (FileNotFoundException ex) {
            Logger.getLogger(FileEncryptor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(FileEncryptor.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    public boolean encrypt(File fileInput) {
        // The temporary file sits beside the input so the move stays in the same directory; the
        // finally block removes it if anything fails before the move.
        File outputFile = new File(fileInput.getParent(), "tmp.ecnrypt");
        try {

            // Calling encrypt on an already encrypted file decrypts it instead.
            if (fileIsEncrypted(fileInput)) {
                return decrypt(fileInput);
            }


            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            Key aesKey = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, ivParameterSpec);
            // The whole ciphertext is held in memory because the header, a hash of all of it, must
            // be written before it.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            CipherOutputStream output = new CipherOutputStream(baos, cipher);


            try (FileInputStream fis = new FileInputStream(fileInput)) {
                byte[] buffer = new byte[1024];
                int n;

                while ((n = fis.read(buffer)) > 0) {
                    output.write(buffer, 0, n);
                }
            }

            // Closing emits the final padded block; PKCS5 padding always adds 1 to 16 bytes, so a
            // 100-byte input becomes 112 bytes and a 16-byte input becomes 32.
            output.close();
            outputFile.createNewFile();


            try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                byte[] outputBuffer = baos.toByteArray();
                // The file becomes 16 header bytes plus the ciphertext, e.g. 128 bytes for a
                // 100-byte input, always a multiple of 16 above 16, as fileIsEncrypted expects.
                fos.write(createSignature(outputBuffer));
                fos.write(outputBuffer);
            }

            Files.move(outputFile.toPath(), fileInput.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(FileEncryptor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchPaddingException ex) {
            Logger.getLogger(FileEncryptor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvalidKeyException ex) {
            Logger.getLogger(FileEncryptor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvalidAlgorithmParameterException ex) {
            Logger.getLogger(FileEncryptor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(FileEncryptor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(FileEncryptor.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // After a successful move the temporary path no longer exists, so delete simply
            // returns false.
            outputFile.delete();
        }
        return false;
    }
// Create method for decryption.

    public boolean decrypt(File fileInput) {
        File outputFile = new File(fileInput.getParent(), "tmp.ecnrypt");
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

            Key aesKey = new SecretKeySpec(key, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey, ivParameterSpec);

            try (FileOutputStream fos = new FileOutputStream(outputFile);
                    FileInputStream fis = new FileInputStream(fileInput)) {
                // output is never closed: it passes the blocks decrypted so far to fos, and the
                // cipher holds back the last block for unpadding until the doFinal below.
                CipherOutputStream output = new CipherOutputStream(fos, cipher);
                // Skips the 16-byte header written by encrypt; decrypt itself does not check it.
                fis.skip(16);
                byte[] buffer = new byte[1024];
                int n;
                while ((n = fis.read(buffer)) > 0) {
                    output.write(buffer, 0, n);
                }
                // doFinal checks the padding and throws on a wrong key; output.close() would not.
                fos.write(cipher.doFinal());
            }
            // Reached only after doFinal succeeded, so a failed decryption leaves the original
            // file untouched.
            Files.move(outputFile.toPath(), fileInput.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(FileEncryptor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchPaddingException ex) {
            Logger.getLogger(FileEncryptor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvalidKeyException ex) {
            Logger.getLogger(FileEncryptor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvalidAlgorithmParameterException ex) {
            Logger.getLogger(FileEncryptor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalBlockSizeException ex) {
            Logger.getLogger(FileEncryptor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (BadPaddingException ex) {
            Logger.getLogger(FileEncryptor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(FileEncryptor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(FileEncryptor.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            outputFile.delete();
        }
        return false;
    }

    /**
     * The bytes come from a fixed string in the platform default charset; they feed the IV and
     * every header, so changing them makes existing encrypted files unrecognisable and
     * undecryptable.
     */
    public byte[] createEncryptSignature() {
        String signature = "EncryptedBySampleUser";
        return signature.getBytes();
    }

    private boolean fileIsEncrypted(File file) {
        long fileSize = file.length();
        // An encrypted file needs the 16-byte header plus at least one 16-byte block, so e.g. a
        // 100-byte file is rejected without being read.
        if (fileSize <= 16) {
            return false;
        }
        if (fileSize % 16 != 0) {
            return false;
        }


        try {
            byte[] fileSign = new byte[16];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try (FileInputStream fis = new FileInputStream(file)) {
                // The first 16 bytes are taken as the stored header and everything after them as
                // the ciphertext.
                fis.read(fileSign, 0, fileSign.length);
                byte[] byteBuffer = new byte[1024];
                int n = 0;
                while ((n = fis.read(byteBuffer)) > 0) {
                    baos.write(byteBuffer, 0, n);
                }
            }

            // The header is recomputed over the ciphertext and must match byte for byte, which
            // rejects plain files whose size happens to pass the checks above.
            byte[] hashSign = createSignature(baos.toByteArray());
            baos.close();

            for (int i = 0; i < hashSign.length; i++) {
                if (hashSign[i] != fileSign[i]) {
                    return false;
                }

            }

            return true;
        } catch (Exception ex) {
            Logger.getLogger(FileEncryptor.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;

    }

    /**
     * The header is MD5 over (MD5 of the buffer followed by the signature bytes), always 16 bytes;
     * it returns null only when MD5 is unavailable.
     */
    private byte[] createSignature(byte[] buffer) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            byte[] md5 = messageDigest.digest(buffer);
            messageDigest.reset();
            messageDigest.update(md5);
            messageDigest.update(createEncryptSignature());
            return messageDigest.digest();
        } catch (Exception ex) {
            Logger.getLogger(FileEncryptor.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
}
