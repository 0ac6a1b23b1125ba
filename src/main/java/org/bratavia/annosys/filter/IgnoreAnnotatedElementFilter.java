/*
 * Accepts AnnotatedElement objects whose selector differs from the ElementSelector last passed to
 * getInstance, and rejects everything else. The single shared instance has its selector replaced
 * on each getInstance call.
 */
package org.bratavia.annosys.filter;

import org.bratavia.annosys.models.AnnotatedElement;
import org.bratavia.annosys.models.ElementSelector;
import org.eclipse.jface.viewers.IFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IgnoreAnnotatedElementFilter implements IFilter {
	final static Logger logger = LoggerFactory.getLogger(IgnoreAnnotatedElementFilter.class);
	
	private static IgnoreAnnotatedElementFilter instance;
	private ElementSelector selector;
	
	private IgnoreAnnotatedElementFilter() {
		super();		
	}
	
	public static IgnoreAnnotatedElementFilter getInstance(ElementSelector selector) {
		if(instance == null) {
			instance = new IgnoreAnnotatedElementFilter();
		}
		instance.setSelector(selector);
		return instance;
	}
	
	protected void setSelector(ElementSelector selector) {
		this.selector = selector;
	}
	
	@Override
	public boolean select(Object toTest) {
		boolean result = false;
		// toTest must not be null, since toString is called on it before any type check.
		logger.debug("select( " + toTest.toString() + " )");
		
		if(toTest instanceof AnnotatedElement) {
			final AnnotatedElement annElement = (AnnotatedElement)toTest;
			
			// Non-AnnotatedElement input yields false, and the element's own selector must be
			// non-null.
			if(annElement.getSelector().equals(selector)) {
				result = false;
			} else {
				result = true;
			}
		}
		logger.debug("select() result="+result);
		return result;
	}

}
