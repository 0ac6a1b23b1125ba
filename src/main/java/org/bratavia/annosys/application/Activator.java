/*
 * Builds the annotation stores when the plug-in is constructed and wires the bundle's web side
 * when it starts. The constructor's initModel picks the primary store and an optional backup store
 * from Config. It copies agents from the AuthStore into each store inside a write transaction, and
 * may import roles and permissions from the RecordStore. start then opens the Shiro service
 * tracker, starts a persistent MessageSystem and registers the annotation and record REST
 * services, and stop shuts the tracker and message system down again.
 */
package org.bratavia.annosys.application;

import com.hp.hpl.jena.query.ReadWrite;

import org.bratavia.annosys.message.MessageSystem;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.bratavia.annosys.models.AuthStore;
import org.bratavia.annosys.models.AuthStoreException;
import org.bratavia.annosys.models.Config;
import org.bratavia.annosys.models.RecordStore;
import org.bratavia.annosys.models.TDBAnnotationStore;
import org.bratavia.annosys.models.VirtuosoAnnotationStore;
import org.bratavia.annosys.rest.AnnotationsPath;
import org.bratavia.annosys.rest.RecordsPath;
import org.bratavia.annosys.security.shiro.ShiroServiceTracker;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	static final Logger logger = LoggerFactory
			.getLogger(Activator.class);

	/**
	 * Created in start and closed in stop, so stop relies on start having run first.
	 */
	ShiroServiceTracker httpServiceTracker;

	// The plug-in ID
	public static final String PLUGIN_ID = "org.bratavia.annosys.application";

	// The shared instance
	private static Activator plugin;

	/**
	 * The constructor
	 */
	public Activator() {
		logger.info("Activator()");
		// The stores are set up when the plug-in object is constructed, before start is called, so
		// the factory already holds them when services are registered.
		initModel();
	}

	private static void initModel() {
		Config config = Config.getInstance();
		try {
			// The primary store type must be "tdb" or "virtuoso"; any other value throws
			// UnsupportedOperationException, which the catch below does not handle, so it leaves
			// the constructor.
			switch (config.getRepositoryModelType()) {
			case "tdb":
				AnnotationStoreFactory.setInstance(new TDBAnnotationStore(config,
						false));
				logger.info("initModel().TDB model created.");
				break;
			case "virtuoso":
				AnnotationStoreFactory.setInstance(new VirtuosoAnnotationStore(config,
						false));
				logger.info("initModel().VIRTUOSO model created.");
				break;
			default:
				throw new UnsupportedOperationException(
						"Unsupported Repository Model Type "
								+ config.getRepositoryModelType());
			}

			logger.info("initModel().Copying agents from AuthDB into model.");

			// The flag returned by beginTransaction is handed back unchanged to endTransaction, so
			// the copy runs inside one write transaction that is closed the way it was opened.
			boolean transactionInit = (AnnotationStoreFactory.getInstance().beginTransaction(ReadWrite.WRITE));
			AuthStore.getInstance().copyTo(AnnotationStoreFactory.getInstance());
			AnnotationStoreFactory.getInstance().endTransaction(transactionInit);
			
			
			// Unlike the primary store, an unknown backup type only logs a warning, and no backup
			// store is created here.
			switch (config.getRepositoryModelBackupType()) {
			case "tdb":
				AnnotationStoreFactory.setBackupInstance(new TDBAnnotationStore(
						config, true));
				logger.info("initModel().TDB backup model created.");
				break;
			case "virtuoso":
				AnnotationStoreFactory
						.setBackupInstance(new VirtuosoAnnotationStore(config, true));
				logger.info("initModel().VIRTUOSO backup model created.");
				break;
			default:
				logger.warn("Unsupported Repository Model Backup Type {}", config
						.getRepositoryModelBackupType());
				break;
			}

			// The agent copy into the backup runs only when the factory holds a backup store, for
			// example after a "tdb" or "virtuoso" backup type was configured.
			if (AnnotationStoreFactory.getBackupInstance() != null) {
				logger.info("initModel().Copying agents from AuthDB into backup model.");

				transactionInit = (AnnotationStoreFactory.getBackupInstance()
						.beginTransaction(ReadWrite.WRITE));
				AuthStore.getInstance().copyTo(
						AnnotationStoreFactory.getBackupInstance());
				AnnotationStoreFactory.getBackupInstance().endTransaction(
						transactionInit);
			}

			// Roles and permissions are imported from the RecordStore only when the config asks
			// for it on start.
			if (Config.getInstance()
					.getAuthStoreImportRecordStoreOnStart())
				AuthStore.getInstance().addRolesAndPermissions(
						RecordStore.getInstance());

		} catch (AuthStoreException e) {
			// An AuthStoreException from any copy or import is logged and swallowed, so the
			// plug-in is still constructed.
			logger.error("Error initialising model.", e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		logger.info("start({})", context);
		logger.info("Starting Bundle " + context.getBundle().getSymbolicName()
				+ ".");
		super.start(context);
		// The shared instance is set only after the superclass start succeeds.
		plugin = this;

		logger.info("start({}).Registering ShiroFilter ...", context);
		httpServiceTracker = new ShiroServiceTracker(context);
		httpServiceTracker.open();

		logger.info("start({}).Starting MessageSystem ...", context);

		// The message system is made persistent before it is started.
		MessageSystem.getInstance().setPersistent(true).start();

		logger.info("registering service to: "
				+ AnnotationsPath.class.getName());
		logger.info("start({}).registering service to: {}.", context,
				AnnotationsPath.class.getName());

		AnnotationsPath annotationsService = new AnnotationsPath();
		RecordsPath recordsService = new RecordsPath();

		// Both REST services are registered under their class names with no service properties.
		context.registerService(AnnotationsPath.class.getName(),
				annotationsService, null);
		context.registerService(RecordsPath.class.getName(), recordsService,
				null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		logger.info("stop({}.Stopping Bundle {}.", context, context.getBundle()
				.getSymbolicName());
		// Clearing the shared instance first makes getDefault return null while shutdown proceeds;
		// the remaining steps run in the reverse order of start.
		plugin = null;

		logger.info("stop({}.Unregistering ShiroFilter ... {}.", context);

		httpServiceTracker.close();

		MessageSystem.getInstance().stop();

		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		logger.debug("getDefault()");
		// Null before start has run and after stop.
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(Path path) {
		logger.debug("getImageDescriptor( " + path + " )");
		return ImageDescriptor.createFromURL(FileLocator.find(FrameworkUtil
				.getBundle(Activator.class), path, null));
	}
}
