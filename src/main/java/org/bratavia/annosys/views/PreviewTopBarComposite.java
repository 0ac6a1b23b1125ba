package org.bratavia.annosys.views;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The bar above the pages of a preview: it tells that the annotation is not published yet and
 * offers to publish it. Publishing saves the preview editor, which publishes the annotation, shows
 * the publication dialog and opens the published annotation.
 * 
 * @see AnnotationPreview
 * @see CurationAnnotationPreview
 */
public class PreviewTopBarComposite extends Composite implements SelectionListener {

	private static final long serialVersionUID = -1577233565616434287L;

	static final Logger logger = LoggerFactory.getLogger(PreviewTopBarComposite.class);

	private AnnotationEditorPart page;

	/**
	 * @param parent the parent of the page's controls
	 * @param page the preview page
	 */
	public PreviewTopBarComposite(Composite parent, AnnotationEditorPart page) {
		super(parent, SWT.NONE);
		this.page = page;
		// Applying GridData to this bar assumes the parent has a GridLayout. The bar grabs width
		// but not height, so it keeps its natural height above the pages.
		GridDataFactory.fillDefaults().grab(true, false).applyTo(this);
		// There are two columns: the wrapping message takes the spare width and the button keeps
		// its natural size at the right.
		setLayout(new GridLayout(2, false));

		Label message = new Label(this, SWT.WRAP);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(message);
		message.setText(Messages.getLabel(getClass().getSimpleName(), "Message"));

		Button publishButton = new Button(this, SWT.PUSH);
		publishButton.setText(Messages.getLabel(getClass().getSimpleName(), "PublishButton"));
		publishButton.setToolTipText(Messages.getHelp(getClass().getSimpleName(), "PublishButton"));
		publishButton.addSelectionListener(this);
	}

	/**
	 * Saves the editor holding the page: AnnotationPreview and CurationAnnotationPreview publish
	 * on save.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// The cast assumes the page sits in a multi-page editor; any other site throws a
		// ClassCastException here.
		logger.debug("widgetSelected({})", e);
		((MultiPageEditorSite) page.getEditorSite()).getMultiPageEditor().doSave(new NullProgressMonitor());
	}

	/**
	 * Default selection only logs, so publishing happens only through widgetSelected.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		logger.debug("widgetDefaultSelected({})", e);
	}

}
