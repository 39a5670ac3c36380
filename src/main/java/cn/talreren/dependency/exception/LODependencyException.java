/*
 * Common checked base for this package's exceptions; each constructor hands its message and cause
 * straight to Exception.
 */
package cn.talreren.dependency.exception;

/**
 * 
 * <p>Title: LODependencyException.java</p>
 *
 * <p>Description: Common exception.</p>
 *
 */
public class LODependencyException extends Exception {

	private static final long serialVersionUID = 1L;

	public LODependencyException() {
		super();
	}

	public LODependencyException(String message) {
		super(message);
	}

	public LODependencyException(Throwable throwable) {
		super(throwable);
	}

	public LODependencyException(String message, Throwable throwable) {
		super(message, throwable);
	}

}
