/*
 * Decodes preview images on the background executor in priority order and posts each bitmap to its
 * callback on the UI thread. Each loadPreview call adds one request to the shared priority queue
 * and submits one task. A task polls whichever request ranks first, so the order follows priority
 * while tasks and requests stay one to one. A failed decode is logged and its callback is skipped.
 */
package com.rallelio.walsworth.library.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.rallelio.walsworth.debug.log.DpsLog;
import com.rallelio.walsworth.debug.log.DpsLogCategory;
import com.rallelio.walsworth.utils.concurrent.BackgroundExecutor;
import com.rallelio.walsworth.utils.concurrent.ThreadUtils;

import java.util.concurrent.PriorityBlockingQueue;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Decodes folio preview images (file uris) on the background executor, the most urgent waiting
 * request first, and hands each bitmap to its callback on the UI thread.
 */
@Singleton
public class FolioPreviewProvider {
	public interface Callback {
		void onPreviewLoaded(Uri uri, Bitmap bitmap);
	}

	private final PriorityBlockingQueue<Request> _queue = new PriorityBlockingQueue<Request>();
	private final BackgroundExecutor _executor;
	private final ThreadUtils _threadUtils;

	@Inject
	public FolioPreviewProvider(BackgroundExecutor executor, ThreadUtils threadUtils) {
		_executor = executor;
		_threadUtils = threadUtils;
	}

	/** The callback is not called when the image cannot be decoded. */
	public void loadPreview(Uri uri, PreviewLoadPriority priority, Callback callback) {
		_queue.add(new Request(uri, priority, callback));
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				// This takes the head of the queue, not the request just added, so a more urgent
				// later request can overtake earlier ones; with one task per request, none is left
				// behind.
				Request request = _queue.poll();
				if (request != null) {
					request.load();
				}
			}
		});
	}

	private class Request implements Comparable<Request> {
		private final Uri _uri;
		private final PreviewLoadPriority _priority;
		private final Callback _callback;

		Request(Uri uri, PreviewLoadPriority priority, Callback callback) {
			_uri = uri;
			_priority = priority;
			_callback = callback;
		}

		@Override
		public int compareTo(Request other) {
			// The queue's head is its least element. So the request that compares lowest loads
			// first, which by PreviewLoadPriority is the newest request of the most urgent reason.
			return _priority.compareTo(other._priority);
		}

		void load() {
			final Bitmap bitmap = BitmapFactory.decodeFile(_uri.getPath());
			if (bitmap == null) {
				DpsLog.w(DpsLogCategory.LIBRARY, "could not decode preview %s", _uri);
				return;
			}
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_callback.onPreviewLoaded(_uri, bitmap);
				}
			});
		}
	}
}
