package org.bratavia.annosys.views;

import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The content of a {@code CurationAnnotationEditor}.
 * 
 * This composite consists of an ExpandBar with two ExpandItems. One ExpandItem
 * contains a {@code CurationAnnotationCommentComposite}, and the second ExpandItem contains a
 * {@code CurationAnnotationTableViewerComposite}.
 * 
 * @see org.bratavia.annosys.views.AbstractAnnotationEditorComposite
 * @see org.bratavia.annosys.views.AnnotationEditorPart
 * @see org.bratavia.annosys.views.CurationAnnotationCommentComposite
 * @see org.bratavia.annosys.views.CurationAnnotationTableViewerComposite
 */
public class CurationAnnotationEditorComposite extends AbstractAnnotationEditorComposite {

    private static final long serialVersionUID = 485492395895985064L;
    final static Logger logger = LoggerFactory.getLogger(CurationAnnotationEditorComposite.class);


    /**
     * Constructor
     * @param parent {@code Composite}; the parent of this composite
     * @param editorPart the part of the editor this composite is in
     */
    public CurationAnnotationEditorComposite(final Composite parent, final AnnotationEditorPart editorPart) {
        super(parent, editorPart);
    }

    /**
     * createCommentComposite( ) {@inheritDoc}
     */
    @Override
    protected void createCommentComposite(){
        // The comment composite is placed inside the shared expand bar and is bound to the same
        // editor page as the viewer.
        setAnnotationCommentComposite(new CurationAnnotationCommentComposite(getExpandBar(), getEditorPage()));
        // The comment composite gets its own item in the expand bar.
        getAnnotationCommentComposite().makeExpandable( getExpandBar(), null, true);
    };

    /**
     * sets up the composite to show the viewer for the curation annotation
     */
    @Override
    protected void createViewer(){
        // The curated elements are shown in a table, and its composite gets the second item of the
        // expand bar.
        setAnnotationColumnViewerComposite(new CurationAnnotationTableViewerComposite(getExpandBar(), getEditorPage()));
        getAnnotationColumnViewerComposite().makeExpandable(getExpandBar(), null, true);
    }
}
