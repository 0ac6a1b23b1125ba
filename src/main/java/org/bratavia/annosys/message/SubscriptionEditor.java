/*
 * Builds an SWT form inside an Eclipse editor where the user names a subscription, adds criteria
 * as pairs of a type and a value, and submits them. Each accepted criterion becomes a
 * CriterionComposite row inside criteriaComposite. The label held in none stands in for the list
 * while it is empty: adding a criterion disposes it, and deleting the last row creates it again.
 * Submitting checks the input, copies the name and every row's key and value into a Subscription,
 * passes it to MessageSystem.subscribe and closes the editor. The three icon images are created
 * before any widget that shows them and are released in dispose.
 */
package org.bratavia.annosys.message;

import java.io.IOException;
import java.util.Arrays;

import org.bratavia.annosys.models.Agent;
import org.bratavia.annosys.models.AuthStoreException;
import org.bratavia.annosys.models.Config;
import org.bratavia.annosys.models.GUIDException;
import org.bratavia.annosys.models.UserProfile;
import org.bratavia.annosys.views.Messages;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Workbench editor for subscriptions.
 * Allows subscribers to be informed when an annotation of a certain type has been added.
 *
 */
public class SubscriptionEditor
  extends EditorPart {
  /** Id of Subscription Editor. */
  public static final String ID = "org.bratavia.annosys.messages.subscriptioneditor"; //$NON-NLS-1$
  /**
   * Icons created in createPartControl from paths given by Config; the create methods and each
   * CriterionComposite read them, so they must exist before those run.
   */
  private Image imageDelete;
  private Image imageHelp;
  private Image imageAdd;
  /**
   * Value field of the add row; addCriterion reads it and clears it after each accepted criterion.
   */
  private Text criterionText;
  private Combo criterionTypeCombo;
  /**
   * Holds one CriterionComposite per added criterion, or only the placeholder label while none
   * exist; inputValid and submit both read its children.
   */
  private Composite criteriaComposite;
  /**
   * Placeholder label; addCriterion disposes it, and createNone assigns a new one when the last
   * criterion row is deleted.
   */
  private Label none;
  /**
   * Editor root composite, kept so a criterion row's delete handler can lay out the whole form
   * again.
   */
  private Composite topComposite;
  private Text displayNameText;
  /**
   * Lets the anonymous listeners reach the editor, because inside them `this` refers to the
   * listener object.
   */
  private SubscriptionEditor thisEditor = this;

  /**
   * {@inheritDoc}
   * <p>Create content of SubscriptionEditor GUI.</p>
   */
  @Override
  public void createPartControl(Composite parent) {
    topComposite = parent;
    // Two columns: the heading and the help icon share the first row, and every later section
    // spans both columns.
    GridLayoutFactory.swtDefaults().numColumns(2).applyTo(parent);
    Bundle bundle = FrameworkUtil.getBundle(getClass());
    // FileLocator.find resolves the configured path inside this plug-in's bundle; createImage
    // allocates an OS image that dispose must free.
    imageDelete =
      ImageDescriptor
        .createFromURL(
          FileLocator.find(bundle, new Path(
                                            Config
                                              .getInstance()
                                              .getMessageSubscriptionIcon("delete")),
                           null))
        .createImage();
    imageHelp =
      ImageDescriptor
        .createFromURL(
          FileLocator.find(bundle, new Path(
                                            Config
                                              .getInstance()
                                              .getMessageSubscriptionIcon("help")),
                           null))
        .createImage();
    imageAdd =
      ImageDescriptor
        .createFromURL(
          FileLocator.find(bundle, new Path(
                                            Config
                                              .getInstance()
                                              .getMessageSubscriptionIcon("add")),
                           null))
        .createImage();
    // Call order is both the order of rows in the grid and a dependency, since these methods use
    // the images created above.
    createHeading(parent);
    createDisplayName(parent);
    createAddCriterionRow(parent);
    createCriteriaList(parent);
    createSubmitButton(parent);
  }

  private void createHeading(Composite parent) {
    Label heading = new Label(parent, SWT.NONE);
    GridDataFactory.swtDefaults().applyTo(heading);
    heading.setText(Messages.getString("SubscriptionEditor_NewSubscription")); //$NON-NLS-1$
    FontData[] fontData = heading.getFont().getFontData();
    // Only the first FontData entry is enlarged, to a height of 35 points.
    fontData[0].setHeight(35);
    heading.setFont(new Font(parent.getDisplay(), fontData));

    Label helpIcon = new Label(parent, SWT.NONE);
    // END alignment plus grabbing extra horizontal space pushes the help icon to the right edge of
    // the second column.
    helpIcon.setLayoutData(new GridData(SWT.END, SWT.TOP, true, false, 1, 1));
    helpIcon.setImage(imageHelp);
    helpIcon.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseDown(MouseEvent e) {
        MessageDialog
          .openInformation(thisEditor.getSite().getShell(), Messages
                             .getString("SubscriptionEditor_HelpTitle"), //$NON-NLS-1$
                           Messages.getString("SubscriptionEditor_HelpContent")); //$NON-NLS-1$
        super.mouseDown(e);
      }
    });
  }

  private void createDisplayName(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    // Spans both columns of the outer grid and holds its own two-column grid, with the label on
    // the left and the text field on the right.
    GridDataFactory.swtDefaults().span(2, 1).applyTo(composite);
    GridLayoutFactory.swtDefaults().numColumns(2).applyTo(composite);

    Label displayName = new Label(composite, SWT.NONE);
    GridDataFactory.swtDefaults().applyTo(displayName);
    displayName.setText(Messages.getString("SubscriptionEditor_DisplayName")); //$NON-NLS-1$
    displayName.setToolTipText(Messages
      .getString("SubscriptionEditor_DisplayNameHelp")); //$NON-NLS-1$

    displayNameText = new Text(composite, SWT.BORDER);
    // Width hint of 150 pixels; SWT.DEFAULT leaves the height to the default.
    GridDataFactory.swtDefaults().hint(150, SWT.DEFAULT).applyTo(displayNameText);
    displayNameText.setToolTipText(Messages
      .getString("SubscriptionEditor_DisplayNameHelp")); //$NON-NLS-1$
  }

  private void createAddCriterionRow(final Composite parent) {
    Composite addRowComposite = new Composite(parent, SWT.NONE);
    // Indented 30 pixels; the criteria heading below uses the same indent, so the two line up.
    GridDataFactory.swtDefaults().span(2, 1).indent(30, 0).applyTo(addRowComposite);
    addRowComposite.setLayout(new RowLayout(SWT.HORIZONTAL));

    // DROP_DOWN makes the combo editable, so free text can appear in it; addCriterion rejects any
    // text that is not one of the display types.
    criterionTypeCombo = new Combo(addRowComposite, SWT.DROP_DOWN);
    RowData rd = new RowData(220, SWT.DEFAULT);
    criterionTypeCombo.setLayoutData(rd);

    criterionText = new Text(addRowComposite, SWT.BORDER);
    rd = new RowData(200, SWT.DEFAULT);
    criterionText.setLayoutData(rd);
    // widgetDefaultSelected fires when Enter is pressed in the field; after an accepted criterion,
    // focus returns to the combo so the next one can be entered.
    criterionText.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        boolean success = addCriterion(parent);
        if (success) {
          criterionTypeCombo.setFocus();
        }
      }
    });

    final Button addCriterionButton = new Button(addRowComposite, SWT.PUSH);

    criterionTypeCombo
      .setText(Messages.getString("SubscriptionEditor_ChooseCriterionType")); //$NON-NLS-1$
    // Items come from a fresh Subscription, the same list that addCriterion checks the typed or
    // chosen type against.
    criterionTypeCombo.setItems(new Subscription().getDisplayTypes());

    addCriterionButton.setImage(imageAdd);
    // Unlike the Enter handler, the button ignores the result, so focus does not move.
    addCriterionButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        addCriterion(parent);
      }
    });
  }

  private void createCriteriaList(Composite parent) {
    final Label criteriaHeading = new Label(parent, SWT.NONE);
    GridData gd1 = GridDataFactory.swtDefaults().span(2, 1).create();
    gd1.horizontalIndent = 30;
    criteriaHeading.setLayoutData(gd1);
    criteriaHeading.setText(Messages.getString("SubscriptionEditor_Criteria")); //$NON-NLS-1$
    FontData[] fontData = criteriaHeading.getFont().getFontData();
    fontData[0].setHeight(25);
    criteriaHeading.setFont(new Font(parent.getDisplay(), fontData));

    // RowLayout in vertical mode stacks the criterion rows one below another, 40 pixels in from
    // the left.
    criteriaComposite = new Composite(parent, SWT.NONE);
    GridData gd2 = GridDataFactory.swtDefaults().span(2, 1).create();
    gd2.horizontalIndent = 40;
    criteriaComposite.setLayoutData(gd2);
    criteriaComposite.setLayout(new RowLayout(SWT.VERTICAL));
    // The list starts out showing only the placeholder.
    createNone();
  }

  private void createNone() {
    none = new Label(criteriaComposite, SWT.NONE);
    none.setText(Messages.getString("SubscriptionEditor_None")); //$NON-NLS-1$
  }

  private void createSubmitButton(Composite parent) {
    Button submit = new Button(parent, SWT.PUSH);
    GridDataFactory.swtDefaults().applyTo(submit);
    submit.setText(Messages.getString("SubscriptionEditor_Submit")); //$NON-NLS-1$
    submit.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // On valid input the subscription is stored and the editor closed. If submit throws
        // IllegalStateException, an error is shown and the return keeps the editor and its
        // contents open.
        if (inputValid()) {
          try {
            submit();
          }
          catch (IllegalStateException ex) {
            MessageDialog
              .openError(thisEditor.getSite().getShell(), "Fehler",
                         "Das Benutzerprofil konnte nicht geladen werden.");
            return;
          }

          MessageDialog
            .openInformation(getEditorSite().getShell(), "Abonnement erstellt",
                             "Ein Abonnement mit den angegebenen Daten wurde erstellt.\nSie werden in Zukunft über neue Annotation, auf die das Abonnement zutrifft, benachrichtigt.");
          // Passing false closes the editor without a save prompt.
          PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
            .closeEditor(thisEditor, false);
        } else {
          MessageDialog
            .openError(thisEditor.getSite().getShell(), "Ungültige Eingabe",
                       "Es muss mindestens der Name ausgefüllt und ein Kriterium hinzugefügt werden.");
        }
      }
    });
  }

  /**
   * Valid only when the name is not empty and at least one real criterion row exists. The name is
   * not trimmed, so a name of spaces passes. Example: name "x" with children [none] gives length 1
   * and isNone true, so false; name "x" with one CriterionComposite gives true.
   */
  private boolean inputValid() {

    String displayName = displayNameText.getText();
    int length = criteriaComposite.getChildren().length;
    boolean isNone = false;
    if (length == 1) {
      // Only a single child can be the placeholder: it is disposed on the first added criterion
      // and recreated only when no children remain.
      isNone = none.equals(criteriaComposite.getChildren()[0]);
    }

    if (displayName.isEmpty() || length <= 0 || isNone == true) {
      return false;
    }
    return true;
  }

  /**
   * Gets the current user's Agent, fills a new Subscription with the display name, subscriber id
   * and each row's criterion, then hands it to the MessageSystem instance.
   */
  private void submit() {
    Subscription subscription = new Subscription();

    // set user
    Agent user = null;
    try {
      // If the profile lookup fails, an IllegalStateException is thrown to the submit handler.
      user = UserProfile.getInstance().getAgent();
    }
    catch (IOException | GUIDException | AuthStoreException e1) {
      e1.printStackTrace();
      throw new IllegalStateException(e1);
    }
    subscription.setDisplayName(displayNameText.getText());
    subscription.setSubscriberId(user.getId());

    // The instanceof check skips any child that is not a criterion row, such as the placeholder
    // label.
    for (Control child : criteriaComposite.getChildren()) {
      if (child instanceof CriterionComposite) {
        CriterionComposite comp = (CriterionComposite) child;
        // The key stored is the display type text chosen in the combo, exactly as shown to the
        // user.
        subscription.add(comp.getKey(), comp.getValue());
      }
    }

    MessageSystem.getInstance().subscribe(subscription);
  }

  /**
   * Returns false and changes nothing when the type is empty, the value is blank after trimming,
   * or the type is not one of the display types. Example: a value of "  " trims to "", so nothing
   * is added. An accepted value is stored untrimmed.
   */
  private boolean addCriterion(Composite parent) {

    String criterionType = criterionTypeCombo.getText();
    String[] displayTypes = new Subscription().getDisplayTypes();
    // check for valid input
    if (criterionType.isEmpty() || criterionText.getText().trim().isEmpty()
      || !Arrays.asList(displayTypes).contains(criterionType)) {
      return false;
    }

    addCriterion(criteriaComposite, criterionTypeCombo.getText(),
                 criterionText.getText());
    // Clears the value and puts the prompt text back in the combo, ready for the next criterion.
    criterionText.setText(""); //$NON-NLS-1$
    criterionTypeCombo
      .setText(Messages.getString("SubscriptionEditor_ChooseCriterionType")); //$NON-NLS-1$
    // Removes the placeholder now that at least one criterion row exists.
    none.dispose();
    // Lays out the form again so the new row gets a size and becomes visible.
    parent.layout();
    return true;
  }

  /**
   * setKeyValue must come before createComposite, because createComposite builds the row's display
   * text from key and value.
   */
  private void addCriterion(Composite parent, String key, String value) {
    CriterionComposite criterionComposite =
      new CriterionComposite(parent, SWT.BORDER);
    criterionComposite.setKeyValue(key, value);
    criterionComposite.createComposite();
  }

  /**
   * Nothing to save: subscriptions are stored only through the Submit button, and isDirty always
   * returns false, so the workbench never asks to save.
   */
  @Override
  public void doSave(IProgressMonitor monitor) {

  }

  @Override
  public void doSaveAs() {

  }

  /**
   * Only records the site and input; the input is never examined.
   */
  @Override
  public void init(IEditorSite site, IEditorInput input)
    throws PartInitException {
    setSite(site);
    setInput(input);
  }

  @Override
  public boolean isDirty() {
    return false;
  }

  @Override
  public boolean isSaveAsAllowed() {
    return false;
  }

  @Override
  public void setFocus() {
  }

  /**
   * Frees the three images created in createPartControl, before the superclass disposal.
   */
  @Override
  public void dispose() {
    imageDelete.dispose();
    imageHelp.dispose();
    imageAdd.dispose();
    super.dispose();
  }

  /**
   * Composite used for one added criterion.
   * Consists of criterion key-value display text and delete icon.
   *
   */
  class CriterionComposite
    extends Composite {
    /**
     * Lets the delete listener dispose this row, since `this` there refers to the listener.
     */
    Composite thisComposite = this;
    private String value;
    private String key;

    /**
     * Constructs criterion composite.
     *
     * @param parent composite
     * @param style style
     */
    public CriterionComposite(Composite parent, int style) {
      super(parent, style);
    }

    /**
     * Sets criterion key and value.
     *
     * @param key criterion key
     * @param value criterion value
     */
    public void setKeyValue(String key, String value) {
      this.key = key;
      this.value = value;
    }

    /**
     * @return criterion value
     */
    public String getValue() {
      return value;
    }

    /**
     * @return criterion key
     */
    public String getKey() {
      return key;
    }

    /**
     * Creates criterion composite.
     */
    public void createComposite() {
      // Zero margins keep the rows tight in the vertical list; the two columns hold the text and
      // the delete icon.
      GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 0).applyTo(this);
      // submit reads key and value from the fields, not from this Text, so editing the displayed
      // text has no effect on the stored criterion.
      Text criterionDisplay = new Text(this, SWT.NONE);
      GridDataFactory.swtDefaults().hint(418, SWT.DEFAULT)
        .applyTo(criterionDisplay);
      // Shown as "key: value", for example "Family: Pinaceae".
      criterionDisplay.setText(key + ": " + value); //$NON-NLS-1$

      Label cancel = new Label(this, SWT.NONE);
      GridDataFactory.swtDefaults().applyTo(cancel);

      // Every row shares the editor's single delete image, which is freed only when the editor is
      // disposed.
      cancel.setImage(imageDelete);
      cancel.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseDown(MouseEvent e) {
          // The row is disposed first, so the child count below no longer includes it; at zero,
          // the placeholder is created again.
          thisComposite.dispose();
          if (criteriaComposite.getChildren().length == 0) {
            createNone();
            criteriaComposite.layout();
          }
          // Lays out the whole editor so the space freed by the deleted row is reclaimed.
          topComposite.layout();
        }
      });
    }
  }
}
