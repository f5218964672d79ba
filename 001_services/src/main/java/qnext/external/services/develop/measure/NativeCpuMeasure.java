package qnext.external.services.develop.measure;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

/**
 * Time measures for the debug logs: CPU time of the current thread and wall-clock ticks.
 */
public final class NativeCpuMeasure
{
	private static final ThreadMXBean threads = ManagementFactory.getThreadMXBean();

	public NativeCpuMeasure()
	{
	}

	/**
	 * CPU time of the current thread in nanoseconds, or wall-clock nanoseconds when the JVM does
	 * not measure thread CPU time.
	 */
	public static long getCpuTick()
	{
		// The two sources count from different origins, so only differences taken in the same mode
		// mean anything.
		if(threads.isCurrentThreadCpuTimeSupported())
		{
			// Returns -1 when measuring CPU time is supported but switched off.
			return threads.getCurrentThreadCpuTime();
		}
		return System.nanoTime();
	}

	public static long currentTicksMillis()
	{
		return System.currentTimeMillis();
	}

	/**
	 * Same as getCpuTick.
	 */
	public static long a()
	{
		return getCpuTick();
	}
}
