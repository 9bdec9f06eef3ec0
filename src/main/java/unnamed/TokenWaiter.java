/*
 * Coordinates token refetches for each token type: getInstance keeps one shared waiter per type
 * value. The notified flag, guarded by a ReentrantLock, starts out true. The first await claims
 * the fetch by clearing the flag and returns true. Later await calls block on the condition for up
 * to 10 s, set the flag back to true and return false. notifyWaiters sets the flag and wakes every
 * waiter, and waitForNotify lets the fetching caller block until that happens.
 */
package unnamed;

import android.util.SparseArray;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class TokenWaiter {
	private static final String TAG = TokenWaiter.class.getSimpleName();
	private volatile boolean notified = true;
	private final Lock lock = new ReentrantLock();
	private final Condition condition = this.lock.newCondition();
	/**
	 * getInstance synchronizes on this map itself, so concurrent first calls for one type all get
	 * the same waiter.
	 */
	private static SparseArray<TokenWaiter> waiters = new SparseArray();
	private byte type;

	private TokenWaiter() {
	}

	public static TokenWaiter getInstance(
			WXType.WXAppTokenType tokenType) {
		TokenWaiter waiter = null;
		synchronized (waiters) {
			waiter = waiters.get(tokenType.getValue());
			if (waiter == null) {
				waiter = new TokenWaiter();
				waiter.setType((byte) tokenType.getValue());
				waiters.put(tokenType.getValue(), waiter);
			}
		}
		return waiter;
	}

	protected void setType(byte type) {
		this.type = type;
	}

	protected void notifyWaiters() throws InterruptedException {
		this.lock.lock();
		try {
			Logger.d(TAG, "doNotifyAll");
			this.notified = true;
			this.condition.signalAll();
		} finally {
			this.lock.unlock();
		}
	}

	protected boolean await() throws InterruptedException {
		this.lock.lock();
		try {
			if (!this.notified) {
				if (IMChannel.a_3) {
					Logger.d(TAG, "await false " + this.type);
				}
				this.condition.await(10L, TimeUnit.SECONDS);
				// The flag is reset here even after a timeout, so a notify that never comes cannot
				// block the type for good: the next await claims a new fetch.
				this.notified = true;
				return false;
			}

			Logger.d(TAG, "await true " + this.type);
			this.notified = false;
			return true;
		} finally {
			this.lock.unlock();
		}
	}

	protected void waitForNotify() throws InterruptedException {
		this.lock.lock();
		try {
			// Returns at once if the notify already happened, such as when the fetch callback ran
			// before this call.
			if (!this.notified) {
				Logger.d(TAG, "waitForNotify");
				this.condition.await(10L, TimeUnit.SECONDS);
			}
		} finally {
			this.lock.unlock();
		}
	}
}
