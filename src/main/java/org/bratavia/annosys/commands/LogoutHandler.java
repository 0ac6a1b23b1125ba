/*
 * Handles the logout command by building a JavaScript statement that points the browser's parent
 * window at the server's "/logout" path, derived from the current request, and running it in the
 * client. After the redirect it logs the Shiro subject's state and refreshes the toolbar through
 * LoginHandler. launch builds a similar plain address and opens it with the UrlLauncher service.
 * The static logout fires the command through the command service.
 */
package org.bratavia.annosys.commands;

import org.apache.shiro.SecurityUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.client.Client;
import org.eclipse.rap.rwt.client.service.JavaScriptExecutor;
import org.eclipse.rap.rwt.client.service.UrlLauncher;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.services.IServiceLocator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogoutHandler extends AbstractHandler implements IHandler {

	final static Logger logger = LoggerFactory.getLogger(LogoutHandler.class);

	public final static String commandId = "org.bratavia.annosys.command.logout";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		logger.debug(new StringBuilder().append("execute( ").append(event.toString()).append(")").toString());
		
		// The redirect only sends script to the client; execution continues here at once, so the
		// toolbar refresh still runs in this request.
		redirect();
			
		logger.debug(new StringBuilder().append("execute().Subject=").append(SecurityUtils.getSubject()).toString());
		logger.debug(new StringBuilder().append("execute().Subject.isAuthenticated=").append(SecurityUtils.getSubject().isAuthenticated()).toString());
		logger.debug(new StringBuilder().append("execute().Subject.Principal=").append(SecurityUtils.getSubject().getPrincipal()).toString());
		
		// Refreshes the toolbar so its items reflect the subject's current state.
		LoginHandler.updateToolBar();

		return null;
	}


	protected void redirect() {
		
		// The statement is built by appending, in order, the scheme with "://", the server name,
		// ":" and the port, the context path, the servlet path and "/logout"; each null or empty
		// part is skipped.
		String redirectURL = "parent.window.location.href=\"";
		
			logger.debug("redirect():getScheme()={}",RWT.getRequest().getScheme());
			if (RWT.getRequest().getScheme() != null && !RWT.getRequest().getScheme().isEmpty())
				redirectURL = new StringBuilder().append(redirectURL).append(RWT.getRequest().getScheme()).append("://").toString();
					
				logger.debug("redirect():getServerName()={}",RWT.getRequest().getServerName());
				if (RWT.getRequest().getServerName() != null && !RWT.getRequest().getServerName().isEmpty()) {
					redirectURL = new StringBuilder().append(redirectURL).append(RWT.getRequest().getServerName()).toString();
				}
				logger.debug("redirect():getServerPort()={}",RWT.getRequest().getServerPort());
				// A port of 0 or below is left out, while port 8080 adds ":8080".
				if (RWT.getRequest().getServerPort() > 0) {
					redirectURL = new StringBuilder().append(redirectURL).append(":").append(RWT.getRequest().getServerPort()).toString();
				}
				
				logger.debug("redirect():getServletPath()={}",RWT.getRequest().getServletPath());
				logger.debug("redirect():getContext()={}",RWT.getRequest().getContextPath());
				logger.debug("redirect():getPathInfo()={}",RWT.getRequest().getPathInfo());
				logger.debug("redirect():getQueryString()={}",RWT.getRequest().getQueryString());
				logger.debug("redirect():getRequestURL()={}",RWT.getRequest().getRequestURL());
				logger.debug("redirect():getServletContext()={}",RWT.getRequest().getServletContext());
				
				if (RWT.getRequest().getContextPath() != null && !RWT.getRequest().getContextPath().isEmpty()) {
					redirectURL = new StringBuilder().append(redirectURL).append(RWT.getRequest().getContextPath()).toString();
				}
				if (RWT.getRequest().getServletPath() != null && !RWT.getRequest().getServletPath().isEmpty()) {
					redirectURL = new StringBuilder().append(redirectURL).append(RWT.getRequest().getServletPath()).toString();
				}
			// "/logout" is always appended, even when the context and servlet paths are empty.
			redirectURL = new StringBuilder().append(redirectURL).append("/logout").toString();
		// Every step above only appends, so the prefix is always present here and the closing
		// quote is always added, completing the string literal.
		if(redirectURL.startsWith("parent.window.location.href=\""))
			redirectURL = new StringBuilder().append(redirectURL).append("\"").toString();
		
		logger.info("redirect():redirectURL={}",redirectURL);

			Client client = RWT.getClient();
			JavaScriptExecutor executor = client.getService(JavaScriptExecutor.class);
			// If the client offers no JavaScriptExecutor, no redirect happens, but execute still
			// updates the toolbar.
			if(executor != null)
				executor.execute(redirectURL);

	}

	protected void launch() {
		
		// Unlike redirect, this builds a bare address with no script prefix and no context path.
		String redirectURL = "";
		
			logger.debug("launch():getScheme()={}",RWT.getRequest().getScheme());
			if (RWT.getRequest().getScheme() != null && !RWT.getRequest().getScheme().isEmpty())
				redirectURL = new StringBuilder().append(redirectURL).append(RWT.getRequest().getScheme()).append("://").toString();
					
			logger.debug("launch():getServerName()={}",RWT.getRequest().getServerName());
				if (RWT.getRequest().getServerName() != null && !RWT.getRequest().getServerName().isEmpty()) {
					redirectURL = new StringBuilder().append(redirectURL).append(RWT.getRequest().getServerName()).toString();
				}
				logger.debug("launch():getServerPort()={}",RWT.getRequest().getServerPort());
				if (RWT.getRequest().getServerPort() > 0) {
					redirectURL = new StringBuilder().append(redirectURL).append(":").append(RWT.getRequest().getServerPort()).toString();
				}
				logger.debug("launch():getServletPath()={}",RWT.getRequest().getServletPath());
				// Here "/logout" is added only with a non-empty servlet path; when it is empty the
				// result ends at the server name and port.
				if (RWT.getRequest().getServletPath() != null && !RWT.getRequest().getServletPath().isEmpty()) {
					redirectURL = new StringBuilder().append(redirectURL).append(RWT.getRequest().getServletPath()).toString();
					redirectURL = new StringBuilder().append(redirectURL).append("/logout").toString();
				}
		
		if(redirectURL.startsWith("parent.window.location.href=\""))
			redirectURL = new StringBuilder().append(redirectURL).append("\"").toString();

		logger.info("launch():redirectURL={}",redirectURL);

	
		UrlLauncher urllauncher = RWT.getClient().getService(UrlLauncher.class);
		// Assumes the client provides the UrlLauncher service.
		urllauncher.openURL(redirectURL);

	}

	
	public static void logout() throws ExecutionException {

		logger.debug( "login()");
		
		IServiceLocator serviceLocator = PlatformUI.getWorkbench();
		ICommandService cs = serviceLocator.getService(ICommandService.class);
		Command command = cs.getCommand(LogoutHandler.commandId);
		try {
			// The empty event carries no parameters; failures to find, enable or handle the
			// command are rethrown as an ExecutionException with the cause kept.
			command.executeWithChecks(new ExecutionEvent());
		} catch (NotDefinedException | NotEnabledException
				| NotHandledException e) {
			throw new ExecutionException(
					"logout().ERROR executing logout command.", e);
		}
	}
	
}
