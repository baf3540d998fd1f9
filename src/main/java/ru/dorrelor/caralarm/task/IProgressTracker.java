/*
 * Callback that receives Task's progress messages and its completion signal.
 */
package ru.dorrelor.caralarm.task;

public interface IProgressTracker {

	void onProgress(String message);
	void onComplete();

}
