/*
 * Builds the right-click menu of an annotation column viewer. The viewer constructor prepares
 * remove and undo command parameters with localized labels and tooltips. The menu is set to empty
 * itself each time it is shown, so menuAboutToShow rebuilds the entries. When the first selected
 * item is an ElementSelector, both commands get its fragment identifier as the selection
 * parameter. The three text-based constructors only call MenuManager, leaving the viewer and both
 * parameters null; menuAboutToShow then fails if such a manager has this class as its menu
 * listener.
 */
package org.bratavia.annosys.views;

import java.util.HashMap;

import org.bratavia.annosys.models.ElementSelector;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnotationColumnViewerMenuManager extends MenuManager implements IMenuListener,SelectionListener 
{

   static final Logger logger = LoggerFactory.getLogger(AnnotationColumnViewerMenuManager.class);
	private static final long serialVersionUID = -5553099126951693346L;
	/**
	 * The viewer whose selection decides the menu entries and whose control shows the menu.
	 */
	private ColumnViewer columnViewer;
   private Menu                 contextMenu;
   private CommandContributionItemParameter removeItemParameter;
   private CommandContributionItemParameter undoItemParameter;
	public AnnotationColumnViewerMenuManager(ColumnViewer columnViewer) {
		super();
		this.setColumnViewer(columnViewer);

      // The first string is the contribution item id and the second the command id to run. The
      // last argument is the item style, passed as given.
      setRemoveItemParameter(new CommandContributionItemParameter(PlatformUI.getWorkbench(), "org.bratavia.annosys.application.menuitem.remove","org.bratavia.annosys.command.annotationElementRemove", 8388608));
      getRemoveItemParameter().label = Messages.getLabel("AnnotationColumnViewerMenu","Remove");
      getRemoveItemParameter().tooltip = Messages.getHelp("AnnotationColumnViewerMenu","Remove");
      
      setUndoItemParameter(new CommandContributionItemParameter(PlatformUI.getWorkbench(), "org.bratavia.annosys.application.menuitem.undo","org.bratavia.annosys.command.annotationElementUndo", 8388608));
      getUndoItemParameter().label = Messages.getLabel("AnnotationColumnViewerMenu","Undo");
      getUndoItemParameter().tooltip = Messages.getHelp("AnnotationColumnViewerMenu","Undo");

      // With removeAllWhenShown on, menuAboutToShow must add every entry on each showing, since
      // earlier ones are removed first.
      this.setRemoveAllWhenShown(true);
      this.addMenuListener(this);
                
		
		   setContextMenu(new Menu(this.getColumnViewer().getControl()));
         MenuItem subItem=new MenuItem(getContextMenu(), SWT.PUSH);
         subItem.setText("contextMenu");
         subItem.setSelection(true);
         subItem.addSelectionListener(this);
      // createContextMenu makes the menu for this manager and installs it on the viewer's control.
      // Its entries come from menuAboutToShow.
      this.getColumnViewer().getControl().setMenu(createContextMenu(this.getColumnViewer().getControl()));

	}

	public AnnotationColumnViewerMenuManager(String text)
	{
		super(text);
	}

	public AnnotationColumnViewerMenuManager(String text, String id)
	{
		super(text, id);
	}

	public AnnotationColumnViewerMenuManager(String text,
			ImageDescriptor image, String id)
	{
		super(text, image, id);
	}
	
    public CommandContributionItemParameter getRemoveItemParameter() {
		return removeItemParameter;
	}

	protected void setRemoveItemParameter(CommandContributionItemParameter removeItemParameter) {
		this.removeItemParameter = removeItemParameter;
	}

	public CommandContributionItemParameter getUndoItemParameter() {
		return undoItemParameter;
	}

	protected void setUndoItemParameter(CommandContributionItemParameter undoItemParameter) {
		this.undoItemParameter = undoItemParameter;
	}

	   public void widgetSelected(SelectionEvent e) {
			logger.debug("Menu widgetSelected({})",e);
	   }

	   public void widgetDefaultSelected(SelectionEvent e) {
			logger.debug("widgetDefaultSelected({})",e);

	   }

		public void menuAboutToShow(IMenuManager manager)
		{
			logger.debug("menuAboutToShow({})",manager);
	      // The cast expects the viewer to report an IStructuredSelection. Only the first element
	      // is used, even when several rows are selected.
	      IStructuredSelection selection=(IStructuredSelection) this.getColumnViewer().getSelection();
	      logger.debug("menuAboutToShow().selection={}",selection);
	      logger.debug("menuAboutToShow().selection.FirstElement(){}=",selection.getFirstElement());
	      // remove/undo entries are only offered for a selected element
	      if (!selection.isEmpty() && selection.getFirstElement() instanceof ElementSelector ) {
	         // A new map is built on each showing and shared by both parameters, so remove and
	         // undo get the same selection value.
	         HashMap<String, String> commandParameters = new HashMap<String, String>();
	         commandParameters.put("org.bratavia.annosys.command.parameter.selection",((ElementSelector)selection.getFirstElement()).getFragmentIdentifier());
	         removeItemParameter.parameters = commandParameters;	      
	         undoItemParameter.parameters = commandParameters;	      
            // New contribution items are made from the parameters each time, matching the removal
            // of the previous entries.
            manager.add(new CommandContributionItem(removeItemParameter));
            manager.add(new CommandContributionItem(undoItemParameter));
	      }
		}

		public ColumnViewer getColumnViewer()
		{
			return columnViewer;
		}

		protected void setColumnViewer(ColumnViewer columnViewer)
		{
			this.columnViewer = columnViewer;
		}

		public Menu getContextMenu() {
			return contextMenu;
		}

		protected void setContextMenu(Menu contextMenu) {
			this.contextMenu = contextMenu;
		}

}
