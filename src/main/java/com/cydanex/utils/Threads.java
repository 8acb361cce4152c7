/*
 * Supplies a thread factory that names each new thread with a fixed prefix and a counter starting
 * at 1, and gives every thread one priority.
 */
package com.cydanex.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class Threads {
    public static class ThreadFactory implements java.util.concurrent.ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private final int priority;

        public ThreadFactory(String namePrefix, int priority) {
            this.priority = priority;
            this.namePrefix = namePrefix;
        }
        
        public ThreadFactory(String namePrefix) {
            // Without an explicit priority, the priority of the thread constructing the factory is
            // used.
            this(namePrefix, Thread.currentThread().getPriority());
        }
        
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, namePrefix + threadNumber.getAndIncrement());

            t.setPriority(priority);
            return t;
        }
    }
}
