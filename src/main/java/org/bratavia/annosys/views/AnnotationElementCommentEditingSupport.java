/*
 * Editing support for the comment column, passing the viewer and editor input to
 * AnnotationElementEditingSupport and adding no behaviour of its own; its constructor is
 * package-private, so only this package creates it.
 */
package org.bratavia.annosys.views;

import org.eclipse.jface.viewers.ColumnViewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnotationElementCommentEditingSupport extends AnnotationElementEditingSupport {

	private static final long serialVersionUID = -8977473380747358623L;
	static final Logger logger = LoggerFactory.getLogger(AnnotationElementCommentEditingSupport.class);

	AnnotationElementCommentEditingSupport(ColumnViewer columnViewer,
			AnnotationEditorInput editorInput) {
		super(columnViewer, editorInput);
	}

}
