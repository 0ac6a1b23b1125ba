/*
 * Supplies a tree viewer where the children of an Annotation are the mass annotations that
 * reference it. getElements always returns an empty array, getParent always returns null, and
 * hasChildren uses the same isReferencedByMassAnnotation check as getChildren so the expand marker
 * matches the children actually returned.
 */
package org.bratavia.annosys.views;

import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.Record;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnotationContentProvider implements ITreeContentProvider {

	private static final long serialVersionUID = -5542450524160633211L;
	static final Logger logger = LoggerFactory
			.getLogger(AnnotationContentProvider.class);
	
	Record parentRecord = null;

    public AnnotationContentProvider() {
    }

    public void dispose() {
    	logger.debug("dispose()");
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    	logger.debug("inputChanged({},{})", viewer, oldInput+","+newInput);
    }

    public Object[] getElements(Object inputElement) {
    	logger.debug("getElements({})", inputElement);
    	Object[] result = {};
    	return result;
    }

    public Object[] getChildren(Object parentElement) {
    	logger.debug("getChildren({})", parentElement);
    	Object[] result = {};
    	// A null parent yields an empty array without logging.
    	if (parentElement != null) {
    		if (parentElement instanceof Annotation) {
    			Annotation annotation = (Annotation)parentElement;
    			if ( annotation.isReferencedByMassAnnotation() ) {
    				result = annotation.listReferencingMassAnnotations().toArray();
    			}
    		}
    		else {
    			logger.error("getChildren(): "+"Unsupported parentElement "+parentElement.toString());
    		}
    	}
    	logger.debug("getChildren().returns ({}){}", result.length, result);
    	return result;
    }

    public Object getParent(Object element) {
    	logger.debug("getParent({})", element);
    	return null;
    }

    public boolean hasChildren(Object element) {
    	boolean result = false;
    	logger.debug("hasChildren({})", element);
    	// instanceof is false for null and for non-annotations, so both report no children.
    	if (element instanceof Annotation) {
    		Annotation annotation = (Annotation)element;
    		result = annotation.isReferencedByMassAnnotation();
    	}
    	logger.debug("hasChildren().returns {}", result);
    	return result;
    }
}
