/*
 * Supplies Camel with ids for model nodes: a route gets an id joining the label of its first input
 * and its first output, and every other node gets its short name followed by a timestamp string.
 */
package org.bratavia.annosys.message;

import org.apache.camel.NamedNode;
import org.apache.camel.model.RouteDefinition;
import org.apache.camel.spi.NodeIdFactory;
import org.bratavia.annosys.models.Timestamp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnoSysNodeIdFactory implements NodeIdFactory {
	
	final static Logger logger = LoggerFactory.getLogger( AnnoSysNodeIdFactory.class );

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.camel.spi.NodeIdFactory#createId(org.apache.camel.NamedNode
	 * )
	 */
	@Override
	public String createId( NamedNode definition ) {

		logger.debug( "createId({})",
				definition );
		logger.debug( "createId().definition.class={}",
				definition.getClass().getName() );
		logger.debug( "createId().getDescriptionText()={}",
				definition.getDescriptionText() );
		logger.debug( "createId().getId()={}",
				definition.getId() );
		logger.debug( "createId().getLabel()={}",
				definition.getLabel() );
		logger.debug( "createId().getShortName()={}",
				definition.getShortName() );

		// Default id for non-route nodes, e.g. a node whose short name is "to" becomes "to_"
		// followed by Timestamp.asString(), so the id depends on when this runs.
		String result = definition.getShortName() + "_"
				+ Timestamp.asString();
		// For routes the default is replaced entirely; a route with an empty input or output list
		// makes get(0) throw.
		if ( definition instanceof RouteDefinition ) {
			result = ( (RouteDefinition) definition ).getInputs()
					.get( 0 ).getLabel();
			result = result + "_TO_";
			result = result
					+ ( (RouteDefinition) definition ).getOutputs()
							.get( 0 ).getLabel();
		}
		return result;
	}

}
