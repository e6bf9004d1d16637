package rx;

import rx.internal.util.SubscriptionList;

public abstract class Subscriber<T> implements Observer<T>, Subscription {

	private final SubscriptionList a;
	private final Subscriber<?> n;

	/**
	 * Holds the current requested amount. If no request has been set, this holds {@code Long.MIN_VALUE}.
	 */
	private long p = Long.MIN_VALUE;

	private Producer o;

	protected Subscriber() {
		this(null, false);
	}

	protected Subscriber(final Subscriber<?> parent) {
		this(parent, true);
	}

	/**
	 * Construct a new subscriber that optionally chains subscriptions.
	 * @param parent the parent subscriber
	 * @param shareSubscriptions if {@code true}, the subscription tracking will use the subscription list of the parent
	 * 							 subscriber, otherwise create a new subscription list.
	 */
	protected Subscriber(final Subscriber<?> parent, final boolean shareSubscriptions) {
		this.n = parent;
		// A missing parent always gets a new list, even when sharing is asked for.
		this.a = (shareSubscriptions && parent != null) ? parent.a : new SubscriptionList();
	}

	/**
	 * Only called from h while holding this lock. Two non-negative amounts whose sum wraps
	 * negative clamp to Long.MAX_VALUE, e.g. Long.MAX_VALUE plus 1 gives Long.MAX_VALUE.
	 */
	private void f(long amount) {
		if (p == Long.MIN_VALUE) {
			// if not set then we take the new value directly
			p = amount;
		} else {
			final long total = p + amount;
			// check if we overflowed
			if (total < 0L) {
				p = Long.MAX_VALUE;
			} else {
				p = total;
			}
		}
	}

	@Override
	public final boolean a() {
		return a.a();
	}

	@Override
	public final void b() {
		a.b();
	}

	public final void e(final Subscription subscription) {
		a.c(subscription);
	}

	public void g() {
	}

	/**
	 * Zero is allowed. Before a producer is set, h(0) changes p from Long.MIN_VALUE to 0, so i
	 * then passes 0 to the producer instead of handing it to the parent.
	 */
	protected final void h(final long amount) {
		if (amount < 0L) {
			throw new IllegalArgumentException("number requested cannot be negative: " + amount);
		}
		Producer producer = null;
		synchronized (this) {
			if (this.o == null) {
				f(amount);
			} else {
				producer = this.o;
			}
		}
		if (producer != null) {
			// after releasing the lock
			producer.a(amount);
		}
	}

	public void i(final Producer producer) {
		final long toRequest;
		final boolean setProducer;
		synchronized (this) {
			final long requestedIncludingChildren = p;
			o = producer;
			// Hands the producer to the parent only when both a parent exists and h was never
			// called.
			if (n != null && requestedIncludingChildren == Long.MIN_VALUE) {
				setProducer = true;
			} else {
				setProducer = false;
			}
			toRequest = requestedIncludingChildren;
		}
		// do after releasing lock
		if (setProducer) {
			// nothing has been requested yet, so hand the producer to the parent
			n.i(producer);
		} else {
			// we execute the request with whatever has been requested (or Long.MAX_VALUE)
			if (toRequest == Long.MIN_VALUE) {
				producer.a(Long.MAX_VALUE);
			} else {
				producer.a(toRequest);
			}
		}
	}
}
