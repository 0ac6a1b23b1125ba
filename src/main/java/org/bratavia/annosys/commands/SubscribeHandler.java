/*
 * Subscribes the current user's agent to the record selected in a tree, keyed by the three parts
 * of the record's GUID, and refreshes the user profile navigator so the new subscription shows.
 */
package org.bratavia.annosys.commands;

import java.io.IOException;

import org.bratavia.annosys.message.MessageSystem;
import org.bratavia.annosys.message.Subscription;
import org.bratavia.annosys.message.SubscriptionType;
import org.bratavia.annosys.models.Agent;
import org.bratavia.annosys.models.AuthStoreException;
import org.bratavia.annosys.models.GUIDException;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.models.UserProfile;
import org.bratavia.annosys.views.UserProfileNavigator;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class SubscribeHandler extends AbstractHandler {
    /**
     * the commandId.
     */
    public static final String ID = "org.bratavia.annosys.command.subscribe";

    /**
     * {@inheritDoc}
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        try {
            // The checked lookup throws an ExecutionException when there is no menu selection. The
            // selection must be a tree selection whose first path starts with a Record, or the
            // casts fail.
            final ITreeSelection selection = (ITreeSelection) HandlerUtil.getActiveMenuSelectionChecked(event);
            final Record record = (Record) selection.getPaths()[0].getFirstSegment();
            final Subscription subscription = new Subscription();
            final Agent agent = UserProfile.getInstance().getAgent();
            // The subscription belongs to the agent's id and shows the record's scientific name as
            // its label.
            subscription.setSubscriberId(agent.getId());
            subscription.setDisplayName(
                    record.getScientificName()
            );
            // The GUID's authority, namespace and object id fill the institute, collection and
            // object id parts of the subscription.
            subscription.add(SubscriptionType.INSTITUTE, record.getRecordGUID().getAuthority());
            subscription.add(SubscriptionType.COLLECTION, record.getRecordGUID().getNamespace());
            subscription.add(SubscriptionType.OBJECTID, record.getRecordGUID().getObjectid());
            MessageSystem.getInstance().subscribe(subscription);
            final UserProfileNavigator navigator = (UserProfileNavigator)
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                            .getActivePage().findView("org.bratavia.annosys.views.userProfileNavigator");
            // The navigator is refreshed only when it is open in the active page; otherwise the
            // subscription is saved without a view update.
            if (navigator != null) {
                navigator.getCommonViewer().refresh();
            }
        } catch (IOException | GUIDException | AuthStoreException e) {
            // Subscription failures are passed on to the caller as an execution failure.
            throw new ExecutionException("Subscribing to the record failed", e);
        }

        return null;
    }
}
