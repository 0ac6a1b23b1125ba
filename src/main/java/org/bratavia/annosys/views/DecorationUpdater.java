/*
 * Turns a validation IStatus into the text and icon of a data-binding control decoration. The
 * description text is the status message unchanged, while the image is replaced with a standard
 * field decoration icon chosen by severity. Both overrides first dump the status fields to the
 * debug log through debugStatus.
 */
package org.bratavia.annosys.views;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.databinding.fieldassist.ControlDecorationUpdater;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A DecorationUpdater provides the default behavior needed for
 * control decorations. The updater translates the provided
 * {@link IStatus} from the validators into message text and associated image
 * based upon its severity.
 * 
 */
public class DecorationUpdater extends ControlDecorationUpdater {

	// Required class debugging attributes
	final static Logger logger = LoggerFactory.getLogger(DecorationUpdater.class);

	/**
	 * Constructor for a DecorationUpdater.
	 */
	public DecorationUpdater() {
		logger.debug("DefaultControlDecorationUpdater()");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.databinding.fieldassist.ControlDecorationUpdater# getDescriptionText(org.eclipse.core.runtime.IStatus)
	 */
	protected String getDescriptionText(IStatus status) {
		logger.debug("getDescriptionText({})", status);
		debugStatus(status);
		// The message is returned as is, without plugin id or code, so the children of a
		// multi-status add nothing to the text.
		String result = status.getMessage();
		logger.debug("getDescriptionText().returns {}", result);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.databinding.fieldassist.ControlDecorationUpdater#getImage
	 * (org.eclipse.core.runtime.IStatus)
	 */
	@Override
	protected Image getImage(IStatus status) {
		logger.debug("getImage({})", status);
		debugStatus(status);
		// The superclass image is the fallback, kept when none of the checks below match.
		Image result = super.getImage(status);
		// The checks are separate ifs, so if more than one matched, the last one would win.
		// IStatus.matches tests the severity against a bit mask. A CANCEL status gets the error
		// quick-fix icon rather than the plain error icon.
		if (status.matches(IStatus.CANCEL))
		{
			logger.debug("getImage().status matches CANCEL");
			result = FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR_QUICKFIX)
				.getImage();
		}
		if (status.matches(IStatus.ERROR))
		{
			logger.debug("getImage().status matches ERROR");
			result = FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
				.getImage();
		}
		if (status.matches(IStatus.INFO))
		{
			logger.debug("getImage().status matches INFO");
			result = FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION)
				.getImage();
		}
		if (status.matches(IStatus.OK))
		{
			logger.debug("getImage().status matches OK");
			result = FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_CONTENT_PROPOSAL)
				.getImage();
		}
		// Example: a WARNING status skips every earlier branch and ends here with the standard
		// warning icon.
		if (status.matches(IStatus.WARNING))
		{
			logger.debug("getImage().status matches WARNING");
			result = FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_WARNING)
				.getImage();
		}
		logger.debug("getImage().returns {}", result);
		return result;
	}
	
	/**
	 * Package-private helper that only logs. It calls getClass and getChildren, so status must be
	 * non-null.
	 */
	void debugStatus(IStatus status) {
		logger.debug("status.getClass()={}", status.getClass().getName());
		logger.debug("status.getChildren()={}", status.getChildren());
		logger.debug("status.getCode()={}", status.getCode());
		logger.debug("status.getMessage()={}", status.getMessage());
		logger.debug("status.getPlugin()={}", status.getPlugin());
		logger.debug("status.getSeverity()={}", status.getSeverity());
		logger.debug("status.isMultiStatus()={}", status.isMultiStatus());
		logger.debug("status.isOK()={}", status.isOK());	
	}
}
