package cn.talreren.dependency.exception;

/**
 * 
 * <p>
 * Title: LODependencyNotSupportException.java
 * </p>
 * 
 * <p>
 * Description: Exception for not supported operations
 * </p>
 * 
 */
public class LODependencyNotSupportException extends LODependencyException {

	private static final long serialVersionUID = 1L;

	public LODependencyNotSupportException() {
		super();
	}

	public LODependencyNotSupportException(String message) {
		super(message);
	}

	public LODependencyNotSupportException(Throwable throwable) {
		super(throwable);
	}

	public LODependencyNotSupportException(String message, Throwable throwable) {
		super(message, throwable);
	}

}
