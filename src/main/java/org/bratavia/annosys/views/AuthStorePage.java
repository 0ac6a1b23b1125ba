/*
 * Keeps six editable tables in step with an AuthStore, with no save step. init takes the store
 * from the editor input, and createPartControl builds the binding context and then the tabs.
 * reload fills each tab's WritableList and makes this page a PropertyChangeListener of every
 * loaded row, so a committed cell edit reaches propertyChange and goes on to AuthStore.update.
 * Add, Remove and showing the page again each reload from the store, so the tables show stored
 * rows rather than local state. init must run before createPartControl, because every table reads
 * authStore.
 */
package org.bratavia.annosys.views;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.bratavia.annosys.converter.IntegerToStringConverter;
import org.bratavia.annosys.converter.StringToIntegerConverter;
import org.bratavia.annosys.converter.StringToSHA1Converter;
import org.bratavia.annosys.models.AuthStore;
import org.bratavia.annosys.models.AuthStoreException;
import org.bratavia.annosys.models.AuthStoreObject;
import org.bratavia.annosys.models.AuthStorePermission;
import org.bratavia.annosys.models.AuthStoreRole;
import org.bratavia.annosys.models.AuthStoreRolePermission;
import org.bratavia.annosys.models.AuthStoreSubject;
import org.bratavia.annosys.models.AuthStoreSubjectPermission;
import org.bratavia.annosys.models.AuthStoreSubjectRole;
import org.bratavia.annosys.models.GUIDException;
import org.bratavia.annosys.validator.EmptyValidator;
import org.bratavia.annosys.validator.IntegerValidator;
import org.bratavia.annosys.validator.PrefixValidator;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Page of the administrator editor over the AuthStore: one tab each for the subjects (users),
 * roles, permissions and their links, in tables whose cells are edited in place. Each edit of a
 * cell is written to the store at once (AuthStore.update); Add and Remove add a row to, or remove
 * the selected rows from, the store. A new user is added through the registration dialog, which
 * also makes the user's agent.
 */
public class AuthStorePage extends EditorPart implements IPageChangedListener, PropertyChangeListener {

	private static final long serialVersionUID = 5204960718513263071L;

	final static Logger logger = LoggerFactory.getLogger(AuthStorePage.class);

	/**
	 * Set once in init and shared by every table for reading, adding, removing and updating rows.
	 */
	private AuthStore authStore;

	/**
	 * Created in createPartControl before any table, because each column's editing support is
	 * built with it; disposed in dispose.
	 */
	private DataBindingContext dataBindingContext;

	/**
	 * One instance, handed to every column context.
	 */
	private DecorationUpdater decorationUpdater = new DecorationUpdater();

	/**
	 * Tabs appear in the order the tables are added, and reload walks them in that order.
	 */
	private List<AuthStoreTable> tables = new ArrayList<AuthStoreTable>();

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		logger.debug("init({}, {})", site, input);
		setSite(site);
		setInput(input);
		try {
			// The input must be an AdministratorEditorInput. A store that cannot be obtained is
			// rethrown as PartInitException, so the page does not open.
			authStore = ((AdministratorEditorInput) input).getAuthStore();
		} catch (AuthStoreException e) {
			throw new PartInitException("init().Error getting the AuthStore.", e);
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		// Must exist before the AuthStoreTable constructors run, since they pass it to
		// ColumnViewerEditingSupport.
		dataBindingContext = new DataBindingContext();
		TabFolder tabFolder = new TabFolder(parent, SWT.TOP);
		// Subject columns: uid must not be empty, credential is checked against the SHA-1
		// converter's prefix, and status is checked by IntegerValidator with bounds 0 and 1. The
		// other columns have no validator.
		tables.add(new AuthStoreTable(tabFolder, AuthStoreSubject.class, context(AuthStoreObject.propertyName_uid, new EmptyValidator()),
				context(AuthStoreObject.propertyName_credential, new PrefixValidator(StringToSHA1Converter.prefix)),
				context(AuthStoreObject.propertyName_type, null), context(AuthStoreObject.propertyName_name, null),
				context(AuthStoreObject.propertyName_mailbox, null), context(AuthStoreObject.propertyName_institution, null),
				context(AuthStoreObject.propertyName_description, null), context(AuthStoreObject.propertyName_status, new IntegerValidator(0, 1)),
				context(AuthStoreObject.propertyName_resourceId, null)));
		tables.add(new AuthStoreTable(tabFolder, AuthStoreRole.class, context(AuthStoreObject.propertyName_role, new EmptyValidator()),
				context(AuthStoreObject.propertyName_description, null)));
		tables.add(new AuthStoreTable(tabFolder, AuthStorePermission.class,
				context(AuthStoreObject.propertyName_permission, new EmptyValidator()), context(AuthStoreObject.propertyName_description, null)));
		// In the three link tables both key columns carry an EmptyValidator, so neither side of a
		// link may be left blank.
		tables.add(new AuthStoreTable(tabFolder, AuthStoreSubjectRole.class, context(AuthStoreObject.propertyName_uid, new EmptyValidator()),
				context(AuthStoreObject.propertyName_role, new EmptyValidator())));
		tables.add(new AuthStoreTable(tabFolder, AuthStoreSubjectPermission.class,
				context(AuthStoreObject.propertyName_uid, new EmptyValidator()), context(AuthStoreObject.propertyName_permission, new EmptyValidator())));
		tables.add(new AuthStoreTable(tabFolder, AuthStoreRolePermission.class,
				context(AuthStoreObject.propertyName_role, new EmptyValidator()), context(AuthStoreObject.propertyName_permission, new EmptyValidator())));
		// Filled only after all tables exist, so one pass loads every tab.
		reload();
	}

	/**
	 * The column of a property. The model is changed when the cell editor is applied, not on each
	 * key; the credential is hashed on its way to the model, the status converted to and from
	 * text. A validator checks the typed text and decorates the shown value.
	 */
	private ViewerColumnContext context(String propertyName, IValidator validator) {
		// POLICY_CONVERT still converts and validates the typed text, but it does not push the
		// value into the bean by itself.
		UpdateValueStrategy targetToModel = new UpdateValueStrategy(UpdateValueStrategy.POLICY_CONVERT);
		// Stays null for columns that have neither a converter nor a validator, such as
		// description.
		UpdateValueStrategy modelToTarget = null;
		if (propertyName.equals(AuthStoreObject.propertyName_credential)) {
			targetToModel.setConverter(new StringToSHA1Converter());
		}
		if (propertyName.equals(AuthStoreObject.propertyName_status)) {
			targetToModel.setConverter(new StringToIntegerConverter());
			// Status needs converters both ways. Typing "1" stores the Integer 1, and the Integer
			// 1 is shown as text again.
			modelToTarget = new UpdateValueStrategy().setConverter(new IntegerToStringConverter());
		}
		if (validator != null) {
			targetToModel.setAfterGetValidator(validator);
			// Reuses the status strategy so it keeps its IntegerToStringConverter while gaining
			// the validator. For uid a plain strategy is created that carries only the validator.
			modelToTarget = modelToTarget == null ? new UpdateValueStrategy() : modelToTarget;
			modelToTarget.setAfterGetValidator(validator);
		}
		return new ViewerColumnContext(propertyName, targetToModel, modelToTarget, decorationUpdater);
	}

	/**
	 * Reads every table anew from the store.
	 */
	void reload() {
		try {
			// The catch sits outside the loop, so an error in one table leaves the tables after it
			// unreloaded.
			for (AuthStoreTable table : tables) {
				table.reload();
			}
		} catch (AuthStoreException e) {
			showError(e);
		}
	}

	/**
	 * Writes a changed property of a row to the store.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		logger.debug("propertyChange({}.{}: {})", event.getSource(), event.getPropertyName(), event.getOldValue());
		// The source is a row bean, because reload registered this page only on AuthStore objects.
		Object bean = event.getSource();
		try {
			if (bean instanceof AuthStoreSubject) {
				// Only the bean, the property name and the old value are passed; the event's new
				// value is not used here.
				authStore.update((AuthStoreSubject) bean, event.getPropertyName(), event.getOldValue());
			} else if (bean instanceof AuthStoreRole) {
				authStore.update((AuthStoreRole) bean, event.getPropertyName(), event.getOldValue());
			} else if (bean instanceof AuthStorePermission) {
				authStore.update((AuthStorePermission) bean, event.getPropertyName(), event.getOldValue());
			} else if (bean instanceof AuthStoreSubjectRole) {
				authStore.update((AuthStoreSubjectRole) bean, event.getPropertyName(), event.getOldValue());
			} else if (bean instanceof AuthStoreSubjectPermission) {
				authStore.update((AuthStoreSubjectPermission) bean, event.getPropertyName(), event.getOldValue());
			} else if (bean instanceof AuthStoreRolePermission) {
				authStore.update((AuthStoreRolePermission) bean, event.getPropertyName(), event.getOldValue());
			}
		} catch (AuthStoreException | GUIDException e) {
			showError(e);
		}
	}

	/**
	 * Reloads the tables whenever this page is shown.
	 */
	@Override
	public void pageChanged(PageChangedEvent event) {
		// Called for every page switch of the containing editor. Only a switch to this page
		// reloads, which discards nothing because edits were already written.
		if (event.getSelectedPage() == this) {
			reload();
		}
	}

	/**
	 * Logs the full exception; the dialog shows only its message, titled by
	 * AuthStorePageLabel_ErrorTitle.
	 */
	private void showError(Exception e) {
		logger.error("Error changing the AuthStore.", e);
		MessageDialog.openError(getSite().getShell(), Messages.getLabel("AuthStorePage", "ErrorTitle"), e.getMessage());
	}

	/**
	 * Edits are written at once in propertyChange, so saving has nothing to do and isDirty is
	 * always false.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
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
	public void setFocus() {
	}

	@Override
	public void dispose() {
		// Null if the part is disposed before createPartControl ever ran.
		if (dataBindingContext != null) {
			dataBindingContext.dispose();
		}
		super.dispose();
	}

	/**
	 * One tab: the rows of one kind of AuthStore object, a column for each context, and the Add
	 * and Remove buttons.
	 */
	class AuthStoreTable {

		/**
		 * Chooses which store list reload reads and which object add creates. Its simple name also
		 * keys the tab label.
		 */
		private final Class<?> beanClass;

		/**
		 * Observed by the viewer's content provider, so clearing and refilling it in reload
		 * redraws the table.
		 */
		private final WritableList rows = new WritableList();

		private final TableViewer viewer;

		@SuppressWarnings("unchecked")
		AuthStoreTable(TabFolder tabFolder, Class<?> beanClass, ViewerColumnContext... contexts) {
			this.beanClass = beanClass;
			TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
			// For example, AuthStoreRole gives the key AuthStorePageLabel_AuthStoreRole.
			tabItem.setText(Messages.getLabel("AuthStorePage", beanClass.getSimpleName()));
			Composite composite = new Composite(tabFolder, SWT.NONE);
			// Two grid columns: the table spans both, and the Add and Remove buttons sit side by
			// side beneath it.
			GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
			tabItem.setControl(composite);

			// MULTI lets Remove act on several selected rows at once.
			viewer = new TableViewer(composite, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
			GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(viewer.getControl());
			viewer.getTable().setHeaderVisible(true);
			viewer.getTable().setLinesVisible(true);
			// Rows are told apart by identity, since their values change while they are edited.
			viewer.setComparer(new IElementComparer() {
				@Override
				public boolean equals(Object a, Object b) {
					return a == b;
				}

				@Override
				public int hashCode(Object element) {
					return System.identityHashCode(element);
				}
			});
			// The label maps below observe this provider's known elements, so both must use the
			// same provider instance.
			ObservableListContentProvider contentProvider = new ObservableListContentProvider();
			viewer.setContentProvider(contentProvider);
			List<ViewerColumnContext> columnContexts = new ArrayList<ViewerColumnContext>();
			// Parallel to contexts, so column i shows and edits property i, and its header is
			// AuthStorePageLabel_ plus that name.
			String[] propertyNames = new String[contexts.length];
			for (int i = 0; i < contexts.length; i++) {
				columnContexts.add(contexts[i]);
				propertyNames[i] = contexts[i].getPropertyName();
				TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
				column.getColumn().setText(Messages.getLabel("AuthStorePage", propertyNames[i]));
				column.getColumn().setWidth(140);
				// Each column edits through the shared binding context, using the strategies built
				// in context.
				column.setEditingSupport(new ColumnViewerEditingSupport(viewer, dataBindingContext, contexts[i]) {
					private static final long serialVersionUID = 1L;

					@Override
					protected ColumnViewerEditorActivationStrategy createEditorActivationStrategy() {
						return new AdministrationEditorColumnViewerEditorActivationStrategy(getViewer());
					}
				});
			}
			// The observed maps follow property changes on the known rows, so a cell redraws when
			// its bean changes, and the decorator marks values that fail their column's validator.
			viewer.setLabelProvider(new DecoratingColumnViewerLabelProvider(
					new ColumnViewerLabelProvider(BeansObservables.observeMaps(contentProvider.getKnownElements(), beanClass, propertyNames)),
					new ColumnViewerLabelDecorator(viewer), columnContexts));
			// Set last, after the content and label providers exist.
			viewer.setInput(rows);

			Button addButton = new Button(composite, SWT.PUSH);
			addButton.setText(Messages.getLabel("AuthStorePage", "Add"));
			addButton.addSelectionListener(new SelectionAdapter() {
				private static final long serialVersionUID = 1L;

				@Override
				public void widgetSelected(SelectionEvent e) {
					add();
				}
			});
			Button removeButton = new Button(composite, SWT.PUSH);
			removeButton.setText(Messages.getLabel("AuthStorePage", "Remove"));
			removeButton.addSelectionListener(new SelectionAdapter() {
				private static final long serialVersionUID = 1L;

				@Override
				public void widgetSelected(SelectionEvent e) {
					// The selection list may be empty, in which case remove only reloads.
					remove(((IStructuredSelection) viewer.getSelection()).toList());
				}
			});
		}

		@SuppressWarnings("unchecked")
		void reload() throws AuthStoreException {
			// Detaches the rows being dropped, so old objects no longer report changes to the page
			// once replaced.
			for (Object row : rows) {
				((AuthStoreObject) row).removePropertyChangeListener(AuthStorePage.this);
			}
			List<? extends AuthStoreObject> objects;
			// Any class not matched above falls to the role-permission list.
			if (beanClass == AuthStoreSubject.class) {
				objects = authStore.getSubjects();
			} else if (beanClass == AuthStoreRole.class) {
				objects = authStore.getRoles();
			} else if (beanClass == AuthStorePermission.class) {
				objects = authStore.getPermissions();
			} else if (beanClass == AuthStoreSubjectRole.class) {
				objects = authStore.getSubjectRoles();
			} else if (beanClass == AuthStoreSubjectPermission.class) {
				objects = authStore.getSubjectPermissions();
			} else {
				objects = authStore.getRolePermissions();
			}
			// Listeners are attached before the rows become visible, so any edit to a shown row
			// reaches propertyChange.
			for (AuthStoreObject object : objects) {
				object.addPropertyChangeListener(AuthStorePage.this);
			}
			// Replaces the contents rather than the list, because the viewer's input stays this
			// same WritableList.
			rows.clear();
			rows.addAll(objects);
		}

		/**
		 * Adds a user through the registration dialog, or else a row with a new name (roles and
		 * permissions) or with empty values (links), to be edited in the table.
		 */
		void add() {
			try {
				// Only roles and permissions use it. At time 1234 ms it is "new1234", so two adds
				// in the same millisecond would get the same name.
				String name = "new" + System.currentTimeMillis();
				if (beanClass == AuthStoreSubject.class) {
					// Subjects are not created here; the table reloads right after the dialog's
					// open returns.
					new RegistrationDialog(getSite().getShell()).open();
				} else if (beanClass == AuthStoreRole.class) {
					authStore.add(new AuthStoreRole(authStore, name));
				} else if (beanClass == AuthStorePermission.class) {
					authStore.add(new AuthStorePermission(authStore, name));
				} else if (beanClass == AuthStoreSubjectRole.class) {
					authStore.add(new AuthStoreSubjectRole(authStore));
				} else if (beanClass == AuthStoreSubjectPermission.class) {
					authStore.add(new AuthStoreSubjectPermission(authStore));
				} else {
					authStore.add(new AuthStoreRolePermission(authStore));
				}
				// Shows the added row. An AuthStoreException skips the reload and shows the error
				// instead.
				reload();
			} catch (AuthStoreException e) {
				showError(e);
			}
		}

		void remove(List<?> selection) {
			try {
				// Rows are removed one at a time. If one fails, the later rows and the reload are
				// skipped, and the error is shown.
				for (Object row : selection) {
					if (row instanceof AuthStoreSubject) {
						authStore.remove((AuthStoreSubject) row);
					} else if (row instanceof AuthStoreRole) {
						authStore.remove((AuthStoreRole) row);
					} else if (row instanceof AuthStorePermission) {
						authStore.remove((AuthStorePermission) row);
					} else if (row instanceof AuthStoreSubjectRole) {
						authStore.remove((AuthStoreSubjectRole) row);
					} else if (row instanceof AuthStoreSubjectPermission) {
						authStore.remove((AuthStoreSubjectPermission) row);
					} else if (row instanceof AuthStoreRolePermission) {
						authStore.remove((AuthStoreRolePermission) row);
					}
				}
				reload();
			} catch (AuthStoreException e) {
				showError(e);
			}
		}
	}
}
