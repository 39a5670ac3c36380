package cn.talreren.dependency.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * <p>
 * Title: NamePrefixedThreadFactory
 * </p>
 * 
 * <p>
 * Description: Thread factory, it will name thread with prefix and number
 * </p>
 * 
 */
public class NamePrefixedThreadFactory implements ThreadFactory {

	private final AtomicInteger threadIndex = new AtomicInteger(0);
	private final String threadNamePrefix;

	public NamePrefixedThreadFactory(String threadNamePrefix) {
		this.threadNamePrefix = threadNamePrefix;
	}

	public Thread newThread(Runnable r) {
		// incrementAndGet keeps numbers unique when threads are created concurrently.
		return new Thread(r, threadNamePrefix + threadIndex.incrementAndGet());
	}

}
