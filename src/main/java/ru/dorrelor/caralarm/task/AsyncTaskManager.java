/*
 * Couples one running Task to a progress dialog and a completion listener. setupTask makes this
 * manager the task's progress tracker and starts the task. Progress messages show and update the
 * dialog, and completion dismisses it. A cancel by the user stops the task. Both completion and
 * cancel hand the task to the listener and then drop it. retainTask and handleRetainedTask carry a
 * running task across a recreation of the activity by detaching and reattaching the tracker.
 */
package ru.dorrelor.caralarm.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Runs a Task behind a cancelable progress dialog that shows the task's progress messages, and
 * tells the listener when the task is done.
 */
public final class AsyncTaskManager implements IProgressTracker, DialogInterface.OnCancelListener {

	private final OnTaskCompleteListener mTaskCompleteListener;
	private final ProgressDialog mProgressDialog;
	/**
	 * This is the task in flight. It is null before setupTask and after a completion or a cancel.
	 */
	private Task mAsyncTask;

	public AsyncTaskManager(Context context, OnTaskCompleteListener taskCompleteListener) {
		mTaskCompleteListener = taskCompleteListener;
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(this);
	}

	public void setupTask(Task asyncTask) {
		mAsyncTask = asyncTask;
		// The task reports its first message at once, which shows the dialog.
		mAsyncTask.setProgressTracker(this);
		mAsyncTask.execute();
	}

	@Override
	public void onProgress(String message) {
		// The dialog is shown only when a first message arrives, so a task that reports nothing
		// never shows it.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		mProgressDialog.setMessage(message);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// cancel(true) may interrupt the worker thread. The listener is told at once with the
		// canceled task, without waiting for the work to end.
		mAsyncTask.cancel(true);
		mTaskCompleteListener.onTaskComplete(mAsyncTask);
		mAsyncTask = null;
	}

	@Override
	public void onComplete() {
		mProgressDialog.dismiss();
		mTaskCompleteListener.onTaskComplete(mAsyncTask);
		// Clearing the reference keeps retainTask from handing a finished task on to the next
		// activity.
		mAsyncTask = null;
	}

	/** Detaches the running task, so that it can be handed to the next instance of the activity. */
	public Object retainTask() {
		if (mAsyncTask != null) {
			// Detaching stops the task's further calls from reaching this manager, whose dialog
			// belongs to the activity being replaced.
			mAsyncTask.setProgressTracker(null);
		}
		return mAsyncTask;
	}

	/** Attaches a task kept by retainTask; null means there is none. */
	public void handleRetainedTask(Object instance) {
		// The instanceof check also rejects objects of any other type, leaving the manager without
		// a task.
		if (instance instanceof Task) {
			mAsyncTask = (Task) instance;
			mAsyncTask.setProgressTracker(this);
		}
	}
}
