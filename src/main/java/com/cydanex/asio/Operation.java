package com.cydanex.asio;

/**
 * Encapsulates an operation to be executed by the IOService's
 * servicing thread.
 */
abstract class Operation implements Comparable {
	private static long sequenceCounter = 0L;
	private final long sequence = ++sequenceCounter;
	private int priority = 0;
	private IOError error = IOError.OK;

	Operation() {
		// default priority
	}
	
	Operation(int priority) {
		this.priority = priority;
	}
	
	abstract void dispatch();

	/** Set the error 
	 * @param opError completion error
	 */
	final void setError(IOError opError) {
		this.error = opError;
	}
	
	/** Get the completion error
	 * @return completion error
	 */
	final IOError	getError() {
		return error;
	}
	
	/** Set the priority
	 * @param priority higher values execute first
	 */
	final void setPriority(int priority) {
		this.priority = priority;
	}

	/** Get the priority
	 * @return priority higher values execute first
	 */
	final int getPriority() {
		return priority;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object o) {
		Operation that = (Operation) o;
		Operation self = this;

		// Higher priority sorts first. For priorities 5 and 3 the difference is -2, so 5 comes out
		// of the queue first. Ties fall back to creation order.
		int difference = that.priority - self.priority;
		
		if (difference!=0)
			return difference;
		
		if (self.sequence < that.sequence) {
			return -1;
		} else if (self.sequence > that.sequence) {
			return 1;
		} else {
			return 0;
		}
	}
}
