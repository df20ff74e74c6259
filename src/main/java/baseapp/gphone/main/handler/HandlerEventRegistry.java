package baseapp.gphone.main.handler;

import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handlers per event, called in the order they were added.
 */
public class HandlerEventRegistry {
	private static final EnumMap<EventDict, List<EventHandler>>	handlers	= new EnumMap<EventDict, List<EventHandler>>(EventDict.class);

	public static synchronized void addHandler(EventDict event, EventHandler handler) {
		List<EventHandler> list = handlers.get(event);
		if (list == null) {
			list = new CopyOnWriteArrayList<EventHandler>();
			handlers.put(event, list);
		}
		list.add(handler);
	}

	/**
	 * Calls every handler of the event at once, on the calling thread.
	 */
	public static void invoke(EventDict event, Object who, Object data) {
		List<EventHandler> list;
		synchronized (HandlerEventRegistry.class) {
			list = handlers.get(event);
		}
		if (list != null) {
			for (EventHandler handler : list) {
				handler.onEvent(who, data);
			}
		}
	}

	public static synchronized void clear() {
		handlers.clear();
	}
}
