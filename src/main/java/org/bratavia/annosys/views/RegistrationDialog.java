/*
 * Collects a new user's details, checks them in okPressed and, once every check passes, calls
 * register. register writes the person agent and its organisation to the annotation store, copies
 * both to the backup store when one exists, and then adds the subject to the user store. The
 * checks run in a fixed order, and the first one that fails puts its error into the title area and
 * leaves the dialog open. After a successful registration the new agent is added to the message
 * system before the dialog closes. The institution list is read from a file each time the dialog
 * area is built.
 */
package org.bratavia.annosys.views;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.bratavia.annosys.application.Activator;
import org.bratavia.annosys.message.MessageSystem;
import org.bratavia.annosys.models.Agent;
import org.bratavia.annosys.models.AnnotationStore;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.bratavia.annosys.models.AuthStore;
import org.bratavia.annosys.models.AuthStoreException;
import org.bratavia.annosys.models.AuthStoreSubject;
import org.bratavia.annosys.models.Config;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.client.service.UrlLauncher;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.hp.hpl.jena.query.ReadWrite;

/**
 * Registration of a new user: adds a subject with its person agent to the user store. The user
 * chooses or types the institution (offered from the institutions file) and must accept the terms
 * of use (linked from the settings). The dialog closes with OK only after the subject was added.
 */
public class RegistrationDialog extends TitleAreaDialog {

	private static final long serialVersionUID = 2178096130385529807L;

	final static Logger logger = LoggerFactory.getLogger(RegistrationDialog.class);

	/**
	 * These widgets are read in okPressed and exist only after createDialogArea has run.
	 */
	private Text usernameText;
	private Text passwordText;
	private Text passwordVerificationText;
	private Text nameText;
	private Text mailboxText;
	private Combo institutionCombo;
	private Button termsOfUseButton;

	public RegistrationDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public void create() {
		super.create();
		// The title and message are set after super.create(), because the title area controls
		// exist only from then on.
		setTitle(getLabel("Title"));
		setMessage(getLabel("Message"), IMessageProvider.INFORMATION);
		setTitleImage(Activator.getImageDescriptor(new Path("icons/Logo-Annosys.png")).createImage());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite parentComposite = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(parentComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
		container.setLayout(new GridLayout(2, false));

		usernameText = createText(container, "Username", SWT.BORDER);
		passwordText = createText(container, "Password", SWT.BORDER | SWT.PASSWORD);
		passwordVerificationText = createText(container, "PasswordVerification", SWT.BORDER | SWT.PASSWORD);
		nameText = createText(container, "Name", SWT.BORDER);
		mailboxText = createText(container, "Mailbox", SWT.BORDER);

		new Label(container, SWT.NONE).setText(getLabel("Institution"));
		institutionCombo = new Combo(container, SWT.DROP_DOWN);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(institutionCombo);
		// A DROP_DOWN combo also accepts typed text, so an institution missing from the file can
		// still be entered; an empty list leaves typing as the only way.
		institutionCombo.setItems(readInstitutions(Config.getInstance().getInstitutionsFileLocation()).toArray(new String[0]));

		// The checkbox has no text of its own; the link beside it serves as its label, and
		// selecting the link opens the terms-of-use address from the settings in the client's
		// browser.
		termsOfUseButton = new Button(container, SWT.CHECK);
		Link termsOfUseLink = new Link(container, SWT.NONE);
		termsOfUseLink.setText(getLabel("TermsOfUse"));
		termsOfUseLink.addSelectionListener(new SelectionAdapter() {
			private static final long serialVersionUID = 1L;

			@Override
			public void widgetSelected(SelectionEvent e) {
				RWT.getClient().getService(UrlLauncher.class).openURL(Config.getInstance().getTermsOfUseURL());
			}
		});

		usernameText.setFocus();
		return container;
	}

	private Text createText(Composite container, String key, int style) {
		new Label(container, SWT.NONE).setText(getLabel(key));
		Text result = new Text(container, style);
		// A width hint of 250 keeps an empty field from shrinking to fit its content, and grab
		// lets it take any extra horizontal space.
		GridDataFactory.fillDefaults().grab(true, false).hint(250, SWT.DEFAULT).applyTo(result);
		return result;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, getLabel("Register"), true);
		createButton(parent, IDialogConstants.CANCEL_ID, getLabel("Cancel"), false);
	}

	@Override
	protected void okPressed() {
		logger.debug("okPressed()");
		// Inputs are trimmed before the emptiness checks, so whitespace alone counts as missing.
		// The passwords are not trimmed: a password of spaces passes, and "abc" against "abc " is
		// a mismatch. The checks run in order: completeness, password match, terms accepted.
		String institution = institutionCombo.getText().trim();
		if (usernameText.getText().trim().isEmpty() || passwordText.getText().isEmpty() || nameText.getText().trim().isEmpty()
				|| mailboxText.getText().trim().isEmpty() || institution.isEmpty()) {
			setMessage(getLabel("Incomplete"), IMessageProvider.ERROR);
		} else if (!passwordText.getText().equals(passwordVerificationText.getText())) {
			setMessage(getLabel("PasswordMismatch"), IMessageProvider.ERROR);
		} else if (!termsOfUseButton.getSelection()) {
			setMessage(getLabel("TermsOfUseNotAccepted"), IMessageProvider.ERROR);
		} else {
			try {
				AuthStoreSubject subject = register(AuthStore.getInstance(), usernameText.getText().trim(), passwordText.getText(),
						nameText.getText().trim(), mailboxText.getText().trim(), institution);
				// A null subject means the user name is already taken; the dialog stays open so
				// another name can be chosen.
				if (subject == null) {
					setMessage(getLabel("UsernameExists"), IMessageProvider.ERROR);
				} else {
					// The new user gets the message routes that every user gets at start.
					MessageSystem.getInstance().addUser(Agent.getInstance(AnnotationStoreFactory.getInstance(), subject.getResourceId()));
					logger.info("User {} registered.", subject.getUid());
					// This is the only path that closes the dialog with OK; every error path keeps
					// it open.
					super.okPressed();
				}
			} catch (AuthStoreException e) {
				// Only AuthStoreException is caught here; the user sees a generic error and the
				// dialog stays open.
				logger.error("okPressed().Error registering {}", usernameText.getText(), e);
				setMessage(getLabel("Error"), IMessageProvider.ERROR);
			}
		}
	}

	/**
	 * Adds an active subject of type Person to the user store, with a new person agent in the
	 * public annotation store (and its backup) who is a member of the institution's organisation.
	 *
	 * @return the subject, or null when the user name is taken
	 */
	public static AuthStoreSubject register(AuthStore authStore, String uid, String password, String name, String mailbox,
			String institution) throws AuthStoreException {
		logger.debug("register({},{})", uid, name + ", " + mailbox + ", " + institution);
		// A linear scan over all subjects with an exact, case-sensitive match, so "Anna" and
		// "anna" count as different users.
		for (AuthStoreSubject subject : authStore.getSubjects()) {
			if (uid.equals(subject.getUid())) {
				return null;
			}
		}
		AnnotationStore annotationStore = AnnotationStoreFactory.getInstance();
		// The organisation lookup and both agent creations run inside this one write transaction
		// on the public store.
		boolean transactionInit = annotationStore.beginTransaction(ReadWrite.WRITE);
		Agent organisation;
		if (annotationStore.hasAgent(Agent.Organisation, institution, null)) {
			// When several organisations share the institution name, the first one listed is
			// reused. Only when none exists is a new one created, so later registrations from the
			// same institution join that organisation.
			organisation = annotationStore.listAgents(Agent.Organisation, institution, null).get(0);
		} else {
			organisation = Agent.newInstance(annotationStore, null, Agent.Organisation, institution, null);
		}
		Agent agent = Agent.newInstance(annotationStore, null, Agent.Person, name, organisation);
		annotationStore.endTransaction(transactionInit);
		// The backup store gets copies of the organisation and the person just written, in its own
		// write transaction.
		if (AnnotationStoreFactory.getBackupInstance() != null) {
			AnnotationStore backupStore = AnnotationStoreFactory.getBackupInstance();
			boolean backupTransactionInit = backupStore.beginTransaction(ReadWrite.WRITE);
			Agent.copyInstance(backupStore, organisation);
			Agent.copyInstance(backupStore, agent);
			backupStore.endTransaction(backupTransactionInit);
		}

		// The subject is built only after the agents exist, because it records the person agent's
		// id as its resource id.
		AuthStoreSubject subject = new AuthStoreSubject(authStore);
		subject.setUid(uid);
		subject.setCredential(password);
		subject.setType(Agent.Person);
		subject.setResourceId(agent.getId());
		subject.setName(name);
		subject.setMailbox(mailbox);
		subject.setInstitution(institution);
		subject.setStatus(1);
		authStore.add(subject);
		return subject;
	}

	/**
	 * One institution a line; a missing file gives none, and the user types the institution.
	 */
	static List<String> readInstitutions(String location) {
		List<String> result = new ArrayList<String>();
		try {
			for (String line : Files.readAllLines(Paths.get(location), StandardCharsets.UTF_8)) {
				// Blank lines are skipped and the rest are trimmed, so "  Museum  " is offered as
				// "Museum".
				if (!line.trim().isEmpty()) {
					result.add(line.trim());
				}
			}
		} catch (IOException e) {
			// readAllLines reads the whole file before returning, so a missing or unreadable file
			// is logged and gives an empty list.
			logger.error("readInstitutions({}).Error reading institutions", location, e);
		}
		return result;
	}

	/**
	 * Keys are looked up under the runtime class's simple name, so a subclass would use its own
	 * message keys.
	 */
	private String getLabel(String key) {
		return Messages.getLabel(this.getClass().getSimpleName(), key);
	}
}
