/*
 * Lets a JFace tree or table viewer column edit one bean property in place through a text cell
 * editor bound to that property. The constructor installs keyboard and tab navigation for the
 * viewer. When a cell is edited, the inherited editing flow calls getCellEditor,
 * doCreateCellEditorObservable, doCreateElementObservable and createBinding. The
 * ViewerColumnContext passed in supplies the property name, both update strategies and the
 * decoration updater. Listeners on the two observables close the loop: a change of the bean
 * property runs updateModels on the shared binding context, and disposal of the editor observable
 * disposes the stored cell editor.
 */
package org.bratavia.annosys.views;

import java.beans.PropertyDescriptor;
import java.util.Iterator;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.DecoratingObservable;
import org.eclipse.core.databinding.observable.DisposeEvent;
import org.eclipse.core.databinding.observable.IDisposeListener;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
import org.eclipse.core.internal.databinding.beans.BeanObservableValueDecorator;
import org.eclipse.jface.databinding.fieldassist.ControlDecorationSupport;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.viewers.ObservableValueEditingSupport;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellNavigationStrategy;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.FocusCellHighlighter;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Editing support for column viewers that binds text cell editors to bean properties.
 */
public class ColumnViewerEditingSupport extends ObservableValueEditingSupport
implements IDisposeListener, IValueChangeListener {
private static final long serialVersionUID = 3514746084919021950L;

static final Logger logger =
LoggerFactory.getLogger(ColumnViewerEditingSupport.class);

/**
 * Holds the editor most recently made by getCellEditor(Object); each edit replaces the reference,
 * and handleDispose disposes whatever it holds at that moment.
 */
private CellEditor cellEditor;

/**
 * Kept here as well as handed to the superclass so that createBinding and onValueChanged can reach
 * it; every binding these editors create is added to it.
 */
private DataBindingContext databindingContext;

/**
 * Read on every edit: its property name drives the element observable, and its two update
 * strategies and decoration updater drive createBinding.
 */
private ViewerColumnContext viewerColumnContext;

    /**
     * @param viewer the column viewer
     * @param dbc the data binding context
     * @param viewerColumnContext the column context
     */
    public ColumnViewerEditingSupport(ColumnViewer viewer,
        DataBindingContext dbc, ViewerColumnContext viewerColumnContext) {
        super(viewer, dbc);
        logger.debug("ColumnViewerEditingSupport({}, {})", viewer, dbc);
        // The context is stored before the editor is installed, and every later editing callback
        // reads it, so a null context fails at the first edit.
        setDatabindingContext(dbc);
        setViewerColumnContext(viewerColumnContext);
        createColumnViewerEditor();
    }

    /**
     * Installs the column viewer editor for tree or table viewers.
     */
    protected void createColumnViewerEditor() {
        // Tab moves across columns and wraps to the neighbouring row, vertical keys move between
        // rows, and editing can start from the keyboard; the activation strategy decides which
        // events actually open an editor.
        int featureMask = ColumnViewerEditor.TABBING_HORIZONTAL |
            ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR |
            ColumnViewerEditor.TABBING_VERTICAL |
            ColumnViewerEditor.KEYBOARD_ACTIVATION;

        // A viewer that is neither a tree nor a table gets no ColumnViewerEditor installed here.
        if (getViewer() instanceof TreeViewer) {
            // Trees get a null focus cell manager, so no highlighter or navigation strategy is
            // created for them.
            TreeViewerEditor.create((TreeViewer) getViewer(), null,
                createEditorActivationStrategy(), featureMask);
        } else if (getViewer() instanceof TableViewer) {
            // The cast requires createFocusCellManager to return a TableViewerFocusCellManager or
            // null for tables; an override returning another type fails here with
            // ClassCastException.
            TableViewerEditor.create((TableViewer) getViewer(),
                (TableViewerFocusCellManager) createFocusCellManager(),
                createEditorActivationStrategy(), featureMask);
        }
    }

    /**
     * @return a focus cell manager for table viewers, otherwise null
     */
    protected Object createFocusCellManager() {
        // Stays null unless the viewer is a table; for a table the manager combines the
        // highlighter and navigation strategy produced by the two hooks below.
        Object result = null;
        if (!(getViewer() instanceof TreeViewer) &&
                (getViewer() instanceof TableViewer)) {
            result = new TableViewerFocusCellManager((TableViewer) getViewer(),
                    createFocusCellHighlighter(), createCellNavigationStrategy());
        }
        return result;
    }

    /**
     * Overridable hook used by createColumnViewerEditor; returning another strategy changes which
     * user events start editing.
     */
    protected ColumnViewerEditorActivationStrategy createEditorActivationStrategy() {
        return new DefaultColumnViewerEditorActivationStrategy(getViewer());
    }

    /**
     * Used only for tables, through createFocusCellManager.
     */
    protected FocusCellHighlighter createFocusCellHighlighter() {
        return new FocusCellOwnerDrawHighlighter(getViewer());
    }

    protected CellNavigationStrategy createCellNavigationStrategy() {
        return new CellNavigationStrategy();
    }

    /**
     * @param cellEditor the cell editor to observe
     * @return an observable of the cell editor's text
     */
    protected IObservableValue doCreateCellEditorObservable(
        CellEditor cellEditor) {
        logger.debug("doCreateCellEditorObservable({})", cellEditor);

        // The text is observed on every SWT.Modify event, so the target value changes with each
        // keystroke; the control is the one owned by the TextCellEditor from getCellEditor.
        IObservableValue result = SWTObservables.observeText(cellEditor.getControl(),
                SWT.Modify);
        logger.debug("doCreateCellEditorObservable().returns {}", result);
        // This registration is what makes handleDispose run, and with it the disposal of the
        // stored cell editor, once this observable is disposed.
        result.addDisposeListener(this);

        return result;
    }

    /**
     * @param element the row element
     * @param cell the viewer cell
     * @return an observable of the element's bean property
     */
    protected IObservableValue doCreateElementObservable(Object element,
        ViewerCell cell) {
        logger.debug("doCreateElementObservable({},{})", element, cell);
        // Observes the property named by the column context on the row element, so the element
        // must be a bean exposing that property.
        IObservableValue result = BeansObservables.observeValue(element,
                getViewerColumnContext().getPropertyName());
        // Every later change of the property reaches handleValueChange, which forwards it to
        // onValueChanged.
        result.addValueChangeListener(this);
        logger.debug("doCreateElementObservable().returns {}", result);

        return result;
    }

    /**
     * @param element the row element
     * @return a new text cell editor
     */
    protected CellEditor getCellEditor(Object element) {
        logger.debug("getCellEditor({})", element);

        // A new TextCellEditor is made for every request and replaces the stored one; the viewer
        // control must be a Composite, as SWT trees and tables are, or the cast fails.
        setCellEditor(new TextCellEditor((Composite) getViewer().getControl()));

        CellEditor result = getCellEditor();
        logger.debug("getCellEditor().returns {}", result);

        return result;
    }

    protected boolean canEdit(Object element) {
        // super.canEdit is evaluated twice, once for the log message and once for the returned
        // result.
        logger.debug("canEdit({}).returns {}", element, super.canEdit(element));

        return super.canEdit(element);
    }

    protected Object getValue(Object element) {
        // As in canEdit, the inherited value is fetched twice, once for logging and once for the
        // return.
        logger.debug("getValue({}).returns {}", element, super.getValue(element));

        return super.getValue(element);
    }

    /**
     * @param element the row element
     * @param value the new value
     */
    protected void setValue(Object element, Object value) {
        logger.debug("setValue({}, {})", element, value);
        super.setValue(element, value);
    }

    /**
     * @param target the target observable
     * @param model the model observable
     * @return the created binding
     */
    protected Binding createBinding(IObservableValue target,
        IObservableValue model) {
        Binding result = null;
        logger.debug("createBinding({}, {})", target, model);

        // Target is the editor text and model the bean property; the targetToModel strategy
        // converts and validates typed text on its way to the bean, and modelToTarget does so on
        // the way back. The binding is then decorated at the top left of its target control using
        // the context's updater, so its validation status is shown beside the editor.
        result = getDatabindingContext().bindValue(target, model,
                getViewerColumnContext().getTargetToModel(),
                getViewerColumnContext().getModelToTarget());

        // decoration support
        ControlDecorationSupport.create(result, SWT.LEFT | SWT.TOP, null,
            getViewerColumnContext().getDecorationUpdater());

        logger.debug("createBinding().returns {}", result);

        return result;
    }

    /**
     * @return the bindingContext
     */
    protected DataBindingContext getDatabindingContext() {
        return databindingContext;
    }

    /**
     * @param databindingContext the bindingContext to set
     */
    protected void setDatabindingContext(DataBindingContext databindingContext) {
        this.databindingContext = databindingContext;
    }

    /**
     * updateModels pushes every target in the shared context to its model, not just this cell's
     * binding, so validation reruns for all bindings after any observed property change; the
     * arguments here are only logged.
     */
    public void onValueChanged(Object element, PropertyDescriptor property,
        Object oldValue, Object newValue) {
        logger.debug("onValueChanged({},{})", element,
            property + ", " + oldValue + ", " + newValue);
        // updateModels -> validate (warn, error)
        getDatabindingContext().updateModels();
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.databinding.observable.IDisposeListener#handleDispose(org.eclipse.core.databinding.observable.DisposeEvent)
     */
    public void handleDispose(DisposeEvent event) {
        // Both casts require the event's source and observable to be DecoratingObservable
        // instances; any other kind throws ClassCastException before the editor is disposed.
        logger.debug("handleDispose(event.getSource()={})",
                ((DecoratingObservable) event.getSource()).getDecorated());
        logger.debug("handleDispose(event.getObservable()={})",
            ((DecoratingObservable) event.getObservable()).getDecorated());
        logger.debug("handleDispose().getBindings()={}",
            getDatabindingContext().getBindings());

        // Only logs each binding of the context; none is removed or disposed here.
        for (Iterator iter = getDatabindingContext().getBindings().iterator();
                iter.hasNext();) {
                Binding binding = (Binding) iter.next();
                logger.debug("binding.getModel(={}", binding.getModel());
                logger.debug("binding.getModels(={}", binding.getModels());
                logger.debug("binding.getTarget(={}", binding.getTarget());
                logger.debug("binding.getTargets(={}", binding.getTargets());
            }

        // Disposes the editor held in the field, the one most recently created by
        // getCellEditor(Object); if none was ever created the field is null and this throws
        // NullPointerException.
        getCellEditor().dispose();

    }

    public void handleValueChange(ValueChangeEvent event) {
        logger.debug("handleValueChange({})", event);
        logger.debug("handleValueChange().event.diff={} {}",
            event.diff);
        logger.debug("handleValueChange().getSource()={}",
            event.getSource());
        logger.debug("handleValueChange().getObservable()={}",
            event.getObservable());
        logger.debug("handleValueChange().getObservableValue()={}",
                event.getObservableValue());

        logger.debug("handleValueChange().getClass()={}", event.getClass());

        // Only a value of this bean decorator type reaches onValueChanged; any other observable is
        // merely logged.
        if (event.getObservableValue() instanceof BeanObservableValueDecorator) {
            
            BeanObservableValueDecorator value = ((BeanObservableValueDecorator) event.getObservableValue());
        
            logger.debug("handleValueChange().getObserved={}", value.getObserved());
            logger.debug("handleValueChange().getValue={}", value.getValue());
            logger.debug("handleValueChange().getValueType={}", value.getValueType());
            logger.debug("handleValueChange().getDecorated={}", value.getDecorated());
            logger.debug("handleValueChange().getPropertyDescriptor={}", value.getPropertyDescriptor());
            logger.debug("handleValueChange().getRealm={}", value.getRealm());

            logger.debug("handleValueChange().getClass={}", value.getClass());

            // Forwards the bean being observed, its property descriptor, and the old and new
            // values taken from the event diff.
            onValueChanged(value.getObserved(),
                value.getPropertyDescriptor(),
                event.diff.getOldValue(),
                event.diff.getNewValue());
        }
    }

    /**
     * @return the cellEditor
     */
    public CellEditor getCellEditor() {
        // Null until getCellEditor(Object) has run once.
        return cellEditor;
    }

    /**
     * @param cellEditor the cellEditor to set
     */
    protected void setCellEditor(CellEditor cellEditor) {
        this.cellEditor = cellEditor;
    }

    /**
     * @return the viewerColumnContext
     */
    public ViewerColumnContext getViewerColumnContext() {
        return viewerColumnContext;
    }

    /**
     * @param viewerColumnContext the viewerColumnContext to set
     */
    protected void setViewerColumnContext(
        ViewerColumnContext viewerColumnContext) {
        this.viewerColumnContext = viewerColumnContext;
    }
}
