/*
 * Sets up the workbench of each session. The workbench asks it for a window advisor for each
 * window, and it returns a new ApplicationWorkbenchWindowAdvisor built on that window's
 * configurer. It also names Perspective.ID as the perspective the first window opens with.
 */
package org.bratavia.annosys.application;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The workbench of a user session: one window, opened with the editor-area perspective.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	static final Logger logger = LoggerFactory
			.getLogger(ApplicationWorkbenchAdvisor.class);

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
			IWorkbenchWindowConfigurer configurer) {
		logger.debug("createWorkbenchWindowAdvisor({})", configurer);
		// A new advisor is made on each call, so each window keeps its own configurer.
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		return Perspective.ID;
	}
}
