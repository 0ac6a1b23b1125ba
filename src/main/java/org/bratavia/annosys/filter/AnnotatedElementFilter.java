/*
 * Decides whether an AnnotatedElement matches a selector that may be an XMLNode, an
 * ElementSelector or any other object. One shared instance is reused, and each getInstance call
 * replaces its selector for every holder of the filter. select compares XML nodes first, then
 * falls back to plain equality with the element's own selector.
 */
package org.bratavia.annosys.filter;

import org.bratavia.annosys.models.AnnotatedElement;
import org.bratavia.annosys.models.ElementSelector;
import org.bratavia.annosys.models.GUIDException;
import org.bratavia.annosys.xml.XMLNavigatorException;
import org.bratavia.annosys.xml.XMLNode;
import org.eclipse.jface.viewers.IFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnotatedElementFilter implements IFilter {
	final static Logger logger = LoggerFactory.getLogger(AnnotatedElementFilter.class);
	
	private static AnnotatedElementFilter instance;
	private Object selector;
	
	private AnnotatedElementFilter() {
		super();		
	}
	
	public static AnnotatedElementFilter getInstance(Object selector) {
		if(instance == null) {
			instance = new AnnotatedElementFilter();
		}
		instance.setSelector(selector);
		return instance;
	}
	
	protected void setSelector(Object selector) {
		this.selector = selector;
	}

	public Object getSelector() {
		return this.selector;
	}
	
	@Override
	public boolean select(Object toTest) {
		boolean result = false;
		
		logger.debug("select( "+toTest+" )");
		if(toTest != null) {
			if(toTest instanceof AnnotatedElement) {
				final AnnotatedElement annElement = (AnnotatedElement)toTest;
				
				logger.debug("select( "+toTest+" ).selector="+this.selector);
				if(getSelector() != null) {
					try {
						// An XMLNode selector is compared directly with the element's node.
						if(getSelector() instanceof XMLNode) {
							result = getSelector().equals(annElement.getXmlNode());
							logger.debug("select( "+toTest+" ).result(XMLNode)="+result+"getSelector().Navigator="+((XMLNode)getSelector()).getNavigator()+"getSelector().Navigator="+((XMLNode)getSelector()).getNavigator().getNavigator());
						} else if(getSelector() instanceof ElementSelector) {
							final XMLNode annElementNode = annElement.getXmlNode();
							logger.debug("select( "+toTest+" ).annElementNode="+annElementNode);
							if(annElementNode != null) {
								// An ElementSelector is resolved to a node in the element's record
								// document and compared with the element's node; elements without
								// a node skip this step.
								result = annElementNode.equals(annElement.getRecord().getDocument().getNode((ElementSelector)getSelector()));
								logger.debug("select( "+toTest+" ).result(ElementSelector from Node)="+result);
							}
						} 
						
						// If node comparison failed or the selector is of another type, equality
						// with the element's own selector decides.
						if(!result) {
							result = getSelector().equals(annElement.getSelector());
						}
						logger.debug("select( "+toTest+" ).result(ElementSelector)="+result);
					} catch (XMLNavigatorException | GUIDException e) {
						logger.error("select( "+toTest+" ).Error getting XMLNode for Selector.", e);
					}
				}
			}
		}
		logger.debug("select( "+toTest+" ).returns "+result);
		return result;
	}

}
