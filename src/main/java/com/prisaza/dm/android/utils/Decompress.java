package com.prisaza.dm.android.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a map package (a zip file, or "assets://name" for one in the app's assets) into a folder.
 */
public class Decompress {
    private static final String ASSETS = "assets://";
    private final Context context;
    private final String zipFile;
    private final String location;

    public Decompress(Context context, String zipFile, String location) {
        this.context = context;
        this.zipFile = zipFile;
        this.location = location;
    }

    public boolean unzip() {
        try (InputStream in = zipFile.startsWith(ASSETS) ? context.getAssets().open(zipFile.substring(ASSETS.length()))
                : new FileInputStream(zipFile); ZipInputStream zip = new ZipInputStream(in)) {
            byte[] buffer = new byte[8192];
            // The canonical form resolves "..", "." and symbolic links, so the check below
            // compares real locations. The trailing separator stops a sibling such as
            // "/data/maps2" from passing as being inside "/data/maps".
            String root = new File(location).getCanonicalPath() + File.separator;
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(location, entry.getName());
                String path = file.getCanonicalPath();
                // An entry whose resolved path leaves the target folder, such as "../x", stops the
                // whole unzip and makes it return false. Files written before it stay on disk.
                // Only a path equal to the folder itself passes without the prefix.
                if (!path.startsWith(root) && !(path + File.separator).equals(root)) {
                    throw new IOException("Entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // The zip may list a file before its folder, or not list the folder at all, so the
                // parent folders are created first.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // It copies until read returns -1 at the end of this entry. The zip stream
                    // then moves on with the next getNextEntry.
                    for (int n; (n = zip.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (IOException e) {
            Log.e("sdk::Decompress", "unzip " + zipFile, e);
            return false;
        }
    }
}
