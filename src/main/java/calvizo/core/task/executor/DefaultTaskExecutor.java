package calvizo.core.task.executor;

import android.annotation.TargetApi;
import android.os.AsyncTask;

import calvizo.core.task.TaskExecutor;

/**
 * A default implementation of TaskExecutor.
 *
 * @param <Params>   the type of the parameters
 * @param <Progress> the type of the progress
 * @param <Result>   the type of the result
 * @see calvizo.core.task.TaskExecutors#create(AsyncTask)
 */
@TargetApi(4)
public class DefaultTaskExecutor<Params, Progress, Result> implements TaskExecutor<Params, Progress, Result> {

    private final AsyncTask<Params, Progress, Result> task;

    /**
     * Wraps a single AsyncTask, which can be executed only once.
     */
    public DefaultTaskExecutor(AsyncTask<Params, Progress, Result> task) {
        this.task = task;
    }

    @Override
    public AsyncTask<Params, Progress, Result> execute(Params... params) {
        // Uses the platform's default executor, which is serial or parallel depending on the API
        // level.
        return this.task.execute(params);
    }

}
