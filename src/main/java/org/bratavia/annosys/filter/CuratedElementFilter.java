/*
 * Accepts CuratedElement objects whose scope equals the OAResource last passed to getInstance. One
 * shared instance is kept, and each getInstance call overwrites its scope for every holder of the
 * filter.
 */
package org.bratavia.annosys.filter;

import org.bratavia.annosys.models.CuratedElement;
import org.bratavia.annosys.rdf.openannotation.OAResource;
import org.eclipse.jface.viewers.IFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CuratedElementFilter implements IFilter {
	final static Logger logger = LoggerFactory.getLogger(CuratedElementFilter.class);
	
	private static CuratedElementFilter instance;
	private OAResource scope;
	
	private CuratedElementFilter() {
		super();
	}

	public static CuratedElementFilter getInstance(OAResource scope) {
		if(instance == null) {
			instance = new CuratedElementFilter();
		}
		instance.setScope(scope);
		return instance;
	}
	
	protected void setScope(OAResource scope) {
		this.scope = scope;
	}
	
	public OAResource getScope() {
		return this.scope;
	}
	
	@Override
	public boolean select(Object toTest) {
		logger.debug("select({})", toTest);
		boolean result = false;	
		if(toTest != null) {
			if(toTest instanceof CuratedElement) {
				final CuratedElement curatedElement = (CuratedElement)toTest;
				logger.debug("select().curatedElement={}", curatedElement);
				
				// Elements without a scope, null input, non-curated objects and a null filter
				// scope all yield false, because instanceof is false for null.
				if(curatedElement.getScope() != null) {
					if(getScope() instanceof OAResource) {
						result = getScope().equals(curatedElement.getScope());
					}
				}
			}
		}
		logger.debug("select().returns {}", result);
		return result;
	}

}
