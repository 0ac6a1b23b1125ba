/*
 * Shows a title-area login dialog with username and password fields and Login, Register and Cancel
 * buttons, and logs in the Subject handed to the constructor. Every button goes through
 * buttonPressed, which sends Login to okPressed, Register to registerPressed and Cancel to
 * cancelPressed. okPressed checks that both fields are filled, builds a remember-me token and
 * calls login on the subject. Only a successful login closes the dialog; a failed one keeps it
 * open with an error in the title area, and the last token built stays readable through
 * getLoginToken.
 */
package org.bratavia.annosys.views;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.subject.Subject;
import org.bratavia.annosys.application.Activator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginDialog extends TitleAreaDialog {

	private static final long serialVersionUID = -3500555949685726220L;

	final static Logger logger = LoggerFactory.getLogger(LoginDialog.class);

	/**
	 * These ids are handled by the overridden buttonPressed, not by the JFace defaults; Register
	 * is 1, the JFace cancel id, so it is the override that keeps Register from cancelling the
	 * dialog.
	 */
	private static final int BUTTONID_LOGIN = 0;
	private static final int BUTTONID_REGISTER = 1;
	private static final int BUTTONID_CANCEL = 2;

	private Text usernameText;

	private Text passwordText;

	private UsernamePasswordToken loginToken;

	private Subject currentUser;

	public LoginDialog(Subject currentUser, Shell parentShell) {
		super(parentShell);
		this.currentUser = currentUser;
	}

	 @Override
	 public void create() {
	 // super.create() must run first because it builds the shell and the title area that setTitle,
	 // setMessage and setTitleImage write into.
	 super.create();
	 setTitle(Messages.getLabel(this.getClass().getSimpleName(), "Title"));
	 setMessage(Messages.getLabel(this.getClass().getSimpleName(), "Message"),
	 IMessageProvider.INFORMATION);
	 setTitleImage(Activator.getImageDescriptor(
	 new Path("icons/Logo-Annosys.png")).createImage());
	 }

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite parentComposite = (Composite) super.createDialogArea(parent);
		final Composite container = new Composite(parentComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(container);
		int columns = 2;
		GridLayout layout = new GridLayout(columns, false);
		container.setLayout(layout);

		Label usernameLabel = new Label(container, SWT.NONE);
		usernameLabel.setText(Messages.getLabel(this.getClass().getSimpleName(), "Username"));
		
		usernameText = new Text(container, SWT.BORDER);
		// The preferred size of an empty bordered text is used as the width and height hint, so
		// the field keeps at least its natural size, and grab lets it stretch with the dialog.
		Point defaultTextSize = usernameText.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		GridData usernameTextGD = GridDataFactory.fillDefaults().hint(defaultTextSize.x, defaultTextSize.y).align(SWT.FILL, SWT.FILL).grab(true, true).create(); 
		usernameText.setLayoutData(usernameTextGD);

		Label passwordLabel = new Label(container, SWT.NONE);
		passwordLabel.setText(Messages.getLabel(this.getClass().getSimpleName(), "Password"));
		
		passwordText = new Text(container, SWT.BORDER | SWT.PASSWORD);
		// the password field takes the size of the username field
		defaultTextSize = usernameText.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		GridData passwordTextGD = GridDataFactory.fillDefaults().hint(defaultTextSize.x, defaultTextSize.y).align(SWT.FILL, SWT.FILL).grab(true, true).create(); 
		passwordText.setLayoutData(passwordTextGD);
		
		// Focus starts in the username field so the user can type right away.
		usernameText.setFocus();

		container.layout();
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		Button loginButton = createButton(parent, BUTTONID_LOGIN, //
				Messages.getLabel(this.getClass().getSimpleName(), "Login"), //
				true);
		createButton(parent, BUTTONID_REGISTER, //
				Messages.getLabel(this.getClass().getSimpleName(), "Register"), //
				false);
		createButton(parent, BUTTONID_CANCEL, //
				Messages.getLabel(this.getClass().getSimpleName(), "Cancel"), //
				false);
		// Making Login the shell's default button lets Enter submit the form.
		parent.getShell().setDefaultButton(loginButton);
	}

	@Override
	protected void cancelPressed() {
		logger.debug("cancelPressed()");
		super.cancelPressed();
	}

	@Override
	protected void okPressed() {
		logger.debug("okPressed()");
		// If either field is empty, no login is tried, an error message is shown and the dialog
		// stays open.
		if (getUsername().isEmpty() || getPassword().isEmpty()) {
			setMessage(Messages.getLabel(this.getClass().getSimpleName(), "LoginIncomplete"),
					IMessageProvider.ERROR);
		} else {
			// The third argument turns on Shiro's remember-me for this login.
			loginToken = new UsernamePasswordToken(getUsername(), getPassword(), true);
			try {
				// The specific catches below must stay ahead of AuthenticationException because
				// both of those exceptions are subclasses of it.
				getCurrentUser().login(loginToken);
				setMessage(Messages.getLabel(this.getClass().getSimpleName(), "LoginSuccess"),
						IMessageProvider.INFORMATION);
				logger.info("User " + loginToken.getUsername() + " successfully logged in.");
				// This is the only path that closes the dialog with the OK return code.
				super.okPressed();
			} catch (UnknownAccountException e) {
				logger.debug("Unknown Account '" + getUsername() + "'");
				setMessage(Messages.getLabel(this.getClass().getSimpleName(), "LoginUnknownAccount"),
						IMessageProvider.ERROR);
			} catch (IncorrectCredentialsException e) {
				setMessage(Messages.getLabel(this.getClass().getSimpleName(), "LoginIncorrectCredentials"),
						IMessageProvider.ERROR);
			} catch (AuthenticationException e) {
				// Any other authentication failure is logged with its stack trace and leaves the
				// title message as it was.
				logger.error("AuthenticationException for " + loginToken.getUsername(),
						e);
			}
		}
	}

	/**
	 * Opens the registration dialog modally and, whatever its result, puts back the default
	 * information message, which replaces any earlier login error.
	 */
	protected void registerPressed() {
		logger.debug("registerPressed()");
		RegistrationDialog registrationDialog = new RegistrationDialog(getParentShell());
		registrationDialog.create();
		int result = registrationDialog.open();
		logger.debug("registerPressed().result={}", result);
		setMessage(Messages.getLabel(this.getClass().getSimpleName(), "Message"), IMessageProvider.INFORMATION);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		logger.debug("buttonPressed({})", buttonId);
		// Ids other than the three defined above are ignored.
		switch (buttonId) {
			case BUTTONID_LOGIN :
				okPressed();
				break;
			case BUTTONID_REGISTER :
				registerPressed();
				break;
			case BUTTONID_CANCEL :
				cancelPressed();
				break;
		}
	}

	public UsernamePasswordToken getLoginToken() {
		return loginToken;
	}

	public Subject getCurrentUser() {
		return currentUser;
	}

	public String getUsername() {
		// Reads the live widget, so this and getPassword only work while the dialog is open; once
		// it closes its widgets are disposed, and callers should use getLoginToken.
		return usernameText.getText();
	}

	public String getPassword() {
		return passwordText.getText();
	}



}
