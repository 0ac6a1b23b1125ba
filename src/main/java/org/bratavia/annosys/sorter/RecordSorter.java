/*
 * Tree viewer sorter that orders Record elements by scientific name. The path-aware overrides log
 * each call at warn level and delegate to TreePathViewerSorter.
 */
package org.bratavia.annosys.sorter;

import org.bratavia.annosys.models.Record;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreePathViewerSorter;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordSorter extends TreePathViewerSorter {
    private static final long serialVersionUID = 1762492362608769769L;
    static final Logger logger = LoggerFactory.getLogger(RecordSorter.class);

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
	Record rec1 = (Record)e1;
	Record rec2 = (Record)e2;
	// String.compareTo orders by UTF-16 code unit, so the order is case-sensitive: "Zea" sorts
	// before "abies". A null scientific name on either record throws NullPointerException.
	return rec1.getScientificName().compareTo(rec2.getScientificName());
    }

    @Override
    public int category(TreePath parentPath, Object element) {
RecordSorter.logger.warn("category( " + parentPath + ", " + element + " )");
	return super.category(parentPath, element);
    }

    @Override
    public int compare(Viewer viewer, TreePath parentPath, Object e1, Object e2) {
RecordSorter.logger.warn("compare( " + viewer + parentPath + ", " + ", " + e1 + ", "+ e2 + " )");
	// The inherited compare falls back to the name comparison above for elements in the same
	// category.
	return super.compare(viewer, parentPath, e1, e2);
    }

    @Override
    public boolean isSorterProperty(TreePath parentPath, Object element, String property) {
RecordSorter.logger.warn("isSorterProperty( " + parentPath + ", " + element + ", " + property + " )");
	return super.isSorterProperty(parentPath, element, property);
    }

    @Override
    public void sort(Viewer viewer, TreePath parentPath, Object[] elements) {
RecordSorter.logger.warn("sort( " + viewer + ", " + parentPath + ", " + elements + " )");
	super.sort(viewer, parentPath, elements);
    }

}
