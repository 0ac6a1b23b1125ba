/*
 * Viewer filter that accepts every element and logs each call at debug level, so it leaves viewer
 * contents unchanged.
 */
package org.bratavia.annosys.filter;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordFilter extends ViewerFilter {

	private static final long serialVersionUID = -3884595083154136092L;
	final static Logger logger = LoggerFactory.getLogger(RecordFilter.class);
	
	public RecordFilter() {
		super();
		logger.debug("RecordFilter()");
	}
	
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		logger.debug("select( "+ viewer +", "+ parentElement+ ", "+element+")");
		// No criteria are applied; the viewer and parent arguments are only logged.
		return true;
	}
}
