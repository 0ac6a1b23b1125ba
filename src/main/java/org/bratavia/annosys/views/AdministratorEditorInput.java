/*
 * Editor input for the administration editor, tied to whatever AuthStore.getInstance() returns.
 * exists() reports whether that store can be obtained, and getAuthStore() hands it out. Name and
 * tooltip are empty, and no image, adapter or persistable element is offered.
 */
package org.bratavia.annosys.views;

import org.bratavia.annosys.models.AuthStore;
import org.bratavia.annosys.models.AuthStoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdministratorEditorInput implements IEditorInput {

	final Logger logger = LoggerFactory
			.getLogger(AdministratorEditorInput.class);

	public boolean exists() {
		boolean result = false;
		try {
			// A thrown AuthStoreException leaves result false, so exists() never propagates it.
			result = AuthStore.getInstance() != null;
		} catch (AuthStoreException e) {
			// no auth store available: the input does not exist
		}
		return result;
	}
	
	public AuthStore getAuthStore() throws AuthStoreException {
		// Unlike exists(), this lets AuthStoreException reach the caller.
		return AuthStore.getInstance();
	}

	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		return null;
	}

	public ImageDescriptor getImageDescriptor() {
		logger.debug("getImageDescriptor()");
		ImageDescriptor result = null;
		FrameworkUtil.getBundle(getClass());
		logger.debug("getImageDescriptor().returns " + result);
		// result is never reassigned, so the editor gets no image.
		return result;
	}

	@Override
	public String getName() {
		return "";
	}

	public IPersistableElement getPersistable() {
		// Returning null means the workbench does not persist this input between sessions.
		return null;
	}

	public String getToolTipText() {
		return "";
	}

}
