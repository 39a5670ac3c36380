/*
 * Signals a version specification that cannot be accepted. As a subclass of LODependencyException
 * it is checked, and a handler for that common type also receives it.
 */
package cn.talreren.dependency.exception;

/**
 * 
 * <p>
 * Title: InvalidVersionSpecificationException.java
 * </p>
 * 
 * <p>
 * Description: Exception for invalid version specification
 * </p>
 * 
 */
public class InvalidVersionSpecificationException extends LODependencyException {

	private static final long serialVersionUID = 1L;

	public InvalidVersionSpecificationException() {
		super();
	}

	public InvalidVersionSpecificationException(String message) {
		super(message);
	}

	public InvalidVersionSpecificationException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Keeps the underlying cause alongside the message for the stack trace.
	 */
	public InvalidVersionSpecificationException(String message, Throwable throwable) {
		super(message, throwable);
	}

}
