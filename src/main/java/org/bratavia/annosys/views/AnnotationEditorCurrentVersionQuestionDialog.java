/*
 * Question dialog asking whether to open the current record version or keep the historic one. open
 * returns the index of the pressed button, matching the two button constants, with the
 * current-version button as the default.
 */
package org.bratavia.annosys.views;

import org.bratavia.annosys.models.GUIDException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class AnnotationEditorCurrentVersionQuestionDialog extends MessageDialog {

	private static final long serialVersionUID = 3656298545207908616L;
	
	/**
	 * Both IDs equal the button positions in dialogButtonLabels, because MessageDialog returns the
	 * index of the pressed button.
	 */
	public final static int CURRENTVERSION_BUTTON_ID    = 0;
	public final static int HISTORICVERSION_BUTTON_ID = 1;
	
	/**
	 * Title, message and button labels are read from Messages once, when the class is loaded.
	 */
	public final static String dialogTitle = Messages.getLabel("AnnotationEditorCurrentVersionQuestionDialog", "Title");
	public final static Image dialogImage = null;
	public final static String dialogMessage = Messages.getLabel("AnnotationEditorCurrentVersionQuestionDialog", "Message");
	public final static String[] dialogButtonLabels = { Messages.getLabel("AnnotationEditorCurrentVersionQuestionDialog", "CurrentVersionButton"),
														 Messages.getLabel("AnnotationEditorCurrentVersionQuestionDialog", "HistoricVersionButton")
													   }; 
	
	public AnnotationEditorCurrentVersionQuestionDialog(Shell parentShell) throws GUIDException {
		// String.format runs with no arguments, so the message text must not contain format
		// specifiers that need arguments.
		super(parentShell, dialogTitle, dialogImage, String.format(dialogMessage), MessageDialog.QUESTION, dialogButtonLabels, CURRENTVERSION_BUTTON_ID);
    }
}
