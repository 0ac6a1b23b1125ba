/*
 * Feeds the search result tree. Record roots come first, then the annotations on each record, then
 * the annotations that reference those annotations. The constructor fixes a map of records by
 * GUID. Each inputChanged regroups the new annotation list by record GUID. getElements and
 * getChildren read those groups to build roots and children.
 */
package org.bratavia.annosys.views.search;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.GUID;
import org.bratavia.annosys.models.GUIDException;
import org.bratavia.annosys.models.Record;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>ITreeContentProvider</code> for the TreeView of the AnnotationSearchView.
 */
public class AnnotationSearchContentProvider implements ITreeContentProvider {
	private static final long serialVersionUID = -2711734240983261797L;

	public static Logger logger = LoggerFactory.getLogger(AnnotationSearchContentProvider.class);

	/**
	 * Annotations of the current input, grouped by the GUID of their record. The map is replaced
	 * on every inputChanged.
	 */
	private Map<GUID, Set<Annotation>> annotations;
	/**
	 * Records from the constructor, keyed by record GUID. They supply the root record for each
	 * group of annotations.
	 */
	private Map<GUID, Record> records;

	public AnnotationSearchContentProvider(List<Record> recordList) {
		annotations = new HashMap<GUID, Set<Annotation>>();

		records = new HashMap<GUID, Record>();
		for (Record r : recordList) {
			records.put(r.getRecordGUID(), r);
		}
	}

	/**
	 * 
	 * This prevents duplication of <code>annotations</code>, if multiple results containing the same <code>annotations</code> are returned from the <code>inputElement</code>.
	 * 
	 * @param annotationList
	 *            The <code>List</code> of <code>Annotations</code>
	 */
	private void groupByRecord(List<Annotation> annotationList) {
		if (annotationList != null) {
			for (Annotation annotation : annotationList) {
				try {
					// Fetches or creates this record's set. The HashSet keeps an annotation that
					// is returned twice only once.
					Set<Annotation> set = annotations.get(annotation.getRecord().getRecordGUID());
					if (set == null) {
						set = new HashSet<Annotation>();
					}
					if (!set.contains(annotation)) {
						set.add(annotation);
					}
					annotations.put(annotation.getRecord().getRecordGUID(), set);
				} catch (GUIDException e) {
					// An annotation whose record GUID cannot be read is logged and left out of
					// every group, and the loop goes on with the rest.
					logger.error("AnnotationSearchContenProvider(" + annotationList + "):Error getting recordGUID", e);
				}

			}
		}
	}

	@Override
	public void dispose() {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Starts from an empty map so that groups from an earlier search do not carry over.
		// newInput must be a List of Annotation, and a null input leaves the tree empty.
		this.annotations = new HashMap<GUID, Set<Annotation>>();
		this.groupByRecord((List<Annotation>) newInput);
	}

	/**
	 * Builds one root per record that has annotations; when its GUID is absent from the record list,
	 * the record of one of its annotations is used.
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		// Ignores inputElement and builds roots from the groups filled by inputChanged, in the
		// HashMap's key order.
		Set<GUID> set = annotations.keySet();
		List<SearchResultRecord> result = new LinkedList<SearchResultRecord>();
		for (GUID g : set) {
			List<Annotation> l = new LinkedList<Annotation>(annotations.get(g));
			Record r = records.get(g);
			// groupByRecord stores a set only after adding an annotation to it, so get(0) is in
			// range. If that annotation's record cannot be read, the root is built with a null
			// record.
			if (r == null) {
				try {
					r = l.get(0).getRecord();
				} catch (GUIDException e) {
					logger.error("getElements(" + inputElement + "):Error getting record", e);
				}
			}
			result.add(new SearchResultRecord(r, l));
		}
		return result.toArray();
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		logger.debug("parent: " + parentElement);
		if (parentElement != null) {
			if (parentElement instanceof SearchResultRecord) {
				// A record root's children are its grouped annotations. An annotation's children
				// are the annotations that reference it, which can nest to any depth.
				return annotations.get(((SearchResultRecord) parentElement).getRecord().getRecordGUID()).toArray();
			}
			if (parentElement instanceof Annotation) {
				return ((Annotation) parentElement).listReferencingAnnotations().toArray();
			}
			logger.error("ich erwarte nicht, dass das hier aufgerufen wird");
			logger.error("getChildren(): Unsupported parentElement " + parentElement.toString());
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		Object result = null;
		if (element instanceof Annotation) {
			try {
				// Returns the matching record from the constructor's list. It returns null if none
				// matches or if the GUID cannot be read.
				result = records.get(((Annotation) element).getRecordTripleGUID());
			} catch (GUIDException e) {
				logger.error("getParent(" + element + "):Error getting recordGUID", e);
			}
		}
		return result;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Record roots always report children, since each is built from a non-empty set. An
		// annotation has children only when other annotations reference it.
		if (element instanceof SearchResultRecord)
			return true;
		if (element instanceof Annotation) {
			Annotation annotation = (Annotation) element;
			return !annotation.listReferencingAnnotations().isEmpty();
		}
		return false;
	}

}
