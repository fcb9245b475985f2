package com.ibm.amit.situationManager.runtimeData.jdbc;

import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskHandle;

/**
 * A logical ITaskHandle implementation, which wraps a physical handle with its unique Id.
 */
public class IdentifiableTaskHandle implements ITaskHandle
{
    /**
     * Kept at 0 so serialized handles stay compatible with this class.
     */
    public static final long serialVersionUID = 0;

    /**
     * Unique id of this handle.
     */
    private long id;
    /**
     * The target task handle wrapped by this.
     */
    private ITaskHandle handle;

    /**
     * Package-private, so only classes in this jdbc package can create handles and assign their
     * ids.
     */
    IdentifiableTaskHandle(long id, ITaskHandle handle)
    {
        this.id = id;
        this.handle = handle;
    }

    public ITaskHandle getHandle()
    {
        return this.handle;
    }

    public long getId()
    {
        return this.id;
    }
}
