/*
 * Defines the user profile perspective: the editor area sits between an annotation navigator on
 * the left and a user profile navigator on the right. A folder under the editor area is reserved
 * for the annotation search view.
 */
package org.bratavia.annosys.application;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

public class UserProfilePerspective implements IPerspectiveFactory {
    public static final String ID = "org.bratavia.annosys.application.perspective.userprofile"; //$NON-NLS-1$

    public UserProfilePerspective() {
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
     */
    
    public void createInitialLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();
        layout.setEditorAreaVisible(true);

        // For a LEFT split the new view takes the ratio, so the navigator gets 25% of the width
        // and the editor area keeps 75%.
        layout.addStandaloneView("org.bratavia.annosys.views.annotationNavigator", 
                true, 
                IPageLayout.LEFT,
                0.25f,
                editorArea);
                
        // This splits what the editor area holds after the previous step; for a RIGHT split the
        // left part keeps the ratio, so the editor keeps 65% of it and the profile navigator gets
        // 35%.
        layout.addStandaloneView("org.bratavia.annosys.views.userProfileNavigator", 
                true, 
                IPageLayout.RIGHT,
                0.65f,
                editorArea);
        
        // The search view is only a placeholder here; it shows in this bottom 30% folder when
        // opened.
        IPlaceholderFolderLayout folder1 = layout.createPlaceholderFolder("folder1", IPageLayout.BOTTOM, 0.7f, layout.getEditorArea());
        folder1.addPlaceholder("org.bratavia.annosys.views.AnnotationSearchView");

        

    }

}
