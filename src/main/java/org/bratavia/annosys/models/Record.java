package org.bratavia.annosys.models;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.ParserConfigurationException;

import org.bratavia.annosys.util.DateTimeUtil;
import org.bratavia.annosys.xml.XMLDocument;
import org.bratavia.annosys.xml.XMLNavigator;
import org.bratavia.annosys.xml.XMLNavigatorException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Representation of a record in the store, identified by its GUID.
 * 
 */
public class Record {
    static final Logger logger = LoggerFactory.getLogger( Record.class );

    // ///////////////////////////////////////////////////////////
    // Instance fields


    private GUID recordGUID;
    
	/**
	 * Held lazily: when null, getDocument() reloads it from the RecordStore file for the current
	 * GUID, so a Record built from a GUID alone parses nothing until a getter needs the document.
	 */
	private XMLDocument document;


    // ///////////////////////////////////////////////////////////
    // Constructor

	/** Creates a record from a given GUID.
     */
    public Record( GUID recordGUID ) {
    	setRecordGUID( recordGUID );
    }

	/** Creates a Record from a File. 
	 * The GUID is built from the data that should be inside att the file.
	 * It will not consider wether the file is a valid XML file, but will only try to parse the file.
	 * If file is null a NullPointerException is thrown.
	 */
    public Record( File file ) {
    	if ( file == null ) {
    		throw new NullPointerException( "Record(File).ERROR file can not be null." );
    	}
		try {
			// If parsing or GUID setup fails only a log entry is written, so the new Record may
			// have a document but a null GUID, and later calls such as toString() or getName()
			// then fail.
			parse( file );
		} catch (GUIDException e) {
		logger.error("Record("+file+").Error instantiating record from file.");
		}
	}

	/** Create a Record from an XMLDocument. 
	 * The GUID will be configured from the content of the XML document.
	 * If the document is null, a NullPointerException is thrown.
	 */
	public Record( XMLDocument doc ) {
		if ( doc == null ) {
			throw new NullPointerException( "Record(XMLDocument).ERROR document can not be null." );
		}
		setDocument( doc );
		try {
			// The GUID is built from the document just set, so setDocument must come first; on
			// failure the GUID stays null and the error is only logged.
			configureRecordGUID(  );
		} catch (GUIDException e) {
			logger.error( "Record("+doc+").Error instantiating record from XML document." );
		}
	}

	// ///////////////////////////////////////////////////////////
    // Supporting Methods
	
	/** Parse a file for a Record.
	 * @param file
	 * @throws GUIDException
	 */
	public void parse ( File file ) throws GUIDException {
		// The document must be set before configureRecordGUID, because the GUID constructor
		// receives this Record and reads from it.
		setDocument ( new XMLDocument( file )  ); // this aktually does the parsing
		configureRecordGUID( );
	}
    
    /** Sets up a new RecordGUID for this Record, keeping the version of the current GUID if there is one.
     * @throws GUIDException 
     */
    protected void configureRecordGUID( ) throws GUIDException {
    	// Keeping the old version means reparsing a stored record does not change its version; a
    	// record with no GUID yet gets a null version.
    	if ( getRecordGUID() != null ) {
    		setRecordGUID( new GUID( Config.getInstance().getRepositoryRecordURI(), Config.getInstance().getAnnoSysLSIDURN(), this, getRecordGUID().getVersion() ) );
    	} else {
    		setRecordGUID( new GUID( Config.getInstance().getRepositoryRecordURI(), Config.getInstance().getAnnoSysLSIDURN(), this, null ) );
    	}
    }
    
    /**
     * Writes the Document to a file.
     * @param file
     * @throws FileNotFoundException
     * @throws IOException
     */
    public void write(File file) throws FileNotFoundException, IOException {
    	getDocument().write( file );
	}

    // Delegate Methods 
    /** Determines the XML namespace URI of the Document. 
     * @return The namespace URI or null, if there is no document.
     */
    public URI getNamespaceURI() {
    	URI result = null;
    	if ( getDocument() != null ) {
    		result = getDocument().getNamespaceURI();
    	}
    	return result;
    }
    
    /** Gets a value for the provided element selector.
     * @param selector
     * @param defaultValue
     * @return The string value, or an empty string if there is no document or the lookup fails.
     */
    public String getValue( ElementSelector selector, String defaultValue ) {
    	// Both a missing document and a failed lookup give an empty string, not defaultValue, so
    	// callers cannot tell them apart from an empty element.
    	String result = "";
    	if ( getDocument() != null ) {
        	try {
				result = getDocument().getValue( selector, defaultValue );
			} catch (XMLNavigatorException e) {
				logger.error( "getValue( "+selector+", "+defaultValue+" ) not found", e);
			}
    	}
    	return result;
    }
    
    /** Returns if the current version of the object is the most current version in the store.
     * @return
     */
    public boolean isCurrentVersion() {
    	boolean result = false;
    	try {
			result = RecordStore.getInstance().isCurrentVersion( getRecordGUID() );
		} catch (SAXException | IOException | ParserConfigurationException  e) {
			logger.error("Could not get current version information.", e );
		}
   		return result;
    }

    /** Lists the Annotation for this Record.
     * @return A list of Annotation objects.
     */
    public List<Annotation> listAnnotations() {
    	// The curation annotations are appended to the list returned by the store, so that list
    	// must be mutable.
    	List<Annotation> result = AnnotationStoreFactory.getInstance().findAnnotations( getRecordGUID() );
    	result.addAll( AnnotationStoreFactory.getInstance().findCurationAnnotations( getRecordGUID() ) );
    	logger.debug( "listAnnotations().returns {}", result );
    	return result;
    }
    
    /** Gets the Scientific name.
     * 
     * @return The scientific name or an empty string.
     */
    public String getScientificName() { 
		String result = "";
		logger.debug( "getScientificName().getNamespaceURI()="+getNamespaceURI() );
		// This passes the URI itself, while the other getters pass its string form; if the
		// namespace has no known prefix, the result stays empty.
		String prefix = Namespaces.getInstance().getPrefix( getNamespaceURI() );
		logger.debug( "getScientificName().prefix="+prefix );
		logger.debug( "getScientificName().selector="+ElementSelectors.getInstance().getXMLSelector( "PreferredFullScientificName", prefix ) );
		if ( prefix != null ) {
			result = getValue( ElementSelectors.getInstance().getXMLSelector( "PreferredFullScientificName", prefix ), "" );
		}
		return result;
	}

    /** Gets the Collectors field number.
     * @return
     */
	public String getCollectorsFieldNumber() {
		String result = "";
		// getNamespaceURI() returns null when there is no document, so this and the getters below
		// throw a NullPointerException then, unlike getScientificName.
		String prefix = Namespaces.getInstance().getPrefix( getNamespaceURI().toString() );
		if ( prefix != null ) {
			result = getValue( ElementSelectors.getInstance().getXMLSelector( "CollectorsFieldNumber", prefix ), "" );
		}
		return result;
	}

	/** Source ID
	 * @return
	 */
	public String getSourceID() {
		String result = "";
		String prefix = Namespaces.getInstance().getPrefix( getNamespaceURI().toString() );
		if ( prefix != null ) {
			result = getValue( ElementSelectors.getInstance().getXMLSelector( "SourceID", prefix ), "" );
		}
		return result;
	}

	/** InstitutionCode
	 * @return
	 */
	public String getSourceInstitutionID() {
		String result = "";
		String prefix = Namespaces.getInstance().getPrefix( getNamespaceURI().toString() );
		if ( prefix != null ) {
			result = getValue( ElementSelectors.getInstance().getXMLSelector( "SourceInstitutionID", prefix ), "" );
		}
		return result;
	}

	/** Unit ID
	 * @return
	 */
	public String getUnitID() {
		String result = "";
		String prefix = Namespaces.getInstance().getPrefix( getNamespaceURI().toString() );
		if ( prefix != null ) {
			result = getValue( ElementSelectors.getInstance().getXMLSelector( "UnitID", prefix ), "" );
		}
		return result;
	}


	/** Gets the content contact name.
	 * @return
	 */
	public String getContentContactName() {
		String result = "";
		String prefix = Namespaces.getInstance().getPrefix( getNamespaceURI().toString() );
		if ( prefix != null ) {
			result = getValue( ElementSelectors.getInstance().getXMLSelector( "PreferredContentContactName", prefix ), "" );
		}
		return result;
	}

    /** Gets the ContentContactEmail address.
     * @return
     */
	public String getContentContactEmail() {
		String result = "";
		String prefix = Namespaces.getInstance().getPrefix( getNamespaceURI().toString() );
		if ( prefix != null ) {
			result = getValue( ElementSelectors.getInstance().getXMLSelector( "PreferredContentContactEmail", prefix ), "" );
		}
		return result;
	}

	/** Gets the technical contact email address.
	 * @return
	 */
	public String getTechnicalContactEmail() {
		String result = "";
		String prefix = Namespaces.getInstance().getPrefix( getNamespaceURI().toString() );
		if ( prefix != null ) {
			result = getValue( ElementSelectors.getInstance().getXMLSelector( "PreferredTechnicalContactEmail", prefix ), "" );
		}
		return result;
	}

	/** Gets the technical contact full name string.
	 * @return
	 */
	public String getTechnicalContactName() {
		String result = "";
		String prefix = Namespaces.getInstance().getPrefix( getNamespaceURI().toString() );
		if ( prefix != null ) {
			result = getValue( ElementSelectors.getInstance().getXMLSelector( "PreferredTechnicalContactName", prefix ), "" );
		}
		return result;
	}


	/** Type status.
	 * @return
	 */
	public String getTypeStatus() {
		String result = "";
		String prefix = Namespaces.getInstance().getPrefix( getNamespaceURI().toString() );
		if ( prefix != null ) {
			result = getValue( ElementSelectors.getInstance().getXMLSelector( "TypeStatus", prefix ), "" );
		}
		return result;
	}

	/** Higher taxon name.
	 * @return
	 */
	public String getHigherTaxonName() {
		String result = "";
		String prefix = Namespaces.getInstance().getPrefix( getNamespaceURI().toString() );
		if ( prefix != null ) {
			result = getValue( ElementSelectors.getInstance().getXMLSelector( "PreferredHigherTaxonName", prefix ), "" );
		}
		return result;
	}


	/** Higher taxon rank.
	 * @return
	 */
	public String getHigherTaxonRank() {
		String result = "";
		String prefix = Namespaces.getInstance().getPrefix( getNamespaceURI().toString() );
		if ( prefix != null ) {
			result = getValue( ElementSelectors.getInstance().getXMLSelector( "PreferredHigherTaxonRank", prefix ), "" );
		}
		return result;
	}

	/** Gathering person name.
	 * @return
	 */
	public String getGatheringAgentInheritedName() {
		String result = "";
		String prefix = Namespaces.getInstance().getPrefix( getNamespaceURI().toString() );
		if ( prefix != null ) {
			result = getValue( ElementSelectors.getInstance().getXMLSelector( "GatheringAgentInheritedName", prefix ), "" );
		}
		return result;
	}

	/** Gathering agent full name.
	 * @return
	 */
	public String getGatheringAgentFullName() {
		String result = "";
		String prefix = Namespaces.getInstance().getPrefix( getNamespaceURI().toString() );
		if ( prefix != null ) {
			result = getValue( ElementSelectors.getInstance().getXMLSelector( "GatheringAgentFullName", prefix ), "" );
		}
		return result;
	}

	/** Gathering locality text.
	 * @return
	 */
	public String getGatheringLocalityText() {
		String result = "";
		String prefix = Namespaces.getInstance().getPrefix( getNamespaceURI().toString() );
		if ( prefix != null ) {
			result = getValue( ElementSelectors.getInstance().getXMLSelector( "GatheringLocalityText", prefix ), "" );
		}
		return result;
	}

	/** Gathering Area Name.
	 * @return
	 */
	public String getGatheringAreaName() {
		String result = "";
		String prefix = Namespaces.getInstance().getPrefix( getNamespaceURI().toString() );
		if ( prefix != null ) {
			result = getValue( ElementSelectors.getInstance().getXMLSelector( "GatheringAreaName", prefix ), "" );
		}
		return result;
	}

	/** Country name.
	 * @return
	 */

	public String getGatheringCountryName() {
		String result = "";
		String prefix = Namespaces.getInstance().getPrefix( getNamespaceURI().toString() );
		if ( prefix != null ) {
			result = getValue( ElementSelectors.getInstance().getXMLSelector( "GatheringCountryName", prefix ), "" );
		}
		return result;
	}

	/** Identifiers Agent name.
	 * @return
	 */
	public String getIdentifierFullName() {
		String result = "";
		String prefix = Namespaces.getInstance().getPrefix( getNamespaceURI().toString() );
		if ( prefix != null ) {
			result = getValue( ElementSelectors.getInstance().getXMLSelector( "PreferredIdentifierFullName", prefix ), "" );
		}
		return result;
	}

	/** Identification reference, part 1.
	 * @return
	 */
	public String getIdentificationReferenceTitleCitation() {
		String result = "";
		String prefix = Namespaces.getInstance().getPrefix( getNamespaceURI().toString() );
		if ( prefix != null ) {
			result = getValue( ElementSelectors.getInstance().getXMLSelector( "PreferredReferenceTitleCitation", prefix ), "" );
		}
		return result;
	}

	/** Identification reference, part 2.
	 * @return
	 */
	public String getIdentificationSourceTitleCitation() {
		String result = "";
		String prefix = Namespaces.getInstance().getPrefix( getNamespaceURI().toString() );
		if ( prefix != null ) {
			result = getValue( ElementSelectors.getInstance().getXMLSelector( "PreferredIdentifiersSourceTitleCitation", prefix ), "" );
		}
		return result;
	}

	/** gatheringDateTimeBegin.
	 * @return
	 */
	public String getGatheringISODateTimeBegin() {
		String result = "";
		String prefix = Namespaces.getInstance().getPrefix( getNamespaceURI().toString() );
		if ( prefix != null ) {
			result = getValue( ElementSelectors.getInstance().getXMLSelector( "GatheringISODateTimeBegin", prefix ), "" );
		}
		return result;
	}

	/** gatheringDateTimeEnd.
	 * @return
	 */
	public String getGatheringISODateTimeEnd() {
		String result = "";
		String prefix = Namespaces.getInstance().getPrefix( getNamespaceURI().toString() );
		if ( prefix != null ) {
			result = getValue( ElementSelectors.getInstance().getXMLSelector( "GatheringISODateTimeEnd", prefix ), "" );
		}
		return result;
	}

	/** Returns the name of the record in the form [ScientificName] [RecordUUID] (VersionDateTime, Schema).
	 * @return
	 */
	public String getName( Locale locale ) {
		// Parts are joined with extra spaces, so the result starts with a blank and has double
		// spaces between scientific name and GUID triple.
		String result = "";
		result = result + " " + getScientificName() + " ";
		result = result + " " + getRecordGUID().getTriple() + " ";
		// Needs a GUID with a version; a null GUID or version ends in a NullPointerException.
		result = result + " (" + DateTimeUtil.getDateTime( getRecordGUID().getVersionAsCalendar().getTime(), DateFormat.SHORT, DateFormat.SHORT, locale ) + ", ";
		result = result + Namespaces.getInstance().getPrefix( getRecordGUID().getSchemaURI() ) + ")";
		return result;
	}

	// ///////////////////////////////////////////////////////////
	// Object method overrides
	
	/** 
	 * The string representation is the URI of the record GUID,
	 * followed by the scientific name if the document is available.
	 */
	public String toString () {
		// Throws if the GUID is null; getDocument() may also try to load from the store here.
		String result = getRecordGUID().getURI().toString();
		if ( getDocument() != null ) {
			result = result + " ( " + getScientificName() + " )";
		}
		return result;
	}

	
	/**
	 * Equality and hashing use only the GUID, so two Records with the same GUID are equal whatever
	 * their documents hold, and a Record whose GUID changes must not stay in a hash set.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((recordGUID == null) ? 0 : recordGUID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Record other = (Record) obj;
		if (recordGUID == null) {
			if (other.recordGUID != null)
				return false;
		} else if (!recordGUID.equals(other.recordGUID))
			return false;
		return true;
	}

	// ///////////////////////////////////////////////////////////
	// Record API
	
	/** 
	 * Retrieves the NamespaceContext object from the document.
	 * This is for the use by evaluation of XPaths.
	 * @return NamespaceContext object
	 */
    public NamespaceContext getNamespaceContext() {
    	return getDocument().getNamespaceContext();
    }

    /**
	 * Enables direct navigation inside the XML document.
	 * Used for nonstandard navigation within the XML document. 
	 * @return an XMLNavigator object.
	 */
	public XMLNavigator getNavigator() {
		return getDocument().getNavigator();
	}
	
	// ///////////////////////////////////////////////////////////
	// Getters and Setters

	/**
	 * Gets the GUID of this Record.
	 * @return the recordGUID
	 */
	public GUID getRecordGUID() {
		return recordGUID;
	}

	/**
	 * Sets the GUID of this Record.
	 * @param recordGUID the recordGUID to set
	 */
	protected void setRecordGUID(GUID recordGUID) {
		this.recordGUID = recordGUID;
	}

	/**
	 * Gets the xml Document of the record.
	 * Will be instantiated from file if currently not in memory.
	 * @return the document
	 */
	public XMLDocument getDocument() {
		// A failed load is only logged, so this can still return null and callers must check.
		if ( document == null ) {
			try {
				// Parsing here also rebuilds the GUID from the loaded content, keeping its current
				// version.
				parse ( RecordStore.getInstance().getRecordFile( getRecordGUID() ).toFile() );
			} catch (GUIDException e) {
				logger.error("getDocument().Error parsing document.", e);			}
		}
		return document;
	}

	/**
	 * Sets the document for this record.
	 * @param document the document to set
	 */
	protected void setDocument(XMLDocument document) {
		this.document = document;
	}


}
