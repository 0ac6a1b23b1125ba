/*
 * Runs one SPARQL query string against one Jena model: query() returns every SELECT solution as a
 * list, and ask() returns an ASK result. Each call parses the stored string afresh and closes its
 * execution before returning, so either can be called repeatedly.
 */
package org.bratavia.annosys.rdf;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.core.Prologue;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Executes SPARQL queries against a model.
 * 
 */
public class SPARQLExecutor
{
	static final Logger logger = LoggerFactory.getLogger(SPARQLExecutor.class);

	private Model model;
	private String query;

	/**
	 * Create executor object to query the model.
	 * @param model the RDF model to query
	 * @param query the SPARQL query in String form.
	 */
	public SPARQLExecutor(Model model, String query)
	{
		this.setModel(model);
		this.setQuery(query);
	}

	public List<QuerySolution> query()
	{
		ArrayList<QuerySolution> result = new ArrayList<QuerySolution>();
		// The prologue takes the model's prefix mappings, so the query text may use the model's
		// prefixes without declaring them; no base URI is given.
		Query query = QueryFactory.parse(new Query(new Prologue(this.model)), this.getQuery(), null, null);
		QueryExecution qe = QueryExecutionFactory.create(query, this.model);
		ResultSet selectResult = qe.execSelect();
		while (selectResult.hasNext())
		{
			// Solutions are copied into the list because the result set cannot be read once the
			// execution is closed below.
			result.add(selectResult.nextSolution());
		}
		qe.close();
		return result;
	}

	public boolean ask()
	{
		Query query = QueryFactory.parse(new Query(new Prologue(this.getModel())), this.getQuery(), null, null);
		QueryExecution qe = QueryExecutionFactory.create(query, this.getModel());
		boolean result = qe.execAsk();
		qe.close();
		return result;
	}

	// Getters and Setters
	protected String getQuery()
	{
		return query;
	}

	protected void setQuery(String query)
	{
		this.query = query;
	}

	protected Model getModel()
	{
		return model;
	}

	protected void setModel(Model model)
	{
		this.model = model;
	}

}
