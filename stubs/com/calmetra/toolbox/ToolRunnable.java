// Stands in for the CalmeTra host.
package com.calmetra.toolbox;

import java.awt.Window;

public interface ToolRunnable extends Runnable {

	void setParentWindow(Window window);

	void dispose();
}
