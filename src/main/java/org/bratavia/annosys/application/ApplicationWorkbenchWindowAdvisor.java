package org.bratavia.annosys.application;

import org.eclipse.swt.SWT;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The workbench window: fills the browser page and shows the coolbar, which carries the main
 * toolbar (MainToolbarProvider).
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	static final Logger logger = LoggerFactory
			.getLogger(ApplicationWorkbenchWindowAdvisor.class);

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	@Override
	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ApplicationActionBarAdvisor(configurer);
	}

	@Override
	public void preWindowOpen() {
		logger.debug("preWindowOpen()");
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		configurer.setShowCoolBar(true);
		configurer.setShowMenuBar(false);
		configurer.setShowStatusLine(false);
		configurer.setShellStyle(SWT.NO_TRIM);
		configurer.setTitle("AnnoSys"); //$NON-NLS-1$
	}

	@Override
	public void postWindowCreate() {
		getWindowConfigurer().getWindow().getShell().setMaximized(true);
	}
}
