package org.bratavia.annosys.views;

import java.util.List;

import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AnnotationType;
import org.bratavia.annosys.models.MassAnnotation;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A combo of the annotation types configured for the record's schema. It provides the selection
 * of its combo viewer: the elements are the type names, and listeners receive the events of the
 * combo viewer, so the viewer is their source.
 */
public class AnnotationTypeSelectorComposite extends AnnotationEditorPartComposite implements ISelectionProvider
{
	private static final long serialVersionUID = -6049427437651370128L;

	private static final Logger logger = LoggerFactory.getLogger(AnnotationTypeSelectorComposite.class);

	private ComboViewer annotationTypeComboViewer;

	public AnnotationTypeSelectorComposite(Composite parent, AnnotationEditorPart editorPart)
	{
		super(parent, editorPart);
	}

	@Override
	protected void createCompositeControl()
	{
		setLayout(new GridLayout(2, false));

		Label annotationTypeLabel = new Label(this, SWT.NONE);
		annotationTypeLabel.setText(Messages.getLabel(getClass().getSimpleName(), "AnnotationType"));
		annotationTypeLabel.setToolTipText(Messages.getHelp(getClass().getSimpleName(), "AnnotationType"));

		// READ_ONLY allows only the configured types to be chosen.
		annotationTypeComboViewer = new ComboViewer(this, SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(annotationTypeComboViewer.getControl());
		annotationTypeComboViewer.getControl().setToolTipText(Messages.getHelp(getClass().getSimpleName(), "AnnotationType"));
		annotationTypeComboViewer.setContentProvider(ArrayContentProvider.getInstance());
		annotationTypeComboViewer.setLabelProvider(new LabelProvider() {
			private static final long serialVersionUID = 1L;

			@Override
			public String getText(Object element) {
				// a type without a label is shown by its name
				String result = Messages.getLabel("AnnotationType", (String) element);
				// Elements are the type name strings given as input.
				return result == null || result.isEmpty() ? (String) element : result;
			}
		});
		// refresh casts the input back to List<String>, so it must stay a list of type names.
		annotationTypeComboViewer.setInput(AnnotationType.getTypes(getEditorInput().getSchemaPrefix()));
		// Shows the current annotation's type right after creation.
		refresh();
	}

	/**
	 * Shows the type of the editor's annotation without notifying the listeners; a mass annotation
	 * has the type of the annotations it groups. Without an annotation the combo is left as it is.
	 */
	@Override
	public void refresh()
	{
		Annotation annotation = getAnnotation();
		if (annotation instanceof MassAnnotation && ((MassAnnotation) annotation).hasAnnotations())
		{
			// The first grouped annotation stands for all of them; an empty mass annotation is
			// used as it is.
			annotation = ((MassAnnotation) annotation).getAnnotations().get(0);
		}
		if (annotation != null && annotation.hasMotivation())
		{
			@SuppressWarnings("unchecked")
			List<String> types = (List<String>) getAnnotationTypeComboViewer().getInput();
			// indexOf gives -1 for a motivation not among the configured types, and the combo is
			// left unchanged.
			int index = types.indexOf(annotation.getMotivation());
			logger.debug("refresh().motivation={} index={}", annotation.getMotivation(), index);
			// Combo.select sends no selection event, so listeners are not notified.
			if (index >= 0 && index != getAnnotationTypeComboViewer().getCombo().getSelectionIndex())
			{
				getAnnotationTypeComboViewer().getCombo().select(index);
			}
		}
	}

	/**
	 * A type chosen on another page shows here too.
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event)
	{
		// The event itself is ignored; the type is read again from the annotation.
		refresh();
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener)
	{
		// Listeners are added to the combo viewer itself, so its events reach them unchanged.
		getAnnotationTypeComboViewer().addSelectionChangedListener(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener)
	{
		getAnnotationTypeComboViewer().removeSelectionChangedListener(listener);
	}

	@Override
	public ISelection getSelection()
	{
		return getAnnotationTypeComboViewer().getSelection();
	}

	/**
	 * A null selection clears the combo.
	 */
	@Override
	public void setSelection(ISelection selection)
	{
		getAnnotationTypeComboViewer().setSelection(selection);
	}

	public ComboViewer getAnnotationTypeComboViewer()
	{
		return annotationTypeComboViewer;
	}
}
