package jp.obnotia.vamp.player.vast;

import android.os.AsyncTask;

public final class TaskRunner {
    private TaskRunner() {
    }

    /** Runs the task on the shared background pool, so downloads run side by side. */
    public static void execute(AsyncTask<String, ?, ?> task, String param) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
    }
}
