package org.bratavia.annosys.views;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.swt.SWT;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Strategy for activating an editor in an Administration Editor under certain
 * conditions.
 * 
 */
public class AdministrationEditorColumnViewerEditorActivationStrategy extends ColumnViewerEditorActivationStrategy {

    /**
     * Serial number
     */
    private static final long serialVersionUID = -3564790706805993003L;

    /**
     * Logger
     */
    final static Logger logger = LoggerFactory.getLogger(AdministrationEditorColumnViewerEditorActivationStrategy.class);

    /**
     * Activation strategy that activates the editor for Enter presses,
     * traversal, double clicks and programmatically.
     * 
     * @param viewer
     */
    public AdministrationEditorColumnViewerEditorActivationStrategy(ColumnViewer viewer) {
        super(viewer);
        logger.debug("DefaultColumnViewerEditorActivationStrategy({})", viewer);
    }

    /**
     * Check if activation condition is fulfilled or not
     * 
     * @param event
     * 
     * @return
     * @see org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy#isEditorActivationEvent(org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent)
     */
    protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
        logger.debug("isEditorActivationEvent({})", event);
        boolean result = false;
        logEvent(event);

        // Handle on traversal, mouse double click, on programmatical and on
        // Key_Pressed Return
        if ((event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL) || (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION)
                || ((event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED) && (event.keyCode == SWT.CR))
                || (event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC)) {
            result = true;
        }
        return result;
    }

    /**
     * Log event to debug log.
     * 
     * @param event
     */
    public static final void logEvent(ColumnViewerEditorActivationEvent event) {
        logger.debug("event.source={}", event.getSource());
        logger.debug("event.sourceEvent={}", event.sourceEvent);
        logger.debug("event.cancel={}", event.cancel);
        logger.debug("event.stateMask={}", event.stateMask);
        logger.debug("event.time={}", event.time);
        if (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED) {
            logger.debug("event.eventType=KEY_PRESSED ({}) keyCode={}", event.character, event.keyCode);
        }
        if (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION) {
            logger.debug("event.eventType=MOUSE_CLICK_SELECTION");
        }
        if (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION) {
            logger.debug("event.eventType=MOUSE_DOUBLE_CLICK_SELECTION");
        }
        if (event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC) {
            logger.debug("event.eventType=PROGRAMMATIC");
        }
        if (event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL) {
            logger.debug("event.eventType=TRAVERSAL");
        }
    }

}
