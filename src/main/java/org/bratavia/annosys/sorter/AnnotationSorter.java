/*
 * JFace tree viewer sorter that orders annotations with AnnotationUtils.compareByAnnotatedAt; the
 * other overrides only delegate to TreePathViewerSorter.
 */
package org.bratavia.annosys.sorter;

import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.util.AnnotationUtils;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreePathViewerSorter;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnotationSorter extends TreePathViewerSorter {
    private static final long serialVersionUID = 7625041952876969968L;
    static final Logger logger = LoggerFactory.getLogger(AnnotationSorter.class);

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
	int result = 0;
	// Every element the viewer sorts must be an Annotation, since both are cast without a check.
	result = AnnotationUtils.compareByAnnotatedAt((Annotation)e1, (Annotation)e2);
	return result;
    }

    @Override
    public int category(TreePath parentPath, Object element) {
	return super.category(parentPath, element);
    }

    @Override
    public int compare(Viewer viewer, TreePath parentPath, Object e1, Object e2) {
	// The inherited path-aware compare falls back to the two-element compare above for elements in
	// the same category.
	return super.compare(viewer, parentPath, e1, e2);
    }

    @Override
    public boolean isSorterProperty(TreePath parentPath, Object element, String property) {
	return super.isSorterProperty(parentPath, element, property);
    }

    @Override
    public void sort(Viewer viewer, TreePath parentPath, Object[] elements) {
	super.sort(viewer, parentPath, elements);
    }
}
