/*
 * Keeps one profile per authenticated Shiro subject in a static map: newInstance builds and
 * registers it, getInstance(Subject) looks it up, and cleanUpUserProfiles disposes and removes it
 * when that subject's session ends. Each profile combines a per-agent directory holding an
 * auto-saving properties file and a TDB annotation store, the subject record fetched from
 * AuthStore, and a perspective listener on the active workbench window. The properties file
 * doubles as a JFace preference store; defaults sit under the same key with "_default" appended,
 * and five account keys are routed to the AuthStore subject instead of the file. The list of open
 * editors lives under one multi-valued key that is rebuilt whenever an editor opens or closes, so
 * restoreOpenEditors can reopen them in a later window. Construction order matters: the AuthStore
 * subject must be set before the profile directory can be resolved, and the properties must be
 * loaded before the restore flag or locale are read or written.
 */
package org.bratavia.annosys.models;

import com.hp.hpl.jena.query.ReadWrite;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Objects;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.ConversionException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.bratavia.annosys.commands.OpenEditorHandler;
import org.bratavia.annosys.message.AnnotationMessage;
import org.bratavia.annosys.message.MessageSystem;
import org.bratavia.annosys.message.Subscription;
import org.bratavia.annosys.security.shiro.ApacheSHA1PasswordService;
import org.bratavia.annosys.security.shiro.ShiroSessionListener;
import org.bratavia.annosys.views.AnnotationEditor;
import org.bratavia.annosys.views.AnnotationView;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for managing application state and keeping track of user preferences.
 */
public class UserProfile implements IPerspectiveListener, IPreferenceStore,
		PropertyChangeListener {

	private static final long serialVersionUID = 7128196619001360238L;
	final static Logger logger = LoggerFactory.getLogger(UserProfile.class);

	/**
	 * Name of the subdirectory inside the profile directory that holds the private TDB annotation
	 * store.
	 */
	private static String pathModel = "model";
	/**
	 * Name of the properties file inside the profile directory; setUpProperties creates it empty
	 * when it is missing.
	 */
	private static String pathConfiguration = "user.properties";

	/**
	 * Multi-valued key; each value is the URI string of one GUID whose editor was open, in the
	 * order the editors were added.
	 */
	public static final String propertyOpenEditors = "openEditors";

	/**
	 * Boolean key read by isRestoreEditors, which treats a missing or unparsable value as true and
	 * writes true back.
	 */
	public static final String propertyRestoreEditors = "restoreEditors";

	/**
	 * Preferred locale
	 */
	public static final String propertyLocalePreference = "localePreference";

	public static final String propertySubprefix = "subscription";

	/**
	 * These five keys never reach the properties file: getString and setValue switch on them and
	 * read or write the AuthStore subject instead.
	 */
	public static final String authStoreSubjectName = "authStoreSubjectName";
	public static final String authStoreSubjectInstitution = "authStoreSubjectInstitution";
	public static final String authStoreSubjectMailbox = "authStoreSubjectMailbox";
	public static final String authStoreSubjectCredential = "authStoreSubjectCredential";
	public static final String authStoreSubjectCredentialVerification = "authStoreSubjectCredentialVerification";

	/**
	 * Registry of live profiles; writes happen under the UserProfile.class lock, which is also the
	 * lock taken by the static synchronized methods getInstance(Subject) and cleanUpUserProfiles.
	 */
	private static HashMap<Subject, UserProfile> userProfiles = new HashMap<>();

	// Properties store
	private PropertiesConfiguration properties;

	// The user this profile belongs to
	private Subject user;

	// Profile of the user
	private AuthStoreSubject authStoreSubject;

	// Stores annotations and other data that were created by the user this
	// profile belongs to
	private AnnotationStore annotationStore;

	/**
	 * Listeners added and removed through the IPreferenceStore listener methods further down.
	 */
	ArrayList<IPropertyChangeListener> propertyChangeListener = new ArrayList<>();

	private UserProfile(Subject user) throws ConfigurationException,
			SQLException, IOException, GUIDException, AuthStoreException {
		logger.debug("UserProfile({})", user);
		// Rejected before anything is registered, so no listener, directory or map entry exists
		// for an unauthenticated subject; this exception is unchecked and passes through
		// newInstance unwrapped.
		if (!user.isAuthenticated()) {
			logger.debug("UserProfile().{} is not authenticated.", user);
			throw new IllegalArgumentException("Subject must be authenticated.");
		}
		setUser(user);
		// Registering here makes every AuthStore change call propertyChange, which reloads
		// authStoreSubject through update.
		AuthStore.getInstance().addPropertyChangeListener(this);

		// Must run before getProfileBase, which derives the profile directory from the resource id
		// of this subject.
		setAuthStoreSubject(AuthStore.getInstance().getSubject(user));

		setUpProperties(getProfileBase().resolve(pathConfiguration));

		// Persist every property change immediately
		getProperties().setAutoSave(true);
		
		// Failure to reach the workbench is only logged, so the profile still gets built and
		// registered without perspective tracking.
		try {
			logger.debug("UserProfile(" + user + ").Workbench="
					+ PlatformUI.getWorkbench());
			logger.debug("UserProfile("
					+ user
					+ ").ActiveWorkbenchWindow="
					+ PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.addPerspectiveListener(this);
			logger.debug("UserProfile(" + user
					+ ").ActiveWorkbenchWindow.addPerspectiveListener(this)");
		} catch (Exception e) {
			// No workbench is available in unit tests
			logger.error("Only for unit testing !!!", e);
		}

		// With restoring disabled the stored editor list from an earlier session is emptied;
		// isRestoreEditors itself writes true when the flag is absent, so a new profile keeps its
		// list.
		if (!isRestoreEditors()) {
			logger.debug("UserProfile(" + user.getPrincipal().toString()
					+ ") calls cleanOpenEditors()");
			cleanOpenEditors();
		}

		// Overwrites any stored preference with the locale of the current request on every
		// construction.
		setPreferredLocale(RWT.getLocale());

		// Local store
		setAnnotationStore(new TDBAnnotationStore(getProfileBase().resolve(
				UserProfile.pathModel).toString(), Config.getInstance()
				.getRepositoryModelBaseId()));
		// The private store lives at the model subdirectory of the profile directory.
		logger.debug("UserProfile(" + user + ").setTDBStore()");
		getAnnotationStore().getBaseResourceId().setBaseURI(
				Config.getInstance().getRepositoryModelURI());
		logger.debug("UserProfile(" + user
				+ ").setTDBStore().BaseURI");
		// A write transaction on the private store and a read transaction on the public store are
		// opened together because the copy below reads one and writes the other; each returned
		// flag is handed back to its matching endTransaction.
		boolean transactionInit = getAnnotationStore().beginTransaction(
				ReadWrite.WRITE);
		logger.debug("UserProfile(" + user
				+ ").setTDBStore().beginTransaction");
		boolean transactionInitPublic = AnnotationStoreFactory.getInstance()
				.beginTransaction(ReadWrite.READ);
		logger.debug("UserProfile(" + user
				+ ").PublicStore().beginTransaction");
		// Copy current user's Agent from public store to private store
		Agent.copyInstance(getAnnotationStore(), AnnotationStoreFactory
				.getInstance().getAgent(
						AuthStore.getInstance().getSubject(user)
								.getResourceId()));
		// The private store is closed first, then the public one, reversing the order in which
		// they were opened.
		getAnnotationStore().endTransaction(transactionInit);
		AnnotationStoreFactory.getInstance().endTransaction(
				transactionInitPublic);
		// Registration is the last step, so a profile whose construction throws never appears in
		// the map.
		synchronized (UserProfile.class) {
			userProfiles.put(user, this);
		}
	}

	/**
	 * Builds a profile holding only the properties of the given agent's directory; user,
	 * authStoreSubject and annotationStore stay null, so methods that use them fail on this
	 * instance, and it is never registered.
	 */
	private UserProfile(Agent agent) throws ConfigurationException,
			SQLException, IOException, GUIDException, AuthStoreException {
		logger.debug("UserProfile({})", agent);
		setUpProperties(getProfileBase(agent.getGUID()).resolve(
				pathConfiguration));

	}

	/**
	 * Initialize and load properties
	 * 
	 * @param propertiesPath
	 * @throws SQLException
	 * @throws IOException
	 * @throws GUIDException
	 * @throws ConfigurationException 
	 */
	private void setUpProperties(Path propertiesPath) throws SQLException,
			IOException, GUIDException, ConfigurationException {
		// Files.createFile needs the parent directory, which getProfileBase creates beforehand.
		logger.debug("UserProfile({}).propertiesPath={}", user, propertiesPath);
		if (!Files.exists(propertiesPath)) {
			Files.createFile(propertiesPath);
		}
		// An empty file loads as an empty configuration; setFile ties later auto-saves to the same
		// path.
		setProperties(new PropertiesConfiguration(propertiesPath.toFile()));
		getProperties().setFile(propertiesPath.toFile());
		
		logger.debug("UserProfile("
				+ user
				+ ").properties.getPath="
				+ properties.getPath());
	}

	/*
	 * FACTORY METHODS
	 */
	/**
	 * Create a new user profile for the currently logged in user
	 * 
	 * @return
	 * @throws UserProfileException
	 */
	public static UserProfile newInstance() throws UserProfileException {
		// Uses the subject bound to the current thread by Shiro.
		return newInstance(SecurityUtils.getSubject());
	}

	/**
	 * Create a new user profile for the given user
	 * 
	 * @param user
	 * @return
	 * @throws UserProfileException
	 */
	public static UserProfile newInstance(Subject user)
			throws UserProfileException {
		try {
			// Each call builds and registers a new profile, replacing any earlier map entry for
			// the same subject without disposing it.
			return new UserProfile(user);
		} catch (ConfigurationException | SQLException | IOException
				| GUIDException | AuthStoreException e) {
			// All checked construction failures are wrapped in one UserProfileException naming the
			// principal.
			String message = String
					.format("newInstance(%s).Error creating user profile for %s.",
							user, user.getPrincipal().toString());
			throw new UserProfileException(message, e);
		}
	}

	/**
	 * Retrieve the user profile of the currently logged in user
	 * 
	 * @return
	 */
	public static UserProfile getInstance() {
		logger.debug("getInstance()");
		return getInstance(SecurityUtils.getSubject());
	}

	/**
	 * Retrieve the user profile of the given user
	 * 
	 * @param user
	 * @return
	 */
	public static synchronized UserProfile getInstance(Subject user) {
		// Returns null when no profile was registered for this subject; the lookups before the
		// return only feed the debug log.
		logger.debug("getInstance({})", user);
		try {
			logger.debug("getInstance().userProfiles.get({})={}", user,
					userProfiles.get(user));
			if (userProfiles.get(user) != null) {
				logger.debug(
						"getInstance().userProfiles.get(user).getAuthStoreSubject={}",
						userProfiles.get(user).getAuthStoreSubject());
			}
		} catch (AuthStoreException e) {
			// A failure while logging the subject record is printed and does not prevent the
			// profile from being returned.
			e.printStackTrace();
		}
		return userProfiles.get(user);
	}

	/**
	 * Create a temporary user profile for the given agent.
	 * 
	 * @param agent
	 * @return
	 */
	public static UserProfile getInstance(Agent agent) {
		logger.debug("getInstance({})", agent);
		try {
			// Returns a fresh, unregistered profile on each call, or null when its properties
			// cannot be set up.
			return new UserProfile(agent);
		} catch (ConfigurationException | SQLException | IOException
				| GUIDException | AuthStoreException e) {
			logger.error("getInstance({}).Error instantiating user profile", e);
			return null;
		}
	}

	/**
	 * Clean up resources when closing application
	 */
	public void dispose() {
		// Only detaches from AuthStore and ends store transactions; removing the profile from the
		// registry is left to the caller, as cleanUpUserProfiles does.
		logger.debug("dispose()");
		try {
			AuthStore.getInstance().removePropertyChangeListener(this);
			logger.debug(
					"dispose().Remove userProfile {} from AuthStore's PropertyChangeListeners {}",
					this, AuthStore.getInstance().listPropertyChangeListeners());
			this.getAnnotationStore().endTransaction();
			logger.debug(
					"dispose().Ended any transactions on {}'s UserProfile AnnotationStore",
					this);
		} catch (AuthStoreException e) {
			logger.error("dispose():Error getting Authstore instance.",
					e);
		} catch (Exception e) {
			// Every exception is logged rather than thrown, so a loop disposing several profiles
			// keeps going.
			logger.error("dispose():Unexpected exception caught.", e);
		}
	}

	/**
	 * Update state
	 * 
	 * @throws AuthStoreException
	 */
	public void update() throws AuthStoreException {
		// Refreshes the cached AuthStore record; when the subject is missing or no longer
		// authenticated the old record is kept.
		logger.debug("update()");
		ShiroSessionListener.logSubject();
		ShiroSessionListener.logUserProfiles();
		ShiroSessionListener.logPropertyChangeListeners();

		Subject subject = getSubject();
		logger.debug("update().subject={}", subject);
		if (subject != null) {
			logger.debug("update().subject.isAuthenticated={}", subject
					.isAuthenticated());
			if (subject.isAuthenticated()) {
				setAuthStoreSubject(AuthStore.getInstance().getSubject(subject));
				logger.debug("update().getAuthStoreSubject()={}",
						getAuthStoreSubject());
			}
		}
		logger.debug("update().returns");
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Any AuthStore property change triggers a full reload, whatever property the event names.
		logger.debug("propertyChange({})", evt);
		try {
			update();
		} catch (AuthStoreException e) {
			logger.error("propertyChange().Error updating user profile", e);
		}
	}

	public List<GUID> listOpenEditors() {
		// Returns an empty list when the key is absent; values that do not parse as a GUID are
		// logged and left out of the result but remain in the file.
		ArrayList<GUID> result = new ArrayList<GUID>();
		String[] openEditors = getProperties().getStringArray(
				propertyOpenEditors);
		for (int i = 0; i < openEditors.length; i++) {
			try {
				result.add(new GUID(openEditors[i]));
			} catch (GUIDException e) {
				logger.error("listOpenEditors(): Invalid GUID encountered", e);
			}
		}
		logger.debug("listOpenEditors().returns=" + result);
		return result;
	}

	public void addOpenEditor(GUID editor) {
		logger.debug("addOpenEditor(" + editor + ")");
		List<GUID> openEditors = listOpenEditors();
		// The duplicate check uses GUID equality against the parsed list, so an editor is stored
		// at most once; with auto-save each addition is written to the file at once.
		if (!openEditors.contains(editor)) {
			logger.debug("addOpenEditor(" + editor + ")");
			properties.addProperty(propertyOpenEditors, editor.getURI()
					.toString());
			logger.debug("addOpenEditor("
					+ editor + ").properties.getFileName="
					+ properties.getFileName());
			logger.debug("addOpenEditor("
					+ editor + ").properties.getBasePath="
					+ properties.getBasePath());
			logger.debug("addOpenEditor("
					+ editor + ").properties.getFileSystem="
					+ properties.getFileSystem());
			logger.debug("addOpenEditor("
					+ editor + ").properties.getFile="
					+ properties.getFile());
			logger.debug("addOpenEditor("
					+ editor + ").properties.getPath="
					+ properties.getPath());
		}
	}

	public void removeOpenEditor(GUID editor) {
		// Removes by clearing the key and re-adding every other entry in order, for example [A, B,
		// C] without B becomes [A, C]; entries that failed to parse are dropped as well.
		List<GUID> openEditors = listOpenEditors();
		getProperties().clearProperty(propertyOpenEditors);
		for (GUID openEditor : openEditors) {
			if (!openEditor.equals(editor)) {
				addOpenEditor(openEditor);
			}
			openEditor = null;
		}
		openEditors = null;
	}

	public void cleanOpenEditors() {
		// Each call removes one entry, so the list ends empty; if no entry parses the loop never
		// runs and unparsable values stay.
		List<GUID> openEditors = listOpenEditors();
		for (GUID openEditor : openEditors) {
			removeOpenEditor(openEditor);
		}

	}

	/**
	 * Check whether the given GUID is registered to the active page
	 * 
	 * @param editor
	 * @return
	 */
	public boolean isEditorOpen(GUID editor) {
		// Matches annotation editors by record GUID and annotation views by annotation GUID;
		// getEditor(false) does not restore an editor, so a reference whose editor has not been
		// created yet counts as not open.
		boolean result = false;
		IEditorReference editorReferences[] = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage()
				.getEditorReferences();
		for (IEditorReference editorReference : editorReferences) {
			try {
				if (editorReference.getEditor(false) instanceof AnnotationEditor) {
					if (((AnnotationEditor) editorReference.getEditor(false))
							.getRecord().getRecordGUID().equals(editor)) {
						result = true;
						break;
					}
				} else {
					if (editorReference.getEditor(false) instanceof AnnotationView) {
						if (((AnnotationView) editorReference.getEditor(false))
								.getAnnotation().getGUID().equals(editor)) {
							result = true;
							break;
						}
					}
				}
			} catch (GUIDException e) {
				// Invalid GUIDs are ignored
			}
		}
		return result;
	}

	/**
	 * Restore open editors for querying useragent
	 * 
	 * @throws SQLException
	 * @throws PartInitException
	 * @throws GUIDException
	 * @throws IOException
	 */
	public void restoreOpenEditors() throws SQLException, PartInitException,
			GUIDException, IOException {
		// The editor that was active beforehand is remembered so it can be brought to the front
		// again after the others open.
		if (isRestoreEditors()) {
			IEditorPart activeEditor = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage()
					.getActiveEditor();
			List<GUID> openEditors = listOpenEditors();
			for (GUID openEditor : openEditors) {
				try {
					// Skipping editors that are already open stops a second restore from opening
					// duplicates.
					if (!isEditorOpen(openEditor)) {
						logger.debug("restoreOpenEditors(): Trying to open editor for "
								+ openEditor.getURI());

						AnnotationStore publicAnnotationStore = AnnotationStoreFactory
								.getInstance();

						// The public store is searched first and the private store only when the
						// public one has no annotation for the GUID.
						Annotation editorAnnotation = publicAnnotationStore
								.findAnnotation(openEditor.getURI().toString());
						
						if (editorAnnotation == null) {
							editorAnnotation = getAnnotationStore().findAnnotation(openEditor.getURI().toString());
							logger.debug("restoreOpenEditors(): editorAnnotation(UserProfile)=" + editorAnnotation);
						}
						
						if (editorAnnotation != null) {
								logger.debug("restoreOpenEditors(): editorAnnotation={}" + editorAnnotation.getRecord());
								OpenEditorHandler.openEditor((List) null, editorAnnotation, true, false);
						} else {

							// Record does not have any annotations, so open an
							// empty editor
							
							logger.debug("restoreOpenEditors(): RecordOnly.openEditor="
									+ openEditor);

							// With no annotation in either store the GUID is parsed as a record
							// and an editor is opened for the record alone.
							OpenEditorHandler.openEditor(RecordStore.getInstance().parseRecord(openEditor), null, true, false);
						}
					}
				} catch (ExecutionException e) {
					// Only ExecutionException is caught per editor; the other declared exceptions
					// end the loop and leave the earlier active editor unactivated.
					e.printStackTrace();
				}
			}
			if (activeEditor != null) {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage().activate(activeEditor);
			}
		}
	}

	/*
	 * ANNOTATIONS
	 */
	public List<Annotation> listAnnotations() throws SQLException, IOException,
			GUIDException {
		return getAnnotationStore().listAnnotations();
	}

	public Agent getAgent() throws IOException, GUIDException, AuthStoreException {
		logger.debug("getAgent().resourceId=" + getResourceId());
		// Looks in the private store first; when the agent is missing there it is read from the
		// public store inside a read transaction and copied into the private store inside a write
		// transaction, and null results only when neither store has it.
		Agent result = Agent.getInstance(getAnnotationStore(),
				getResourceId());
		logger.debug("getAgent().result(getAnnotationStore)=" + result);
		if (result == null) {
			boolean transactionInitiated = AnnotationStoreFactory.getInstance()
					.beginTransaction(ReadWrite.READ);
			Agent publicAgent = Agent.getInstance(
					AnnotationStoreFactory.getInstance(), getResourceId());
			logger.debug("getAgent().result(pubAnnotationStore)=" + publicAgent);
			if (publicAgent != null) {
				boolean transactionInit = getAnnotationStore()
						.beginTransaction(ReadWrite.WRITE);
				result = Agent.copyInstance(getAnnotationStore(), publicAgent);
				getAnnotationStore().endTransaction(transactionInit);
			}
			AnnotationStoreFactory.getInstance().endTransaction(
					transactionInitiated);
		}
		logger.debug("getAgent().returns " + result);
		return result;
	}

	public Subject getSubject() {
		return user;
	}

	public AuthStoreSubject getAuthStoreSubject() throws AuthStoreException {
		return authStoreSubject;
	}

	public String getUID() {
		// The principal's string form is the key used by the AuthStore lookups in
		// getAuthStoreSubjectName and setAuthStoreSubjectName.
		return getSubject().getPrincipal().toString();
	}

	public String getUserClass() throws AuthStoreException {
		return getAuthStoreSubject().getType();
	}

	public String getResourceId() throws AuthStoreException {
		return getAuthStoreSubject().getResourceId();
	}

	public String getName() throws AuthStoreException {
		return getAuthStoreSubject().getName();
	}

	public String getCredential() throws AuthStoreException {
		return getAuthStoreSubject().getCredential();
	}

	public String getMailbox() throws AuthStoreException {
		return getAuthStoreSubject().getMailbox();
	}

	public String getOrganisation() throws AuthStoreException {
		return getAuthStoreSubject().getInstitution();
	}

	public void setRestoreEditors(boolean restoreEditors) {
		properties.setProperty(propertyRestoreEditors, restoreEditors);
	}

	public boolean isRestoreEditors() {
		boolean result = true;
		try {
			// A missing or unparsable flag is replaced with true in the file, and the initial true
			// is returned.
			result = properties.getBoolean(propertyRestoreEditors);
		} catch (ConversionException | NoSuchElementException e) {
			setRestoreEditors(true);
		}
		return result;
	}
	
	public String getAuthStoreSubjectName() {
		logger.debug("getAuthStoreSubjectName()");
		String result = "";
		try {
			// Reads a fresh record from AuthStore by principal instead of the cached
			// authStoreSubject; returns an empty string when the lookup fails.
			result = AuthStore.getInstance().getSubject(getUID()).getName();
		} catch (AuthStoreException e) {
			logger.error("getAuthStoreSubjectName().Could not get subject name from authStore",
					e);
		}
		return result;
	}

	public void setAuthStoreSubjectName(String authStoreSubjectName) {
		logger.debug("setAuthStoreSubjectName({})", authStoreSubjectName);
		try {
			AuthStoreSubject authStoreSubject = AuthStore.getInstance()
					.getSubject(getUID());
			// The old name is read before the change so AuthStore.update can be given it.
			String oldValue = authStoreSubject.getName();
			authStoreSubject.setName(authStoreSubjectName);
			AuthStore.getInstance().update(authStoreSubject, "name", oldValue);
		} catch (AuthStoreException | GUIDException e) {
			logger.error("setAuthStoreSubjectName().Could update subject name on authStore",
					e);
		}
	}

	public void setPreferredLocale(Locale locale) {
		// Stored as a BCP 47 tag such as en-GB, which Locale.forLanguageTag parses back.
		properties.setProperty(propertyLocalePreference, locale.toLanguageTag());
	}

	public Locale getPreferredLocale(Locale locale) {
		return Locale.forLanguageTag(properties
				.getString(propertyLocalePreference));
	}

	/**
	 * Resolves the directory from the resource id of the cached AuthStore record, so
	 * authStoreSubject must already be set.
	 */
	private Path getProfileBase() throws AuthStoreException, IOException,
			GUIDException {
		return getProfileBase(new GUID(getResourceId()));
	}

	private Path getProfileBase(GUID guid) throws IOException {
		// The directory is named by the GUID's object id under the agent location; createDirectory
		// makes only this last level, so the agent location must already exist.
		Path result = Config.getInstance().getRepositoryAgentLocation()
				.resolve(guid.getObjectid());
		if (!Files.isDirectory(result)) {
			Files.createDirectory(result);
		}
		logger.debug("getProfileBase().returns " + result);

		return result;
	}
	
	/*
	 * PERSPECTIVE CHANGE HANDLING
	 */

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IPerspectiveListener#perspectiveActivated(org.eclipse.ui
	 * .IWorkbenchPage, org.eclipse.ui.IPerspectiveDescriptor)
	 */
	@Override
	public void perspectiveActivated(IWorkbenchPage page,
			IPerspectiveDescriptor perspective) {

	}

	@Override
	public void perspectiveChanged(IWorkbenchPage page,
			IPerspectiveDescriptor perspective, String changeId) {
		// Editors that a closing workbench (a reload, the end of the session) closes stay open in
		// the profile, for the next window to restore.
		if (user.isAuthenticated() && !page.getWorkbenchWindow().getWorkbench().isClosing()
				&& (changeId == IWorkbenchPage.CHANGE_EDITOR_CLOSE || changeId == IWorkbenchPage.CHANGE_EDITOR_OPEN)) {
			// The key is cleared and rebuilt from the page's current editor references, so the
			// stored list mirrors the page after each open or close.
			properties.clearProperty(propertyOpenEditors);
			for (IEditorReference editorReference : Arrays.asList(page
					.getEditorReferences())) {
				// Annotation editors are stored by record GUID and annotation views by annotation
				// GUID, the same pairing isEditorOpen checks and restoreOpenEditors reopens.
				if (editorReference.getEditor(false) instanceof AnnotationEditor) {
					addOpenEditor(((AnnotationEditor) editorReference
							.getEditor(false)).getRecord().getRecordGUID());
				} else if (editorReference.getEditor(false) instanceof AnnotationView) {
					try {
						addOpenEditor(((AnnotationView) editorReference
								.getEditor(false)).getAnnotation().getGUID());
					} catch (GUIDException e) {
						logger.error("Could not get annotation GUID", e);
					}
				} else {
					// Any other reference is only logged, including one whose editor is not yet
					// created and returns null.
					logger.warn("perspectiveChanged(): Unsupported IEditorReference: "
							+ editorReference.toString());
				}
			}
		}
	}

	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		logger.debug("addPropertyChangeListener({})", listener);
		propertyChangeListener.add(listener);
	}

	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		logger.debug("removePropertyChangeListener({})", listener);
		propertyChangeListener.remove(listener);
	}
	
	public void firePropertyChangeEvent(String name, Object oldValue, Object newValue) {
		logger.debug("firePropertyChangeEvent({},{})", name, oldValue + ", " + newValue);
	}

	/*
	 * IPreferenceStore
	 */
	public boolean contains(String name) {
		// True for a stored key; a value reported by getString through the AuthStore subject is
		// not checked here.
		return properties.containsKey(name);
	}

	public boolean getBoolean(String name) {
		try {
			// A missing key gives false; a value that cannot be read as a boolean throws
			// ConversionException out of this method.
			return properties.getBoolean(name);
		} catch (NoSuchElementException e) {
			return false;
		}
	}

	/**
	 * Delegates to <code>getBoolean()</code>
	 */
	public boolean getDefaultBoolean(String name) {
		// Defaults are ordinary entries with "_default" appended to the name, for example
		// fontSize_default for fontSize, written by the setDefault overloads.
		return getBoolean(name + "_default");
	}

	public double getDefaultDouble(String name) {
		// The numeric default getters return 0 when no default is stored.
		return properties.getDouble(name + "_default", 0);
	}

	public float getDefaultFloat(String name) {
		return properties.getFloat(name + "_default", 0);
	}

	public int getDefaultInt(String name) {
		return properties.getInt(name + "_default", 0);
	}

	public long getDefaultLong(String name) {
		return properties.getLong(name + "_default", 0);
	}

	public String getDefaultString(String name) {
		// Returns null when no default string is stored.
		return properties.getString(name + "_default", null);
	}

	public double getDouble(String name) {
		try {
			// The numeric getters return 0 for a missing key, the same as the IPreferenceStore
			// contract for an unset preference.
			return properties.getDouble(name);
		} catch (NoSuchElementException e) {
			return 0;
		}
	}

	public float getFloat(String name) {
		try {
			return properties.getFloat(name);
		} catch (NoSuchElementException e) {
			return 0;
		}
	}

	public int getInt(String name) {
		try {
			return properties.getInt(name);
		} catch (NoSuchElementException e) {
			return 0;
		}
	}

	public long getLong(String name) {
		try {
			return properties.getLong(name);
		} catch (NoSuchElementException e) {
			return 0;
		}
	}

	public String getString(String name) {
		String result = "";

		try {
			// The verification key reads back the same stored credential as the credential key;
			// every other name comes from the properties file.
			switch (name) {
			case authStoreSubjectName:
				result = getName();
				break;
			case authStoreSubjectCredential:
				result = getCredential();
				break;
			case authStoreSubjectCredentialVerification:
				result = getCredential();
				break;
			case authStoreSubjectMailbox:
				result = getMailbox();
				break;
			case authStoreSubjectInstitution:
				result = getOrganisation();
				break;
			default:
				result = properties.getString(name);
			}
		} catch (NoSuchElementException | AuthStoreException e) {
			// A failed AuthStore lookup is logged and the empty string is returned.
			logger.error("getString({}).Could not get preference value", name,
					e);
		}
		return result;
	}

	public boolean isDefault(String name) {
		// Objects.equals makes a key with neither a value nor a default, where both sides are
		// null, count as default.
		return Objects.equals(getString(name), getDefaultString(name));
	}

	@Override
	public boolean needsSaving() {
		// Auto-save has already written every change to the file, so there is never anything
		// pending.
		return false;
	}

	public void putValue(String name, String value) {
		// Written straight to the file, bypassing the AuthStore routing that setValue(String,
		// String) applies.
		properties.setProperty(name, value);
	}

	public void setDefault(String name, double value) {
		properties.setProperty(name + "_default", value);
	}

	public void setDefault(String name, float value) {
		properties.setProperty(name + "_default", value);
	}

	public void setDefault(String name, int value) {
		properties.setProperty(name + "_default", value);
	}

	public void setDefault(String name, long value) {
		properties.setProperty(name + "_default", value);
	}

	public void setDefault(String name, String defaultObject) {
		properties.setProperty(name + "_default", defaultObject);
	}

	public void setDefault(String name, boolean value) {
		properties.setProperty(name + "_default", value);
	}

	public void setToDefault(String name) {
		properties.setProperty(name, getDefaultString(name));
	}

	public void setValue(String name, double value) {
		properties.setProperty(name, value);
	}

	public void setValue(String name, float value) {
		properties.setProperty(name, value);
	}

	public void setValue(String name, int value) {
		properties.setProperty(name, value);
	}

	public void setValue(String name, long value) {
		properties.setProperty(name, value);
	}

	public void setValue(String name, String value) {
		logger.debug("setValue({},{})", name, value);
		try {
			switch (name) {
			case authStoreSubjectName:
				getAuthStoreSubject().setName(value);
				// Each account change edits the cached record and then asks AuthStore to persist
				// the named property, passing null as the old value.
				AuthStore.getInstance().update(getAuthStoreSubject(), AuthStoreObject.propertyName_name, null);
				break;
			case authStoreSubjectCredential:
				// Store the new credential encrypted
				getAuthStoreSubject().setCredential(
						new ApacheSHA1PasswordService().encryptPassword(value));
				AuthStore.getInstance().update(getAuthStoreSubject(), AuthStoreObject.propertyName_credential, null);
				break;
			case authStoreSubjectCredentialVerification:
				// Only used to confirm the credential, never stored
				break;
			case authStoreSubjectMailbox:
				getAuthStoreSubject().setMailbox(value);
				AuthStore.getInstance().update(getAuthStoreSubject(), AuthStoreObject.propertyName_mailbox, null);
				break;
			case authStoreSubjectInstitution:
				getAuthStoreSubject().setInstitution(value);
				AuthStore.getInstance().update(getAuthStoreSubject(), AuthStoreObject.propertyName_institution, null);
				break;
			default:
				// Names outside the account keys are stored in the properties file.
				properties.setProperty(name, value);
			}
		} catch (NoSuchElementException | AuthStoreException | GUIDException e) {
			// Failures are logged and not rethrown, so a caller cannot tell that the value was not
			// saved.
			logger.error("getString({}).Could not get preference value", name,
					e);
		}

	}

	public void setValue(String name, boolean value) {
		properties.setProperty(name, value);
	}

	/*
	 * GETTERS
	 */
	public IWorkbenchPage getActiveWorkbenchPage() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage();
	}

	public PropertiesConfiguration getProperties() {
		return properties;
	}

	/**
	 * @param properties
	 *            the properties to set
	 */
	protected void setProperties(PropertiesConfiguration properties) {
		this.properties = properties;
	}

	public Subject getUser() {
		return user;
	}

	/**
	 * @param user
	 *            the user to set
	 */
	protected void setUser(Subject user) {
		this.user = user;
	}

	public AnnotationStore getAnnotationStore() {
		return annotationStore;
	}

	/**
	 * @param annotationStore
	 *            the annotationStore to set
	 */
	protected void setAnnotationStore(AnnotationStore annotationStore) {
		this.annotationStore = annotationStore;
	}

	public String getLocalePreference() {
		// Falls back to en-GB when no preference is stored.
		return properties.getString(propertyLocalePreference, "en-GB");
	}

	public List<Subscription> getSubscriptions() {
		List<Subscription> subscriptions = null;
		try {
			// Any failure, including a missing agent, is printed and leaves the result null.
			subscriptions = MessageSystem.getInstance().getSubscriptions(
					getAgent());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (subscriptions != null) {
			// Sorted by label with SubscriptionLabelSorter only when a list was returned; callers
			// must handle null.
			Collections.sort(subscriptions, new SubscriptionLabelSorter());
		}
		return subscriptions;
	}

	public void removeSubscription(Subscription subscription) {
		MessageSystem.getInstance().unsubscribe(subscription);
	}

	public List<AnnotationMessage> getMessages() throws Exception {
		// Messages are listed for the agent resolved by getAgent, which may first copy the agent
		// into the private store.
		List<AnnotationMessage> messages = MessageSystem.getInstance()
				.listMessages(getAgent());
		logger.debug("getMessages().returns {}", messages);

		return messages;
	}

	/**
	 * @param authStoreSubject
	 *            the authStoreSubject to set
	 */
	public void setAuthStoreSubject(AuthStoreSubject authStoreSubject) {
		this.authStoreSubject = authStoreSubject;
	}
	
	/*
	 * STATIC
	 */
	public static synchronized void cleanUpUserProfiles(Session session) {
		ShiroSessionListener.logger.debug("cleanUpUserProfiles({})", session);
		try {
			// The iterator's own remove is used so entries can be deleted during the walk without
			// a ConcurrentModificationException.
			Iterator<Subject> userProfilesIt = getUserProfiles().keySet()
					.iterator();
			while (userProfilesIt.hasNext()) {
				Subject userProfileSubject = userProfilesIt.next();
				ShiroSessionListener.logger
						.debug("cleanUpUserProfiles().userProfileSubject {}",
								userProfileSubject);
				Session userProfileSubjectSession = userProfileSubject
						.getSession(false);
				ShiroSessionListener.logger
						.debug("cleanUpUserProfiles().userProfileSubjectSession {}",
								userProfileSubjectSession);
				// Subjects without a session are kept in the map and only logged.
				if (userProfileSubjectSession != null) {
					Serializable userProfileSubjectSessionId = userProfileSubjectSession
							.getId();
					ShiroSessionListener.logger
							.debug("cleanUpUserProfiles().userProfileSubjectSessionId {}",
									userProfileSubjectSession.getId());
					// Only profiles whose subject belongs to the ending session are disposed and
					// removed; the profiles of other sessions stay registered.
					if (userProfileSubjectSessionId.equals(session.getId())) {
						UserProfile userProfile = getUserProfiles().get(
								userProfileSubject);
						ShiroSessionListener.logger
								.debug("cleanUpUserProfiles().userProfile {}",
										userProfile);
						userProfile.dispose();
						ShiroSessionListener.logger
								.debug("cleanUpUserProfiles().Disposed userProfile {}",
										userProfile);

						userProfilesIt.remove();
						ShiroSessionListener.logger
								.debug("cleanUpUserProfiles().Remove userProfile {} from userProfiles {}",
										userProfile, getUserProfiles());
					}
				} else {
					ShiroSessionListener.logger
							.warn("cleanUpUserProfiles().Unexpected userProfileSubjectSession = NULL");
				}
			}
		} catch (Exception e) {
			ShiroSessionListener.logger.error(
					"cleanUpUserProfiles():Unexpected exception caught.", e);
		}
	}

	/**
	 * @return the userProfiles
	 */
	public static HashMap<Subject, UserProfile> getUserProfiles() {
		// Returns the live map itself, so reading or changing it outside the UserProfile.class
		// lock bypasses the synchronization used elsewhere.
		return userProfiles;
	}
}
