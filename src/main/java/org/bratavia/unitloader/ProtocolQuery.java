package org.bratavia.unitloader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.output.XMLOutputter;

/**
 * This class is used to model a query to the protocol that can easily
 * transformed into an XML string using the JDOM API.
 * 
 */
public class ProtocolQuery {
    // namespace used
    public static final String xsiNsName = "xsi";

    /**
     * These constants are used only by the three-argument constructor. The one-argument
     * constructor reads the same names from properties.
     */
    public static final String xsiNsURI = "http://www.w3.org/2001/XMLSchema-instance";

    // root element of this document
    private Element root;
    // Namespace object to be used for all elements in this query
    private Namespace protocolNs;

    // XML schema instance Namespace
    private Namespace xsiNs;
    // the request type
    private String requestType;

    /**
     * Set to true by setQuery and setScanFilter. requestComplete needs it for scan and search
     * requests.
     */
    private boolean filterSet;

    /**
     * Constructor that uses the default protocol namespace and namespace
     * prefix location.
     * 
     * @param requestType
     *            must be one of "scan", "capabilities", or "search"
     */
    public ProtocolQuery(String requestType) {

        // A null requestType is stored here and throws NullPointerException at the type check
        // below.
        this.requestType = requestType;

        // get namespace location of protocol from properties
        protocolNs = Namespace.getNamespace(StaticStuff.getParam("protocolNsURI"));
        xsiNs = Namespace.getNamespace(StaticStuff.getParam("xsiNsName"), StaticStuff.getParam("xsiNsURI"));
        root = new Element("request", protocolNs);
        root.addNamespaceDeclaration(xsiNs);

        // constructing XML schema location string
        String schemaLocString;

        // xsi:schemaLocation takes "namespaceURI location" separated by one space, e.g. "ns loc".
        schemaLocString = StaticStuff.getParam("protocolNsURI");
        schemaLocString += " " + StaticStuff.getParam("protocolNsLocation");

        root.setAttribute(new Attribute("schemaLocation", schemaLocString, xsiNs));

        if (!requestType.equals("search") && !requestType.equals("capabilities") && !requestType.equals("scan")) {
            throw new IllegalArgumentException(requestType + " is not a valid query type. Use 'search', 'metadata', or 'status'");
        }

        // construct headers
        Element headerElement = new Element("header", protocolNs);
        // The header always starts as sendTime then type. addSenderIP relies on the type element
        // to place source.
        Element sendTimeElement = new Element("sendTime", protocolNs);
        // The timestamp is taken when the query object is built, not when it is sent.
        sendTimeElement.addContent(StaticStuff.getDateAndTime());
        Element typeElement = new Element("type", protocolNs);
        typeElement.addContent(requestType);

        headerElement.addContent(sendTimeElement);
        headerElement.addContent(typeElement);

        root.addContent(headerElement);

        // No filter yet, so only a capabilities request counts as complete at this point.
        filterSet = false;

    }

    /**
     * Public constructor used to specify where the namespace lies
     * 
     * @param requestType
     *            must be one of "scan", "capabilities", or "search"
     * @param protocolNamespaceURI
     *            URI where namespace can be found
     * @param protocolNamespaceURILocation
     *            location of XML schema where namespace can be found
     */
    public ProtocolQuery(String requestType, String protocolNamespaceURI,
            String protocolNamespaceURILocation) {

        this.requestType = requestType;

        // namespace of protocol as given by the caller
        protocolNs = Namespace.getNamespace(protocolNamespaceURI);
        xsiNs = Namespace.getNamespace(xsiNsName, xsiNsURI);
        root = new Element("request", protocolNs);
        root.addNamespaceDeclaration(xsiNs);

        // constructing XML schema location string
        String schemaLocString;

        schemaLocString = protocolNamespaceURI;
        schemaLocString += " " + protocolNamespaceURILocation;

        root.setAttribute(new Attribute("schemaLocation", schemaLocString, xsiNs));

        if (!requestType.equals("search") && !requestType.equals("capabilities") && !requestType.equals("scan")) {
            throw new IllegalArgumentException(requestType + " is not a valid query type. Use 'search', 'metadata', or 'status'");
        }

        // construct headers
        Element headerElement = new Element("header", protocolNs);
        Element sendTimeElement = new Element("sendTime", protocolNs);
        sendTimeElement.addContent(StaticStuff.getDateAndTime());
        Element typeElement = new Element("type", protocolNs);
        typeElement.addContent(requestType);

        headerElement.addContent(sendTimeElement);
        headerElement.addContent(typeElement);

        root.addContent(headerElement);

        filterSet = false;

    }

    /**
     * This method adds the senders IP to the protocol, the fields is added
     * BEFORE the elements type and destination
     * 
     * @param senderIP
     */
    public void addSenderIP(String senderIP) {

        // The header children are rebuilt so that source lands before the first type or
        // destination. Repeated calls accumulate: two calls give sendTime, source1, source2, type.
        // Without a type or destination child, nothing is inserted.
        Element sourceElement = new Element("source", protocolNs);
        sourceElement.addContent(senderIP);

        // get list pointer to header element
        Element headerElement = root.getChild("header", protocolNs);

        List headerChilds = headerElement.getChildren();
        ArrayList newHeaderElementList = new ArrayList();

        boolean alreadyInserted = false;
        Element headElem;
        Iterator iter = headerChilds.iterator();

        while (iter.hasNext()) {
            headElem = (Element) iter.next();

            // insert new source element, if header field is type or destination
            if (!alreadyInserted
                    && (headElem.getName().equalsIgnoreCase("type") || headElem.getName()
                            .equalsIgnoreCase("destination"))) {
                newHeaderElementList.add(sourceElement);
                alreadyInserted = true;
            }

            // Clones are needed because the originals still have headerElement as parent, and JDOM
            // refuses to add content that already has a parent.
            newHeaderElementList.add(headElem.clone());
        }

        // Clearing the live child list detaches the originals. After that only the clones and the
        // new source element are re-added.
        headerElement.getChildren().clear();

        iter = newHeaderElementList.iterator();

        while (iter.hasNext()) {
            headerElement.addContent((Element) iter.next());
        }

    }

    /**
     * Method setting start, limit, query, and the count flag of a search
     * request
     * 
     * @param first
     *            start of the result interval
     * @param limit
     *            end of the result interval (e.g. limit = 10 means that 10
     *            elements are requested)
     * @param query
     *            query specified as a boolean expression
     * @param count
     *            value of the count element of the request
     */
    public void setQuery(int first, int limit, QBool query, boolean count) {
        // Each call appends another search element to root, so calling setQuery twice yields two
        // search children.
        if (requestType.equals("search")) {
            composeQuery(first, limit, createQuery(query), count);
            this.filterSet = true;
        } else
            throw new IllegalArgumentException(
                    "The setQuery method should only be used for search requests.");
    }

    /**
     * Method setting start, limit, query, and the count flag of a search
     * request
     * 
     * @param first
     *            start of the result interval
     * @param limit
     *            end of the result interval (e.g. limit = 10 means that 10
     *            elements are requested)
     * @param query
     *            query specified as a boolean expression
     * @param count
     *            value of the count element of the request
     * @param requestFormatURI
     *            URI to the request representation
     * @param responseFormatURI
     *            URI to the response representation
     */
    public void setQuery(int first, int limit, QBool query, boolean count,
            String requestFormatURI, String responseFormatURI) {
        if (requestType.equals("search")) {
            composeQuery(first, limit, createQuery(query), count, requestFormatURI, responseFormatURI);
            this.filterSet = true;
        } else
            throw new IllegalArgumentException(
                    "The setQuery method should only be used for search requests.");
    }

    /**
     * Method setting start, limit, query, and the count flag of a search
     * request
     * 
     * @param first
     *            start of the result interval
     * @param limit
     *            end of the result interval (e.g. limit = 10 means that 10
     *            elements are requested)
     * @param query
     *            query specified as a comparison
     * @param count
     *            value of the count element of the request
     */
    public void setQuery(int first, int limit, Comp query, boolean count) {
        if (requestType.equals("search")) {
            composeQuery(first, limit, createQuery(query), count);
            this.filterSet = true;
        } else
            throw new IllegalArgumentException(
                    "The setQuery method should only be used for search requests.");
    }

    /**
     * method setting the filter for search requests
     * 
     * @param query
     *            query specified as a boolean expression
     * @param count
     *            value of the count element of the request
     */
    public void setQuery(QBool query, boolean count) {
        if (requestType.equals("search")) {
            // Without explicit bounds the request asks for start 0 and limit 999999.
            setQuery(0, 999999, query, count);
            this.filterSet = true;
        } else
            throw new IllegalArgumentException(
                    "The setQuery method should only be used for search requests.");
    }

    /**
     * method setting the filter for search requests
     * 
     * @param query
     *            query specified as a comparison
     * @param count
     *            value of the count element of the request
     */
    public void setQuery(Comp query, boolean count) {
        if (requestType.equals("search")) {
            setQuery(0, 999999, query, count);
            this.filterSet = true;
        } else
            throw new IllegalArgumentException(
                    "The setQuery method should only be used for search requests.");
    }

    /**
     * Set filter for scan requests
     * 
     * @param schemaConcept
     *            filter expression in the form applicationNamespacePrefix/schemaConcept
     *            e.g. "geo/continent"
     */
    public void setScanFilter(String schemaConcept) {
        // Each call appends one more scan element. The concept text is written as given, e.g.
        // "geo/continent".
        if (requestType.equals("scan")) {
            Element scanElement = new Element("scan", protocolNs);
            Element requestFormatElem = new Element("requestFormat", protocolNs);
            requestFormatElem.addContent(StaticStuff.getParam("requestFormatURI"));
            scanElement.addContent(requestFormatElem);

            Element oneSchemaConceptElem = new Element("concept", protocolNs);
            oneSchemaConceptElem.addContent(schemaConcept);
            scanElement.addContent(oneSchemaConceptElem);

            root.addContent(scanElement);

            this.filterSet = true;
        } else
            throw new IllegalArgumentException(
                    "The setScanFilter method should only be used for scan requests.");
    }

    /**
     * Private method constructing the query
     * 
     * @param first
     * @param limit
     * @param theQuery
     * @param count
     */
    private void composeQuery(int first, int limit, Element theQuery, boolean count) {

        // Children are written in this order: requestFormat, responseFormat, filter, count.
        // first=0, limit=10 give start="0" limit="10" on responseFormat.
        Element searchElem = new Element("search", protocolNs);
        Element requestFormatElem = new Element("requestFormat", protocolNs);
        requestFormatElem.addContent(StaticStuff.getParam("requestFormatURI"));
        Element responseFormatElem = new Element("responseFormat", protocolNs);
        responseFormatElem.setAttribute("start", Integer.toString(first));
        responseFormatElem.setAttribute("limit", Integer.toString(limit));
        responseFormatElem.addContent(StaticStuff.getParam("responseFormatURI"));

        searchElem.addContent(requestFormatElem);
        searchElem.addContent(responseFormatElem);

        Element filterElem = new Element("filter", protocolNs);
        filterElem.addContent(theQuery);

        searchElem.addContent(filterElem);

        Element countElem = new Element("count", protocolNs);
        if (count)
            countElem.addContent("true");
        else
            countElem.addContent("false");

        searchElem.addContent(countElem);

        root.addContent(searchElem);
    }

    /**
     * Private method constructing the query
     * 
     * @param first
     * @param limit
     * @param theQuery
     * @param count
     * @param requestFormatURI
     *            URI to the request representation
     * @param responseFormatURI
     *            URI to the response representation
     */
    private void composeQuery(int first, int limit, Element theQuery, boolean count,
            String requestFormatURI, String responseFormatURI) {

        Element searchElem = new Element("search", protocolNs);
        Element requestFormatElem = new Element("requestFormat", protocolNs);
        // The caller's URIs replace the requestFormatURI and responseFormatURI properties used by
        // the other overload.
        requestFormatElem.addContent(requestFormatURI);
        Element responseFormatElem = new Element("responseFormat", protocolNs);
        responseFormatElem.setAttribute("start", Integer.toString(first));
        responseFormatElem.setAttribute("limit", Integer.toString(limit));
        responseFormatElem.addContent(responseFormatURI);

        searchElem.addContent(requestFormatElem);
        searchElem.addContent(responseFormatElem);

        Element filterElem = new Element("filter", protocolNs);
        filterElem.addContent(theQuery);

        searchElem.addContent(filterElem);

        Element countElem = new Element("count", protocolNs);
        if (count)
            countElem.addContent("true");
        else
            countElem.addContent("false");

        searchElem.addContent(countElem);

        root.addContent(searchElem);
    }

    /**
     * Method constructing the request in form of a JDOM document
     */
    public Document getProtocolRequestDoc() {
        // root gets this Document as its parent, so a second call on the same query is rejected by
        // JDOM because root already has a parent.
        Document doc = new Document(root);
        
        try {
            // An incomplete request is only reported on stdout; the document is still returned.
            if (!requestComplete()) {
                throw new ProtocolException();
            }
        } catch (ProtocolException pe) {
            System.out
                    .println("A filter needs to be set for request type '" + requestType + "' requests.");
            pe.printStackTrace();
        }

        return doc;
    }

    /**
     * Method constructing the request in form of a XML string
     */
    public String getProtocolRequestString() {
        XMLOutputter outputter = new XMLOutputter();

        try {
            // As with the document form, an incomplete request is only reported, and the string is
            // still produced.
            if (!requestComplete()) {
                throw new ProtocolException();
            }
        } catch (ProtocolException pe) {
            System.out
                    .println("A filter needs to be set for request type '" + requestType + "' requests.");
            pe.printStackTrace();
        }

        // Serializing the element rather than a Document yields no XML declaration.
        return (outputter.outputString(root));
    }

    /*Private method used to convert a boolean expression into a
     * Query-Element.
     *
     */
    private Element createQuery(QBool booleanQuery) {
        Element query;
        String op = booleanQuery.getOp();

        if (op.equals("or")) {
            query = new Element("or", protocolNs);
        } else if (op.equals("and")) {
            query = new Element("and", protocolNs);
        } else if (op.equals("not")) {
            query = new Element("not", protocolNs);
        } else if (op.equals("nand")) {
            // 'nand' and 'nor' are written as andNot and orNot elements.
            query = new Element("andNot", protocolNs);
        } else if (op.equals("nor")) {
            query = new Element("orNot", protocolNs);
        } else {
            throw new IllegalArgumentException(
                    booleanQuery
                            + " is not a valid operator. Use one of the following: 'or', 'and', 'not'");
        }

        Element firstElem;

        // An operand is recursed on as a QBool or, otherwise, cast to Comp. Nesting depth is
        // bounded only by the call stack.
        if (booleanQuery.isQBool(1))
            firstElem = createQuery((QBool) booleanQuery.getFirst());
        else
            firstElem = createQuery((Comp) booleanQuery.getFirst());

        query.addContent(firstElem);

        // a negation has only one argument, all other operators get a second element
        if (!op.equals("not")) {
            Element secondElem;

            if (booleanQuery.isQBool(2))
                secondElem = createQuery((QBool) booleanQuery.getSecond());
            else
                secondElem = createQuery((Comp) booleanQuery.getSecond());

            query.addContent(secondElem);
        }

        return query;
    }

    /*
     * Private method used to convert a comparison into a
     * Query-Element.
     *
     */
    private Element createQuery(Comp comparison) {
        Element query;
        String op = comparison.getOp();

        if (op.equals("eq")) {
            query = new Element("equals", protocolNs);
        } else if (op.equals("lt")) {
            query = new Element("lessThan", protocolNs);
        } else if (op.equals("gt")) {
            query = new Element("greaterThan", protocolNs);
        } else if (op.equals("like")) {
            query = new Element("like", protocolNs);
        } else if (op.equals("neq")) {
            query = new Element("notEquals", protocolNs);
        } else if (op.equals("lteq")) {
            query = new Element("lessThanOrEquals", protocolNs);
        } else if (op.equals("gteq")) {
            query = new Element("greaterThanOrEquals", protocolNs);
        } else if (op.equals("in")) {
            query = new Element("in", protocolNs);
        } else if (op.equals("isNull")) {
            query = new Element("isNull", protocolNs);
        } else if (op.equals("isNotNull")) {
            query = new Element("isNotNull", protocolNs);
        } else {
            throw new IllegalArgumentException(comparison
                    + " is not a valid operator. Use one of the following: 'eq', 'lt', 'gt', 'like', or 'in'");
        }
        
        // 'in' returns early with a path attribute and one value child per entry. ["a","b"] gives
        // two value elements, and an empty list gives an in element with no values. A non-String
        // entry throws ClassCastException.
        if (op.equals("in")) {

            // set reference on the left side to the query element
            query.setAttribute("path", comparison.getElem());

            List valList = (List) comparison.getValue();

            String value;
            Element valueElem;

            for (Iterator i = valList.iterator(); i.hasNext();) {
                value = (String) i.next();
                valueElem = new Element("value", protocolNs);
                valueElem.addContent(value);
                query.addContent(valueElem);
            }
            return query;
        } 
        
        // Unary operators carry only the path. Every other operator also gets its value as element
        // text.
        if (op.equals("isNull") || op.equals("isNotNull")) {

                // set reference on the left side to the query element
                query.setAttribute("path", comparison.getElem());
      
        } else {
            
            // set reference on the left side to the query element
            query.setAttribute("path", comparison.getElem());

            // set value on the right side of the query element
            query.addContent((String) comparison.getValue());
        }

  
        return query;
    }

    /**
     * Simple test if the request object is ready to be sent to the server
     * @return boolean
     */
    public boolean requestComplete(){
        // capabilities is complete with no filter. scan and search need filterSet. Any other type
        // is never complete.
        boolean result = false;
        
        result = result || requestType.equals("capabilities");
        result = result || (requestType.equals("scan") && filterSet);
        result = result || (requestType.equals("search") && filterSet);
        
        return result;
    }
}
