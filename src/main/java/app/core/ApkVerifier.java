package app.core;

import android.content.Context;
import android.content.pm.Signature;

import java.io.File;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Reads the signing certificates of a plugin apk (JAR signature): every entry outside META-INF
 * must verify and carry the same signers.
 */
public final class ApkVerifier {
    private static ApkVerifier instance;

    private ApkVerifier() {
    }

    public static synchronized ApkVerifier getInstance(Context context) {
        if (instance == null) {
            instance = new ApkVerifier();
        }
        return instance;
    }

    /** The signer's certificate chain, or null for an unsigned, tampered or unreadable apk. */
    public Signature[] collectSignatures(File apk) {
        // Passing true makes JarFile check each entry's digest against the signature while the
        // entry's bytes are read.
        try (JarFile jar = new JarFile(apk, true)) {
            CodeSigner[] signers = null;
            byte[] buffer = new byte[8192];
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                JarEntry entry = entries.nextElement();
                // META-INF holds the signature files themselves, which have no signers of their
                // own.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    // Each entry must be read to the end. Only then are its code signers filled
                    // in, and a digest mismatch throws SecurityException, which the catch below
                    // turns into null.
                    while (in.read(buffer) > 0) {
                        // the entry is verified while it is read
                    }
                }
                CodeSigner[] entrySigners = entry.getCodeSigners();
                // One unsigned entry, or an entry signed by a different set than the earlier
                // entries, rejects the whole apk.
                if (entrySigners == null || (signers != null && !Arrays.equals(signers, entrySigners))) {
                    return null;
                }
                signers = entrySigners;
            }
            // An apk with no entries outside META-INF has no signers and is rejected.
            if (signers == null) {
                return null;
            }
            // Only the first signer's certificate chain is returned. Any further signers are
            // dropped.
            List<? extends Certificate> chain = signers[0].getSignerCertPath().getCertificates();
            Signature[] signatures = new Signature[chain.size()];
            for (int i = 0; i < signatures.length; i++) {
                signatures[i] = new Signature(chain.get(i).getEncoded());
            }
            return signatures;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An install step that failed, with its PackageManager result code.
     */
    public static class VerifyException extends Exception {
        public final int code;

        public VerifyException(int code, String message) {
            super(message);
            this.code = code;
        }

        /** A failure of the file system while copying: INSTALL_FAILED_INTERNAL_ERROR. */
        public VerifyException(String message, Throwable cause) {
            super(message, cause);
            this.code = -110;
        }

        @Override
        public String toString() {
            return "VerifyException{code=" + code + ", " + getMessage() + "}";
        }
    }
}
