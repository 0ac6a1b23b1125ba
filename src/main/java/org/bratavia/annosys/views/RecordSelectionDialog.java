/*
 * Callers must call setInput before open, because createDialogArea passes the current list to the
 * checklist viewer once, when the area is built; a later setInput does not reach a viewer that is
 * already showing. Both client buttons take the same path in buttonPressed: each copies the
 * checked records into the result and returns its own id, so the caller tells mass from individual
 * annotation by the return code alone. Cancel goes to the base handling and leaves the empty list
 * set in the constructor. The information icon is created with the area and disposed in close.
 */
package org.bratavia.annosys.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bratavia.annosys.application.Activator;
import org.bratavia.annosys.models.Config;
import org.bratavia.annosys.models.Record;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lets the user choose among several records the ones to annotate, and whether to annotate them
 * in one mass annotation or one annotation each. open() returns the id of the pressed button;
 * getResult() holds the checked records, and is empty after cancel.
 */
public class RecordSelectionDialog extends SelectionDialog {

	private static final long serialVersionUID = -1874563021178563019L;

	final static Logger logger = LoggerFactory.getLogger(RecordSelectionDialog.class);

	/**
	 * Ids above CLIENT_ID stay clear of the standard dialog ids; open() returns one of these two
	 * or the cancel code.
	 */
	public static final int buttonIdMassAnnotation = IDialogConstants.CLIENT_ID + 1;
	public static final int buttonIdIndividualAnnotation = IDialogConstants.CLIENT_ID + 2;

	/**
	 * Starts empty, so the viewer shows no rows if setInput is never called; setInput replaces the
	 * list reference.
	 */
	private List<Record> input = new ArrayList<Record>();

	private CheckboxTableViewer viewer;

	/**
	 * Held so close() can dispose it, because an SWT image created here is not freed along with
	 * its label.
	 */
	private Image informationImage;

	public RecordSelectionDialog(Shell parentShell) {
		super(parentShell);
		setTitle(Messages.getLabel("RecordSelectionDialog", "Title"));
		setMessage(Messages.getLabel("RecordSelectionDialog", "Message"));
		// Nothing is chosen until a button is pressed, so cancel and closing give an empty result.
		setResult(new ArrayList<Record>());
	}

	public void setInput(List<Record> records) {
		logger.debug("setInput({})", records);
		this.input = records;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite header = new Composite(area, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(header);
		Label informationLabel = new Label(header, SWT.NONE);
		// The icon path comes from the settings and is resolved by the plugin activator; a new
		// image is created each time the area is built.
		informationImage = Activator.getImageDescriptor(new Path(Config.getInstance().getInformationIcon())).createImage();
		informationLabel.setImage(informationImage);
		// createMessageArea puts the text given to setMessage into the header's second column,
		// beside the icon.
		createMessageArea(header);

		viewer = CheckboxTableViewer.newCheckList(area, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).hint(500, 200).applyTo(viewer.getControl());
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider() {
			private static final long serialVersionUID = 1L;

			@Override
			public String getText(Object element) {
				// Each row is labelled with the record's name in the RAP session's locale.
				return ((Record) element).getName(RWT.getLocale());
			}
		});
		viewer.setInput(input);
		// All records start checked.
		viewer.setAllChecked(true);
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, buttonIdMassAnnotation, Messages.getLabel("RecordSelectionDialog", "MassAnnotationButton"), true);
		createButton(parent, buttonIdIndividualAnnotation, Messages.getLabel("RecordSelectionDialog", "IndividualAnnotationButton"), false);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.getLabel("RecordSelectionDialog", "CancelButton"), false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		logger.debug("buttonPressed({})", buttonId);
		if (buttonId == buttonIdMassAnnotation || buttonId == buttonIdIndividualAnnotation) {
			// The checked records come back in table order; with none checked the result is an
			// empty list, still returned with this button's id.
			setResult(Arrays.asList(viewer.getCheckedElements()));
			setReturnCode(buttonId);
			// close() also disposes the information image, so both buttons free it.
			close();
		} else {
			// Cancel falls through to the base handling, which closes with the cancel code and
			// leaves the result as the constructor set it.
			super.buttonPressed(buttonId);
		}
	}

	@Override
	public boolean close() {
		// The null check covers a close before the dialog area was ever created.
		if (informationImage != null) {
			informationImage.dispose();
		}
		return super.close();
	}
}
