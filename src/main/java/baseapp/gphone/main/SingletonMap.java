package baseapp.gphone.main;

import java.util.HashMap;

/**
 * One instance per class for the app's singletons. BaseApp clears it when the activity is
 * destroyed, so a later start builds them anew.
 */
public class SingletonMap {
	private static final SingletonMap	instance	= new SingletonMap();
	private final HashMap<Class<?>, Object>	map		= new HashMap<Class<?>, Object>();

	public static SingletonMap getInstance() {
		return instance;
	}

	public synchronized Object get(Class<?> c) {
		return map.get(c);
	}

	public void set(Object o) {
		set(o.getClass(), o);
	}

	public synchronized void set(Class<?> c, Object o) {
		map.put(c, o);
	}

	public synchronized void clear() {
		map.clear();
	}
}
