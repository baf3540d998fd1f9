/*
 * Callback notified with the Task instance once it finishes.
 */
package ru.dorrelor.caralarm.task;

public interface OnTaskCompleteListener {

 public abstract void onTaskComplete(Task task);
	
}
