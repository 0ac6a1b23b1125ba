/*
 * Carries the recipient agent and the annotation into NewMessageEditor, with fixed German tab name
 * and tooltip. Since exists returns false and getPersistable returns null, the workbench neither
 * lists it among recently used editors nor restores it in a later session.
 */
package org.bratavia.annosys.message;

import org.bratavia.annosys.models.Agent;
import org.bratavia.annosys.models.Annotation;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class NewMessageEditorInput implements IEditorInput {
	
	private final Agent to;
	private final Annotation annotation;
	
	public NewMessageEditorInput(final Agent to, final Annotation annotation){
		this.to = to;
		this.annotation = annotation;
	}
	
	public Agent getTo() {
		return to;
	}

	/**
	 * No adapters are offered for any type.
	 */
	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public Annotation getAnnotation() {
		return annotation;
	}

	@Override
	public String getName() {
		return "Neue Nachricht";
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return "Neue Nachricht schreiben";
	}

}
