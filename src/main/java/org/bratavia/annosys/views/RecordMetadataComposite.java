package org.bratavia.annosys.views;

import java.text.DateFormat;

import org.bratavia.annosys.models.Record;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the metadata of the editor's records (name, unit, collection, collector, country, GUID
 * and version) in two side-by-side grids with two columns each, one pair of grids per record.
 */
public class RecordMetadataComposite extends AnnotationEditorPartComposite
{
	private static final long serialVersionUID = -3029766016437812766L;

	public RecordMetadataComposite(Composite parent, AnnotationEditorPart editorPart)
	{
		super(parent, editorPart);
	}

	/**
	 * A mass annotation edits several records, so each record gets its own pair of grids.
	 */
	@Override
	protected void createCompositeControl()
	{
		// With two columns, each record's left and right grids share one row. Three records give
		// three rows.
		setLayout(new GridLayout(2, false));
		for (Record record : getEditorInput().getRecords())
		{
			Composite leftComposite = new Composite(this, SWT.NONE);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(leftComposite);
			leftComposite.setLayout(new GridLayout(2, false));
			Composite rightComposite = new Composite(this, SWT.NONE);
			// Only the left grid grabs spare width, so the GUID side keeps its natural width.
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(false, false).applyTo(rightComposite);
			rightComposite.setLayout(new GridLayout(2, false));

			// Each field fills one row of its two-column grid. Calls alternate between the grids,
			// so each grid gets four rows and they line up.
			addField(leftComposite, "scientificName", record.getScientificName());
			addField(rightComposite, "recordGUID", record.getRecordGUID().getTriple());
			addField(leftComposite, "unitID", record.getUnitID());
			// The version stays empty when the GUID has none. Otherwise it shows a short date and
			// a medium time in the client's locale.
			String version = "";
			if (record.getRecordGUID().getVersion() != null)
			{
				version = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, RWT.getLocale())
						.format(record.getRecordGUID().getVersionAsCalendar().getTime());
			}
			addField(rightComposite, "version", version);
			addField(leftComposite, "institution", record.getSourceInstitutionID());
			addField(rightComposite, "collection", record.getSourceID());
			addField(leftComposite, "collector", record.getGatheringAgentFullName());
			addField(rightComposite, "country", record.getGatheringCountryName());
		}
	}

	/**
	 * Adds a read-only label and value pair; the label and help texts are looked up by key.
	 */
	private void addField(Composite parent, String key, String value)
	{
		Text label = new Text(parent, SWT.WRAP | SWT.READ_ONLY);
		// The default height hint lets wrapped text take the height it computes.
		int heightHint = SWT.DEFAULT;
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, heightHint).applyTo(label);
		label.setText(Messages.getLabel(getClass().getSimpleName(), key));
		label.setToolTipText(Messages.getHelp(getClass().getSimpleName(), key));

		Text text = new Text(parent, SWT.WRAP | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, heightHint).applyTo(text);
		// SWT Text rejects null, so a missing value shows as empty.
		text.setText(value == null ? "" : value);
		text.setToolTipText(Messages.getHelp(getClass().getSimpleName(), key));
	}
}
