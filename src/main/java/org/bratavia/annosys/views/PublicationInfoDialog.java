package org.bratavia.annosys.views;

import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.GUIDException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * Tells that an annotation has been published, naming its GUID.
 */
public class PublicationInfoDialog extends MessageDialog {

	private static final long serialVersionUID = -2309516497617458166L;

	/**
	 * This is the index of the only button, which is also the default button.
	 */
	public final static int OK_BUTTON_ID = 0;

	/**
	 * These texts are looked up once, when the class is first loaded, and every dialog shares
	 * them.
	 */
	public final static String dialogTitle = Messages.getLabel("PublicationInfoDialog", "Title");
	public final static Image dialogImage = null;
	public final static String dialogMessage = Messages.getLabel("PublicationInfoDialog", "Message");
	public final static String[] dialogButtonLabels = { Messages.getLabel("PublicationInfoDialog", "OKButton") };

	/**
	 * The message is a format string filled with the GUID of the annotation.
	 */
	public PublicationInfoDialog(Shell parentShell, Annotation annotation) throws GUIDException {
		// The message needs one format slot for the GUID triple. A GUIDException from getGUID
		// stops the dialog before it is built.
		super(parentShell, dialogTitle, dialogImage, String.format(dialogMessage, annotation.getGUID().getTriple()), MessageDialog.INFORMATION, dialogButtonLabels, OK_BUTTON_ID);
	}
}
