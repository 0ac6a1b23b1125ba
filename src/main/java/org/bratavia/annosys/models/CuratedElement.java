package org.bratavia.annosys.models;

import com.hp.hpl.jena.query.ReadWrite;
import com.hp.hpl.jena.vocabulary.DC;

import java.net.URI;
import java.util.Objects;

import org.bratavia.annosys.rdf.openannotation.OAResource;
import org.bratavia.annosys.rdf.openannotation.OASpecificResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Attributes and metadata:
 * CuratedElement holds following attributes:
 * scope: OAResource of the annotated object (Feature, CdmTerm, Reference).
 * decision: cris:Decision:
 * {Accepted | Rejected | Undecided | UpdatedOther}
 * comment: dc:description
 **/
public class CuratedElement {

    static final Logger logger = LoggerFactory.getLogger(CuratedElement.class);

    //######################################################################
    // Attributes and metadata
    //######################################################################

    public static final String DECISION_ACCEPTED = "Accepted";
    public static final String DECISION_REJECTED = "Rejected";
    public static final String DECISION_UNDECIDED = "Undecided";
    public static final String DECISION_UPDATEDOTHER = "UpdatedOther";

    /**
     * Decision URIs are the namespace plus the label; decisionURIToString strips the namespace
     * length again to get the label back.
     */
    public static final URI DECISIONURI_ACCEPTED = URI.create(Annotation.AnnoSysNamespaceURI + DECISION_ACCEPTED);
    public static final URI DECISIONURI_REJECTED = URI.create(Annotation.AnnoSysNamespaceURI + DECISION_REJECTED);
    public static final URI DECISIONURI_UNDECIDED = URI.create(Annotation.AnnoSysNamespaceURI + DECISION_UNDECIDED);
    public static final URI DECISIONURI_UPDATEDOTHER = URI.create(Annotation.AnnoSysNamespaceURI + DECISION_UPDATEDOTHER);

    /**
     * The four allowed decision classes.
     */
    public static final URI[] decisions = new URI[] { DECISIONURI_ACCEPTED, DECISIONURI_REJECTED, DECISIONURI_UNDECIDED, DECISIONURI_UPDATEDOTHER };

    /**
     * The AnnotationStore holding the CuratedElement.
     **/
    private AnnotationStore annotationStore;

    /**
     * A CuratedElement has
     *  - A body of type cris:Decision or subclasses of it.
     *  - A context body cris:Scope that is the Scope of the CuratedObject.
     **/
    private OASpecificResource body;

    //######################################################################
    // Construction
    //######################################################################

    /**
     * Basic instance constructor
     *
     * @param annStore
     * @param body
     */
    protected CuratedElement(AnnotationStore annStore, OASpecificResource body) {
        setAnnotationStore(annStore);
        setBody(body);
    }

    /**
     * Create a new CuratedElement.
     *
     * @param annStore the AnnotationStore.
     * @param scope    the scope object.
     * @return a new CuratedElement instance.
     */
    public static CuratedElement newInstance(AnnotationStore annStore, OAResource scope) {
        logger.debug("newInstance({},{})", annStore, scope);
        CuratedElement result = null;

        logger.debug("newInstance().Vor beginTransaction(WRITE)");
        // The returned flag tells endTransaction whether this call opened the transaction, so
        // nested calls do not close an outer one.
        boolean transactionInitiated = annStore.beginTransaction(ReadWrite.WRITE);
        try {
            // A CuratedElement has
            //  - A body of type cris:Decision or subclass.
            //         body.source:rdf:type = cris:Decision (one of [Accepted, Rejected, UpdateOther, Undecided]).
            //         body.source:dc:description = a literal or null (comment).
            //  - A context body cris:Scope that is the Scope of the CuratedObject.
            OASpecificResource body = OASpecificResource.newInstance(annStore);
            body.setScope(scope);

            logger.debug("newInstance().body={}", body);
            result = new CuratedElement(annStore, body);
            logger.debug("newInstance().result={}", result);

        }
        catch (Exception e) {
            // Failures are only logged, so the caller gets null.
            logger.error("newInstance().ERROR creating AnnotatedElement instance.", e);
        }
        finally {
            // Runs in finally so the write transaction is closed even when building the body
            // fails.
            annStore.endTransaction(transactionInitiated);
            logger.debug("newInstance().Nach endTransaction(WRITE)");
        }

        return result;
    }

    /**
     * Returns an instance of CuratedElement.
     *
     * @param annStore
     * @param body
     * @return
     */
    public static CuratedElement getInstance(AnnotationStore annStore, OASpecificResource body) {
        return new CuratedElement(annStore, body);
    }

    /**
     * Create a new instance of CuratedElement in the destination AnnotationStore.
     *
     * @param dest the destination AnnotationStore.
     * @param curatedElement    the CuratedElement to copy.
     * @return a copy of CuratedElement in the destination AnnotationStore.
     */
    public static CuratedElement copyInstance(AnnotationStore dest, CuratedElement curatedElement) {
        CuratedElement result = null;
        // As in newInstance, the transaction is closed in finally even when the copy fails.
        boolean transactionInitiated = dest.beginTransaction(ReadWrite.WRITE);
        try {
            // Copy the annotation bodies
            OASpecificResource body = OASpecificResource.copyInstance(dest, curatedElement.getBody());
            // A null copy yields a null result rather than an element without a body.
            if ( body != null ) {
                result = new CuratedElement(dest, body);
            }
        }
        finally {
            dest.endTransaction(transactionInitiated);
        }

        return result;
    }

    /**
     * Remove an CuratedElement.
     */
    public void remove() {
        // Start transaction
        boolean transactionInitiated = getAnnotationStore().beginTransaction(ReadWrite.WRITE);

        try {
            // With no body there is nothing to remove, but the transaction is still opened and closed.
            if ( getBody() != null ) {
                getBody().remove();
            }
        }
        finally {
            // End transaction
            getAnnotationStore().endTransaction(transactionInitiated);
        }
    }


    //######################################################################
    // Atomic properties of a body
    //######################################################################

    /**
     * @return the comment in the CuratedElement.
     */
    public String getComment() {
        String result = null;

        if ( getBody() != null && getBody().getSource() != null ) {
            result = getBody().getSource().getLiteral(DC.description.getURI());
        }

        return result;
    }

    /**
     * set a new comment in the CuratedElement.
     *
     * @return the CuratedElement with the new comment.
     */
    public CuratedElement setComment(String comment) {
        logger.debug("setComment({})", comment);
        if ( comment != null ) {
            // Start transaction
            boolean transactionInitiated = getAnnotationStore().beginTransaction(ReadWrite.WRITE);

            try {
                // A body without a source gets a new resource before the comment is written to it.
                if ( getBody().getSource() == null ) {
                    logger.debug("setComment().getBody().getSource() == null");
                    getBody().setSource(OAResource.newInstance(getAnnotationStore()));
                    logger.debug("setComment().new Body Source created.");
                }
                else {
                    logger.debug("setComment().getBody().getSource() != null");
                    // Existing descriptions are removed first so the source holds exactly one
                    // comment.
                    if ( getBody().getSource().hasProperty(DC.description.getURI()) ) {
                        logger.debug("setComment().getBody().getSource().hasPropertyDescription()");
                        getBody().getSource().removeAllProperties(DC.description.getURI());
                        logger.debug("setComment().all DC.description removed from Source.");
                    }
                }
                // A null comment is ignored earlier, so a comment can be replaced but never
                // cleared through this method.
                getBody().getSource().addLiteral(DC.description.getURI(), comment);
            }
            catch (Exception e) {
                logger.error("setComment({}).ERROR setting comment.", comment);
            }
            finally {
                // End transaction
                getAnnotationStore().endTransaction(transactionInitiated);
            }
        }

        return this;
    }

    /**
     * @return the decision in the CuratedElement.
     */
    public URI getDecision() {
        URI result = null;

        if ( getBody() != null && getBody().getSource() != null && getBody().getSource().hasClasses() ) {
            // Only the first listed class is taken as the decision; setDecision removes all other
            // classes to keep exactly one.
            result = URI.create(getBody().getSource().listClasses().get(0));
        }
        return result;
    }

    /**
     * set a new decision in the CuratedElement.
     *
     * @return the CuratedElement with the new decision.
     */
    public CuratedElement setDecision(URI decisionURI) {
        logger.debug("setDecision({})", decisionURI);
        if ( decisionURI != null ) {
            // Start transaction
            boolean transactionInitiated = getAnnotationStore().beginTransaction(ReadWrite.WRITE);

            try {
                if ( getBody().getSource() == null ) {
                    getBody().setSource(OAResource.newInstance(getAnnotationStore()));
                }
                else {
                    // Removes every class, not only decision classes, before the new decision is
                    // added.
                    getBody().getSource().removeClasses();
                }
                getBody().getSource().addClass(decisionURI.toString());
            }
            catch (Exception e) {
                logger.error("setDecision({}).ERROR setting decision.", decisionURI);
            }
            finally {
                // End transaction
                getAnnotationStore().endTransaction(transactionInitiated);
            }
        }

        return this;
    }

    /**
     * @return the scope in the CuratedElement.
     */
    public OAResource getScope() {
        OAResource result = null;

        if ( getBody() != null ) {
            result = getBody().getScope();
        }
        return result;
    }

    /**
     * set a new scope in the CuratedElement.
     *
     * @return the CuratedElement with the new scope.
     */
    public CuratedElement setScope(OAResource scope) {
        logger.debug("setScope({})", scope);
        if ( scope != null ) {
            // Start transaction
            boolean transactionInitiated = getAnnotationStore().beginTransaction(ReadWrite.WRITE);

            try {
                // A null scope is ignored above, so this cannot clear the scope.
                getBody().setScope(scope);
            }
            catch (Exception e) {
                logger.error("setScope({}).ERROR setting scope.", scope);
            }
            finally {
                // End transaction
                getAnnotationStore().endTransaction(transactionInitiated);
            }
        }

        return this;
    }

    /**
     * Return a decision URI as a String label.
     *
     * @param decisionURI
     * @return
     */
    public static String decisionURIToString(URI decisionURI) {
        String result = "";

        if ( decisionURI != null ) {
            // Assumes the URI starts with the namespace; a shorter URI throws
            // StringIndexOutOfBoundsException and another prefix yields a wrong label.
            result = decisionURI.toString().substring(Annotation.AnnoSysNamespaceURI.length());
        }

        return result;
    }

    /**
     * Return the URI of a decision from a string label.
     *
     * @param decision
     * @return
     */
    public static URI decisionToURI(String decision) {
        return URI.create(Annotation.AnnoSysNamespaceURI + decision);
    }


    /**
     * Returns a String representation of the CuratedElement.
     *
     * @return
     */
    @Override
    public String toString() {
        // Opens with "[" but closes with "}", and leaves a trailing ", " before the close when any
        // field is present.
        String result = "[ ";

        result += (getScope() == null ? "" : "scope=" + getScope() + ", ");
        result += (getDecision() == null ? "" : "decision=" + getDecision() + ", ");
        result += (getComment() == null ? "" : "comment=" + getComment() + ", ");

        result += "}";
        return result;
    }

    //######################################################################
    // Low-level access
    //######################################################################

    /**
     * @return
     */
    public OASpecificResource getBody() {
        return this.body;
    }

    /**
     * @param body
     * @return
     */
    protected CuratedElement setBody(OASpecificResource body) {
        this.body = body;
        return this;
    }

    /**
     * Return the AnnotationStore.
     *
     * @return
     */
    public AnnotationStore getAnnotationStore() {
        return this.annotationStore;
    }

    /**
     * Set the AnnotationStore.
     *
     * @return
     */
    protected CuratedElement setAnnotationStore(AnnotationStore annotationStore) {
        this.annotationStore = annotationStore;
        return this;
    }

    //######################################################################
    // Hashcode and equality
    //######################################################################

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes scope, decision and comment, as compared by equals.
        result = prime * result + Objects.hash(getScope(), getDecision(), getComment());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if ( this == obj )
            return true;
        if ( obj == null )
            return false;
        if ( getClass() != obj.getClass() )
            return false;
        CuratedElement other = (CuratedElement) obj;

        if ( getBody() == null && other.getBody() != null )
            return false;
        if ( getBody() != null ) {
            if ( other.getBody() == null )
                return false;
            // Two bodies with null scopes fall through to the Objects.equals check, which treats
            // them as equal scopes.
            if ( getBody().getScope() == null && other.getBody().getScope() != null )
                return false;
            // Now for equality we test scope, decision, comment
            if ( Objects.equals(getBody().getScope(), other.getBody().getScope()) ) {
                if ( Objects.equals(getDecision(), other.getDecision()) && Objects.equals(getComment(), other.getComment()) ) {
                    return true;
                }
            }
        }
        // Two elements that both have null bodies are reached here and compare unequal unless they
        // are the same object.
        return false;
    }

}
