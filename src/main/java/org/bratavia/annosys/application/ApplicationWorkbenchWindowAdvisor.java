package org.bratavia.annosys.application;

import java.util.List;

import org.bratavia.annosys.commands.OpenEditorHandler;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.bratavia.annosys.models.Record;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.client.service.StartupParameters;
import org.eclipse.swt.SWT;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The workbench window: fills the browser page and shows the coolbar, which carries the main
 * toolbar (MainToolbarProvider). A start URL {@code ?repositoryURI=<annotation URI>}, the link in
 * every notification mail, opens that annotation.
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

	@Override
	public void postWindowOpen() {
		StartupParameters parameters = RWT.getClient().getService(StartupParameters.class);
		String repositoryURI = parameters == null ? null : parameters.getParameter("repositoryURI"); //$NON-NLS-1$
		logger.debug("postWindowOpen().repositoryURI={}", repositoryURI);
		if (repositoryURI != null) {
			Annotation annotation = AnnotationStoreFactory.getInstance().findAnnotation(repositoryURI);
			if (annotation == null) {
				logger.warn("postWindowOpen().No annotation {}.", repositoryURI);
				return;
			}
			try {
				OpenEditorHandler.openEditor((List<Record>) null, annotation, true, false);
			} catch (ExecutionException e) {
				logger.error("postWindowOpen().Error opening annotation {}.", repositoryURI, e);
			}
		}
	}
}
