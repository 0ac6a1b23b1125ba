/*
 * Defines the search perspective: the editor area is shown, with a folder below it reserved for
 * the annotation search view. The view is not opened by this layout; the folder only marks where
 * it appears once opened.
 */
package org.bratavia.annosys.application;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

public class SearchPerspective implements IPerspectiveFactory {
    public static final String ID = "org.bratavia.annosys.application.perspective.search"; //$NON-NLS-1$

    public SearchPerspective() {
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
     */
    
    public void createInitialLayout(IPageLayout layout) {
        layout.getEditorArea();
        layout.setEditorAreaVisible(true);
        // For a BOTTOM split the reference part on top keeps the ratio, so the editor area keeps
        // 70% of the height and the folder gets the lower 30%.
        IPlaceholderFolderLayout folder1 = layout.createPlaceholderFolder("folder1", IPageLayout.BOTTOM, 0.7f, layout.getEditorArea());
        folder1.addPlaceholder("org.bratavia.annosys.views.AnnotationSearchView");
    }

}
