package app.util;

import app.ui.details.RangeCallback;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileUtil {

    /**
     * Children are removed before their parent, because a directory can only be deleted once it is
     * empty.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
        }

        // rename first before deletion. This will allow another file to be created with the same name
        File toDelete = new File(fileOrDirectory.getAbsolutePath() + System.currentTimeMillis());
        // Renaming to a timestamped name frees the original path at once, even if the delete fails
        // or is delayed.
        fileOrDirectory.renameTo(toDelete);
        toDelete.delete();
    }

    /**
     * Make a dir.
     *
     * @param dir folder to create (if not exists)
     * @return true if exists/created
     */
    public static boolean ensureDir(File dir) {
        if (dir == null) {
            return false;
        }

        return dir.exists() || dir.mkdirs();
    }

    /**
     * Unzip a file into a folder
     *
     *
     * @param inputStream to unzip
     * @param destFolder to unzip into
     * @param numFilesMax to unzip
     * @param callback for file unzipping
     * @throws IOException if reading or writing fails
     */
    public static void unzip(InputStream inputStream, File destFolder, long numFilesMax, RangeCallback callback) throws IOException {
        // skipRoot is set but never read, so the root entry is extracted like any other.
        boolean skipRoot = true;

        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream));
        ZipEntry ze;
        long curFile = 0;
        try {

        destFolder.mkdirs();

        while ((ze = zis.getNextEntry()) != null) {
            // Progress is reported only when a positive total is known; the counter counts
            // directory entries too.
            if (callback != null && numFilesMax > 0) {
                curFile++;
                callback.onRange(curFile, numFilesMax);
            }

            File curFileResolved = new File(destFolder, ze.getName());

            // Validate the path doesn't cause zip slip attack
            String zipCanonicalPath = curFileResolved.getCanonicalPath();
            // Any entry that resolves outside the destination, for example through "../", aborts
            // the whole extraction.
            String destCanonicalPath = destFolder.getCanonicalPath();
            if(!zipCanonicalPath.equals(destCanonicalPath) && !zipCanonicalPath.startsWith(destCanonicalPath + File.separator)) {
                throw new SecurityException("Unsafe zip file detected");
            }

            if (ze.isDirectory()) {
                curFileResolved.mkdirs();
                if (skipRoot) {
                    skipRoot = false;
                }
            } else {
                ensureDir(curFileResolved.getParentFile());
                FileOutputStream fout = new FileOutputStream(curFileResolved);
                BufferedOutputStream bufout = new BufferedOutputStream(fout);
                try {
                    byte[] buffer = new byte[2048];
                    int read = 0;
                    // read returns -1 at the end of each entry, which ends the loop for that entry
                    // only.
                    while ((read = zis.read(buffer, 0, 2048)) >= 0) {
                        bufout.write(buffer, 0, read);
                    }
                } finally {
                    bufout.flush();
                    bufout.close();
                }
            }
        }
        } finally {
            zis.close();
        }
    }

    /**
     * Copy data from an InputStream to a local file.
     *
     * @param inputStream to load data from
     * @param dest file to copy data into
     * @throws IOException if it is not possible to copy the data
     */
    public static void copyStream(InputStream inputStream, File dest) throws IOException {
        try (Source source = Okio.buffer(Okio.source(inputStream)); BufferedSink destSink = Okio.buffer(Okio.sink(dest))) {
            destSink.writeAll(source);
        }
    }

}
