/*
 * Listens to cell-editor activation in a column viewer and, after an edit is saved, has the
 * annotation editor recompute its dirty state. Every other activation and deactivation event is
 * only logged.
 */
package org.bratavia.annosys.views;

import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationListener;
import org.eclipse.jface.viewers.ColumnViewerEditorDeactivationEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnotationEditorActivationListener extends ColumnViewerEditorActivationListener {

	private static final Logger logger = LoggerFactory.getLogger(AnnotationEditorActivationListener.class);

	/**
	 * Editor whose dirty state is recomputed after each saved cell edit.
	 */
	private AnnotationEditor receiver;
    
    public AnnotationEditorActivationListener(AnnotationEditor receiver) {
        this.receiver = receiver;
    }

    @Override
    public void afterEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {
    	// The constants checked here are the cancelled and saved deactivation event types named in the log
    	// messages.
    	if (event.eventType == ColumnViewerEditorDeactivationEvent.EDITOR_CANCELED) {
    		logger.debug("afterEditorDeactivated(EDITOR_CANCELED)");
    	}
    	// Only saved edits trigger updateDirty, since a saved value may have added or changed an
    	// annotated element.
    	if (event.eventType == ColumnViewerEditorDeactivationEvent.EDITOR_SAVED) {
    		logger.debug("afterEditorDeactivated(EDITOR_SAVED)");
        	this.receiver.updateDirty();
        }

    	logger.debug("afterEditorDeactivated().Vor receiver.refresh()");
    	logger.debug("afterEditorDeactivated().Nach receiver.refresh()");
    }
    
    public void beforeEditorActivated(ColumnViewerEditorActivationEvent event) {
    	logger.debug("beforeEditorActivated("+event.toString()+")");
    }
    public void afterEditorActivated(ColumnViewerEditorActivationEvent event) {
    	logger.debug("afterEditorActivated("+event.toString()+")");
    }
    public void beforeEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {
    	logger.debug("beforeEditorDeactivated("+event.toString()+")");
    }
}
