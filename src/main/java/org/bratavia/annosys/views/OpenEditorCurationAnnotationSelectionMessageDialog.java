/*
 * Asks the user whether to edit the curation annotation or examine the annotation for a given
 * record. The static title, message and button labels are resolved once, when the class loads.
 * Each button's id is its index in dialogButtonLabels, and open() returns the id of the button
 * that was pressed.
 */
package org.bratavia.annosys.views;

import org.bratavia.annosys.models.Record;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class OpenEditorCurationAnnotationSelectionMessageDialog extends MessageDialog {

	private static final long serialVersionUID = 3656298545207908616L;

	/**
	 * Matches the index of the first label in dialogButtonLabels.
	 */
	public static final int EDITCURATIONANNOTATION_BUTTON_ID = 0;
	/**
	 * Matches the index of the second label, and is also passed to the superclass as the default
	 * button.
	 */
	public static final int EXAMINEANNOTATION_BUTTON_ID = 1;

	public static final String dialogTitle = //
			Messages.getLabel("OpenEditorCurationAnnotationSelectionMessageDialog", "Title");
	public static final Image dialogImage = null;
	public static final String dialogMessage = //
			Messages.getLabel("OpenEditorCurationAnnotationSelectionMessageDialog", "Message");
	public static final String[] dialogButtonLabels = { //
			Messages.getLabel("OpenEditorCurationAnnotationSelectionMessageDialog", "EditCurationAnnotationButton"), //
			Messages.getLabel("OpenEditorCurationAnnotationSelectionMessageDialog","ExamineAnnotationButton") //
	};

	public OpenEditorCurationAnnotationSelectionMessageDialog(Shell parentShell, Record record) {
		// The message is a format string filled with the record name in the RWT locale. The examine
		// button is the default.
		super(parentShell, dialogTitle, dialogImage, String.format(dialogMessage, record.getName(RWT.getLocale())), MessageDialog.QUESTION, dialogButtonLabels, EXAMINEANNOTATION_BUTTON_ID);
	}

}
