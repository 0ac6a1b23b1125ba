/*
 * Handles the subscriptions command. It opens the subscription editor in the active page of the
 * window that raised the event. The editor gets a NullEditorInput because it reads no input, and a
 * failed part initialization surfaces as the command's ExecutionException.
 */
package org.bratavia.annosys.commands;

import org.bratavia.annosys.message.SubscriptionEditor;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.internal.part.NullEditorInput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the subscription editor, where the user adds subscriptions.
 */
public class SubscriptionOpenHandler extends AbstractHandler {

    static final Logger logger = LoggerFactory.getLogger(SubscriptionOpenHandler.class);

    /**
     * The command id, used by the toolbar subscriptions item.
     */
    public static final String commandId = "org.bratavia.annosys.commands.subsopen";

    /**
     * The suppression covers NullEditorInput, which comes from an internal Eclipse UI package.
     */
    @SuppressWarnings("restriction")
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        logger.debug("execute({})", event);
        // getActiveWorkbenchWindowChecked throws ExecutionException when the event has no active
        // window, so openEditor is never reached on a missing window.
        IWorkbenchPage page = HandlerUtil.getActiveWorkbenchWindowChecked(event).getActivePage();
        try {
            // The editor reads no input.
            page.openEditor(new NullEditorInput(), SubscriptionEditor.ID, true);
        } catch (PartInitException e) {
            // The cause is kept, so the log of the command framework shows why the editor failed
            // to open.
            throw new ExecutionException("execute().ERROR opening the subscription editor.", e);
        }
        return null;
    }
}
