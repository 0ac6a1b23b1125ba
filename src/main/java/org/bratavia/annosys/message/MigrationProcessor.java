/*
 * A Camel processor that copies an incoming AnnotationMessage, rewriting its annotation URI from
 * one prefix to another.
 */
package org.bratavia.annosys.message;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;

public class MigrationProcessor implements Processor {

	private String oldUri;
	private String newUri;
	
	public MigrationProcessor(String oldUri, String newUri){
		this.oldUri = oldUri;
		this.newUri = newUri;
	}
	
	@Override
	public void process(Exchange exchange) throws Exception {
		AnnotationMessage oldMessage = (AnnotationMessage)exchange.getIn().getBody();
		// String.replace swaps every literal occurrence, e.g. "a/old/b" with old "old" and new
		// "new" gives "a/new/b".
		AnnotationMessage newMessage = new AnnotationMessage(oldMessage.getFrom(), oldMessage.getTo(), oldMessage.getTopic(), oldMessage.getBody(), oldMessage.getAnnotationUri().replace(this.oldUri,this.newUri));
		// The timestamp is copied so the migrated message keeps the time of the original.
		newMessage.setTime(oldMessage.getTime());
		exchange.getOut().setBody(newMessage);
		
	}

}
