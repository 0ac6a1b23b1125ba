/*
 * Represents one record, identified by a GUID, and reads single field values from the record's XML
 * document using fixed XPath expressions. getDocument loads the document lazily from the
 * RecordStore file for the GUID, and getValue releases it after every lookup, so each field getter
 * parses the file again. getName and toString combine field values with parts of the GUID.
 * Equality and hashing depend only on the GUID, so two records with the same GUID are equal
 * whether or not their documents are loaded.
 */
package org.bratavia.annosys.models;

import java.io.IOException;
import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.bratavia.annosys.util.DateTimeUtil;
import org.bratavia.annosys.xml.XMLUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class DOMRecord {

	// ********************************************************************************************
	//
	// Class variables
	//
	// ********************************************************************************************

	@SuppressWarnings("javadoc")
	final static Logger logger = LoggerFactory.getLogger(DOMRecord.class);

	// ********************************************************************************************
	//
	// Instance variables
	//
	// ********************************************************************************************

	private GUID recordGUID;

	/**
	 * Null until loaded or supplied; getValue sets it back to null after each query, so even a
	 * document passed to the constructor is dropped after the first field lookup.
	 */
	private Document document;

	// ********************************************************************************************
	//
	// Constructors
	//
	// ********************************************************************************************
	public DOMRecord(GUID guid) {
		// The document stays null here and is read from the record store on the first getDocument
		// call.
		this.recordGUID = guid;
	}

	/**
	 * 
	 * @param document
	 *            XML document that represents a DataSets element
	 */
	public DOMRecord(Document document) {
		this.document = document;
		// The GUID is built from the supplied document, so both fields are set right away.
		this.recordGUID = new GUID(document, null);
	}

	// ********************************************************************************************
	//
	// Methods
	//
	// ********************************************************************************************

	public GUID getRecordGUID() {
		return recordGUID;
	}

	public Document getDocument() {
		// If reading fails, the exception is only printed, the field stays null and null is
		// returned; the next call tries to load again.
		if (document == null)
			try {
				document = XMLUtils.readDocument(
						RecordStore.getInstance().getRecordFile(getRecordGUID()).toFile(), true, null);
			} catch (SAXException | IOException | ParserConfigurationException e) {
				e.printStackTrace();
			}

		return document;
	}

	public String getScientificName() {
		String xpath = "/DataSets/DataSet/Units/Unit/Identifications/Identification/Result/TaxonIdentified/ScientificName/FullScientificNameString";
		return getValue(xpath, null);
	}

	public String getCollectorsFieldNumber() {
		String xpath = "/DataSets/DataSet/Units/Unit/CollectorsFieldNumber";
		// Records without a collector's field number, or with an empty one, report "s.n." instead
		// of an empty string.
		return getValue(xpath, "s.n.");
	}

	public String getSourceInstitutionID() {
		String xpath = "/DataSets/DataSet/Units/Unit/SourceInstitutionID";
		return getValue(xpath, null);
	}
	
	public String getTypeStatus() {
		String xpath = "/DataSets/DataSet/Units/Unit/SpecimenUnit/NomenclaturalTypeDesignations/NomenclaturalTypeDesignation/TypeStatus";
		return getValue(xpath, null);
	}
	
	public String getHigherTaxonName() {
		String xpath = "/DataSets/DataSet/Units/Unit/Gathering/Synecology/AssociatedTaxa/TaxonIdentified/HigherTaxa/HigherTaxon/HigherTaxonName";
		return getValue(xpath, null);
	}

	public String getGatheringAgentInheritedName() {
		String xpath = "/DataSets/DataSet/Units/Unit/Gathering/Agents/GatheringAgent/Person/AtomisedName/InheritedName";
		return getValue(xpath, null);
	}

	public String getGatheringAgentFullName() {
		String xpath = "/DataSets/DataSet/Units/Unit/Gathering/Agents/GatheringAgent/Person/FullName";
		return getValue(xpath, null);
	}

	public String getGatheringLocalityText() {
		String xpath = "/DataSets/DataSet/Units/Unit/Gathering/LocalityText";
		return getValue(xpath, null);
	}

	public String getGatheringAreaName() {
		String xpath = "/DataSets/DataSet/Units/Unit/Gathering/NamedAreas/NamedArea/AreaName";
		return getValue(xpath, null);
	}

	public String getGatheringCountryName() {
		String xpath = "/DataSets/DataSet/Units/Unit/Gathering/Country/Name";
		return getValue(xpath, null);
	}

	public String getIdentifierFullName() {		
		String xpath = "/DataSets/DataSet/Units/Unit/Identifications/Identification/Identifiers/Identifier/PersonName/FullName";
		return getValue(xpath, null);
	}

	public String getIdentificationReferenceTitleCitation() {
		String xpath = "/DataSets/DataSet/Units/Unit/Identifications/Identification/References/Reference/TitleCitation";
		return getValue(xpath, null);
	}

	public String getIdentificationSourceTitleCitation() {
		String xpath = "/DataSets/DataSet/Units/Unit/Identifications/Identification/Identifiers/IdentificationSource/TitleCitation";
		return getValue(xpath, null);
	}

	public String getGatheringISODateTimeBegin() {
		String xpath = "/DataSets/DataSet/Units/Unit/Gathering/DateTime/ISODateTimeBegin";
		return getValue(xpath, null);
	}

	public String getGatheringISODateTimeEnd() {
		String xpath = "/DataSets/DataSet/Units/Unit/Gathering/DateTime/ISODateTimeEnd";
		return getValue(xpath, null);
	}

	/**
	 * Retrieves an XPath value from the document. If it is empty, the value of defaultValue is
	 * returned, or an empty string if defaultValue is null. The cached document is released
	 * afterwards.
	 * 
	 * @param xpath
	 * @param defaultValue
	 *            may be null
	 * @return
	 */
	public String getValue(String xpath, String defaultValue) {
		String result = "";
		try {
			
			// getDocument reloads and parses the record file whenever an earlier lookup has
			// released the document.
			result = XMLUtils.getXPathValue(getDocument(), xpath);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		// This also covers a failed XPath evaluation, because result then keeps its initial empty
		// string and the default is used.
		if (result.isEmpty())
			result = (defaultValue == null ? "" : defaultValue);
		// Releasing the document keeps memory low at the cost of one file parse per lookup;
		// callers reading several fields cause several parses.
		document = null;
		return result;
	}

	/**
	 * Gets a human readable name of the record.
	 * 
	 * @param locale
	 * @return
	 */
	public String getName(Locale locale) {
		
		String result = "";
		
		// Pieces are padded with spaces, so a record named "X" gives " X  " followed by the
		// triple, then " (date, prefix)".
		result += " " + getScientificName() + " ";
		
		result += " " + getRecordGUID().getTriple() + " ";
		
		// The GUID version is formatted with short date and short time styles for the given
		// locale.
		result += " (" + DateTimeUtil.getDateTime(getRecordGUID().getVersionAsCalendar().getTime(), DateFormat.SHORT, DateFormat.SHORT, locale) + ", ";
		
		// The schema URI of the GUID is shown by its registered namespace prefix, not the full
		// URI.
		result += Namespaces.getInstance().getPrefix(getRecordGUID().getSchemaURI()) + ")";

		return result;
	}

	public List<Annotation> listAnnotations() {
		// Annotations are found by GUID alone, so this does not load the XML document.
		return AnnotationStoreFactory.getInstance().findAnnotations(getRecordGUID());
	}

	// ********************************************************************************************
	//
	// program flow
	//
	// ********************************************************************************************

	@Override
	public String toString() {
		// Calling toString loads and parses the record file once, through getScientificName.
		return getRecordGUID().getURN() + " ( " + getScientificName() + " )";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the GUID is hashed, matching equals; a null GUID counts as 0, giving 31.
		result = prime * result + ((recordGUID == null) ? 0 : recordGUID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class must match, so an instance of a subclass never equals a DOMRecord.
		if (getClass() != obj.getClass())
			return false;
		DOMRecord other = (DOMRecord) obj;
		if (recordGUID == null) {
			if (other.recordGUID != null)
				return false;
		} else if (!recordGUID.equals(other.recordGUID)) {
			return false;
		}
		return true;
	}

	@Override
	protected void finalize() throws Throwable {
		logger.debug("finalize()");
		try {
			// Both references are cleared before the superclass finalizer runs in the finally
			// block.
			document = null;
			recordGUID = null;
		} finally {
			super.finalize();
		}
	}

}
