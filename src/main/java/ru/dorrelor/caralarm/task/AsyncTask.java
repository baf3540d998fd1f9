package ru.dorrelor.caralarm.task;

/**
 * The app's background tasks. The platform's AsyncTask does all the work: doInBackground on a pool
 * thread, onPostExecute on the UI thread, executeOnExecutor and get().
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
