package jp.co.solnevan.mtl.cameran.common.android.api.task;

import android.os.AsyncTask;

import java.lang.reflect.Array;
import java.util.concurrent.RejectedExecutionException;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.exception.CameranHttpException;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * Background task of one API call. The request is sent by the subclass's request hook; the
 * reply's token errors are handled here: an expired token ("err.037" in the app) is renewed, an
 * auth error ("err.032") gets a redistributed token, an unactivated account ("err.045") is
 * activated again, and the request is sent once more. An HTTP error is handed to
 * {@link #onProgress(int)} on the UI thread. The reply goes to the callback.
 *
 * Subclasses name their request hook in one of several ways (doRequest, sendRequest, callApi,
 * executeRequest, executeApi, executeInBackground, requestInBackground, requestApi); each hands
 * on to the next, so overriding any one of them is enough. Likewise handleResult, processResponse,
 * mergeResponse and onApiResult post-process the reply.
 */
public abstract class ApiAsyncTask<REQ extends ApiRequestDto, RES extends ApiResponseDto>
        extends AsyncTask<REQ, Integer, RES> {

    /**
     * May be null; notifyResult then does nothing.
     */
    private final Callback<RES> callback;

    /** Whether token errors of the reply are handled (renewal, redistribution, activation). */
    private boolean execTokenCheck = true;

    public ApiAsyncTask(Callback<RES> callback) {
        this.callback = callback;
    }

    public void setExecTokenCheck(boolean execTokenCheck) {
        this.execTokenCheck = execTokenCheck;
    }

    /** As {@link #setExecTokenCheck(boolean)}. */
    public void setTokenRequired(boolean required) {
        setExecTokenCheck(required);
    }

    /** As {@link #setExecTokenCheck(boolean)}. */
    public void setUseToken(boolean useToken) {
        setExecTokenCheck(useToken);
    }

    // ---- token hooks ----

    /** A new app token (renewal), or null when it could not be had. */
    protected abstract String requestToken();

    /** A valid app token given out again by the server (redistribution), or null. */
    protected abstract String getSavedToken();

    /** Stores the app token. */
    protected abstract void saveToken(String token);

    /** Tells the server that the renewed token is in use. */
    protected abstract void clearToken();

    /** Activates the account again; true when that succeeded and the request may be retried. */
    protected abstract boolean shouldRetry();

    protected abstract boolean isAuthError(ApiResponseDto response);

    protected abstract boolean isTokenExpired(ApiResponseDto response);

    protected abstract boolean isRetryable(ApiResponseDto response);

    /** Called when no valid token could be had for a token error. */
    protected abstract void onBeforeRequest(REQ... params);

    /** Called on the UI thread with the HTTP status of a failed request. */
    protected abstract void onProgress(int values);

    // ---- request hooks (override one) ----

    protected RES doRequest(REQ... params) {
        return sendRequest(params);
    }

    protected RES sendRequest(REQ... params) {
        return callApi(params);
    }

    protected RES callApi(REQ... params) {
        return executeRequest(params);
    }

    protected RES executeRequest(REQ... params) {
        return executeApi(params);
    }

    protected RES executeApi(REQ... params) {
        return executeInBackground(params);
    }

    protected RES executeInBackground(REQ... params) {
        return requestInBackground(params);
    }

    protected RES requestInBackground(REQ... params) {
        return requestApi(params);
    }

    protected RES requestApi(REQ... params) {
        throw new UnsupportedOperationException(getClass().getName() + " sends no request");
    }

    // ---- reply hooks ----

    protected RES handleResult(RES result, REQ... params) {
        return processResponse(result, params);
    }

    protected RES processResponse(RES result, REQ... params) {
        return mergeResponse(result, params);
    }

    protected RES mergeResponse(RES result, REQ... params) {
        return onApiResult(result, params);
    }

    protected RES onApiResult(RES result, REQ... params) {
        return result;
    }

    // ---- running ----

    /**
     * Starts the task on the thread pool; when it can't be started the callback gets null.
     */
    public void executeSafety(REQ... params) {
        try {
            // An AsyncTask runs only once, so a second start throws IllegalStateException. A full
            // pool throws RejectedExecutionException. In both cases the callback gets null at
            // once, on the caller's thread.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } catch (RejectedExecutionException e) {
            Logger.logException(e);
            notifyResult(null);
        } catch (IllegalStateException e) {
            Logger.logException(e);
            notifyResult(null);
        }
    }

    public void start(REQ... params) {
        executeSafety(params);
    }

    /** As {@link #executeSafety}. */
    public void executeTask(REQ... params) {
        executeSafety(params);
    }

    /** As {@link #executeSafety}: the task runs on the thread pool, beside the others. */
    public void startParallel(REQ... params) {
        executeSafety(params);
    }

    @Override
    protected RES doInBackground(REQ... params) {
        return runRequest(params);
    }

    /**
     * Sends the request, handles the token errors of its reply and post-processes it.
     */
    protected RES runRequest(REQ... params) {
        // Done before any hook runs, so the hooks' casts to their own DTO array succeed.
        params = typed(params);
        RES result = null;
        try {
            result = doRequest(params);
            // Token errors are handled only for a non-null reply of a task not cancelled, and only
            // once. The reply of the resent request is returned as it is, even if it carries a
            // token error again.
            if (execTokenCheck && result != null && !isCancelled()) {
                result = retryOnTokenError(result, params);
            }
        } catch (Exception e) {
            // The client raises CameranHttpException for an HTTP error status.
            Logger.logException(e);
            if (e instanceof CameranHttpException) {
                // publishProgress hands the status to onProgressUpdate on the UI thread. An
                // exception thrown while resending lands here too, so the first reply is dropped
                // and null goes on.
                publishProgress(((CameranHttpException) e).getStatusCode());
            }
            result = null;
        }
        // Runs for a null result as well, so every reply hook must accept null.
        return handleResult(result, params);
    }

    private RES retryOnTokenError(RES result, REQ... params) {
        // The checks run in this order: expiry, then auth error, then retryable. A reply that
        // matches more than one is handled only by the first.
        if (isTokenExpired(result)) {
            // 期限切れ: 新しいトークンを受け取り、保存して完了を通知してから再送する
            String token = requestToken();
            if (token == null) {
                onBeforeRequest(params);
                return result;
            }
            // The token is stored before the server is told it is in use and before the requests
            // carry it. If clearToken throws, runRequest's catch takes over and the request is not
            // resent.
            saveToken(token);
            clearToken();
            setToken(token, params);
            return doRequest(params);
        }
        if (isAuthError(result)) {
            // 認証エラー: 有効なトークンを再配布してもらい再送する
            String token = getSavedToken();
            if (token == null) {
                onBeforeRequest(params);
                return result;
            }
            // Redistribution gives out a token that is already valid, so clearToken is not called
            // here.
            saveToken(token);
            setToken(token, params);
            return doRequest(params);
        }
        if (isRetryable(result)) {
            // 未有効化: 有効化できたら再送する
            if (shouldRetry()) {
                return doRequest(params);
            }
        }
        return result;
    }

    /**
     * The requests in an array of their own class: a task started through its raw type gets them
     * in an ApiRequestDto[], which the request hooks cast to their DTO's array.
     */
    @SuppressWarnings("unchecked")
    private REQ[] typed(REQ[] params) {
        // The array is returned as it is when it is null, empty, starts with null, or already has
        // the element's class. It is also returned as it is when it holds a null or mixed classes.
        if (params == null || params.length == 0 || params[0] == null
                || params.getClass().getComponentType() == params[0].getClass()) {
            return params;
        }
        Class<?> type = params[0].getClass();
        for (REQ param : params) {
            if (param == null || param.getClass() != type) {
                return params;
            }
        }
        // Example: an ApiRequestDto[] holding two FooRequestDto becomes a FooRequestDto[2] holding
        // the same two objects.
        REQ[] copy = (REQ[]) Array.newInstance(type, params.length);
        System.arraycopy(params, 0, copy, 0, params.length);
        return copy;
    }

    private void setToken(String token, REQ... params) {
        if (params == null) {
            return;
        }
        for (REQ param : params) {
            if (param != null) {
                // The DTOs are changed in place; the copy from typed shares them, so the caller's
                // requests keep the new token.
                param.token = token;
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values != null && values.length > 0 && values[0] != null) {
            onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(RES result) {
        // AsyncTask skips onPostExecute for a cancelled task, so the callback then gets nothing.
        notifyResult(result);
    }

    /** Hands the reply to the callback. */
    protected void notifyResult(RES result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    // ---- reply checks ----

    public static boolean isSuccess(ApiResponseDto response) {
        return response != null && response.isSuccess();
    }

    public static boolean isSuccessResponse(ApiResponseDto response) {
        return isSuccess(response);
    }

    /**
     * True when the server replied at all (a success or an API error), false when no reply came.
     */
    public static boolean isErrorResponse(ApiResponseDto response) {
        return response != null;
    }

    public static boolean isErrorCode(ApiResponseDto response, String code) {
        // Case-sensitive match; a null code never matches.
        return response != null && response.error != null && code != null && code.equals(response.error.code);
    }

    public static boolean hasErrorCode(ApiResponseDto response, String code) {
        return isErrorCode(response, code);
    }
}
