/*
 * Stand-in written for this project: a small working replacement of the Virtuoso Jena
 * provider's VirtModel, for Jena 2 (com.hp.hpl.jena). It is a plain Jena model over a VirtGraph;
 * see VirtGraph for how the triples are kept in the Virtuoso server.
 */
package virtuoso.jena.driver;

import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.ModelCom;

/**
 * A Jena model whose triples are kept in a Virtuoso server.
 */
public class VirtModel extends ModelCom {

	public VirtModel(VirtGraph graph) {
		super(graph);
	}

	/**
	 * A new blank node takes the server's label at once, so queries return it under the same
	 * label as the resource the caller holds.
	 */
	@Override
	public Resource createResource() {
		return createResource(new AnonId(((VirtGraph) getGraph()).newBlankNodeLabel()));
	}
}
