/*
 * Tree viewer sorter for history entries. Its element comparison returns 1 for every pair, and its
 * path-aware methods log each call at warn level before delegating to TreePathViewerSorter.
 */
package org.bratavia.annosys.sorter;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreePathViewerSorter;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HistorySorter extends TreePathViewerSorter {
    private static final long serialVersionUID = 5492576349448227910L;
    static final Logger logger = LoggerFactory.getLogger(HistorySorter.class);

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
	// Returns 1 whatever the elements are, even when both are the same object.
	return 1;
    }

    @Override
    public int category(TreePath parentPath, Object element) {
// Logs at warn level on every call, so sorting a tree writes one entry per category lookup,
// comparison and sort.
HistorySorter.logger.warn("category( " + parentPath + ", " + element + " )");
	return super.category(parentPath, element);
    }

    @Override
    public int compare(Viewer viewer, TreePath parentPath, Object e1, Object e2) {
HistorySorter.logger.warn("compare( " + viewer + parentPath + ", " + ", " + e1 + ", "+ e2 + " )");
	return super.compare(viewer, parentPath, e1, e2);
    }

    @Override
    public boolean isSorterProperty(TreePath parentPath, Object element, String property) {
HistorySorter.logger.warn("isSorterProperty( " + parentPath + ", " + element + ", " + property + " )");
	return super.isSorterProperty(parentPath, element, property);
    }

    @Override
    public void sort(Viewer viewer, TreePath parentPath, Object[] elements) {
HistorySorter.logger.warn("sort( " + viewer + ", " + parentPath + ", " + elements + " )");
	// The elements array appears in the message by its identity string, not by its contents.
	super.sort(viewer, parentPath, elements);
    }

}
