package app.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Whole-file writes that survive a crash: the current file is moved to a backup before a write
 * starts and the backup is dropped when the write finishes. A backup found on read is the last
 * good copy and replaces the half-written file.
 */
public class AtomicFile {
    public final File baseFile;
    public final File backupFile;

    public AtomicFile(File baseFile) {
        this.baseFile = baseFile;
        this.backupFile = new File(baseFile.getPath() + ".bak");
    }

    public FileOutputStream startWrite() throws IOException {
        if (baseFile.exists()) {
            // An existing backup is already the last complete copy. It is kept, and the base file,
            // which may be half-written, is deleted instead.
            if (!backupFile.exists()) {
                // If the rename fails, the write goes on without a backup, so a crash during it
                // loses the old contents.
                if (!baseFile.renameTo(backupFile)) {
                    Logger.d("AtomicFile", "cannot back up " + baseFile);
                }
            } else {
                baseFile.delete();
            }
        }
        try {
            return new FileOutputStream(baseFile);
        } catch (FileNotFoundException e) {
            File parent = baseFile.getParentFile();
            // Only a missing parent directory is recovered from, by one mkdirs and a retry. Any
            // other open failure ends in IOException.
            if (parent == null || !parent.mkdirs()) {
                throw new IOException("cannot create " + baseFile, e);
            }
            return new FileOutputStream(baseFile);
        }
    }

    public void finishWrite(FileOutputStream stream) {
        if (stream != null) {
            try {
                // sync makes the new bytes durable before the backup is deleted, so the backup is
                // dropped only after the new copy is on disk.
                stream.getFD().sync();
                stream.close();
                backupFile.delete();
            } catch (IOException e) {
                Logger.d("AtomicFile", "finishWrite: " + e);
            }
        }
    }

    public void failWrite(FileOutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
            // Puts the backup back in place. If there was no backup, the file is simply gone.
            baseFile.delete();
            backupFile.renameTo(baseFile);
        }
    }

    public FileInputStream openRead() throws FileNotFoundException {
        if (backupFile.exists()) {
            baseFile.delete();
            backupFile.renameTo(baseFile);
        }
        return new FileInputStream(baseFile);
    }
}
