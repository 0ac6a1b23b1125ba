/*
 * Tree viewer sorter for a user profile view that holds both annotations and Camel messages,
 * putting the newest first in each case. The generic compare dispatches on the runtime types of
 * both elements to one of two typed overloads. The path-aware overrides log at warn level and
 * delegate to TreePathViewerSorter.
 */
package org.bratavia.annosys.sorter;

import java.text.ParseException;

import org.apache.camel.Message;
import org.bratavia.annosys.models.Annotation;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreePathViewerSorter;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserProfileAnnotationSorter extends TreePathViewerSorter {
    private static final long serialVersionUID = -6691108616653258590L;
    static final Logger logger = LoggerFactory.getLogger(UserProfileAnnotationSorter.class);

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
	int result = 0;
	// Only pairs of the same kind are ordered; a mixed pair or any other type returns 0 and counts
	// as equal.
	if (e1 instanceof Annotation && e2 instanceof Annotation) {
	    result = compare(viewer, (Annotation)e1, (Annotation)e2);
	} else if (e1 instanceof Message && e2 instanceof Message) {
	    result = compare(viewer, (Message)e1, (Message)e2);
	}
	return result;
    }

    protected int compare(Viewer viewer, Annotation e1, Annotation e2) {
	Annotation ann1 = e1;
	Annotation ann2 = e2;
	int result = 0;
	try {
	    // Annotations with a serialization time come before those without: a serialized ann1
	    // against an unserialized ann2 gives -1. Two unserialized annotations compare equal.
	    if (ann1.getSerializedAt() != null || ann2.getSerializedAt() != null) {
		if (ann1.getSerializedAt() == null && ann2.getSerializedAt() != null) {
		    result = 1;
		} else if (ann1.getSerializedAt() != null && ann2.getSerializedAt() == null) {
		    result = -1;
		} else {
		    // Negated so that later timestamps sort first; getSerializedAt can throw
		    // ParseException, which is logged and leaves the result at 0.
		    result = -(ann1.getSerializedAt()).compareTo(ann2.getSerializedAt());
		}
	    }
	} catch (ParseException e) {
	    UserProfileAnnotationSorter.logger.error("Parse error while comparing dates", e);
	}
	return result;
    }

    protected int compare(Viewer viewer, Message e1, Message e2) {
	Message message1 = e1;
	Message message2 = e2;
	// Negated so that the newest JMSTimestamp header comes first; a message without that header
	// yields null, and unboxing it throws NullPointerException.
	return -Long.compare(message1.getHeader("JMSTimestamp", Long.class), message2.getHeader("JMSTimestamp", Long.class));
    }

    @Override
    public int category(TreePath parentPath, Object element) {
UserProfileAnnotationSorter.logger.warn("category( " + parentPath + ", " + element + " )");
	return super.category(parentPath, element);
    }

    @Override
    public int compare(Viewer viewer, TreePath parentPath, Object e1, Object e2) {
UserProfileAnnotationSorter.logger.warn("compare( " + viewer + parentPath + ", " + ", " + e1 + ", "+ e2 + " )");
	return super.compare(viewer, parentPath, e1, e2);
    }

    @Override
    public boolean isSorterProperty(TreePath parentPath, Object element, String property) {
UserProfileAnnotationSorter.logger.warn("isSorterProperty( " + parentPath + ", " + element + ", " + property + " )");
	return super.isSorterProperty(parentPath, element, property);
    }

    @Override
    public void sort(Viewer viewer, TreePath parentPath, Object[] elements) {
// Like the other path-aware overrides, this logs at warn level on every call before delegating.
UserProfileAnnotationSorter.logger.warn("sort( " + viewer + ", " + parentPath + ", " + elements + " )");
	super.sort(viewer, parentPath, elements);
    }

}
