/*
 * Editor page that labels its tab and sets its title image after the base part has taken its
 * input. Without an annotation it shows the head record's name in the session locale with a
 * document icon. With an annotation it uses the annotation icon. The tab name comes from
 * UserProfileNavigatorLabelProvider when the annotation has no annotated-at date and from
 * AnnotationLabelProvider when it has one.
 */
package org.bratavia.annosys.views;

import java.net.URL;
import java.text.ParseException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Loads the Annotation.
 * The Annotation is passed via a AnnotationEditorInput Object
 */
public class AnnotationEditorPage extends AnnotationEditorPart {
	
	private static final long serialVersionUID = -7858347604922330987L;
	final static Logger logger = LoggerFactory.getLogger(AnnotationEditorPage.class);

	/** Identifier for this editor part (page). */
	public final static String ID = "org.bratavia.annosys.views.AnnotationEditorPage"; //$NON-NLS-1$

	/**
	 * Initializes this editor part including title image (icon) and tab name.
	 * 
	 * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite,
	 *      org.eclipse.ui.IEditorInput)
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// Must run first so that getEditorInput returns the input used by the branches below.
		super.init(site, input);

		// The tab name is set before the icon block so the tab still has a name if getAnnotatedAt
		// throws; the branches below overwrite it.
		if (getEditorInput().getAnnotation() == null) {
			// Precondition: without an annotation the input must hold at least one record, since
			// getRecord would return null otherwise.
			setPartName(getEditorInput().getRecord().getName(RWT.getLocale()));
		} else {

		setPartName(UserProfileNavigatorLabelProvider.getName(getAnnotation()));
		}

		try {
			Bundle bundle = null;
			URL url = null;
			bundle = FrameworkUtil.getBundle(getClass());

			if (getEditorInput().getAnnotation() == null) {
				url = FileLocator.find(bundle, new Path(
						"icons/x-office-document.ico"), null); //$NON-NLS-1$
				setTitleImage(ImageDescriptor.createFromURL(url)
						.createImage());
				setPartName(getEditorInput().getRecord().getName(RWT.getLocale()));
			} else if (getEditorInput().getAnnotation().getAnnotatedAt() == null) {
				url = FileLocator.find(bundle, new Path("icons/A-16x16.png"),
						null); //$NON-NLS-1$
				setTitleImage(ImageDescriptor.createFromURL(url)
						.createImage());
				setPartName(UserProfileNavigatorLabelProvider.getName(getAnnotation()));
			} else if (getEditorInput().getAnnotation().getAnnotatedAt() != null) {
				url = FileLocator.find(bundle, new Path("icons/A-16x16.png"),
						null); //$NON-NLS-1$

				setTitleImage(ImageDescriptor.createFromURL(url)
						.createImage());
				setPartName(AnnotationLabelProvider.getName(getAnnotation()));
			}
		} catch (ParseException e) {
			// On a parse error the title image is left as it was and the tab keeps the name set
			// before the try block.
			logger.error("init(" + site + ", " + input + ").Error parsing annotation date.", e);
		}
	}
}
