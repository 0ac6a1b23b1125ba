package org.bratavia.annosys.views.search;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Text;

/**
 * Small helper class to add descriptions to a search text field.
 * FocusListener deletes the description if the field is focused and resets it
 * if the field is left.
 */
class SearchFocusListener implements FocusListener {

  private static final long serialVersionUID = 1L;

  private String text;

  SearchFocusListener(final String text) {
    this.text = text;
  }

  @Override
  public void focusLost(final FocusEvent event) {
    final Text textControl = (Text) event.getSource();
    // Only a blank field gets the description text back, so user input is kept when focus leaves.
    if (textControl.getText().trim().equals(""))
      textControl.setText(text);
  }

  @Override
  public void focusGained(final FocusEvent event) {
    final Text textControl = (Text) event.getSource();
    // Clears the field only while it still shows the description, leaving user text untouched.
    if (textControl.getText().equals(text))
      textControl.setText("");
  }

}
