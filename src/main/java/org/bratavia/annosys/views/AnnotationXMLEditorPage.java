package org.bratavia.annosys.views;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ExpandBar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The XML page of an {@link AnnotationEditor}: the record as an XML tree whose elements are
 * annotated in place, with a bar above it to add a schema element to the record or to find one
 * in the tree.
 * 
 * @see XMLTreeViewerComposite
 * @see XSDElementSelectorComposite
 */
public class AnnotationXMLEditorPage extends AnnotationEditorPart {

	private static final long serialVersionUID = 6390183393567567412L;

	static final Logger logger = LoggerFactory.getLogger(AnnotationXMLEditorPage.class);

	/**
	 * This is set only in createTopBar. selectionChanged and refresh use it without a check, so
	 * they must not run before the top bar is built.
	 */
	private XSDElementSelectorComposite xsdElementSelectorComposite;

	/**
	 * The element selector stays above the scrolled page.
	 */
	@Override
	protected void createTopBar(Composite parent) {
		xsdElementSelectorComposite = new XSDElementSelectorComposite(parent, this);
	}

	/**
	 * The editor shows the XML tree and the general comment; the private comment, which goes with
	 * the publication, is entered on the form page.
	 */
	@Override
	protected void createAnnotationEditorComposite() {
		setAnnotationEditorComposite(new AbstractAnnotationEditorComposite(getExpandBar(), this) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void createViewer() {
				setAnnotationColumnViewerComposite(new XMLTreeViewerComposite(getExpandBar(), getEditorPage()));
				getAnnotationColumnViewerComposite().makeExpandable(getExpandBar(), null, true);
			}

			/**
			 * The tree keeps the height of all its rows, so the bar scrolls when it is taller.
			 */
			@Override
			protected void createExpandBar() {
				setExpandBar(new ExpandBar(this, SWT.V_SCROLL));
				GridDataFactory.fillDefaults().grab(true, true).applyTo(getExpandBar());
				// The composite itself listens for items being expanded or collapsed.
				getExpandBar().addExpandListener(this);
			}

			@Override
			protected String getExpandItemText() {
				return Messages.getLabel("AnnotationEditorComposite", "ExpandItemText"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});
		AnnotationCommentComposite commentComposite = getAnnotationEditorComposite().getAnnotationCommentComposite();
		// Only the private comment is hidden here. The general comment stays editable, unlike on
		// the read-only view page.
		commentComposite.setVisible(commentComposite.getPrivateComment(), false);
		getAnnotationEditorComposite().makeExpandable(getExpandBar(), null, true);
		getAnnotationEditorComposite().addControlListener(this);
	}

	/**
	 * The element selector can add elements once an annotation exists.
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// The page's own handling comes first, and the selector then gets the same event.
		super.selectionChanged(event);
		xsdElementSelectorComposite.selectionChanged(event);
	}

	@Override
	public void refresh() {
		super.refresh();
		// After a refresh, the current annotation type selection is sent to the selector as a new
		// event, so the selector matches the page without the user selecting anything.
		xsdElementSelectorComposite.selectionChanged(new SelectionChangedEvent(getAnnotationTypeSelectorComposite(), getAnnotationTypeSelectorComposite().getSelection()));
	}
}
