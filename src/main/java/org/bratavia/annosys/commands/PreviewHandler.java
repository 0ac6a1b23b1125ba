/*
 * Switches the active annotation editor to its preview. It reads the annotation from the active
 * CurationAnnotationEditor or AnnotationEditor, closes that editor without saving, and reopens the
 * annotation through OpenEditorHandler.openEditor with activate and preview both true. When the
 * active editor is of any other type, nothing happens.
 */
package org.bratavia.annosys.commands;

import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.CurationAnnotation;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.views.AnnotationEditor;
import org.bratavia.annosys.views.CurationAnnotationEditor;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Closes the {@link AnnotationEditor} or {@link CurationAnnotationEditor} and opens the respective AnnotationPreview or CurationAnnotationPreview.
 * @see OpenEditorHandler
 */
public class PreviewHandler extends AbstractHandler {

  static final Logger logger = LoggerFactory.getLogger(PreviewHandler.class);
  
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    
    logger.debug("execute({})", event);
    
    IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
    IWorkbenchPage wbPage = window.getActivePage();
    
    IEditorPart activeEditor = wbPage.getActiveEditor();
    logger.debug("execute().activeEditor({}){}", activeEditor.getClass(), activeEditor);
    
    if(activeEditor instanceof CurationAnnotationEditor) {
      // The annotation is read before closing, because the editor is disposed right afterwards.
      CurationAnnotation curationAnnotation = ((CurationAnnotationEditor)activeEditor).getCurationAnnotation();
      
      // Passing false closes the editor without prompting to save, so unsaved edits are discarded.
      wbPage.closeEditor(activeEditor, false);
      activeEditor.dispose();
      
      logger.debug("execute().opening Curation Annotation Preview");
      // The null record selects the single-record overload, and the given annotation then decides
      // the input. For a curator, an unpublished curation annotation opens in
      // CurationAnnotationPreview.
      OpenEditorHandler.openEditor((Record)null, curationAnnotation, true, true);//parameter preview has to be true!
      
    } else if(activeEditor instanceof AnnotationEditor) {
      Annotation annotation = ((AnnotationEditor)activeEditor).getAnnotation();
      
      wbPage.closeEditor(activeEditor, false);
      activeEditor.dispose();
      
      logger.debug("execute().opening Annotation Preview");
      OpenEditorHandler.openEditor((Record)null, annotation, true, true);//parameter preview has to be true!
    }
    
    return null;
  }
}
