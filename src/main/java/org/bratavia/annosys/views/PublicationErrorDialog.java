package org.bratavia.annosys.views;

import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.GUIDException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * Tells that an annotation could not be published, naming its GUID.
 */
public class PublicationErrorDialog extends MessageDialog {

	private static final long serialVersionUID = 5218630853950233094L;

	/**
	 * This is the index of the only button, which is also the default button.
	 */
	public final static int OK_BUTTON_ID = 0;

	/**
	 * These texts are looked up once, when the class is first loaded, and every dialog shares
	 * them.
	 */
	public final static String dialogTitle = Messages.getLabel("PublicationErrorDialog", "Title");
	public final static Image dialogImage = null;
	public final static String dialogMessage = Messages.getLabel("PublicationErrorDialog", "Message");
	public final static String[] dialogButtonLabels = { Messages.getLabel("PublicationErrorDialog", "OKButton") };

	/**
	 * The message is a format string filled with the GUID of the annotation.
	 */
	public PublicationErrorDialog(Shell parentShell, Annotation annotation) throws GUIDException {
		// The message needs one format slot for the GUID triple. A GUIDException from getGUID
		// stops the dialog before it is built.
		super(parentShell, dialogTitle, dialogImage, String.format(dialogMessage, annotation.getGUID().getTriple()), MessageDialog.ERROR, dialogButtonLabels, OK_BUTTON_ID);
	}
}
