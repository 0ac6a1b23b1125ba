/*
 * Opens the annotation search editor in the active workbench page on a fresh search input.
 */
package org.bratavia.annosys.commands;

import org.bratavia.annosys.views.search.SearchEditorInput;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the annotation search editor.
 */
public class SearchHandler extends AbstractHandler {

    /**
     * The command Id.
     */
    public static final String commandId = "org.bratavia.annosys.command.search";

    private Logger logger = LoggerFactory.getLogger(SearchHandler.class);


    /**
     * {@inheritDoc}
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        logger.debug("opening search dialog");

        IWorkbenchPage page = HandlerUtil.getActiveWorkbenchWindow(event).getActivePage();
        try {
            // The editor id must match a registered editor part; the true argument activates the
            // editor once it is open, and a failed open is printed rather than thrown.
            page.openEditor(
                    new SearchEditorInput(),
                    "org.bratavia.annosys.views.AnnotationSearchEditorPart", true);
        } catch (PartInitException e) {
            e.printStackTrace();
        }


        return null;

    }

}
