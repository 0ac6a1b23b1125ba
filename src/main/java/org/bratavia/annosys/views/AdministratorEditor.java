/*
 * Multi-page Eclipse editor with a single page, an AuthStorePage, which createPages adds, titles
 * from a localized label and registers as a page-changed listener. A page-creation failure is
 * shown in an error dialog instead of being thrown. The AuthStore is fetched lazily from its
 * singleton, saving only logs, save-as is disabled, and the dirty state is a plain flag set
 * through updateDirty.
 */
package org.bratavia.annosys.views;

import org.bratavia.annosys.models.AuthStore;
import org.bratavia.annosys.models.AuthStoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdministratorEditor extends MultiPageEditorPart {

    /**
     * Generated serial number.
     */
    private static final long serialVersionUID = -4359963863796734608L;

    static final Logger logger = LoggerFactory.getLogger(AdministratorEditor.class);

    /**
     * The MultiPageEditorPart id.
     */
    public static final String ID = "org.bratavia.annosys.views.AdministratorEditor";

    private AuthStore authStore;

    private AuthStorePage authStorePage;

    private boolean isDirty = false;

    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        logger.debug("init({}, {})", site, input);
        // The workbench calls init before createPages, so the input stored here is what
        // getEditorInput hands to the new page.
        setSite(site);
        setInput(input);

    }

    /**
     * Creates any pages of the form editor
     */
    protected void createPages() {
        logger.debug("createPages()");
        try {
            createAuthStorePage();

            if (getAuthStorePage() != null) {
                addPageChangedListener(getAuthStorePage());
            }

        } catch (PartInitException e) {
            ErrorDialog.openError(getSite().getShell(), "Error creating page editor", null, e.getStatus());
        }
    }

    /**
     * Create the AuthStorePage.
     */
    void createAuthStorePage() throws PartInitException {
        setAuthStorePage(new AuthStorePage());
        // addPage returns the new page's index, which setPageText needs to label the tab.
        int index = addPage(getAuthStorePage(), this.getEditorInput());
        setPageText(index, Messages.getLabel("AuthStorePage", "PageText"));
    }

    public AuthStore getAuthStore() throws AuthStoreException {
        // The instance is fetched once and cached; an AuthStoreException from getInstance
        // propagates to the caller and leaves the field null, so the next call tries again.
        if (authStore == null) {
            setAuthStore(AuthStore.getInstance());
        }
        return authStore;
    }

    protected void setAuthStore(AuthStore authStore) {
        this.authStore = authStore;
    }

    public AuthStorePage getAuthStorePage() {
        return authStorePage;
    }

    protected void setAuthStorePage(AuthStorePage authStorePage) {
        this.authStorePage = authStorePage;
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        logger.debug("doSave({})", monitor);
    }

    /*
     * (non-Javadoc) Method declared on EditorPart.
     */
    public void doSaveAs() {
    }

    /*
     * (non-Javadoc) Method declared on EditorPart.
     */
    public boolean isSaveAsAllowed() {
        return false;
    }

    /**
     * Returns if the editor is dirty or not.
     */
    public boolean isDirty() {
        return isDirty;
    }

    public void updateDirty(boolean dirty) {
        // The flag changes only on a real transition, but PROP_DIRTY is fired on every call, so
        // listeners re-read isDirty even when nothing changed.
        if (isDirty() != dirty) {
            isDirty = dirty;
        }
        firePropertyChange(IEditorPart.PROP_DIRTY);
    }

}
