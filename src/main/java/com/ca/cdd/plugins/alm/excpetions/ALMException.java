/*
 * Unchecked exception for ALM failures, so callers need not declare it.
 */
package com.ca.cdd.plugins.alm.excpetions;

public class ALMException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	public ALMException() {
		super();
	}
	
	/**
	 * The reason is appended right after the period: ("test set", "TS1", " Not found.") gives
	 * "Failed to find item [TS1] of type [test set]. Not found."
	 */
	public ALMException(String itemType, String itemName, String reason) {
		super(String.format("Failed to find item [%s] of type [%s].%s", itemName, itemType, reason));
	}
	
	public ALMException(String message) {
		super(message);
	}
	
	public ALMException(String message, Throwable cause) {
		super(message, cause);
	}

}
