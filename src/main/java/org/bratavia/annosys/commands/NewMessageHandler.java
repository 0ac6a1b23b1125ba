/*
 * Handles the new-message command. It takes the first element of the context-menu selection and,
 * only when that element is an Annotation, opens the new message editor on the active page. The
 * editor input is addressed to the annotation's annotatedBy agent and also carries the annotation.
 * Any other element, or an empty selection whose first element is null, makes the command do
 * nothing and return null.
 */
package org.bratavia.annosys.commands;

import org.bratavia.annosys.message.NewMessageEditor;
import org.bratavia.annosys.message.NewMessageEditorInput;
import org.bratavia.annosys.models.Annotation;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the new message editor for a message to the annotator of the annotation chosen in a menu
 * selection.
 */
public class NewMessageHandler extends AbstractHandler {

    static final Logger logger = LoggerFactory.getLogger(NewMessageHandler.class);

    public static final String commandId = "org.bratavia.annosys.command.newMessage";

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        logger.debug("execute({})", event);
        // The checked call throws ExecutionException when the event has no active menu selection,
        // and the cast expects a structured selection such as a viewer gives.
        Object element = ((IStructuredSelection) HandlerUtil.getActiveMenuSelectionChecked(event)).getFirstElement();
        // Other elements, such as records, have no annotator to write to.
        if (element instanceof Annotation) {
            Annotation annotation = (Annotation) element;
            try {
                // The checked window lookup throws ExecutionException when the event has no active
                // window, and true activates the opened editor.
                HandlerUtil.getActiveWorkbenchWindowChecked(event).getActivePage().openEditor(
                        new NewMessageEditorInput(annotation.getAnnotatedBy(), annotation), NewMessageEditor.ID, true);
            } catch (PartInitException e) {
                // The PartInitException is rethrown as the command's ExecutionException, with the
                // original as cause, so the command framework sees the failure.
                throw new ExecutionException("execute().ERROR opening the new message editor.", e);
            }
        }
        return null;
    }
}
