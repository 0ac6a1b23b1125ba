/*
 * Content proposal provider for an annotation editor input; getProposals returns null whatever the
 * contents and position, so the input stored here is not consulted by it.
 */
package org.bratavia.annosys.views;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.ui.IEditorInput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnotationEditorInputContentProposalProvider implements
		IContentProposalProvider {
	
	private static final long serialVersionUID = 8743436297336984129L;
	static final Logger logger = LoggerFactory.getLogger(AnnotationEditorInputContentProposalProvider.class);
	
	private AnnotationEditorInput editorInput;
	
	public AnnotationEditorInputContentProposalProvider(IEditorInput editorInput) {
		super();
		// The cast requires an AnnotationEditorInput; any other IEditorInput throws
		// ClassCastException here.
		setEditorInput((AnnotationEditorInput) editorInput);
	}
	
	@Override
	public IContentProposal[] getProposals(String contents, int position) {
		IContentProposal[] result = null;
		
		return result;
	}

	public AnnotationEditorInput getEditorInput() {
		return editorInput;
	}

	protected void setEditorInput(AnnotationEditorInput editorInput) {
		this.editorInput = editorInput;
	}

}
