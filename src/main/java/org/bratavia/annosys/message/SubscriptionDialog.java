/*
 * A JFace dialog that asks for subscription data, with a two-column area and localized OK and
 * Cancel buttons. When OK is pressed, each getter runs before the dialog closes, so every field
 * value is cached while the widgets still exist. After that, the getters return the cached
 * strings. Each getter reads its text field on the first call only and returns that value from
 * then on. If the field is null, the getter returns null and tries again on the next call.
 */
package org.bratavia.annosys.message;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.bratavia.annosys.views.Messages;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog welcher Daten für eine Subscription abfragt.
 */
public class SubscriptionDialog extends Dialog {

    private static final long serialVersionUID = -2698830692312318350L;
  

    private Text textNotice;
    private Text textName;
    private Text textInstitute;
    private Text textCollection;
    private Text textUnit;
    private Text textType;

    
    private String resultName;
    private String resultInstitute;
    private String resultCollection;
    private String resultUnit;
    private String resultType;
    

    protected SubscriptionDialog(Shell shell) {
        super(shell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The cast relies on the superclass giving the area a GridLayout.
        Composite comp = (Composite) super.createDialogArea(parent);
        GridLayout layout = (GridLayout) comp.getLayout();
        // Two columns, one for the label and one for the field of each row.
        layout.numColumns = 2;
        return comp;
    }

    /**
     * Fills each non-null list with the dictionary's translation values, skipping duplicates.
     * Names also skip entries whose key starts with "AnnotationEditor_". The order follows the key
     * iteration of Properties, which is unspecified, and each contains check is a linear scan.
     */
    private void getDataFromProperties(
            List<String> names ,
            List<String> institutes,
            List<String> collections, 
            List<String> units) {
        Properties dictionary = UIServiceFactory.getDefaultUIService().getDictionary();
        for ( Object key : dictionary.keySet() ) {
            String translation = dictionary.getProperty( ( String) key );
            if ( institutes != null && !institutes.contains( translation ) ) {
                institutes.add( translation );
            }
            if ( collections != null && ! collections.contains( translation ) ) {
                collections.add(  translation );
            }
            if ( units!= null && !units.contains( translation ) ) {
                units.add( translation );
            }
            if ( names != null 
                    && ! ( ( String ) key ).startsWith( "AnnotationEditor_" ) 
                    && !names.contains( translation ) ) {
                names.add( translation );
            }
        }
    }

    /**
     * Drains the iterator into a new list in iteration order, leaving the iterator exhausted.
     */
    private static <T> List<T> copyIterator(Iterator<T> iterator) {
        List<T> list = new LinkedList<T>();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }

    /**
     * Adds a label and a text field to one row; a non-null autofill gives a bordered single-line
     * field, otherwise a plain one.
     */
    private Text createRow(Composite parent, String description, List<String> autofill) {
        
        Label annotationLabel = new Label(parent, SWT.NONE);
        annotationLabel.setText(description);
        Text result;
        if ( autofill != null ) {
            result = new Text(parent,SWT.SINGLE | SWT.BORDER);
        }
        else {
            result = new Text( parent, SWT.NONE );
        }

        return result;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID,   Messages.getLabel("Subscription", "OK"), true);
        createButton(parent, IDialogConstants.CANCEL_ID,  Messages.getLabel("Subscription", "Cancel"), false);
    }

    @Override
    protected void okPressed() {
        // The values are read before super.okPressed closes the dialog and disposes the widgets,
        // after which getText would throw.
        this.getName();
        this.getInstitute();
        this.getCollection();
        this.getUnit();
        this.getAnnotationtype();;
        super.okPressed();
    }
    
    @Override
    protected void configureShell(Shell newShell) {
       super.configureShell(newShell);
       newShell.setText( Messages.getLabel("Subscription", "RequestTitle") );
    }

    public String getInstitute() {
        // Once cached, the value no longer follows later edits to the field.
        if ( this.resultInstitute == null ) {
            this.resultInstitute = this.textInstitute == null ? null : this.textInstitute.getText();
        }
        return this.resultInstitute ;
    }

    public String getCollection() {
        if ( this.resultCollection == null ) {
            this.resultCollection = this.textCollection == null ? null :this.textCollection.getText();
        }
        return this.resultCollection ;
    }

    public String getUnit() {
        if ( this.resultUnit == null ) {
            this.resultUnit = this.textUnit == null ? null :this.textUnit.getText();
        }
        return this.resultUnit ;
    }

    public String getAnnotationtype() {
        if ( this.resultType == null ) {
            this.resultType = this.textType == null ? null : this.textType.getText();
        }
        return this.resultType ;
    }

    public String getName() {
        if ( this.resultName == null ) {
            this.resultName = this.textName == null ? null : this.textName.getText();
        }
        return this.resultName;
    }
}
