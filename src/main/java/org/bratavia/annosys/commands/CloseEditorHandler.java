/*
 * Keeps a close command's enablement tied to the current Shiro subject's permissions over the
 * selected records and annotations, and lets code fire that command. The workbench calls
 * setEnabled with an evaluation context; the result is cached in a field that isEnabled returns.
 * Resources come from the workbench selection or, when it is empty, from the context's default
 * variable. The static close runs the command through the command service with an empty resource
 * list, and execute only logs the context it receives.
 */
package org.bratavia.annosys.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.models.UserProfile;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloseEditorHandler extends AbstractHandler implements IHandler {

	final static Logger logger = LoggerFactory.getLogger(CloseEditorHandler.class);

	public final static String commandId = "org.bratavia.annosys.command.close";

	/**
	 * Holds the result of the last setEnabled call; isEnabled reports this field instead of the
	 * base state kept by AbstractHandler.
	 */
	private boolean enabled = true;

	public CloseEditorHandler() {
		
		logger.debug( "CloseHandler()");

		// Sets the base state to true, so the first setEnabled call starts from true.
		setBaseEnabled(true);
	}

	@Override
	public boolean isEnabled() {
		// Returns the cached field, so the permission loop in setEnabled is what decides
		// enablement.
		boolean result = enabled;

		logger.debug( "isEnabled(),returns {}", result);

		return result;
	}

	@Override
	protected void setBaseEnabled(boolean state) {

		logger.debug( "setBaseEnabled({})", state);

		super.setBaseEnabled(state);
	}

	/*
	 * Enables the handler only if the current user may close every selected
	 * (or default) repository resource.
	 */
	@SuppressWarnings({ "rawtypes" })
	public void setEnabled(Object evaluationContext) {

		logger.debug( "setEnabled({})", evaluationContext);

		logEvaluationContext((IEvaluationContext)evaluationContext);

		// Starts from the base state, which stands when the user is not authenticated or there are
		// no resources to check.
		enabled = super.isEnabled();
		
		List repositoryResources = new ArrayList();
		
		ISelection activeSelection = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getSelectionService().getSelection();

		logger.debug( "setEnabled().activeSelection={}", activeSelection);

		if (activeSelection.isEmpty()) {
			// The default variable must be a List or this cast fails; close() supplies an empty
			// list, so the loop below does nothing and the base state stands.
			repositoryResources = (List)((IEvaluationContext) evaluationContext).getDefaultVariable();
		} else {
			// Assumes any non-empty selection is structured; its elements become the resources to
			// check.
			repositoryResources = ((IStructuredSelection) activeSelection).toList();
		}
		
		logger.debug( "setEnabled().repositoryResources={}", repositoryResources);
			
		Subject currentUser = SecurityUtils.getSubject();

		logger.debug( "setEnabled().currentUser={}", currentUser.getPrincipal());
		logger.debug( "setEnabled().currentUser.isAuthenticated={}", currentUser.isAuthenticated());
		logger.debug( "setEnabled().currentUser.isPermitted(Record)={}", currentUser.isPermitted("admin:BGBM:AnnoSys:repository:record"));
		logger.debug( "setEnabled().currentUser.isPermitted(Annotation)={}", currentUser.isPermitted("admin:BGBM:AnnoSys:repository:annotation"));

		if (currentUser.isAuthenticated()) {

			// Every resource must pass, and the first failure sets false and stops. With a Record
			// and an Annotation from the user's own store, a user holding only the record
			// permission passes both checks and stays enabled; a null or any other type fails at
			// once.
			for (Object repositoryResource : repositoryResources) {

				logger.debug( "setEnabled().repositoryResource=({}){}", repositoryResource == null ? "" : repositoryResource.getClass(), repositoryResource);

				if (repositoryResource instanceof Record
						&& currentUser
								.isPermitted("admin:BGBM:AnnoSys:repository:record")) {

					logger.debug( "setEnabled().setEnabled(true)");

					enabled = true;
				} else if (repositoryResource instanceof Annotation
						&& (currentUser
								.isPermitted("admin:BGBM:AnnoSys:repository:annotation") || ((Annotation)repositoryResource).getStore().equals(UserProfile.getInstance().getAnnotationStore()))) {
					logger.debug( "setEnabled().setEnabled(true)");

					enabled = true;
				} else {

					enabled = false;
					break;
				}
			}
		}
		
		// Logs through isEnabled, so this shows the cached field.
		logger.debug( "setEnabled().isEnabled()={}", isEnabled());

	}

	public boolean isHandled() {

		// Always reports handled, so only isEnabled decides whether executeWithChecks proceeds.
		boolean result = true;

		logger.debug( "isHandled(),returns {}", result);

		return result;
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {

		logger.debug( "execute({})", event);

		// The application context must be an IEvaluationContext; close() passes an
		// EvaluationContext.
		logEvaluationContext((IEvaluationContext)event.getApplicationContext());
		
		logger.debug( "execute().returns");
		
		return null;
	}

	public static void close() throws ExecutionException {

		logger.debug( "close()");
			
			ICommandService cs = PlatformUI.getWorkbench().getService(ICommandService.class);
	        // The command is looked up by the same id the handler publishes.
	        Command command = cs.getCommand(CloseEditorHandler.commandId);
	        // The evaluation context has no parent and an empty list of resources as default variable.
	        ExecutionEvent executionEvent= new ExecutionEvent(command, Collections.emptyMap(), null, new EvaluationContext(null, Collections.emptyList()));

	        logger.debug( "close().executionEvent={}", executionEvent);
	        
	        try {
				// executeWithChecks needs the command to be defined, enabled and handled; any of
				// those failures is rethrown as an ExecutionException with the cause kept.
				command.executeWithChecks(executionEvent);
			} catch (NotDefinedException | NotEnabledException
					| NotHandledException e) {
				throw new ExecutionException(
						"close().ERROR executing remove command.", e);
			}
			
			logger.debug( "close().returns");
	}
	
	/**
	 * Logs the context's own values, then recurses into the parent chain before logging this
	 * context's root, so for a child with one parent the child's root is the last line. The
	 * context must not be null.
	 */
	public void logEvaluationContext(IEvaluationContext evaluationContext) {
		
		logger.debug( "getAllowPluginActivation()={}", evaluationContext.getAllowPluginActivation());
		logger.debug( "getDefaultVariable()=({}){}", evaluationContext.getDefaultVariable() == null ? "" : evaluationContext.getDefaultVariable().getClass(), evaluationContext.getDefaultVariable());
		logger.debug( "getParent()={}", evaluationContext.getParent());

		if(evaluationContext.getParent() != null)
			logEvaluationContext(evaluationContext.getParent());
		
		logger.debug( "getRoot()={}", evaluationContext.getRoot());
	}


}
