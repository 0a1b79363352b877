// Replacement for the expansion-file zip library (not served by a reachable registry): opens
// main.<version>.<package>.obb and patch.<version>.<package>.obb (versions above 0) from the app's
// OBB folder, Android/obb/<package> on external storage.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {
    /** The expansion files as one zip, or null where neither file exists. */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        String pkg = ctx.getPackageName();
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
        ZipResourceFile zip = null;
        File[] files = {new File(dir, "main." + mainVersion + "." + pkg + ".obb"),
                new File(dir, "patch." + patchVersion + "." + pkg + ".obb")};
        int[] versions = {mainVersion, patchVersion};
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            // Unlike the library, this stub does not first check that external storage is mounted.
            if (versions[i] > 0 && f.isFile()) {
                if (zip == null) {
                    zip = new ZipResourceFile();
                }
                zip.addPatchFile(f);
            }
        }
        return zip;
    }
}
