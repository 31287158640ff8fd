/*
 * Tests the shared FileEncryptor on one small temporary file per test: setUp gives it a fresh
 * random AES key and writes known bytes, and each test then checks the file's bytes after encrypt
 * or decrypt calls. Because the encryptor is a single shared instance, every test depends on setUp
 * resetting the key first.
 */
package vn.belsanex.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileEncryptorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final byte[] original = "cocos2d resource bytes".getBytes(StandardCharsets.US_ASCII);
    /**
     * getInstance is shared across tests, so a key set by one test stays until the next setUp
     * replaces it.
     */
    private final FileEncryptor encryptor = FileEncryptor.getInstance();
    private File file;

    @Before
    public void setUp() throws Exception {
        // A 16-byte key, the smallest of the AES sizes the UI accepts, Base64-encoded because
        // setKey takes text.
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        encryptor.setKey(Base64.getEncoder().encodeToString(key));
        file = folder.newFile("ui.png");
        Files.write(file.toPath(), original);
    }

    private byte[] bytes() throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void encryptWritesSignatureAndCiphertext() throws Exception {
        encryptor.encrypt(file);
        byte[] encrypted = bytes();
        // The 22 plaintext bytes come out as 32 ciphertext bytes (two 16-byte blocks), after a
        // 16-byte MD5 signature.
        assertEquals(16 + 32, encrypted.length);
        byte[] ciphertext = Arrays.copyOfRange(encrypted, 16, encrypted.length);
        // Only the first 22 ciphertext bytes are compared, since the rest have no plaintext
        // counterpart.
        assertFalse(Arrays.equals(original, Arrays.copyOf(ciphertext, original.length)));
        // digest(ciphertext) also resets md5, so the signature is MD5 of the ciphertext's MD5
        // followed by the fixed ASCII suffix.
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(md5.digest(ciphertext));
        md5.update("EncryptedBySampleUser".getBytes(StandardCharsets.US_ASCII));
        assertArrayEquals(md5.digest(), Arrays.copyOf(encrypted, 16));
    }

    @Test
    public void encryptOrDecryptRestoresAnEncryptedFile() throws Exception {
        encryptor.encrypt(file);
        // The second encrypt finds the signature and restores the file, so encrypt toggles.
        encryptor.encrypt(file);
        assertArrayEquals(original, bytes());
        encryptor.encrypt(file);
        encryptor.decrypt(file);
        assertArrayEquals(original, bytes());
    }

    @Test
    public void keyOfWrongLengthLeavesTheFileUnchanged() throws Exception {
        encryptor.setKey("AAAA");
        assertFalse(encryptor.encrypt(file));
        assertArrayEquals(original, bytes());
    }

    @Test
    public void wrongKeyLeavesAnEncryptedFileUnchanged() throws Exception {
        // Two different fixed keys, so the second cannot remove the first's encryption.
        encryptor.setKey("MDEyMzQ1Njc4OWFiY2RlZg==");
        assertTrue(encryptor.encrypt(file));
        byte[] encrypted = bytes();
        encryptor.setKey("ZmVkY2JhOTg3NjU0MzIxMA==");
        assertFalse(encryptor.encrypt(file));
        assertArrayEquals(encrypted, bytes());
    }
}
