/*
 * A modal dialog that asks whom to notify: a technical contact and a content contact, each with a
 * checkbox, plus any number of extra e-mail addresses typed into a field and gathered in a list.
 * Contact names, mails and the starting checkbox states must be set through the setters before the
 * dialog opens, because createDialogArea reads them while building the widgets. Checkbox clicks
 * write straight to the notify flags, while typed addresses go into a working list that okPressed
 * copies into contactEmails. After the dialog closes, callers read the flags and getContactEmails.
 * The body is a five-column grid in which full-width rows span all five columns and each contact
 * row has a one-column checkbox and four columns of text.
 */
package org.bratavia.annosys.views;

import java.util.LinkedList;
import java.util.List;

import org.bratavia.annosys.models.Agent;
import org.bratavia.annosys.models.Config;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.FrameworkUtil;

public class NotificationDialog extends Dialog {

	private static final long serialVersionUID = 4324909043724354246L;
	/**
	 * The add button's icon, created in createEmailAddButton and disposed in close.
	 */
	private Image image;

	private List<Agent> curators;

	private String technicalContactName;
	private String technicalContactMail;
	private boolean notifyTechnicalContact;
	private String contentContactName;
	private String contentContactMail;
	private boolean notifyContentContact;
	/**
	 * Stays null until OK is pressed or the setter is used; it holds a copy, so it does not change
	 * with the working list.
	 */
	private List<String> contactEmails;

	/**
	 * The working list behind the viewer, created in createListViewer and shared by the add button
	 * listener and the delete action.
	 */
	private List<String> input;

	/**
	 * Resolved once from Config when the class loads, so a later change to the configured icon is
	 * not picked up.
	 */
	final static Path addEmailButtonImagePath = new Path(Config.getInstance().getAddEmailIcon());

	public NotificationDialog(Shell parentShell, List<Agent> curators) {
		super(parentShell);
		this.curators = curators;
	}

	public NotificationDialog(Shell parentShell) {
		super(parentShell);
	}

	public void setTechnicalContact(String name, String mail) {
		this.technicalContactName = name;
		this.technicalContactMail = mail;
	}

	public void setContentContact(String name, String mail) {
		this.contentContactName = name;
		this.contentContactMail = mail;
	}

	@Override
	protected Control createContents(Composite parent) {
		// The superclass must create the contents first so the shell has its final size before it
		// is centered. Example: a monitor at x 0 with width 1920 and a shell 600 wide gives x = 0
		// + (1920 - 600) / 2 = 660.
		Control composite = super.createContents(parent);
		// center the dialog on the primary monitor
		Display display = getShell().getDisplay();
		Monitor monitor = display.getPrimaryMonitor();
		Rectangle bounds = monitor.getBounds();
		Rectangle rect = getShell().getBounds();
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		getShell().setLocation(x, y);
		return composite;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// GridLayout places children in the order they are created, so this order fixes the rows:
		// description, technical contact, content contact, address hint, then the input field and
		// button sharing a row, then the list.
		Composite body = createBodyComposite(parent);
		createDescription(body);
		final Button technicalCheckButton = createTechnicalContact(body);
		final Button contentCheckButton = createContentContact(body);
		createEmailDescription(body);
		final Text addEmailInputText = createEmailInputText(body);
		final Button addEmailButton = createEmailAddButton(body);
		final ListViewer viewer = createListViewer(body);
		// Appends the typed text as it stands, resets the viewer input and clears the field for
		// the next address.
		addEmailButton.addSelectionListener(new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent e) {
				input.add(addEmailInputText.getText());
				viewer.setInput(input);
				addEmailInputText.setText("");
				viewer.refresh();
			}
		});
		// Each checkbox starts from its flag so values set before opening are shown, and every
		// click writes the new state back.
		technicalCheckButton.setSelection(notifyTechnicalContact);
		technicalCheckButton.addSelectionListener(new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent e) {
				notifyTechnicalContact = technicalCheckButton.getSelection();
			}
		});
		contentCheckButton.setSelection(notifyContentContact);
		contentCheckButton.addSelectionListener(new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent e) {
				notifyContentContact = contentCheckButton.getSelection();
			}
		});
		return body;
	}

	private Composite createBodyComposite(Composite parent) {
		Composite body = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 5;
		body.setLayout(layout);
		// A width hint of 400 sets the body width, and the wrapping texts wrap inside it.
		GridData gd = new GridData(400, SWT.DEFAULT);
		body.setLayoutData(gd);
		return body;
	}

	private void createEmailDescription(Composite body) {
		Text addEmailText = new Text(body, SWT.WRAP | SWT.MULTI | SWT.READ_ONLY);
		addEmailText.setText(Messages.getLabel(NotificationDialog.class.getSimpleName(), "additional_addresses"));
		GridData gd = new GridData();
		gd.horizontalSpan = 5;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		addEmailText.setLayoutData(gd);
	}

	private Text createEmailInputText(Composite body) {
		Text addEmailInputText = new Text(body, SWT.BORDER | SWT.SINGLE);
		addEmailInputText.setMessage(Messages.getLabel(NotificationDialog.class.getSimpleName(), "add_address"));
		GridData gd = new GridData();
		// Four columns here plus the one-column add button fill the five-column row.
		gd.horizontalSpan = 4;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		addEmailInputText.setLayoutData(gd);
		return addEmailInputText;
	}

	private Button createEmailAddButton(Composite body) {
		Button addEmailButton = new Button(body, SWT.PUSH);
		// The icon file is found inside this class's bundle at the configured path.
		image = ImageDescriptor
				.createFromURL(FileLocator.find(FrameworkUtil.getBundle(this.getClass()), addEmailButtonImagePath, null))
				.createImage();
		addEmailButton.setImage(image);
		GridData gd = new GridData();
		gd.horizontalSpan = 1;
		addEmailButton.setLayoutData(gd);
		return addEmailButton;
	}

	private ListViewer createListViewer(Composite body) {
		ListViewer viewer = new ListViewer(body, SWT.BORDER | SWT.V_SCROLL);
		GridData gd = new GridData();
		gd.horizontalSpan = 5;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		// A fixed height of 120 pixels keeps the list's size stable; longer lists scroll.
		gd.heightHint = 120;
		viewer.getList().setLayoutData(gd);
		viewer.setContentProvider(new ArrayContentProvider());
		input = new LinkedList<String>();
		viewer.setInput(input);
		MenuManager menuManager = new MenuManager();
		org.eclipse.swt.widgets.List list = viewer.getList();
		list.setMenu(menuManager.createContextMenu(list));
		// The context-menu delete removes only the first selected address; with nothing selected
		// it gets null and the list is left unchanged.
		Action action = new Action(Messages.getLabel(NotificationDialog.class.getSimpleName(), "delete")) {
			public void run() {
				IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
				input.remove(selection.getFirstElement());
				viewer.refresh();
			}
		};
		menuManager.add(action);
		return viewer;
	}

	private Button createContentContact(Composite body) {
		Button contentCheckButton = new Button(body, SWT.CHECK);
		GridData gd = new GridData();
		gd.horizontalSpan = 1;
		gd.verticalAlignment = SWT.TOP;
		contentCheckButton.setLayoutData(gd);
		// Builds the label line, then the name line only when a name is set and not empty, then
		// the mail, giving three lines or two.
		StringBuilder text = new StringBuilder(Messages.getLabel(NotificationDialog.class.getSimpleName(), "contentContact") + "\n");
		if (contentContactName != null && !contentContactName.isEmpty()) {
			text.append(contentContactName + "\n");
		}
		text.append(contentContactMail);
		Text contentText = new Text(body, SWT.MULTI | SWT.READ_ONLY);
		contentText.setText(text.toString());
		gd = new GridData();
		gd.horizontalSpan = 4;
		contentText.setLayoutData(gd);
		return contentCheckButton;
	}


	private Button createTechnicalContact(Composite body) {
		Button technicalCheckButton = new Button(body, SWT.CHECK);
		GridData gd = new GridData();
		gd.horizontalSpan = 1;
		gd.verticalAlignment = SWT.TOP;
		technicalCheckButton.setLayoutData(gd);
		Text technicalText = new Text(body, SWT.MULTI | SWT.READ_ONLY);
		// Same layout as the content contact: the label, an optional name line, then the mail.
		StringBuilder text = new StringBuilder(Messages.getLabel(NotificationDialog.class.getSimpleName(), "technicalContact") + "\n");
		if (technicalContactName != null && !technicalContactName.isEmpty()) {
			text.append(technicalContactName + "\n");
		}
		text.append(technicalContactMail);
		technicalText.setText(text.toString());
		gd = new GridData();
		gd.horizontalSpan = 4;
		technicalText.setLayoutData(gd);
		return technicalCheckButton;
	}

	private void createDescription(Composite body) {
		// In the test version a sandbox note is placed above the regular description.
		if (Config.getInstance().isTestVersion()) {
			Text text = new Text(body, SWT.WRAP | SWT.MULTI | SWT.READ_ONLY);
			text.setText("This is the sandbox, so mails won't be send to a curator or any other individual");
			GridData gd = new GridData();
			gd.horizontalSpan = 5;
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalAlignment = SWT.FILL;
			text.setLayoutData(gd);
		}
		Text text = new Text(body, SWT.WRAP | SWT.MULTI | SWT.READ_ONLY);
		text.setText(Messages.getLabel(NotificationDialog.class.getSimpleName(), "description"));
		GridData gd = new GridData();
		gd.horizontalSpan = 5;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		text.setLayoutData(gd);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(
			parent,
			IDialogConstants.OK_ID,
			Messages.getLabel(NotificationDialog.class.getSimpleName(), "button_ok"),
			true);
		createButton(
			parent,
			IDialogConstants.CANCEL_ID,
			Messages.getLabel(NotificationDialog.class.getSimpleName(), "button_cancel"),
			false);
	}

	@Override
	protected void setButtonLayoutData(Button button) {
		super.setButtonLayoutData(button);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getLabel(NotificationDialog.class.getSimpleName(), "title"));
	}

	@Override
	protected void okPressed() {
		// Copying the working list fixes the addresses that were present when OK was pressed.
		contactEmails = new LinkedList<String>(input);
		super.okPressed();
	}

	@Override
	public boolean close() {
		// The shell is closed first and the icon is disposed afterwards, since the button that
		// shows it belongs to that shell.
		boolean returnValue = super.close();
		image.dispose();
		return returnValue;
	}

	public List<String> getContactEmails() {
		// Returns null unless OK was pressed or the setter was called.
		return contactEmails;
	}

	public void setContactEmails(List<String> contactEmails) {
		this.contactEmails = contactEmails;
	}

	public boolean isNotifyContentContact() {
		return notifyContentContact;
	}

	public void setNotifyContentContact(boolean notifyContentContact) {
		this.notifyContentContact = notifyContentContact;
	}

	public boolean isNotifyTechnicalContact() {
		return notifyTechnicalContact;
	}

	public void setNotifyTechnicalContact(boolean notifyTechnicalContact) {
		this.notifyTechnicalContact = notifyTechnicalContact;
	}

}
