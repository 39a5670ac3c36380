package cn.talreren.dependency.exception;

/**
 * 
 * <p>
 * Title: ChecksumException.java
 * </p>
 * 
 * <p>
 * Description: Checksum exception for local and remote jar checksum
 * </p>
 * 
 */
public class ChecksumException extends LODependencyException {

	private static final long serialVersionUID = 1L;

	public ChecksumException() {
		super();
	}

	public ChecksumException(String message) {
		super(message);
	}

	public ChecksumException(Throwable throwable) {
		super(throwable);
	}

	public ChecksumException(String message, Throwable throwable) {
		super(message, throwable);
	}

}
