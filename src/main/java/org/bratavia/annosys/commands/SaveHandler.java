/*
 * Saves the active editor through a progress monitor, and for annotation editors then builds a
 * publication error or info dialog depending on whether that monitor was cancelled.
 */
package org.bratavia.annosys.commands;

import org.bratavia.annosys.models.GUIDException;
import org.bratavia.annosys.views.AnnotationEditor;
import org.bratavia.annosys.views.PublicationErrorDialog;
import org.bratavia.annosys.views.PublicationInfoDialog;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Saves the active editor.
 */
public class SaveHandler extends AbstractHandler implements IHandler {
    /**
     * Logger.
     */
    final static Logger logger = LoggerFactory.getLogger( SaveHandler.class );

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        logger.debug(new StringBuilder("execute( ").append(event.toString()).append(")").toString());
        // The monitor comes from a new progress dialog on the active shell; it is passed to
        // doSave, and its cancel flag is read again after the save.
        IProgressMonitor monitor = new ProgressMonitorDialog(HandlerUtil.getActiveShell(event)).getProgressMonitor();
        final IEditorPart activeEditor = HandlerUtil.getActiveEditor(event);
        logger.debug("execute().activeEditor={}", activeEditor);
        activeEditor.doSave(monitor);
        logger.debug("execute().after doSave()");

        // Looks up the active editor again after the save has run, so only an annotation editor
        // gets a publication dialog.
        if (HandlerUtil.getActiveEditor(event) instanceof AnnotationEditor) {
            AnnotationEditor editor = (AnnotationEditor) HandlerUtil.getActiveEditor(event);
            try {
                // A cancelled monitor selects the error dialog and otherwise the info dialog; both
                // are given the editor's annotation, whose lookup may throw GUIDException.
                if (monitor.isCanceled())
                    new PublicationErrorDialog(HandlerUtil.getActiveShell(event), editor.getAnnotation());
                else
                    new PublicationInfoDialog(
                            HandlerUtil.getActiveShell(event),
                            editor.getAnnotation());
            } catch (GUIDException e) {
            }
        }

        return null;
    }
}
