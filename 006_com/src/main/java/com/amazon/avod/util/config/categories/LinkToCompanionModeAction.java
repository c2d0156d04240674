package com.amazon.avod.util.config.categories;

import com.amazon.avod.core.Item;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A {@link LinkAction} which when clicked will launch the companion mode for the associated Item.
 */
public class LinkToCompanionModeAction extends LinkActionBase
{
    private final Item mItem;
    private final RemoteDeviceKey mRemoteDeviceKey;

    /**
     * Both arguments must be non-null. The item is checked first, so if both are null the
     * exception comes from itemToPlayback.
     */
    public LinkToCompanionModeAction(@Nonnull final RemoteDeviceKey remoteDeviceKey,
                                     @Nonnull final Item itemToPlayback)
    {
        mItem = Preconditions.checkNotNull(itemToPlayback);
        mRemoteDeviceKey = Preconditions.checkNotNull(remoteDeviceKey);
    }

    @Override
    public LinkActionType getType()
    {
        // Constant type. The device key and the item are final, so both stay fixed for the life of
        // this action.
        return LinkActionType.LAUNCH_COMPANION_MODE;
    }

    /**
     * Get the remote device key to initiate companion mode.
     */
    @Nonnull
    public RemoteDeviceKey getRemoteDeviceKey()
    {
        return mRemoteDeviceKey;
    }

    /**
     * @return The item that this action is associated with.
     */
    @Nonnull
    public Item getItem()
    {
        return mItem;
    }
}
