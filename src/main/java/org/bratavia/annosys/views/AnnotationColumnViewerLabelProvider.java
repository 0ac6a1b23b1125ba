/*
 * Renders the cells of one column of the annotation viewer, choosing the content by the column
 * title. It shows the element label, the original XML value, or the value, comment or expectation
 * of the matching annotated element, read inside a READ transaction on the annotation's store. For
 * "Actions" it builds one button editor per table item, caches it by item, and on each update
 * enables undo and remove and attaches the annotated element and selector as widget data.
 * widgetSelected reads that data back to undo or mark a removal and then refreshes the viewer.
 * widgetDisposed drops the cached editor when its item goes away, and subclasses supply labels,
 * selectors, nodes and the editor widgets.
 */
package org.bratavia.annosys.views;

import com.hp.hpl.jena.query.ReadWrite;

import java.util.HashMap;

import org.bratavia.annosys.models.AnnotatedElement;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.Config;
import org.bratavia.annosys.models.ElementSelector;
import org.bratavia.annosys.models.GUIDException;
import org.bratavia.annosys.models.Namespaces;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.xml.XMLNavigatorException;
import org.bratavia.annosys.xml.XMLNode;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Widget;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AnnotationColumnViewerLabelProvider extends CellLabelProvider
    implements SelectionListener, DisposeListener
{
	private static final long	serialVersionUID	= -8765481016004041927L;
	static final Logger logger = LoggerFactory.getLogger(AnnotationColumnViewerLabelProvider.class);
	/**
	 * Icon paths are read from Config once, when the class loads. The constructor resolves them
	 * inside this class's bundle.
	 */
	static final Path	undoButtonImagePath = new Path(Config.getInstance().getImageButtonIcon("undo"));
	static final Path	removeButtonImagePath = new Path(Config.getInstance().getImageButtonIcon("remove")); 
	static final Path	verifyButtonImagePath = new Path(Config.getInstance().getImageButtonIcon("verify")); 
	static final Path	annosysButtonImagePath = new Path(Config.getInstance().getImageButtonIcon("annosys")); 
	/**
	 * 32 pixels serves both as the grid layout hint and as the ControlEditor minimum, in both
	 * directions.
	 */
	static final int minEditorHeight=32;
	static final int minEditorWidth=32;
	
	private AnnotationColumnViewerComposite	columnViewerComposite;
	private String										columnTitle;
	/**
	 * Keyed by table item, so a row's Actions buttons are built on its first update and reused
	 * afterwards. widgetDisposed removes the entry.
	 */
	private HashMap<Widget, ControlEditor> cellEditorMap=new HashMap<Widget, ControlEditor>();

	private Image		undoButtonImage;
	private Image		removeButtonImage;
	private Image		verifyButtonImage;
	private Image		annosysButtonImage;



	public AnnotationColumnViewerLabelProvider(
			AnnotationColumnViewerComposite columnViewerComposite,
			String columnTitle)
	{
		super();
		this.setColumnViewerComposite(columnViewerComposite);
		this.setColumnTitle(columnTitle);        		
		// The four images are created here and owned by this provider, and dispose() releases
		// them.
		setUndoButtonImage(ImageDescriptor.createFromURL(FileLocator.find(FrameworkUtil.getBundle(this.getClass()), undoButtonImagePath, null)).createImage());
		setRemoveButtonImage(ImageDescriptor.createFromURL(FileLocator.find(FrameworkUtil.getBundle(this.getClass()), removeButtonImagePath, null)).createImage());
		setVerifyButtonImage(ImageDescriptor.createFromURL(FileLocator.find(FrameworkUtil.getBundle(this.getClass()), verifyButtonImagePath, null)).createImage());
		setAnnosysButtonImage(ImageDescriptor.createFromURL(FileLocator.find(FrameworkUtil.getBundle(this.getClass()), annosysButtonImagePath, null)).createImage());
		// createCellEditor is abstract and runs inside this constructor, so a subclass override
		// executes before the subclass's own field initializers. It may rely only on the state set
		// above.
		this.getColumnViewerComposite().setColumnViewerEditor(this.createCellEditor());
	
	}
   protected abstract String getLabel(ViewerCell cell);
   protected abstract ElementSelector getSelector(ViewerCell cell);
   protected abstract XMLNode getNode(ViewerCell cell);
   protected abstract ImageButtonComposite createImageButtonComposite(ViewerCell cell);
   protected abstract ControlEditor createCellEditor();
   protected abstract ControlEditor setCellEditor(ViewerCell cell,ImageButtonComposite imageButtonComposite);
   public abstract String getToolTipText(Object object);


   /**
    * Updates the specified cell in the column viewer according to the column title.
    * The "Actions" column gets a button editor whose buttons are enabled depending on
    * the annotated element of the cell.
    */
	public void update(ViewerCell cell) {
		// The item's dispose event lets widgetDisposed release any editor cached for this item.
		cell.getItem().addDisposeListener(this);
		boolean isTransactionInit;
		AnnotatedElement annElement;
		ControlEditor cellEditorTuple;
		// A title not listed here leaves the cell untouched.
		switch (getColumnTitle()) {
			case "Element" : {
				cell.setText(getLabel(cell));
				break;
			}
			case "OriginalValue" : {
				Object element = getNode(cell);
				// A missing node leaves the cell text as it was. A value the navigator cannot read
				// shows as empty.
				if (element !=null) {
					try {
						cell.setText(((XMLNode) element).getValue());
					} catch (XMLNavigatorException e) {
						cell.setText("");
					}
				}
				break;
			}
			case "AnnotatedValue" : {
				// The flag returned by beginTransaction is handed back unchanged to
				// endTransaction. The same READ bracket is used by the comment, expectation and
				// Actions cases.
				if (getAnnotation()!=null && cell.getElement()!=null) {
					isTransactionInit=getAnnotation().getStore().beginTransaction(ReadWrite.READ);
						annElement=getAnnotation().getAnnotatedElement(getSelector(cell));
						// The text is cleared first, so a cell with no annotated element, or one
						// without a value, shows empty rather than earlier text.
						cell.setText("");
						if (annElement!=null && annElement.getValue()!=null) {
							cell.setText(annElement.getValue());
						}
					getAnnotation().getStore().endTransaction(isTransactionInit);
				}
				break;
			}
			case "AnnotatedComment" : {
				if (getAnnotation()!=null && cell.getElement()!=null) {
					isTransactionInit=getAnnotation().getStore().beginTransaction(ReadWrite.READ);
						annElement=getAnnotation().getAnnotatedElement(getSelector(cell));
						cell.setText("");
						if (annElement!=null && annElement.getComment()!=null) {
							cell.setText(annElement.getComment());
						}
					getAnnotation().getStore().endTransaction(isTransactionInit);
				}
				break;
			}
			case "Expectation" : {
				if (getAnnotation()!=null && cell.getElement()!=null) {
					isTransactionInit=getAnnotation().getStore().beginTransaction(ReadWrite.READ);
						annElement=getAnnotation().getAnnotatedElement(getSelector(cell));
						cell.setText("");
						if (annElement!=null && annElement.getExpectation()!=null) {
							// The stored expectation is a URI, and expectationURIToString turns it
							// into the displayed text.
							cell.setText(AnnotatedElement.expectationURIToString(annElement.getExpectation()));
						}
					getAnnotation().getStore().endTransaction(isTransactionInit);
				}
				break;
			}
			case "Actions" : {
				if (getAnnotation()!=null && cell.getElement()!=null) {
					isTransactionInit=getAnnotation().getStore().beginTransaction(ReadWrite.READ);
					// Get-or-create: the button editor for this item is built only when the map
					// has none.
					cellEditorTuple=getCellEditorMap().get(cell.getItem());
					if (cellEditorTuple==null) {
						cellEditorTuple=createActionButtons(cell,null);
						getCellEditorMap().put(cell.getItem(),cellEditorTuple);
					} 
					ImageButtonComposite cellButtonComposite=(ImageButtonComposite)cellEditorTuple.getEditor();
					// Remove starts enabled. Undo and remove are recomputed below only when the
					// cell has a selector.
					cellButtonComposite.getButton(getRemoveButtonImage()).setEnabled(true);
					annElement=null;
					ElementSelector selector=getSelector(cell);
					if (selector!=null) {
						annElement=getAnnotation().getAnnotatedElement(selector);
						// Existing annotated element: undo is enabled and carries the element and
						// selector. Remove also needs expectation UPDATE and a selector the
						// record's namespace specification counts as a value element. For example,
						// an ADD element gets undo on and remove off.
						if (annElement!=null) {
							cellButtonComposite.getButton(getUndoButtonImage()).setEnabled(true);
							cellButtonComposite.getButton(getUndoButtonImage()).setData("annotationElement",annElement);
							cellButtonComposite.getButton(getUndoButtonImage()).setData("selector",getSelector(cell));
							if (annElement.getExpectation().equals(AnnotatedElement.EXPECTATIONURI_UPDATE) && Namespaces.getInstance().getNamespace(getRecord().getNamespaceURI()).getSpecification().isValueElement(annElement.getSelector())) {
								cellButtonComposite.getButton(getRemoveButtonImage()).setEnabled(true);
								cellButtonComposite.getButton(getRemoveButtonImage()).setData("annotationElement",annElement);
								cellButtonComposite.getButton(getRemoveButtonImage()).setData("selector",getSelector(cell));
							} else {
								cellButtonComposite.getButton(getRemoveButtonImage()).setEnabled(false);
							}
						} else {
							// No annotated element: undo is disabled and its element cleared, so
							// it cannot act on an element from an earlier update. Remove is
							// enabled only if the record's document has a node at this selector
							// that is a value element. Its element data is null, so widgetSelected
							// will create a new REMOVE element.
							cellButtonComposite.getButton(getUndoButtonImage()).setEnabled(false);
							cellButtonComposite.getButton(getUndoButtonImage()).setData("annotationElement",null);
							cellButtonComposite.getButton(getUndoButtonImage()).setData("selector",getSelector(cell));
							try {
								if (getRecord().getDocument().getNode(selector)!=null && Namespaces.getInstance().getNamespace(getRecord().getNamespaceURI()).getSpecification().isValueElement(selector)) {
									cellButtonComposite.getButton(getRemoveButtonImage()).setEnabled(true);
									cellButtonComposite.getButton(getRemoveButtonImage()).setData("annotationElement",annElement);
									cellButtonComposite.getButton(getRemoveButtonImage()).setData("selector",getSelector(cell));
								} else {
									cellButtonComposite.getButton(getRemoveButtonImage()).setEnabled(false);
								}
							} catch (XMLNavigatorException e) {
								// If the navigator fails, the error is only logged and remove
								// keeps the state already set above.
								logger.error("update({}).Error getting annotated element's node from Record",cell,e);
							}
						}
					}
					getAnnotation().getStore().endTransaction(isTransactionInit);
					// Lays out the composite again so a newly created button editor gets placed.
					this.getColumnViewerComposite().layout();
				}
				break;
			}
		}
	}


	public boolean useNativeToolTip(Object object) {
		
		logger.debug(new StringBuilder("useNativeToolTip( ").append(object).append(" )").toString());
		// Returning false makes JFace show its own tooltip, with text from getToolTipText, instead
		// of the native one.
		return false;
	}

	public Image getUndoButtonImage() {
		return undoButtonImage;
	}

	protected void setUndoButtonImage(Image     undoButtonImage) {
		this.undoButtonImage = undoButtonImage;
	}

	
	/**
	 * Buttons are added in a fixed order: annosys hidden, the other three disabled until update
	 * enables them. update later finds them by these image instances. update passes null for
	 * annElement.
	 */
	protected ControlEditor createActionButtons(ViewerCell cell,AnnotatedElement annElement) {
		
		ControlEditor                   result;
				
		ImageButtonComposite composite=createImageButtonComposite(cell);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(minEditorWidth,minEditorHeight).applyTo(composite);
		composite.add(this.getAnnosysButtonImage(), "", annElement,this).setVisible(false);
		composite.add(this.getVerifyButtonImage(),Messages.getHelp("AnnotationColumnViewerLabelProvider","VerifyButton"), annElement,this).setEnabled(false);
		composite.add(this.getRemoveButtonImage(),Messages.getHelp("AnnotationColumnViewerLabelProvider","RemoveButton"), annElement,this).setEnabled(false);
		composite.add(this.getUndoButtonImage(),Messages.getHelp("AnnotationColumnViewerLabelProvider","UndoButton"), annElement,this).setEnabled(false);
		composite.layout();
		// setCellEditor is subclass code that attaches the composite to the cell. The grab flags
		// and minimum sizes set after it make the editor fill the cell but never shrink below
		// 32×32.
		result=setCellEditor(cell,composite);
		result.grabHorizontal = true;
		result.grabVertical = true;
		result.minimumHeight=this.minEditorHeight;
		result.minimumWidth=this.minEditorWidth;
		result.layout();
		return result;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
 	  logger.debug(new StringBuilder("widgetSelected(").append(e).append(")").toString());
		try {
			ImageButton source=((ImageButton) e.getSource());
			if (source!=null) {
				AnnotatedElement annElement=(AnnotatedElement)source.getData("annotationElement");
				ElementSelector selector=(ElementSelector)source.getData("selector");
				if (annElement!=null) {
					// The clicked button is identified by comparing its image with this provider's
					// image objects, the same ones handed to it in createActionButtons.
					if (source.getImage().equals(this.undoButtonImage)) {
						// Undoing an ADD also deletes the added element from the record's
						// document. Every undo then removes the annotated element from the
						// annotation.
						if (annElement.getExpectation().equals(AnnotatedElement.EXPECTATIONURI_ADD)) {
							getAnnotation().getRecord().getDocument().getNavigator().removeElement(annElement.getSelector(),true);
						} 
						getAnnotation().removeAnnotatedElement(annElement);
					} 
					// Remove on an existing element turns it into a REMOVE with a null value and
					// the selector from the button data. An ADD element is first taken out of the
					// document.
					if (source.getImage().equals(this.removeButtonImage)) {
						if (annElement.getExpectation().equals(AnnotatedElement.EXPECTATIONURI_ADD)) {
							getAnnotation().getRecord().getDocument().getNavigator().removeElement(annElement.getSelector(),true);
						} 
						annElement.setSelector(selector);
						annElement.setExpectation(AnnotatedElement.EXPECTATIONURI_REMOVE);
						annElement.setValue(null);
					} 
				}  
				// Only reached when no element was attached. A remove click creates a new REMOVE
				// element in the annotation's store, while an undo click with no element changes
				// nothing.
				if (annElement==null) {
					if (source.getImage().equals(this.removeButtonImage)) {
						annElement=AnnotatedElement.newInstance(this.getAnnotation().getStore(),this.getAnnotation());
						annElement.setSelector(selector);
						annElement.setExpectation(AnnotatedElement.EXPECTATIONURI_REMOVE);
						annElement.setValue(null);
						getAnnotation().addAnnotatedElement(annElement);
					}
				}
				((AnnotationEditor) this.getColumnViewerComposite().getEditor()).updateDirty();
				// Marks the editor's dirty state and refreshes the viewer, which reruns update and
				// recomputes the buttons. The navigator's current selector is then selected again.
				this.getColumnViewerComposite().refresh();
				this.getColumnViewerComposite().setSelection(this.getRecord().getDocument().getNavigator().getSelector(),true);	
			}
		} catch (GUIDException | XMLNavigatorException e1) {
			// Failures are only printed, and any changes made before the exception stay in place.
			e1.printStackTrace();
		}

	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e)
	{
 	  logger.debug(new StringBuilder("widgetDefaultSelected(").append(e).append(")").toString());

	}
	/**
	 * Record and annotation are not cached. Each call reads them from the composite, so they
	 * follow whatever it currently holds.
	 */
	public Record getRecord() {
		return this.getColumnViewerComposite().getRecord();
	}



	public Annotation getAnnotation() {
		return this.getColumnViewerComposite().getAnnotation();
	}
public AnnotationColumnViewerComposite getColumnViewerComposite() {
	return columnViewerComposite;
}

protected void setColumnViewerComposite(
		AnnotationColumnViewerComposite columnViewerComposite) {
	this.columnViewerComposite = columnViewerComposite;
}
	protected HashMap<Widget, ControlEditor> getCellEditorMap() {
		return cellEditorMap;
	}

	protected void setCellEditorMap(HashMap<Widget, ControlEditor> cellEditorMap) {
		this.cellEditorMap = cellEditorMap;
	}
	@Override
	public void dispose() {

		// Each image is released only if it exists and is not yet disposed, so a second dispose
		// call does nothing to the images.
		if (getUndoButtonImage()!=null && !getUndoButtonImage().isDisposed()) getUndoButtonImage().dispose();
		if (this.getRemoveButtonImage()!=null && !this.getRemoveButtonImage().isDisposed()) this.getRemoveButtonImage().dispose();
		if (this.getVerifyButtonImage()!=null && !this.getVerifyButtonImage().isDisposed()) this.getVerifyButtonImage().dispose();
		if (this.getAnnosysButtonImage()!=null && !this.getAnnosysButtonImage().isDisposed()) this.getAnnosysButtonImage().dispose();
		
		super.dispose();
	}

	public Image getRemoveButtonImage() {
		return removeButtonImage;
	}

	protected void setRemoveButtonImage(Image removeButtonImage) {
		this.removeButtonImage = removeButtonImage;
	}

	public Image getVerifyButtonImage() {
		return verifyButtonImage;
	}

	protected void setVerifyButtonImage(Image verifyButtonImage) {
		this.verifyButtonImage = verifyButtonImage;
	}

	public Image getAnnosysButtonImage() {
		return annosysButtonImage;
	}

	protected void setAnnosysButtonImage(Image annosysButtonImage) {
		this.annosysButtonImage = annosysButtonImage;
	}

	public void widgetDisposed(DisposeEvent event) {
		// The event source is the table item registered in update, which is also the map key.
		ControlEditor cellEditor=getCellEditorMap().get(event.getSource());
		if (cellEditor!=null) {
			// The entry is removed before disposal so the map never holds a disposed editor. Both
			// the button composite and its ControlEditor are disposed.
			getCellEditorMap().remove(event.getSource());
			cellEditor.getEditor().dispose();
			cellEditor.dispose();
		}
		
	}
	public String getColumnTitle() {
		return columnTitle;
	}

	protected void setColumnTitle(String columnTitle) {
		this.columnTitle = columnTitle;
	}

}
