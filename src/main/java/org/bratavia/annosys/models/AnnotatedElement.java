/*
 * Represents one annotated element of an annotation as two specific resources in an annotation
 * store. The target points at the record: its source is the record's triple URN, its state holds
 * the cached record URI and version time, and its fragment selector locates the element. The
 * body's source holds the value as an rdf:value literal, the comment as a dc:description literal
 * and the expectation as its RDF class. Each write is wrapped in a store write transaction, and
 * the flag returned by beginTransaction is handed back to endTransaction. The XML node is resolved
 * lazily from the annotation's record document through the selector and then cached.
 */
package org.bratavia.annosys.models;

import com.hp.hpl.jena.query.ReadWrite;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.RDF;

import java.net.URI;

import org.bratavia.annosys.rdf.openannotation.OAFragmentSelector;
import org.bratavia.annosys.rdf.openannotation.OAResource;
import org.bratavia.annosys.rdf.openannotation.OASpecificResource;
import org.bratavia.annosys.rdf.openannotation.OATimeState;
import org.bratavia.annosys.xml.XMLNavigatorException;
import org.bratavia.annosys.xml.XMLNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Auf eine Annotation bzgl. einer bestimmten Annotation zu erzeugen.
 */
public class AnnotatedElement {
	final static Logger logger = LoggerFactory.getLogger(AnnotatedElement.class);

	/**
	 * Short expectation names; each URI below appends one of them to
	 * Annotation.AnnoSysNamespaceURI, the same way expectationToURI does.
	 */
	public final static String EXPECTATION_ADD = "Add";
	public final static String EXPECTATION_REMOVE = "Remove";
	public final static String EXPECTATION_UPDATE = "Update";
	/**
	 * Equal to expectationToURI(EXPECTATION_ADD), and expectationURIToString turns it back into
	 * "Add".
	 */
	public final static URI EXPECTATIONURI_ADD = URI
			.create(Annotation.AnnoSysNamespaceURI + EXPECTATION_ADD);
	public final static URI EXPECTATIONURI_REMOVE = URI
			.create(Annotation.AnnoSysNamespaceURI + EXPECTATION_REMOVE);
	public final static URI EXPECTATIONURI_UPDATE = URI
			.create(Annotation.AnnoSysNamespaceURI + EXPECTATION_UPDATE);

	private AnnotationStore annotationStore;
	private Annotation annotation;
	// Beschreibung der Annotation
	private OASpecificResource target;

	// Content der Annotation
	private OASpecificResource body;

	/**
	 * Cached node only, not written to the store; it stays null until getXmlNode resolves it or
	 * setXmlNode sets it.
	 */
	private XMLNode xmlNode;

	/**
	 * Only stores the references and does not touch the store, so getInstance can use it without
	 * opening a transaction.
	 */
	protected AnnotatedElement(AnnotationStore annStore, Annotation annotation, OASpecificResource target,
			OASpecificResource body) {
		setAnnotationStore(annStore);
		setAnnotation(annotation);
		setTarget(target);
		setBody(body);
	}

	/**
	 * Returns null if any step throws, because the exception is logged and not rethrown; the
	 * transaction is ended in finally either way.
	 */
	public static AnnotatedElement newInstance(AnnotationStore annStore, Annotation annotation) {
		AnnotatedElement result = null;
		logger.debug("newInstance().Vor beginTransaction(WRITE)");
		boolean transactionInitiated = annStore.beginTransaction(ReadWrite.WRITE);
		try {
			// Target and body each get their own generated id, so they are two distinct resources
			// in the store.
			OASpecificResource target = OASpecificResource.newInstance(annStore,
					annStore.generateResourceIdAsURI().toString());
			logger.debug("newInstance().target={}", target);
			OASpecificResource body = OASpecificResource.newInstance(annStore,
					annStore.generateResourceIdAsURI().toString());
			logger.debug("newInstance().body={}", body);
			result = new AnnotatedElement(annStore, annotation, target, body);
			logger.debug("newInstance().result={}", result);
			// Scopes the body to the target, so the body's content is tied to the element it
			// describes.
			result.getBody().setScope(target);
			logger.debug("newInstance().body.setSCope={}", result);
			// setRecord begins its own write transaction while this one is still open, and passes
			// its own flag to endTransaction.
			result.setRecord(annotation.getRecord());
			logger.debug("newInstance().result.setRecord={}", result);
		} catch (Exception e) {
			logger.error("newInstance().ERROR creating AnnotatedElement instance.", e);
		} finally {
			annStore.endTransaction(transactionInitiated);
			logger.debug("newInstance().Nach endTransaction(WRITE)");
		}
		return result;
	}

	/**
	 * Looks up existing target and body resources by id rather than creating new ones; no
	 * transaction is begun here.
	 */
	public static AnnotatedElement getInstance(AnnotationStore annStore, Annotation annotation, String targetId,
			String bodyId) {
		return new AnnotatedElement(annStore, annotation, OASpecificResource.getInstance(annStore, targetId),
				OASpecificResource.getInstance(annStore, bodyId));
	}

	/**
	 * Returns null when either copy comes back null; unlike newInstance, exceptions from copying
	 * reach the caller.
	 */
	public static AnnotatedElement copyInstance(AnnotationStore dest, Annotation destAnnotation,
			AnnotatedElement annotatedElement) {
		AnnotatedElement result = null;
		// The transaction begun here is ended in finally, also when copying throws.
		boolean transactionInitiated = dest.beginTransaction(ReadWrite.WRITE);
		try {
			OASpecificResource target = OASpecificResource.copyInstance(dest, annotatedElement.getTarget());
			OASpecificResource body = OASpecificResource.copyInstance(dest, annotatedElement.getBody());
			if ((body != null) && (target != null)) {
				result = new AnnotatedElement(dest, destAnnotation, target, body);
			}
		} finally {
			dest.endTransaction(transactionInitiated);
		}
		return result;
	}

	/**
	 * Removes target and then body, skipping any that is null; the owning Annotation is not
	 * changed.
	 */
	public void remove() {
		boolean transactionInitiated = getAnnotationStore().beginTransaction(ReadWrite.WRITE);
		try {
			if (getTarget() != null) {
				getTarget().remove();
			}

			if (getBody() != null) {
				getBody().remove();
			}
		} finally {
			getAnnotationStore().endTransaction(transactionInitiated);
		}
	}

	/**
	 * Null when there is no body or the body has no source yet, as on an element fresh from
	 * newInstance.
	 */
	public String getValue() {
		String result = null;

		if ((getBody() != null) && (getBody().getSource() != null)) {
			result = getBody().getSource().getLiteral(RDF.value.getURI());
		}

		return result;
	}

	/**
	 * Replaces rather than adds: every rdf:value is removed before the new literal is added, so
	 * getValue sees exactly one. The body source is created on first use.
	 */
	public AnnotatedElement setValue(String value) {
		boolean transactionInitiated = getAnnotationStore().beginTransaction(ReadWrite.WRITE);

		if (value != null) {
			if (getBody().getSource() == null) {
				getBody().setSource(OAResource.newInstance(getAnnotationStore()));
			} else {
				getBody().getSource().removeAllProperties(RDF.value.getURI());
			}

			getBody().getSource().addLiteral(RDF.value.getURI(), value);
		} else {
			// A null value clears the stored value; without a body source there is nothing to clear.
			if (getBody().getSource() != null) {
				getBody().getSource().removeAllProperties(RDF.value.getURI());
			}
		}

		getAnnotationStore().endTransaction(transactionInitiated);
		return this;
	}

	public String getComment() {
		String result = null;
		if ((getBody() != null) && (getBody().getSource() != null)) {
			result = getBody().getSource().getLiteral(DC.description.getURI());
		}
		return result;
	}

	/**
	 * A null comment leaves everything unchanged, whereas setValue(null) clears the value; an
	 * existing dc:description is removed before the new one is added.
	 */
	public AnnotatedElement setComment(String comment) {
		if (comment != null) {
			boolean transactionInitiated = getAnnotationStore().beginTransaction(ReadWrite.WRITE);

			if (getBody().getSource() == null) {
				logger.debug("setComment().getBody().getSource() == null");
				getBody().setSource(OAResource.newInstance(getAnnotationStore()));
				logger.debug("setComment().new Body Source created.");
			} else {
				logger.debug("setComment().getBody().getSource() != null");
				if (getBody().getSource().hasProperty(DC.description.getURI())) {
					logger.debug("setComment().getBody().getSource().hasPropertyDescription()");
					getBody().getSource().removeAllProperties(DC.description.getURI());
					logger.debug("setComment().all DC.description removed from Source.");
				}
			}

			getBody().getSource().addLiteral(DC.description.getURI(), comment);
			getAnnotationStore().endTransaction(transactionInitiated);
		}
		return this;
	}

	/**
	 * Reads only the first listed class, so after setExpectation(EXPECTATIONURI_ADD) it returns
	 * EXPECTATIONURI_ADD. Null when the source has no classes.
	 */
	public URI getExpectation() {
		URI result = null;

		if ((getBody() != null) && (getBody().getSource() != null)) {
			if (getBody().getSource().hasClasses()) {
				result = URI.create(getBody().getSource().listClasses().get(0));
			}
		}

		return result;
	}

	/**
	 * Removes all classes from the body source before adding the new one, so getExpectation sees
	 * only this one; null input is ignored.
	 */
	public AnnotatedElement setExpectation(URI expectationURI) {
		if (expectationURI != null) {
			boolean transactionInitiated = getAnnotationStore().beginTransaction(ReadWrite.WRITE);

			if (getBody().getSource() == null) {
				getBody().setSource(OAResource.newInstance(getAnnotationStore()));
			} else {
				getBody().getSource().removeClasses();
			}

			getBody().getSource().addClass(expectationURI.toString());
			getAnnotationStore().endTransaction(transactionInitiated);
		}
		return this;
	}

	/**
	 * Cuts off the first AnnoSysNamespaceURI.length() characters, so EXPECTATIONURI_REMOVE gives
	 * "Remove"; null gives an empty string.
	 */
	public static String expectationURIToString(URI expectationURI) {
		String result = "";
		if (expectationURI != null) {
			result = expectationURI.toString().substring(Annotation.AnnoSysNamespaceURI.length());
		}
		return result;
	}

	public static URI expectationToURI(String expectation) {
		return URI.create(Annotation.AnnoSysNamespaceURI + expectation);
	}

	/**
	 * Yields an XMLSelector only when the fragment identifier contains "xpointer("; any other
	 * fragment selector on the target gives null.
	 */
	public ElementSelector getSelector() {
		ElementSelector result = null;

		// TODO: OASpecificResource.getSelector().getFragmentIdentifier() in den XMLSelector umbauen. Dann kann die ganze Verkettung entfernt werden.
		if (getTarget().getSelector() != null) {
			String fragmentIdentifier = ((OAFragmentSelector) getTarget().getSelector()).getFragmentIdentifier();
			if (fragmentIdentifier.contains("xpointer(")) {
				result = new XMLSelector(fragmentIdentifier);
			}
		}

		return result;
	}

	/**
	 * With no XML selector yet, a new anonymous fragment selector is built and attached to the
	 * target. Otherwise the existing one is updated only when the new selector conforms to the
	 * rfc3023 URI, and it is left as it is in every other case. Errors are logged, not thrown.
	 */
	public AnnotatedElement setSelector(ElementSelector selector) {
		logger.debug("setSelector({})", selector);
		logger.debug("setSelector().vor beginTransaction(WRITE)");
		boolean transactionInitiated = getAnnotationStore().beginTransaction(ReadWrite.WRITE);
		try {

			OAFragmentSelector spTargetSelector;

			if (getSelector() == null) {
				spTargetSelector = OAFragmentSelector.newAnonymousInstance(getAnnotationStore());
				logger.debug("setSelector().spTargetSelector={}", spTargetSelector);
				spTargetSelector.setConformsTo(selector.getConformity());
				logger.debug("setSelector().spTargetSelector.setConformsto={}", spTargetSelector);
				spTargetSelector.setFragmentIdentifier(selector.getFragmentIdentifier());
				logger.debug("setSelector().spTargetSelector.setFragmentIdentifier={}", spTargetSelector);
				getTarget().setSelector(spTargetSelector);
				logger.debug("setSelector().getTarget.setSelector()={}", spTargetSelector);
			} else {
				if (selector.isConformTo("http://tools.ietf.org/rfc/rfc3023")) {
					spTargetSelector = (OAFragmentSelector) getTarget().getSelector();
					logger.debug("setSelector().spTargetSelector={}", spTargetSelector);
					spTargetSelector.setConformsTo(selector.getConformity());
					logger.debug("setSelector().spTargetSelector.setConformsto={}", spTargetSelector);
					spTargetSelector.setFragmentIdentifier(selector.getFragmentIdentifier());
					logger.debug("setSelector().spTargetSelector.setFragmentIdentifier={}", spTargetSelector);
				}
			}
		} catch (Exception e) {
			logger.error("setSelector().ERROR setting selector.", e);
		} finally {
			getAnnotationStore().endTransaction(transactionInitiated);
			logger.debug("setSelector().nach beginTransaction(WRITE)");
		}
		logger.debug("setSelector({}).returns", this);
		return this;
	}

	/**
	 * Lists only the non-null parts, e.g. "{ value=x, }" when only a value is set. It tests the
	 * xmlNode field directly, so toString never loads the node.
	 */
	@Override
	public String toString() {
		String result = "{ ";

		result += (getSelector() == null ? "" : "selector=" + getSelector() + ", ");
		result += (getValue() == null ? "" : "value=" + getValue() + ", ");
		result += (getComment() == null ? "" : "comment=" + getComment() + ", ");
		result += (getExpectation() == null ? "" : "expectation=" + getExpectation() + ", ");
		result += (xmlNode == null ? "" : "xmlNode=" + getXmlNode() + ", ");
		result += "}";

		return result;
	}

	/**
	 * Reads back the triple URN that setRecordTripleGUID stored as the target's source.
	 */
	public GUID getRecordTripleGUID() throws GUIDException {
		return new GUID(getTarget().getSource().getURI());
	}

	/**
	 * Opens no transaction of its own; setRecord calls it inside its write transaction.
	 */
	protected AnnotatedElement setRecordTripleGUID(GUID recordTripleGUID) {
		logger.debug("setRecordTripleGUID({})", recordTripleGUID);
		getTarget().setSource(OAResource.newInstance(getAnnotationStore(), recordTripleGUID.getTripleURN().toString()));
		logger.debug("setRecordTripleGUID({}).setSource", recordTripleGUID);
		logger.debug("setRecordTripleGUID({}).return", recordTripleGUID);
		return this;
	}

	/**
	 * Uses the annotation's own record when it has one. Otherwise it rebuilds the GUID from the
	 * first cached source of the target's time state (the record GUID URI that setRecord stored),
	 * combined with the configured repository record URI and LSID URN.
	 */
	public Record getRecord() throws GUIDException {
		Record result = null;
		if (getAnnotation().hasRecord()) {
			result = getAnnotation().getRecord();
		} else {
			boolean transactionInit = getAnnotationStore().beginTransaction(ReadWrite.READ);

			OATimeState timestate = OATimeState.getInstance(getAnnotationStore(), getTarget().getState().getId());
			result = new Record(new GUID(Config.getInstance().getRepositoryRecordURI(),
					Config.getInstance().getAnnoSysLSIDURN(), timestate.listCachedSources().get(0)));

			getAnnotationStore().endTransaction(transactionInit);
		}
		return result;
	}

	/**
	 * Links the target to the record: its source becomes the triple URN, and a new time state
	 * holds the record GUID URI as cached source and the GUID version as its time. Errors are
	 * logged, not rethrown.
	 */
	protected AnnotatedElement setRecord(Record record) {
		logger.debug("setRecord({}).Vor beginTransaction(WRITE)", record);
		boolean transactionInitiated = getAnnotationStore().beginTransaction(ReadWrite.WRITE);
		try {
			setRecordTripleGUID(record.getRecordGUID());
			logger.debug("setRecord().setRecordTripleID");

			OATimeState state = OATimeState.newInstance(getAnnotationStore());
			logger.debug("setRecord().state={}", state);

			state.addCachedSource(record.getRecordGUID().getURI().toString());
			logger.debug("setRecord().state.addCachedSource={}", state);

			state.addWhen(record.getRecordGUID().getVersionAsCalendar());
			logger.debug("setRecord().state.addWhen={}", state);

			getTarget().setState(state);
			logger.debug("setRecord().gettarget.setstate={}", state);
		} catch (Exception e) {
			logger.error("setRecord().Error setting Record.", e);
		} finally {
			getAnnotationStore().endTransaction(transactionInitiated);
			logger.debug("setRecord({}).Nach endTransaction(WRITE)", record);
		}
		return this;
	}

	public OASpecificResource getTarget() {
		return target;
	}

	protected AnnotatedElement setTarget(OASpecificResource target) {
		this.target = target;
		return this;
	}

	public OASpecificResource getBody() {
		return body;
	}

	protected AnnotatedElement setBody(OASpecificResource body) {
		this.body = body;
		return this;
	}

	public AnnotationStore getAnnotationStore() {
		return annotationStore;
	}

	protected AnnotatedElement setAnnotationStore(AnnotationStore annotationStore) {
		this.annotationStore = annotationStore;
		return this;
	}

	/**
	 * On a cache miss it asks the annotation's record document for the node at the selector and
	 * caches it. On failure it logs and returns null, so the next call tries again.
	 */
	public XMLNode getXmlNode() {
		logger.debug("getXmlNode()");
		XMLNode result = this.xmlNode;
		if (result == null) {
			try {
				result = getAnnotation().getRecord().getDocument().getNode(getSelector());
				setXmlNode(result);
			} catch (XMLNavigatorException | GUIDException e) {
				logger.error("getXmlNode().ERROR retriving node for selector {}", getSelector(), e);
			}
		}
		logger.debug("getXmlNode().returns {}", result);
		return result;
	}

	/**
	 * Adopts the node's selector when the element has none yet, which writes the selector to the
	 * target in the store.
	 */
	public void setXmlNode(XMLNode xmlNode) throws XMLNavigatorException {
		if (getSelector() == null) {
			setSelector(xmlNode.getSelector());
		}

		this.xmlNode = xmlNode;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses only the selector, which equals compares (directly or through the node it selects),
		// so equal elements with different target resources hash alike.
		result = prime * result + ((getTarget() == null || getSelector() == null) ? 0 : getSelector().hashCode());
		return result;
	}

	/**
	 * If this element has or can load an XML node, only the nodes are compared. Without one,
	 * elements are equal by selector and record when both have selectors, and they are also equal
	 * when neither does. On a GUIDException the comparison falls through to the body's
	 * expectation, value and comment. Note that getXmlNode may read the record document.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AnnotatedElement other = (AnnotatedElement) obj;
		if (getXmlNode() != null) {
			return getXmlNode().equals(other.getXmlNode());
		} else {
			if (getTarget() == null) {
				if (other.getTarget() != null)
					return false;
			}
			if (getBody() == null) {
				if (other.getBody() != null)
					return false;
			}

			if (getTarget() != null) {
				try {
					if ((getSelector() != null) && (other.getSelector() != null)) {
						if (getSelector().equals(other.getSelector()) && getRecord().equals(other.getRecord())) {
							return true;
						} else
							return false;
					} else if ((getSelector() == null) && (other.getSelector() == null)) {
						return true;
					} else {
						return false;
					}
				} catch (GUIDException e) {
					logger.error("equals(" + obj + "):", e);
				}
			}
			if (getBody() != null) {
				if (getExpectation().equals(other.getExpectation()) && getValue().equals(other.getValue())
						&& getComment().equals(other.getComment())) {
					return true;
				} else {
					return false;
				}
			}
		}
		return true;
	}

	public Annotation getAnnotation() {
		return annotation;
	}

	protected void setAnnotation(Annotation annotation) {
		this.annotation = annotation;
	}

}
