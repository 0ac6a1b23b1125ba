/*
 * Abstract base for the composites that make up an annotation editor page. Each instance holds the
 * editor part it belongs to and reaches the shared AnnotationEditorInput, its head record and its
 * annotation through that part. Subclasses build their widgets in createCompositeControl, which
 * the constructors call. A composite can wrap itself in an ExpandItem of a bar via makeExpandable,
 * or create its own bar with createExpandBar and listen to it. The listener callbacks and refresh
 * here only log.
 */
package org.bratavia.annosys.views;

import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.Record;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AnnotationEditorPartComposite extends Composite
implements ControlListener, ExpandListener, ISelectionChangedListener {

	private static final long serialVersionUID = -7359948513134994765L;
	private static final Logger logger = LoggerFactory.getLogger(AnnotationEditorPartComposite.class);
	
	private AnnotationEditorPart editorPage;
	private ExpandBar expandBar;
	private ExpandItem expandItem;
	/**
	 * @param parent
	 * @param editorPart
	 */
	public AnnotationEditorPartComposite(Composite parent, AnnotationEditorPart editorPart) {
		super(parent, SWT.NONE);
		// These debug lines record the parent's and this composite's layout state before and after
		// the content is built.
		logger.debug("({}).parent.getClass()={}", getClass().getSimpleName(), parent.getClass());
		logger.debug("({}).parent.getLayout()={}", getClass().getSimpleName(), parent.getLayout());
		logger.debug("({}).parent.getLayoutData()={}", getClass().getSimpleName(), parent.getLayoutData());
		logger.debug("({}).parent.getLayoutDeferred()={}", getClass().getSimpleName(), parent.getLayoutDeferred());
		logger.debug("({}).getLayout()={}", getClass().getSimpleName(), getLayout());
		logger.debug("({}).getLayoutData()={}", getClass().getSimpleName(), getLayoutData());
		logger.debug("({}).getLayoutDeferred()={}", getClass().getSimpleName(), getLayoutDeferred());
		// The editor page must be set before createCompositeControl, because subclasses reach the
		// input through getEditorPage. This call also runs inside the superclass constructor, so
		// subclass field initializers have not run yet.
		setEditorPage(editorPart);
		createCompositeControl();

		logger.debug("nach createCompositeControl");
		logger.debug("({}).getLayout()={}", getClass().getSimpleName(), getLayout());
		logger.debug("({}).getLayoutData()={}", getClass().getSimpleName(), getLayoutData());
		logger.debug("({}).getLayoutDeferred()={}", getClass().getSimpleName(), getLayoutDeferred());
	}
	/**
	 * @param parent
	 * @param editorPart
	 * @param style
	 */
	public AnnotationEditorPartComposite(Composite parent, AnnotationEditorPart editorPart, int style) {
		super(parent, style);
		setEditorPage(editorPart);
		createCompositeControl();
	}
	public AnnotationEditorInput getEditorInput() {
		return getEditorPage().getEditorInput();
	}
	public AnnotationEditorPart getEditorPage() {
		return editorPage;
	}
	public MultiPageEditorPart getEditor() {
		// Valid only when the page is hosted in a multi-page editor; any other site type throws
		// ClassCastException.
		return ((MultiPageEditorSite) getEditorPage().getEditorSite()).getMultiPageEditor();
	}
	protected void setEditorPage(AnnotationEditorPart editorPage) {
		this.editorPage = editorPage;
	}
	public Record getRecord() {
		return getEditorInput().getRecord();
	}
	public Annotation getAnnotation() {
		return getEditorInput().getAnnotation();
	}
	protected void setAnnotation(Annotation annotation){
		// Writes through to the shared input, so every composite of the page and the input's name
		// and icon see the new annotation.
		getEditorInput().setAnnotation(annotation);
	}
	protected abstract void createCompositeControl();
	/**
	 * Erstellt ein Expandable ausgehend von einer Composite.
	 * Zurückgeliefert wird der Expandable, der die Composite beinhaltet.
	 * Dem ExpandItem wird ein beliebiges Image mitgegeben.
	 * Die Höhe ergibt sich aus der Breite der ExpandBar.
	 * @param expandBar
	 * @param image
	 * @param expanded
	 * @return
	 */
	public ExpandItem makeExpandable(ExpandBar expandBar, Image image, boolean expanded){
		// Calling this again replaces the stored item, while the earlier item stays in the bar.
		setExpandItem(new ExpandItem(expandBar, SWT.NONE));
		// SWT only accepts a control whose parent is this bar, so the composite must have been
		// created with expandBar as its parent.
		getExpandItem().setControl(this);
		// The height is measured at the bar's current width. For a bar 400 wide it is
		// computeSize(400, DEFAULT).y. A bar not yet laid out reports width 0.
		getExpandItem().setHeight(this.computeSize(expandBar.getSize().x, SWT.DEFAULT).y);
		getExpandItem().setText(getExpandItemText());
		getExpandItem().setImage(image);
		getExpandItem().setExpanded(expanded);
		
		return getExpandItem();
	}
	public ExpandItem getExpandItem() {
		return expandItem;
	}
	protected void setExpandItem(ExpandItem expandItem) {
		this.expandItem = expandItem;
	}
	protected String getExpandItemText() {
		logger.debug("getExpandItemText().getClass().getSimpleName()={}", getClass().getSimpleName());
		logger.debug("getExpandItemText().this.getClass().getSimpleName()={}", this.getClass().getSimpleName());
		logger.debug("getExpandItemText().Messages.getLabel(this.getClass().getSimpleName(), ExpandItemText)={}", Messages.getLabel(this.getClass().getSimpleName(), "ExpandItemText"));
		// The lookup key is the runtime subclass name plus "ExpandItemText", so each subclass gets
		// its own heading.
		return Messages.getLabel(this.getClass().getSimpleName(), "ExpandItemText");
	}
	@Override
	public void itemCollapsed(ExpandEvent e) {
		logger.debug("(" + getClass().getSimpleName() + ").itemCollapsed( " + e.toString() + " )");
		
	}
	@Override
	public void itemExpanded(ExpandEvent e) {
		logger.debug("(" + getClass().getSimpleName() + ").itemExpanded( " + e.toString() + " )");
	}
	/**
	 * Only logs; subclasses that show data override it.
	 */
	public void refresh() {
		logger.debug("(" + getClass().getSimpleName() + ").refresh() not Implemented.");		
	}
	@Override
	public void setSize(Point size) {
		logger.debug("(" + getClass().getSimpleName() + ").setSize( " + size + " )");
		super.setSize(size);
	}
	@Override
	public void setSize(int width, int height) {
		logger.debug("(" + getClass().getSimpleName() + "),setSize( " + width + ", " +  height + " )");
		super.setSize(width, height);
	}
	@Override
	public void controlMoved(ControlEvent e) {
		logger.debug("(" + getClass().getSimpleName() + ").controlMoved( " + e.toString() + " ) not implemented");		
	}
	@Override
	public void controlResized(ControlEvent e) {
		logger.debug("(" + getClass().getSimpleName() + ").controlResized( " + e.toString() + " )");
	}
	/** 
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged( org.eclipse.jface.viewers.SelectionChangedEvent )
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		logger.debug("(" + getClass().getSimpleName() + ").selectionChanged( " + event + " ) not implemented");
	}
	@Override
	public void dispose() {
		// The listener exists only if createExpandBar was called, hence the null check before
		// removing it.
		if (getExpandBar() != null) {
			getExpandBar().removeExpandListener(this);
		}
		super.dispose();
	}
	protected void createExpandBar() {
		// The grab-and-fill layout data takes effect only if this composite uses a GridLayout.
		// This composite is registered as the bar's expand listener so that itemExpanded and
		// itemCollapsed receive its events.
		setExpandBar(new ExpandBar(this, SWT.NONE));
		GridDataFactory.fillDefaults().grab(true, true).applyTo(getExpandBar());
	    getExpandBar().addExpandListener(this);
	}
	public ExpandBar getExpandBar() {
		return expandBar;
	}
	protected void setExpandBar(ExpandBar expandBar) {
		this.expandBar = expandBar;
	}
}
