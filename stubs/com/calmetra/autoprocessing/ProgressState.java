// Stands in for the CalmeTra host.
package com.calmetra.autoprocessing;

/**
 * Progress of a run, shared between its thread and the monitor.
 */
public class ProgressState {

	private volatile boolean _done;
	private volatile String _description = "";
	private volatile boolean _indeterminate = true;
	private volatile int _steps;
	private volatile int _step;
	private volatile boolean _cancelRequested;

	public void start() {
		_done = false;
	}

	public void done() {
		_done = true;
	}

	public boolean isDone() {
		return _done;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public String getDescription() {
		return _description;
	}

	public void setIndeterminate(boolean indeterminate) {
		_indeterminate = indeterminate;
	}

	public boolean isIndeterminate() {
		return _indeterminate;
	}

	public void setNumberOfSteps(int steps, int step) {
		_steps = steps;
		_step = step;
	}

	public void nextStep() {
		_step++;
	}

	public int getStep() {
		return _step;
	}

	public int getNumberOfSteps() {
		return _steps;
	}

	public void requestCancel() {
		_cancelRequested = true;
	}

	public boolean isCancelRequested() {
		return _cancelRequested;
	}
}
