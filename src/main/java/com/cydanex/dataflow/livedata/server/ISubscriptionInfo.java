package com.cydanex.dataflow.livedata.server;

import com.cydanex.dataflow.protocol.TypeDescriptor;

// This receives updates when subscriptions change
public interface ISubscriptionInfo
{
    // Called when a type gets its first subscription
    public void someSubscriptions(TypeDescriptor at);
    
    // Called when a type has no subscriptions any more
    public void noSubscriptions(TypeDescriptor at);

    // A new subscription
    public void addedSubscription(TypeDescriptor at, int objectHash);

    // A subscription ended
    public void removedSubscription(TypeDescriptor at, int objectHash);
}
