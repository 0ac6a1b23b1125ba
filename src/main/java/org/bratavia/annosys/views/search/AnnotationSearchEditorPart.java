/*
 * Builds a scrollable search form of text rows and annotation-type checkboxes, and runs the query
 * when the search button is pressed. Each row's Filter reads the row's text at apply time, so a
 * filter always sees the current input. A search loads the stored records and parses any that have
 * no document. It narrows them by the row filters and the species text, then collects annotations
 * of the ticked types for each remaining record. It drops annotations whose annotator does not
 * match, then hands annotations and records to AnnotationSearchView and resizes open annotation
 * editors and views.
 */
package org.bratavia.annosys.views.search;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.bratavia.annosys.models.Agent;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AnnotationStore;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.bratavia.annosys.models.GUID;
import org.bratavia.annosys.models.GUIDException;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.models.RecordStore;
import org.bratavia.annosys.views.AnnotationEditor;
import org.bratavia.annosys.views.AnnotationView;
import org.bratavia.annosys.views.CurationAnnotationEditor;
import org.bratavia.annosys.views.CurationAnnotationView;
import org.bratavia.annosys.views.Messages;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class AnnotationSearchEditorPart extends EditorPart {

	private Logger logger = LoggerFactory.getLogger(AnnotationSearchEditorPart.class);

	public static final String ID = "org.bratavia.annosys.views.AnnotationSearchEditorPart";
	private SearchEntryRow familySearchGroup;
	private SearchEntryRow genusSearchGroup;
	private SearchEntryRow collectorsNumberSearchGroup;
	private SearchEntryRow speciesSearchGroup;
	private SearchEntryRow collectionSearchGroup;
	private SearchEntryRow principalCollectorSearchGroup;
	private SearchEntryRow annotatorSearchGroup;
	private AnnotationCheckboxGroup annotationCheckboxGroup;

	@Override
	public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);
	}

	@Override
	public void createPartControl(final Composite parent) {
		setPartName(Messages.getLabel(AnnotationSearchEditorPart.class.getSimpleName(), "PartName"));
		setTitleToolTip(Messages.getHelp(AnnotationSearchEditorPart.class.getSimpleName(), "PartName"));
		parent.setLayout(new FillLayout(SWT.VERTICAL));

		// The form scrolls only vertically. On each resize the minimum size is recomputed at the
		// current width, so the scrollbar appears only when the form is taller than the area.
		final ScrolledComposite sc = new ScrolledComposite(parent, SWT.V_SCROLL);
		Composite comp = new Composite(sc, SWT.NONE);
		AnnotationSearchFilterGroup searchFilterGroup = new AnnotationSearchFilterGroup(comp, Messages.getString("AnnotationSearchEditorPartLabel_AnntotationSearchFilter"));
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(searchFilterGroup);
		sc.setContent(comp);
		sc.setExpandVertical(true);
		sc.setExpandHorizontal(true);

		sc.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(final ControlEvent e) {
				Rectangle r = sc.getClientArea();
				sc.setMinSize(parent.computeSize(r.width, SWT.DEFAULT));
			}
		});
		GridLayoutFactory.swtDefaults().applyTo(comp);
		familySearchGroup = new SearchEntryRow(searchFilterGroup, Messages.getString("AnnotationSearchEditorPartLabel_Family"));
		// Keeps records whose higher taxon name contains the text, ignoring case. An empty text
		// keeps every record.
		familySearchGroup.setFilter(new Filter<Record>() {
			@Override
			public boolean apply(Record record) {
				String taxonNameSearch = familySearchGroup.getSearchText();
				logger.debug("taxonNameSearch: {}", taxonNameSearch);

				if (taxonNameSearch.isEmpty())
					return true;
				String higherTaxonName = record.getHigherTaxonName().toUpperCase();
				return higherTaxonName.contains(taxonNameSearch.toUpperCase());
			}
		});

		genusSearchGroup = new SearchEntryRow(searchFilterGroup, Messages.getString("AnnotationSearchEditorPartLabel_Genus"));
		genusSearchGroup.setFilter(new Filter<Record>() {
			@Override
			public boolean apply(Record r) {
				// The genus is the first word of the scientific name. For "Quercus robur" the
				// genus is "QUERCUS", so a search for "quer" matches it.
				String genusSearch = genusSearchGroup.getSearchText().toUpperCase();
				if (genusSearch.isEmpty())
					return true;
				String genus = r.getScientificName().split(" ")[0].toUpperCase();
				logger.debug(genus);
				logger.debug(genusSearch);
				return genus.contains(genusSearch);
			}
		});

		collectorsNumberSearchGroup = createCollectorsNumberSearchGroup(searchFilterGroup);
		// Needs an exact match, ignoring case, rather than a substring. The record is parsed first
		// if it has no document. A record without a field number passes, and one that fails to
		// parse is excluded.
		collectorsNumberSearchGroup.setFilter(new Filter<Record>() {
			@Override
			public boolean apply(Record r) {
				logger.debug(collectorsNumberSearchGroup.getSearchText());
				if (!collectorsNumberSearchGroup.getSearchText().isEmpty()) {

					try {
						if (r.getDocument() == null) {
							RecordStore recordStore = RecordStore.getInstance();
							r.parse(recordStore.getRecordFile(r.getRecordGUID()).toFile());
						}
						logger.debug(r.getCollectorsFieldNumber());
						String collectorsFieldNumber = r.getCollectorsFieldNumber();
						if (collectorsFieldNumber == null)
							return true;
						return collectorsFieldNumber.toUpperCase().equals(
								collectorsNumberSearchGroup.getSearchText().toUpperCase());
					} catch (GUIDException e) {
						logger.error("apply(" + r + ").Error parsing Record.", e);
						return false;
					}
				}
				return true;
			}
		});

		collectionSearchGroup = createCollectionSearchGroup(searchFilterGroup);
		// A record passes if the text occurs, ignoring case, in its source institution ID, its
		// source ID or the namespace of its GUID. An empty text passes every record.
		collectionSearchGroup.setFilter(new Filter<Record>() {
			@Override
			public boolean apply(Record record) {
				String collectionSearchText = collectionSearchGroup.getSearchText();
				if (!collectionSearchText.isEmpty()) {
					String sourceInstitutionID = record.getSourceInstitutionID();
					String sourceId = record.getSourceID();
					String collection = record.getRecordGUID().getNamespace();
					boolean matchesSourceInstitutionId =
							containsInsensitive(collectionSearchText, sourceInstitutionID);
					boolean matchesSourceId = containsInsensitive(collectionSearchText, sourceId);
					boolean matchesCollection = containsInsensitive(collectionSearchText, collection);
					if (!(matchesSourceInstitutionId || matchesSourceId || matchesCollection))
						return false;
				}
				return true;
			}
		});

		// No filter is set on this row. The species text is applied in the search handler after
		// the other filters have run.
		speciesSearchGroup = new SearchEntryRow(searchFilterGroup, Messages.getString("AnnotationSearchEditorPartLabel_Species"));

		principalCollectorSearchGroup = createPrincipalCollectorsSearchGroup(searchFilterGroup);
		// Once a name is entered, records that have no gathering agent name are excluded.
		principalCollectorSearchGroup.setFilter(new Filter<Record>() {

			@Override
			public boolean apply(Record r) {
				String agentFullName = r.getGatheringAgentFullName();
				String principalCollector = principalCollectorSearchGroup.getSearchText();
				if (principalCollector.isEmpty())
					return true;
				if (agentFullName != null) {
					if (agentFullName.toUpperCase().contains(principalCollector.toUpperCase()))
						return true;
				}
				return false;
			}
		});

		// The annotator row filters annotations, not records, after they have been fetched.
		annotatorSearchGroup = new SearchEntryRow(searchFilterGroup, Messages.getLabel("AnnotationSearchEditorPart", "Annotator"));

		annotationCheckboxGroup = createAnnotationCheckboxGroup(comp);
		// Makes the filter group as wide as the checkbox group's natural width, so the two blocks
		// line up.
		GridDataFactory.fillDefaults().hint(annotationCheckboxGroup.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, SWT.DEFAULT).applyTo(searchFilterGroup);

		Button searchButton = new Button(comp, SWT.PUSH);
		searchButton.setText(Messages.getString("AnnotationSearchEditorPartLabel_Search"));
		searchButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				RecordStore recordStore = RecordStore.getInstance();
				List<Record> records = new ArrayList<Record>();
				try {
					// If listing fails, records stays the empty list and the search goes on with
					// no results.
					records = recordStore.listRecords(true, false);
				} catch (SAXException | IOException | ParserConfigurationException e2) {
					e2.printStackTrace();
				}
				logger.debug("widgetSelected({}).records before filter: {}", e, records.size());

				// Records are parsed up front so that the filters can read their fields. A record
				// that fails to parse stays in the list unparsed.
				for (Record record : records) {
					try {
						if (record.getDocument() == null) {

							record.parse(recordStore.getRecordFile(record.getRecordGUID()).toFile());
							logger.debug("parsed record");
						}
					} catch (GUIDException e1) {
						logger.error("widgetSelected(" + e + ").Error parsing Record.", e1);
					}
				}

				// The list goes through each row's filter in turn, so a record must pass every
				// filter to remain.
				genusSearchGroup.filterRecords(records);
				familySearchGroup.filterRecords(records);
				collectorsNumberSearchGroup.filterRecords(records);
				collectionSearchGroup.filterRecords(records);
				principalCollectorSearchGroup.filterRecords(records);
				logger.debug("widgetSelected({}).records after filter: {}", e, records.size());

				logger.debug("widgetSelected({}).records after collectionSearchGroup: {}", e, records.size());
				// The species text is matched as a literal, case-insensitive substring of the full
				// scientific name. For example, "robur" matches "Quercus robur".
				if (!speciesSearchGroup.getSearchText().isEmpty()) {
					ListIterator<Record> iterator = records.listIterator();
					while (iterator.hasNext()) {
						Record record = iterator.next();
						boolean matchesScientificName = containsInsensitive(speciesSearchGroup.getSearchText(), record.getScientificName());
						if (!matchesScientificName) {
							iterator.remove();
						}
					}
				}

				AnnotationStore annotationStore = AnnotationStoreFactory.getInstance();
				List<Annotation> annotations = new LinkedList<Annotation>();

				for (Record record : records) {
					// The ticked types are read again for each record. If no box is ticked, an
					// empty list is passed to findAnnotations.
					List<String> annTypes = annotationCheckboxGroup.getCheckboxValues();
					GUID recordGUID = record.getRecordGUID();

					annotations.addAll(annotationStore.findAnnotations(recordGUID, annTypes));
					logger.debug("widgetSelected({}).annotations found: {}", e, annotations.size());

				}

				// Keeps an annotation only if its annotator's name contains the text, ignoring
				// case.
				if (!annotatorSearchGroup.getSearchText().isEmpty()) {
					ListIterator<Annotation> listIterator = annotations.listIterator();
					while (listIterator.hasNext()) {
						Annotation annotation = listIterator.next();
						String annotator = annotatorSearchGroup.getSearchText();
						Agent annotatorAgent = annotation.getAnnotatedBy();
						if (!annotatorAgent.getName().toUpperCase().contains(annotator.toUpperCase()))
							listIterator.remove();
					}
				}

				// Opens or brings forward the result view. It then sets the title, annotations and
				// records before update, so the view renders the new search.
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				try {
					AnnotationSearchView view = (AnnotationSearchView) page
							.showView(AnnotationSearchView.ID);
					view.setSearchTitle(Messages.getString("AnnotationSearchEditorPartLabel_SearchFor") + Messages.getString("AnnotationSearchEditorPartLabel_Annotations"));
					view.setAnnotationResults(annotations);
					view.setRecords(records);
					view.update();
					// Resizes each open annotation editor or view after the result view is shown,
					// so that its layout fits the space it has left.
					IEditorReference[] openEditors = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
							.getEditorReferences();
					for (int i = 0; i < openEditors.length; i++) {
						IEditorPart openEditor = openEditors[i].getEditor(true);
						if (openEditor instanceof AnnotationEditor) {
							((AnnotationEditor) openEditor).getAnnotationEditorPart().resize();
							((AnnotationEditor) openEditor).getAnnotationXMLEditorPage().resize();
							((AnnotationEditor) openEditor).getAnnotationEditorPart().layout();
						}
						else if (openEditor instanceof AnnotationView)
							((AnnotationView) openEditor).getAnnotationViewPage().resize();
						else if (openEditor instanceof CurationAnnotationEditor)
							((CurationAnnotationEditor) openEditor).getAnnotationEditorPart().resize();
						else if (openEditor instanceof CurationAnnotationView) {
							((CurationAnnotationView) openEditor).getCurationAnnotationViewPage().resize();
					}
					}
				} catch (PartInitException e1) {
					e1.printStackTrace();
				}
			}
		});
	}

	// Case-insensitive search for the literal pattern within the text.
	private boolean containsInsensitive(String pattern, String text) {
		// Pattern.quote treats the search text literally. "a.b" matches only "a.b" and not "axb",
		// and the match may fall anywhere in the text.
		return Pattern.compile(Pattern.quote(pattern), java.util.regex.Pattern.CASE_INSENSITIVE).matcher(text).find();
	}

	

	/**
	 * Fills a read-only combo with the display name of every rank, followed by a blank entry.
	 * Calling getDisplayName also fills ABCD_TAXON_RANK's lookup map. The item index equals the
	 * constant's ordinal, which lets the genus group be preselected by ordinal.
	 */
	private Combo createHigherTaxonRankBox(Composite comp) {
		Combo higherTaxonRankBox = new Combo(comp, SWT.DROP_DOWN | SWT.READ_ONLY);
		String[] items = new String[ABCD_TAXON_RANK.values().length + 1];
		for (int i = 0; i < ABCD_TAXON_RANK.values().length; i++) {
			items[i] = ABCD_TAXON_RANK.values()[i].getDisplayName();
		}
		items[ABCD_TAXON_RANK.values().length] = "";
		higherTaxonRankBox.setItems(items);

		higherTaxonRankBox.select(ABCD_TAXON_RANK.HigherTaxonGenusgroup.ordinal());
		// There are 17 ranks plus the blank, 18 items in all, so with 16 visible rows the list
		// scrolls.
		higherTaxonRankBox.setVisibleItemCount(16);
		return higherTaxonRankBox;
	}

	private SearchEntryRow createCollectionSearchGroup(Composite comp) {
		return new SearchEntryRow(comp, Messages.getString("AnnotationSearchEditorPartLabel_Collection"));
	}

	private AnnotationCheckboxGroup createAnnotationCheckboxGroup(Composite comp) {
		return new AnnotationCheckboxGroup(comp, Messages.getString("AnnotationSearchEditorPartLabel_AnntotationType"));
	}

	private SearchEntryRow createCollectorsNumberSearchGroup(Composite comp) {
		return new SearchEntryRow(comp, Messages.getString("AnnotationSearchEditorPartLabel_CollectorsNumber"));
	}

	private SearchEntryRow createPrincipalCollectorsSearchGroup(Composite comp) {
		return new SearchEntryRow(comp, Messages.getLabel("AnnotationSearchEditorPart",
				"PrincipalCollectorTitle"));
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	/**
	 * The form holds no saveable state, so it is never dirty and the save methods do nothing.
	 */
	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

}
