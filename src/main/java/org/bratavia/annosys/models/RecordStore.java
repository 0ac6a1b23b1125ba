/*
 * Keeps a file-based repository of XML records laid out as
 * repository/authority/namespace/schema/objectid.version.xml, and imports new records into it.
 * Imports come from a stream, a zip archive, a BioCASE response or a provider queried over HTTP
 * POST, and all of them end in importRecord(InputStream). That method splits multi-unit documents
 * into one temporary file per unit and skips any unit similar to a stored version of the same
 * GUID. It stores each remaining unit and registers its GUID triple in the AnnotationStore inside
 * a write transaction. The listing methods walk the directory tree, derive GUIDs from file paths
 * rather than file contents, and pick versions by comparing getVersion(). A single shared instance
 * is created by the first getInstance call, and its store and repository stay fixed afterwards.
 */
package org.bratavia.annosys.models;

import com.hp.hpl.jena.query.ReadWrite;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.DirectoryIteratorException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.bratavia.annosys.rdf.openannotation.OAResource;
import org.bratavia.annosys.util.RecordStoreFileVisitor;
import org.bratavia.annosys.xml.XMLDocument;
import org.bratavia.annosys.xml.XMLNavigatorException;
import org.bratavia.annosys.xml.XMLNode;
import org.bratavia.annosys.xml.XMLUtils;
import org.bratavia.unitloader.Comp;
import org.bratavia.unitloader.ProtocolQuery;
import org.bratavia.unitloader.QBool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class RecordStore {
	static final Logger logger = LoggerFactory
			.getLogger(RecordStore.class);

	/**
	 * Shared instance created lazily by whichever getInstance overload runs first; the arguments
	 * of every later call are ignored.
	 */
	private static RecordStore instance = null;
	/**
	 * Root directory that every record path is resolved under and checked against by
	 * requireInRepository.
	 */
	private java.nio.file.Path repository;
	/**
	 * Annotation store that receives the GUID triple of each newly stored record during import.
	 */
	private AnnotationStore store;

	/**
	 * Leaves both fields null, so a subclass using this constructor must call setRepository and
	 * setStore before any listing or import.
	 */
	protected RecordStore() {
	}

	/**
	 * A null repository falls back to the record location from Config, made absolute; a given path
	 * is kept exactly as passed.
	 */
	private RecordStore(AnnotationStore annStore, java.nio.file.Path repository) {
		this.store = annStore;
		if (repository == null)
			this.setRepository(Config.getInstance().getRepositoryRecordLocation().toAbsolutePath());
		else
			setRepository(repository);
	}

	/**
	 * If an instance already exists, annStore is not used and the existing instance is returned
	 * unchanged.
	 */
	public static RecordStore getInstance(AnnotationStore annStore) {
		if (instance == null)
			instance = new RecordStore(annStore, null);
		return instance;
	}
	/**
	 * Same first-call-wins rule as the other overloads: repository only matters when no instance
	 * exists yet.
	 */
	public static RecordStore getInstance(AnnotationStore annStore, java.nio.file.Path repository) {
		if (instance == null)
			instance = new RecordStore(annStore, repository);
		return instance;
	}

	/**
	 * Supplies the factory's default annotation store and the Config repository, but only if no
	 * instance has been created yet.
	 */
	public static RecordStore getInstance() {
		return RecordStore.getInstance(AnnotationStoreFactory.getInstance(),
				null);
	}

	/**
	 * Checks if one of the given records is similar to the record stored at the given path.
	 * @param storeRecords
	 * @param recordPath
	 * @return Similar record if one exists in the list. Otherwise null is returned.
	 * @throws SAXException
	 * @throws IOException
	 */
	public Record getSimilarRecord(
			List<Record> storeRecords, java.nio.file.Path recordPath) throws SAXException, IOException {
		Record result = null;
		logger.debug("getSimilarRecord({},{})", storeRecords, recordPath);
		Iterator<Record> recordIterator = storeRecords.iterator();
		while (recordIterator.hasNext()) {
			Record storeRecord = recordIterator.next();
			logger.debug("getSimilarRecord().storeRecordPath={}", this.getRecordFile(
					storeRecord.getRecordGUID()));
			// A fresh stream on the candidate file is opened for every stored record, so each
			// comparison starts reading it from the beginning.
			FileInputStream recordIn = new FileInputStream(recordPath.toFile());
			logger.debug("getSimilarRecord().recordIn={}", recordIn);
			// The stored file is located purely from the GUID through getRecordFile, which throws
			// IllegalArgumentException when the path would fall outside the repository.
			FileInputStream storeRecordIn = new FileInputStream(this.getRecordFile(
					storeRecord.getRecordGUID()).toFile());
			logger.debug("getSimilarRecord().storeRecordIn={}", storeRecordIn);
			// The first similar record in list order wins; later candidates are not compared.
			if (XMLUtils.similar(recordIn, storeRecordIn)) {
				result = storeRecord;
				break;
			}
		}
		logger.debug("getSimilarRecord().returns {}", result);
		return result;
	}

	/**
	 * Checks if the given record path contains a record supported by the RecordStore
	 * @param recordPath
	 * @return true if the namespace of the record is known and has a specification.
	 */
	public boolean isSupported(java.nio.file.Path recordPath) {
		boolean result = false;

		XMLDocument importDoc = new XMLDocument(recordPath.toFile());
		// The lookup is keyed by the document's namespace URI; the nested checks keep
		// getSpecification from being called when the namespace is unknown.
		Namespace recordNamespace = Namespaces.getInstance().getNamespace(
				importDoc.getNamespaceURI());
		if (recordNamespace != null)
			if (recordNamespace.getSpecification() != null)
				result = true;

		return result;
	}

	/**
	 * Spools the stream to a temporary file and then tries three readings in order: zip archive,
	 * BioCASE response, plain record. Each unit of a plain record is either matched to a similar
	 * stored version or stored anew. The returned list holds the stored or matched records, one
	 * per unit.
	 */
	public List<Record> importRecord(InputStream importStream)
			throws TransformerException, SAXException, IOException,
			ParserConfigurationException, RecordStoreException {
		List<Record> result = new ArrayList<Record>();
		java.nio.file.Path pathImportFile;

		// write file from stream to local file
		List<java.nio.file.Path> importRecordFiles = new ArrayList<java.nio.file.Path>();
		// Temporary file names are built from Timestamp.asString(), and an existing file with the
		// same name is overwritten by the copy below.
		pathImportFile = Config.getInstance().getTempRecordLocation()
				.resolve("import_" + Timestamp.asString() + ".xml");
		pathImportFile.toFile().mkdirs();
		// Create the file if it does not exist else overwirte it
		Files.copy(importStream, pathImportFile,
				StandardCopyOption.REPLACE_EXISTING);
		// The stream is closed here, so callers give up ownership of any stream they pass in.
		importStream.close();

		// check if the stream is a zipped document
		try {
			// The zip attempt is tried first; for an ordinary XML file the ZipFile constructor
			// fails, and the exception is logged at debug level and processing falls through.
			return importRecordFromArchive(new ZipFile(pathImportFile.toFile()));
		} catch (ZipException e) {
			logger.debug("importRecord({}).Record path is not Zip file {})",
					pathImportFile, e);
		} catch (IOException e) {
			logger.debug("importRecord({}).Error accessing import file:{})",
					pathImportFile, e);
		}

		XMLDocument importDoc = new XMLDocument(pathImportFile.toFile());
		// check if Stream is a BioCASE respons document
		try {
			// A document counts as a BioCASE response only if its namespace equals the registered
			// biocase namespace and the Response element is the root. Such a response is passed to
			// importRecordFromBioCASEResponse, which extracts the data sets and calls this method
			// again.
			ElementSelector responseSelector = ElementSelectors.getInstance()
					.getXMLSelector("Response", "biocase");
			Namespace nsBioCase = Namespaces.getInstance().getNamespace(
					"biocase");
			if (importDoc.getNamespaceURI().equals(
					nsBioCase.getNamespaceURI())
					&& importDoc.getNode(responseSelector) != null
					&& importDoc.getNode(responseSelector).isRoot()) {
				logger.debug(
						"importRecord({}).Record path is BioCASE response {})",
						pathImportFile);
				// call importRecordFromBioCASEResponse(InputStream
				// importStream)
				return importRecordFromBioCASEResponse(new FileInputStream(
						pathImportFile.toFile()));
			} else
				logger.debug(
						"importRecord({}).Record path is no BioCASE response {})",
						pathImportFile);
		} catch (XMLNavigatorException e) {
			// Navigator errors during the response check abort the whole import instead of falling
			// through to plain-record handling.
			throw new RecordStoreException("importRecord(" + importStream
					+ ").Error importing record from BioCASe response", e);

		}

		// Check if imported file contains multiple units
		ElementSelector unitSelector = ElementSelectors.getInstance()
				.getXMLSelector("Unit",
						Namespaces.getInstance().getPrefix(
								importDoc.getNamespaceURI()));
		// Unit elements are found with a selector built from the prefix registered for the
		// document's namespace; the selectors gathered below are used only to count the units.
		try {
			// count number of Unit elements in record

			List<ElementSelector> unitSelectors = new ArrayList<ElementSelector>();
			for (XMLNode unitNode : importDoc.listNodes(unitSelector))
				unitSelectors.add(unitNode.getSelector());
			logger.debug("importRecord().unitSelectors[{}]={}",
					unitSelectors.size(), unitSelectors);
			// Splitting happens only for two or more units; a single-unit or unit-less file is
			// imported as it is. Example: 3 units lead to 3 removeElement calls on the template
			// clone and then 3 new temporary files, each holding the template plus one unit.
			if (unitSelectors.size() > 1) {
				// create a template without units
				XMLDocument template = importDoc.clone();
				for (int i = 0; i < unitSelectors.size(); i++)
					template.getNavigator()
							.removeElement(unitSelector, false);
				// copy unit element(s) to its own document with template as
				// root
				logger.debug("importRecord().nodes={}",
						importDoc.listNodes(unitSelector));
				List<XMLDocument> units = importDoc
						.listContent(unitSelector);
				logger.debug("importRecord().units[{}]={}", units.size(),
						units);
				Iterator<XMLDocument> unitIterator = units.iterator();
				while (unitIterator.hasNext()) {
					// The template is cloned again for every unit, so each output document
					// receives exactly one inserted unit.
					XMLDocument recordDoc = template.clone().insertContent(
							unitSelector, unitIterator.next());
					// save unit to its own XML file
					java.nio.file.Path pathRecordDoc = Config.getInstance()
							.getTempRecordLocation()
							.resolve("import_" + Timestamp.asString() + ".xml");
					// Each unit file gets its own timestamped name in the temporary record
					// location and is queued for the loop below.
					recordDoc.write(pathRecordDoc.toFile());
					importRecordFiles.add(pathRecordDoc);
					logger.debug("importRecord().imported file={}",
							pathRecordDoc);
				}
			} else
				importRecordFiles.add(pathImportFile);
			logger.debug("importRecord().importFiles={}", importRecordFiles);
		} catch (XMLNavigatorException e) {
			throw new RecordStoreException("Error listing nodes", e);
		}
		// Iterate over all import records in file
		Iterator<java.nio.file.Path> recordFileIterator = importRecordFiles
				.iterator();
		// Each queued file is handled on its own: all stored versions of its GUID, current and
		// history, are compared against it. Only when none is similar is it written to the
		// repository and registered in the annotation store. The value returned by
		// beginTransaction is handed back to endTransaction to close the write transaction.
		while (recordFileIterator.hasNext()) {
			java.nio.file.Path importRecordFile = recordFileIterator.next();
			Record importRecord = new Record(importRecordFile.toFile());
			logger.debug("importRecord().importRecord={}", importRecord);
			// check if record exist
			List<Record> records = this.listRecords(
					importRecord.getRecordGUID(), true, true);
			logger.debug("importRecord().records={}", records);
			// Similarity is checked against every stored version of the GUID, so re-importing an
			// older version also returns the existing record instead of storing a duplicate.
			Record similarRecord = getSimilarRecord(records, importRecordFile);
			logger.debug("importRecord().similarRecord={}", similarRecord);
			if (similarRecord == null) {
				result.add(this.store(importRecord));
				logger.debug("importRecord().importRecord added to store={}",
						result);
				// Write RecordGUID to AnnotationStore
				boolean transactionInitiated = this.getStore()
						.beginTransaction(ReadWrite.WRITE);
				OAResource.newInstance(this.getStore(),
						importRecord.getRecordGUID().getTriple());
				this.getStore().endTransaction(transactionInitiated);
			} else
				result.add(similarRecord);
			// delete temporary file if a file was created earlier
			Files.delete(importRecordFile);
		}
		// With a single file, pathImportFile was itself in the list and was already deleted in the
		// loop. After a split, the loop deleted only the per-unit files, so the original spool
		// file is removed here. Example: 3 units give 3 deletions in the loop plus this one.
		if (importRecordFiles.size() > 1)
			Files.delete(pathImportFile);

		return result;
	}

	/**
	 * Imports every entry whose name ends in .xml through importRecord, so an entry may itself be
	 * a zip, a BioCASE response or a multi-unit document. Other entries are skipped with a debug
	 * log. The first failing entry aborts with RecordStoreException, while records from earlier
	 * entries stay stored.
	 */
	public List<Record> importRecordFromArchive(ZipFile archive)
			throws RecordStoreException {
		logger.debug("importRecordFromArchive({})", archive);
		List<Record> result = new ArrayList<Record>();

		Enumeration<? extends ZipEntry> zipEntries = archive.entries();
		while (zipEntries.hasMoreElements()) {
			ZipEntry zipEntry = zipEntries.nextElement();
			logger.debug("importRecordFromArchive().zipEntry={}", zipEntry);

			try {
				if (zipEntry.getName().endsWith(".xml")) {
					// importRecord closes the entry stream it is given.
					result.addAll(this.importRecord(archive
							.getInputStream(zipEntry)));
					archive.getInputStream(zipEntry).close();
				} else
					logger.debug(
							"importRecordFromArchive().ZipEntry is no XML document ({}).",
							zipEntry.getName());
			} catch (TransformerException | SAXException | IOException
					| ParserConfigurationException e) {
				logger.error(
						"importRecordFromArchive({}).Error importing record from BioCASE response.",
						archive, e);
				throw new RecordStoreException(
						"importRecordFromArchive(" + archive
								+ ").Error importing record from archive.", e);
			}
		}

		return result;
	}

	/**
	 * Builds a BioCASE protocol search for a single unit and POSTs it to the provider. The
	 * response body is then imported through importRecordFromBioCASEResponse. All failures reach
	 * the caller as RecordStoreException.
	 */
	public List<Record> importRecord(URL providerURL, String protocolURI,
			String formatURI, String institution, String source, String unitID)
			throws RecordStoreException {
		logger.debug("importRecord(" + providerURL.toString() + ","
				+ protocolURI + ", " + formatURI + ", " + institution + ", "
				+ source + ", " + unitID + ")");
		List<Record> result = new ArrayList<Record>();
		// request record from the provider
		String recordPrefix = Namespaces.getInstance().getPrefix(formatURI);
		logger.debug("importRecord().recordPrefix={}", recordPrefix);
		XMLSelector selectorSourceInstitutionID = ElementSelectors.getInstance()
				.getXMLSelector("SourceInstitutionID", recordPrefix);
		logger.debug("importRecord().selectorSourceInstitutionID={}",
				selectorSourceInstitutionID);
		logger.debug("importRecord().xPathSourceInstitutionID={}",
				selectorSourceInstitutionID.getSelectorExpressionAsPath(false));
		XMLSelector selectorSourceID = ElementSelectors.getInstance()
				.getXMLSelector("SourceID", recordPrefix);
		logger.debug("importRecord().selectorSourceID={}", selectorSourceID);
		logger.debug("importRecord().xPathSourceID={}", selectorSourceID
				.getSelectorExpressionAsPath(false));
		XMLSelector selectorUnitID = ElementSelectors.getInstance()
				.getXMLSelector("UnitID", recordPrefix);
		logger.debug("importRecord().selectorUnitID={}", selectorUnitID);
		logger.debug("importRecord().xPathUnitID={}", selectorUnitID
				.getSelectorExpressionAsPath(false));
		// Each identifier is matched with a "like" comparison on the path form of its selector.
		Comp institutionQuery = new Comp("like",
				selectorSourceInstitutionID
						.getSelectorExpressionAsPath(false), institution, false);
		Comp sourceQuery = new Comp("like", selectorSourceID
				.getSelectorExpressionAsPath(false), source, false);
		Comp unitIDQuery = new Comp("like", selectorUnitID
				.getSelectorExpressionAsPath(false), unitID, false);
		// The three comparisons are nested as ((institution and source) and unitID), so a unit
		// must match all three.
		QBool unitQuery = new QBool("and", institutionQuery, sourceQuery);
		unitQuery = new QBool("and", unitQuery, unitIDQuery);
		ProtocolQuery pq = new ProtocolQuery("search", protocolURI,
				"http://www.bratavia.org/biodivinf/schema/protocol_1_3.xsd");
		pq.setQuery(0, 1, unitQuery, false, formatURI, formatURI);
		String request = pq.getProtocolRequestString();
		logger.debug("importRecord().request={}", request);

		try {
			logger.debug("importRecord().request.UTF-8={}",
					URLEncoder.encode(request, "UTF-8"));
			// The protocol request is URL-encoded as UTF-8 and sent as the form field "query".
			String queryParam = "query=" + URLEncoder.encode(request, "UTF-8");
			// Open url connection
			HttpURLConnection connection = (HttpURLConnection) providerURL
					.openConnection();
			logger.debug("importRecord().getReadTimeout()={}",
					connection.getReadTimeout());
			// The read timeout is 10000 ms; a longer wait raises SocketTimeoutException, which is
			// reported as a RecordStoreException below.
			connection.setReadTimeout(10000);
			logger.debug("importRecord().getReadTimeout() after setReadTimeout={}",
					connection.getReadTimeout());
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// Since URLEncoder output is pure ASCII, the character count of queryParam equals its
			// byte count, so the header matches the body.
			connection.setRequestProperty("Content-Length",
					String.valueOf(queryParam.length()));
			OutputStreamWriter writer = new OutputStreamWriter(
					connection.getOutputStream());
			writer.write(queryParam);
			writer.flush();
			// Any status of 300 or higher is logged and gives an empty list rather than an
			// exception. Example: a 404 reply returns [].
			if (connection.getResponseCode() >= 300) {
				logger.error("importRecord().Provider "
						+ providerURL.toString() + " returns "
						+ connection.getResponseMessage()
						+ " for query "
						+ queryParam);
			} else {
				InputStream connectionInputStream = connection.getInputStream();
				result.addAll(this
						.importRecordFromBioCASEResponse(connectionInputStream));
			}
		} catch (SocketTimeoutException e) {
			logger.error(
					"importRecord(): Timeout reached while waiting for provider response.",
					e);
			throw new RecordStoreException(
					"importRecord(): Timeout reached while waiting for provider response.",
					e);
		} catch (IOException | RecordStoreException e) {
			// A RecordStoreException raised while importing the response is wrapped again with
			// this method's message.
			logger.error("importRecord(): Error in request execution.", e);
			throw new RecordStoreException(
					"importRecord(): Error in request execution.", e);
		}

		return result;
	}

	/**
	 * Spools the response to a timestamped response_ file in the temporary record location, closes
	 * the stream, then parses the file and passes it to the XMLDocument overload.
	 */
	public List<Record> importRecordFromBioCASEResponse(
			InputStream responseStream) throws RecordStoreException {
		logger.debug("importRecordFromBioCASEResponse({})" + responseStream);

		List<Record> result = new ArrayList<Record>();
		java.nio.file.Path pathImportFile;
		pathImportFile = Config.getInstance().getTempRecordLocation()
				.resolve("response_" + Timestamp.asString() + ".xml");
		logger.debug("pathImportFile=" + pathImportFile);
		// The parent directories are created first so the copy has somewhere to write.
		pathImportFile.toFile().getParentFile().mkdirs();
		try {
			Files.copy(responseStream, pathImportFile,
					StandardCopyOption.REPLACE_EXISTING);
			responseStream.close();
			result = this
					.importRecordFromBioCASEResponse(new XMLDocument(
							pathImportFile.toFile()));

		} catch (IOException | NullPointerException e) {
			// A NullPointerException is caught together with IO errors here, so it also reaches
			// the caller as RecordStoreException.
			logger.error(
					"importRecordFromBioCASEResponse("
							+ responseStream
							+ ").Error importing record from BioCASE response.",
					e);
			throw new RecordStoreException(
					"importRecordFromBioCASEResponse("
							+ responseStream
							+ ").Error importing record from BioCASE response.",
					e);
		}

		return result;
	}

	/**
	 * Parses the XML Document of the response to extract the record and store
	 * it if necessary.
	 * 
	 * @param response
	 * @return
	 * @throws RecordStoreException
	 */
	public List<Record> importRecordFromBioCASEResponse(XMLDocument response)
			throws RecordStoreException {
		logger.debug("importRecordFromBioCASEResponse({})" + response);

		List<Record> result = new ArrayList<Record>();
		try {
			Namespace nsBioCase = Namespaces.getInstance().getNamespace(
					"biocase");
			logger.debug("response.namespaceURI="
					+ response.getNamespaceURI());
			logger.debug("nsBioCase={}", nsBioCase);
			logger.debug("nsBioCase.namespaceURI={}", nsBioCase.getNamespaceURI());
			logger.debug("recordCount="
					+ response.getValue(ElementSelectors.getInstance()
							.getXMLSelector("RecordCount", "biocase"), "ERROR"));
			logger.debug("totalSearchHits="
					+ response.getValue(ElementSelectors.getInstance()
							.getXMLSelector("TotalSearchHits", "biocase"),
							"ERROR"));

			// Documents outside the biocase namespace give an empty list without an error.
			if (response.getNamespaceURI().equals(nsBioCase.getNamespaceURI())) {
				// RecordCount decides whether there is anything to extract: a count of 0 returns
				// an empty list, and a positive count leads on to the data sets content.
				int recordCount = Integer.parseInt(response
						.getValue(ElementSelectors.getInstance()
								.getXMLSelector("RecordCount", "biocase"),
								"ERROR"));
				if (recordCount > 0) {
					// The data sets content is selected with the abcd2.06b selector. It is written
					// to its own temporary file and fed back through importRecord(InputStream),
					// which does the unit splitting, the similarity check and the storing.
					XMLDocument record = response.getContent(ElementSelectors
							.getInstance().getXMLSelector(
									"BioCASEContentDataSets", "abcd2.06b"));
					if (record != null) {
						java.nio.file.Path pathImportRecord = Config.getInstance()
								.getTempRecordLocation()
								.resolve("import_" + Timestamp.asString() + ".xml");
						logger.debug("pathImportRecord=" + pathImportRecord);
						pathImportRecord.toFile().getParentFile().mkdirs();
						record.write(pathImportRecord.toFile());
						result.addAll(this.importRecord(new FileInputStream(
								pathImportRecord.toFile())));
					}
				}
			}
		} catch (IOException | XMLNavigatorException | TransformerException
				| SAXException | ParserConfigurationException
				| NullPointerException e) {
			logger.error(
					"importRecordFromBioCASEResponse("
							+ response
							+ ").Error importing record from BioCASE response.",
					e);
			throw new RecordStoreException(
					"importRecordFromBioCASEResponse("
							+ response
							+ ").Error importing record from BioCASE response.",
					e);
		}

		return result;
	}

	/**
	 * Wraps each GUID from listRecordGUIDs in a new Record; the version flags work as in the
	 * filtering overload.
	 */
	public List<Record> listRecords(GUID recordGUID, boolean currentVersion,
			boolean historyVersion) throws SAXException, IOException,
			ParserConfigurationException {
		logger.debug("listRecords(" + recordGUID + ")");
		return listRecords(recordGUID.getAuthority(),
				recordGUID.getNamespace(), recordGUID.getObjectid(),
				currentVersion, historyVersion);
	}

	/**
	 * Builds one Record per GUID, in the order listRecordGUIDs returns them.
	 */
	public List<Record> listRecords(String authority, String namespace,
			String objectid, boolean currentVersion, boolean historyVersions)
			throws SAXException, IOException, ParserConfigurationException {
		logger.debug("listRecords(" + authority + ", " + namespace + ", "
				+ objectid + ", " + currentVersion + ", " + historyVersions
				+ ")");
		ArrayList<Record> result = new ArrayList<Record>();
		// List record GUIDs
		List<GUID> recordGUIDs = listRecordGUIDs(authority, namespace,
				objectid, currentVersion, historyVersions);
		// Create list of records
		Iterator<GUID> recordGUIDIterator = recordGUIDs.iterator();
		while (recordGUIDIterator.hasNext()) {
			result.add(new Record(recordGUIDIterator.next()));
		}

		return result;
	}

	public List<GUID> listRecordGUIDs(GUID recordGUID, boolean currentVersion,
			boolean historyVersions) throws SAXException, IOException,
			ParserConfigurationException {
		return listRecordGUIDs(recordGUID.getAuthority(),
				recordGUID.getNamespace(), recordGUID.getObjectid(),
				currentVersion, historyVersions);

	}

	public List<GUID> listRecordGUIDs(List<GUID> recordGUIDs,
			GUID recordGUID, boolean currentVersion, boolean historyVersions)
			throws SAXException, IOException, ParserConfigurationException {
		return listRecordGUIDs(recordGUIDs, recordGUID.getAuthority(),
				recordGUID.getNamespace(), recordGUID.getObjectid(),
				currentVersion, historyVersions);

	}

	/**
	 * Reads the GUIDs of each schema directory under authority/namespace and filters them. The
	 * filter runs once per schema directory, so a current-only query yields one entry per schema
	 * rather than one overall; getCurrentVersion asks for all versions and picks the highest
	 * itself.
	 */
	public List<GUID> listRecordGUIDs(String authority, String namespace,
			String objectid, boolean currentVersion, boolean historyVersions)
			throws SAXException, IOException, ParserConfigurationException {
		logger.debug("listRecordGUIDs(" + authority + ", " + namespace + ", "
				+ objectid + ", " + currentVersion + ", " + historyVersions
				+ ")");
		ArrayList<GUID> result = new ArrayList<GUID>();
		// List schemas
		List<String> schemas = listSchemas(authority, namespace);
		// Iterator over all schemes
		Iterator<String> schemaIterator = schemas.iterator();
		while (schemaIterator.hasNext()) {
			result.addAll(listRecordGUIDs(
					listRecordGUIDsFromSchema(authority,
							namespace, schemaIterator.next()), authority,
					namespace, objectid, currentVersion, historyVersions));
		}
		logger.debug("listRecordGUIDs().returns [{}]", result.size());
		return result;
	}

	/**
	 * Keeps only GUIDs whose authority, namespace and objectid are equal to the arguments. The
	 * flags then select the versions, compared with getVersion().compareTo. Example with versions
	 * 1, 2, 3: both flags give [1,2,3], current only [3], history only [1,2], and neither flag
	 * gives []. With current only and no match, filterCurrentVersion returns null, which is added
	 * as the list's one entry.
	 */
	protected List<GUID> listRecordGUIDs(List<GUID> recordGUIDs,
			String authority, String namespace, String objectid,
			boolean currentVersion, boolean historyVersions) {
		logger.debug("listRecordGUIDs(" + "[" + recordGUIDs.size() + "], "
				+ authority + ", " + namespace + ", " + objectid + ", "
				+ currentVersion + ", " + historyVersions + ")");
		ArrayList<GUID> result = new ArrayList<GUID>();
		ArrayList<GUID> filteredGUIDs = new ArrayList<GUID>();

		// Apply filter on guids for authority, namespace and objectid
		Iterator<GUID> recordGUIDIterator = recordGUIDs.iterator();
		while (recordGUIDIterator.hasNext()) {
			GUID recordGUID = recordGUIDIterator.next();
			if (recordGUID.getAuthority().equals(authority)
					&& recordGUID.getNamespace().equals(namespace)
					&& recordGUID.getObjectid().equals(objectid))
				filteredGUIDs.add(recordGUID);
		}

		// select guid versions to be returned
		if (currentVersion && historyVersions)
			// Filter nothing
			result = filteredGUIDs;
		else if (currentVersion)
			// Filter current version
			result.add(filterCurrentVersion(filteredGUIDs));
		else if (historyVersions)
			// Filter all historic versions
			result.addAll(filterHistoryVersions(filteredGUIDs));
		logger.debug("listRecordGUIDs().returns [{}]", result.size());
		return result;
	}

	/**
	 * True only when the highest stored version for the GUID's object equals the given GUID; with
	 * no stored version, currentGUID is null and the result is false.
	 */
	public boolean isCurrentVersion(GUID recordGUID) throws SAXException,
			IOException, ParserConfigurationException {
		boolean result = false;
		logger.debug("isCurrentVersion({})", recordGUID);
		GUID currentGUID = filterCurrentVersion(listRecordGUIDs(recordGUID,
				true, true));
		logger.debug("isCurrentVersion().currentGUID={}", currentGUID);
		result = currentGUID != null && currentGUID.equals(recordGUID);
		logger.debug("isCurrentVersion().returns {}", result);
		return result;
	}

	public boolean isCurrentVersion(Record record) throws SAXException,
			IOException, ParserConfigurationException {
		return isCurrentVersion(record.getRecordGUID());
	}

	/**
	 * Looks up the current version through the record's GUID, so the record's own content is not
	 * used.
	 */
	public Record getCurrentVersion(Record record) throws SAXException,
			IOException, ParserConfigurationException {
		return getCurrentVersion(record.getRecordGUID());
	}

	/**
	 * Returns null when no stored record matches the GUID. Otherwise the highest version over all
	 * schema directories is used.
	 */
	public Record getCurrentVersion(GUID recordGUID) throws SAXException,
			IOException, ParserConfigurationException {
		Record result = null;
		// Both version flags are requested so the maximum is taken over the GUIDs of every schema
		// directory at once.
		GUID currentVersion = filterCurrentVersion(listRecordGUIDs(recordGUID, true, true));
		if (currentVersion != null)
			result = new Record(currentVersion);
		return result;
	}

	/**
	 * Linear scan keeping the GUID with the greatest version. Because the comparison is strict,
	 * the first of two equal versions is kept, and an empty list gives null.
	 */
	protected GUID filterCurrentVersion(List<GUID> recordGUIDs) {
		logger.debug("filterCurrentVersion({})", recordGUIDs);
		GUID result = null;
		// select guid with maximum version
		Iterator<GUID> guidIterator = recordGUIDs.iterator();
		while (guidIterator.hasNext()) {
			GUID guid = guidIterator.next();
			logger.debug("filterCurrentVersion().guid= " + guid + "");
			if (result == null
					|| result.getVersion().compareTo(guid.getVersion()) < 0) {
				result = guid;
				logger.debug("filterCurrentVersion().result= " + result + "");
			}
		}
		logger.debug("filterCurrentVersion().returns {}", result);
		return result;
	}

	/**
	 * Removes the current version from the very list passed in and returns that same list, so the
	 * caller's list is changed. Only the first element equal to the current GUID is removed.
	 */
	protected List<GUID> filterHistoryVersions(List<GUID> recordGUIDs) {
		logger.debug("filterHistoryVersions({})", recordGUIDs);
		List<GUID> result = recordGUIDs;
		// select guid with maximum version
		GUID currentGUID = filterCurrentVersion(recordGUIDs);
		if (currentGUID != null)
			result.remove(currentGUID);
		logger.debug("filterHistoryVersions().returns {}", result);
		return result;
	}

	/**
	 * Walks every authority, namespace and schema directory to collect all GUIDs. When both flags
	 * are set, that full list is returned. Otherwise each object, keyed by the (authority,
	 * namespace, objectid) list, is filtered once against the full list. Example: A at versions 1
	 * and 2 and B at version 1 give [A2, B1] for current only, [A1] for history only, and [] when
	 * neither flag is set.
	 */
	public List<GUID> listRecordGUIDs(boolean currentVersions,
			boolean historyVersions) throws SAXException, IOException,
			ParserConfigurationException {
		logger.debug("listRecordGUIDs({},{})", currentVersions,
				historyVersions);
		ArrayList<GUID> result = new ArrayList<GUID>();

		// get All record guids
		ArrayList<GUID> allRecordGUIDs = new ArrayList<GUID>();
		Iterator<String> authorityIterator = listAuthorities().iterator();
		while (authorityIterator.hasNext()) {
			String authority = authorityIterator.next();
			Iterator<String> namespaceIterator = listNamespaces(authority)
					.iterator();
			while (namespaceIterator.hasNext()) {
				String namespace = namespaceIterator.next();
				Iterator<String> schemaIterator = listSchemas(authority,
						namespace).iterator();
				while (schemaIterator.hasNext())
					allRecordGUIDs.addAll(listRecordGUIDsFromSchema(authority,
							namespace, schemaIterator.next()));
			}
		}

		// select guid versions to be returned
		if (currentVersions && historyVersions)
			// Filter nothing
			result = allRecordGUIDs;
		else {
			// Filter
			Set<List<String>> seenObjects = new HashSet<List<String>>();
			Iterator<GUID> guidIterator = allRecordGUIDs.iterator();
			while (guidIterator.hasNext()) {
				GUID guid = guidIterator.next();
				// Set.add returns false for a key already seen, and List equality compares
				// elements, so later GUIDs of the same object are skipped.
				if (seenObjects.add(Arrays.asList(guid.getAuthority(),
						guid.getNamespace(), guid.getObjectid())))
					result.addAll(listRecordGUIDs(allRecordGUIDs, guid,
							currentVersions, historyVersions));
			}
		}

		logger.debug("listRecordGUIDs().returns {}", result);
		return result;
	}

	/**
	 * Returns the names of all direct children of the repository, files included. A missing
	 * repository directory gives an empty list.
	 */
	public List<String> listAuthorities() throws IOException {
		logger.debug("listAuthorities()");
		ArrayList<String> result = new ArrayList<String>();
		java.nio.file.Path authorityPath = this.getRepository();
		if (Files.isDirectory(authorityPath))
			try (DirectoryStream<java.nio.file.Path> authorities = Files
					.newDirectoryStream(authorityPath)) {
				for (java.nio.file.Path authority : authorities) {
					result.add(authority.getFileName().toString());
				}
			} catch (DirectoryIteratorException ex) {
				// I/O error encounted during the iteration, the cause is an
				// IOException
				throw ex.getCause();
			}
		logger.debug("listAuthorities().returns {}", result);
		return result;
	}

	/**
	 * Same pattern one level down: the child names of repository/authority, or an empty list when
	 * that directory is absent.
	 */
	public List<String> listNamespaces(String authority) throws IOException {
		logger.debug("listNamespaces({}) ", authority);
		ArrayList<String> result = new ArrayList<String>();
		java.nio.file.Path authorityPath = this.getRepository().resolve(
				authority);
		if (Files.isDirectory(authorityPath))
			try (DirectoryStream<java.nio.file.Path> namespaces = Files
					.newDirectoryStream(authorityPath)) {
				for (java.nio.file.Path namespace : namespaces)
					result.add(namespace.getFileName().toString());
			} catch (DirectoryIteratorException ex) {
				// I/O error encounted during the iteration, the cause is an
				// IOException
				throw ex.getCause();
			}
		logger.debug("listNamespaces({}).returns {}", authority, result);
		return result;
	}

	/**
	 * Schema names are the child names of repository/authority/namespace; the arguments are
	 * resolved as given, without encodePathName.
	 */
	public List<String> listSchemas(String authority, String namespace)
			throws IOException {
		logger.debug("listSchemas({},{}) ", authority, namespace);
		ArrayList<String> result = new ArrayList<String>();
		java.nio.file.Path namespacePath = this.getRepository()
				.resolve(authority).resolve(namespace);

		if (Files.isDirectory(namespacePath))
			try (DirectoryStream<java.nio.file.Path> schemas = Files
					.newDirectoryStream(namespacePath)) {
				for (java.nio.file.Path schema : schemas)
					result.add(schema.getFileName().toString());
			} catch (DirectoryIteratorException ex) {
				// I/O error encounted during the iteration, the cause is an
				// IOException
				throw ex.getCause();
			}
		logger.debug("listSchemas().returns {}", result);
		return result;
	}

	/**
	 * Returns the paths, not just the names, of the .xml files directly inside the schema
	 * directory. Other files and subdirectories are left out.
	 */
	public List<java.nio.file.Path> listRecordFiles(String authority, String namespace,
			String schema) throws IOException {
		logger.debug("listRecordFiles({},{}) ", authority,
				namespace + ", " + schema);
		ArrayList<java.nio.file.Path> result = new ArrayList<java.nio.file.Path>();
		java.nio.file.Path schemaPath = this.getRepository().resolve(authority)
				.resolve(namespace).resolve(schema);

		if (Files.isDirectory(schemaPath))
			try (DirectoryStream<java.nio.file.Path> records = Files
					.newDirectoryStream(schemaPath)) {
				for (java.nio.file.Path record : records)
					if (record.getFileName().toString().endsWith(".xml"))
						result.add(record);
			} catch (DirectoryIteratorException ex) {
				// I/O error encounted during the iteration, the cause is an
				// IOException
				throw ex.getCause();
			}
		logger.debug("listRecordFiles().returns {}", result);
		return result;
	}

	/**
	 * Derives each GUID from the file's path and name alone via getRecordGUID; the files
	 * themselves are not opened or parsed here.
	 */
	public List<GUID> listRecordGUIDsFromSchema(String authority, String namespace,
			String schema) throws IOException, SAXException,
			ParserConfigurationException {
		logger.debug("listRecordGUIDsFromSchema({},{}) ", authority,
				namespace + ", " + schema);
		ArrayList<GUID> result = new ArrayList<GUID>();
		java.nio.file.Path schemaPath = this.getRepository().resolve(authority)
				.resolve(namespace).resolve(schema);

		if (Files.isDirectory(schemaPath))
			try (DirectoryStream<java.nio.file.Path> records = Files
					.newDirectoryStream(schemaPath)) {
				for (java.nio.file.Path record : records) {
					if (record.getFileName().toString().endsWith(".xml")) {
						result.add(this.getRecordGUID(record));
					}
				}
			} catch (DirectoryIteratorException ex) {
				// I/O error encounted during the iteration, the cause is an
				// IOException
				throw ex.getCause();
			}
		logger.debug("listRecordGUIDsFromSchema().returns [{}]", result.size());
		return result;
	}

	/**
	 * Wraps each GUID of the repository-wide listing in a new Record, with the same flag meaning
	 * as listRecordGUIDs(boolean, boolean).
	 */
	public List<Record> listRecords(boolean currentVersions,
			boolean historyVersions) throws SAXException, IOException,
			ParserConfigurationException {
		logger.debug("listRecords({},{}) ", currentVersions, historyVersions);
		ArrayList<Record> result = new ArrayList<Record>();
		List<GUID> recordGUIDs = listRecordGUIDs(currentVersions,
				historyVersions);
		Iterator<GUID> recordGUIDIterator = recordGUIDs.iterator();
		while (recordGUIDIterator.hasNext())
			result.add(new Record(recordGUIDIterator.next()));
		logger.debug("listRecords().returns {} ", result);
		return result;
	}
	
	/**
	 * Returns the files directly inside dir whose names match the glob for the extensions c, h,
	 * cpp, hpp or java. There is no directory check, so a missing dir makes newDirectoryStream
	 * throw an IOException.
	 */
	List<java.nio.file.Path> listSourceFiles(java.nio.file.Path dir) throws IOException {
	    List<java.nio.file.Path> result = new ArrayList<>();
	    try (DirectoryStream<java.nio.file.Path> stream = Files.newDirectoryStream(dir, "*.{c,h,cpp,hpp,java}")) {
	        for (java.nio.file.Path entry: stream) {
	            result.add(entry);
	        }
	    } catch (DirectoryIteratorException ex) {
	        // I/O error encounted during the iteration, the cause is an IOException
	        throw ex.getCause();
	    }
	    return result;
	}


	/**
	 * Builds repository/authority/namespace/schemaPrefix with "/" in each part escaped. Example:
	 * authority "a/b" becomes the directory "a%2Fb".
	 */
	private java.nio.file.Path getRecordBasePath(GUID recordGUID) {
		java.nio.file.Path result = Paths.get(this.getRepository().toString(), 
				encodePathName(recordGUID.getAuthority()),
				encodePathName(recordGUID.getNamespace()), 
				encodePathName(recordGUID.getSchemaPrefix()));
		return result;
	}

	/**
	 * Only "/" is replaced, which keeps each GUID part a single path element.
	 */
	protected String encodePathName(String pathName) {
		return pathName.replace("/", "%2F");
	}

	protected String decodePathName(String pathName) {
		return pathName.replace("%2F", "/");
	}

	/**
	 * Reverses getRecordFile using only the path. The file name must start with objectid and
	 * version as its first two dot-separated tokens, so neither may contain a dot; further tokens
	 * such as xml are ignored. Example: repo/auth/ns/pfx/U1.2.xml gives objectId U1 and version 2,
	 * with namespace ns and authority auth. The schema URI is looked up from the prefix pfx. The
	 * path must lie at least three directories below its file name.
	 */
	public GUID getRecordGUID(java.nio.file.Path path) {
		String authority = null;
		String namespace = null;
		String objectId = null;
		String version = null;
		URI schemaURI = null;
		StringTokenizer filenameTokens = new StringTokenizer(path.getFileName().toString(), ".");

		for (int i = 0; i < 2; i++) {
			switch (i) {
			case 0:
				objectId = decodePathName(filenameTokens.nextToken());
				break;
			case 1:
				version = decodePathName(filenameTokens.nextToken());
				break;
			}
		}

		// The schema directory name is treated as a namespace prefix and mapped back to its
		// namespace URI.
		schemaURI = URI.create(Namespaces.getInstance().getNamespaceURI(path.getParent().getFileName().toString()));
		namespace = decodePathName(path.getParent().getParent().getFileName().toString());
		authority = decodePathName(path.getParent().getParent().getParent().getFileName().toString());
		GUID result = new GUID(Config.getInstance().getRepositoryRecordURI(),
				Config.getInstance().getAnnoSysLSIDURN(), authority, namespace, objectId,
				version, schemaURI);
		return result;
	}

	/**
	 * Builds base path plus objectid.version.xml, both escaped. Example: objectid U1 and version 2
	 * give .../U1.2.xml. The result is rejected if it leaves the repository.
	 */
	public java.nio.file.Path getRecordFile(GUID recordGUID) {
		java.nio.file.Path result = Paths.get(this.getRecordBasePath(recordGUID).toString(),
				encodePathName(recordGUID.getObjectid()) + "." + encodePathName(recordGUID.getVersion()) + ".xml");
		return requireInRepository(result);
	}

	/**
	 * Both paths are made absolute and normalized before the comparison, so ".." segments that
	 * climb above the root are rejected. Path.startsWith compares whole name elements, so a
	 * sibling such as repo2 does not count as inside repo.
	 */
	private java.nio.file.Path requireInRepository(java.nio.file.Path path) {
		java.nio.file.Path base = this.getRepository().toAbsolutePath().normalize();
		if (!path.toAbsolutePath().normalize().startsWith(base))
			throw new IllegalArgumentException("Record path is outside of the repository: " + path);
		return path;
	}

	/**
	 * The record is built from the GUID and then filled by parsing the file that getRecordFile
	 * maps the GUID to.
	 */
	public Record parseRecord(GUID recordGUID) throws GUIDException {
		Record result = new Record(recordGUID);
		logger.debug("parseRecord(" + recordGUID + ")");
		result.parse(this.getRecordFile(recordGUID).toFile());
		return result;
	}

	/**
	 * The target path comes only from the GUID, so a record with the same GUID as a stored one is
	 * written to the same file. Missing directories are created before the write.
	 */
	public Record store(Record record) throws TransformerException,
			FileNotFoundException, IOException {
		logger.debug("store({})", record);
		// extract file path from record GUID
		java.nio.file.Path recordPath = this.getRecordFile(record
				.getRecordGUID());
		// create directories if they don't exist
		logger.debug("store().recordPath={}", recordPath);
		Files.createDirectories(recordPath.getParent());
		// write file
		record.write(recordPath.toFile());

		return record;
	}

	/**
	 * Walks the whole repository tree with RecordStoreFileVisitor and returns this instance so
	 * calls can be chained.
	 */
	public RecordStore reset() throws IOException {
		Files.walkFileTree(this.getRepository(), new RecordStoreFileVisitor());
		return this;
	}

	public java.nio.file.Path getRepository() {
		return repository;
	}

	protected void setRepository(java.nio.file.Path repository) {
		this.repository = repository;
	}

	protected AnnotationStore getStore() {
		return store;
	}

	protected void setStore(AnnotationStore annotationStore) {
		this.store = annotationStore;
	}

	/**
	 * Read from Config on every call; this is the same base URI that getRecordGUID places into
	 * each GUID.
	 */
	public URI getBaseURI() {
		return Config.getInstance().getRepositoryRecordURI();
	}

	/**
	 * Read from Config on every call; this is the same LSID URN that getRecordGUID places into
	 * each GUID.
	 */
	public URI getBaseLSID() {
		return Config.getInstance().getAnnoSysLSIDURN();
	}

}
