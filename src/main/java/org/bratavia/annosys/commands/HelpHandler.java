/*
 * Opens the help PDF, whose address is read from the configuration on each run, in the web
 * client's browser through the RAP UrlLauncher service when the help command executes.
 */
package org.bratavia.annosys.commands;

import org.bratavia.annosys.models.Config;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.client.service.UrlLauncher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HelpHandler extends AbstractHandler implements IHandler {
	
	final static Logger logger = LoggerFactory.getLogger(HelpHandler.class);
	
	public final static String commandId = "org.bratavia.annosys.command.help";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		logger.debug(new StringBuilder().append("execute( ").append(event.toString()).append(")").toString());
		
		String redirectURL = Config.getInstance().getHelpPdfUrl();
	
		// Assumes the RWT client provides a UrlLauncher service.
		UrlLauncher urllauncher = RWT.getClient().getService(UrlLauncher.class);
		// The handler produces no command result and returns null after asking the client to open
		// the address.
		urllauncher.openURL(redirectURL);

		return null;
	}
}
