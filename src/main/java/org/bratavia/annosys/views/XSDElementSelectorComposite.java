/*
 * Builds one row holding a label, an XSDElementSelector field, an add button and a find button,
 * and acts as the selection and focus listener for its own controls. The find button only selects
 * the typed selector in the annotation column viewer. The add button first checks the record's
 * schema through isAddAllowed, then adds an annotated element with the add expectation to the
 * annotation, inserts the node through the record's navigator, and refreshes the viewer. After the
 * refresh it restores the viewer's expanded nodes and selects the new node. A refused add and a
 * navigator failure are both shown to the user in a message box.
 */
package org.bratavia.annosys.views;

import java.util.List;

import org.bratavia.annosys.models.AnnotatedElement;
import org.bratavia.annosys.models.ElementSelector;
import org.bratavia.annosys.models.Namespaces;
import org.bratavia.annosys.models.XMLSelector;
import org.bratavia.annosys.xml.XMLNavigatorException;
import org.bratavia.annosys.xsd.XSDElement;
import org.bratavia.annosys.xsd.XSDSchema;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XSDElementSelectorComposite extends AnnotationEditorPartComposite implements SelectionListener, FocusListener {

	private static final long serialVersionUID = -1042670758155726840L;
	static final Logger logger = LoggerFactory.getLogger(XSDElementSelectorComposite.class);

	private XSDElementSelector elementSelector;

	private Label elementSelectorLabel;
	private Button addElementButton, findElementButton;

	private Image addElementButtonImage, findElementButtonImage;

	public XSDElementSelectorComposite(Composite parent, AnnotationEditorPart editorPart) {
		super(parent, editorPart);
	}

	@Override
	protected void createCompositeControl() {
		// Fills the horizontal space and stays pinned to the top, so extra vertical space in the
		// parent does not stretch the row.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(this);
		// Four columns of unequal width hold the label, the selector, the add button and the find
		// button in one row.
		setLayout(new GridLayout(4, false));

		setElementSelectorLabel(new Label(this, SWT.NONE));
		getElementSelectorLabel().setText(Messages.getLabel(getClass().getSimpleName(), "ElementSelector"));

		setElementSelector(new XSDElementSelector(this, getEditorInput()));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(getElementSelector());
		getElementSelector().setText(Messages.getHelp(getClass().getSimpleName(), "ElementSelector"));
		// Registered so that focusGained selects all text in the selector, which lets the next
		// typed text replace the old selector.
		getElementSelector().addFocusListener(this);

		// Both images are created here and owned by this composite, and dispose() releases them.
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		setAddElementButtonImage(ImageDescriptor
				.createFromURL(FileLocator.find(bundle, new Path("icons/add_correction.gif"), null)).createImage());
		setFindElementButtonImage(ImageDescriptor
				.createFromURL(FileLocator.find(bundle, new Path("icons/find_obj.gif"), null)).createImage());

		setAddElementButton(new Button(this, SWT.PUSH));
		getAddElementButton().setImage(getAddElementButtonImage());
		getAddElementButton().setToolTipText(Messages.getHelp(this.getClass().getSimpleName(), "AddElementButton"));
		getAddElementButton().addSelectionListener(this);
		// The add button stays disabled until selectionChanged sees a non-null annotation, because
		// adding needs getAnnotation() and its store. Nothing shown here disables it again.
		getAddElementButton().setEnabled(false);

		setFindElementButton(new Button(this, SWT.PUSH));
		getFindElementButton().setImage(getFindElementButtonImage());
		getFindElementButton().setToolTipText(Messages.getHelp(this.getClass().getSimpleName(), "FindElementButton"));
		getFindElementButton().addSelectionListener(this);

	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		logger.debug("selectionChanged( " + event + " )");
		// Without an annotation, the add path would have nowhere to attach the new annotated
		// element, so the button is left as it is.
		if (getAnnotation() != null) {
			getAddElementButton().setEnabled(true);
		}
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		logger.debug("widgetSelected( " + event.toString() + " )");
		logger.debug("widgetSelected( " + event.toString() + " ).XSDElement = " + getElementSelector().getText());
		logger.debug("widgetSelected( " + event.toString() + " ).Annotation:" + getAnnotation());

		// This stays null unless an add reached the viewer refresh, and later it decides whether
		// the expanded state is reapplied.
		List<ElementSelector> expandedElements = null;
		logger.debug("widgetSelected( " + event.toString() + " ) expandedElements=" + expandedElements);

		// The selector is built once from the current text and is reused by the add path and by
		// both error dialogs.
		XMLSelector selector = new XMLSelector(getElementSelector().getText());
		try {
			if (event.getSource().equals(getAddElementButton())) {
				// When the add is refused, the UnsupportedOperationException thrown below is
				// caught at the end of this method and shown as an error dialog, so nothing is
				// added or inserted.
				if (this.isAddAllowed(selector)) {
					// The annotated element is added before the node is inserted. If insertElement
					// fails, the error is only logged here, and the viewer is still cleared and
					// refreshed.
					try {
						// create new annotated element
						AnnotatedElement annElement = AnnotatedElement.newInstance(getAnnotation().getStore(),
								getAnnotation()).setSelector(selector)
										.setExpectation(AnnotatedElement.EXPECTATIONURI_ADD);
						// add new annotated element
						getAnnotation().addAnnotatedElement(annElement);

						logger.debug("widgetSelected().vor insertElement, navigator={} {}",
								getRecord().getNavigator(), getRecord().getNavigator().getNavigator());

						// insert element
						getRecord().getNavigator().insertElement(selector, true);

						logger.debug("widgetSelected().nach insertElement, navigator={} {}",
								getRecord().getNavigator(), getRecord().getNavigator().getNavigator());

						logger.debug("widgetSelected(): insertedElement=" + getRecord().getNavigator().getNode(selector)
								+ " selectedNode=" + getRecord().getNavigator().getNode(selector).getSelector());

					} catch (XMLNavigatorException e) {
						logger.error("widgetSelected( " + event.toString() + " ): Error in selected XPath.", e);
					}

					logger.debug("widgetSelected( " + event.toString()
							+ " ) calls getAnnotationColumnViewerComposite().clearSelection()");
					// The selection is cleared and the expanded nodes are saved as element
					// selectors before refresh(), so they can be reapplied to the refreshed
					// viewer.
					getEditorPage().getAnnotationEditorComposite().getAnnotationColumnViewerComposite()
							.clearSelection();
					expandedElements = getEditorPage().getAnnotationEditorComposite()
							.getAnnotationColumnViewerComposite().getExpandedElementsAsElementSelectors();
					logger.debug("widgetSelected( " + event.toString() + " ) expandedElements=" + expandedElements);

					logger.debug("widgetSelected( " + event.toString()
							+ " ) calls getAnnotationColumnViewerComposite().refresh()");
					getEditorPage().getAnnotationEditorComposite().getAnnotationColumnViewerComposite().refresh();

				} else {
					throw new UnsupportedOperationException(
							String.format("The documents XML schema prohibits adding element '%s'.",
									selector.getSelectorExpressionAsPath(false)));
				}
			}
			// Both buttons end here. For an add, the saved expansion is restored first, then the
			// selector is selected. The selection uses getElementSelector().getSelector() rather
			// than the local selector.
			if (event.getSource().equals(getAddElementButton()) || event.getSource().equals(getFindElementButton())) {
				if (expandedElements != null) {
					// use saved element selectors to expand AnnotationColumnViewerComposite
					getEditorPage().getAnnotationEditorComposite().getAnnotationColumnViewerComposite()
							.setExpandedElements(expandedElements);
				}
				logger.debug("getAnnotationColumnViewerComposite().setSelection( " + getElementSelector().getText()
						+ " ) called by widgetSelected()");
				getEditorPage().getAnnotationEditorComposite().getAnnotationColumnViewerComposite()
						.setSelection(getElementSelector().getSelector(), true);
			}

		} catch (UnsupportedOperationException e) {
			logger.warn("widgetSelected( " + event.toString() + " ).WARN: {}", e.getMessage());
			// The dialog is parented to the active workbench window's shell, and it shows the
			// refused path through the localized message format.
			MessageBox XSDElementSelectorAddNotAllowedDialog = new MessageBox(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.ICON_ERROR | SWT.OK);
			XSDElementSelectorAddNotAllowedDialog
					.setText(Messages.getLabel("XSDElementSelectorAddNotAllowedDialog", "Title"));
			XSDElementSelectorAddNotAllowedDialog
					.setMessage(String.format(Messages.getLabel("XSDElementSelectorAddNotAllowedDialog", "Message"),
							selector.getSelectorExpressionAsPath(false)));
			XSDElementSelectorAddNotAllowedDialog.open();

		} catch (XMLNavigatorException e) {
			// Only calls outside the inner try can reach this handler, because the insert path
			// catches its own navigator errors. The user sees an element-not-found warning.
			logger.warn("widgetSelected( " + event.toString() + " ).WARN: element {} not found.",
					selector.getSelectorExpressionAsPath(false));
			MessageBox XSDElementSelectorElementNotFoundDialog = new MessageBox(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell(), SWT.ICON_WARNING | SWT.OK);
			XSDElementSelectorElementNotFoundDialog
					.setText(Messages.getLabel("XSDElementSelectorElementNotFoundDialog", "Title"));
			XSDElementSelectorElementNotFoundDialog
					.setMessage(String.format(Messages.getLabel("XSDElementSelectorElementNotFoundDialog", "Message"),
							selector.getSelectorExpressionAsPath(false)));
			XSDElementSelectorElementNotFoundDialog.open();
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		// Pressing Enter in a control does nothing beyond logging.
		logger.debug("widgetDefaultSelected( " + e.toString() + " )");
		logger.debug("XSDElement = " + getElementSelector().getText());
	}

	/**
	 * Returns true only if the annotation has no annotated element for this selector and the
	 * schema still permits another node. An element passes if its declaration is unbounded or
	 * maxOccurs is greater than the count of existing matching nodes. For example, with maxOccurs
	 * 1 and one existing node, 1 > 1 is false, so the add is refused. A navigator error is logged
	 * and yields false.
	 */
	protected boolean isAddAllowed(XMLSelector selector) {
		boolean result = false;

		logger.debug("isAddAllowed( " + selector + " )");
		try {
			if (!getAnnotation().hasAnnotatedElement(selector)) {
				if (!selector.isAttributeSelector()) {
					// The cast requires the namespace's specification to be an XSDSchema and the
					// declaration to be an XSDElement. A ClassCastException is not caught in this
					// method.
					XSDElement xsdElement = (XSDElement) ((XSDSchema) Namespaces.getInstance()
							.getNamespace(getRecord().getNamespaceURI()).getSpecification()).getDeclaration(selector);
					int numSelectorSiblings = getRecord().getNavigator().listNodes(selector).size();
					logger.debug("numSelectorSiblings = " + numSelectorSiblings);
					logger.debug("xsdElement.getMaxOccurs() = " + xsdElement.getMaxOccurs());
					if (xsdElement.isUnbounded() || (xsdElement.getMaxOccurs() > numSelectorSiblings)) {
						result = true;
					}
				} else {
					logger.debug("isAddAllowed().isAttribute.getNode( " + selector + ")="
							+ getRecord().getNavigator().getNode(selector));
					// An attribute can be added only if the navigator finds no node for it,
					// because an attribute cannot occur twice.
					if (getRecord().getNavigator().getNode(selector) == null) {
						result = true;
					}
				}
			}
		} catch (XMLNavigatorException e) {
			logger.error("isAddAllowed( " + selector + " ): Error in XPathExpression.", e);
		}

		logger.debug("isAddAllowed( " + selector + " ).returns: " + result);
		return result;
	}

	public Label getElementSelectorLabel() {
		return elementSelectorLabel;
	}

	protected void setElementSelectorLabel(Label elementSelectorLabel) {
		this.elementSelectorLabel = elementSelectorLabel;
	}

	public XSDElementSelector getElementSelector() {
		return this.elementSelector;
	}

	protected void setElementSelector(XSDElementSelector elementSelector) {
		this.elementSelector = elementSelector;
	}

	public Button getAddElementButton() {
		return addElementButton;
	}

	protected void setAddElementButton(Button addElementButton) {
		this.addElementButton = addElementButton;
	}

	public Button getFindElementButton() {
		return findElementButton;
	}

	protected void setFindElementButton(Button findElementButton) {
		this.findElementButton = findElementButton;
	}

	@Override
	public void dispose() {
		// Each image is released only while its button is still undisposed, and the listener is
		// removed first, before super.dispose() tears down the composite.
		if (!getAddElementButton().isDisposed()) {
			getAddElementButtonImage().dispose();
			getAddElementButton().removeSelectionListener(this);
		}
		if (!getFindElementButton().isDisposed()) {
			getFindElementButtonImage().dispose();
			getFindElementButton().removeSelectionListener(this);
		}
		super.dispose();
	}

	public Image getAddElementButtonImage() {
		return addElementButtonImage;
	}

	protected void setAddElementButtonImage(Image addElementButtonImage) {
		this.addElementButtonImage = addElementButtonImage;
	}

	public Image getFindElementButtonImage() {
		return findElementButtonImage;
	}

	protected void setFindElementButtonImage(Image findElementButtonImage) {
		this.findElementButtonImage = findElementButtonImage;
	}

	/**
	 * Selects all the characters in the text field when the field gains focus.
	 * 
	 * @param event
	 *            the focus gained event
	 */
	@Override
	public void focusGained(FocusEvent event) {
		((Text) event.getSource()).selectAll();
	}

	/**
	 * Does nothing for focus lost events.
	 * 
	 * @param event
	 *            the focus lost event
	 */
	@Override
	public void focusLost(FocusEvent event) {
		// do nothing
	}
}
