/*
 * Background task that trims cache directories by total size. In each directory the files are
 * sorted newest first, and their lengths are summed until the total exceeds maxSize; each later,
 * older file is then deleted, or scheduled for deletion at exit. The running total carries over
 * from one directory to the next. Each directory is locked on its File object, the same object
 * FileCache.clear locks.
 */
package calvizo.core.cache;

import android.os.AsyncTask;
import android.util.Log;

import calvizo.core.http.DebugLog;

import java.io.File;
import java.util.Arrays;

public class CleanTask extends AsyncTask<File, Void, Void> {
    private final long maxSize;

    CleanTask(long maxSize) {
        this.maxSize = maxSize;
    }

    protected Void clean(File... dirs) {
        long total = 0;

        for (File cacheDir : dirs) {
            try {
                // An exception in one directory is logged in debug mode and the next directory is
                // still processed.
                synchronized (cacheDir) {
                    File[] children = cacheDir.listFiles();
                    if (children == null || children.length == 0) {
                        continue;
                    }

                    //sort by modified date
                    Arrays.sort(children, new FileAgeComparator());

                    for (File cf : children) {
                        // Example with maxSize 100 and files of 60, 50 and 30 bytes, newest first:
                        // total goes 0, 60, 110, so the 30-byte file is deleted while the file
                        // that crossed the limit is kept.
                        if (total > maxSize) {
                            if (cf.exists()) {
                                if (!cf.delete())
                                    cf.deleteOnExit();
                            }
                        } else {
                            total += cf.length();
                        }
                    }
                }
            } catch (Exception e) {
                if (DebugLog.isDebug())
                    Log.w("r2core", "CleanTask", e);
            }
        }

        return null;
    }

    @Override
    protected Void doInBackground(File... dirs) {
        return clean(dirs);
    }
}
