package com.cydanex.asio;

/**
 * Common base class to keep track of the io service
 */
class IOObject {
	protected final IOService ioservice;
	/**
	 * The value is always capped at SocketHandler.MAX_PRIORITY by setDefaultPriority.
	 */
	private int priority; // use accessor to ensure correct value
	
	/** Construct with an io service
	 * 
	 * @param ioservice the io service that runs this object's operations
	 */
	IOObject(IOService ioservice, int priority) {
		this.ioservice = ioservice;
		setDefaultPriority(priority);
	}
	
	/** Construct with an io service
	 * 
	 * @param ioservice the io service that runs this object's operations
	 */
	IOObject(IOService ioservice) {
		this(ioservice,0);
	}
	
	public IOService getIOService() {
		return ioservice;
	}


	/** Get default priority for operations posted to the io service.
	 * 
	 * @return A priority up to SocketHandler.MAX_PRIORITY
	 */
	public final int getDefaultPriority() {
		return priority;
	}
	
	/** Set the default priority for operations posted to the io service.
	 * 
	 * @param priority values >= SocketHandler.MAX_PRIORITY are reduced to SocketHandler.MAX_PRIORITY
	 */
	public final void setDefaultPriority(int priority) {
		this.priority = Math.min(priority, SocketHandler.MAX_PRIORITY);
	}
}
