/*
 * Toolbar contribution whose control is a drop-down combo box filled with four fixed entries. The
 * toolbar calls createControl to build the combo inside the given parent, and the first entry
 * starts out selected.
 */
package org.bratavia.annosys.application;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ComboboxControlContribution extends ControlContribution {
       public ComboboxControlContribution(String id) {
              super(id);
       }
       @Override
       protected Control createControl(Composite parent) {
              // SWT.DROP_DOWN makes the list open on demand.
              Combo myComboBox = new Combo(parent, SWT.DROP_DOWN);
              myComboBox.add("Item 1");
              myComboBox.add("Item 2");
              myComboBox.add("Item 3");
              myComboBox.add("Item 4");
              // Selecting index 0 makes "Item 1" the value shown at first.
              myComboBox.select(0);
              myComboBox.addSelectionListener(new SelectionAdapter() {
                     @Override
                     public void widgetSelected(SelectionEvent e) {
                     }
              });
              return myComboBox;
       }
}
