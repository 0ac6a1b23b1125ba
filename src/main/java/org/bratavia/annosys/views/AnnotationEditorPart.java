/*
 * Eclipse RAP editor page that shows one record, or one annotation and its records, as a scrolling
 * stack of collapsible sections: record metadata, annotation metadata, annotation type selector
 * and annotation editor. init accepts only an AnnotationEditorInput and picks the title image and
 * name from it. createPartControl then builds the scrolled area, the expand bar and the sections
 * in a fixed order. Control events from the composites and sections call resize, which sets the
 * scrolled area's minimum height from the section headers and expanded sizes. selectionChanged
 * either passes a selection from another page to the editor section, or, when this page's type
 * combo changes, logs the user in and creates new annotations in the user's profile store. In both
 * cases it then forwards the event to the sections and resizes every open annotation editor or
 * view.
 */
package org.bratavia.annosys.views;

import com.hp.hpl.jena.query.ReadWrite;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.util.List;

import org.apache.shiro.SecurityUtils;
import org.bratavia.annosys.application.Application;
import org.bratavia.annosys.commands.LoginHandler;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AnnotationStoreException;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.bratavia.annosys.models.AuthStoreException;
import org.bratavia.annosys.models.GUIDException;
import org.bratavia.annosys.models.MassAnnotation;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.models.Timestamp;
import org.bratavia.annosys.models.UserProfile;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Editor part showing record and annotation metadata, the annotation type selector
 * and the annotation editor, grouped into an expand bar.
 */
public class AnnotationEditorPart
                extends EditorPart
		implements ExpandListener, ControlListener, IPageChangedListener, ISelectionChangedListener
{
	private static final long serialVersionUID = 6135355629678104486L;


	/**
	 * The logger category is AnnotationEditorPage, so messages from this part are logged under
	 * that name; the field is static and package-visible, so one logger serves all instances.
	 */
	static final Logger logger = LoggerFactory.getLogger(AnnotationEditorPage.class);
	
	protected Composite topBar; // widget for the top bar

	// main widgets
	private ScrolledComposite scrolledMainComposite;
        /**
         * Content of scrolledMainComposite and parent of expandBar; its GridLayout margin feeds
         * the height computed in resize().
         */
        private Composite mainComposite;
	private ExpandBar expandBar;
	
	/**
	 * Each section is a child of expandBar and reports its resizes to this part; refresh, resize,
	 * selectionChanged and dispose handle them in the order declared here.
	 */
	private RecordMetadataComposite recordMetadataComposite;
	/**
	 * Stays null for inputs without an annotation, because createAnnotationMetadataComposite only
	 * creates it for existing annotations.
	 */
	private AnnotationMetadataComposite annotationMetadataComposite;
	/**
	 * Never set by this class; it is null unless a subclass sets it through
	 * setCuratedAnnotationMetadataComposite, and every use is null-checked.
	 */
	private CuratedAnnotationMetadataComposite curatedAnnotationMetadataComposite;
	private AnnotationTypeSelectorComposite annotationTypeSelectorComposite;
	/**
	 * Declared with the abstract type so that an overriding createAnnotationEditorComposite can
	 * install another editor section.
	 */
	private AbstractAnnotationEditorComposite annotationEditorComposite;

	@Override
	public void init( IEditorSite site, IEditorInput input ) throws PartInitException
	{
		// Rejecting other input types here is what makes the cast in getEditorInput() hold for the
		// part's whole life.
		if ( !( input instanceof AnnotationEditorInput ) )
			throw new PartInitException( "Unsupported input type:" + input.getClass().getName() + "." );
		setSite( site );
		setInput( input );

		try
		{
			// The plugin bundle of this class is where the icon paths below are looked up.
			Bundle bundle = FrameworkUtil.getBundle( this.getClass() );
			
			// A record-only input gets a document icon and the record's name in the RWT session
			// locale; an annotation input gets the annotation icon and label from
			// AnnotationLabelProvider, whether or not annotatedAt is set.
			if ( getEditorInput().getAnnotation() == null )
			{
				URL url = FileLocator.find( bundle, new Path( "icons/x-office-document.ico" ), null );
				setTitleImage( ImageDescriptor.createFromURL( url ).createImage() );
				setPartName( getEditorInput().getRecord().getName( RWT.getLocale() ) );
			}
			else if ( getEditorInput().getAnnotation().getAnnotatedAt() == null )
			{
				URL url = FileLocator.find( bundle, new Path( "icons/A-16x16.png" ), null );
				setTitleImage( ImageDescriptor.createFromURL( url ).createImage() );
				setPartName( AnnotationLabelProvider.getName( getAnnotation() ) );
			}
			else
				if ( getEditorInput().getAnnotation().getAnnotatedAt() != null )
				{
					URL url = FileLocator.find( bundle, new Path( "icons/A-16x16.png" ), null );
					setTitleImage( ImageDescriptor.createFromURL( url ).createImage() );
					setPartName( AnnotationLabelProvider.getName( getAnnotation() ) );
				}
		} catch ( ParseException e )
		{
	        	// A parse failure is only logged; init still returns normally, so the part opens
	        	// without the title image and name from the failing branch.
	        	logger.error("init(" + site + ", " + input + ").Error parsing annotation date.", e);
		}
	}
	
	@Override
	public void createPartControl( Composite parent )
	{
		// set page layout
        GridLayout gridLayout = GridLayoutFactory.fillDefaults().spacing(0, 0).create();
        // fillDefaults with zero spacing leaves no margin or gap, so an optional top bar sits
        // directly above the scrolled area.
        parent.setLayout( gridLayout );
		
		// create top bar if overridden
		createTopBar( parent ); // empty by default

		// create main composite
		createMainComposite( parent );

		// create main composites 
		createExpandBar();
		// The order of these calls is the top-to-bottom order of the items in the expand bar. Each
		// call needs getExpandBar() to be set, so createExpandBar must run first, and
		// createMainComposite must run before that.
		createRecordMetadataComposite(); // automatically grouped ...
		createAnnotationMetadataComposite(); // ...into expandBar
		createCuratedAnnotationMetadataComposite();
		createSelectorComposite();
		createAnnotationEditorComposite();

	    // request a layout
		layout();
	}
	
	/**
	 * This method gets called before document composite is created. It can be overridden to create a top widget, e.g. a <code>ToolBar</code>.
	 * @param parent
	 */
	protected void createTopBar( Composite parent )
	{
		// do nothing
	}
	
	private void createMainComposite( Composite parent )
	{
		// Both scrollbars are requested, but they only appear once the viewport is smaller than
		// the minimum height that resize() sets.
		setScrolledMainComposite( new ScrolledComposite( parent, SWT.H_SCROLL | SWT.V_SCROLL ) );
        final GridData gridData = GridDataFactory.fillDefaults().grab(true, true).create();
        getScrolledMainComposite().setLayoutData( gridData );
        getScrolledMainComposite().setLayout( new GridLayout() );

		// The main composite is a child of the scrolled composite and becomes its content below;
		// the expand flags stretch it to fill the viewport.
		setMainComposite( new Composite( scrolledMainComposite, SWT.NONE ) );
		GridDataFactory.fillDefaults().grab(true, true).applyTo( getMainComposite() );
		// register controlListener for resizing
		getMainComposite().addControlListener( this );
		// Listening on both the inner and the scrolled composite means any change to the viewport
		// or content size reaches controlMoved or controlResized and recomputes the minimum
		// height.
		getScrolledMainComposite().addControlListener( this );
		
		getScrolledMainComposite().setContent( mainComposite );
		getScrolledMainComposite().setExpandHorizontal(true);
		getScrolledMainComposite().setExpandVertical(true);
		
		getMainComposite().setLayout( new GridLayout() );
	}
	
	protected void createExpandBar()
	{
		// The bar grabs all free space in the main composite, and this part receives its expand
		// and collapse events.
		setExpandBar( new ExpandBar( getMainComposite(), SWT.NONE ) );
		GridDataFactory.fillDefaults().grab(true, true).applyTo( getExpandBar() );
		
		getExpandBar().addExpandListener( this );
	}
	
	protected void createRecordMetadataComposite()
	{
		// The section is built inside the expand bar with a reference to this part. Registering
		// this part as control listener lets the section's own resizes call resize().
		setRecordMetadataComposite( new RecordMetadataComposite( getExpandBar(), this ) );
		getRecordMetadataComposite().makeExpandable( getExpandBar(), null, true );
		getRecordMetadataComposite().addControlListener( this );
	}
	
	protected void createAnnotationMetadataComposite()
	{
		// create annotation metadata view for existing annotations only
		if ( getEditorInput().getAnnotation() != null )
		{
			// The created section is checked for null wherever it is used later.
			setAnnotationMetadataComposite( new AnnotationMetadataComposite( getExpandBar(), this ) );
			getAnnotationMetadataComposite().makeExpandable( getExpandBar(), null, true );
			getAnnotationMetadataComposite().addControlListener( this );
		}
	}
	
	/**
	 * Hook for subclasses; here no curated section is created, so refresh, resize and dispose skip
	 * it.
	 */
	protected void createCuratedAnnotationMetadataComposite()
	{
	    // empty here
	}
	
	protected void createSelectorComposite()
	{
		setAnnotationTypeSelectorComposite( new AnnotationTypeSelectorComposite( getExpandBar(), this ) );
		getAnnotationTypeSelectorComposite().makeExpandable( getExpandBar(), null, true );
		getAnnotationTypeSelectorComposite().addControlListener( this );
	}

	protected void createAnnotationEditorComposite()
	{
		// Default editor section; subclasses may override this method to install another
		// AbstractAnnotationEditorComposite.
		setAnnotationEditorComposite( new AnnotationEditorComposite( getExpandBar(), this ) );
		getAnnotationEditorComposite().makeExpandable( getExpandBar(), null, true );
		getAnnotationEditorComposite().addControlListener( this );
	}

	@Override
	public void doSave( IProgressMonitor monitor )
	{
		// Only logs the call; this page writes nothing to a store when saved.
		logger.debug( "doSave(" + monitor + ")" );
	}

	@Override
	public void doSaveAs()
	{
		logger.debug( "doSaveAs({})" );
	}

	@Override
	public boolean isDirty()
	{
		// This page always reports clean; handleDialog asks the enclosing multi-page editor via
		// getEditor().isDirty() instead.
		boolean result = false;
		logger.debug( "isDirty().returns " + result );
		return result;
	}

	@Override
	public boolean isSaveAsAllowed()
	{
		boolean result = false;
		logger.debug( "isSaveAsAllowed().returns " + result );
		return result;
	}

	@Override
	public boolean isSaveOnCloseNeeded()
	{
		// Delegates to the EditorPart default and only adds logging.
		boolean result = super.isSaveOnCloseNeeded();
		logger.debug( "isSaveOnCloseNeeded().returns " + result );
		return result;
	}

	@Override
	public void setFocus()
	{
	}
	
	public void refresh()
	{
		logger.debug( this.getClass().getSimpleName() + ".refresh()" );
		
		// Each section that exists is refreshed in expand-bar order; null sections, such as the
		// missing annotation metadata for a record-only input, are skipped.
		if ( getRecordMetadataComposite() != null )
		{
			logger.debug( this.getClass().getSimpleName() + ".refresh() calls getRecordMetadataComposite().refresh()" );
			getRecordMetadataComposite().refresh();
		}
		if ( getAnnotationMetadataComposite() != null )
		{
			logger.debug( this.getClass().getSimpleName() + ".refresh() calls getAnnotationMetadataComposite().refresh()" );
			getAnnotationMetadataComposite().refresh();
		}
		if ( getCuratedAnnotationMetadataComposite() != null )
		{
			logger.debug( this.getClass().getSimpleName() + ".refresh() calls getCuratedAnnotationMetadataComposite().refresh()" );
			getCuratedAnnotationMetadataComposite().refresh();
		}
		if ( getAnnotationTypeSelectorComposite() != null )
		{
			logger.debug( this.getClass().getSimpleName() + ".refresh() calls getAnnotationTypeSelectorComposite().refresh()" );
			getAnnotationTypeSelectorComposite().refresh();
		}
		if ( getAnnotationEditorComposite() != null )
		{
			logger.debug( this.getClass().getSimpleName() + ".refresh() calls getAnnotationEditorComposite().refresh()" );
			getAnnotationEditorComposite().refresh();
		}
	}
	
	public void layout()
	{
		logger.debug( this.getClass().getSimpleName() + ".layout()" );
		// Must only run after createPartControl, since mainComposite is null before that; a
		// disposed composite is left alone.
		if ( !getMainComposite().isDisposed() )
		{
			logger.debug( this.getClass().getSimpleName() + ".layout() calls getMainComposite().layout()" );
			getMainComposite().layout();
		}
	}

	@Override
	public void controlMoved( ControlEvent e )
	{
		logger.debug( this.getClass().getSimpleName() + ".controlMoved( " + e.toString() + " )" );
		// Events from widgets already disposed during teardown are ignored, so resize() does not
		// read sizes from dead widgets.
		if ( !e.widget.isDisposed() )
			resize();
	}

	@Override
	public void controlResized( ControlEvent e )
	{
		logger.debug( this.getClass().getSimpleName() + ".controlResized( " + e.toString() + " )" );
		if ( !e.widget.isDisposed() )
			resize();
	}

	public void resize()
	{
		// These two reads come before the null checks below, so resize() needs mainComposite and
		// expandBar to exist already.
		int marginHeight = ((GridLayout)( getMainComposite().getLayout() )).marginHeight;
		int expandBarSpacing = getExpandBar().getSpacing();

		// The minimum height is only recomputed when the scrolled area, the main composite and the
		// record, selector and editor sections all exist and are undisposed; otherwise the
		// previous minimum stays.
		if ( getScrolledMainComposite() != null && !getScrolledMainComposite().isDisposed() )
			if ( getMainComposite() != null && !getMainComposite().isDisposed() )
			{
				if ( getRecordMetadataComposite() != null && !getRecordMetadataComposite().isDisposed() )
					if ( getAnnotationTypeSelectorComposite() != null && !getAnnotationTypeSelectorComposite().isDisposed() )
						if ( getAnnotationEditorComposite() != null && !getAnnotationEditorComposite().isDisposed() )
						{
							// init minimum height of the scrolled main composite
							int scrolledMainCompositeHeight = 2 * marginHeight + expandBarSpacing;

							if ( getRecordMetadataComposite() != null && !getRecordMetadataComposite().isDisposed() )
							{
								scrolledMainCompositeHeight += expandBarSpacing;
								scrolledMainCompositeHeight += getRecordMetadataComposite().getExpandItem().getHeaderHeight();
								if ( getRecordMetadataComposite().getExpandItem().getExpanded() )
									scrolledMainCompositeHeight += getRecordMetadataComposite().getSize().y;
							}
							// The optional sections are only null-checked, not checked for
							// disposal.
							if ( getAnnotationMetadataComposite() != null )
							{
								scrolledMainCompositeHeight += expandBarSpacing;
								scrolledMainCompositeHeight += getAnnotationMetadataComposite().getExpandItem().getHeaderHeight();
								if ( getAnnotationMetadataComposite().getExpandItem().getExpanded() )
									scrolledMainCompositeHeight += getAnnotationMetadataComposite().getSize().y;
							}
							
							if ( getCuratedAnnotationMetadataComposite() != null )
							{
								scrolledMainCompositeHeight += expandBarSpacing;
								scrolledMainCompositeHeight += getCuratedAnnotationMetadataComposite().getExpandItem().getHeaderHeight();
								if ( getCuratedAnnotationMetadataComposite().getExpandItem().getExpanded() )
									scrolledMainCompositeHeight += getCuratedAnnotationMetadataComposite().getSize().y;
							}
							
							if ( getAnnotationTypeSelectorComposite() != null )
							{
								scrolledMainCompositeHeight += expandBarSpacing;
								scrolledMainCompositeHeight += getAnnotationTypeSelectorComposite().getExpandItem().getHeaderHeight();
								if ( getAnnotationTypeSelectorComposite().getExpandItem().getExpanded() )
									scrolledMainCompositeHeight += getAnnotationTypeSelectorComposite().getSize().y;
							}
							
							if ( getAnnotationEditorComposite() != null )
							{
								scrolledMainCompositeHeight += expandBarSpacing;
								scrolledMainCompositeHeight += getAnnotationEditorComposite().getExpandItem().getHeaderHeight();
								if ( getAnnotationEditorComposite().getExpandItem().getExpanded() )
									scrolledMainCompositeHeight += getAnnotationEditorComposite().getSize().y;
							}

							// When the viewport is shorter than this value, the scrolled composite
							// shows a vertical scrollbar instead of shrinking the sections.
							getScrolledMainComposite().setMinHeight( scrolledMainCompositeHeight );							
						}
			}
	}
	
	/*
	 * This method is called from a parent editor if it has changed its active page.
	 */
	@Override
	public void pageChanged( PageChangedEvent event )
	{
		// All sections are refreshed only when the selected page equals this part; a switch to any
		// other page is only logged.
		logger.debug( this.getClass().getSimpleName() + ".pageChanged( " + event.toString() + " ) selectedPage=" + event.getSelectedPage() );
		// TODO refresh only if page is out dated
		if ( event.getSelectedPage().equals( this ) )
		{
			logger.debug( this.getClass().getSimpleName() + ".pageChanged():Page changed to me!" );
			refresh();
		}
		else
			logger.debug( this.getClass().getSimpleName() + ".pageChanged():Page did not change to me!!!" );
	}

	@Override
	public void selectionChanged( SelectionChangedEvent event )
	{
		logger.debug( this.getClass().getSimpleName() + ".selectionChanged(" + event + " )" );
		// The selection must be an IStructuredSelection whose first element is a String annotation
		// type, otherwise the cast throws; an empty selection yields null.
		String selection = (String)( (IStructuredSelection)event.getSelection() ).getFirstElement();
		logger.debug( "(" + this.getClass().getSimpleName() + ").selectionChanged( " + event.toString() + ") selection= " + selection + " )" );
        
		// An event from another source whose selection differs from the combo's current one is
		// passed to the editor section, and only for an authenticated user; the annotation is left
		// unchanged.
		if ( event.getSource() != getAnnotationTypeSelectorComposite().getAnnotationTypeComboViewer()
				&& !getAnnotationTypeSelectorComposite().getSelection().equals( event.getSelection() ) )
		{
			logger.debug( "(" + this.getClass().getSimpleName() + ").selectionChanged( " + event.toString() + ") by other page-> getAnnotationColumnViewerComposite().setInput(event.getSelection())" );
			if ( SecurityUtils.getSubject().isAuthenticated() )
			{
				getAnnotationEditorComposite().setInput( event.getSelection() );
			}
		}
		else
		// action performed on this page
			if ( event.getSource() == getAnnotationTypeSelectorComposite().getAnnotationTypeComboViewer() )
			{
				logger.debug( "(" + this.getClass().getSimpleName() + ").selectionChanged( " + event.toString() + ") by own page." );
				// An existing annotation that already has the chosen type is kept. The read
				// transaction only covers the log line, and the flag from beginTransaction is
				// handed back to endTransaction so the pair matches.
				if ( getAnnotation() != null && ( getAnnotation() == null || getAnnotation().hasMotivation( selection ) ) )
				{
					boolean transactionInit = getAnnotation().getStore().beginTransaction( ReadWrite.READ );
					logger.debug( "(" + this.getClass().getSimpleName() + ").selectionChanged( " + event.toString() + ") by own page. Reuse annotation =" + getAnnotation() );
					getAnnotation().getStore().endTransaction( transactionInit );
				}
				else
				{
					try
					{
						// A null selection, such as a cleared combo, creates nothing and is only
						// logged.
						if ( selection != null )
						{
							// login() returns false when no user is authenticated, for example
							// after the dialog is cancelled; the else branch then clears the
							// combo.
							boolean loginAuthenticated = LoginHandler.login();
							
							// After a successful login, a dirty editor is first settled through
							// handleDialog. Then the open transaction on the profile store is
							// ended, and the profile for the now-authenticated subject is loaded.
							if ( loginAuthenticated == true )
							{
								/*
								 * check if dirty and no user has selected a "proceed option" during login or logout
								 */
								handleDialog();
								
								// close UP and user profiles meta store
								UserProfile.getInstance().getAnnotationStore().endTransaction();
			
								// logged in now
								UserProfile userProfile = UserProfile.getInstance( SecurityUtils.getSubject() );
								logger.debug( "(" + this.getClass().getSimpleName() + ").selectionChanged() getUserProfile()={}", userProfile );
								logger.debug( "(" + this.getClass().getSimpleName() + ").selectionChanged().BEGIN TRANSACTION UP" );
								logger.debug( "(" + this.getClass().getSimpleName() + ").selectionChanged().getEditorInput()={}",getEditorInput() );
								// All new annotations are created inside one write transaction on
								// the user's profile store, which is closed again in the finally block below.
								boolean transactionInitiatedUP = userProfile.getAnnotationStore().beginTransaction( ReadWrite.WRITE );
								// The finally block ends the write transaction even when creating
								// an annotation throws.
								try
								{
								MassAnnotation massAnnotation = null;
								Annotation annotation = null;
								// Several records get one MassAnnotation grouping an annotation
								// per record; for example, three records give one mass annotation
								// holding three annotations. A single record gets a plain
								// annotation. With an empty record list nothing is created and
								// null is stored as the editor's annotation.
								if ( getRecords().size() > 1 )
								{									
									massAnnotation = MassAnnotation.newInstance( userProfile.getAnnotationStore(), userProfile.getAgent() );
									massAnnotation.addSerializedBy( Application.generatorAgent );
									try
									{
										// A timestamp parse failure is only printed; creation goes
										// on.
										massAnnotation.setSerializedAt( Timestamp.asCalendar() );
									} catch ( ParseException e )
									{
										e.printStackTrace();
									}
								}
								// one annotation per record
								for ( Record record : getRecords() )
								{
									// Each annotation is created in the user's profile store with
									// the chosen type, the user's agent and its record, then
									// marked as serialized by the application's generator agent.
									annotation = Annotation.newInstance( userProfile.getAnnotationStore(), selection, userProfile.getAgent(), record );
									logger.debug( "(" + this.getClass().getSimpleName() + ").selectionChanged() annotation={}", annotation.getGUID() );
									logger.debug( "(" + this.getClass().getSimpleName() + ").selectionChanged() annotation.getAnnotationStore()={}", annotation.getStore() );
									logger.debug( "(" + this.getClass().getSimpleName() + ").selectionChanged() generatorAgent={}", Application.generatorAgent );
									logger.debug( "(" + this.getClass().getSimpleName() + ").generatorAgent.getAnnotationStore()={}", Application.generatorAgent.getAnnotationStore() );
									// add generating creator as agent
									annotation.addSerializedBy( Application.generatorAgent );
									// save creation time
									try
									{
										annotation.setSerializedAt( Timestamp.asCalendar() );
									} catch ( ParseException e )
									{
										e.printStackTrace();
									}
									// Only set when more than one record is annotated.
									if ( massAnnotation != null )
									{
										massAnnotation.addAnnotation( annotation );
									}
								}
								
								// The editor input receives the mass annotation if one exists,
								// otherwise the last and only annotation from the loop, so
								// getAnnotation() returns it from here on.
								if ( massAnnotation != null )
								{
									getEditorInput().setAnnotation( massAnnotation );
									logger.debug( "(" + this.getClass().getSimpleName() + ").selectionChanged() Massannotation set to editorInput={}", massAnnotation );
								}
								else
								{
									getEditorInput().setAnnotation( annotation );
									logger.debug( "(" + this.getClass().getSimpleName() + ").selectionChanged() annotation set to editorInput={}", annotation );								
								}
								 
								}
								finally
								{
									// Passing back the flag from beginTransaction pairs this end
									// with the begin above.
									userProfile.getAnnotationStore().endTransaction( transactionInitiatedUP );
								}
								logger.debug( "(" + this.getClass().getSimpleName() + ").selectionChanged().END TRANSACTION UP" );
			
								// This read transaction is opened on the new annotation's store
								// and stays open until the endTransaction call below, covering the GUID lookup, the
								// editor input update and the dirty-state update.
								boolean transactionInit = getAnnotation().getStore().beginTransaction( ReadWrite.READ );
								// getAnnotation() now returns the annotation just stored in the
								// editor input, so this transaction is on the new annotation's
								// store.
								logger.debug( "(" + this.getClass().getSimpleName() + ").selectionChanged( " + event.toString() + ") by own page. Annotations created: " + getAnnotation() + " )" );
			
								// A GUID failure here only affects the log message and is printed.
								try
								{
									logger.debug( "(" + this.getClass().getSimpleName() + ").selectionChanged( " + event.toString() + ") by own page. Annotation created: " + getAnnotation().getGUID() + " )" );
								} catch ( GUIDException e )
								{
									e.printStackTrace();
								}
								logger.debug( "(" + this.getClass().getSimpleName() + ").selectionChanged( " + event.toString() + ") by own page-> getAnnotationColumnViewerComposite().setInput(event.getSelection())" );
								
								// The editor section receives the selection, then the multi-page
								// editor recomputes its dirty state, both inside the read
								// transaction.
								getAnnotationEditorComposite().setInput( event.getSelection() );
								getEditor().updateDirty();
								getAnnotation().getStore().endTransaction( transactionInit );
							}
							else
							{
								/*
								 * unselect on cancel
								 */
								logger.debug( "(" + this.getClass().getSimpleName() + ").selectionChanged() calls setSelection(null)." );
								// Clearing the combo after a cancelled login keeps it from showing
								// a type that has no annotation.
								getAnnotationTypeSelectorComposite().setSelection( null );
							}
						}
						else
							logger.debug( "(" + this.getClass().getSimpleName() + ").selectionChanged():selection={}", selection );
					} catch ( AuthStoreException e )
					{
						// Each failure is only logged; the method continues, so the child sections
						// and open editors below are still updated.
						logger.error( "(" + this.getClass().getSimpleName() + ").selectionChanged():could not determine user profile data.", e );
					}
					catch ( GUIDException e )
					{
						logger.error( "(" + this.getClass().getSimpleName() + ").selectionChanged():could not resolve GUID.", e );
					}
					catch ( IOException e )
					{
						logger.error( "(" + this.getClass().getSimpleName() + ").selectionChanged():could not open user profile's annotation store.", e );
					} catch ( ExecutionException e )
					{
						logger.error( "(" + this.getClass().getSimpleName() + ").selectionChanged().Error during user login.", e );
					}
				}
			}
			
			/*
			 * update child composites
			 */
			if ( SecurityUtils.getSubject().isAuthenticated() )
			{
				// Child sections see the event only when a user is authenticated, and in
				// expand-bar order.
				if ( getRecordMetadataComposite() != null )
				{
					logger.debug( this.getClass().getSimpleName() + ".selectionChanged(" + event + " ) calls getRecordMetadataComposite().selectionChanged()" );
					getRecordMetadataComposite().selectionChanged( event );
				}
				if ( getAnnotationMetadataComposite() != null )
				{
					logger.debug( this.getClass().getSimpleName() + ".selectionChanged(" + event + " ) calls getAnnotationMetadataComposite().selectionChanged()" );
					getAnnotationMetadataComposite().selectionChanged( event );
				}
				if ( getCuratedAnnotationMetadataComposite() != null )
				{
					logger.debug( this.getClass().getSimpleName() + ".selectionChanged(" + event + " ) calls getCuratedAnnotationMetadataComposite().selectionChanged()" );
					getCuratedAnnotationMetadataComposite().selectionChanged( event );
				}
				if ( getAnnotationTypeSelectorComposite() != null )
				{
					logger.debug( this.getClass().getSimpleName() + ".selectionChanged(" + event + " ) calls getAnnotationTypeSelectorComposite().selectionChanged()" );
					getAnnotationTypeSelectorComposite().selectionChanged( event );
				}
				if ( getAnnotationEditorComposite() != null )
				{
					logger.debug( this.getClass().getSimpleName() + ".selectionChanged(" + event + " ) calls getAnnotationEditorComposite().selectionChanged()" );
					getAnnotationEditorComposite().selectionChanged( event );
				}
			}

			// resize open editors
			// TODO this should be done in a more general and logic place
			IEditorReference[] openEditors = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
			// Each editor in the active workbench page is visited; getEditor(false) does not
			// restore an editor that is not yet instantiated, so it returns null and matches none
			// of the instanceof checks.
			for ( int i = 0; i < openEditors.length; i++ )
			{
				IEditorPart openEditor = openEditors[ i ].getEditor( false );
				// Annotation editors get both pages resized and a new layout of this page; the
				// view and curation types only get their single page resized.
				if ( openEditor instanceof AnnotationEditor )
				{
					( (AnnotationEditor)openEditor ).getAnnotationEditorPart().resize();
					( (AnnotationEditor)openEditor ).getAnnotationXMLEditorPage().resize();

					( (AnnotationEditor)openEditor ).getAnnotationEditorPart().layout();
				}
				else if ( openEditor instanceof AnnotationView )
				{
					( (AnnotationView)openEditor ).getAnnotationViewPage().resize();
				}
				else if ( openEditor instanceof CurationAnnotationEditor )
				{
					( (CurationAnnotationEditor)openEditor ).getAnnotationEditorPart().resize();
				}
				else if ( openEditor instanceof CurationAnnotationView )
				{
					( (CurationAnnotationView)openEditor ).getCurationAnnotationViewPage().resize();
				}
			}
	}

	/**
	 * If the editor is dirty, asks the user to either publish, preserve or discard the annotation.
	 */
	protected void handleDialog()
	{
		// The log line shows this page's own isDirty(), which always returns false; the decision
		// below uses the state of the enclosing multi-page editor.
		logger.debug( "handleDialog() isDirty()=" + isDirty() );
		// Nothing happens when the editor is clean. Otherwise both navigators are refreshed after
		// the dialog, whichever button was chosen.
		if ( getEditor().isDirty() == true )
		{
			// ask user if to preserve or not
			AnnotationTypeSelectionMessageDialog typeSelectionMessageDialog = new AnnotationTypeSelectionMessageDialog( this.getSite().getShell() );
			// The return codes are the publish, preserve and discard button ids; any other code,
			// e.g. a closed dialog, changes nothing.
			switch ( typeSelectionMessageDialog.open() )
			{
				// Publishing sends the annotation together with the text of the editor section's
				// private comment field. A success opens an info dialog, a store failure opens an
				// error dialog, and GUID failures are only logged.
				case AnnotationTypeSelectionMessageDialog.PUBLISH_BUTTON_ID : // publish
					logger.debug( "handleDialog() PUBLISH_BUTTON_ID" );
					try
					{
						AnnotationStoreFactory.getInstance().publish( getAnnotation(), getAnnotationEditorComposite().getAnnotationCommentComposite().getPrivateComment().getText() );
						PublicationInfoDialog dialog = new PublicationInfoDialog( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), getAnnotation() );
						dialog.open();
					}
					catch ( AnnotationStoreException e )
					{
						try
						{
							PublicationErrorDialog errorDialog = new PublicationErrorDialog( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), getAnnotation() );
							errorDialog.open();
						} catch ( GUIDException e1 )
						{
							logger.error( "Could not get GUID for annotation {}.", getAnnotation(), e1 );
						}
					}
					catch ( GUIDException e1 )
					{
						logger.error( "Could not get GUID for annotation {}.", getAnnotation(), e1 );
					}
				break;
				case AnnotationTypeSelectionMessageDialog.PRESERVE_BUTTON_ID : // preserve
					logger.debug( "handleDialog() PRESERVE_BUTTON_ID" );
				break;
				// Discarding removes the current annotation through its own remove().
				case AnnotationTypeSelectionMessageDialog.DISCARD_BUTTON_ID : // discard
					logger.debug( "handleDialog() DISCARD_BUTTON_ID" );
					getAnnotation().remove();
				break;
				default :
				break;
			}
			
			// update navigators
			UserProfileNavigator.refresh();
			AnnotationNavigator.refresh();
		}
	}

	// getter
	@Override
  public AnnotationEditorInput getEditorInput()
	{
		// The cast holds because init rejects every other input type.
		return (AnnotationEditorInput)super.getEditorInput();
	}
	
	public AnnotationEditor getEditor()
	{
		// Requires this part to be a page of a multi-page editor whose editor is an
		// AnnotationEditor; otherwise the cast throws.
		return (AnnotationEditor)( (MultiPageEditorSite)getEditorSite() ).getMultiPageEditor();
	}
	
	public Annotation getAnnotation()
	{
		// Null for a record-only input until selectionChanged creates an annotation.
		return getEditorInput().getAnnotation();
	}
	
	/**
	 * Updates the annotation for the editor.
	 * @param annotation The new annotation.
	 */
	protected void setAnnotation(Annotation annotation)
	{
		// Writes through to the editor input, so getAnnotation() returns the new value at once.
		getEditorInput().setAnnotation( annotation );
	}
	
	public Record getRecord()
	{
		return getEditorInput().getRecord();
	}
	
	public List< Record > getRecords()
	{
		// The size of this list decides in selectionChanged whether a mass annotation is created.
		return getEditorInput().getRecords();
	}
	
	public ScrolledComposite getScrolledMainComposite()
	{
		return scrolledMainComposite;
	}
	
	public Composite getMainComposite()
	{
		return mainComposite;
	}
	
	public ExpandBar getExpandBar()
	{
		return expandBar;
	}
	
	public RecordMetadataComposite getRecordMetadataComposite()
	{
	    return recordMetadataComposite;
	}
	
	public AnnotationMetadataComposite getAnnotationMetadataComposite()
	{
	    return annotationMetadataComposite;
	}
	
	public CuratedAnnotationMetadataComposite getCuratedAnnotationMetadataComposite()
	{
	    return curatedAnnotationMetadataComposite;
	}
	
	public AnnotationTypeSelectorComposite getAnnotationTypeSelectorComposite()
	{
		return annotationTypeSelectorComposite;
	}

	public AbstractAnnotationEditorComposite getAnnotationEditorComposite()
	{
		return annotationEditorComposite;
	}

	// setter
	protected void setScrolledMainComposite(ScrolledComposite scrolledMainComposite)
	{
		this.scrolledMainComposite = scrolledMainComposite;
	}

	protected void setMainComposite(Composite mainComposite)
	{
		this.mainComposite = mainComposite;
	}
	
	protected void setExpandBar(ExpandBar expandBar)
	{
		this.expandBar = expandBar;
	}
	
	protected void setRecordMetadataComposite(RecordMetadataComposite recordMetadataComposite)
	{
		this.recordMetadataComposite = recordMetadataComposite;
	}
	
	protected void setAnnotationMetadataComposite(AnnotationMetadataComposite annotationMetadataComposite)
	{
	    this.annotationMetadataComposite = annotationMetadataComposite;
	}

	/**
	 * Subclasses call this from createCuratedAnnotationMetadataComposite to add a curated section,
	 * which refresh, resize, selectionChanged and dispose then include.
	 */
	protected void setCuratedAnnotationMetadataComposite(CuratedAnnotationMetadataComposite curatedAnnotationMetadataComposite)
	{
	    this.curatedAnnotationMetadataComposite = curatedAnnotationMetadataComposite;
	}
	
	protected void setAnnotationTypeSelectorComposite(AnnotationTypeSelectorComposite annotationTypeSelectorComposite)
	{
	    this.annotationTypeSelectorComposite = annotationTypeSelectorComposite;
	}
	
	protected void setAnnotationEditorComposite(AbstractAnnotationEditorComposite annotationEditorComposite)
	{
		this.annotationEditorComposite = annotationEditorComposite;
	}
	
	@Override
	public void dispose()
	{
		logger.debug( "dispose()" );
		
		// Removes this part as control listener from the main composite and from each section that
		// exists and is not yet disposed, before the part itself is disposed.
		if ( getMainComposite() != null && !getMainComposite().isDisposed() )
			getMainComposite().removeControlListener( this );
		if ( getRecordMetadataComposite() != null && !getRecordMetadataComposite().isDisposed() )
			getRecordMetadataComposite().removeControlListener( this );
		if ( getAnnotationMetadataComposite() != null && !getAnnotationMetadataComposite().isDisposed() )
			getAnnotationMetadataComposite().removeControlListener( this );
		if ( getCuratedAnnotationMetadataComposite() != null && !getCuratedAnnotationMetadataComposite().isDisposed() )
			getCuratedAnnotationMetadataComposite().removeControlListener( this );
		if ( getAnnotationTypeSelectorComposite() != null && !getAnnotationTypeSelectorComposite().isDisposed() )
			getAnnotationTypeSelectorComposite().removeControlListener( this );
		if ( getAnnotationEditorComposite() != null && !getAnnotationEditorComposite().isDisposed() )
			getAnnotationEditorComposite().removeControlListener( this );
		
		super.dispose();
	}
	
	@Override
	public void itemCollapsed(ExpandEvent e)
	{
		// Expanding or collapsing is only logged here; the height is recomputed from the sections'
		// control events.
		logger.debug( "({}).itemCollapsed({})", this.getClass().getSimpleName(), e );
	}

	@Override
	public void itemExpanded(ExpandEvent e)
	{
		logger.debug( "({}).itemExpanded({})", this.getClass().getSimpleName(), e );
	}
	
}
