package daltetec.model.release;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import scanclient.model.AbstractVersionedEntity;
import scanclient.model.WNode;

/**
 * Tracks one release run of a node: how many items it expects, which item ids were released or
 * failed, and when it started and ended.
 */
public class NodeReleaseRun extends AbstractVersionedEntity
{
   
   private WNode releaseNode;
   
   private Object error;

    /**
     * Id of the node which is released in this run.
     */
    private long nodeId;

    /**
     * Total number of items to be released by this run.
     */
    private int itemsToRelease;

    /**
     * Timestamp when incremental release with this run was started.
     */
    private Timestamp releaseStartTime;

    /**
     * Timestamp when all {@link #itemsToRelease items} were released.
     */
    private Timestamp releaseEndTime;
    

    /**
     * True when the incremental release was finished for the node.
     */
    private boolean finished;

    /**
     * Number of attempts to do the part of incremental release in one batch.
     */
    private int attempts;

    /**
     * Collection of items which were released by the current run.
     */
    private Set<ItemRunEntry> releasedItems;

    /**
     * Collection of failed items from this run only.
     */
    private Set<ItemRunEntry> failedItems;

    /**
     * Id of the incremental release instance.
     */
    private long releaseInstanceId;

    /**
     * Construct persistent object.
     */
    NodeReleaseRun()
    {
    }

    /**
     * Construct new object used for incremental releases
     * 
     * @param node
     * @param itemsToRelease
     * @param releaseInstanceId
     */
    public NodeReleaseRun(WNode node, int itemsToRelease, long releaseInstanceId)
    {
       // node must not be null; only its id is kept in nodeId.
       this.releaseNode = node;
        error = null;

        this.nodeId = node.getId();
        this.itemsToRelease = itemsToRelease;
        this.releaseStartTime = new Timestamp(System.currentTimeMillis());
        // A run with nothing to release is finished at creation. Its end time matches the creation
        // time to within a millisecond or so.
        this.finished = itemsToRelease == 0;
        this.releaseEndTime = this.finished ? new Timestamp(System.currentTimeMillis()) : null;
        this.attempts = 0;
        // The expected count only sizes the set; it does not limit it.
        this.releasedItems = new HashSet<ItemRunEntry>(this.itemsToRelease);
        this.failedItems = new HashSet<ItemRunEntry>();
        this.releaseInstanceId = releaseInstanceId;
    }

    /**
     * @return the node
     */
    public WNode getReleaseNode()
    {
        return this.releaseNode;
    }
    
    /**
     * @param node the node to set
     */
    public void setReleaseNode(WNode node)
    {
        this.releaseNode = node;
    }


    /**
     * @return the nodeId
     */
    public long getNodeId()
    {
        return this.nodeId;
    }

    /**
     * @param nodeId the nodeId to set
     */
    private void setNodeId(final long nodeId)
    {
        this.nodeId = nodeId;
    }

    /**
     * @return the itemsToRelease
     */
    public int getItemsToRelease()
    {
        return this.itemsToRelease;
    }

    /**
     * @param itemsCount the itemsCount to set
     */
    private void setItemsToRelease(final int itemsCount)
    {
        this.itemsToRelease = itemsCount;
    }
    
    /**
     * @return the releaseStart
     */
    public Timestamp getReleaseStartTime()
    {
        return this.releaseStartTime;
    }

    /**
     * @param releaseStart the releaseStart to set
     */
    private void setReleaseStartTime(final Timestamp releaseStart)
    {
        this.releaseStartTime = releaseStart;
    }

    /**
     * @return the releaseEnd
     */
    Timestamp getReleaseEndTime()
    {
        return this.releaseEndTime;
    }

    /**
     * @param releaseEnd the releaseEnd to set
     */
    private void setReleaseEndTime(final Timestamp releaseEnd)
    {
        this.releaseEndTime = releaseEnd;
    }

    /**
     * @return the finished
     */
    public boolean isFinished()
    {
        return this.finished;
    }

    /**
     * @param finished the finished to set
     */
    private void setFinished(final boolean finished)
    {
        this.finished = finished;
    }
    
    /**
     * @param finished the finished to set
     */
    public void forceFinished(final boolean finished)
    {
    	 // Passing false also clears the end time, so an unfinished run never keeps an end time
    	 // from an earlier forced finish.
    	 this.finished = finished;
    	 this.releaseEndTime = this.finished ? new Timestamp(System.currentTimeMillis()) : null;
    }

    /**
     * @return the attempts
     */
    public int getAttempts()
    {
        return this.attempts;
    }

    /**
     * Increase the number of attempts by one.
     */
    public void increaseAttemptCount()
    {
        this.attempts++;
    }

    /**
     * @param attempts the attempts to set
     */
    private void setAttempts(final int attempts)
    {
        this.attempts = attempts;
    }

    /**
     * @return unmodifiable set of released items
     */
    public Set<ItemRunEntry> getBatchReleasedItems()
    {
        // Read-only view: later releases show through, but callers cannot add to the set.
        return Collections.unmodifiableSet(this.releasedItems);
    }

    /**
     * @return the releasedItems
     */
    private Set<ItemRunEntry> getReleasedItems()
    {
        return this.releasedItems;
    }

    /**
     * @param releasedItems the releasedItems to set
     */
    private void setReleasedItems(final Set<ItemRunEntry> releasedItems)
    {
        this.releasedItems = releasedItems;
    }

    /**
     * Increase current count of released items. If the current number of
     * released items is equal to {@link #itemsToRelease}, notifies about end of
     * the run as well.
     * 
     * @param node
     *            The released item.
     */
    public void itemReleaseFinished(WNode node)
    {
        // Entries compare by item id only. Releasing the same node twice keeps the first entry and
        // timestamp and does not raise the count.
        this.releasedItems.add(new ItemRunEntry(node));
        // Failed items do not count here. A run with failures finishes only after they are
        // cleared, retried and released, or through forceFinished. The test is equality, so once
        // the count is past itemsToRelease the end time is not set again.
        if (this.releasedItems.size() == this.itemsToRelease)
        {
            this.finished = true;
            this.releaseEndTime = new Timestamp(System.currentTimeMillis());
        }
    }

    /**
     * Add failed item to the set of failed items.
     * 
     * @param node
     *            The failed item.
     */
    public void itemReleaseFailed(WNode node)
    {
        // This does not remove the node from the released items. clearFailedItems is the only way
        // to empty this set.
        this.failedItems.add(new ItemRunEntry(node));
    }

    /**
     * @return True if the run contains some failed items.
     */
    public boolean hasFailedItems()
    {
        return !this.failedItems.isEmpty();
    }

    /**
     * @return true if there is more items to be released
     */
    boolean hasMoreItemsToRelease()
    {
        // A finished run, including a forced one, reports nothing left whatever the counts are.
        if (this.finished)
        {
            return false;
        }
        else
        {
            // Released and failed items both count as handled. For example, 10 to release with 6
            // released and 3 failed leaves 1.
            return this.itemsToRelease > this.releasedItems.size() + this.failedItems.size();
        }
    }
    
    public int getRemainingItemsToRelease() {
    	if (this.finished) {
    		return 0;
    	} else {
    		// Same count as hasMoreItemsToRelease, e.g. 10 - 6 - 3 = 1. The result is not clamped,
    		// so more handled items than expected gives a negative number.
    		return this.itemsToRelease - this.releasedItems.size() - this.failedItems.size();
    	}
    }

    /**
     * Clear failed items
     */
    public void clearFailedItems()
    {
        // Afterwards the cleared items count as remaining again.
        this.failedItems.clear();
    }

    /**
     * @return unmodifiable set of failed items
     */
    public Set<ItemRunEntry> getBatchFailedItems()
    {
        return Collections.unmodifiableSet(this.failedItems);
    }

    /**
     * @return the failedItems
     */
    private Set<ItemRunEntry> getFailedItems()
    {
        return this.failedItems;
    }

    /**
     * @param failedItems the failedItems to set
     */
    private void setFailedItems(final Set<ItemRunEntry> failedItems)
    {
        this.failedItems = failedItems;
    }

    /**
     * @return the releaseInstanceId
     */
    long getReleaseInstanceId()
    {
        return this.releaseInstanceId;
    }

    /**
     * @param releaseInstanceId the releaseInstanceId to set
     */
    private void setReleaseInstanceId(final long releaseInstanceId)
    {
        this.releaseInstanceId = releaseInstanceId;
    }

    public Object getError()
    {
       return this.error;
    }
    
    public void setError(Object error)
    {
       this.error = error;
    }

    /**
     * Equality and hash use only itemId. The timestamp records when the entry was first added.
     */
    static class ItemRunEntry
    {
        private long itemId;
        private Timestamp timestamp;

        ItemRunEntry()
        {
        }

        ItemRunEntry(final WNode node)
        {
            this.itemId = node.getId();
            this.timestamp = new Timestamp(System.currentTimeMillis());
        }

        /**
         * @return the itemId
         */
        private long getItemId()
        {
            return this.itemId;
        }

        /**
         * @param itemId the itemId to set
         */
        private void setItemId(final long itemId)
        {
            this.itemId = itemId;
        }

        /**
         * @return the timestamp
         */
        public Timestamp getTimestamp()
        {
            return this.timestamp;
        }

        /**
         * @param timestamp the timestamp to set
         */
        private void setTimestamp(final Timestamp timestamp)
        {
            this.timestamp = timestamp;
        }

        /*
         * @see Object#equals(Object)
         */
        @Override
        public boolean equals(final Object obj)
        {
            if (obj == null)
            {
                return false;
            }
            else
            {
                return ((ItemRunEntry) obj).itemId == this.itemId;
            }
        }

        /*
         * @see Object#hashCode()
         */
        @Override
        public int hashCode()
        {
            return Long.hashCode(this.itemId);
        }

    }

}
