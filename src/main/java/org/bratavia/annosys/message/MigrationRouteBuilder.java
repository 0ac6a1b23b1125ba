/*
 * Defines a Camel route that drains the old message box, rewrites annotation URIs through
 * MigrationProcessor and delivers the copies to the new message box.
 */
package org.bratavia.annosys.message;

import org.apache.camel.builder.RouteBuilder;

public class MigrationRouteBuilder extends RouteBuilder {
	
	private String oldUri;
	private String newUri;
	private String newEndpoint;
	private String oldEndpoint;
	private String routeId;
	
	public MigrationRouteBuilder(String oldEndpoint, String newEndpoint, String oldUri, String newUri){
		this.oldEndpoint = oldEndpoint;
		this.newEndpoint = newEndpoint;
		this.oldUri = oldUri;
		this.newUri = newUri;
	}

	@Override
	public void configure() throws Exception {
		// Both endpoint strings get the ".msgbox" suffix here, so callers pass them without it.
		this.from(this.oldEndpoint + ".msgbox")
				.process(new MigrationProcessor(this.oldUri, this.newUri))
				.to(this.newEndpoint + ".msgbox");
	}

}
