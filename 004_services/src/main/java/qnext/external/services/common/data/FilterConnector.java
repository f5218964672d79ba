/*
 * Links a registered object to a filter chosen by reflection from a list of candidate classes.
 * register names the object's getter and setter, addInputFilterClasses supplies candidates, and
 * setRoot names a root object and its getter. connect then creates a filter, passes a value from
 * one of its no-argument methods to the object's setter, and feeds the object's getter value and
 * the root getter value into the filter. A successful link is recorded in connections, which
 * activateInput and disconnect read; every public method synchronizes on this instance, which also
 * covers lastMethod.
 */
package qnext.external.services.common.data;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.lib.framework.component.ClientSession;
import qnext.external.services.lib.framework.component.ComponentBase;
import qnext.external.services.lib.framework.component.Filter;

public class FilterConnector
{
	/**
	 * Each registered object maps to a two-entry Hashtable whose "Set" and "Get" keys name its
	 * setter and getter.
	 */
	protected Hashtable accessors;

	protected Collection inputFilters;
	/**
	 * Each connected object maps to a Vector holding its filter, its setter name and the filter
	 * method that took the root value.
	 */
	protected Hashtable connections;

	protected Object rootTarget;
	protected String rootGetter;
	/**
	 * Written by connectToRoot and read by connect straight after wireFilters returns.
	 */
	protected String lastMethod;

	public FilterConnector()
	{
		accessors = new Hashtable();
		inputFilters = new Vector();
		connections = new Hashtable();
	}

	/**
	 * Registering the same object again replaces its names; both names must be non-null because
	 * Hashtable rejects null values.
	 */
	public synchronized void register(Object obj, String get, String set)
	{
		Hashtable methods = new Hashtable(2);
		methods.put("Set", set);
		methods.put("Get", get);
		accessors.put(obj, methods);
	}

	public synchronized void setRoot(Object obj, String getter)
	{
		rootTarget = obj;
		rootGetter = getter;
	}

	/**
	 * Activates the recorded filter and the object itself when they are Filters; an object with no
	 * record prints a stack trace and gives false.
	 */
	public synchronized boolean activateInput(Object obj)
	{
		Vector connection = (Vector) connections.get(obj);
		if (null != connection)
		{
			Object filter = connection.get(0);
			if (filter instanceof Filter)
			{
				((Filter) filter).activate();
			}
			if (obj instanceof Filter)
			{
				((Filter) obj).activate();
			}
			return true;
		}
		else
		{
			(new Exception("Cannot find input filter!")).printStackTrace();
			return false;
		}
	}

	/**
	 * Activates the pair, then drops both the connection record and the registration, so the
	 * object must be registered again before another connect.
	 */
	public synchronized boolean disconnect(Object obj)
	{
		boolean result = true;

		Vector connection = (Vector) connections.get(obj);

		if (null != connection)
		{
			activateInput(obj);
			connections.remove(obj);
			accessors.remove(obj);

			Object filter = connection.get(0);
			if (obj instanceof Filter)
				((Filter) obj).deactivate();
			if (filter instanceof Filter)
				((Filter) filter).deactivate();
		}
		else
		{
			(new Exception("Cannot find input filter!")).printStackTrace();
			result = false;
		}

		return result;
	}

	public synchronized void addInputFilterClasses(Class[] filters)
	{
		int len = filters.length;
		for (int i = 0; i < len; i++)
		{
			inputFilters.add(filters[i]);    // may have duplicates
		}
	}

	/**
	 * Only checks types, without creating or calling anything: true once any candidate has a
	 * public no-argument method whose return type accepts the setter's first parameter type.
	 * Example: a setter taking String matches the toString every class inherits, so any non-empty
	 * candidate list gives true.
	 */
	public synchronized boolean canConnect(Object obj)
	{
		Method methods[] = obj.getClass().getMethods();
		Hashtable accessor = (Hashtable) accessors.get(obj);
		String setter = (String) accessor.get("Set");

		for (int i = 0; i < methods.length; i++)
		{
			Method method = methods[i];
			String name = method.getName();
			if (name.equals(setter))
			{
				Class[] params = method.getParameterTypes();
				Class param = params[0];
				for (Iterator iter = inputFilters.iterator(); iter.hasNext();)
				{
					Class clazz = (Class) iter.next();
					Method m2[] = clazz.getMethods();
					for (int j = 0; j < m2.length; j++)
					{
						Method method2 = m2[j];
						if (0 == method2.getParameterTypes().length)
						{
							Class cls2 = method2.getReturnType();
							if (true == cls2.isAssignableFrom(param))
								return true;
						}
					}
				}
			}
		}
		return false;
	}

	public synchronized boolean connect(Object obj)
	{
		Hashtable accessor = (Hashtable) accessors.get(obj);
		String setter = (String) accessor.get("Set");


		Method methods[] = obj.getClass().getMethods();
		for (int i = 0; i < methods.length; i++)
		{
			Method method = methods[i];
			String name = method.getName();
			if (name.equals(setter))
			{
				try
				{
					Class[] params = method.getParameterTypes();
					for (Iterator iter = inputFilters.iterator(); iter.hasNext();)
					{
						Class clazz = (Class) iter.next();
						Method m2[] = clazz.getMethods();
						Class param = params[0];
						for (int j = 0; j < m2.length; j++)
						{
							Method method2 = null;
							try
							{
								method2 = m2[j];
								if (0 == method2.getParameterTypes().length)
								{
									Class cls2 = method2.getReturnType();
									if (true == cls2.isAssignableFrom(param))
									{
										try
										{
											Object filter = null;
											try
											{
												// A fresh instance is made for each matching method;
												// a class that cannot be instantiated skips to its
												// next method.
												filter = clazz.newInstance();
												if (filter instanceof ComponentBase
														&& obj instanceof ComponentBase)
												{
													// The filter gets the object's parent session before
													// its producer method runs.
													ClientSession session =
																	((ComponentBase) obj).getParent();
													((ComponentBase) filter).setParent(session);
												}
											}
											catch (InstantiationException e)
											{ continue; }
											catch (IllegalAccessException e)
											{ continue; }

											Object value = null;
											try
											{
												// Any invocation failure counts as a null value, and
												// a null value disposes the filter before the next
												// method is tried.
												value = method2.invoke(filter, (Object[]) null);
											}
											catch (IllegalAccessException e)
											{ value = null; }
											catch (IllegalArgumentException e)
											{ value = null; }
											catch (InvocationTargetException e)
											{ value = null; }

											if (null != value)
											{
												// The produced value must also fit the setter's
												// parameter type at run time, since only the
												// declared return type was checked.
												if (true == param.isAssignableFrom(value.getClass()))
												{
													Object[] temp = new Object[1];
													temp[0] = value;
													// The setter receives the value before wiring; if
													// wiring fails, connect still returns false and no
													// record is kept.
													method.invoke(obj, temp);

													boolean success = wireFilters(obj, filter);
													if (success)
													{
														// set the connection records
														Vector connection = new Vector(3);
														connection.add(filter);
														connection.add(name);
														connection.add(lastMethod);
														connections.put(obj, connection);
														((Filter) filter).onConnected();
													}
													// Only connect to the first one in the list!
													return success;
												}
											}
											else
												Disposer.dispose(filter);
										}
										catch (Exception e)
										{
											// Other failures are printed and the search continues
											// with the next method.
											e.printStackTrace();
										}
									}
								}
							}
							catch (Exception e)
							{ }
						}
					}
				}
				catch (Exception e)
				{}
			}
		}
		return false;
	}

	/**
	 * Reads the object's getter value and passes it to the first public one-argument filter
	 * method, inherited ones included, whose parameter type accepts the value's runtime class,
	 * then links the root; an invoke failure moves on to the next method.
	 */
	private boolean wireFilters(Object obj, Object filter)
	{
		// let's first get the source (getter's value)!
		Hashtable accessor = (Hashtable) accessors.get(obj);
		String get = (String) accessor.get("Get");
		Object srcValue = null;

		try
		{
			Method accessMethod = obj.getClass().getMethod(get, (Class[]) null);
			srcValue = accessMethod.invoke(obj, (Object[]) null);
		}
		catch (Exception e)
		{
			System.out.println("connectInterFiltersWithInFilter");
			e.printStackTrace();
		}

		Object args[] = new Object[1];
		args[0] = srcValue;
		Class cls = srcValue.getClass();
		Method mList[] = filter.getClass().getMethods();
		for (int i = 0; i < mList.length; i++)
		{
			Method method = null;
			try
			{
				method = mList[i];
				Class[] cList = method.getParameterTypes();
				if (cList.length != 1)
				{
					continue;
				}

				try
				{
					if (true == cList[0].isAssignableFrom(cls))
					{
						method.invoke(filter, args);
						return connectToRoot(filter);
					}
				}
				catch (Exception e)
				{
					System.out.println("connectInterFiltersWithInFilter");
					e.printStackTrace();
				}
			}
			catch (Exception e)
			{}
		}
		return false;
	}

	/**
	 * Passes the root getter's value to the first public one-argument filter method accepting its
	 * class and records that method's name in lastMethod; a failing invoke moves on, while a
	 * failing root lookup prints and gives false.
	 */
	private boolean connectToRoot(Object filter)
	{
		try
		{
			Method accessMethod = rootTarget.getClass()
					.getMethod(rootGetter, (Class[]) null);
			Object srcValue = accessMethod.invoke(rootTarget, (Object[]) null);

			Object args[] = new Object[1];
			args[0] = srcValue;
			Class cls = srcValue.getClass();
			Method mList[] = filter.getClass().getMethods();

			for (int i = 0; i < mList.length; i++)
			{
				Method method = null;
				try
				{
					method = mList[i];
					Class[] cList = method.getParameterTypes();
					if (cList.length == 1)
					{
						if (true == cList[0].isAssignableFrom(cls))
						{
							method.invoke(filter, args);
							lastMethod = method.getName();
							return true;
						}
					}
				}
				catch (IllegalAccessException e)
				{ // Just continue;
				}
				catch (IllegalArgumentException e)
				{ // just continue
				}
				catch (InvocationTargetException e)
				{ // just continue

				}
			}
		}
		catch (Exception e)
		{
			System.out.println("connectInterFiltersWithOutFilter");
			e.printStackTrace();
		}
		return false;
	}
}
