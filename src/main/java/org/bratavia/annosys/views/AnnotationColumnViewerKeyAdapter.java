/*
 * Handles key presses on the annotation column viewer. Enter opens the cell editor on the selected
 * node in the column titled "AnnotatedValue". Ctrl+C and Ctrl+V are only logged, and other
 * unmodified keys go to the default KeyAdapter handling. The viewer and its column titles are read
 * through the composite passed to the constructor, so it must be set before any key event arrives.
 */
package org.bratavia.annosys.views;

import org.bratavia.annosys.xml.XMLNavigatorException;
import org.bratavia.annosys.xml.XMLNode;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * KeyAdapter for {@link AnnotationColumnViewerComposite AnnotationColumnViewerComposite}, provides keyboard events for the CellEditor
 */
public class AnnotationColumnViewerKeyAdapter extends KeyAdapter {
	private static final long serialVersionUID = 8042478959288869729L;
	static final Logger logger=LoggerFactory.getLogger(AnnotationColumnViewerKeyAdapter.class);	
AnnotationColumnViewerComposite composite;
public AnnotationColumnViewerKeyAdapter(AnnotationColumnViewerComposite composite) {
	super();
	setComposite(composite);
}

public void keyPressed(KeyEvent e) {
	logger.debug(new StringBuilder("keyPressed( ").append(e.toString()).append(").getSource()=").append(e.getSource().getClass().getSimpleName()).toString());
	if (e.keyCode==SWT.CR) {			
		// Enter starts editing the annotated value of the selected element
		XMLNode selectedElement = (XMLNode) ((IStructuredSelection) getComposite().getColumnViewer().getSelection()).getFirstElement();
		// An empty selection gives a null first element, and the key is then ignored.
		if (selectedElement==null) {
			return;
		}
		// getSelector may throw. The exception only spoils this debug line, and editing still goes
		// ahead.
		try {
			logger.debug(new StringBuilder("keyPressed( ").append(e.toString()).append(") selectedElement=").append(selectedElement.getSelector()).append("(").append(selectedElement).append(")").toString());
		} catch (XMLNavigatorException e1) {
			e1.printStackTrace();
		}
		// The column index is the position of "AnnotatedValue" in getColumnTitles, so that list
		// must follow the viewer's column order.
		getComposite().getColumnViewer().editElement(selectedElement, getComposite().getColumnTitles().indexOf("AnnotatedValue"));
		
	} else {
		// The stateMask must equal SWT.CTRL alone, so Ctrl+Shift+C goes to the else branch. Ctrl
		// with any other key lands in the empty default case and never reaches super.
		if (e.stateMask==SWT.CTRL) {
			switch (e.keyCode) {
				case 'c' :
					logger.debug("keyPressed( CTRL-C)");
					break;
				case 'v' :
					logger.debug("keyPressed( CTRL-V)");
					break;
				default : {
				}
			}
		} else {
			super.keyPressed(e);
		}
	}
}

public void keyReleased(KeyEvent e) {
		logger.debug(new StringBuilder("keyReleased( ").append(e.toString()).append(").getSource()=").append(e.getSource().getClass().getSimpleName()).toString());
		super.keyReleased(e);
	}
public AnnotationColumnViewerComposite getComposite() {
	return composite;
}

protected void setComposite(AnnotationColumnViewerComposite composite) {
	this.composite = composite;
}
}
