/*
 * Deletes selected repository items for the signed-in user and decides whether the remove command
 * may run. The workbench calls setEnabled with an evaluation context to recompute the private
 * enabled flag that isEnabled reports, and execute then walks a list of the same items and removes
 * each one by its type. Both methods take the list from a non-empty structured selection, or else
 * from the context's default variable, which is how the static remove() hands over a list when it
 * runs the command itself. Both apply the same permission rules through the current Shiro subject.
 */
package org.bratavia.annosys.commands;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.jms.JMSException;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.bratavia.annosys.message.AnnotationMessage;
import org.bratavia.annosys.message.MessageSystem;
import org.bratavia.annosys.message.Subscription;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AuthStoreException;
import org.bratavia.annosys.models.GUIDException;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.models.UserProfile;
import org.bratavia.annosys.views.AnnotationNavigator;
import org.bratavia.annosys.views.RemoveErrorDialog;
import org.bratavia.annosys.views.UserProfileNavigator;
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
import org.eclipse.ui.handlers.HandlerUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Depending on selection type:
 * <p/>
 * Removes annotations, annotation messages and subscriptions taken from the selection if it is not empty, or from the default variable in the current
 * context.
 */
public class RemoveHandler extends AbstractHandler implements IHandler {

    /**
     * Logger.
     */
    final static Logger logger = LoggerFactory.getLogger(RemoveHandler.class);

    /**
     * Id that remove() looks up in the workbench command service to find the command this handler
     * serves.
     */
    public static final String commandId = "org.bratavia.annosys.command.remove";

    /**
     * Kept apart from the base enabled state; isEnabled reports only this flag, and setEnabled
     * recomputes it on every call.
     */
    private boolean enabled = false;

    /**
     * Creates a RemoveHandler.
     * <p>
     * The enabled state is false indicating that no object will be activated.
     * </p>
     */
    public RemoveHandler() {
        logger.debug("RemoveHandler()");
        // Starts the base state at false, so setEnabled begins from false before it checks the
        // items.
        this.setBaseEnabled(false);
    }

    /**
     * Is the handler enabled.
     */
    @Override
    public boolean isEnabled() {
        // Returns the field set by setEnabled rather than the base state, so until setEnabled has
        // run the handler reports false.
        final boolean result = enabled;
        logger.debug("isEnabled(),returns {}", result);
        return result;
    }

    /**
     * Overrides the setBaseEnabled to log changes.
     */
    @Override
    protected void setBaseEnabled(boolean state) {
        logger.debug("setBaseEnabled({})", state);
        super.setBaseEnabled(state);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public void setEnabled(Object evaluationContext) {
        logger.debug("setEnabled({})", evaluationContext);
        logEvaluationContext((IEvaluationContext) evaluationContext);
        // Starting value for the loop below; an empty list or an unauthenticated user leaves it at
        // the base state, which the constructor set to false.
        enabled = super.isEnabled();
        List<Object> repositoryResources = new ArrayList<Object>();
        ISelection activeSelection = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getSelectionService()
                .getSelection();
        logger.debug("setEnabled().activeSelection={}", activeSelection);
        // With nothing selected (no selection at all while a part without one, such as an editor, is
        // active), the resources come from the context's default variable, which is how remove()
        // passes its list; that variable must then be a List.
        if (activeSelection == null || activeSelection.isEmpty()) {
            repositoryResources = (List<Object>) ((IEvaluationContext) evaluationContext).getDefaultVariable();
        } else {
            repositoryResources = ((IStructuredSelection) activeSelection).toList();
        }
        logger.debug("setEnabled().repositoryResources={}", repositoryResources);
        final Subject currentUser = SecurityUtils.getSubject();
        logger.debug("setEnabled().currentUser={}", currentUser.getPrincipal());
        logger.debug("setEnabled().currentUser.isAuthenticated={}", currentUser.isAuthenticated());
        logger.debug("setEnabled().currentUser.isPermitted(Record)={}",
                currentUser.isPermitted("admin:BGBM:AnnoSys:repository:record"));
        logger.debug("setEnabled().currentUser.isPermitted(Annotation)={}",
                currentUser.isPermitted("admin:BGBM:AnnoSys:repository:annotation"));
        // Only an authenticated subject can enable the handler; every item must pass, because the
        // first item that fails sets false and stops the loop. For example, an annotation in the
        // user's own store followed by a subscription gives true, while a subscription followed by
        // a record the user has no record permission for gives false.
        if (currentUser.isAuthenticated()) {
            for (Object repositoryResource : repositoryResources) {
                logger.debug("setEnabled().repositoryResource=({}){}",
                        repositoryResource == null ? "" : repositoryResource.getClass(), repositoryResource);
                // Records need the record admin permission, while annotations pass with the
                // annotation admin permission or when their store equals the current user's
                // annotation store. Messages and subscriptions need only authentication.
                if (repositoryResource instanceof Record
                        && currentUser.isPermitted("admin:BGBM:AnnoSys:repository:record")) {
                    logger.debug("setEnabled().setEnabled(true)");
                    enabled = true;
                } else if (repositoryResource instanceof Annotation && (
                        currentUser.isPermitted("admin:BGBM:AnnoSys:repository:annotation")
                                || ((Annotation) repositoryResource).getStore()
                                .equals(UserProfile.getInstance().getAnnotationStore()))) {
                    logger.debug("setEnabled().setEnabled(true)");
                    enabled = true;
                } else if (repositoryResource instanceof AnnotationMessage
                        || repositoryResource instanceof Subscription) {
                    logger.debug("setEnabled().setEnabled(true)");
                    enabled = true;
                } else {
                    // Covers null items and any other type, as well as records and annotations
                    // that fail their permission check.
                    enabled = false;
                    break;
                }
            }
        }

        logger.debug("setEnabled().isEnabled()={}", isEnabled());
    }

    /**
     * Is the handling of the command done.
     */
    public boolean isHandled() {
        // Always reports handled, so the command framework treats this handler as the one that
        // handles the command.
        final boolean result = true;
        logger.debug("isHandled(),returns {}", result);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public Object execute(ExecutionEvent event) throws ExecutionException {
        logger.debug("execute({})", event);
        logEvaluationContext((IEvaluationContext) event.getApplicationContext());
        List<Object> repositoryResources = new ArrayList<Object>();
        // Uses the menu selection of this event, which can differ from the workbench selection
        // checked in setEnabled; when none is present the default variable is used instead.
        ISelection activeSelection = HandlerUtil.getActiveMenuSelection(event);
        logger.debug("execute().activeSelection={}", activeSelection);
        if (activeSelection == null || activeSelection.isEmpty()) {
            repositoryResources = (List<Object>) ((IEvaluationContext) event.getApplicationContext())
                    .getDefaultVariable();
        } else {
            repositoryResources = ((IStructuredSelection) activeSelection).toList();
        }
        logger.debug("execute().repositoryResources={}", repositoryResources);
        final Subject currentUser = SecurityUtils.getSubject();
        logger.debug("execute().currentUser={}", currentUser.getPrincipal());
        logger.debug("execute().currentUser.isAuthenticated={}", currentUser.isAuthenticated());
        logger.debug("execute().currentUser.isPermitted(Record)={}",
                currentUser.isPermitted("admin:BGBM:AnnoSys:repository:record"));
        logger.debug("execute().currentUser.isPermitted(Annotation)={}",
                currentUser.isPermitted("admin:BGBM:AnnoSys:repository:annotation"));
        // Nothing is removed and the navigators are not refreshed when the subject is not
        // authenticated. Items that match no branch, including annotations the user may not
        // remove, are skipped without a message.
        if (currentUser.isAuthenticated()) {
            for (Object repositoryResource : repositoryResources) {
                logger.debug("execute().repositoryResource=({}){}",
                        repositoryResource == null ? "" : repositoryResource.getClass(), repositoryResource);
                if (repositoryResource instanceof Record
                        && currentUser.isPermitted("admin:BGBM:AnnoSys:repository:record")) {
                    // records are only logged, not removed
                    logger.debug("execute().removing record {}", repositoryResource);
                } else if (repositoryResource instanceof Annotation && (
                        currentUser.isPermitted("admin:BGBM:AnnoSys:repository:annotation")
                                || ((Annotation) repositoryResource).getStore()
                                .equals(UserProfile.getInstance().getAnnotationStore()))) {
                    final Annotation removeAnnotation = (Annotation) repositoryResource;
                    logger.debug("execute().removing annotation {}", removeAnnotation);
                    // An annotation that is referenced and still has referencing curation
                    // annotations is not removed; the user is shown an error dialog for it and the
                    // loop goes on to the next item.
                    if (removeAnnotation.isReferenced() && !removeAnnotation.listReferencingCurationAnnotations()
                            .isEmpty()) {
                        new RemoveErrorDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                removeAnnotation).open();
                    } else {
                        removeAnnotation.remove();
                    }
                } else if (repositoryResource instanceof AnnotationMessage) {
                    logger.debug("setEnabled().setEnabled(true)");
                    final AnnotationMessage message = (AnnotationMessage) repositoryResource;
                    logger.debug("execute().removing message {}", message);
                    try {
                        // Removes the message from the queue of the current user's agent. A
                        // failure is only logged, so the remaining items are still processed.
                        MessageSystem.getInstance().removeMessage(
                                MessageSystem.getInstance()
                                        .getMessageQueue(UserProfile.getInstance().getAgent()), message
                        );
                    } catch (JMSException | IOException | GUIDException | AuthStoreException e) {
                        logger.error("execute().Error removing AnnotationMessage");
                    }
                } else if (repositoryResource instanceof Subscription) {
                    final Subscription subscription = (Subscription) repositoryResource;
                    logger.debug("execute().removing subscription {}", subscription);
                    MessageSystem.getInstance().unsubscribe(subscription);
                }
            }
            // Runs once after the loop, so both navigators show the state after all removals.
            AnnotationNavigator.refresh();
            UserProfileNavigator.refresh();
        }
        logger.debug("execute().returns");
        return null;
    }

    /**
     * Executes the indicated RemoveHandler for the specified repositoryResources.
     *
     * @param repositoryResources the repository resources that need to be removed
     * @throws ExecutionException if the Command can not be executed
     */
    @SuppressWarnings("unchecked")
    public static void remove(List repositoryResources) throws ExecutionException {
        logger.debug("remove({})", repositoryResources);
        final ICommandService commandService = PlatformUI.getWorkbench()
                .getService(ICommandService.class);
        final Command command = commandService.getCommand(commandId);
        // The event has no trigger, and its context carries only the list as the default variable,
        // so execute finds no menu selection and uses that list. setEnabled still reads the
        // workbench selection service first, so a non-empty workbench selection takes precedence
        // over the list there.
        final ExecutionEvent executionEvent = new ExecutionEvent(command, Collections.emptyMap(), null
                , new EvaluationContext(null, repositoryResources));
        logger.debug("remove().executionEvent={}", executionEvent);
        try {
            // Runs the command's definition, enabled and handled checks before execute; any of
            // those failures is rethrown as an ExecutionException that wraps the cause.
            command.executeWithChecks(executionEvent);
        } catch (NotDefinedException | NotEnabledException | NotHandledException e) {
            throw new ExecutionException("remove().ERROR executing remove command.", e);
        }
        logger.debug("remove().returns");
    }

    /**
     * Logs the context's variables at debug level and then recurses through each parent, so nested
     * contexts are logged from innermost to outermost, each one followed by its root.
     */
    public void logEvaluationContext(IEvaluationContext evaluationContext) {
        logger.debug("getAllowPluginActivation()={}", evaluationContext.getAllowPluginActivation());
        logger.debug("getDefaultVariable()=({}){}",
                evaluationContext.getDefaultVariable() == null ? "" : evaluationContext.getDefaultVariable().getClass(),
                evaluationContext.getDefaultVariable());
        logger.debug("getParent()={}", evaluationContext.getParent());
        if (evaluationContext.getParent() != null) {
            logEvaluationContext(evaluationContext.getParent());
        }
        logger.debug("getRoot()={}", evaluationContext.getRoot());
    }
}
