/*
 * Decides which viewer events open a cell editor, and logs every candidate event in detail. The
 * viewer calls isEditorActivationEvent for each event; it logs the event's fields through logEvent
 * and then accepts single-click selection, keyboard traversal, the Enter key and programmatic
 * requests.
 */
package org.bratavia.annosys.views;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.swt.SWT;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

	/**
	 * A DefaultColumnViewerEditorActivationStrategy is a {@link ColumnViewerEditorActivationStrategy} with
	 * additional debugging information in order to allow testing of all
	 * activation behavior including parameters. 
	 *
	 */
	public class DefaultColumnViewerEditorActivationStrategy extends ColumnViewerEditorActivationStrategy {
		private static final long serialVersionUID = -3564790706805993003L;
		
		// Required class debugging attributes
		final static Logger logger = LoggerFactory.getLogger(DefaultColumnViewerEditorActivationStrategy.class);
		
		/**
		 * Build a DefaultColumnViewerEditorActivationStrategy.
		 * @param viewer The column viewer whose cell editors may get activated.
		 */
		public DefaultColumnViewerEditorActivationStrategy(ColumnViewer viewer) {
			super(viewer);
			logger.debug("DefaultColumnViewerEditorActivationStrategy({})",viewer);
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy#isEditorActivationEvent(org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent)
		 */
		@Override
		protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
			logger.debug("isEditorActivationEvent({})", event);
			logEvent(event);
			// A double click is not accepted, and neither is any key other than SWT.CR. For
			// example, a KEY_PRESSED event whose keyCode is the letter a returns false and leaves
			// the editor closed. Traversal and programmatic events pass whatever their key or
			// mouse data.
			return ((event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION)
					|| (event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL)
					|| (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && (event.keyCode == SWT.CR))
					|| (event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC));
		}		
		

		/**
		 * @param event ColumnViewerEditorActivationEvent to be logged as debug.
		 */
		public static final void logEvent(ColumnViewerEditorActivationEvent event) {
			// Static and public, so other code can reuse it for any activation event; it only
			// reads the event and never changes it.
			logger.debug("event.source={}",event.getSource());
			logger.debug("event.sourceEvent={}",event.sourceEvent);
			logger.debug("event.cancel={}",event.cancel);
			logger.debug("event.stateMask={}",event.stateMask);
			logger.debug("event.time={}",event.time);
			// The event-type checks are independent and only log. Character and keyCode are
			// printed only for key presses, since they carry meaning only there.
			if (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED) 
				logger.debug("event.eventType=KEY_PRESSED ({}) keyCode={}",event.character,event.keyCode);
			if (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION) 
				logger.debug("event.eventType=MOUSE_CLICK_SELECTION");				
			if (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION) 
				logger.debug("event.eventType=MOUSE_DOUBLE_CLICK_SELECTION");				
			if (event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC) 
				logger.debug("event.eventType=PROGRAMMATIC");				
			if (event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL) 
				logger.debug("event.eventType=TRAVERSAL");				
		}

	}
