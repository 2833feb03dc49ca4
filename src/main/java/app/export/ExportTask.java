package app.export;

import app.util.ListenableAsyncTask;

/**
 * エクスポートタスク
 */
public abstract class ExportTask extends ListenableAsyncTask<Void, Integer, Throwable> {

    /**
     * エクスポートタスクリスナ
     */
    public interface ExportListener extends ListenableAsyncTask.Listener<Integer, Throwable> {
    }
}
