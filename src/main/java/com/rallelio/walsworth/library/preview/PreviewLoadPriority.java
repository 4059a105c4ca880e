package com.rallelio.walsworth.library.preview;

import java.util.concurrent.atomic.AtomicLong;

/**
 * How urgently a cover's preview is wanted: first by reason, then newer requests before older ones.
 */
public class PreviewLoadPriority implements Comparable<PreviewLoadPriority> {
	public enum LoadReason {
		IN_VIEW
	}

	private final LoadReason _reason;
	private final long _sequence;

	private PreviewLoadPriority(LoadReason reason, long sequence) {
		_reason = reason;
		_sequence = sequence;
	}

	/** Negative when this one should load before the other. */
	@Override
	public int compareTo(PreviewLoadPriority other) {
		int byReason = _reason.compareTo(other._reason);
		return byReason != 0 ? byReason : Long.compare(other._sequence, _sequence);
	}

	/** Hands out priorities for one reason, each more urgent than the one before. */
	public static class PreviewLoadPriorityGenerator {
		private final LoadReason _reason;
		private final AtomicLong _sequence = new AtomicLong();

		public PreviewLoadPriorityGenerator(LoadReason reason) {
			_reason = reason;
		}

		public PreviewLoadPriority next() {
			return new PreviewLoadPriority(_reason, _sequence.incrementAndGet());
		}
	}
}
