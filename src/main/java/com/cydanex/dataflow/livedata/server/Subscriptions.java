package com.cydanex.dataflow.livedata.server;

import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.utils.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

// A simple structure to manage subscribed objects on any set of TypeDescriptors
public class Subscriptions<T>
{
    /**
     * Raised when an object is added twice or removed when absent.
     */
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
     * One entry per subscribed type, holding its handle and every subscribed object.
     */
    public static class Entry<T>
    {
        public final int handle;

        // All subscriptions for this TypeDescriptor
        public final Set<T> objects;

        /**
         * The handle is taken as a short, so handles above 32767 would wrap to negative values.
         */
        public Entry(short handle)
        {
            this.handle = handle;
            this.objects = new HashSet<T>();
        }
    }

    /**
     * An entry exists only while it has at least one object; the last removal deletes it.
     */
    private final Map<TypeDescriptor, Entry<T>> entries = new HashMap<TypeDescriptor, Entry<T>>();

    // The listeners on this subscription set, waiting for any events
    private final Set<ISubscriptionInfo> infoListeners = new HashSet<ISubscriptionInfo>();

    // This object returns locally unique handles, e.g. per set, and re-uses them if types are no longer subscribed for
    private final HandleSet handleSet = new HandleSet();

    // Add a subscription listener to this one
    public void addSubscriptionInfo(ISubscriptionInfo info)
    {
        infoListeners.add(info);
    }

    public void removeSubscriptionInfo(ISubscriptionInfo info)
    {
        infoListeners.remove(info);
    }

    // Add an object to the subscription list
    // The listeners are called on new subscriptions and when a type gets its first subscription
    public int addObject(TypeDescriptor td, T object) throws AlreadySet
    {
        // Does the entry need creating for this new type
        Entry<T> entry = entries.get(td);
        // The same object may subscribe to a type once; a repeat throws before any state changes.
        if (entry != null && entry.objects.contains(object))
            throw new AlreadySet(td);
        if (entry == null)
        {
            // Yes, a new handle is required for this type
            entry = new Entry<T>((short)handleSet.newHandle());
            // The handle is reserved only when the type has no entry yet, so all subscribers to a
            // type share one handle.
            entries.put(td, entry);
        }

        // Add the object so it may get live data too
        entry.objects.add(object);

        // Inform the events listeners, e.g. Live Data Servers
        for (ISubscriptionInfo info : infoListeners)
            info.addedSubscription(td, object.hashCode());
        
        // Is this the first subscription for this type
        if (entry.objects.size() == 1)
            for (ISubscriptionInfo info : infoListeners)
                info.someSubscriptions(td);

        // Returns the shared handle for the type, the same for every subscriber to it.
        return entry.handle;
    }

    public void removeObject(TypeDescriptor td, T object) throws NotSet
    {
        // 1. test if entry contains this object
        Entry<T> entry = entries.get(td);
        // Throws NotSet without changing anything if the type or the object is not subscribed.
        if (entry == null || !entry.objects.contains(object))
            throw new NotSet(td);
        
        // 2. remove the object
        entry.objects.remove(object);

        // Listeners get the removal before any noSubscriptions event for the same type.
        for (ISubscriptionInfo info : infoListeners)
            info.removedSubscription(td, object.hashCode());

        // Was this the last object for this type
        if (entry.objects.isEmpty())
        {
            // Yes, free the handle and remove the mapping
            handleSet.freeHandle(entry.handle);
            // The handle is freed before the entry is removed, so a later new type can reuse it.
            entries.remove(td);

            // Inform listeners
            for (ISubscriptionInfo info : infoListeners)
                info.noSubscriptions(td);
        }
    }

    // Get the entry for this type
    public Entry<T> getObjects(TypeDescriptor td)
    {
        // Returns null when the type has no subscribers.
        return entries.get(td);
    }

    // Remove the object from all entries
    public void removeAll(T object)
    {
        // 1. test all entries
        for (Iterator<Map.Entry<TypeDescriptor, Entry<T>>> i=entries.entrySet().iterator(); i.hasNext(); )
        {
            // Removal goes through the iterator because the map is changed while it is being
            // walked.
            Map.Entry<TypeDescriptor, Entry<T>> e = i.next();
            TypeDescriptor key = e.getKey();
            Entry<T> entry = e.getValue();

            // Remove the object from this entry
            if (entry.objects.remove(object))
            {
                for (ISubscriptionInfo info : infoListeners)
                    info.removedSubscription(key, object.hashCode());

                // Was this the last object for this type
                if (entry.objects.isEmpty())
                {
                    // Yes, free the handle and remove the mapping
                    handleSet.freeHandle(entry.handle);
                    // Removing through the map directly here would throw a
                    // ConcurrentModificationException on the next step.
                    i.remove();

                    // Inform listeners
                    for (ISubscriptionInfo info : infoListeners)
                        info.noSubscriptions(key);
                }
            }
        }
    }

    @Override
    public String toString()
    {
        if (entries.isEmpty())
            return "No subscriptions";
        
        // Simple loop over all entries
        String str = new String();
        // Starts true so the first entry gets no leading newline; later entries get one.
        boolean gotSome = true; // To not have a leading newline
        for (Map.Entry<TypeDescriptor, Entry<T>> e : entries.entrySet())
        {
            if (!gotSome)
                str += '\n';
            gotSome = false;

            TypeDescriptor key = e.getKey();
            Entry<T> entry = e.getValue();
            str += key + " (" + entry.handle + ")\n  " + StringUtils.merge(entry.objects, ",");
        }

        return str;
    }
}
