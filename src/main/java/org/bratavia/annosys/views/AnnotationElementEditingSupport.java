/*
 * Binds a JFace column viewer's cells to the annotation held by an AnnotationEditorInput. canEdit
 * allows editing only when the record is its current version, an annotation exists, and the
 * record's namespace is specified by an XSD schema that treats the selected element as a value
 * element. getValue reads the value or the comment of the matching AnnotatedElement inside a read
 * transaction, and the subclass's type decides which of the two. setValue writes inside a write
 * transaction: it either updates an existing AnnotatedElement, or creates one, marks it as an
 * update or an add, and inserts the element into the record for adds.
 */
package org.bratavia.annosys.views;

import com.hp.hpl.jena.query.ReadWrite;

import org.bratavia.annosys.models.AnnotatedElement;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.ElementSelector;
import org.bratavia.annosys.models.MassAnnotation;
import org.bratavia.annosys.models.Namespaces;
import org.bratavia.annosys.models.XMLSelector;
import org.bratavia.annosys.xml.XMLNavigatorException;
import org.bratavia.annosys.xml.XMLNode;
import org.bratavia.annosys.xsd.XSDSchema;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstraktion von <code>EditingSupport</code>, sorgt für entsprechenden
 * <code>CellEditor</code>, der bei Änderung <code>setValue()</code> auslöst.
 * 
 * @see org.eclipse.jface.viewers.EditingSupport
 * 
 */
public class AnnotationElementEditingSupport extends EditingSupport{
	
	static final Logger logger = LoggerFactory.getLogger(AnnotationElementEditingSupport.class);

	/**
	 * Zur Serialisierung ...
	 */
	private static final long serialVersionUID = -7450996994706043614L;
	
	/**
	 * The single editor that getCellEditor returns; only the two-argument constructor creates it,
	 * so it stays null after the one-argument constructor.
	 */
	private TextCellEditor textCellEditor = null;
	
	/**
	 * Source of the record and the annotation for every read and write; after the one-argument
	 * constructor it is null and must be set through setEditorInput before canEdit, getValue or
	 * setValue run.
	 */
	private AnnotationEditorInput editorInput = null;

	/**
	 * @param columnViewer
	 */
	AnnotationElementEditingSupport( ColumnViewer columnViewer ){
	   super( columnViewer );
	}
	
	/**
	 * @param columnViewer
	 * @param editorInput
	 */
	AnnotationElementEditingSupport( final ColumnViewer columnViewer, final AnnotationEditorInput editorInput ){
	   // super must run first so that getViewer(), used by getComposite(), already returns this
	   // viewer when the text editor is built.
	   super( columnViewer );
		if (columnViewer instanceof TableViewer)
			this.textCellEditor = new TextCellEditor(getComposite());
		else
			this.textCellEditor = new TextCellEditor(getComposite());
		this.editorInput = editorInput;
	}

	/**
	 * Composite des TableViewers, wird für TextCellEditor benötigt. 
	 * @return Table des TableViewers
	 * @see org.eclipse.swt.widgets.Table
	 */
	protected Composite getComposite(){
		// Returns null after logging a warning for viewers that are neither a TableViewer nor a
		// TreeViewer.
		Composite result = null;
		if (getViewer() instanceof TableViewer)
			result = ((TableViewer)getViewer()).getTable();
		else if (getViewer() instanceof TreeViewer)
			result = ((TreeViewer)getViewer()).getTree();
		else 
			logger.warn(this.getClass().getName()+".getComposite() has unknown viewer instance: "+getViewer().getClass().getName());
		return result;
	}
	
	/**
	 * Gibt TextCellEditor zurück
	 * @return
	 */
	@Override 
	protected CellEditor getCellEditor(final Object element){
		// The same editor instance serves every element; the value subclass may swap in a combo
		// box per element.
		return this.textCellEditor;
	}
	
	/**
	 * @return the editorInput
	 */
	public AnnotationEditorInput getEditorInput() {
		return this.editorInput;
	}

	/**
	 * @param editorInput the editorInput to set
	 */
	protected void setEditorInput(AnnotationEditorInput editorInput) {
		this.editorInput = editorInput;
	}

	/**
	 * Gibt an, ob Wert bearbeitet werden kann. Soll in Subklassen überschrieben werden.
	 * @param element
	 * @return
	 */
	@Override
	protected boolean canEdit(final Object element) {
		logger.debug("{}.canEdit({})",this.getClass().getSimpleName(),element);
		// Defaults to false, so elements of other types, a failed selector lookup or any unmet
		// condition below leave the cell read-only.
		boolean result = false;
		XMLSelector selector = null;
		try {
			// The selector is taken from the element itself or, for an XMLNode, from its
			// getSelector, which may throw; any other type leaves it null.
			if (element instanceof ElementSelector)
				selector = (XMLSelector) element;
			else if (element instanceof XMLNode){
				selector = (XMLSelector) ((XMLNode)element).getSelector();
			}	
				
			logger.debug("{}.canEdit().selector={}",this.getClass().getSimpleName(),selector);
			// All three must hold: the record is its current version, an annotation is present,
			// and the record's namespace specification is an XSDSchema. The schema then decides
			// per selector whether the element carries a value.
			if (getEditorInput().getRecord().isCurrentVersion() 
					&& getEditorInput().getAnnotation() != null
					&& Namespaces.getInstance().getNamespace(getEditorInput().getRecord().getNamespaceURI()).getSpecification() instanceof XSDSchema){
				XSDSchema schema = (XSDSchema) Namespaces.getInstance().getNamespace(getEditorInput().getRecord().getNamespaceURI()).getSpecification();
				if (schema != null)
					result = schema.isValueElement(selector);
			}
		} catch (XMLNavigatorException e) {
			// A failed selector lookup is logged and canEdit returns false.
			logger.error("{}.canEdit(): Error getting XMLNode selector.",e);
		}
		logger.debug("canEdit().returns {}",result);
		return result;
	}

	/**
	 * Ermittelt XMLElementSelector aus Element 
	 * @param element
	 * @return XMLElementSelector zu gegebenem Element
	 */
	protected ElementSelector getEditElementSelector(final Object element){
		logger.debug(new StringBuilder("getEditElementSelector(").append(element).append(")").toString());
		// Stays null when the node cannot give its selector or the element has another type; the
		// value subclass then keeps the plain text editor.
		ElementSelector result = null;
		if (element instanceof XMLNode){
			logger.debug(new StringBuilder("getEditElementXPath(").append(element).append(") is XMLNode").toString());
			logger.debug("getEditElementXPath().element.getNavigator()={}",((XMLNode)element).getNavigator());
			logger.debug("getEditElementXPath().element.getNavigator().getNavigator()={}",((XMLNode)element).getNavigator().getNavigator());
			logger.debug("getEditElementXPath().getEditorInput().getRecord().getNavigator().getNavigator()={}",getEditorInput().getRecord().getNavigator().getNavigator());
			try {
				result = ((XMLNode)element).getSelector();
			} catch (XMLNavigatorException e) {
				logger.error("Error getting XPath of element node", e);
			}
		} else if (element instanceof ElementSelector){
			logger.debug(new StringBuilder("getEditElementSelector(").append(element).append(") is ").append(element.getClass().getName()).toString());
			result = (ElementSelector) element;
		} else {
			logger.warn(new StringBuilder("getEditElementSelector( ").append(element.getClass().getName()).append(" ): Unsupported parameter type.").toString());
		}
		logger.debug(new StringBuilder("getEditElementSelector(").append(element).append(") returns ").append(result).toString());
		return result;
	}

	/**
	 * Holt gesetzten Ausprägungswert aus Annotation
	 * @param element
	 * @return
	 */
	@Override
	protected Object getValue(final Object element) {
		logger.debug(new StringBuilder("getValue( ").append(element).append(" )").toString());
		// Defaults to the empty string, so the cell shows "" rather than null when there is no
		// annotation, no annotated element, or no value or comment set.
		String result = "";
		logger.debug("getValue().annotation.class={}",getEditorInput().getAnnotation().getClass());
		if (getEditorInput().getAnnotation() != null){
			// The boolean from beginTransaction is handed unchanged to endTransaction below.
			boolean transactionInit = getEditorInput().getAnnotation().getStore().beginTransaction(ReadWrite.READ);
			final AnnotatedElement annElement = getEditorInput().getAnnotation().getAnnotatedElement(element);
			logger.debug("getValue().annElement={}",annElement);
			if (annElement != null){
				// The field is picked by runtime type: the value subclass reads getValue, the
				// comment subclass reads getComment, and any other subclass gets "".
				if (this instanceof AnnotationElementValueEditingSupport) {
					logger.debug("getValue().AnnotationElementValueEditingSupport");
					if (annElement.getValue() != null)
						result = annElement.getValue();
				} else if (this instanceof AnnotationElementCommentEditingSupport) {
					logger.debug("getValue().AnnotationElementCommentEditingSupport");
					if (annElement.getComment() != null)
					result = annElement.getComment();
				}
			}
			getEditorInput().getAnnotation().getStore().endTransaction(transactionInit);
		}
		logger.debug("getValue().returns {}",result);
		return result;
	}

	/**
	 * Speichert Ausprägungswert in Annotation
	 * @param element
	 * @param value
	 */
	@Override
	protected void setValue(final Object element, final Object value) {
		logger.debug("setValue({}, {})",element,value);
		AnnotatedElement annElement;	
		// The write transaction opens before any check, and the finally block ends it with this
		// flag on every path, including the early return below.
		boolean transactionInitiated = getEditorInput().getAnnotation().beginTransaction(ReadWrite.WRITE);
		logger.debug("setValue().nach begin Transaction(WRITE)");
		try {
			// Null or empty input changes nothing, but still ends the transaction and refreshes
			// the cell; the value is cast to String.
			if (value != null 
					&& !((String)value).isEmpty()	
					&& getEditorInput().getAnnotation() != null){
				annElement = getEditorInput().getAnnotation().getAnnotatedElement(element);
				logger.debug("setValue().annElement={}",annElement);
				// No annotated element exists yet for this cell, so a new one is created, filled
				// and added to the annotation.
				if (annElement == null){
					// AnnotatedElement ist nicht vorhanden kann evtl. von einem Underlined-Element unterschieden werden...	
					logger.debug("setValue().vor AnnotatedElement.newInstance()");
					logger.debug("setValue().vor AnnotatedElement.newInstance().getEditorInput={}",getEditorInput());
					// For a mass annotation the new element is tied to the first contained
					// annotation; with none contained, annElement stays null and nothing is
					// written.
					if (getEditorInput().getAnnotation() instanceof MassAnnotation){
						if (((MassAnnotation)getEditorInput().getAnnotation()).hasAnnotations())
							//FIXME: Je nach Erzeugungsart der Annotations existieren zu wenig/zuviele ...
							annElement = AnnotatedElement.newInstance(getEditorInput().getAnnotation().getStore(),((MassAnnotation)getEditorInput().getAnnotation()).getAnnotations().get(0));
					} else
						annElement = AnnotatedElement.newInstance(getEditorInput().getAnnotation().getStore(),getEditorInput().getAnnotation());
					logger.debug("setValue().annElement={}",annElement);
					// Only reached as null for a mass annotation without contained annotations;
					// the finally block still ends the transaction and refreshes.
					if (annElement == null)
						return;
					// For a selector, the record's document is searched for that node. If the node
					// exists, the element is marked EXPECTATIONURI_UPDATE; if not, it is marked
					// EXPECTATIONURI_ADD, which later triggers insertElement. For example, a value
					// typed for an element missing from the record becomes an add.
					if (element instanceof ElementSelector){
						logger.debug("setValue().element={}",(ElementSelector)element);
						logger.debug("setValue().vor annElement.setSelector()");
						annElement.setSelector((ElementSelector)element);
						final XMLNode annElementNode = getEditorInput().getRecord().getDocument().getNode(annElement.getSelector());
						logger.debug("setValue().annElementNode={}",annElementNode);
						logger.debug("setValue().vor annElement.setExpectation()");
						if (annElementNode != null)
							annElement.setExpectation(AnnotatedElement.EXPECTATIONURI_UPDATE);
						else
							annElement.setExpectation(AnnotatedElement.EXPECTATIONURI_ADD);
						logger.debug("setValue().nach annElement.setExpectation()");
						logger.debug("setValue().annElement={}",annElement);
					} else if (element instanceof XMLNode){
						logger.debug("setValue().vor annElement.setXmlNode()");
						annElement.setXmlNode((XMLNode)element);
						logger.debug("nach setXMLNode()");
						final XMLNode annElementNode = getEditorInput().getRecord().getDocument().getNode(annElement.getSelector());
						logger.debug("setValue().annElementNode={}",annElementNode);
						logger.debug("setValue().vor annElement.setExpectation()");
						if (annElementNode != null)
							annElement.setExpectation(AnnotatedElement.EXPECTATIONURI_UPDATE);
						else
							annElement.setExpectation(AnnotatedElement.EXPECTATIONURI_ADD);
						logger.debug("setValue().nach annElement.setExpectation()");
					}
					logger.debug("setValue().vor annElement.setValue()/setComment()");
					// Wert wird auf String gecastet
					if (this instanceof AnnotationElementValueEditingSupport)
						annElement.setValue((String) value);
					else if (this instanceof AnnotationElementCommentEditingSupport)
						annElement.setComment((String) value);
					logger.debug("setValue().nach annElement.setValue()/setComment()");
					logger.debug("setValue().vor addAnnotatedElement(annElement).annotation=({}){}",getEditorInput().getAnnotation().getClass(),getEditorInput().getAnnotation());
					// Mass annotations are given the new element through their own
					// addAnnotatedElement; any other annotation uses the base method.
					if (getEditorInput().getAnnotation() instanceof MassAnnotation){
						logger.debug("setValue().call MassAnnotation.addAnnotatedElement(annElement)");
						((MassAnnotation)getEditorInput().getAnnotation()).addAnnotatedElement(annElement);
					} else{
						logger.debug("setValue().call Annotation.addAnnotatedElement(annElement)");
						getEditorInput().getAnnotation().addAnnotatedElement(annElement);
					}
					logger.debug("setValue().nach addAnnotatedElement(annElement).annotation=({}){}",getEditorInput().getAnnotation().getClass(),getEditorInput().getAnnotation());
					// Only added elements are inserted into the record's XML through its
					// navigator, so the document gains the node the annotation refers to. A
					// selector error is logged, and the transaction still ends in finally.
					if (annElement.getExpectation().equals(AnnotatedElement.EXPECTATIONURI_ADD))
						try {
							logger.debug("setValue().vor insertElement, record={} document={}",getEditorInput().getRecord(),getEditorInput().getRecord().getDocument());
							logger.debug("setValue().vor insertElement, navigator={} {}",getEditorInput().getRecord().getNavigator(),getEditorInput().getRecord().getNavigator().getNavigator());
							getEditorInput().getRecord().getNavigator().insertElement(annElement.getSelector(), true);
							logger.debug("setValue().nach insertElement, record={} document={}",getEditorInput().getRecord(),getEditorInput().getRecord().getDocument());
							logger.debug("setValue().nach insertElement, navigator={} {}",getEditorInput().getRecord().getNavigator(),getEditorInput().getRecord().getNavigator().getNavigator());
							logger.debug(new StringBuilder("setValue(): insertedElement=").append(getEditorInput().getRecord().getNavigator().getNode(annElement.getSelector())).append(" selectedNode=").append(getEditorInput().getRecord().getNavigator().getNode(annElement.getSelector()).getSelector()).toString());
						} catch (XMLNavigatorException e) {
							logger.error("setValue({}). Error in selected XPath.",element + "," + value,e);
						}
				} else {
					// For an existing element, only the value or the comment is replaced and its
					// expectation is kept; the annotation is then told to update it.
					logger.debug("setValue().vor annElement.setValue()/setComment()");
					// Wert wird auf String gecastet
					if (this instanceof AnnotationElementValueEditingSupport)
						annElement.setValue((String) value);
					else if (this instanceof AnnotationElementCommentEditingSupport)
						annElement.setComment((String) value);
					logger.debug("setValue().nach annElement.setValue()/setComment()");
					if (getEditorInput().getAnnotation() instanceof MassAnnotation)
						((MassAnnotation)getEditorInput().getAnnotation()).updateAnnotatedElement(annElement);
					else
						getEditorInput().getAnnotation().updateAnnotatedElement(annElement);
					logger.debug("setValue().nach updateAnnotatedElement(annElement)");
				}
			}
		} catch (final XMLNavigatorException e) {
			// A navigator error from either branch is logged; the finally block still ends the
			// transaction.
			logger.error(new StringBuilder("setValue(").append(element.toString()).append(", ").append(value.toString()).append(").Error setting XMLNode in AnnotatedElement.").toString(),e);
		} finally{
			getEditorInput().getAnnotation().endTransaction(transactionInitiated);
			logger.debug("setValue().nach endTransaction(WRITE)");
			logger.debug("setValue().Vor getViewer().refresh(element)");
			// The refresh runs after endTransaction, so the viewer reads the element outside the
			// write transaction.
			getViewer().refresh(element);
			logger.debug("setValue().Nach getViewer().refresh(element)");
		}
	}

	/**
	 * @return the textCellEditor
	 */
	protected TextCellEditor getTextCellEditor() {
		return this.textCellEditor;
	}

	/**
	 * @param textCellEditor the textCellEditor to set
	 */
	protected void setTextCellEditor(final TextCellEditor textCellEditor) {
		this.textCellEditor = textCellEditor;
	}

}
