/*
 * Holds incoming game messages in arrival order for GameManager.updateScene, which polls one per
 * frame; the registered events and the queue methods add to it. Every access locks the list, so
 * producers and the polling loop may run on different threads.
 */
package checkers2.gphone.game.module;

import android.os.Message;

import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventRegistry;
import baseapp.gphone.main.net.Msg;

import checkers2.gphone.game.module.data.GameMsgType;

import java.util.LinkedList;

public class GameMsgQueue {

	public static GameMsgQueue getInstance() {
		return (GameMsgQueue)SingletonMap.getInstance().get(GameMsgQueue.class);
    }

	public static void init()
    {   
        SingletonMap.getInstance().set(new GameMsgQueue());
    }
	private LinkedList<Msg> msgs=new LinkedList<Msg>();
	private GameMsgQueue()
    {
		// Practice mode starts by enqueuing a START_PRACTICE message with no strings.
		HandlerEventRegistry.addHandler(EventDict.GamePracticeModelShouldStart, new EventHandler() {
			@Override
			public void onEvent(Object who, Object data) {
				// Start message for practice mode
				GameMsgQueue.this.queue(new Msg(GameMsgType.START_PRACTICE,null));
			}
		});
		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy, new EventHandler() {
			@Override
			public void onEvent(Object who, Object data) {
				GameMsgQueue.this.removeAll();
			}
		});
		HandlerEventRegistry.addHandler(EventDict.GameMsgQueueShouldQueue, new EventHandler() {
			@Override
			public void onEvent(Object who, Object data) {
				// The event sender must be the Integer message type, and data the String array.
				GameMsgQueue.this.queue(new Msg(((Integer)who).intValue(),(String[])data));
			}
		});
		
    }
	public void queue(Msg msg) {
		synchronized(msgs)
		{
			msgs.add(msg);
		}
		
	}
	/**
	 * Android Message variant: what becomes the type, and obj must be a String array or null.
	 */
	public void queue(Message message) {
		synchronized(msgs)
		{
			msgs.add(new Msg(message.what,(String[])message.obj));
		}
	}
	/**
	 * Removes and returns the oldest message, or null when the queue is empty.
	 */
	public Msg poll()
	{
		synchronized(msgs)
		{
			return msgs.poll();
		}
	}
	/**
	 * Like poll, but leaves the message queued.
	 */
	public Msg peek() {
		synchronized(msgs)
		{
			return msgs.peek();
		}
	}
	public void removeAll()
	{
		synchronized(msgs)
		{
			msgs.clear();
		}
	}

}
