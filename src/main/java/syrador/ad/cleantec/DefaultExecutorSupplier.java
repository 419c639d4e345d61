package syrador.ad.cleantec;

import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One shared pool for background work (the file uploads of EnviosWs), so sends run off the
 * calling thread without each starting its own thread.
 */
public class DefaultExecutorSupplier {

	private static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
	private static DefaultExecutorSupplier sInstance;

	private final ThreadPoolExecutor mForBackgroundTasks;

	public static synchronized DefaultExecutorSupplier getInstance() {
		if (sInstance == null) {
			sInstance = new DefaultExecutorSupplier();
		}
		return sInstance;
	}

	private DefaultExecutorSupplier() {
		ThreadFactory backgroundPriorityThreadFactory = new ThreadFactory() {
			private final AtomicInteger count = new AtomicInteger(1);

			@Override
			public Thread newThread(final Runnable r) {
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
						r.run();
					}
				}, "DefaultExecutorSupplier-" + count.getAndIncrement());
				return t;
			}
		};
		mForBackgroundTasks = new ThreadPoolExecutor(
				NUMBER_OF_CORES * 2,
				NUMBER_OF_CORES * 2,
				60L,
				TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(),
				backgroundPriorityThreadFactory);
	}

	public Executor forBackgroundTasks() {
		return mForBackgroundTasks;
	}
}
