/*
 * Returns a per-installation identifier: a random UUID written once to a file named INSTALLATION
 * in the shared cache directory, then read back and kept in a static field for the life of the
 * process.
 */
package com.meltara.settings;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * InstallationID
 */
public final class InstallationId
{
    private static String installationId = null;

    public synchronized static String getDeviceId(Context context)
    {
        if (installationId == null) {
            // Fills in the shared cache directory path when it is unset, so later readers of
            // ActionState see the same path.
            if (ActionState.AppInfo.cacheDirPath == null || ActionState.AppInfo.cacheDirPath.equals("")) {
                ActionState.AppInfo.cacheDirPath = context.getDir("images", Context.MODE_PRIVATE).getAbsolutePath();
            }
            String directoryPath = ActionState.AppInfo.cacheDirPath;
            File installationFile = new File(directoryPath, "/INSTALLATION");
            try {
                if (!installationFile.exists()) {
                    try (FileOutputStream outStream = new FileOutputStream(installationFile)) {
                        outStream.write(UUID.randomUUID().toString().getBytes());
                    }
                }

                try (RandomAccessFile file = new RandomAccessFile(installationFile, "r")) {
                    byte[] buffer = new byte[(int) file.length()];
                    file.readFully(buffer);
                    installationId = new String(buffer);
                }
            } catch (Exception e) {
                // Any I/O failure surfaces as an unchecked RuntimeException and leaves the cached
                // value null, so the next call tries again.
                throw new RuntimeException(e);
            }
        }
        return installationId;
    }
}
