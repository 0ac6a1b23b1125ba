/*
 * Eclipse view that shows search results as a title label above a tree. Callers fill it in steps:
 * setAnnotationResults and setRecords store the lists, and setSearchTitle sets the label. update
 * then installs a content provider built from the records and sets the annotations as input, so
 * records must be set before update. A left click that changes the selection opens the clicked
 * annotation in an editor or toggles a record group open or closed.
 */
package org.bratavia.annosys.views.search;

import java.util.List;

import org.bratavia.annosys.commands.OpenEditorHandler;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.Record;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnotationSearchView extends ViewPart {
  public static final String ID = "org.bratavia.annosys.views.AnnotationSearchView";

  public static final Logger logger = LoggerFactory.getLogger(AnnotationSearchView.class);

  private TreeViewer treeViewer;

  private Label title;
  /**
   * Both lists are only read by update; replacing them without calling update leaves the tree
   * unchanged.
   */
  private List<Annotation> annotations;
  private List<Record> records;

  @Override
  public void createPartControl(final Composite parent) {
    final GridLayout layout = GridLayoutFactory.fillDefaults().create();
    parent.setLayout(layout);

    title = new Label(parent, SWT.NULL);

    createViewer(parent);
  }

  private void createViewer(final Composite parent) {
    logger.debug("creating AnnotatinSearchView");
    treeViewer = new TreeViewer(parent, SWT.NONE);
    treeViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
    treeViewer.setLabelProvider(new AnnotationSearchLabelProvider());
    treeViewer.setSorter(new AnnotationSearchSorter());

    // One object serves selection, mouse and key events because it correlates them through shared
    // state.
    final SingleMouseClickListener listener = new SingleMouseClickListener();

    treeViewer.addSelectionChangedListener(listener);
    final Tree tree = treeViewer.getTree();
    tree.addMouseListener(listener);
    tree.addKeyListener(listener);
  }

  @Override
  public void setFocus() {
  }

  public void setAnnotationResults(final List<Annotation> annotations) {
    this.annotations = annotations;
  }

  public void setRecords(final List<Record> records) {
    this.records = records;
  }

  /**
   * @param text
   */
  public void setSearchTitle(final String text) {
    title.setText(text);
  }

  /**
   * A new content provider is built on each call so that it holds the current records list before
   * the input is replaced.
   */
  public void update() {
    logger.debug("update: " + annotations);
    treeViewer.setContentProvider(new AnnotationSearchContentProvider(records));
    treeViewer.setInput(annotations);
  }

  /**
   * Turns a single left click into an action. selectionChanged raises selectionClicked, and
   * mouseDown remembers the item under the pointer. mouseUp acts only if the flag is up and the
   * pointer is still over that same item. Releasing over a different item or over empty space does
   * nothing.
   */
  class SingleMouseClickListener implements MouseListener, KeyListener, ISelectionChangedListener {

    private boolean selectionClicked;

    TreeItem mouseDownSelectedElement;

    /**
     * Acts on the first selected element only: an Annotation is opened through OpenEditorHandler
     * with a null list, and a SearchResultRecord is collapsed if expanded or else expanded one
     * level.
     */
    public void openEditor() {
      final IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
      if (selection.getFirstElement() instanceof Annotation) {
        final Annotation annotation = (Annotation) selection.getFirstElement();
        try {
          OpenEditorHandler.openEditor((List) null, annotation, true, false);
        } catch (final ExecutionException e) {
          logger.error("openEditor():Error opening annotation view", e);
        }
      } else if (selection.getFirstElement() instanceof SearchResultRecord) {
        final boolean expanded = treeViewer.getExpandedState(selection.getFirstElement());
        if (expanded)
          treeViewer.collapseToLevel(selection.getFirstElement(), 1);
        else
          treeViewer.expandToLevel(selection.getFirstElement(), 1);
      }
    }

    @Override
    public void mouseDoubleClick(final MouseEvent e) {
    }

    @Override
    public void mouseDown(final MouseEvent e) {
      if (e.button == 1) {
        // Null when the press lands outside any item.
        mouseDownSelectedElement = ((Tree) e.getSource()).getItem(new Point(e.x, e.y));
        logger.debug("Mouse Down");
      }
    }

    @Override
    public void mouseUp(final MouseEvent e) {
      if (e.button == 1) {
        logger.debug("mous UP");
        if (selectionClicked) {
          final TreeItem currentSelection = ((Tree) e.getSource()).getItem(new Point(e.x, e.y));

          // handle click on item outside of tree
          if (currentSelection != null) {
            // fire event for same element as before
            if (currentSelection.equals(mouseDownSelectedElement))
              openEditor();

          }
        }
        // The flag is cleared on every left-button release, so one selection change triggers at
        // most one action.
        selectionClicked = false;
      }
    }

    @Override
    public void selectionChanged(final SelectionChangedEvent event) {
      logger.debug("selection changed");
      selectionClicked = true;
    }

    @Override
    public void keyPressed(final KeyEvent e) {
    }

    @Override
    public void keyReleased(final KeyEvent e) {
      logger.debug("key released");
      // A selection made with the keyboard is discarded here, so a later mouse release alone
      // cannot act on it.
      selectionClicked = false;
    }

  }
}
