package org.bratavia.annosys.views;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The page of an {@link AnnotationView}: the metadata of the record and the annotation, the
 * general comment and the annotated elements, none of them editable.
 * 
 * @see CurationAnnotationViewPage
 */
public class AnnotationViewPage extends AnnotationEditorPart {

	/** Generated serial id. */
	private static final long serialVersionUID = -1139213616939563004L;

	/** Slf4j Logger. */
	static final Logger logger = LoggerFactory.getLogger(AnnotationViewPage.class);

	/**
	 * This view shows no selector panel, so the override intentionally creates nothing.
	 */
	@Override
	protected void createSelectorComposite() {
		// no selectors to be created
	}

	/**
	 * The annotated elements are listed in a read-only table. The general comment cannot be edited
	 * and the private comment, which is not stored with the annotation, is hidden.
	 */
	@Override
	protected void createAnnotationEditorComposite() {
		// The elements are listed in a table here, while the XML page shows them in a tree.
		setAnnotationEditorComposite(new AbstractAnnotationEditorComposite(getExpandBar(), this) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void createViewer() {
				setAnnotationColumnViewerComposite(new AnnotationTableViewerComposite(getExpandBar(), getEditorPage()));
				getAnnotationColumnViewerComposite().makeExpandable(getExpandBar(), null, true);
			}

			@Override
			protected String getExpandItemText() {
				return Messages.getLabel("AnnotationEditorComposite", "ExpandItemText"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});
		AnnotationCommentComposite commentComposite = getAnnotationEditorComposite().getAnnotationCommentComposite();
		// getAnnotationEditorComposite() returns the composite set just above, so these settings
		// must stay after that call.
		commentComposite.setVisible(commentComposite.getPrivateComment(), false);
		commentComposite.getGeneralComment().setEnabled(false);
		commentComposite.refresh();
		getAnnotationEditorComposite().makeExpandable(getExpandBar(), null, true);
		// The page itself listens for resizes of the editor composite.
		getAnnotationEditorComposite().addControlListener(this);
	}
}
