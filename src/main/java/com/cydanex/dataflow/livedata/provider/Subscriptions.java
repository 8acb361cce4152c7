/*
 * Keeps at most one live data listener per TypeDescriptor. It guards adds and removes with checked
 * exceptions, so a double subscribe or a stray unsubscribe is reported to the caller and not
 * silently ignored. It has no locking, so callers that share it across threads must synchronise
 * themselves.
 */
package com.cydanex.dataflow.livedata.provider;

import com.cydanex.dataflow.protocol.TypeDescriptor;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// A simple structure to manage listeners on any set of TypeDescriptors
public class Subscriptions
{
    public static class SubscriptionException extends Exception
    {
        public SubscriptionException()
        {
            super();
        }
        public SubscriptionException(String msg)
        {
            super(msg);
        }
    }

    public static class AlreadySet extends SubscriptionException
    {
        public AlreadySet(TypeDescriptor td)
        {
            super("Subscription already set: " + td);
        }
    }

    public static class NotSet extends SubscriptionException
    {
        public NotSet(TypeDescriptor td)
        {
            super("Subscription not set: " + td);
        }
    }

    /**
     * The key set of this map is the current set of subscriptions, and the value is the single
     * listener that receives data for that key.
     */
    private Map<TypeDescriptor, ILiveDataListener> listeners = new HashMap<TypeDescriptor, ILiveDataListener>();

    public void setListener(TypeDescriptor td, ILiveDataListener listener) throws AlreadySet
    {
        // The check uses containsKey rather than get, so a key stored with a null listener still
        // counts as set.
        if (listeners.containsKey(td))
            throw new AlreadySet(td);

        listeners.put(td, listener);
    }

    public void clearListener(TypeDescriptor td) throws NotSet
    {
        // remove returns the old listener, so a missing key and a key mapped to null both end in
        // NotSet.
        if (listeners.remove(td) == null)
            throw new NotSet(td);
    }

    public ILiveDataListener getListener(TypeDescriptor td)
    {
        return listeners.get(td);
    }

    // Get the current set
    public Set<TypeDescriptor> getSubscriptions()
    {
        // This is the map's live key view, so removing from it drops the subscription, and it
        // changes whenever listeners are set or cleared.
        return listeners.keySet();
    }

    public void clear()
    {
        listeners.clear();
    }

    public boolean isEmpty()
    {
        return listeners.isEmpty();
    }
}
