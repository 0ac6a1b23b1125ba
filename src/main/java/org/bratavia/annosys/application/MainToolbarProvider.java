package org.bratavia.annosys.application;

import org.bratavia.annosys.models.Config;
import org.bratavia.annosys.views.Messages;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.menus.ExtensionContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.services.IServiceLocator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MainToolbarProvider is the main toolbar of the ANNOSYS application. 
 */
public class MainToolbarProvider extends ExtensionContributionFactory {

    /**
     * Declared toolbar item for the help command.
     */
    public static final String TOOLBARITEM_HELP =
            "org.bratavia.annosys.application.toolbaritem.help"; //$NON-NLS-1$
    /**
     * Declared toolbar item for the logout command.
     */
    public static final String TOOLBARITEM_LOGOUT =
            "org.bratavia.annosys.application.toolbaritem.logout"; //$NON-NLS-1$
    /**
     * Declared toolbar item for the login command.
     */
    public static final String TOOLBARITEM_LOGIN =
            "org.bratavia.annosys.application.toolbaritem.login"; //$NON-NLS-1$
    /**
     * Declared toolbar item for the search annotation .
     */
    public static final String TOOLBARITEM_SEARCH =
            "org.bratavia.annosys.application.toolbaritem.search"; //$NON-NLS-1$
    /**
     * Declared toolbar item for the publish command.
     */
    public static final String TOOLBARITEM_PUBLISH =
            "org.bratavia.annosys.application.toolbaritem.publish"; //$NON-NLS-1$
    /**
     * Declared toolbar item for the preferences page.
     */
    public static final String TOOLBARITEM_PREFERENCES =
            "org.bratavia.annosys.application.toolbaritem.preferences"; //$NON-NLS-1$
    /**
     * Declared toolbar item for the subscriptions page.
     */
    public static final String TOOLBARITEM_SUBSCRIPTIONS =
            "org.bratavia.annosys.application.toolbaritem.subs"; //$NON-NLS-1$
    /**
     * Declared toolbar item for the administrator (admin) page.
     */
    public static final String TOOLBARITEM_ADMINISTRATOR =
            "org.bratavia.annosys.application.toolbaritem.administrator"; //$NON-NLS-1$
    
    /**
     * Icon paths are resolved from Config once, when the class is first loaded, so a change to the
     * configured toolbar icons takes effect only after a restart.
     */
    public static final Path TOOLBARITEM_HELP_ICON =
            new Path(Config.getInstance().getToolbarIcon("help")); //$NON-NLS-1$

    public static final Path TOOLBARITEM_LOGOUT_ICON =
            new Path(Config.getInstance().getToolbarIcon("logout")); //$NON-NLS-1$

    public static final Path TOOLBARITEM_LOGIN_ICON =
            new Path(Config.getInstance().getToolbarIcon("login")); //$NON-NLS-1$
    
    public static final Path TOOLBARITEM_SEARCH_ICON =
            new Path(Config.getInstance().getToolbarIcon("search")); //$NON-NLS-1$
    
    public static final Path TOOLBARITEM_PUBLISH_ICON =
            new Path(Config.getInstance().getToolbarIcon("publish")); //$NON-NLS-1$
    
    public static final Path TOOLBARITEM_PREFERENCES_ICON =
            new Path(Config.getInstance().getToolbarIcon("preferences")); //$NON-NLS-1$

    public static final Path TOOLBARITEM_SUBSCRIPTIONS_ICON =
            new Path(Config.getInstance().getToolbarIcon("subscriptions")); //$NON-NLS-1$
    
    public static final Path TOOLBARITEM_ADMINISTRATOR_ICON =
            new Path(Config.getInstance().getToolbarIcon("administrator")); //$NON-NLS-1$

    /**
     * Logger shared by this class; not used by the methods shown.
     */
    static final Logger logger = LoggerFactory.getLogger(MainToolbarProvider.class);

    /**
     * No-argument constructor so the workbench can create the factory from its extension
     * declaration.
     */
    public MainToolbarProvider() {
    }

    /**
     * Builds one toolbar and fills it with the command items; the order of the add calls below is
     * the left-to-right order shown to the user.
     */
    @SuppressWarnings("restriction")
    @Override
    public void createContributionItems(IServiceLocator serviceLocator,
            IContributionRoot additions) {
        // Create the toolbar
        ToolBarContributionItem toolbar =
                new ToolBarContributionItem(new MainToolBarManager());
        // The toolbar is registered with a null visibility expression, so it is always visible;
        // items are added to its manager afterwards.
        additions.addContributionItem(toolbar, null);
        // Add the toolbar items
        toolbar.getToolBarManager().add(createLogin(serviceLocator));
        // Login and logout are both added unconditionally; any hiding of one of them depends on
        // the commands' own enablement or visibility, not on this factory.
        toolbar.getToolBarManager().add(createLogout(serviceLocator));
        toolbar.getToolBarManager().add(createSearch(serviceLocator));
        toolbar.getToolBarManager().add(createPublish(serviceLocator));
        toolbar.getToolBarManager().add(createPreferences(serviceLocator));
        toolbar.getToolBarManager().add(createSubs(serviceLocator));
        toolbar.getToolBarManager().add(createHelp(serviceLocator));
        // Administrator is added last and, like the other items, without any visibility check
        // here.
        toolbar.getToolBarManager().add(createAdministrator(serviceLocator));
    }
    
    /**
     * Creates the subscriptions item bound to the command "org.bratavia.annosys.commands.subsopen";
     * its id uses "commands" (plural), unlike the other command ids, and must match the declared
     * command exactly.
     */
    private CommandContributionItem createSubs(IServiceLocator serviceLocator) {
        return createCommandContributionItem(serviceLocator,
                TOOLBARITEM_SUBSCRIPTIONS, "org.bratavia.annosys.commands.subsopen",
                CommandContributionItem.STYLE_PUSH, Activator
                .getImageDescriptor(TOOLBARITEM_SUBSCRIPTIONS_ICON), Messages.getLabel("MainToolbarCommand", //$NON-NLS-1$
                        "Subscription"), //$NON-NLS-1$
                Messages.getHelp("MainToolbarCommand", "Subscription")); //$NON-NLS-1$

    }

    /**
     * Creates an contribution of the publish command.
     * 
     * @param serviceLocator
     *            The service locator.
     * @return The contribution item.
     */
    protected CommandContributionItem createPublish(
            final IServiceLocator serviceLocator) {
        // The publish item runs the preview command, not a command named publish, so the user sees
        // a preview before anything is published.
        return createCommandContributionItem(serviceLocator,
                TOOLBARITEM_PUBLISH, "org.bratavia.annosys.command.preview", //$NON-NLS-1$
                CommandContributionItem.STYLE_PUSH, Activator
                        .getImageDescriptor(TOOLBARITEM_PUBLISH_ICON),
                        Messages.getLabel("MainToolbarCommand", //$NON-NLS-1$
                        "Publish"), //$NON-NLS-1$
                        Messages.getHelp("MainToolbarCommand", //$NON-NLS-1$ 
                        "Publish")); //$NON-NLS-1$
    }

    /**
     * Creates an contribution of the preferences command.
     * 
     * @param serviceLocator
     *            The service locator.
     * @return The contribution item.
     */
    protected CommandContributionItem createPreferences(
            final IServiceLocator serviceLocator) {
        // Reuses the platform's standard preferences command instead of an application command.
        return createCommandContributionItem(serviceLocator,
                TOOLBARITEM_PREFERENCES,
                "org.eclipse.ui.window.preferences", CommandContributionItem.STYLE_PUSH, //$NON-NLS-1$
                        Activator.getImageDescriptor(TOOLBARITEM_PREFERENCES_ICON),
                        Messages.getLabel("MainToolbarCommand", //$NON-NLS-1$
                        "Preferences"), //$NON-NLS-1$
                        Messages.getHelp("MainToolbarCommand", //$NON-NLS-1$
                        "Preferences")); //$NON-NLS-1$

    }

    /**
     * Creates an contribution of the search command.
     * 
     * @param serviceLocator
     *            The service locator.
     * @return The contribution item.
     */
    protected CommandContributionItem createSearch(
            final IServiceLocator serviceLocator) {
        // Label and tooltip come from the "MainToolbarCommand" message group, keyed by the item
        // name.
        return createCommandContributionItem(serviceLocator,
                TOOLBARITEM_SEARCH, "org.bratavia.annosys.command.search", //$NON-NLS-1$
                CommandContributionItem.STYLE_PUSH, Activator
                .getImageDescriptor(TOOLBARITEM_SEARCH_ICON), Messages.getLabel("MainToolbarCommand", //$NON-NLS-1$
                        "Search"), //$NON-NLS-1$
                        Messages.getHelp("MainToolbarCommand", "Search")); //$NON-NLS-1$
    }

    /**
     * Creates an contribution of the login command
     * 
     * @param serviceLocator
     *            The service locator.
     * @return The contribution item.
     */
    protected CommandContributionItem createLogin(
            final IServiceLocator serviceLocator) {
        // The icon is looked up through Activator from the path resolved at class load.
        return createCommandContributionItem(serviceLocator,
                TOOLBARITEM_LOGIN, "org.bratavia.annosys.command.login", //$NON-NLS-1$
                CommandContributionItem.STYLE_PUSH, Activator
                .getImageDescriptor(TOOLBARITEM_LOGIN_ICON), Messages
                .getLabel("MainToolbarCommand", "Login"), //$NON-NLS-1$ //$NON-NLS-2$
                Messages.getHelp("MainToolbarCommand", "Login")); //$NON-NLS-1$ //$NON-NLS-2$

    }

    /**
     * Creates an contribution of the logout command
     * 
     * @param serviceLocator
     *            The service locator.
     * @return The contribution item.
     */
    protected CommandContributionItem createLogout(
            final IServiceLocator serviceLocator) {
        // Same pattern as login, bound to the logout command.
        return createCommandContributionItem(serviceLocator,
                TOOLBARITEM_LOGOUT, "org.bratavia.annosys.command.logout", //$NON-NLS-1$
                CommandContributionItem.STYLE_PUSH, Activator
                        .getImageDescriptor(TOOLBARITEM_LOGOUT_ICON), Messages
                .getLabel("MainToolbarCommand", "Logout"), //$NON-NLS-1$ //$NON-NLS-2$
                Messages
                        .getHelp("MainToolbarCommand", "Logout")); //$NON-NLS-1$ //$NON-NLS-2$

    }

    /**
     * Creates an contribution of the help command.
     * 
     * @param serviceLocator
     *            The service locator.
     * @return The contribution item.
     */
    protected CommandContributionItem createHelp(
            final IServiceLocator serviceLocator) {
        // Help item bound to the application's own help command.
        return createCommandContributionItem(serviceLocator,
                TOOLBARITEM_HELP, "org.bratavia.annosys.command.help", //$NON-NLS-1$
                CommandContributionItem.STYLE_PUSH, Activator
                        .getImageDescriptor(TOOLBARITEM_HELP_ICON), Messages
                .getLabel("MainToolbarCommand", "Help"), //$NON-NLS-1$ //$NON-NLS-2$
                Messages
                        .getHelp("MainToolbarCommand", "Help")); //$NON-NLS-1$ //$NON-NLS-2$

    }
    
    /**
     * Creates the administrator item; the command id must equal AdministratorHandler.commandId for
     * the handler to run.
     */
    protected CommandContributionItem createAdministrator(
            final IServiceLocator serviceLocator) {
        // The same label and help keys pattern is used, with the key "Administrator".
        return createCommandContributionItem(serviceLocator,
                TOOLBARITEM_ADMINISTRATOR, "org.bratavia.annosys.command.administrator", //$NON-NLS-1$
                CommandContributionItem.STYLE_PUSH, Activator
                .getImageDescriptor(TOOLBARITEM_ADMINISTRATOR_ICON),
                Messages.getLabel("MainToolbarCommand", "Administrator"), //$NON-NLS-1$ //$NON-NLS-2$
                        Messages.getHelp("MainToolbarCommand", "Administrator")); //$NON-NLS-1$ //$NON-NLS-2$

    }

    /**
     * Creates an command contribution items.
     * 
     * @param serviceLocator The service locator.
     * @param itemId The id for the command item.
     * @param commandId The id for the command.
     * @param style The item style.
     * @param icon The item icon.
     * @param label The item label.
     * @param tooltip The item tooltip.
     * @return CommandContributionItem
     */
    protected CommandContributionItem createCommandContributionItem(
            final IServiceLocator serviceLocator,
            final String itemId,
            final String commandId,
            final int style,
            final ImageDescriptor icon,
            final String label,
            final String tooltip) {
        // Shared builder for every toolbar item, so all items get the same text mode.
        CommandContributionItem result = null;
        // The item id and command id are passed separately: itemId identifies the toolbar slot,
        // commandId the command that is executed.
        CommandContributionItemParameter itemParameter =
                new CommandContributionItemParameter(serviceLocator, itemId,
                        commandId, style);
        // Label, tooltip and icon are set after construction because the parameter object exposes
        // them as public fields.
        itemParameter.label = label;
        itemParameter.tooltip = tooltip;
        itemParameter.icon = icon;
        result = new CommandContributionItem(itemParameter);
        // MODE_FORCE_TEXT shows the label next to the icon even in a toolbar, where by default
        // only the icon would be shown.
        result.setMode(CommandContributionItem.MODE_FORCE_TEXT);
        return result;
    }

}
