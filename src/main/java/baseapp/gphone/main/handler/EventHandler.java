package baseapp.gphone.main.handler;

public interface EventHandler {
	/**
	 * who is the sender (the activity for the Activity* events), data the event's payload.
	 */
	public void onEvent(Object who, Object data);
}
