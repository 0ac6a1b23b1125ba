/*
 * Passes one AnnotationMessage to the message editor, giving its sender, recipient, annotation URI
 * and topic. The input offers no adapters, no image and no persistable form.
 */
package org.bratavia.annosys.views;

import org.bratavia.annosys.message.AnnotationMessage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input of the message editor: one annotation message of the user.
 */
public class MessageEditorInput implements IEditorInput {

	private final AnnotationMessage message;

	public MessageEditorInput(AnnotationMessage message) {
		// The message must not be null, because every getter reads from it.
		this.message = message;
	}

	public String getFrom() {
		return message.getFrom();
	}

	public String getTo() {
		return message.getTo();
	}

	public String getAnnotationUri() {
		return message.getAnnotationUri();
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		return null;
	}

	@Override
	public boolean exists() {
		// Reports that the input does not exist as a resource.
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		// A missing topic gives an empty name rather than null; the tooltip shows the same text.
		return message.getTopic() == null ? "" : message.getTopic();
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return getName();
	}
}
