/*
 * Handles the command that marks one element of the annotation in the active editor for removal.
 * The element is named by a selector string passed as a command parameter; its annotated element
 * is looked up, or created if missing. Then it gets the remove expectation and a null value, but
 * only when the selector finds a node in the record's document. All changes run inside a write
 * transaction on the annotation's store, which is ended on every path, and the editor is then
 * marked dirty and refreshed.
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
 * AnnotationElementRemoveHandler marks the selected element of the active
 * annotation editor for removal.
 */
public class AnnotationElementRemoveHandler extends AbstractHandler implements IHandler {

    /** 
     * The logger.
     */
    static final Logger logger = LoggerFactory.getLogger(AnnotationElementRemoveHandler.class);

    /**
     * The static remove method looks the command up by this id, so it has to match the declared
     * command.
     */
    public static final String commandId = "org.bratavia.annosys.command.annotationElementRemove"; //$NON-NLS-1$

    public AnnotationElementRemoveHandler() {
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        logger.debug("execute( "+event.toString()+")");
        // The selector string arrives as a command parameter; it must be present, since the debug
        // line below calls a method on it.
        String selection = event.getParameter("org.bratavia.annosys.command.parameter.selection"); //$NON-NLS-1$
        logger.debug("execute().selection = {} {}", selection.getClass().getName(), selection);
        // getActiveEditorChecked throws an ExecutionException when there is no active editor, so
        // this handler fails rather than silently doing nothing in that case.
        logger.debug("execute().activeEditor= {} {}", HandlerUtil.getActiveEditorChecked(event), HandlerUtil.getActiveEditorChecked(event).getClass().getName());
        // Any other kind of editor is ignored and the command returns null without changes.
        if (HandlerUtil.getActiveEditorChecked(event) instanceof AnnotationEditor) {

            AnnotationEditor annEditor = (AnnotationEditor)HandlerUtil.getActiveEditorChecked(event);
            if (annEditor.getAnnotation() != null) {
                Annotation annotation = annEditor.getAnnotation();
                // The flag returned here is handed back to endTransaction in the finally block, so
                // the store's transaction is closed whether the steps succeed or throw.
                boolean transactionInit = annotation.getStore().beginTransaction(ReadWrite.WRITE);
                try {
                    XMLSelector eventSelector = new XMLSelector(selection);
                    AnnotatedElement annElement = annotation.getAnnotatedElement(
                            eventSelector);
                    // When the annotation has no element for this selector yet, a fresh one is
                    // created in the same store and bound to the selector.
                    if (annElement == null) {
                        annElement = AnnotatedElement.newInstance(annotation.getStore(), annotation);
                        annElement.setSelector(eventSelector);
                    }
                    if (annElement != null) {
                        // The element is only marked when the selector resolves to a node in the
                        // record's document; if it does not, nothing is marked and the editor is
                        // not refreshed.
                        if (annElement.getRecord()
                                .getDocument()
                                .getNode(eventSelector) != null) {
                            // Removal is expressed as the remove expectation with no value, rather
                            // than by deleting the node from the document.
                            annElement.setExpectation(AnnotatedElement.EXPECTATIONURI_REMOVE);
                            annElement.setValue(null);
                            annotation.addAnnotatedElement(annElement);
                            // Marking dirty before refreshing lets the editor show the pending
                            // change as unsaved.
                            annEditor.updateDirty();
                            annEditor.refresh();
                        }
                    }
                } catch (XMLNavigatorException | GUIDException e) {
                    // Selector and GUID failures are rethrown as an ExecutionException carrying
                    // the event, after the finally block ends the transaction.
                    throw new ExecutionException("execute("+event+").ERROR removing selected annotation element."+event.toString()+".", e);
                } finally {
                    annotation.getStore().endTransaction(transactionInit);
                }
            }
        }
        return null;
    }
    
    /**
     * Executes the remove command through the handler service, in the workbench's current context,
     * for the element of the selector string.
     *
     * @param selection the selector string of the element, as the context menu passes it.
     * @throws ExecutionException if the command cannot be executed.
     */
    public static void remove(String selection) throws ExecutionException {
        logger.debug("remove({})", selection);
        IServiceLocator serviceLocator = PlatformUI.getWorkbench();
        ICommandService commandService =
                serviceLocator.getService(ICommandService.class);
        Command command = commandService.getCommand(AnnotationElementRemoveHandler.commandId);
        try {
            // Running the command through the handler service, with a null trigger event, lets the
            // context menu call this by selector string alone. The active editor is then taken
            // from the workbench's current context.
            serviceLocator.getService(IHandlerService.class).executeCommand(ParameterizedCommand.generateCommand(command,
                    Collections.singletonMap("org.bratavia.annosys.command.parameter.selection", selection)), null); //$NON-NLS-1$
        } catch (NotDefinedException | NotEnabledException | NotHandledException e) {
            // The command framework's checked exceptions are wrapped so callers only need to
            // handle ExecutionException.
            throw new ExecutionException("remove().ERROR executing command.", e);
        }

    }
}
