package calvizo.core.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;

/**
 * Lets a task be started without the caller choosing between serial and pooled execution.
 */
@TargetApi(4)
public interface TaskExecutor<Params, Progress, Result> {

    /**
     * Executes the asynchronous task with the specified parameters.
     *
     * @param params The parameters of the task.
     *
     * @return AsyncTask
     */
    AsyncTask<Params, Progress, Result> execute(Params... params);
}
