/*
 * Stand-in written for this project: a small working replacement of the Virtuoso Jena
 * provider's VirtGraph, for Jena 2 (com.hp.hpl.jena), of which no build is served. It holds only
 * what the annotation stores call. The triples live in one graph of a Virtuoso server, read and
 * written with SPARQL statements over the Virtuoso JDBC driver (virtuoso.jdbc4).
 */
package virtuoso.jena.driver;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.hp.hpl.jena.datatypes.TypeMapper;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.graph.TransactionHandler;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.graph.impl.GraphBase;
import com.hp.hpl.jena.graph.impl.TransactionHandlerBase;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.sparql.util.FmtUtils;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.util.iterator.WrappedIterator;

/**
 * A Jena graph kept in a Virtuoso server.
 * <p>
 * The URL is the JDBC URL of the server, e.g. {@code jdbc:virtuoso://127.0.0.1:11111}. It may end
 * with {@code /graph=IRI} to name the graph the triples go to (so several stores can share one
 * server); without it the graph is {@value #DEFAULT_GRAPH}.
 * <p>
 * Blank nodes are the server's own ({@code nodeID://b123}); in Jena they carry the label
 * {@code b123}, so a blank node keeps its label across queries and connections. A blank node with
 * any other label gets a new server blank node the first time it is written, and keeps it for the
 * life of this graph.
 */
public class VirtGraph extends GraphBase {

	static final Logger logger = LoggerFactory.getLogger(VirtGraph.class);

	private static final String DEFAULT_GRAPH = "virt:DEFAULT";

	private static final String BNODE_PREFIX = "nodeID://";

	private static final String GRAPH_ATTRIBUTE = "/graph=";

	private final String graphUrl;

	private final String graphName;

	private final Connection connection;

	/** Server blank nodes given to blank nodes with labels of Jena's own. */
	private final Map<String, String> blankNodes = new HashMap<String, String>();

	private final TransactionHandler transactionHandler = new TransactionHandlerBase() {
		@Override
		public boolean transactionsSupported() {
			return true;
		}

		@Override
		public void begin() {
			try {
				connection.setAutoCommit(false);
			} catch (SQLException e) {
				throw new JenaException(e);
			}
		}

		@Override
		public void commit() {
			try {
				if (!connection.getAutoCommit()) {
					connection.commit();
					connection.setAutoCommit(true);
				}
			} catch (SQLException e) {
				throw new JenaException(e);
			}
		}

		@Override
		public void abort() {
			try {
				if (!connection.getAutoCommit()) {
					connection.rollback();
					connection.setAutoCommit(true);
				}
			} catch (SQLException e) {
				throw new JenaException(e);
			}
		}
	};

	public VirtGraph(String url, String user, String password) {
		this.graphUrl = url;
		String jdbcUrl = url;
		int graphAttribute = url.indexOf(GRAPH_ATTRIBUTE);
		if (graphAttribute >= 0) {
			jdbcUrl = url.substring(0, graphAttribute);
			this.graphName = url.substring(graphAttribute + GRAPH_ATTRIBUTE.length());
		} else {
			this.graphName = DEFAULT_GRAPH;
		}
		if (jdbcUrl.endsWith("/")) {
			jdbcUrl = jdbcUrl.substring(0, jdbcUrl.length() - 1);
		}
		// Strings in statements and parameters travel as UTF-8 only with this attribute.
		if (!jdbcUrl.toLowerCase().contains("/charset=")) {
			jdbcUrl += "/charset=UTF-8";
		}
		Properties properties = new Properties();
		properties.put("user", user);
		properties.put("password", password);
		try {
			this.connection = new virtuoso.jdbc4.Driver().connect(jdbcUrl, properties);
		} catch (SQLException e) {
			throw new JenaException("Cannot connect to " + jdbcUrl, e);
		}
		logger.debug("VirtGraph({}) graph={}", jdbcUrl, graphName);
	}

	public String getGraphName() {
		return graphName;
	}

	public String getGraphUrl() {
		return graphUrl;
	}

	@Override
	public TransactionHandler getTransactionHandler() {
		return transactionHandler;
	}

	@Override
	public void performAdd(Triple t) {
		update("SPARQL INSERT DATA { GRAPH " + iri(graphName) + " { " + term(t.getSubject()) + " " + term(t.getPredicate()) + " "
				+ term(t.getObject()) + " } }");
	}

	@Override
	public void performDelete(Triple t) {
		update("SPARQL DELETE DATA { GRAPH " + iri(graphName) + " { " + term(t.getSubject()) + " " + term(t.getPredicate()) + " "
				+ term(t.getObject()) + " } }");
	}

	@Override
	public void clear() {
		update("SPARQL CLEAR GRAPH " + iri(graphName));
	}

	@Override
	protected int graphBaseSize() {
		String sql = "SPARQL SELECT (COUNT(*) AS ?n) WHERE { GRAPH " + iri(graphName) + " { ?s ?p ?o } }";
		try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			throw new JenaException(sql, e);
		}
	}

	/**
	 * Runs the match as one SELECT and reads all rows at once, so the result stays usable after
	 * the transaction that found it ended.
	 */
	@Override
	protected ExtendedIterator<Triple> graphBaseFind(Triple m) {
		Node s = m.getMatchSubject();
		Node p = m.getMatchPredicate();
		Node o = m.getMatchObject();
		String projection = "";
		if (s == null) {
			projection += " ?s (isBlank(?s) AS ?sb)";
		}
		if (p == null) {
			projection += " ?p";
		}
		if (o == null) {
			projection += " (isBlank(?o) AS ?ob) (isIRI(?o) AS ?oi) (str(?o) AS ?os) (lang(?o) AS ?ol) (datatype(?o) AS ?od)";
		}
		if (projection.isEmpty()) {
			projection = " (1 AS ?found)";
		}
		String pattern = (s == null ? "?s" : term(s)) + " " + (p == null ? "?p" : term(p)) + " " + (o == null ? "?o" : term(o));
		String sql = "SPARQL SELECT" + projection + " WHERE { GRAPH " + iri(graphName) + " { " + pattern + " } }";
		// The Virtuoso provider's find reads the open result set lazily as the caller iterates.
		// This stub copies every row into the list first, so a large match is held in memory all
		// at once.
		List<Triple> triples = new ArrayList<Triple>();
		try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			while (rs.next()) {
				Node subject = s != null ? s : resource(rs.getString("s"), rs.getInt("sb") != 0);
				Node predicate = p != null ? p : NodeFactory.createURI(rs.getString("p"));
				Node object = o;
				if (object == null) {
					if (rs.getInt("ob") != 0 || rs.getInt("oi") != 0) {
						object = resource(rs.getString("os"), rs.getInt("ob") != 0);
					} else {
						object = literal(rs.getString("os"), rs.getString("ol"), rs.getString("od"));
					}
				}
				triples.add(Triple.create(subject, predicate, object));
			}
		} catch (SQLException e) {
			throw new JenaException(sql, e);
		}
		return WrappedIterator.create(triples.iterator());
	}

	/**
	 * Returns the label of a new blank node of the server.
	 */
	String newBlankNodeLabel() {
		String sql = "select id_to_iri(iri_id_from_num(sequence_next('RDF_URL_IID_BLANK')))";
		try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			rs.next();
			return rs.getString(1).substring(BNODE_PREFIX.length());
		} catch (SQLException e) {
			throw new JenaException(sql, e);
		}
	}

	private Node resource(String iri, boolean blank) {
		if (blank) {
			return NodeFactory.createAnon(AnonId.create(iri.substring(BNODE_PREFIX.length())));
		}
		return NodeFactory.createURI(iri);
	}

	private Node literal(String lexicalForm, String lang, String datatypeURI) {
		if (lang != null && !lang.isEmpty()) {
			return NodeFactory.createLiteral(lexicalForm, lang, false);
		}
		// The server gives plain literals the type xsd:string; in Jena 2 they are plain.
		if (datatypeURI == null || datatypeURI.equals(XSDDatatype.XSDstring.getURI())) {
			return NodeFactory.createLiteral(lexicalForm);
		}
		return NodeFactory.createLiteral(lexicalForm, TypeMapper.getInstance().getSafeTypeByName(datatypeURI));
	}

	/**
	 * Writes a node as a SPARQL term. The server binds "??" parameters inside SPARQL in the order
	 * of its own compiled statement, which mixes up the values of typed and language-tagged
	 * literals, so terms are written out, escaped as SPARQL requires.
	 */
	private String term(Node node) {
		if (node.isURI()) {
			return iri(node.getURI());
		}
		if (node.isBlank()) {
			return "<" + BNODE_PREFIX + serverLabel(node.getBlankNodeLabel()) + ">";
		}
		if (node.isLiteral()) {
			String result = "\"" + FmtUtils.stringEsc(node.getLiteralLexicalForm(), true) + "\"";
			String lang = node.getLiteralLanguage();
			if (lang != null && !lang.isEmpty()) {
				if (!lang.matches("[a-zA-Z]+(-[a-zA-Z0-9]+)*")) {
					throw new JenaException("Not a language tag: " + lang);
				}
				return result + "@" + lang;
			}
			if (node.getLiteralDatatypeURI() != null) {
				return result + "^^" + iri(node.getLiteralDatatypeURI());
			}
			return result;
		}
		throw new JenaException("Cannot store node " + node);
	}

	private String iri(String iri) {
		if (!iri.matches("[^<>\"{}|^`\\\\\\x00-\\x20]*")) {
			throw new JenaException("Not an IRI: " + iri);
		}
		return "<" + iri + ">";
	}

	private String serverLabel(String label) {
		if (label.matches("b?\\d+")) {
			return label;
		}
		String result = blankNodes.get(label);
		if (result == null) {
			result = newBlankNodeLabel();
			blankNodes.put(label, result);
		}
		return result;
	}

	private void update(String sql) {
		logger.trace(sql);
		try (Statement statement = connection.createStatement()) {
			statement.execute(sql);
		} catch (SQLException e) {
			throw new JenaException(sql, e);
		}
	}
}
