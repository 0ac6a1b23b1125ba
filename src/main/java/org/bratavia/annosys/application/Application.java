/*
 * Runs the desktop workbench and, when the class is first loaded, prepares the software agent and
 * message routes. The static block calls initAgent and then initRoutes, so both run before start.
 * Both read the stores that AnnotationStoreFactory already holds. initAgent finds or creates a
 * "SoftwareAgent" for the configured AnnoSys version in the primary store, and also in the backup
 * store if there is one. initRoutes then adds an Agent to the MessageSystem for each AuthStore
 * subject.
 */
package org.bratavia.annosys.application;

import com.hp.hpl.jena.query.ReadWrite;

import java.util.List;

import org.bratavia.annosys.message.MessageSystem;
import org.bratavia.annosys.models.Agent;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.bratavia.annosys.models.AuthStore;
import org.bratavia.annosys.models.AuthStoreException;
import org.bratavia.annosys.models.AuthStoreSubject;
import org.bratavia.annosys.models.Config;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class controls all aspects of the application's execution
 */
public class Application implements IApplication {

	static final Logger logger = LoggerFactory
			.getLogger(Application.class);
	
	/**
	 * Holds the primary store's software agent once the static block has run, or stays null if no
	 * primary store was set.
	 */
	static public Agent generatorAgent = null;

	private static void initAgent() {
		
		// Without a primary store, no agent is looked up and generatorAgent keeps its null value.
		if (AnnotationStoreFactory.getInstance() != null) {
			boolean transactionInit = (AnnotationStoreFactory.getInstance().beginTransaction(ReadWrite.WRITE));
			logger.error("initAgent().hasGeneratorAgent()={}", AnnotationStoreFactory
					.getInstance().hasAgent("SoftwareAgent", Config.getInstance().getAnnoSysVersion(),
							null));
			// Creates the agent only when none matches this name and version; otherwise the first
			// listed match is reused, so repeated starts do not add duplicates.
			if (!AnnotationStoreFactory.getInstance().hasAgent("SoftwareAgent", Config.getInstance().getAnnoSysVersion(),
					null)) {
				generatorAgent = Agent.newInstance(AnnotationStoreFactory.getInstance(),
						null, "SoftwareAgent",Config.getInstance().getAnnoSysVersion(),
						null);
			} else {
				generatorAgent = AnnotationStoreFactory.getInstance().listAgents("SoftwareAgent",
						Config.getInstance().getAnnoSysVersion(), null).get(0);
			}

			AnnotationStoreFactory.getInstance().endTransaction(transactionInit);

			logger.info("initAgent().generatorAgent={}", generatorAgent);
		} else {
			logger.error("initAgent().Error initialising generator agent.");
		}
		// The backup store only gets its own agent created if it is missing; that agent is not
		// stored in generatorAgent.
		if (AnnotationStoreFactory.getBackupInstance() != null) {
			boolean transactionInit = (AnnotationStoreFactory.getBackupInstance().beginTransaction(ReadWrite.WRITE));
			logger.error("initAgent().hasBackupGeneratorAgent()={}", AnnotationStoreFactory
					.getBackupInstance().hasAgent("SoftwareAgent", Config.getInstance().getAnnoSysVersion(),
							null));
			if (!AnnotationStoreFactory.getBackupInstance().hasAgent("SoftwareAgent", Config.getInstance().getAnnoSysVersion(),
					null)) {
				Agent.newInstance(AnnotationStoreFactory.getBackupInstance(),
						null, "SoftwareAgent",Config.getInstance().getAnnoSysVersion(),
						null);
			}
			AnnotationStoreFactory.getBackupInstance().endTransaction(transactionInit);
		} else {
			logger.error("initAgent().Error creating backup generator agent.");
		}
	}
	
	private static void initRoutes() {
		logger.debug("initRoutes()");
		try {
			List<AuthStoreSubject> subjects = AuthStore.getInstance().getSubjects();
			for(AuthStoreSubject subject: subjects) {
				// Each subject's resource id is looked up as an Agent in the primary store, so the
				// store and its agents must exist before routes are built.
				Agent agent = Agent.getInstance(AnnotationStoreFactory.getInstance(), subject.getResourceId());
				logger.debug("initRoutes().agent {} from subject {}", agent, subject);
				MessageSystem.getInstance().addUser(agent);
				logger.info("initRoutes().agent {} added to message system", agent);
			}
		} catch (AuthStoreException e) {
			// A failure while reading subjects stops the loop, and the subjects that come after it
			// get no route.
			logger.error("initAgent().Error initialising routes.", e);
		}
		
	}
	
	static {
		initAgent();
		logger.info("AnnoSys Software Agent initialised: {}", generatorAgent);
		logger.info("Initialising message routes...");
		initRoutes();
		
	}
	/* (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
	 */
	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		WorkbenchAdvisor advisor = new ApplicationWorkbenchAdvisor();
		// Blocks until the workbench closes and returns its exit code as the application's result.
		return PlatformUI.createAndRunWorkbench(display, advisor);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#stop()
	 */
	public void stop() {
		// nothing to do
	}
}
