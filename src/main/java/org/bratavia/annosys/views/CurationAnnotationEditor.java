/*
 * Hosts one curation page inside a multi-page workbench editor, wrapping a plain annotation editor
 * input into a curation input during init. After the page is created it is registered as a
 * page-changed listener, and dispose removes it again. Saving publishes the curation annotation
 * through the store factory and swaps the published result into the editor input. It then closes
 * this editor, reopens the annotation in a view and refreshes both navigators. Dirty state is read
 * from the annotation, and updateDirty fires PROP_DIRTY only when that state differs from the
 * cached flag.
 */
package org.bratavia.annosys.views;

import org.bratavia.annosys.models.AnnotationStoreException;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.bratavia.annosys.models.CurationAnnotation;
import org.bratavia.annosys.models.GUIDException;
import org.bratavia.annosys.models.MassCurationAnnotation;
import org.bratavia.annosys.models.Record;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Multi page editor for adding and editing curation annotations
 * 
 */
public class CurationAnnotationEditor extends MultiPageEditorPart
    {
    private static final long serialVersionUID = -5934035351849910201L;
    final static Logger logger = LoggerFactory.getLogger(CurationAnnotationEditor.class);
    public static final String ID = "org.bratavia.annosys.views.CurationAnnotationEditor";
    private AnnotationEditorPart annotationEditorPart;
    /**
     * Last dirty state announced through PROP_DIRTY; updateDirty keeps it in step with the
     * annotation so listeners hear only about transitions.
     */
    private boolean dirty = false;
    

    @Override
    public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
        logger.debug("init( {}, {})", site, input);
        
        CurationAnnotationEditorInput editorInput = null;
        // A curation input is used as is, while a plain annotation input is wrapped, so the cast
        // in getEditorInput holds for both kinds.
        if (input instanceof CurationAnnotationEditorInput) {
            editorInput = (CurationAnnotationEditorInput)input;
        }
        else if (input instanceof AnnotationEditorInput) {
            editorInput = new CurationAnnotationEditorInput((AnnotationEditorInput) input);
        }
        super.init(site, editorInput);
        // The part name comes from the input as passed in, not from the wrapped copy.
        setPartName(input.getName());
    }

    @Override
    protected void createPages() {
        logger.debug("createPages()");

        try {
            createPageCurationAnnotationEditor();
            // The page is registered so it reacts to page switches; dispose removes the same
            // listener, so both rely on the page field set by createPageCurationAnnotationEditor.
            if (getAnnotationEditorPart() != null) {
                addPageChangedListener(getAnnotationEditorPart());
            }
        } catch (PartInitException e) {
            ErrorDialog.openError(getSite().getShell(), "Error creating nested text editor", null, e.getStatus());
        }

    }

    /**
     * creates a new page for the editor
     * 
     * @throws PartInitException
     */
    void createPageCurationAnnotationEditor() throws PartInitException {
        setAnnotationEditorPart(new CurationAnnotationEditorPage() );
        // addPage returns the new page's index, which is used to label its tab; the page shares
        // this editor's curation input.
        int index = addPage(getAnnotationEditorPart(), getEditorInput());
        setPageText(index, Messages.getLabel("CurationAnnotationEditorPage", "PageText"));

    }

    /**
     * refresh()
     * refreshes the editor with new realtime information
     * updates the {@code AnnotationEditorPart}
     */
    public void refresh() {
        logger.debug("refresh()");
        
        if (getAnnotationEditorPart() != null){
                logger.debug("getAnnotationEditorPage().refresh() called by refresh()");
                getAnnotationEditorPart().refresh();
        }
    }
    
    @Override
    public void doSave(IProgressMonitor monitor) {
        logger.debug("doSave( "+ monitor.toString() + ")");
        logger.debug("doSave().AnnotationStoreFactory.isInTransaction()={}", AnnotationStoreFactory.getInstance().isInTransaction());
        // publish the annotation
        if (getCurationAnnotation() != null && !getCurationAnnotation().listCuratedElements().isEmpty()) {
            // Reached only when an annotation exists and has at least one curated element;
            // otherwise save does nothing and the dirty flag is left as it was.
            try {
                logger.debug("doSave().AnnotationStoreFactory.isInTransaction()={}", AnnotationStoreFactory.getInstance().isInTransaction());
                CurationAnnotation publishAnnotation = (CurationAnnotation)AnnotationStoreFactory.getInstance().publish(
                        getCurationAnnotation(), null);
                // The published annotation replaces the draft in the input before updateDirty, so
                // isDirty reads the published copy's flag.
                setCurationAnnotation(publishAnnotation);
                logger.debug("doSave().CurationAnnotation published {}", getCurationAnnotation() );
                updateDirty();
                // reopen the annotation taking into account that it is now published
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                // Passing false closes without a save prompt; later lines still read the
                // annotation through this part's own input.
                page.closeEditor(this, false);
                CurationAnnotationEditorInput viewEditorInput = null;
                // The mass-curation constructor is picked when the published result is a
                // MassCurationAnnotation, and the annotation is then set on the new input
                // explicitly.
                if (getCurationAnnotation() instanceof MassCurationAnnotation) {
                    viewEditorInput = new CurationAnnotationEditorInput((MassCurationAnnotation)getCurationAnnotation() );
                }
                else {
                    viewEditorInput = new CurationAnnotationEditorInput(getCurationAnnotation() );
                }
                viewEditorInput.setCurationAnnotation(getCurationAnnotation() );
                page.openEditor(viewEditorInput, "org.bratavia.annosys.views.CurationAnnotationView");
                // the navigators list the published curation in place of the unpublished one
                AnnotationNavigator.refresh();
                UserProfileNavigator.refresh();
                // open a dialog informing about the publication
                new PublicationInfoDialog(this.getEditorSite().getShell(), getCurationAnnotation()).open();
            } catch (PartInitException e) {
                logger.error("doSave(" + monitor + "):Error opening/closing editor !", e );
            } catch (AnnotationStoreException e) {
                // On a store failure the draft stays in the input and an error dialog is shown; a
                // GUIDException while building that dialog is only printed.
                logger.error("Annotation {} could not be published.", getCurationAnnotation());
                try {
                    new PublicationErrorDialog(this.getEditorSite().getShell(), getCurationAnnotation()).open();
                } catch (GUIDException e1) {
                    e1.printStackTrace();
            }
            } catch (GUIDException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void doSaveAs() {
        // Delegates to the page, although isSaveAsAllowed returns false, so the workbench does not
        // offer Save As.
        getAnnotationEditorPart().doSaveAs();
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

  public CurationAnnotationEditorInput getEditorInput() {
      return (CurationAnnotationEditorInput)super.getEditorInput();
  }

  public Record getRecord() {
    return getEditorInput().getRecord();
}
  
  public CurationAnnotation getCurationAnnotation() {
      return getEditorInput().getCurationAnnotation();
  }
  
  protected void setCurationAnnotation(final CurationAnnotation curationannotation){
      getEditorInput().setCurationAnnotation(curationannotation);
  }


  /**
   * isDirty()
   * checks if the editor is dirty, that means there are unstored changes in it
   * (needed to activate the save button)
   * overrides the method in {@code EditorPart}
   * 
   * @see org.eclipse.ui.ISaveablePart#isDirty()
   */
  public boolean isDirty(){
    // A missing annotation counts as clean.
    boolean result = getCurationAnnotation() != null && getCurationAnnotation().isDirty();
    logger.debug("isDirty() returns "+String.valueOf(result));
    return result;
  }

  public void updateDirty() {
      boolean isDirty = isDirty();
      logger.debug("updateDirty().isDirty()=" + isDirty + " this.dirty=" + dirty);
      // Example: with the cache false and the annotation now dirty, the flag becomes true and
      // PROP_DIRTY fires once; a second call without a change fires nothing.
      if (isDirty != this.dirty) {
          this.dirty = isDirty;
          logger.debug("updateDirty(): Vor firePropertyChange(PROP_DIRTY)");
          firePropertyChange(PROP_DIRTY);
          logger.debug("updateDirty(): Nach firePropertyChange(PROP_DIRTY)");
      }
  }

  @Override
  public void dispose() {
      // Mirrors the registration in createPages; the page is null only when createPages has not
      // set it.
      if (getAnnotationEditorPart() != null) {
          removePageChangedListener(getAnnotationEditorPart());
      }
      super.dispose();
  }

public AnnotationEditorPart getAnnotationEditorPart() {
    return annotationEditorPart;
}

public void setAnnotationEditorPart(AnnotationEditorPart annotationEditorPart) {
    this.annotationEditorPart = annotationEditorPart;
}

}
