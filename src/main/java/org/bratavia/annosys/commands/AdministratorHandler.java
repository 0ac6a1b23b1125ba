/*
 * Handles the administrator command by opening the administrator editor in the active page of the
 * active workbench window. A new editor input is built on each run and handed to the workbench
 * with the editor id.
 */
package org.bratavia.annosys.commands;

import org.bratavia.annosys.views.AdministratorEditorInput;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AdministratorHandler opens the administrator editor.
 */
public class AdministratorHandler extends AbstractHandler implements IHandler {

    /** 
     * The logger.
     */
    static final Logger logger = LoggerFactory.getLogger(AdministratorHandler.class);
    
    /**
     * Matches the command id of the administrator item on the main toolbar, which is how a toolbar
     * press reaches this handler.
     */
    public static final String commandId = "org.bratavia.annosys.command.administrator"; //$NON-NLS-1$
    
    public AdministratorHandler() {
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        logger.debug("execute( "+event.toString()+")");
        IWorkbenchPage page =  HandlerUtil.getActiveWorkbenchWindow(event).getActivePage();
        try {
            // The true flag activates the editor, so it gets focus after opening.
            page.openEditor(new AdministratorEditorInput(), "org.bratavia.annosys.views.AdministratorEditor", true);
        } catch (PartInitException e) {
            // A failure to open the editor is only printed, and the command still ends normally,
            // returning null.
            e.printStackTrace();
        }
        return null;
    }
}
