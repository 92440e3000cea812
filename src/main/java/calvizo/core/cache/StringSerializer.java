/*
 * Stores strings as UTF-8 text files through FileUtils. write returns false for a null value or
 * when FileUtils throws CoreException, and read returns null on failure; both failures are logged
 * only in debug mode. The boolean from write lets FileCache.put decide whether to set the expiry
 * timestamp.
 */
package calvizo.core.cache;

import android.util.Log;

import calvizo.core.exception.CoreException;
import calvizo.core.http.DebugLog;
import calvizo.core.http.FileUtils;

import java.io.File;

public class StringSerializer implements Serializer<String> {
    @Override
    public boolean write(File f, String value) {
        return writeString(f, value);
    }

    @Override
    public String read(File f) {
        return readString(f);
    }

    public boolean writeString(File f, String value) {
        boolean success = false;
        // A null value writes nothing and reports false, so no timestamp is set for it.
        if (value != null) {
            try {
                FileUtils.writeString(value, "UTF-8", f);
                success = true;
            } catch (CoreException e) {
                if (DebugLog.isDebug())
                    Log.w("r2core", "Failed to write to " + f.getAbsolutePath(), e);
            }
        }

        return success;
    }

    public String readString(File f) {
        String buffer = null;

        try {
            buffer = FileUtils.readString(f, "UTF-8");
        } catch (CoreException e) {
            if (DebugLog.isDebug())
                Log.w("r2core", "Failed to read from " + f.getAbsolutePath(), e);
        }

        return buffer;
    }

}
