package org.bratavia.annosys.views;

import org.bratavia.annosys.models.Annotation;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * Tells that an annotation is not removed because curation annotations refer to it.
 */
public class RemoveErrorDialog extends MessageDialog {

	private static final long serialVersionUID = 6237918042116452630L;

	public final static String dialogTitle = Messages.getLabel("RemoveErrorDialog", "Title");
	public final static Image dialogImage = null;
	/**
	 * Format string filled with the annotation's URI and the number of curation annotations.
	 */
	public final static String dialogMessage = Messages.getLabel("RemoveErrorDialog", "Message");
	public final static String[] dialogButtonLabels = { Messages.getLabel("RemoveErrorDialog", "OkButton") };

	public RemoveErrorDialog(Shell parentShell, Annotation annotation) {
		// The message is built once, here: the annotation's URI fills the first placeholder and
		// the count of curation annotations that refer to it fills the second. Button 0, the only
		// one, is the default.
		super(parentShell, dialogTitle, dialogImage, String.format(dialogMessage, annotation.getURI(),
				annotation.listReferencingCurationAnnotations().size()), MessageDialog.ERROR, dialogButtonLabels, 0);
	}
}
