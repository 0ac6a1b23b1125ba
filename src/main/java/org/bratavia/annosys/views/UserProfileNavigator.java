package org.bratavia.annosys.views;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bratavia.annosys.commands.OpenEditorHandler;
import org.bratavia.annosys.commands.SubscriptionOpenHandler;
import org.bratavia.annosys.message.AnnotationMessage;
import org.bratavia.annosys.message.Subscription;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.models.UserProfile;
import org.bratavia.annosys.sorter.UserProfileAnnotationSorter;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tree of what belongs to the logged in user: the annotations of the user's own store, the
 * messages (newest first) and the subscriptions. A double click opens an annotation in its editor,
 * a message in the message editor and a subscription in the subscription editor; the popup menu
 * holds the commands contributed to this view's id.
 */
public class UserProfileNavigator extends ViewPart {

	final static Logger logger = LoggerFactory.getLogger(UserProfileNavigator.class);

	public static final String ID = "org.bratavia.annosys.views.userProfileNavigator";

	/**
	 * The roots; each is also the message key of its label.
	 */
	static final String ANNOTATIONS = "Annotations";
	static final String MESSAGES = "Messages";
	static final String SUBSCRIPTIONS = "Subscriptions";

	private TreeViewer treeViewer;

	@Override
	public void createPartControl(Composite parent) {
		treeViewer = new TreeViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		treeViewer.setContentProvider(new UserProfileContentProvider());
		treeViewer.setLabelProvider(new LabelProvider() {
			private static final long serialVersionUID = 1L;

			@Override
			public String getText(Object element) {
				String result;
				if (element instanceof Annotation) {
					result = UserProfileNavigatorLabelProvider.getName((Annotation) element);
				} else if (element instanceof AnnotationMessage) {
					AnnotationMessage message = (AnnotationMessage) element;
					// Messages written in the new message editor have an empty topic; their text is shown.
					result = message.getFrom() + ": "
							+ (message.getTopic() == null || message.getTopic().isEmpty() ? message.getBody() : message.getTopic());
					if (message.getTime() != null) {
						// The time is put in front, in the short date and time format of the
						// session's locale; a message without a time shows no date.
						result = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, RWT.getLocale())
								.format(message.getTime()) + " " + result;
					}
				} else if (element instanceof Subscription) {
					result = ((Subscription) element).getDisplayName();
				} else {
					// Any other element is one of the three root Strings, which also serve as
					// message keys.
					result = Messages.getLabel("UserProfileNavigator", (String) element);
				}
				return result;
			}
		});
		// Annotations newest first; the roots and the other children keep the provider's order.
		treeViewer.setComparator(new UserProfileAnnotationSorter());
		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Only the first selected element is opened, even when several are selected
				// (SWT.MULTI).
				open(((IStructuredSelection) event.getSelection()).getFirstElement());
			}
		});
		// The input is only a token. getElements ignores it and always returns the three roots.
		treeViewer.setInput(ID);
		// Level 2 expands the roots, so annotations, messages and subscriptions are visible at
		// once.
		treeViewer.expandToLevel(2);

		MenuManager menuManager = new MenuManager();
		// Commands contributed to this view's id are added to the MB_ADDITIONS group.
		menuManager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		treeViewer.getTree().setMenu(menuManager.createContextMenu(treeViewer.getTree()));
		getSite().registerContextMenu(menuManager, treeViewer);
		// Publishes the tree's selection to the workbench, so handlers and contributed commands
		// see the selected elements.
		getSite().setSelectionProvider(treeViewer);
	}

	void open(Object element) {
		logger.debug("open({})", element);
		try {
			if (element instanceof Annotation) {
				OpenEditorHandler.openEditor((List<Record>) null, (Annotation) element, true, false);
			} else if (element instanceof AnnotationMessage) {
				getSite().getPage().openEditor(new MessageEditorInput((AnnotationMessage) element), MessageEditor.ID);
			} else if (element instanceof Subscription) {
				// The subscription is not passed to the command; it runs without an event object.
				getSite().getService(IHandlerService.class).executeCommand(SubscriptionOpenHandler.commandId, null);
			}
		} catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException | PartInitException e) {
			// Failures are only logged, so the double click then does nothing visible.
			logger.error("open().Error opening editor", e);
		}
	}

	/**
	 * Messages arrive without telling the view, so it reads the profile anew whenever it is
	 * activated.
	 */
	@Override
	public void setFocus() {
		treeViewer.refresh();
		treeViewer.getControl().setFocus();
	}

	public TreeViewer getCommonViewer() {
		return treeViewer;
	}

	/**
	 * Refreshes the navigator of the active page, if it is shown.
	 */
	public static void refresh() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null && window.getActivePage() != null) {
			// findView gives null while the view is not open in the page. A view with this ID is a
			// UserProfileNavigator.
			UserProfileNavigator navigator = (UserProfileNavigator) window.getActivePage().findView(ID);
			if (navigator != null) {
				navigator.getCommonViewer().refresh();
			}
		}
	}

	/**
	 * The three roots, and below them the lists of the current user's profile, read anew on each
	 * refresh; without a logged in user the lists are empty.
	 */
	static class UserProfileContentProvider implements ITreeContentProvider {

		private static final long serialVersionUID = 1L;

		@Override
		public Object[] getElements(Object inputElement) {
			return new Object[] { ANNOTATIONS, MESSAGES, SUBSCRIPTIONS };
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			// Without a logged in user, or when a root is unknown, the result is no children.
			List<?> result = Collections.emptyList();
			UserProfile userProfile = UserProfile.getInstance();
			if (userProfile != null) {
				try {
					if (ANNOTATIONS.equals(parentElement)) {
						result = userProfile.listAnnotations();
					} else if (MESSAGES.equals(parentElement)) {
						// Sorts a copy, so the order of the profile's own list is left as it is.
						List<AnnotationMessage> messages = new ArrayList<AnnotationMessage>(userProfile.getMessages());
						Collections.sort(messages, new MessageDateComparator());
						result = messages;
					} else if (SUBSCRIPTIONS.equals(parentElement)) {
						List<Subscription> subscriptions = userProfile.getSubscriptions();
						// A null subscription list leaves the empty result.
						if (subscriptions != null) {
							result = subscriptions;
						}
					}
				} catch (Exception e) {
					// Any failure reading the profile gives that root no children instead of
					// breaking the tree.
					logger.error("getChildren({}).Error reading the user profile", parentElement, e);
				}
			}
			return result.toArray();
		}

		@Override
		public Object getParent(Object element) {
			// Parents are not tracked; the tree is only two levels deep.
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			// Only the root Strings can have children. A root shows as expandable even when its
			// list is empty.
			return element instanceof String;
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}
}
