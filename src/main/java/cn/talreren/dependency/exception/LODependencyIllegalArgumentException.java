/*
 * Reports an unacceptable argument as a checked LODependencyException, unlike the JDK's unchecked
 * IllegalArgumentException, so callers must catch or declare it.
 */
package cn.talreren.dependency.exception;

/**
 * 
 * <p>
 * Title: LODependencyIllegalArgumentException.java
 * </p>
 * 
 * <p>
 * Description: Illegal arguments exception
 * </p>
 * 
 */
public class LODependencyIllegalArgumentException extends LODependencyException {

	private static final long serialVersionUID = 1L;

	public LODependencyIllegalArgumentException() {
		super();
	}

	public LODependencyIllegalArgumentException(String message) {
		super(message);
	}

	public LODependencyIllegalArgumentException(Throwable throwable) {
		super(throwable);
	}

	public LODependencyIllegalArgumentException(String message, Throwable throwable) {
		super(message, throwable);
	}

}
