/*
 * Turns three existing categories and a chain of names into three lists of parent uids holding 1,
 * 2 and 3 uids. First it finds or creates the child names[0] under existings[2]. It then searches
 * the names[1] children under the entries found so far, plus existings[1]. Last it searches the
 * names[2] children under the resulting entries, plus existings[0]. Each search borrows one
 * prepared statement from a QueryStatement pool and returns it in a finally block. Chains not
 * found are created through the store and linked with the CategoryLinker, and a false link result
 * aborts the whole build with a RuntimeException.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import qnext.external.services.lib.core.Uid;
import qnext.external.services.lib.data.pool.ResourcePool;
import qnext.external.services.lib.data.resource2.Entity;

/* Resolves (or creates) the category chains of a resource and collects its parent uids */
class CategoriesBuilder {

	/**
	 * Callback that attaches a newly created entry under parentId; the builder treats false as a
	 * fatal failure.
	 */
	interface CategoryLinker {
		boolean isLinked(Entity entry, Uid parentId) throws SQLException;
	}

	// store callbacks
	private final ResourceStore store;
	private final CategoryLinker parentFinder;
	
	// statements
	private final QueryStatement childQuery;
	private final QueryStatement siblingQuery;
	private final QueryStatement rootQuery;
	
	/**
	 * The three pools bind one, two or three parent uids followed by a name; the collect methods
	 * pick the pool by how many parent entries they receive.
	 */
	CategoriesBuilder(Connection pconn, ResourceStore pstore, CategoryLinker linker) {
		store = pstore;
		parentFinder = linker;
		childQuery = new QueryStatement(pconn, pstore, CacheSchema.SELECT_CHILD_BY_NAME_SQL);
		siblingQuery = new QueryStatement(pconn, pstore, CacheSchema.SELECT_TWO_PARENTS_SQL);
		rootQuery = new QueryStatement(pconn, pstore, CacheSchema.SELECT_THREE_PARENTS_SQL);
	}

	/* Returns the three lists of parent uids (sizes 1, 2 and 3); the uids are also added to the given set if not null */
	Object[] buildParentUids(final Entity[] existings, final String[] names, final Set preferred_uids) throws SQLException, RuntimeException {

		final List root_uids = new ArrayList(3);
		final List lake_uids = new ArrayList(2);
		final List sea_uids = new ArrayList(1);
		List existing_entries = new ArrayList();
		
		// Fills root_uids, and puts the found child into existing_entries only when it already
		// existed, so the next search also runs under it.
		resolveCategory(existings[2], names, root_uids, existing_entries);

		existing_entries.add(existings[1]);
		
		List parents3 = new ArrayList();
		// Found names[1] entries go to parents3; uids at depth 4 land in root_uids and uids at
		// depth 1 land in lake_uids.
		collectSiblings(existing_entries, names, parents3, root_uids, lake_uids);

		parents3.add(existings[0]);

		new ArrayList();
		// Here the depth-5 uids go to root_uids, the depth-2 uids to lake_uids and the depth-0
		// uids to sea_uids.
		collectDeeper(parents3, names, root_uids, lake_uids, sea_uids);
					
		// Any mix of found and created chains must end with exactly 3, 2 and 1 uids; otherwise
		// nothing is added to preferred_uids.
		if ((3 != root_uids.size()) || (2 != lake_uids.size()) || (1 != sea_uids.size())) {
			throw new RuntimeException("CategoriesBuilder failed - could not build properly the parents-uids");
		}

		if (null != preferred_uids) {
			preferred_uids.addAll(sea_uids);
			preferred_uids.addAll(lake_uids);
			preferred_uids.addAll(root_uids);
		}

		// The order is sea, lake, root, so the list sizes in the array are 1, 2, 3.
		return new Object[] { sea_uids, lake_uids, root_uids };

	}

	// Looks up the child named names[0]; if missing, the whole chain of names is created under the category
	private void resolveCategory(Entity category, String[] names, List root_uids, List root_list) throws SQLException, RuntimeException {
		
		boolean value_ok = false;
		// The statement is released in the finally block so it returns to the pool even when the
		// query throws.
		final PreparedStatement rps = childQuery.acquire();
		try {
			rps.setString(1, category.getUid().toString());
			rps.setString(2, names[0]);
			final ResultSet rs = rps.executeQuery();
			
			if (rs.next()) {
				value_ok = true;
				long value_long = rs.getLong(1);
				int value_deep = rs.getInt(2);
				Entity stored_entry = store.createResourceWithUid(value_long, names[0], value_deep);
				root_uids.add(stored_entry.getUid());
				root_list.add(stored_entry);
			}

			rs.close();

		} finally {
			childQuery.release(rps);
		}
		
		if (!value_ok) {
			// The base depth for the new chain; for example, -8 becomes 2.
			int cat3_row = ((ResourceStore.CategoryResource)category).getDepth();
			if (0 > cat3_row) {
				cat3_row += 10; // negative depths are offset by 10
			}
			Uid parent = category.getUid();

			Entity temp;
			for (int cpt = 0; cpt < names.length; cpt++) {
				// Depths rise by one per name; with base 2, names[0..2] get depths 3, 4 and 5.
				temp = store.createResourceNamed(names[cpt], cat3_row + 1 + cpt);
				if (false == parentFinder.isLinked(temp, parent)) {
					throw new RuntimeException("CategoriesBuilder failed - could not handle the new found category (" + names[cpt] + ')');
				}
				root_uids.add(temp.getUid());
				// Each created name becomes the parent of the next one, forming a single chain.
				parent = temp.getUid();
			}
		}
		
	}
	
	// entries holds one or two categories; found children named names[1] go to 'lakes',
	// their uids to 'seas' (depth 4) or 'rivers' (depth 1); missing chains are created
	private void collectSiblings(final List entries, final String[] names, final List lakes, final List seas, final List rivers) throws SQLException, RuntimeException {

		boolean rivers_ok = false;
		boolean seas_ok = true;
		final int cat_counter = entries.size();
		ResourcePool template;
		// With one parent the childQuery is used; two parents need the siblingQuery and require a
		// depth-4 hit before the depth-3 creation is skipped.
		switch(cat_counter) {
		case 1:
			template = childQuery;
			break;
		case 2:
			template = siblingQuery;
			seas_ok = false;
			break;
		default:
			throw new IllegalArgumentException();
		}

		final PreparedStatement rps = (PreparedStatement)template.acquire();
		try {
			Entity browsed;
			for (int cpt = 0; cpt < cat_counter;  cpt++) {
				browsed = (Entity)entries.get(cpt);
				// Parent uids fill placeholders 1..n in list order, and the name goes to
				// placeholder n+1.
				rps.setString(1 + cpt, browsed.getUid().toString());
			}
			rps.setString(1 + cat_counter, names[1]);
			
			final ResultSet found = rps.executeQuery();
			long value_long;
			int value_deep;
			Entity entry;
			while(found.next()) {
				value_long = found.getLong(1);
				value_deep = found.getInt(2);
				entry = store.createResourceWithUid(value_long, names[1], value_deep);
				// Rows at any other depth are still added to lakes but contribute no uid.
				if (4 == value_deep) {
					seas_ok = true;
					seas.add(entry.getUid());
				} else if (1 == value_deep) {
					rivers_ok = true;
					rivers.add(entry.getUid());
				}
				lakes.add(entry);
			}
			found.close();
		} finally {
			template.release(rps);
		}

		// Create the chains that were not found in the database
		for (int catcpt = 0; catcpt < entries.size(); catcpt++) {
			Entity cat = (Entity)entries.get(catcpt);
			int cat_id = ((ResourceStore.CategoryResource)cat).getDepth();
			if (0 > cat_id) {
				cat_id += 10; // negative depths are offset by 10
			}
			List master_list;
			// A depth-3 parent feeds seas and any other depth feeds rivers; creation is skipped
			// when the query already filled that list.
			if (3 == cat_id) {
				master_list = seas;
				if (seas_ok) {
					continue; // already found
				}
			} else {
				master_list = rivers;
				if (rivers_ok) {
					continue; // already found
				}
			}
			Entity temp;
			Uid parent = cat.getUid();
			for (int cpt = 1; cpt < names.length; cpt++) {
				// names[1] gets depth cat_id+1; for example, cat_id 0 gives names[1] depth 1 and
				// names[2] depth 2.
				temp = store.createResourceNamed(names[cpt], cat_id + 1 + (cpt - 1));
				if (false == parentFinder.isLinked(temp, parent)) {
					throw new RuntimeException("CategoriesBuilder failed - could not handle the new found category (" + names[cpt] + ')');
				}
				master_list.add(temp.getUid());
				parent = temp.getUid();
			}
		}
	}
	
	
	// entries holds one to three categories; uids of found children named names[2] go to
	// 'rivers' (depth 5), 'seas' (depth 2) or 'lakes' (depth 0); missing chains are created
	private void collectDeeper(final List entries, final String[] names, final List rivers, final List seas, final List lakes) throws SQLException, RuntimeException {

		boolean lakes_ok = false;
		boolean seas_ok = true;
		boolean rivers_ok = true;
		final int cat_counter = entries.size();
		ResourcePool template;
		// seas_ok and rivers_ok start true only for a single parent, so in that case only the
		// lakes chain can be created.
		switch(cat_counter) {
		case 1:
			template = childQuery;
			break;
		case 2:
			template = siblingQuery;
			seas_ok = false;
			rivers_ok = false;
			break;
		case 3:
			template = rootQuery;
			seas_ok = false;
			rivers_ok = false;
			break;
		default:
			throw new IllegalArgumentException();
		}

		final PreparedStatement rps = (PreparedStatement)template.acquire();
		try {
			Entity browsed;
			for (int cpt = 0; cpt < cat_counter;  cpt++) {
				browsed = (Entity)entries.get(cpt);
				rps.setString(1 + cpt, browsed.getUid().toString());
			}
			rps.setString(1 + cat_counter, names[2]);
			
			final ResultSet found = rps.executeQuery();
			long value_long;
			int value_deep;
			Entity entry;
			while(found.next()) {
				value_long = found.getLong(1);
				value_deep = found.getInt(2);
				entry = store.createResourceWithUid(value_long, names[2], value_deep);
				if (5 == value_deep) {
					rivers_ok = true;
					rivers.add(entry.getUid());
				} else if (2 == value_deep) {
					seas_ok = true;
					seas.add(entry.getUid());
				} else if (0 == value_deep) {
					lakes_ok = true;
					lakes.add(entry.getUid());
				}
			}
			found.close();
		} finally {
			template.release(rps);
		}

		// Create the chains that were not found in the database
		for (int catcpt = 0; catcpt < entries.size(); catcpt++) {
			Entity cat = (Entity)entries.get(catcpt);
			int cat_id = ((ResourceStore.CategoryResource)cat).getDepth();
			if (0 > cat_id) {
				cat_id += 10; // negative depths are offset by 10
			}
			List master_list;
			// A depth-4 parent feeds rivers, depth 1 feeds seas, and every other depth feeds
			// lakes.
			if (4 == cat_id) {
				master_list = rivers;
				if (rivers_ok) {
					continue; // already found
				}
			} else if (1 == cat_id) {
				master_list = seas;
				if (seas_ok) {
					continue; // already found
				}
			} else {
				master_list = lakes;
				if (lakes_ok) {
					continue; // already found
				}
			}
			Entity temp;
			Uid parent = cat.getUid();
			for (int cpt = 2; cpt < names.length; cpt++) {
				// Only names[2] onward are created; for example, a cat_id of 4 puts names[2] at
				// depth 5.
				temp = store.createResourceNamed(names[cpt], cat_id + 1 + (cpt - 2));
				if (false == parentFinder.isLinked(temp, parent)) {
					throw new RuntimeException("CategoriesBuilder failed - could not handle the new found category (" + names[cpt] + ')');
				}
				master_list.add(temp.getUid());
				parent = temp.getUid();
			}
		}
		
	}
	
}
