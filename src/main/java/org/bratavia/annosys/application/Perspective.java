/*
 * Defines the default perspective, whose initial layout only makes the editor area visible and
 * adds no views or folders around it.
 */
package org.bratavia.annosys.application;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {
    public static final String ID = "org.bratavia.annosys.application.perspective"; //$NON-NLS-1$

    public Perspective() {
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
     */
    
    public void createInitialLayout(IPageLayout layout) {
        layout.getEditorArea();
        layout.setEditorAreaVisible(true);
    }

}
