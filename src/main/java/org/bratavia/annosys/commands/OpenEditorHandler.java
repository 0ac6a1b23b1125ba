/*
 * Chooses and opens a workbench editor for annotation records, based on the type of editor input,
 * whether the user is a curator, whether the annotation is published, and a preview flag. The
 * static openEditor methods turn a record list or an annotation into one or more
 * AnnotationEditorInput objects. Each input goes into its own parameter map together with
 * "activate" and "preview", and the command registered under commandId runs once per map. execute
 * reads those parameters, opens the chosen editor id on the active page, and writes the opened
 * part back into the same map under "result", which openEditor then reads and returns.
 */
package org.bratavia.annosys.commands;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AuthStore;
import org.bratavia.annosys.models.AuthStoreException;
import org.bratavia.annosys.models.CurationAnnotation;
import org.bratavia.annosys.models.GUIDException;
import org.bratavia.annosys.models.MassAnnotation;
import org.bratavia.annosys.models.MassCurationAnnotation;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.models.RecordStore;
import org.bratavia.annosys.views.AnnotationEditorInput;
import org.bratavia.annosys.views.AnnotationNavigator;
import org.bratavia.annosys.views.CurationAnnotationEditorInput;
import org.bratavia.annosys.views.OpenEditorCurationAnnotationSelectionMessageDialog;
import org.bratavia.annosys.views.RecordSelectionDialog;
import org.bratavia.annosys.views.UserProfileNavigator;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.services.IServiceLocator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens AnnotationEditor, AnnotationPreview, AnnotationView, CurationAnnotationEditor, CurationAnnotationPreview, or CurationAnnotationView for a Record or parsed Annotation.
 */
public class OpenEditorHandler extends AbstractHandler implements IHandler {

  static final Logger logger = LoggerFactory.getLogger(OpenEditorHandler.class);
  
  /**
   * The command service resolves this id in openEditor to the Command that receives every
   * ExecutionEvent built there.
   */
  public static final String commandId = "org.bratavia.annosys.command.openEditor";
  
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    logger.debug("execute({})", event);

    // This stays null when nothing opens, for example when the input has no records or the curator
    // closes the selection dialog without choosing an action.
    IEditorPart result = null;
    IWorkbenchPage wbPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

    // The parameter map must hold an AnnotationEditorInput under "editorInput" and Boolean values
    // under "activate" and "preview". The two boolean casts unbox, so both keys have to be
    // present.
    AnnotationEditorInput editorInput = (AnnotationEditorInput) event.getParameters().get("editorInput");
    boolean activate = (boolean) event.getParameters().get("activate");
    boolean preview = (boolean) event.getParameters().get("preview");
    
    logger.debug("execute().editorInput={}", editorInput);
    
    Subject currentUser = SecurityUtils.getSubject();

    boolean isCurator = false;
    
    try {
      //decide which editor to open:
      if(editorInput.hasRecords()) {
        // A user counts as a curator only when authenticated and when AuthStore grants curation
        // for the input's records. The isAuthenticated check runs first, so AuthStore is never
        // asked about anonymous users.
        isCurator = currentUser.isAuthenticated() && AuthStore.getInstance().isCurator(currentUser, editorInput.getRecords(), true) ? true : false;

        logger.debug("execute().isAuthenticated={}", currentUser.isAuthenticated());
        logger.debug("execute().isCurator={}", isCurator);
        
        if(isCurator) {
          //curators decide to which editor to open depending on the annotation state
          
          if(editorInput instanceof CurationAnnotationEditorInput) {//published ones open in the CurationAnnotationView, unpublished ones in the CurationAnnotationPreview or CurationAnnotationEditor
            CurationAnnotation curationAnnotation = ((CurationAnnotationEditorInput)editorInput).getCurationAnnotation();
            if(curationAnnotation.isPublished()) {
              logger.debug("execute().before opening CurationAnnotationView");
              result = wbPage.openEditor(editorInput, "org.bratavia.annosys.views.CurationAnnotationView", activate);
            } else {//unpublished
              if(preview) {
                logger.debug("execute().before opening CurationAnnotationPreView");
                result = wbPage.openEditor(editorInput, "org.bratavia.annosys.views.CurationAnnotationPreview", activate);   
              } else {
                logger.debug("execute().before opening CurationAnnotationEditor");
                result = wbPage.openEditor(editorInput, "org.bratavia.annosys.views.CurationAnnotationEditor", activate);
              }
            }
          } else {//AnnotationEditorInput/AnnotationEditor
        
            // For a plain input the two tests combine as follows: no annotation, or an unpublished
            // one with preview false, goes to AnnotationEditor. An unpublished one with preview
            // true goes to AnnotationPreview. A published one goes to the selection dialog
            // whatever preview is.
            if(editorInput.getAnnotation()!=null && (editorInput.getAnnotation().isPublished() || preview)) {
              //if the annotation is unpublished and the preview is passed then open the preview, otherwise open the selection dialog
              if(editorInput.getAnnotation().isPublished() || !preview) {
                //the curator chooses between editing the (Mass)CurationAnnotation and examining the (Mass)Annotation
                logger.debug("execute().annotation available, published and isCurator -> select edit (Mass)CurationAnnotation or examine (Mass)Annotation");
              
                OpenEditorCurationAnnotationSelectionMessageDialog curationAnnotationSelectionMessageDialog = new OpenEditorCurationAnnotationSelectionMessageDialog(wbPage.getWorkbenchWindow().getShell(), editorInput.getRecord());
                // open() returns the id of the pressed button. Any other value falls to the
                // default case, which opens nothing and leaves result null.
                int open = curationAnnotationSelectionMessageDialog.open();
                switch(open) {
                  case OpenEditorCurationAnnotationSelectionMessageDialog.EDITCURATIONANNOTATION_BUTTON_ID://edit curation annotation
                    logger.debug("execute().EDITCURATIONANNOTATION_BUTTON_ID");
                    logger.debug("execute().editorInput={}", editorInput);
                    logger.debug("execute().editorInput.getAnnotation()={}", editorInput.getAnnotation());
                    // A MassAnnotation is replaced by a CurationAnnotationEditorInput built from
                    // it, so the curation editor receives a curation input. A single annotation
                    // keeps its current input.
                    if(editorInput.getAnnotation().isMassAnnotation()) {
                      //wrap the MassAnnotation in a CurationAnnotationEditorInput
                      logger.debug("execute().isMassAnnotation=true");
                      try {
                        editorInput = new CurationAnnotationEditorInput((MassAnnotation)editorInput.getAnnotation());
                        logger.debug("execute().editorInput={}", editorInput);
                      } catch(IOException|GUIDException|AuthStoreException e) {
                        logger.debug("execute({}).ERROR creating MassCurationAnnotation.", event, e);
                      }
                    }
                    logger.debug("execute().before opening CurationAnnotationEditor");
                    result = wbPage.openEditor(editorInput, "org.bratavia.annosys.views.CurationAnnotationEditor", activate);
                    break;
                  case OpenEditorCurationAnnotationSelectionMessageDialog.EXAMINEANNOTATION_BUTTON_ID://examine annotation
                    logger.debug("execute().EXAMINEANNOTATION_BUTTON_ID");
                    logger.debug("execute().before opening AnnotationView");
                    // Examining reuses the unchanged input, shown in AnnotationView.
                    result = wbPage.openEditor(editorInput, "org.bratavia.annosys.views.AnnotationView", activate);
                    break;
                  default:
                    break;
                }
              } else {//annotation is not published and preview==true
                logger.debug("execute().annotation available, upublished for preview, before opening AnnotationPreview");
                result = wbPage.openEditor(editorInput, "org.bratavia.annosys.views.AnnotationPreview", activate);
              }
            } else {//no annotation created yet or annotation unpublished no preview
              logger.debug("execute().No annotation created yet or annotation unpublished no preview, before opening AnnotationEditor");
              result = wbPage.openEditor(editorInput, "org.bratavia.annosys.views.AnnotationEditor", activate);
            }          
          }//end else
        } else {//not curator
          // Non-curators get curation annotations only in CurationAnnotationView, whether
          // published or not and regardless of the preview flag.
          if(editorInput instanceof CurationAnnotationEditorInput) {
            logger.debug("execute().before opening CurationAnnotationView");
            result = wbPage.openEditor(editorInput, "org.bratavia.annosys.views.CurationAnnotationView", activate);
          } else {
            // This is the same three-way choice as for curators, except that a published
            // annotation opens directly in AnnotationView instead of going through the selection
            // dialog.
            if(editorInput.getAnnotation()!=null && (editorInput.getAnnotation().isPublished() || preview)) {//an annotation available and published or preview requested
              if(editorInput.getAnnotation().isPublished() || !preview) {
                logger.debug("execute().before opening AnnotationView");
                result = wbPage.openEditor(editorInput, "org.bratavia.annosys.views.AnnotationView", activate);
              } else {
                logger.debug("execute().before opening AnnotationPreview");
                result = wbPage.openEditor(editorInput, "org.bratavia.annosys.views.AnnotationPreview", activate);
              }
            } else {//no annotation yet or annotation unpublished
              logger.debug("execute().before opening AnnotationEditor");
              result = wbPage.openEditor(editorInput, "org.bratavia.annosys.views.AnnotationEditor", activate);
            }
          }
        }//end else
      } else {//no record
        // Without records nothing opens, but a null result is still written back below.
        logger.debug("execute().editorInput has no records: {}", editorInput);
      }
      
      logger.debug("execute().result={}", result);
      // The part goes back through the event's own parameter map rather than the return value.
      // openEditor reads it after executeWithChecks returns, which is why each event needs a
      // separate map.
      event.getParameters().put("result", result);

    } catch (PartInitException | AuthStoreException e) {
      // Failures to open a part or to check curation rights become an ExecutionException, and the
      // navigators below are then not refreshed.
      throw new ExecutionException("execute(" + event + ").ERROR opening Editor.", e);
    }

    // Both navigators are refreshed after every run that did not throw, including runs that opened
    // nothing.
    AnnotationNavigator.refresh();
    UserProfileNavigator.refresh();
    
    logger.debug("execute().returns");
    // The return value is always null; callers read the "result" entry instead.
    return null;
  }


  /**
   * Wraps a non-null record in a one-element list and delegates. A null record passes a null list,
   * so only the annotation decides what opens; with both null, no command runs and null is
   * returned.
   */
  public static IEditorPart openEditor(Record record, Annotation annotation, boolean activate, boolean preview) throws ExecutionException {
    List<Record> records = null;
    if(record!=null) {
      records = new ArrayList<Record>(1);
      records.add(0, record);
      logger.debug("openEditor().records.size()={}", records.size());
    }
    return openEditor(records, annotation, activate, preview);
  }
  

  /**
   * Builds ExecutionEvents and runs each one through the command, returning the part opened by the
   * last event. An annotation takes precedence over records, and its type picks the input, checked
   * from most to least specific. Without an annotation, one record gives one input, several
   * records go through a RecordSelectionDialog, and an empty list throws. Every event carries the
   * same activate and preview flags.
   */
  public static IEditorPart openEditor(List<Record> records, Annotation annotation, boolean activate, boolean preview) throws ExecutionException {
    logger.debug("openEditor({},{})", records, annotation + ", " + activate + ", " + preview);
    Object result = null;
    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    IServiceLocator serviceLocator = PlatformUI.getWorkbench();
    ICommandService commandService = serviceLocator.getService(ICommandService.class);
    
    //In case of several records several annotation editors (one per record) may be opened:
    List<ExecutionEvent> executionEvents = new ArrayList<>();
    Command command = commandService.getCommand(OpenEditorHandler.commandId);
    HashMap<String, Object> parameters = new HashMap<>();
    
    parameters.put("activate", activate);
    parameters.put("preview", preview);

    AnnotationEditorInput editorInput = null;

    try {
      if (annotation != null) {//open annotation for record: Annotation or CurationAnnotation
        
        if(annotation instanceof MassCurationAnnotation) {//MassCurationAnnotation first, as it is instance of CurationAnnotation
          
          editorInput = new CurationAnnotationEditorInput((MassCurationAnnotation)annotation);//MassCurationAnnotation
          // execute opens nothing unless the input has records, so the mass curation annotation's
          // records are set on the input here.
          editorInput.setRecords(((MassCurationAnnotation)annotation).getRecords());
          logger.debug("openEditor().MassCurationAnnotation detected -> CurationAnnotationEditorInput created.");
          parameters.put("editorInput", editorInput);
          executionEvents.add(new ExecutionEvent(command, parameters, null, null));
          
        } else if(annotation instanceof CurationAnnotation) {
          
          editorInput = new CurationAnnotationEditorInput((CurationAnnotation)annotation);
          logger.debug("openEditor().CurationAnnotation detected -> CurationAnnotationEditorInput created.");
          parameters.put("editorInput", editorInput);
          executionEvents.add(new ExecutionEvent(command, parameters, null, null));
          
        } else if(annotation.isMassAnnotation()) {
          
          // A true isMassAnnotation() is taken to mean the object is a MassAnnotation; otherwise
          // the cast throws ClassCastException. The input takes all of that annotation's records.
          editorInput = new AnnotationEditorInput(((MassAnnotation)annotation).getRecords());//Annotation is a MassAnnotation, create corresponding editorInput.
          editorInput.setAnnotation(annotation);
          logger.debug("openEditor().MassAnnotation detected -> AnnotationEditorInput created.");
          parameters.put("editorInput", editorInput);
          executionEvents.add(new ExecutionEvent(command, parameters, null, null));
          
        } else {//Annotation detected, simply open
          
          editorInput = new AnnotationEditorInput(annotation.getRecord());//single record of the annotation
          // The annotation's single record is parsed from the file that RecordStore holds for its
          // GUID before the editor opens. A GUIDException raised here is rethrown as an
          // ExecutionException.
          editorInput.getRecord().parse(RecordStore.getInstance().getRecordFile(editorInput.getRecordGUID()).toFile());//parse the record file referenced by the editor input
          editorInput.setAnnotation(annotation);
          logger.debug("openEditor().Annotation detected -> AnnotationEditorInput created, record parsed and annotation set.");
          parameters.put("editorInput", editorInput);
          executionEvents.add(new ExecutionEvent(command, parameters, null, null));
          
        }
      } else if(records!=null) {//open records for new AnnotationEditor for several records if necessary in several AnnotationEditors 
        
        logger.debug("openEditor().editorInput={}", editorInput);
        
        // With several records, the user picks a subset and a mode in RecordSelectionDialog.
        // open() returns the id of the pressed button, and that id selects the mode.
        if(records.size()>1) {
          List<Record> selectedRecords = new ArrayList<Record>();
          logger.debug("openEditor().opening RecordSelectionDialog");
          RecordSelectionDialog rsd = new RecordSelectionDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
          rsd.setInput(records);
          int open = rsd.open();
          logger.debug("openEditor().open()={}",  open);
          // getResult() holds the records chosen in the dialog, and each is cast back to Record.
          for(int i=0; i<rsd.getResult().length; i++) {
            selectedRecords.add((Record)rsd.getResult()[i]);
          }
          logger.debug("openEditor().selectedRecords=[{}]{}", selectedRecords.size(), selectedRecords);
          
          // An empty selection creates no events, so openEditor returns null.
          if(!selectedRecords.isEmpty()) {
            // treat selected records: one mass- or as many individual annotation editor inputs as selected records...
            if(open == RecordSelectionDialog.buttonIdMassAnnotation) {
              
              // For example, three selected records with the mass button give one event whose
              // input holds all three. With the individual button they give three events, three
              // inputs and three editors.
              logger.debug("openEditor().Mass annotation selected");
              editorInput = new AnnotationEditorInput(selectedRecords);//MassAnnotation
              parameters.put("editorInput", editorInput);
              executionEvents.add(new ExecutionEvent(command, parameters, null, null));
                
            } else if(open == RecordSelectionDialog.buttonIdIndividualAnnotation) {
              
              logger.debug("openEditor().Individual annotation selected");
              for(Record selectedRecord : selectedRecords) {
                logger.debug("openEditor().selectedRecord={}", selectedRecord);
                editorInput = new AnnotationEditorInput(selectedRecord);//AnnotationEditorInput for one Record
                logger.debug("openEditor().editorInput.getRecords={}", editorInput.getRecords());
                parameters.put("editorInput", editorInput);
                logger.debug("openEditor().parameters={}", parameters);
                executionEvents.add(new ExecutionEvent(command, parameters, null, null));
                parameters = new HashMap<String, Object>();//create new map, as each event keeps a reference to its parameter map.
                parameters.put("activate", activate);
                parameters.put("preview", preview);
              }
            } else {
              // Any other button id only logs an error, so no event is created and nothing opens.
              logger.error("openEditor().Unsupported annotation processing selected:{}", open);
            }
          } else {
            logger.debug("openEditor().No records selected in RecordSelectionDialog.");
          }
          
        } else {
          // A list of exactly one record opens one input for that record. An empty list is
          // rejected here instead of failing at get(0).
          if(records.isEmpty()) {
            throw new ExecutionException("openEditor().ERROR executing openEditor command: record list is empty");
          }
          editorInput = new AnnotationEditorInput(records.get(0));
          
          logger.debug("openEditor().editorInput.getRecords={}", editorInput.getRecords());
          parameters.put("editorInput", editorInput);
          logger.debug("openEditor().parameters={}", parameters);
          
          executionEvents.add(new ExecutionEvent(command, parameters, null, null));
          
        }
      }
      logger.debug("openEditor().executionEvents=[{}]{}", executionEvents.size(), executionEvents);
      // Events run in list order, so individual editors open one after another on the active page.
      for(ExecutionEvent executionEvent : executionEvents) {
        logger.debug("openEditor().command.execute().executionEvent={}", executionEvent);
        logger.debug("openEditor().command.execute().executionEvent.editorInput.records()={}", ((AnnotationEditorInput)executionEvent.getParameters().get("editorInput")).getRecords());
        // executeWithChecks throws NotDefinedException, NotEnabledException or NotHandledException
        // when the command cannot run; these are wrapped in an ExecutionException below.
        command.executeWithChecks(executionEvent);
        // This reads the result that execute() wrote into this event's own parameter map; the
        // returned part is therefore that of the last event run, or null.
        result = executionEvent.getParameters().get("result");
        logger.debug("openEditor().result={}", result);
        if(result!=null) {
          logger.debug("openEditor().result.class={}", result.getClass());
        }
      }
    
    } catch (NotDefinedException | NotEnabledException | NotHandledException | GUIDException e) {
      throw new ExecutionException("openEditor().ERROR executing openEditor command.", e);
    }
    
    logger.debug("openEditor().returns {}", result);
    // The value is either null or the IEditorPart that execute stored, so the cast holds.
    return (IEditorPart) result;
  }
}
