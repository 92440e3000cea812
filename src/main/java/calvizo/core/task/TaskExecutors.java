/*
 * Chooses how an AsyncTask is started by API level: from Honeycomb (API 11) it runs on the shared
 * thread pool executor, and earlier releases use plain execute.
 */
package calvizo.core.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import calvizo.core.task.executor.DefaultTaskExecutor;
import calvizo.core.task.executor.ThreadPoolTaskExecutor;

@TargetApi(4)
public class TaskExecutors {

    public static <Params, Progress, Result> TaskExecutor<Params, Progress, Result> create(AsyncTask<Params, Progress, Result> task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new ThreadPoolTaskExecutor<Params, Progress, Result>(task);
        } else {
            return new DefaultTaskExecutor<Params, Progress, Result>(task);
        }
    }
}
