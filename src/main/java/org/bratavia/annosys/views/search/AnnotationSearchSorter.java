/*
 * When no parent path is given, the inherited sorter ordering applies; otherwise both elements are
 * cast to Annotation and ordered by AnnotationUtils.compareByAnnotatedAt.
 */
package org.bratavia.annosys.views.search;

import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.util.AnnotationUtils;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreePathViewerSorter;
import org.eclipse.jface.viewers.Viewer;

public class AnnotationSearchSorter extends TreePathViewerSorter {

  @Override
  public int compare(Viewer viewer, TreePath parentPath, Object e1, Object e2) {
    if (parentPath == null)
      return super.compare(viewer, parentPath, e1, e2);
    else
      return AnnotationUtils.compareByAnnotatedAt((Annotation) e1, (Annotation) e2);
  }

}
