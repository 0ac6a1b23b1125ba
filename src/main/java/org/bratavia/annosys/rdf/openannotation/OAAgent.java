package org.bratavia.annosys.rdf.openannotation;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

import java.util.ArrayList;
import java.util.List;

import org.bratavia.annosys.models.AnnotationStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An object that implements the 'Agent' class of the Open Annotation Data Model.<br><br>
 * 
 * Related classes and properties:
<ul>
	<li>Agent
		<ul>
			<li>http://xmlns.com/foaf/0.1/Person (foaf:Person)</li>
			<li>http://www.w3.org/ns/prov#SoftwareAgent (prov:SoftwareAgent)</li>
			<li>http://xmlns.com/foaf/0.1/Organization (foaf:Organization)</li>
		</ul>
	</li>
	<li>Groups
		<ul>
			<li>http://xmlns.com/foaf/0.1/Group (foaf:Group)</li>
			<li>http://xmlns.com/foaf/0.1/member (foaf:member)</li>
		</ul>
	</li>
	<li>properties
		<ul>
			<li>http://xmlns.com/foaf/0.1/name (foaf:name)</li>
			<li>http://xmlns.com/foaf/0.1/openid (foaf:openid)</li>
			<li>http://xmlns.com/foaf/0.1/mbox (foaf:mbox)</li>
		</ul>
	</li>
</ul>
 * 
 *
 */
public class OAAgent extends OAResource
{
	private static final long serialVersionUID = 2666345698710609773L;

	static final Logger logger = LoggerFactory.getLogger(OAAgent.class);

	/**
	 * Class URI of a Person resource.
	 */
	public final static String PersonIRI = "http://xmlns.com/foaf/0.1/Person";
	/**
	 * Class URI of a SoftwareAgent resource.
	 */
	public final static String SoftwareAgentIRI = "http://www.w3.org/ns/prov#SoftwareAgent";
	/**
	 * Class URI of an Organization resource.
	 */
	public final static String OrganizationIRI = "http://xmlns.com/foaf/0.1/Organization";
	/**
	 * Class URI of an Group resource.
	 */
	public final static String GroupIRI = "http://xmlns.com/foaf/0.1/Group";
	/**
	 * Property URI.
	 */
	public final static String foafNameIRI = "http://xmlns.com/foaf/0.1/name";
	/**
	 * Property URI.
	 */
	public final static String foafOpenIdIRI = "http://xmlns.com/foaf/0.1/openid";
	/**
	 * Property URI.
	 */
	public final static String foafMboxIRI = "http://xmlns.com/foaf/0.1/mbox";
	/**
	 * Property URI.
	 */
	public final static String foafMemberIRI = "http://xmlns.com/foaf/0.1/member";

	// Constructors
	/*
	* Constructors are not public. To create instances of this class, please call newInstance or copyInstance
	*/
	protected OAAgent(OAResource resource)
	{
		super(resource.getStore(), resource.getResource());
	}

	/**
	 * Adds the agent class right away, so every object made through newInstance carries its
	 * rdf:type.
	 */
	protected OAAgent(AnnotationStore store, Resource resource, String agentClassURI)
	{
		super(store, resource);
		this.addClass(agentClassURI);
	}

	/**
	 * Creates new OAAgent and regesters it in the Store.
	 * 
	 * @param store The store object where the new OAAgent is regesterd.
	 * @param resourceURI URI of the new Agent instance.
	 * @param agentClassURI URI of the class of this Agent resource (Class(URI= {@link OAAgent#PersonIRI}, label=Person) ...).
	 * @return
	 */
	public static OAAgent newInstance(AnnotationStore store, String resourceURI, String agentClassURI)
	{
		return new OAAgent(store, store.getModel().createResource(resourceURI), agentClassURI);
	}

	/**
	 * Creates a new OAAgent independently of an other store.
	 * 
	 * @param resourceURI URI of the new Agent instance.
	 * @param agentClassURI URI of the class of this Agent resource (Class(URI= {@link OAAgent#PersonIRI}, label=Person) ...).
	 * @return New agent object
	 */
	public static OAAgent newInstance(String resourceURI, String agentClassURI)
	{
		// The store is null here, so methods that reach the store through getStore() have no store
		// to use on this object.
		return new OAAgent(null, ResourceFactory.createResource(resourceURI), agentClassURI);
	}

	/**
	 * Returns the Agent resource with given URI from the given store.
	 * 
	 * @param store
	 * @param resourceURI
	 * @return
	 */
	public static OAAgent getInstanceFromStore(AnnotationStore store, String resourceURI)
	{
		return getInstance(OAResource.getInstance(store, resourceURI));
	}

	/**
	 * Returns an Agent resource which was already created. The resource is not in store anymore but still a valid resource 
	 * object. Casting a resource object to Agent without a creation step (e.g., newInstance) results in inconsistent Annotation store data.
	 * 
	 * @param resource
	 * @return
	 */
	public static OAAgent getInstance(OAResource resource)
	{
		// Null in gives null out, so a missing resource yields a null agent rather than an
		// exception.
		OAAgent result = null;
		if (resource != null)
		{
			// Wraps the resource without adding a class, so the agent keeps only the types it
			// already has.
			result = new OAAgent(resource);
		}
		return result;
	}

	/**
	 * Copies an existing Agent resource to a new other store.
	 * 
	 * @param store
	 * @param agentToCopy
	 * @return
	 */
	public static OAAgent copyInstance(AnnotationStore store, OAAgent agentToCopy)
	{
		OAAgent result = getInstance(OAResource.copyInstance(store, agentToCopy));
		// Copy all sub agents (all groups of the agent)
		for (OAAgent group : agentToCopy.listGroups())
		{
			copyInstance(store, group);
		}
		return result;
	}

	/**
	 * Removes an Agent resource from the store and from all agent groups.
	 */
	@Override
	public void remove()
	{
		// Membership links are removed from each group first, while this agent's id can still be
		// found as their object.
		for (OAAgent group : this.listGroups())
		{
			group.removeMember(this);
		}
		super.remove();
	}

	/**
	 * Returns the name of this Person or Agent.
	 * 
     * @return The FOAF name or null.
     */
	public String getName()
	{
		return this.getLiteral(foafNameIRI);
	}

	/**
	 * Sets the name of this Person or Agent.
	 *
	 * @param name A literal name
	 */
	public OAAgent setName(String name)
	{
		// Any earlier names are removed first, so the agent keeps only the given name.
		this.removeAllProperties(foafNameIRI);
		return (OAAgent) this.addLiteral(foafNameIRI, name);
	}

	/**
	 * Lists all mailboxes.
	 * 
	 * @return
	 */
	public List<String> listMailboxes()
	{
		return this.listLiterals(foafMboxIRI);
	}

	/**
	 * Test if at least one mailbox is attached.
	 * 
     * @return
	 */
	public boolean hasMailbox()
	{
		return this.hasProperty(foafMboxIRI);
	}

	/**
	 * Test if the given mailbox is attached.
	 * 
	 * @param mailbox
	 * @return
	 */
	public boolean hasMailbox(String mailbox)
	{
		return this.hasLiteral(foafMboxIRI, mailbox);
	}

	/**
	 * Adds a mailbox link to this Person.
	 * 
	 * @param mailbox Mailbox link as String
	 * @return THIS OAAgent
	 */
	public OAAgent addMailbox(String mailbox)
	{
		return (OAAgent) this.addLiteral(foafMboxIRI, mailbox);
	}

	/**
	 * Adds this agent to an other agent group.
	 * 
	 * @param group Agent group object (Group)
	 * @return THIS OAAgent
	 */
	public OAAgent addToGroup(OAAgent group)
	{
		group.addMember(this);
		return this;
	}

	/**
	 * Removes this agent from an agent group.
	 * 
	 * @param group Agent group object (Group)
	 * @return THIS OAAgent
	 */
	public OAAgent removeFromGroup(OAAgent group)
	{
		group.removeMember(this);
		return this;
	}

	/**
	 * Removes this Person from all their Groups.
	 * @return
	 */
	public OAAgent removeFromGroups()
	{
		for (OAAgent group : this.listGroups())
		{
			group.removeMember(this);
		}
		return this;
	}

	// Memeber handling (for Group-class)

	/**
	 * Adds an other agent resource as a member if this resource has the Group TYPE.
	 * 
	 * @param member The agent to add.
	 * @return THIS OAAgent
	 */
	public OAAgent addMember(OAAgent member)
	{
		// Does nothing unless this agent has the Group class, so calling it on a Person changes
		// nothing and gives no error.
		if (this.hasClass(GroupIRI))
		{
			this.addResource(foafMemberIRI, member);
		}
		return this;
	}

	/**
	 * Removes an other agent resource from the memeber list.
	 * @param member The agent to remove.
	 * @return THIS OAAgent
	 */
	public OAAgent removeMember(OAAgent member)
	{
		// Like addMember, this does nothing unless this agent is a Group.
		if (this.hasClass(GroupIRI))
		{
			this.removeProperty(foafMemberIRI, member.getId());
		}
		return this;
	}

	/**
	 * Tests if at least one member of the proups is attached.
	 * @return
	 */
	public boolean hasMember()
	{
		boolean result = false;
		// A non-Group always reports no members, even if member triples are present.
		if (this.hasClass(GroupIRI))
		{
			result = this.hasProperty(foafMemberIRI);
		}
		return result;
	}

	/**
	 * Tests if the given agent is a member of this group.
	 * @param member
	 * @return
	 */
	public boolean hasMember(OAAgent member)
	{
		boolean result = false;
		if (this.hasClass(GroupIRI))
		{
			result = this.hasResource(foafMemberIRI, member.getId());
		}
		return result;
	}

	/**
	 * List all members (resources) of this agent with 'Group' class.
	 * @return
	 */
	public List<OAAgent> listMember()
	{
		List<OAAgent> result = new ArrayList<OAAgent>();
		if (this.hasClass(GroupIRI))
		{
			for (String member : this.listResources(foafMemberIRI))
			{
				// Each member is looked up in this agent's store, so the members must exist there.
				result.add(getInstanceFromStore(this.getStore(), member));
			}
		}
		return result;
	}

	/**
	 * Test if this agent is a member of at least one other agent which fulfils the 'Group' class.
	 * @return
	 */
	public boolean hasGroup()
	{
		if (this.listGroups().size() > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Tests if this Agent is a member of the given group.
	 * @param group
	 * @return
	 */
	public boolean hasGroup(OAAgent group)
	{
		// Unlike hasMember, this does not check that the given agent has the Group class.
		return group.hasResource(foafMemberIRI, this.getId());
	}

	/**
	 * Lists all GROUP resources (ow whatever) with this resource as a member
	 * @return
	 */
	public List<OAAgent> listGroups()
	{
		List<OAAgent> result = new ArrayList<OAAgent>();
		// Groups are found in reverse, as the subjects that link to this agent through
		// foaf:member.
		for (String group : this.listSubjects(OAAgent.foafMemberIRI))
		{
			result.add(getInstanceFromStore(this.getStore(), group));
		}
		return result;
	}

	/**
	 * Tests if an OpenID is attached.
	 * 
     * @return
	 */
	public boolean hasOpenId()
	{
		return this.hasProperty(OAAgent.foafOpenIdIRI);
	}

	/**
	 * Tests if the given OpenID is attached.
	 * 
     * @param openId An OpenID
     * @return
	 */
	public boolean hasOpenId(String openId)
	{
		return this.hasLiteral(OAAgent.foafOpenIdIRI, openId);
	}

	/**
	 * Lists all OpenIDs.
	 * 
     * @return
	 */
	public List<String> listOpenIds()
	{
		return this.listLiterals(OAAgent.foafOpenIdIRI);
	}

	/**
	 * Adds an OpenID to this Person of Agent.
	 * 
     * @param openid An OpenID
	 */
	public OAAgent addOpenId(String openid)
	{
		return (OAAgent) this.addLiteral(OAAgent.foafOpenIdIRI, openid);
	}

	// Static util methods

	/**
	 * Two agent objects are equal if they have the same PersonID (equals their URI resource).
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean result = false;
		if (obj instanceof OAAgent)
		{
			// Requires both objects to be agents; the remaining comparison is done by the
			// superclass.
			result = super.equals(obj);
		}
		return result;
	}

	/**
	 * Returns the agent resource with given URI from the given store.
	 * 
	 * @param store
	 * @param resourceURI
	 * @return
	 */
	public static OAResource getInstance(AnnotationStore store, String resourceURI)
	{
		// Same lookup as getInstanceFromStore, with OAResource as the declared return type.
		return OAAgent.getInstanceFromStore(store, resourceURI);
	}

}
