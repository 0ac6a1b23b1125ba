/*
 * Editor page that shows one annotation as a read-only label with markup inside a scrolling area.
 * init accepts only an AnnotationEditorInput that carries an annotation, and names the part after
 * that annotation. createPartControl then builds an empty top bar and a scrolled composite whose
 * single label gets the text from LabelViewDataProcessor. The record and the annotation are always
 * read from the current editor input. Saving does nothing, and the page never reports itself
 * dirty.
 */
package org.bratavia.annosys.views;

import org.apache.commons.lang.StringEscapeUtils;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.ElementSelector;
import org.bratavia.annosys.models.Record;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LabelViewPage extends AnnotationEditorPart {

    static final Logger logger = LoggerFactory.getLogger(LabelViewPage.class);
    public static final String ID = "org.bratavia.annosys.views.LabelViewPage";

    private Composite mainComposite;

    @Override
    public void init(IEditorSite site, IEditorInput input)
            throws PartInitException {
        // Rejects other inputs before site and input are set, so getAnnotation and getRecord later
        // always find an annotation-carrying input.
        if (!(input instanceof AnnotationEditorInput)) {
            throw new PartInitException("Unsupported input type:"
                    + input.getClass().getName() + ".");
        } else {
            AnnotationEditorInput annotatedLabelEditorInput = (AnnotationEditorInput) input;
            if (annotatedLabelEditorInput.getAnnotation() == null) {
                throw new PartInitException("Input has no annotation:"
                        + input.getClass().getName() + ".");
            }
        }

        setSite(site);
        setInput(input);

        // Must follow setInput, because getAnnotation reads the input just stored.
        setPartName(AnnotationLabelProvider.getName(getAnnotation()));
    }

    @Override
    public void createPartControl(Composite parent) {
        // No margins and no spacing, so the top bar and the scrolled area sit flush against each
        // other and the parent's edges.
        GridLayout gridLayout = GridLayoutFactory.fillDefaults().spacing(0, 0).create();
        parent.setLayout(gridLayout);

        createTopBar(parent);

        createMainComposite(parent);
    }

    private void createMainComposite(Composite parent) {
        // setContent, both expand flags and setMinSize together let the content fill the parent
        // and show scrollbars only once the label's preferred size is larger than the visible
        // area.
        ScrolledComposite scrolledMainComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        mainComposite = new Composite(scrolledMainComposite, SWT.NONE);
        scrolledMainComposite.setContent(mainComposite);
        scrolledMainComposite.setExpandHorizontal(true);
        scrolledMainComposite.setExpandVertical(true);
        mainComposite.setLayout(new GridLayout());

        Label annotatedLabel = new Label(mainComposite, SWT.NONE);
        // Markup is enabled before any text is set, so the <b> and <br/> tags in the label text
        // are rendered rather than shown literally.
        annotatedLabel.setData(RWT.MARKUP_ENABLED, Boolean.TRUE);
        // Any failure while building or setting the text is logged and leaves the label empty, so
        // the page still opens.
        try {
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder("createPartControl(").append(parent).append(").getAnnotatedLabelText()=").append(getAnnotatedLabelText()).toString());
            }
            annotatedLabel.setText(getAnnotatedLabelText());
        } catch (Exception e) {
            logger.error("createPartControl().Markup Error in getAnnotatedLabelText()", e);
        }

        // Measured after the text is set, so the minimum size reflects the label's real content.
        scrolledMainComposite.setMinSize(mainComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        mainComposite.layout();
    }

    @Override
    protected void createTopBar(Composite parent) {
    }

    /**
     * Creates a new processor on each call, so the text always reflects the annotation's current
     * values.
     */
    protected String getAnnotatedLabelText() {
        LabelViewDataProcessor data = new LabelViewDataProcessor(getAnnotation());

        String label = data.parse();

        System.out.println(label);

        return label;
    }

    protected String getAnnotatedElementValue(ElementSelector selector) {
        return getAnnotatedElementValue(selector, false);
    }

    /**
     * For an annotated element, the original value shows struck through in red and the annotated
     * value follows inserted in blue. Otherwise only the escaped original shows. For example,
     * original "abc" and annotated "abd" give <del>abc</del><ins>abd</ins> with those styles.
     * upperCase applies before escaping.
     */
    protected String getAnnotatedElementValue(ElementSelector selector, boolean upperCase) {
        String result = "";
        if (getAnnotation().hasAnnotatedElement(selector)) {
            String originalValue = getRecord().getValue(selector, null);
            String annotatedValue = getAnnotation().getAnnotatedElement(selector).getValue();

            if (upperCase) {
                originalValue = originalValue.toUpperCase();
                annotatedValue = annotatedValue.toUpperCase();
            }

            result += "<del style='color:rgb(255,0,0)'>" + escapeHtml(originalValue) + "</del>";
            result += "<ins style='color:rgb(0,0,255)'>" + escapeHtml(annotatedValue) + "</ins>";
        } else {
            String originalValue = getRecord().getValue(selector, null);

            if (upperCase) {
                originalValue = originalValue.toUpperCase();
            }

            result += escapeHtml(originalValue);
        }

        logger.debug(new StringBuilder("getAnnotatedElementValue() result=").append(result).toString());

        return result;
    }

    /**
     * Turns &, <, >, double and single quotes into entities so that values cannot break the
     * label's markup.
     */
    protected String escapeHtml(String value) {
        return StringEscapeUtils.escapeXml(value);
    }

    @Override
    public void setFocus() {
        // TODO bring composite element into view
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        // nothing
    }

    @Override
    public void doSaveAs() {
        // nothing
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }
    
    @Override
    public Record getRecord() {
        return getEditorInput().getRecord();
    }

    @Override
    public Annotation getAnnotation() {
        return getEditorInput().getAnnotation();
    }
}
