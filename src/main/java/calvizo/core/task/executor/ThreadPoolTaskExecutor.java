package calvizo.core.task.executor;

import android.annotation.TargetApi;
import android.os.AsyncTask;

import calvizo.core.task.TaskExecutor;

/**
 * An implementation of TaskExecutor that runs the task on AsyncTask.THREAD_POOL_EXECUTOR.
 *
 * @param <Params>   the type of the parameters
 * @param <Progress> the type of the progress
 * @param <Result>   the type of the result
 * @see calvizo.core.task.TaskExecutors#create(AsyncTask)
 */
@TargetApi(11)
public class ThreadPoolTaskExecutor<Params, Progress, Result> implements TaskExecutor<Params, Progress, Result> {

    private final AsyncTask<Params, Progress, Result> task;

    /**
     * Requires API 11, so create this through TaskExecutors.create, which checks the version.
     */
    public ThreadPoolTaskExecutor(AsyncTask<Params, Progress, Result> task) {
        this.task = task;
    }

    @Override
    public AsyncTask<Params, Progress, Result> execute(Params... params) {
        // Runs tasks in parallel on the shared pool instead of the default serial executor used
        // since Honeycomb.
        return this.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

}
