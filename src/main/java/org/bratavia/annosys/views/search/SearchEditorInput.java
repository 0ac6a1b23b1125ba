/*
 * Minimal editor input for the search command: it always reports that it exists, has a fixed name
 * and tooltip, and offers no image, adapter or persistable state.
 */
package org.bratavia.annosys.views.search;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class SearchEditorInput implements IEditorInput {

  public static final String commandId = "org.bratavia.annosys.command.search";

  @Override
  public Object getAdapter(final Class adapter) {
    return null;
  }

  @Override
  public boolean exists() {
    return true;
  }

  @Override
  public ImageDescriptor getImageDescriptor() {
    return null;
  }

  @Override
  public String getName() {
    return "Search Input Name";
  }

  @Override
  public IPersistableElement getPersistable() {
    return null;
  }

  @Override
  public String getToolTipText() {
    return "Search tooltip";
  }

  /**
   * Both getters return the same string literals, so two direct instances of this class compare
   * equal; an instance of another class never matches.
   */
  @Override
  public boolean equals(final Object other) {
    boolean result = false;
    if (other instanceof SearchEditorInput) {
      final SearchEditorInput that = (SearchEditorInput) other;
      result |= this.getName() == that.getName() && this.getToolTipText() == that.getToolTipText() && this.getClass().equals(that.getClass());
    }
    return result;
  }
}
