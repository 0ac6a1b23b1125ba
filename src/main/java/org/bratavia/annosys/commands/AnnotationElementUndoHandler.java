/*
 * Handles the command that undoes the pending change on one element of the annotation in the
 * active editor. The element is found by a selector string passed as a command parameter. If it
 * was marked as an addition, its node is first taken out of the record's document; then it is
 * dropped from the annotation in either case. The work runs inside a write transaction on the
 * annotation's store, and the editor is marked dirty and refreshed after it.
 */
package org.bratavia.annosys.commands;

import com.hp.hpl.jena.query.ReadWrite;

import java.util.Collections;

import org.bratavia.annosys.models.AnnotatedElement;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.GUIDException;
import org.bratavia.annosys.models.XMLSelector;
import org.bratavia.annosys.views.AnnotationEditor;
import org.bratavia.annosys.xml.XMLNavigatorException;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.services.IServiceLocator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AnnotationElementUndoHandler reverts the change of the selected element
 * in the active annotation editor.
 */
public class AnnotationElementUndoHandler extends AbstractHandler implements IHandler {

    /** 
     * The logger.
     */
    static final Logger logger = LoggerFactory.getLogger(AnnotationElementUndoHandler.class);

    /**
     * The static undo method looks the command up by this id, so it has to match the declared
     * command.
     */
    public static final String commandId = "org.bratavia.annosys.command.annotationElementUndo"; //$NON-NLS-1$

    public AnnotationElementUndoHandler() {
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        logger.debug("execute( "+event.toString()+")");
        // The selector string must be present, since the debug line below calls a method on it.
        String selection = event.getParameter("org.bratavia.annosys.command.parameter.selection"); //$NON-NLS-1$
        logger.debug("execute().selection = {} {}", selection.getClass().getName(), selection);
        logger.debug("execute().activeEditor= {} {}", HandlerUtil.getActiveEditorChecked(event), HandlerUtil.getActiveEditorChecked(event).getClass().getName());
        // Only an annotation editor is handled; for any other active editor the command returns
        // null with no change.
        if (HandlerUtil.getActiveEditorChecked(event) instanceof AnnotationEditor) {

            AnnotationEditor annEditor = (AnnotationEditor)HandlerUtil.getActiveEditorChecked(event);
            if (annEditor.getAnnotation() != null) {
                Annotation annotation = annEditor.getAnnotation();
                // As in remove, this transaction is ended in a finally block, so it is
                // closed even if an exception is thrown.
                boolean transactionInit = annotation.getStore().beginTransaction(ReadWrite.WRITE);
                try {
                    // Unlike remove, no element is created here; with no element for the selector
                    // nothing is undone.
                    AnnotatedElement annElement = annotation.getAnnotatedElement(new XMLSelector(selection));
                    if (annElement != null) {
                        try {
                            // An added element put its own node into the record's document, so
                            // that node is removed there before the element itself is dropped.
                            if (annElement.getExpectation().equals(AnnotatedElement.EXPECTATIONURI_ADD)) {
                                annElement.getRecord().getDocument().getNavigator().removeElement(annElement.getSelector(), true);
                            }
                            // Dropping the element discards whatever expectation it carried, so a
                            // remove or an add mark is reverted the same way.
                            annotation.removeAnnotatedElement(annElement);
                        } catch (GUIDException | XMLNavigatorException e) {
                            // The wrapped failure names the element, and the finally block still
                            // ends the transaction before it propagates.
                            throw new ExecutionException("execute("+event+").Error removing annotatedElement "+annElement.toString()+".", e);
                        }
                    }
                } finally {
                    annotation.getStore().endTransaction(transactionInit);
                }
                // These run after the transaction is ended and also when no element was found, so
                // the editor is refreshed on every path that reaches here.
                annEditor.updateDirty();
                annEditor.refresh();
            }
        }
        return null;
    }
    
    /**
     * Executes the undo command through the handler service, in the workbench's current context,
     * for the element of the selector string.
     *
     * @param selection the selector string of the element, as the context menu passes it.
     * @throws ExecutionException if the command cannot be executed.
     */
    public static void undo(String selection) throws ExecutionException {
        logger.debug("undo({})", selection);
        IServiceLocator serviceLocator = PlatformUI.getWorkbench();
        ICommandService commandService =
                serviceLocator.getService(ICommandService.class);
        Command command = commandService.getCommand(AnnotationElementUndoHandler.commandId);
        try {
            // As in remove, running through the handler service with a null trigger lets the
            // active editor come from the workbench's current context.
            serviceLocator.getService(IHandlerService.class).executeCommand(ParameterizedCommand.generateCommand(command,
                    Collections.singletonMap("org.bratavia.annosys.command.parameter.selection", selection)), null); //$NON-NLS-1$
        } catch (NotDefinedException | NotEnabledException | NotHandledException e) {
            // The command framework's checked exceptions are wrapped so callers only need to
            // handle ExecutionException.
            throw new ExecutionException("login().ERROR executing undo command.", e);
        }

    }

}
