/*
 * A single-line text field for typing an XML selector, with completions drawn from the schema of
 * the editor input. Each accepted proposal replaces the field's whole text, and getSelector()
 * wraps whatever text is present in a new XMLSelector on each call.
 */
package org.bratavia.annosys.views;

import org.bratavia.annosys.models.ElementSelector;
import org.bratavia.annosys.models.XMLSelector;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XSDElementSelector extends Text implements KeyListener {
	private static final long serialVersionUID = -740318967659715877L;
	
	final static Logger logger = LoggerFactory.getLogger(XSDElementSelector.class);

	/**
	 * @wbp.parser.constructor
	 **/
	public XSDElementSelector(Composite parent, IEditorInput editorInput) {
		super(parent, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL);
		
		XSDSchemaContentProposalProvider xsdSchemaContentProposalProvider = new XSDSchemaContentProposalProvider(editorInput);
		// With no trigger keystroke and no activation characters given, JFace opens the proposal
		// popup as the user types any character.
		ContentProposalAdapter  contentProposalAdapter = new ContentProposalAdapter(this, new TextContentAdapter(), xsdSchemaContentProposalProvider, null, null);
		
		// REPLACE means an accepted proposal overwrites the full text instead of being inserted at
		// the caret.
		contentProposalAdapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		logger.debug("keyReleased(" + e.toString() + ")");
		
		String selectorStr = "";
		
		// Empty text is left untouched; otherwise the current text is written back unchanged.
		if(this.getText().length() > 0){
			
			String text = this.getText();
			
			logger.debug("text=" + text + " e.character=" + e.character);
			
			selectorStr = text;
			
			this.setText(selectorStr);
		}
		
		
	}

	public ElementSelector getSelector(){
		// No validation here: any text, even a partial entry, becomes a selector.
		XMLSelector result = new XMLSelector(this.getText());
		
		logger.debug("getSelector() returns " + result);
		
		return result;
	}
}
