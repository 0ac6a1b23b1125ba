package org.bratavia.annosys.application;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.bratavia.annosys.commands.LoginHandler;
import org.bratavia.annosys.commands.OpenEditorHandler;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.bratavia.annosys.models.AuthStore;
import org.bratavia.annosys.models.AuthStoreException;
import org.bratavia.annosys.models.Config;
import org.bratavia.annosys.models.Namespaces;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.models.RecordStore;
import org.bratavia.annosys.models.RecordStoreException;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.client.service.StartupParameters;
import org.eclipse.swt.SWT;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.commands.ICommandService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The workbench window: fills the browser page and shows the coolbar, which carries the main
 * toolbar (MainToolbarProvider). A start URL {@code ?repositoryURI=<annotation URI>}, the link in
 * every notification mail, opens that annotation. A start URL
 * {@code ?provider=<BioCASe provider URL>&institution=..&source=..&unitID=..} imports that unit from
 * the provider (BioCASe protocol, ABCD 2.06), adds its curator roles and opens the record in the
 * annotation editor. A window opened for a signed-in subject (a reload) gets the profile back.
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
		configurer.setTitle("Specimen annotation"); //$NON-NLS-1$
	}

	@Override
	public void postWindowCreate() {
		getWindowConfigurer().getWindow().getShell().setMaximized(true);
	}

	@Override
	public void postWindowOpen() {
		// A page reloaded while signed in: the login command restores the profile, its editors
		// and perspective, as after a login.
		getWindowConfigurer().getWindow().getService(ICommandService.class)
				.refreshElements(LoginHandler.commandId, null);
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
		String provider = parameters == null ? null : parameters.getParameter("provider"); //$NON-NLS-1$
		logger.debug("postWindowOpen().provider={}", provider);
		// Only a provider of the setting Provider.urls is asked.
		if (provider != null && Arrays.asList(Config.getInstance().getStringArray("Provider.urls")).contains(provider)) { //$NON-NLS-1$
			try {
				List<Record> records = RecordStore.getInstance().importRecord(new URL(provider),
						Namespaces.getInstance().getNamespaceURI("biocase"), //$NON-NLS-1$
						Config.getInstance().getDefaultSchemaUri().toString(), parameters.getParameter("institution"), //$NON-NLS-1$
						parameters.getParameter("source"), parameters.getParameter("unitID")); //$NON-NLS-1$ //$NON-NLS-2$
				// The curator roles and permission of each new record, as the start makes them for
				// the stored ones.
				for (Record record : records) {
					AuthStore.getInstance().addRolesAndPermissions(record.getRecordGUID(), "curator", "curate"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				OpenEditorHandler.openEditor(records, null, true, false);
			} catch (MalformedURLException | RecordStoreException | AuthStoreException | ExecutionException e) {
				logger.error("postWindowOpen().Error importing and opening record from provider {}.", provider, e);
			}
		}
	}
}
