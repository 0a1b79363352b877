// Replacement for the expansion-file zip library (not served by a reachable registry): reads the
// entries of the main and patch expansion files, patch entries over main, through commons-compress.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;

public class ZipResourceFile {
    private final List<File> files = new ArrayList<File>();
    private final List<ZipFile> zips = new ArrayList<ZipFile>();

    /** Adds a zip whose entries win over the ones added before. */
    void addPatchFile(File file) throws IOException {
        files.add(0, file);
        zips.add(0, ZipFile.builder().setFile(file).get());
    }

    private int find(String assetPath) {
        for (int i = 0; i < zips.size(); i++) {
            if (zips.get(i).getEntry(assetPath) != null) {
                return i;
            }
        }
        return -1;
    }

    /** The entry's data, or null where no expansion file holds it. */
    public InputStream getInputStream(String assetPath) throws IOException {
        int i = find(assetPath);
        if (i < 0) {
            return null;
        }
        ZipFile zip = zips.get(i);
        return zip.getInputStream(zip.getEntry(assetPath));
    }

    /** A descriptor of a stored (uncompressed) entry's bytes inside its file; null for others. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        int i = find(assetPath);
        if (i < 0) {
            return null;
        }
        ZipArchiveEntry entry = zips.get(i).getEntry(assetPath);
        if (entry.getMethod() != ZipEntry.STORED) {
            return null;
        }
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(files.get(i), ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, entry.getDataOffset(), entry.getSize());
        } catch (IOException e) {
            return null;
        }
    }
}
