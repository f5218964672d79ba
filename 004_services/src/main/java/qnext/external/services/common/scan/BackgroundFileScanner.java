package qnext.external.services.common.scan;

import com.qnext.filescan.BackgroundFileListener;
import com.qnext.filescan.FileEntry;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Watches folders in a background thread: each pass walks the roots, and reports to the listener
 * the files matching the pattern that were added, changed (by modification time) or removed since
 * the files it knew. The known files can be saved to a file and loaded back.
 */
public class BackgroundFileScanner
{
	/** Type of updateItem: the file is known as it is now */
	public static final int ITEM_ADDED = 1;
	/** Type of updateItem: the file is no longer known */
	public static final int ITEM_REMOVED = 2;

	private final String name;
	private final BackgroundFileListener listener;
	private final Pattern pattern;
	private final int priority;
	private final Set roots = new LinkedHashSet();
	/** Path to last modification time of the known files */
	private final Map known = new HashMap();
	private long delay = 0L;
	/**
	 * With the default interval of -1, the scanner makes a single pass unless setSchedule changes
	 * it.
	 */
	private long interval = -1L;
	private Thread thread;
	/**
	 * This is volatile so the scanning thread sees close without taking the lock. It is checked
	 * before each root and each file.
	 */
	private volatile boolean closed = false;

	/**
	 * @param name name of the scanning thread
	 * @param listener told of the changes found
	 * @param regex the names of the files watched
	 * @param priority priority of the scanning thread
	 */
	public BackgroundFileScanner(String name, BackgroundFileListener listener, String regex, int priority)
	{
		this.name = name;
		this.listener = listener;
		// An invalid regex throws here, in the constructor. The pattern must match the whole file
		// name, not the path.
		this.pattern = Pattern.compile(regex);
		this.priority = priority;
	}

	public synchronized void addRoot(File root)
	{
		roots.add(root);
	}

	public synchronized void addRoots(Collection files)
	{
		roots.addAll(files);
	}

	public synchronized void removeRoots(Collection files)
	{
		roots.removeAll(files);
	}

	/**
	 * @return the number of watched roots
	 */
	public synchronized int getFilterCount()
	{
		return roots.size();
	}

	/**
	 * @return the number of known files
	 */
	public synchronized int getItemCount()
	{
		return known.size();
	}

	/**
	 * @param delay time before the first pass
	 * @param interval time between passes; a negative one makes a single pass
	 */
	public synchronized void setSchedule(long delay, long interval)
	{
		this.delay = delay;
		this.interval = interval;
	}

	/**
	 * Records a change made by the owner, so that the next pass does not report it.
	 * @param type ITEM_ADDED or ITEM_REMOVED
	 */
	public synchronized void updateItem(File file, int type, Object metaData)
	{
		if (ITEM_REMOVED == type) {
			known.remove(file.getPath());
		} else {
			// The time recorded is the file's current one, 0 if it does not exist. A later pass
			// reports the file as changed only if its time differs from this.
			known.put(file.getPath(), Long.valueOf(file.lastModified()));
		}
	}

	/**
	 * Starts the passes in the background.
	 * @return false when already started or closed
	 */
	public synchronized boolean start()
	{
		// A scanner runs at most one thread, and once closed it cannot be started again.
		if (closed || null != thread) {
			return false;
		}
		thread = new Thread(name) {
			@Override
			public void run() {
				runPasses();
			}
		};
		// setPriority throws outside MIN_PRIORITY..MAX_PRIORITY, so the value is clamped. For
		// example, 0 becomes 1 and 12 becomes 10.
		thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
		// As a daemon, the thread does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		return true;
	}

	/**
	 * Stops the passes; a pass under way ends at its next file.
	 */
	public void close()
	{
		Thread running;
		synchronized (this) {
			closed = true;
			running = thread;
			// This wakes a pause waiting on this monitor, so the thread stops without waiting out
			// its delay.
			notifyAll();
		}
		// The scanning thread is not interrupted when it closes itself, for example from a
		// listener callback.
		if (null != running && running != Thread.currentThread()) {
			running.interrupt();
		}
	}

	/**
	 * Writes the known files, one "time path" line each.
	 */
	public synchronized boolean save(Object context, File file)
	{
		try {
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			try {
				for (Iterator itr = known.entrySet().iterator(); itr.hasNext();) {
					Map.Entry entry = (Map.Entry) itr.next();
					// The time is written first because paths may hold spaces. load splits each
					// line at the first space.
					out.write(entry.getValue() + " " + entry.getKey());
					out.newLine();
				}
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reads the known files that save wrote, adding them to those already known.
	 */
	public synchronized boolean load(Object context, File file)
	{
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				String line;
				while (null != (line = in.readLine())) {
					int space = line.indexOf(' ');
					// Lines with no space, or starting with one, are skipped. A bad number ends
					// the load with false and keeps the lines read before it.
					if (space > 0) {
						known.put(line.substring(space + 1), Long.valueOf(line.substring(0, space)));
					}
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public synchronized String toString()
	{
		return "BackgroundFileScanner " + name + ": roots=" + roots + "; items=" + known.size() + "; closed=" + closed;
	}

	private void runPasses()
	{
		// The delay applies only before the first pass; every later wait uses the interval. A wait
		// of zero or less means no pause.
		long wait = delay;
		while (false == closed) {
			if (wait > 0 && false == pause(wait)) {
				return;
			}
			scanPass();
			// The interval is read after every pass, so a setSchedule call takes effect at the
			// next wait.
			if (interval < 0) {
				return;
			}
			wait = interval;
		}
	}

	private synchronized boolean pause(long time)
	{
		// wait may return early, on a notify or a spurious wake-up, so the time left is measured
		// against a fixed end.
		long end = System.currentTimeMillis() + time;
		long left = time;
		while (false == closed && left > 0) {
			try {
				wait(left);
			} catch (InterruptedException e) {
				return false;
			}
			left = end - System.currentTimeMillis();
		}
		return false == closed;
	}

	/**
	 * One walk over the roots, reporting the differences to the known files.
	 */
	void scanPass()
	{
		List rootList;
		synchronized (this) {
			// Roots are copied under the lock so they can be added or removed while a walk is
			// under way.
			rootList = new ArrayList(roots);
		}
		listener.scanStarting();
		Map found = new HashMap();
		for (Iterator itr = rootList.iterator(); itr.hasNext() && false == closed;) {
			File root = (File) itr.next();
			listener.fileSetStarting(root.getPath());
			collect(root, found);
			listener.fileSetEnding(root.getPath());
		}
		// A pass cut short by close does not report, so known is never updated from a partial
		// walk. The listener still gets scanEnding.
		if (false == closed) {
			report(rootList, found);
		}
		listener.scanEnding();
	}

	private void collect(File file, Map found)
	{
		if (closed) {
			return;
		}
		if (file.isDirectory()) {
			// listFiles gives null for a folder that cannot be read. Its known files are then
			// missing from found and reported removed.
			File[] children = file.listFiles();
			if (null != children) {
				for (int i = 0; i < children.length; i++) {
					collect(children[i], found);
				}
			}
		} else if (file.isFile() && pattern.matcher(file.getName()).matches()) {
			found.put(file.getPath(), Long.valueOf(file.lastModified()));
		}
	}

	private void report(List rootList, Map found)
	{
		List added = new ArrayList();
		List changed = new ArrayList();
		List removed = new ArrayList();
		// The differences are worked out under the lock. Listeners are called after it is
		// released, so other threads are not held during the callbacks.
		synchronized (this) {
			for (Iterator itr = found.entrySet().iterator(); itr.hasNext();) {
				Map.Entry entry = (Map.Entry) itr.next();
				Object time = known.get(entry.getKey());
				if (null == time) {
					added.add(entry.getKey());
				} else if (false == time.equals(entry.getValue())) {
					changed.add(entry.getKey());
				}
			}
			for (Iterator itr = known.keySet().iterator(); itr.hasNext();) {
				String path = (String) itr.next();
				// Known paths outside the current roots are kept and not reported. Removing a root
				// therefore leaves its files known.
				if (false == found.containsKey(path) && isUnder(path, rootList)) {
					removed.add(path);
				}
			}
			for (Iterator itr = removed.iterator(); itr.hasNext();) {
				known.remove(itr.next());
			}
			// This runs after the removals and records the new times of both added and changed
			// files.
			known.putAll(found);
		}
		// Listeners are told of additions, then changes, then removals, each with null metadata.
		for (Iterator itr = added.iterator(); itr.hasNext();) {
			listener.fileAdded(new FileEntry(new File((String) itr.next()), null));
		}
		for (Iterator itr = changed.iterator(); itr.hasNext();) {
			listener.fileChanged(new FileEntry(new File((String) itr.next()), null));
		}
		for (Iterator itr = removed.iterator(); itr.hasNext();) {
			listener.fileRemoved(new FileEntry(new File((String) itr.next()), null));
		}
	}

	private static boolean isUnder(String path, List rootList)
	{
		for (Iterator itr = rootList.iterator(); itr.hasNext();) {
			String root = ((File) itr.next()).getPath();
			// The separator keeps root "/a/b" from claiming "/a/bc/x". A root that already ends in
			// one, such as "/", is used as is.
			if (path.equals(root) || path.startsWith(root.endsWith(File.separator) ? root : root + File.separator)) {
				return true;
			}
		}
		return false;
	}
}
