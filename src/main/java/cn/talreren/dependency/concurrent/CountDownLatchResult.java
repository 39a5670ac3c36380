/*
 * Tracks a fixed number of tasks: each task calls countDown when it finishes and may record a
 * failure with addException, while a coordinating thread blocks in await. getState reads the latch
 * count and the recorded failures together to report progress.
 */
package cn.talreren.dependency.concurrent;

import cn.talreren.dependency.exception.LODependencyException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 
 * <p>
 * Title: CountDownLatchResult
 * </p>
 * 
 * <p>
 * Description: CountDownLatch for runablel tasks
 * </p>
 * 
 */
public class CountDownLatchResult {

	private CountDownLatch totalLatch;
	private List<LODependencyException> exceptionList;
	/**
	 * Keeps the starting count, since the latch's own count falls to zero as tasks finish.
	 */
	private int total;

	public CountDownLatchResult(int count) {
		totalLatch = new CountDownLatch(count);
		// Worker threads call addException concurrently, so the list is synchronized.
		exceptionList = Collections.synchronizedList(new ArrayList<LODependencyException>());
		total = count;
	}

	public void countDown() {
		totalLatch.countDown();
	}

	public void await() throws InterruptedException {
		totalLatch.await();
	}

	/**
	 * Returns false when the timeout passes before the count reaches zero.
	 */
	public boolean await(long timeout, TimeUnit unit)
			throws InterruptedException {
		return totalLatch.await(timeout, unit);
	}

	public List<LODependencyException> getExceptionList() {
		return exceptionList;
	}

	public void addException(LODependencyException exception) {
		exceptionList.add(exception);
	}

	public LODependencyException getException(int index) {
		return exceptionList.get(index);
	}

	/**
	 * Example: with a total of 3 and a count of 0, one recorded exception gives FAIL and none
	 * gives SUCCESS. With a count of 1 the result stays PROCESSING, whatever has been recorded.
	 */
	public State getState() {
		if (totalLatch.getCount() == 0) {
			if (exceptionList.size() == 0) {
				return State.SUCCESS;
			} else {
				return State.FAIL;
			}
		} else {
			return State.PROCESSING;
		}
	}

	public int getTotal() {
		return total;
	}

	public long getCount() {
		return totalLatch.getCount();
	}

	public enum State {
		SUCCESS, PROCESSING, FAIL
	}

}
