package qnext.external.services.lib.filter.dynamic;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Joins the views of one item: link takes a view's input (got by the named getter) and gives the
 * view an output (set by the named setter) that hands each call on to the inputs of the other
 * attached views, to the method of the same name that takes the same arguments.
 */
public class DynamicFilter
{
	private final List links = new ArrayList();
	private final List attached = new ArrayList();

	public void link(Object view, String inGetter, String outSetter) throws Exception
	{
		Object input = view.getClass().getMethod(inGetter).invoke(view);
		Method setter = null;
		Method[] methods = view.getClass().getMethods();
		for(int i = 0; i < methods.length; i++)
		{
			// When several one-argument methods share the setter name, the last one listed is
			// used.
			if(methods[i].getName().equals(outSetter) && 1 == methods[i].getParameterTypes().length)
			{
				setter = methods[i];
			}
		}
		if(null == setter)
		{
			throw new NoSuchMethodException(outSetter);
		}
		final Object source = view;
		Class outType = setter.getParameterTypes()[0];
		Object output = Proxy.newProxyInstance(outType.getClassLoader(), new Class[] {outType}, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
			{
				// equals, hashCode and toString run on the handler and are not forwarded.
				if(method.getDeclaringClass() == Object.class)
				{
					return method.invoke(this, args);
				}
				// Results are not passed back. The proxy returns null for every forwarded call.
				forward(source, method, args);
				return null;
			}
		});
		setter.invoke(view, output);
		synchronized(links)
		{
			// Linking a view twice adds a second entry, so each call reaches its input twice.
			links.add(new Object[] {view, input});
		}
	}

	public void attach(Object view)
	{
		synchronized(links)
		{
			if(false == attached.contains(view))
			{
				attached.add(view);
			}
		}
	}

	public void detach(Object view)
	{
		synchronized(links)
		{
			attached.remove(view);
			for(Iterator it = links.iterator(); it.hasNext();)
			{
				// Links are removed by identity, while attachment is removed by equals.
				if(((Object[])it.next())[0] == view)
				{
					it.remove();
				}
			}
		}
	}

	private void forward(Object source, Method method, Object[] args) throws Exception
	{
		// Targets are gathered under the lock and called after it is released, so target code
		// never runs while holding it.
		List targets = new ArrayList();
		synchronized(links)
		{
			for(Iterator it = links.iterator(); it.hasNext();)
			{
				Object[] link = (Object[])it.next();
				// Skips the caller's own input. Only attached views receive, but any linked view
				// can send.
				if(link[0] != source && attached.contains(link[0]) && null != link[1])
				{
					targets.add(link[1]);
				}
			}
		}
		for(Iterator it = targets.iterator(); it.hasNext();)
		{
			Object input = it.next();
			Method[] methods = input.getClass().getMethods();
			for(int i = 0; i < methods.length; i++)
			{
				// The first public method with the same name and exact parameter types gets the
				// call. No others are tried.
				if(methods[i].getDeclaringClass() != Object.class && methods[i].getName().equals(method.getName())
					&& java.util.Arrays.equals(methods[i].getParameterTypes(), method.getParameterTypes()))
				{
					// the input may be an inner class of its view, not public itself
					methods[i].setAccessible(true);
					methods[i].invoke(input, args);
					break;
				}
			}
		}
	}
}
