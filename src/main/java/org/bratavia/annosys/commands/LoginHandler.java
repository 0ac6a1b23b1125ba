/*
 * Logs the current Shiro subject in, either automatically from credentials in the configuration or
 * through a login dialog. After any outcome other than a cancelled dialog, it makes sure a
 * UserProfile singleton exists, refreshes the toolbar, restores the profile's open editors and
 * switches to the user profile perspective. The static login runs this command through the command
 * service and returns whether the subject is now authenticated. updateElement repeats the same
 * profile setup whenever the framework refreshes the command's UI elements while an authenticated
 * user has an active window.
 */
package org.bratavia.annosys.commands;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.subject.Subject;
import org.bratavia.annosys.models.Config;
import org.bratavia.annosys.models.GUIDException;
import org.bratavia.annosys.models.UserProfile;
import org.bratavia.annosys.models.UserProfileException;
import org.bratavia.annosys.views.LoginDialog;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.menus.UIElement;
import org.eclipse.ui.services.IServiceLocator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginHandler extends AbstractHandler implements IHandler, IElementUpdater {

	final static Logger logger = LoggerFactory.getLogger(LoginHandler.class);
	/**
	 * Authentication events go to both the class logger and a logger named "Authentication", which
	 * logging configuration can route separately.
	 */
	final static Logger authLogger = LoggerFactory.getLogger("Authentication");
	final static Logger requestLogger = LoggerFactory.getLogger("Request");

	public final static String commandId = "org.bratavia.annosys.command.login";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		logger.debug( "execute( {})", event.toString());
		
		// The value -1 marks that no dialog was shown. Only Window.CANCEL skips the profile restore
		// below.
		int loginDialogResult = -1;
		
		Subject currentUser = SecurityUtils.getSubject();

		// An already authenticated subject skips login; loginDialogResult stays -1 and the profile
		// setup below still runs.
		if (!currentUser.isAuthenticated()) {

			// Automatic login needs both a configured username and a configured password; if
			// either is missing the dialog is used.
			if(Config.getInstance().getLoginUsername() != null && Config.getInstance().getLoginPassword() != null) {
				
				// The third argument is Shiro's rememberMe flag.
				UsernamePasswordToken loginToken = new UsernamePasswordToken(
						Config.getInstance().getLoginUsername(), Config.getInstance().getLoginPassword(), true);
	
				try {
	
					currentUser.login(loginToken);
	
					logger.info("User {} successfully logged in automatically.",
							loginToken.getUsername());
					authLogger.info("User {} successfully logged in automatically.",
							loginToken.getUsername());
					
				} catch (AuthenticationException e) {
					
					logger.error("AuthenticationException for {}",
							loginToken.getUsername(),e);
					authLogger.error("AuthenticationException for {}",
							loginToken.getUsername(),e);
					
					// A failed automatic login aborts the whole execution and does not fall back
					// to the dialog.
					throw new ExecutionException("login().ERROR logging in user "
									+ loginToken.getUsername() + " automatically.", e);						
				}
				
			} else {
				
				LoginDialog loginDialog = new LoginDialog(currentUser, PlatformUI.getWorkbench()
								.getDisplay().getActiveShell());
				
				// Builds the dialog's shell once, so each open call in the loop below reuses the
				// same dialog.
				loginDialog.create();
						
				// reopen the dialog until it is either confirmed (Window.OK) or canceled (Window.CANCEL)
				for(loginDialogResult = loginDialog.open();loginDialogResult != Window.OK && loginDialogResult != Window.CANCEL;loginDialogResult = loginDialog.open()) {
					
				}
					
				if (loginDialogResult == Window.OK) {
					
					authLogger.info("User {} successfully logged in via LoginDialog.",
							currentUser.getPrincipal());
					logger.info("User {} successfully logged in via LoginDialog.",
							currentUser.getPrincipal());
					
				} else if (loginDialogResult == Window.CANCEL) {
					
					authLogger.info("Login via Dialog canceled by user.");
					logger.info("Login via Dialog canceled by user.");

				}

			}
		}
		
		// Only a cancelled dialog skips this: -1 (no dialog), Window.OK (0) and any automatic
		// login all continue to the profile setup.
		if(loginDialogResult != Window.CANCEL) {
		
			try {
			
			logger.debug( "execute({}).vor UserProfile.getInstance()");
			
				// Creates the profile singleton lazily, only when none exists yet.
				if(UserProfile.getInstance() == null) {
					
					UserProfile.newInstance();

					logger.debug( "execute({}).UserProfile.newInstance()");
				}

					
				updateToolBar();

				logger.debug( "execute({}).nach updateToolBar()");
					
				UserProfile.getInstance().restoreOpenEditors();
				
				logger.debug( "execute({}).nach restoreOpenEditors()");
				
				// Switches the active workbench window to the user profile perspective.
				PlatformUI
						.getWorkbench()
						.showPerspective(
								"org.bratavia.annosys.application.perspective.userprofile",
								PlatformUI.getWorkbench()
										.getActiveWorkbenchWindow());
				logger.debug( "execute({}).nach ShowPerspective()");
	
			
			} catch (WorkbenchException | SQLException | GUIDException | IOException | UserProfileException e) {
				// Checked failures from profile creation, editor restore or the perspective switch
				// are wrapped so the caller sees one ExecutionException.
				throw new ExecutionException("login().ERROR logging in user.", e);
			}
		}
			
		logger.debug( "execute().returns");
		
		
		return null;
	}

	
	public static void updateToolBar() {

		// Casts to the internal WorkbenchWindow to reach getCoolBarManager2; update(true) forces
		// all toolbar items to refresh.
		WorkbenchWindow activeWin = (WorkbenchWindow) PlatformUI
				.getWorkbench().getActiveWorkbenchWindow();

		activeWin.getCoolBarManager2().update(true);
	}

	
	public static boolean login() throws ExecutionException {

		logger.debug( "login()");
		
		IServiceLocator serviceLocator = PlatformUI.getWorkbench();
		ICommandService cs = serviceLocator.getService(ICommandService.class);
		Command command = cs.getCommand(LoginHandler.commandId);
		try {
			// The empty event carries no parameters and no application context.
			command.executeWithChecks(new ExecutionEvent());
		} catch (NotDefinedException | NotEnabledException
				| NotHandledException e) {
			throw new ExecutionException(
					"login().ERROR executing login command.", e);
		}
		
		logger.debug( "login().returns {}",SecurityUtils.getSubject().isAuthenticated());
		
		// Reads the subject again after the command ran, so a cancelled dialog or any other
		// unauthenticated outcome yields false.
		return SecurityUtils.getSubject().isAuthenticated();
	}

	@Override
	public void updateElement(UIElement element, Map parameters) {

		logger.debug( "updateElement({},{})",element,parameters);
		
		Subject currentUser = SecurityUtils.getSubject();

		logger.debug( "updateElement().currentUser={}",currentUser.getPrincipal());
		
		logger.debug( "updateElement().ActiveWorkbenchWindow={}",PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		
		// Without an active workbench window nothing is updated, since the toolbar and perspective
		// calls need one.
		if(PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
			if (currentUser != null && currentUser.isAuthenticated()) {
	
				try {
	
					if(UserProfile.getInstance() == null) {
						
						UserProfile.newInstance();

						logger.debug( "updateElement({},{}). UserProfile created", element, parameters);
					}
					
					updateToolBar();

					logger.debug( "updateElement({},{}). updateToolBar", element, parameters);
					
					UserProfile.getInstance().restoreOpenEditors();

					logger.debug( "updateElement({},{}). restore open Editors", element, parameters);

					PlatformUI.getWorkbench().showPerspective("org.bratavia.annosys.application.perspective.userprofile",
							PlatformUI.getWorkbench().getActiveWorkbenchWindow());

					logger.debug( "updateElement({},{}). show Perspective", element, parameters);
					
				} catch (WorkbenchException | SQLException | GUIDException | IOException | UserProfileException e) {
					// errors while restoring the user profile are ignored here
				}
			}
		}
		
	}

}
