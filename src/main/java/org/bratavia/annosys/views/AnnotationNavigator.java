package org.bratavia.annosys.views;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.bratavia.annosys.commands.OpenEditorHandler;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.models.RecordStore;
import org.bratavia.annosys.sorter.AnnotationSorter;
import org.bratavia.annosys.sorter.RecordSorter;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Tree of the records in the record store (current versions) with their annotations, and below
 * an annotation the mass annotations that refer to it. A double click opens the selected records
 * (several records give the choice of a mass annotation) or annotation; the popup menu holds the
 * commands contributed to this view's id.
 */
public class AnnotationNavigator extends ViewPart {

	final static Logger logger = LoggerFactory.getLogger(AnnotationNavigator.class);

	public static final String ID = "org.bratavia.annosys.views.annotationNavigator";

	private TreeViewer treeViewer;

	@Override
	public void createPartControl(Composite parent) {
		treeViewer = new TreeViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		treeViewer.setContentProvider(new RecordContentProvider());
		treeViewer.setLabelProvider(new LabelProvider() {
			private static final long serialVersionUID = 1L;

			@Override
			public String getText(Object element) {
				if (element instanceof Record) {
					return ((Record) element).getName(RWT.getLocale());
				}
				return AnnotationLabelProvider.getName((Annotation) element);
			}
		});
		// Records by scientific name, annotations newest first.
		treeViewer.setComparator(new ViewerComparator() {
			private static final long serialVersionUID = 1L;
			private final RecordSorter recordSorter = new RecordSorter();
			private final AnnotationSorter annotationSorter = new AnnotationSorter();

			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				return e1 instanceof Record ? recordSorter.compare(viewer, e1, e2) : annotationSorter.compare(viewer, e1, e2);
			}
		});
		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// The event holds only the clicked item; the viewer holds all selected records.
				open((IStructuredSelection) treeViewer.getSelection());
			}
		});
		// The record store is listed anew on every refresh.
		treeViewer.setInput(RecordStore.getInstance());

		MenuManager menuManager = new MenuManager();
		menuManager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		treeViewer.getTree().setMenu(menuManager.createContextMenu(treeViewer.getTree()));
		getSite().registerContextMenu(menuManager, treeViewer);
		getSite().setSelectionProvider(treeViewer);
	}

	/**
	 * Opens the selected records in one editor input (a mass annotation when several are chosen), or
	 * else the first selected annotation.
	 */
	void open(IStructuredSelection selection) {
		logger.debug("open({})", selection);
		List<Record> records = new ArrayList<Record>();
		for (Object element : selection.toList()) {
			if (element instanceof Record) {
				records.add((Record) element);
			}
		}
		try {
			if (!records.isEmpty()) {
				OpenEditorHandler.openEditor(records, null, true, false);
			} else if (selection.getFirstElement() instanceof Annotation) {
				OpenEditorHandler.openEditor((List<Record>) null, (Annotation) selection.getFirstElement(), true, false);
			}
		} catch (ExecutionException e) {
			logger.error("open().Error opening editor", e);
		}
	}

	@Override
	public void setFocus() {
		treeViewer.getControl().setFocus();
	}

	public TreeViewer getCommonViewer() {
		return treeViewer;
	}

	/**
	 * Refreshes the navigator of the active page, if it is shown.
	 */
	public static void refresh() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null && window.getActivePage() != null) {
			AnnotationNavigator navigator = (AnnotationNavigator) window.getActivePage().findView(ID);
			if (navigator != null) {
				navigator.getCommonViewer().refresh();
			}
		}
	}

	/**
	 * Records of the record store as roots, a record's annotations as its children, and below them
	 * what AnnotationContentProvider gives.
	 */
	static class RecordContentProvider extends AnnotationContentProvider {

		private static final long serialVersionUID = 1L;

		@Override
		public Object[] getElements(Object inputElement) {
			Object[] result = {};
			try {
				result = ((RecordStore) inputElement).listRecords(true, false).toArray();
			} catch (SAXException | IOException | ParserConfigurationException e) {
				logger.error("getElements().Error listing records", e);
			}
			return result;
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof Record) {
				return ((Record) parentElement).listAnnotations().toArray();
			}
			return super.getChildren(parentElement);
		}

		@Override
		public boolean hasChildren(Object element) {
			return element instanceof Record || super.hasChildren(element);
		}
	}
}
