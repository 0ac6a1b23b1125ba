/*
 * A tree content provider for a history view in which every query logs its argument and then
 * reports no elements, no children and no parent. dispose and inputChanged hold no state and do
 * nothing.
 */
package org.bratavia.annosys.views;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HistoryContentProvider implements ITreeContentProvider {
	final static Logger logger = LoggerFactory.getLogger(HistoryContentProvider.class);

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	@Override
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		// Returns null rather than an empty array, so the viewer receives no top-level elements.
		logger.debug("getElements( "+inputElement+" )");
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	@Override
	public Object[] getChildren(Object parentElement) {
		logger.debug("getChildren( "+parentElement+" )");
		if (parentElement instanceof String) {
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	@Override
	public Object getParent(Object element) {
		logger.debug("getParent( "+element+" )");
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	@Override
	public boolean hasChildren(Object element) {
		logger.debug("hasChildren( "+element+" )");
		// hasChildren reuses getChildren, so it returns true only when that returns a non-empty
		// array. With null from getChildren, every element counts as a leaf.
		Object[] children = getChildren(element);
		if (children != null && children.length > 0) {
			return true;
		} else {
			return false;
		}  
	}
}
