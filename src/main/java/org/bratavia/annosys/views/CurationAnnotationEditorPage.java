/*
 * Editor page for one curation annotation. init rejects any other input type, sets the icon, and
 * derives the part name from the curation, or from the annotation when no curation exists. The
 * creation hooks then add expandable sections to the expand bar: the curation metadata, the
 * curated annotation metadata and the curation editor. No selector section is added. The two
 * metadata sections appear only when the input holds a curation annotation; the editor section is
 * always built.
 */
package org.bratavia.annosys.views;

import java.net.URL;

import org.bratavia.annosys.models.MassCurationAnnotation;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A page for a CurationAnnotationEditor
 * 
 * Contains the curation annotation metadata, the curated annotation metadata
 * and the curation annotation editor.
 */
public class CurationAnnotationEditorPage
extends AnnotationEditorPart
{
	private static final long serialVersionUID = -7858347604922330987L;

	final static Logger logger = LoggerFactory.getLogger(CurationAnnotationEditorPage.class);

	public static final String ID = "org.bratavia.annosys.views.CurationAnnotationEditorPage";

	@Override
	public void init(IEditorSite site, IEditorInput input) 
	throws PartInitException 
	{
		// The inherited init runs first so that getEditorInput below returns the input just passed
		// in.
		super.init(site, input);
		if(input instanceof CurationAnnotationEditorInput)
		{
			Bundle bundle = FrameworkUtil.getBundle(getClass());
			URL url = FileLocator.find(bundle, new Path("icons/A-16x16.png"), null);
			this.setTitleImage(ImageDescriptor.createFromURL(url).createImage());
			// A null curation means creation failed in the input, so the part is named after the
			// annotation instead.
			if(getEditorInput().getCurationAnnotation() == null)
			{
				setPartName(UserProfileNavigatorLabelProvider.getName(getEditorInput().getAnnotation()));
			}
			else
			{
				if(getEditorInput().getCurationAnnotation() instanceof MassCurationAnnotation)
				{
					// The cast makes Java pick the MassCurationAnnotation overload of getName,
					// since overloads are chosen by static type.
					setPartName(UserProfileNavigatorLabelProvider.getName((MassCurationAnnotation)getEditorInput().getCurationAnnotation()));
				}
				else
				{
					setPartName(UserProfileNavigatorLabelProvider.getName(getEditorInput().getCurationAnnotation()));
				}
			}
		}
		else 
		{
			// Any input other than a curation input stops the page from opening.
			throw new PartInitException("init().Could not init CurationAnnotationEditorPage without CurationAnnotationEditorInput");
		}
	}

	@Override
	protected void createAnnotationMetadataComposite() 
	{
		// Without a curation annotation this section is not created, so the page shows no curation
		// metadata.
		if(getEditorInput().getCurationAnnotation() != null)
		{
			setAnnotationMetadataComposite(new CurationAnnotationMetadataComposite(getExpandBar(), this));
			getAnnotationMetadataComposite().makeExpandable(getExpandBar(), null, true);
			getAnnotationMetadataComposite().addControlListener(this);
		}
	}

	@Override
	protected void createCuratedAnnotationMetadataComposite() 
	{
		// Depends on the same null check as the curation metadata section, so the two sections
		// appear or are skipped together.
		if(getEditorInput().getCurationAnnotation() != null)
		{
			setCuratedAnnotationMetadataComposite(new CuratedAnnotationMetadataComposite(getExpandBar(), this));
			getCuratedAnnotationMetadataComposite().makeExpandable(getExpandBar(), null, true);
			getCuratedAnnotationMetadataComposite().addControlListener(this);
		}
	}

	@Override
	protected void createSelectorComposite() 
	{
		// This page offers no selector section.
		; // nothing
	}

	@Override
	protected void createAnnotationEditorComposite() 
	{
		setAnnotationEditorComposite(new CurationAnnotationEditorComposite(getExpandBar(), this));
		getAnnotationEditorComposite().makeExpandable(getExpandBar(), null, true);
		getAnnotationEditorComposite().addControlListener(this);
	}

	public CurationAnnotationEditorInput getEditorInput() 
	{
		// Relies on init having rejected other input types; otherwise this cast throws
		// ClassCastException.
		return (CurationAnnotationEditorInput)super.getEditorInput();
	}
}
