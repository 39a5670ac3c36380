package cn.talreren.dependency.exception;

/**
 * 
 * <p>
 * Title: DependencyLifecycleException.java
 * </p>
 * 
 * <p>
 * Description: Exception for dependency life cycle
 * </p>
 * 
 */
public class DependencyLifecycleException extends LODependencyException {

	private static final long serialVersionUID = 1L;

	public DependencyLifecycleException() {
		super();
	}

	public DependencyLifecycleException(String message) {
		super(message);
	}

	public DependencyLifecycleException(Throwable throwable) {
		super(throwable);
	}

	public DependencyLifecycleException(String message, Throwable throwable) {
		super(message, throwable);
	}

}
