/*
 * Passes an AsyncTask's lifecycle callbacks, which all run on the main thread, to one Listener.
 * Start, progress and the end each map to one listener call. Both ending paths (a normal finish
 * and a cancel) go to onFinish, so the listener gets exactly one end call per run.
 */
package app.util;

import android.os.AsyncTask;

/**
 * An AsyncTask that reports its start, progress and end to a Listener.
 */
public abstract class ListenableAsyncTask<Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result> {

    /**
     * Receives the task's start, each progress update and its result, on the main thread.
     */
    public interface Listener<Progress, Result> {
        void onStart();

        void onProgress(Progress... values);

        /** Called with the result, or with null when the task was cancelled. */
        void onFinish(Result result);
    }

    /** Set by the subclasses' constructors. */
    protected Listener<Progress, Result> listener;

    @Override
    protected void onPreExecute() {
        // listener is read without a null check, so it must be set before execute.
        listener.onStart();
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        listener.onProgress(values);
    }

    @Override
    protected void onPostExecute(Result result) {
        listener.onFinish(result);
    }

    @Override
    protected void onCancelled(Result result) {
        // AsyncTask calls this instead of onPostExecute after cancel, so onFinish still runs once.
        listener.onFinish(result);
    }
}
