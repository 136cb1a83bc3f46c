// Stands in for the CalmeTra host.
package com.calmetra.autoprocessing;

public interface ProgressRunnable extends Runnable {

	ProgressState getProgressState();

	boolean isProgressCanceled();
}
