/*
 * Holds an in-memory resource index for each user and answers searches over every user except the
 * one asking. The constructor reads a tab-separated export log for each of two fixed user ids,
 * turns each data line into a record keyed by its column headers, and registers a user only if
 * that file yields at least one record. searchResources gathers matching resources into one map
 * keyed by index UID, and searchCategories gathers the String values of the query key from
 * matching resources as UidKey entries. Failures in a file, a line or a user are logged and
 * skipped, so the rest still loads or is searched.
 */
package qnext.external.services.common.network.search;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.develop.logging.Debug.ErrorLevel;
import qnext.external.services.lib.data.resource2.AbstractResource;
import qnext.external.services.lib.data.resource2.DataException;
import qnext.external.services.lib.data.resource2.Resource;
import qnext.external.services.lib.data.resource2.UidFactory;
import qnext.external.services.lib.data.resource2.UidKey;
import qnext.external.services.lib.core.Uid;

/**
 * In-memory search over the resources of several users, loaded from the
 * per-user export log files.
 */
final class MultiUserSearch {

	private static final boolean verbose = false;

	private static final boolean enabledFlag = true;

	private static final boolean strict = false;

	private static final boolean trace = false;

	/**
	 * Prefix of the export log files, which are named
	 * <tt>MLExport_<i>USER_ID</i></tt><code>.log</code>; the property MLExportPath sets it.
	 */
	private static final String EXPORT_PATH_PREFIX = Debug.readProperty("MLExportPath", "\\\\server\\Resource\\Data\\Tests\\GlobalResource\\MLExport_");

	/**
	 * Lines starting with three hashes and a tab are skipped, both before the header line and
	 * among the records.
	 */
	private static final String HEADER_PREFIX = "###\t";

	/**
	 * Shared generator for the UIDs under which UserIndex stores resources, and for the nil UID
	 * used in category keys.
	 */
	private static final UidFactory converter = new UidFactory();

	/**
	 * Maps an Integer user id to its UserIndex in registration order, which is also the order in
	 * which searches visit users.
	 */
	private final Map usersById = new LinkedHashMap();

	public MultiUserSearch() {
		loadExport(100);
		loadExport(101);
	}

	/**
	 * A missing or unreadable file does not throw here: readExportFile logs the problem and
	 * returns an empty list, so that user is simply not registered.
	 */
	private void loadExport(int userId) {
		try {
			final List uids = new ExportLogReader()
					.readExportFile(new File(EXPORT_PATH_PREFIX + userId + ".log"));
			if (uids.size() > 0) {
				registerUser(userId);
				addResources(userId, uids);
			}
		} catch (final SearchException e) {
			Debug.logException(e, ErrorLevel.WARNING);
		}
	}

	/**
	 * Creates an empty index for the user
	 */
	void registerUser(int userId) {
		// The int key is boxed to Integer, which matches the Integer cast used when the searches
		// walk the keys. Registering a user a second time keeps the existing index and only logs
		// the attempt.
		if (null == usersById.get(userId)) {
			usersById.put(userId, new UserIndex());
		} else {
			Debug.printMessage("User already exists: " + userId,
					ErrorLevel.INFO, true);
		}
	}

	/**
	 * Registers the given resources for the user as a single bulk request
	 */
	public Set addResources(final int userId, final List data)
			throws SearchException {
		// Throws SearchException for an unregistered user; otherwise returns the UidPair set built
		// by UserIndex.register.
		return getUser(userId).register(data);
	}

	/**
	 * Removes the given UIDs as a single bulk request
	 */
	public Set removeResources(final int userId, final List data)
			throws SearchException {
		return getUser(userId).unregister(data);
	}

	/**
	 * Fails for an unknown user; the user's index is left unchanged.
	 */
	public void resetUser(final int userId) throws SearchException {
		getUser(userId).listUids();
	}

	/**
	 * Aggregates the matching resources of all users other than the given one
	 */
	public Map searchResources(final int userId, final SearchQuery query,
			final boolean asUidKey) throws SearchException {
		// Resource searches pass true to validate and category searches pass false; each UserIndex
		// checks the same flag again.
		if (false == query.validate(true)) {
			throw new SearchException("Invalid search query: " + query);
		}

		Debug.printLn("Search Start by: " + query);

		/**
		 * To throw exception if user does not exist
		 */
		getUser(userId);

		final Iterator allUsers = usersById.keySet().iterator();
		/**
		 * Aggregate search results
		 */
		final Map results = asUidKey ? new HashMap() : new LinkedHashMap();

		long totalResources = 0;

		while (allUsers.hasNext()) {

			final int testUserId = ((Integer) allUsers.next()).intValue();
			// The caller's own resources are left out, so a search by the only registered user
			// returns an empty map.
			if (userId != testUserId) {

				try {
					final UserIndex definitions = getUser(testUserId);

					// Counts every resource searched, matched or not, and is used only in the log
					// line below.
					totalResources += definitions.size();

					// The matches of all users go into one shared map keyed by index UID.
					definitions.collectMatches(query, results);
				} catch (final SearchException se) {
					Debug.logException(se, Debug.ErrorLevel.INFO);
				}
			}
		}

		Debug.printLn("Search End by: " + query + " returned resources: "
				+ results.size() + "; users: " + usersById.size()
				+ "; total resources: " + totalResources);

		return results;
	}

	/**
	 * The search by the categories of all users other than the given one
	 */
	public Set searchCategories(final int userId, final SearchQuery query,
			final boolean asUidKey) throws SearchException {
		if (false == query.validate(false)) {
			throw new SearchException("Invalid search query: " + query);
		}

		Debug.printLn("Search Start by: " + query);

		/**
		 * To throw exception if user does not exist
		 */
		getUser(userId);

		final Iterator allUsers = usersById.keySet().iterator();
		/**
		 * Aggregate search results
		 */
		final Set results = asUidKey ? new HashSet() : new LinkedHashSet();

		while (allUsers.hasNext()) {

			final int testUserId = ((Integer) allUsers.next()).intValue();
			if (userId != testUserId) {

				try {
					// The categories of all other users are merged into one set.
					getUser(testUserId).collectCategories(query, results);
				} catch (final SearchException se) {
					Debug.logException(se, Debug.ErrorLevel.INFO);
				}
			}
		}

		Debug.printLn("Search End by: " + query + " returned categories: "
				+ results.size());

		return results;
	}

	/**
	 * Every public operation looks users up here, and an unknown id becomes a SearchException that
	 * names the user.
	 */
	private final UserIndex getUser(final int user) throws SearchException {
		final UserIndex data = (UserIndex) usersById.get(user);
		if (null == data) {
			throw new SearchException("Invalid user: " + user);
		}
		return data;
	}

	/**
	 * Reads one export file into ExportRecord objects, one per data line, each with a fresh UID
	 * from the reader's own UidFactory.
	 */
	private static final class ExportLogReader {

		private final UidFactory converter = new UidFactory();

		/**
		 * Read all records from the single export file
		 * 
		 * @param exportFile
		 * @return the collection of entries read from the file
		 */
		private final List readExportFile(final File exportFile) {

			final List registered = new LinkedList();

			Scanner source = null;

			try {

				// Any failure while opening or reading, including a missing file, is caught by the
				// outer handler and logged as a warning, and the records read so far are returned.
				source = new Scanner(exportFile, "UTF-8");

				int line = 0;
				String firstLine = null;

				while (source.hasNextLine()) {

					line++;

					final String current = source.nextLine();

					// The first line without the prefix is taken as the column header.
					if (false == current.startsWith(HEADER_PREFIX)) {
						firstLine = current;
						break;
					}
				}

				/**
				 * Header required
				 */
				if (null == firstLine) {
					// Thrown when the file is empty or has only prefixed lines; the outer catch
					// logs it and an empty list is returned.
					throw new IOException("Cannot find header line: "
							+ exportFile);
				}

				/**
				 * Make assumption that all line in the export file conform to
				 * this header, then verify
				 */
				final String[] headers = firstLine.split("\t");

				while (source.hasNextLine()) {

					line++;

					try {
						final String next = source.nextLine();

						if (next.startsWith(HEADER_PREFIX)) {
							continue;
						}

						/**
						 * Each record is tab-separated entries corresponding to
						 * their respective headers
						 */
						final String[] values = next.split("\t", -1);

						// The split keeps trailing empty fields, so a line ending in tabs still
						// matches the header width. Example: with headers a, b and c, the line x
						// TAB TAB gives x, empty, empty and is accepted. A line with any other
						// field count is logged and skipped.
						if (values.length != headers.length) {
							Debug.printMessage("Invalid line " + line + ": "
									+ next, ErrorLevel.INFO, false);
						} else {

							// A DataException from putEntry drops only this line. Any other
							// failure is logged as a warning and reading goes on with the next
							// line.
							final Uid uid = converter.create();

							final ExportRecord current = new ExportRecord(uid);

							for (int v = 0; v < values.length; v++) {
								current.putEntry(headers[v], values[v]);
							}

							registered.add(current);
						}

					} catch (final DataException de) {
						/**
						 * The record is skipped
						 */
						Debug.logException(de, Debug.ErrorLevel.INFO);
					} catch (final Throwable t) {
						Debug.logException(t, Debug.ErrorLevel.WARNING);
					}
				}

			} catch (final Throwable t) {
				Debug.logException(t, Debug.ErrorLevel.WARNING);
			} finally {
				if (null != source) {
					source.close();
				}
			}

			return registered;
		}
	}

	/**
	 * Helper record class
	 */
	private static class ExportRecord extends AbstractResource {

		public ExportRecord(final Uid uid) {
			super(uid);
		}

		/**
		 * The override makes putEntry callable from ExportLogReader, which is in the same outer
		 * class.
		 */
		@Override
		protected void putEntry(final Object key, final Object value)
				throws DataException {
			super.putEntry(key, value);
		}
	}

	/**
	 * Resources of a single user by UID
	 */
	private static final class UserIndex {

		/**
		 * Keys are UIDs from the shared generator, not the resources' own UIDs, and values are the
		 * resources in registration order.
		 */
		private final Map resourcesByUid = new LinkedHashMap();

		Set register(final List uids) {

			final Set registered = new LinkedHashSet();

			final int size = uids.size();

			for (int i = 0; i < size; i++) {

				final Resource next = (Resource) uids.get(i);

				// containsValue scans every stored resource, so a bulk register takes time in
				// proportion to list size times index size. A resource that is already equal to a
				// stored one is skipped and not returned.
				if (resourcesByUid.containsValue(next)) {
					Debug.printMessage("Resource already registered: " + next,
							ErrorLevel.INFO, false);
				} else {

					final Uid uid = converter.create();

					// A non-null result from put means the generator gave a UID already in use.
					// The IllegalStateException then ends the request, and entries added earlier
					// from the same list stay registered.
					if (null != resourcesByUid.put(uid, next)) {
						throw new IllegalStateException(
								"Repated values into generator: " + uid);
					} else {
						// Each pair links the new index UID to the resource's own UID.
						registered.add(new UidPair(uid, next.getUid()));
					}
				}
			}

			return registered;
		}

		/**
		 * Takes index UIDs as returned by register, not the resources' own UIDs. It returns the
		 * UIDs actually removed and logs the ones it cannot find.
		 */
		Set unregister(final List data) {

			final int numUids = data.size();

			final Set uids = new LinkedHashSet(numUids);

			for (int i = 0; i < numUids; i++) {
				final Uid next = (Uid) data.get(i);

				final Resource record = (Resource) resourcesByUid.remove(next);

				if (null == record) {
					Debug.printMessage("Cannot find resource with UID: " + next,
							ErrorLevel.INFO, false);
				} else {
					uids.add(next);
				}
			}
			return uids;
		}

		Set listUids() {
			return new LinkedHashSet(resourcesByUid.keySet());
		}

		void collectMatches(final SearchQuery query, final Map results) {

			if (false == query.validate(true)) {
				throw new IllegalArgumentException("Invalid query: " + query);
			}

			final Iterator resources = resourcesByUid.entrySet().iterator();

			while (resources.hasNext()) {

				final Map.Entry entry = (Map.Entry) resources.next();

				final Resource next = (Resource) entry.getValue();

				if (query.matches(next)) {
					results.put(entry.getKey(), next);
				}
			}
		}

		void collectCategories(final SearchQuery query, final Set results) {

			if (false == query.validate(false)) {
				throw new IllegalArgumentException("Invalid query: " + query);
			}

			final Iterator resources = resourcesByUid.entrySet().iterator();

			final String key = query.getKey();

			while (resources.hasNext()) {

				final Resource next = (Resource) ((Map.Entry) resources.next())
						.getValue();

				final Object category = next.get(key);

				// Only String values of the query key count; resources without the key are skipped
				// without a log, and values of other types are logged.
				if (category instanceof String) {

					if (query.matches(next)) {

						// Every category key pairs the nil UID with the category text.
						final Uid uid = converter.nil();

						results.add(new UidKey(uid, (String) category));
					}

				} else if (null != category) {
					Debug.printMessage("Unsupported value type: " + category,
							ErrorLevel.INFO, false);
				}
			}
		}

		int size() {
			return resourcesByUid.size();
		}
	}
}
