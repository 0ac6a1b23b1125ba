/*
 * Fills the expand bar of the editor composite with a table viewer of annotation types and sets
 * its input to the annotation's motivation. For a mass annotation the motivation comes from its
 * first contained annotation.
 */
package org.bratavia.annosys.views;

import org.bratavia.annosys.models.MassAnnotation;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnotationEditorComposite extends AbstractAnnotationEditorComposite {

	private static final long serialVersionUID = 485492395895985064L;
	
	static final Logger logger = LoggerFactory.getLogger(AnnotationEditorComposite.class);
	
	
	public AnnotationEditorComposite(Composite parent, AnnotationEditorPart editorPart) {
		super(parent, editorPart);
	}

	@Override
	protected void createCommentComposite() {
		// Only delegates, so the comment composite is built exactly as in the superclass.
		super.createCommentComposite();
	}

	@Override
    protected void createViewer() {
		logger.debug("createViewer()");
		
		this.setAnnotationColumnViewerComposite(new AnnotationTypeTableViewerComposite(this.getExpandBar(), this.getEditorPage()));
		this.getAnnotationColumnViewerComposite().makeExpandable(this.getExpandBar(), null, true);
		
		logger.debug("createViewer().getAnnotation()="+this.getAnnotation());
        // Without an annotation the viewer is created but gets no input.
        if (this.getAnnotation() != null) {
        	if (this.getAnnotation() instanceof MassAnnotation) {
        		// get(0) needs a mass annotation holding at least one annotation, and the first
        		// one stands for the motivation of all of them.
        		this.getAnnotationColumnViewerComposite().setInput(new StructuredSelection( ((MassAnnotation)this.getAnnotation()).getAnnotations().get(0).getMotivation() ));
        	}
        	else {
        		this.getAnnotationColumnViewerComposite().setInput(new StructuredSelection( this.getAnnotation().getMotivation() ));
            }
        }
    }
}
