/*
 * Gives field-assist proposals drawn from the value elements of the specification registered for
 * the editor record's namespace. Each request scans every key and keeps those whose path contains
 * the typed text, ignoring case and the cursor position.
 */
package org.bratavia.annosys.views;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import org.bratavia.annosys.models.Namespaces;
import org.bratavia.annosys.models.XMLSelector;
import org.bratavia.annosys.xsd.XSDDeclaration;
import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.ui.IEditorInput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XSDSchemaContentProposalProvider extends AnnotationEditorInputContentProposalProvider {

	private static final long serialVersionUID = -6586637477890290340L;
	static final Logger logger = LoggerFactory.getLogger(XSDSchemaContentProposalProvider.class);

	private TreeMap<XMLSelector, XSDDeclaration> specificationElements;

	public XSDSchemaContentProposalProvider(IEditorInput editorInput) {
		super(editorInput);

		// The map is fetched once at construction, so later requests reuse this snapshot unless
		// setSpecificationElements replaces it.
		setSpecificationElements(Namespaces.getInstance()
				.getNamespace(getEditorInput().getRecord().getNamespaceURI()).getSpecification().getValueElements());
	}

	@Override
	public IContentProposal[] getProposals(String content, int position) {
		ArrayList<IContentProposal> proposals = new ArrayList<IContentProposal>();

		// A TreeMap iterates its keys in their sort order, so proposals come out ordered by
		// XMLSelector rather than by relevance.
		Iterator<XMLSelector> specificationElementsIt = getSpecificationElements().keySet().iterator();
		while (specificationElementsIt.hasNext()) {
			XMLSelector specificationElementKey = specificationElementsIt.next();
			logger.debug("getProposals(" + content + ", " + position + ").specificationElementKey="
					+ specificationElementKey);
			// Matching is a case-insensitive substring test, so typing "NAME" matches any path
			// containing "name". Empty content matches every key.
			if (specificationElementKey.getSelectorExpressionAsPath(false).toLowerCase()
					.contains(content.toLowerCase())) {
				String description = "ElementSelector:\n"
						+ specificationElementKey.getSelectorExpressionAsPath(false);
				description += "\n\nDocumentation:\n" + org.bratavia.annosys.xsd.Messages.getHelp(specificationElementKey);
				// Accepting a proposal inserts the fragment identifier, while the list shows the
				// path as the label. The description adds the schema help text.
				proposals.add(new ContentProposal(specificationElementKey.getFragmentIdentifier(),
						specificationElementKey.getSelectorExpressionAsPath(false), description));
			}
		}
		return proposals.toArray(new IContentProposal[proposals.size()]);
	}

	public TreeMap<XMLSelector, XSDDeclaration> getSpecificationElements() {
		return specificationElements;
	}

	protected void setSpecificationElements(TreeMap<XMLSelector, XSDDeclaration> specificationElements) {
		this.specificationElements = specificationElements;
	}
}
