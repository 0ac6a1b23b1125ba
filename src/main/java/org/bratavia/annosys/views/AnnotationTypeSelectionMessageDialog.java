package org.bratavia.annosys.views;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks what becomes of the unsaved annotation when another annotation type is chosen: publish,
 * preserve or discard it. open() returns the index of the chosen button.
 */
public class AnnotationTypeSelectionMessageDialog extends MessageDialog {

	private static final long serialVersionUID = -4517296353404727406L;

	/**
	 * Indexes into dialogButtonLabels; preserving is the default.
	 */
	public final static int PUBLISH_BUTTON_ID = 0;
	/**
	 * These indexes must match the order of dialogButtonLabels.
	 */
	public final static int PRESERVE_BUTTON_ID = 1;
	public final static int DISCARD_BUTTON_ID = 2;

	/**
	 * The labels are read once when the class loads and then shared by every dialog.
	 */
	public final static String dialogTitle = Messages.getLabel("AnnotationTypeSelectionMessageDialog", "Title");
	/**
	 * The dialog shows no image.
	 */
	public final static Image dialogImage = null;
	public final static String dialogMessage = Messages.getLabel("AnnotationTypeSelectionMessageDialog", "Message");
	public final static String[] dialogButtonLabels = { Messages.getLabel("AnnotationTypeSelectionMessageDialog", "PublishButton"),
														 Messages.getLabel("AnnotationTypeSelectionMessageDialog", "PreserveButton"),
														 Messages.getLabel("AnnotationTypeSelectionMessageDialog", "DiscardButton")
													   };

	public AnnotationTypeSelectionMessageDialog(Shell parentShell) {
		// Preserve is the default button; closing the window returns SWT.DEFAULT, which matches
		// none of the IDs.
		super(parentShell, dialogTitle, dialogImage, dialogMessage, MessageDialog.QUESTION, dialogButtonLabels, PRESERVE_BUTTON_ID);
	}
}
