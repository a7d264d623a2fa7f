/*
 * Puts one AsyncTask behind a subclass-facing API. Subclasses implement getPriority and
 * doInBackground and may override the callbacks, and the inner Worker forwards each AsyncTask
 * callback to them. executeOnExecutor, cancel, isCancelled and publishProgress all go to the same
 * Worker, so an instance, like an AsyncTask, can be executed only once.
 */
package ru.sollenix.gymapplib.utils;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * AsyncTask with a priority: doInBackground runs with the thread priority that getPriority
 * returns (Thread.MIN_PRIORITY..Thread.MAX_PRIORITY; higher runs first when threads compete).
 * The work itself is done by a plain android.os.AsyncTask.
 */
public abstract class PriorityAsyncTask<Params, Progress, Result> {

    /**
     * Created with the instance; a second executeOnExecutor reaches this already-started
     * AsyncTask, which throws IllegalStateException.
     */
    private final Worker task = new Worker();

    private class Worker extends AsyncTask<Params, Progress, Result> {

        @Override
        protected Result doInBackground(Params... params) {
            Thread thread = Thread.currentThread();
            int oldPriority = thread.getPriority();
            // Clamped because setPriority throws outside 1..10; for example getPriority 15 gives
            // 10 and 0 gives 1.
            thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, getPriority())));
            try {
                return PriorityAsyncTask.this.doInBackground(params);
            } finally {
                // Executor threads are reused, so the old priority is put back whether
                // doInBackground returns or throws, and the next task on the thread does not
                // inherit this one.
                thread.setPriority(oldPriority);
            }
        }

        @Override
        protected void onPreExecute() {
            PriorityAsyncTask.this.onPreExecute();
        }

        @Override
        protected void onPostExecute(Result result) {
            PriorityAsyncTask.this.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Progress... values) {
            PriorityAsyncTask.this.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            PriorityAsyncTask.this.onCancelled();
        }

        /**
         * publishProgress is protected in AsyncTask, so the outer class reaches it only through
         * this method of its subclass.
         */
        void progress(Progress[] values) {
            publishProgress(values);
        }
    }

    protected abstract int getPriority();

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled() {
    }

    @SafeVarargs
    public final PriorityAsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        task.executeOnExecutor(executor, params);
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return task.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return task.isCancelled();
    }

    @SafeVarargs
    protected final void publishProgress(Progress... values) {
        task.progress(values);
    }
}
