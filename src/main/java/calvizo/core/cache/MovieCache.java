/*
 * A FileCache of File entries whose cleanup runs a CleanTask built from the inherited mCacheSize
 * over mCacheDir.
 */
package calvizo.core.cache;

import android.content.Context;

import java.io.File;
import java.util.concurrent.RejectedExecutionException;

public class MovieCache extends FileCache<File> {

    public MovieCache(Context context, OnObjectCacheListener<File> l) {
        super(context, l);
    }

    public MovieCache(final Context context) {
        super(context);
    }
    
    @Override
    protected void processCleanTask() {
        @SuppressWarnings("unchecked")
        CleanTask task = new CleanTask(mCacheSize);
        try {
            // CleanTask gets the size at construction and the directory as its execute argument.
            task.execute(mCacheDir);
        } catch (RejectedExecutionException e) {
            // 実行を拒否された場合は無視する
        }
    }
}
