/*
 * Keeps one name-keyed table of animations per AnimationLayer and drives them each tick:
 * updateScene advances the animations, and each onDraw call draws one layer. The singleton comes
 * from SingletonMap and creates its tables on first access, but initOnSizeChanged must run before
 * updateScene or onDraw because both read gameManager.gameState. While the game state is
 * WaitForFirstInitialize, EndingAndCleanUp or Ended, only the top non-logic layer is updated and
 * drawn. Animations add and remove themselves through addAnimationOnLayer and
 * removeAnimationFromLayer.
 */
package checkers2.gphone.game.module.animation;

import android.graphics.Canvas;

import baseapp.gphone.main.SingletonMap;

import checkers2.gphone.game.module.GameManager;
import checkers2.gphone.game.module.data.GameState;

import java.util.Enumeration;
import java.util.Hashtable;

public class AnimationManager {
	public GameManager gameManager;
	
	public Hashtable<String, Animation> topLayerAnimations;
	public Hashtable<String, Animation> midLayerAnimations;
	public Hashtable<String, Animation> lowLayerAnimations;
	public Hashtable<String, Animation> topNonlogicLayerAnimations;
	
	/**
	 * initOnce runs only for an instance created here, after it is stored, so later calls reuse
	 * the same tables.
	 */
	public static AnimationManager getInstance() {
		AnimationManager instance = (AnimationManager)SingletonMap
				.getInstance().get(AnimationManager.class);
		if (instance == null) {
			instance = new AnimationManager();
			SingletonMap.getInstance().set(instance);
			instance.initOnce();
		}
		return instance;
	}

	public void onDestroy() {
		
	}

	public void initOnSizeChanged() {
		gameManager = GameManager.getInstance();
	}

	public void initOnce() {
		topLayerAnimations = new Hashtable<String, Animation>();
		midLayerAnimations = new Hashtable<String, Animation>();
		lowLayerAnimations = new Hashtable<String, Animation>();
		topNonlogicLayerAnimations = new Hashtable<String, Animation>();
	}
	
	/**
	 * Layers update in the order top, mid, then low; within a table, Hashtable enumeration does
	 * not follow insertion order.
	 */
	public void updateScene(float dt) {
		Enumeration<Animation> enumer;
		GameState gameState = gameManager.gameState;
		if (gameState != GameState.WaitForFirstInitialize
				&& gameState != GameState.Ended
				&& gameState != GameState.EndingAndCleanUp) {
			// update top layer
			enumer = topLayerAnimations.elements();
			while (enumer.hasMoreElements()) {
				Animation ani = enumer.nextElement();
				ani.updateScene(dt);
			}
			
			// update mid layer
			enumer = midLayerAnimations.elements();
			while (enumer.hasMoreElements()) {
				Animation ani = enumer.nextElement();
				ani.updateScene(dt);
			}
			
			// update low layer
			enumer = lowLayerAnimations.elements();
			while (enumer.hasMoreElements()) {
				Animation ani = enumer.nextElement();
				ani.updateScene(dt);
			}
		}
		
		// always update non-logic layer
		enumer = topNonlogicLayerAnimations.elements();
		while (enumer.hasMoreElements()) {
			Animation ani = enumer.nextElement();
			ani.updateScene(dt);
		}
	}
	
	/**
	 * Draws only the table that matches layer, so a caller that wants every layer calls this once
	 * per AnimationLayer; in the three idle states, a request for any other layer draws nothing.
	 */
	public void onDraw(Canvas canvas, AnimationLayer layer) {
		Enumeration<Animation> enumer;
		GameState gameState = gameManager.gameState;
		
		if (gameState == GameState.WaitForFirstInitialize
				|| gameState == GameState.Ended
				|| gameState == GameState.EndingAndCleanUp) {
			if (layer == AnimationLayer.TopNonLogicLayer) {
				// draw on top non-logic layer
				enumer = topNonlogicLayerAnimations.elements();
				while (enumer.hasMoreElements()) {
					Animation ani = enumer.nextElement();
					ani.onDraw(canvas);
				}
			}	
			return;
		}
		
		if (layer == AnimationLayer.TopLayer) {
			enumer = topLayerAnimations.elements();
			while (enumer.hasMoreElements()) {
				Animation ani = enumer.nextElement();
				ani.onDraw(canvas);
			}
		}
		else if (layer == AnimationLayer.MidLayer) {
			enumer = midLayerAnimations.elements();
			while (enumer.hasMoreElements()) {
				Animation ani = enumer.nextElement();
				ani.onDraw(canvas);
			}
		}
		else if (layer == AnimationLayer.LowLayer) {
			enumer = lowLayerAnimations.elements();
			while (enumer.hasMoreElements()) {
				Animation ani = enumer.nextElement();
				ani.onDraw(canvas);
			}
		}
		
		if (layer == AnimationLayer.TopNonLogicLayer) {
			// draw on top non-logic layer
			enumer = topNonlogicLayerAnimations.elements();
			while (enumer.hasMoreElements()) {
				Animation ani = enumer.nextElement();
				ani.onDraw(canvas);
			}
		}	
	}
	
	/**
	 * Drops the logic-layer animations without any handler callback and leaves their isRunning
	 * flags unchanged.
	 */
	public void removeAllLogicAnimations() {
		topLayerAnimations.clear();
		midLayerAnimations.clear();
		lowLayerAnimations.clear();
	}
	
	public void removeAllAnimations() {
		topNonlogicLayerAnimations.clear();
		this.removeAllLogicAnimations();
	}
	
	/**
	 * Appends underscores until the key is free, so a second "glow" becomes "glow_" and a third
	 * "glow__", then writes the final key back to ani.name.
	 */
	public void addAnimationOnLayer(Animation ani,String name,AnimationLayer layer) {
		switch (layer) {
		case TopLayer:
			while (topLayerAnimations.get(name) != null) {
				name += "_";
			}
			topLayerAnimations.put(name, ani);
			break;
		case MidLayer:
			while (midLayerAnimations.get(name) != null) {
				name += "_";
			}
			midLayerAnimations.put(name, ani);
			break;
		case LowLayer:
			while (lowLayerAnimations.get(name) != null) {
				name += "_";
			}
			lowLayerAnimations.put(name, ani);
			break;
		case TopNonLogicLayer:
			while (topNonlogicLayerAnimations.get(name) != null) {
				name += "_";
			}
			topNonlogicLayerAnimations.put(name, ani);
			break;
		default:
			break;
		}
		ani.name = name;
	}
	
	/**
	 * Removes by exact key; a key that is not present leaves the table unchanged.
	 */
	public void removeAnimationFromLayer(String name, AnimationLayer layer) {
		switch (layer) {
		case TopLayer:
			topLayerAnimations.remove(name);
			break;
		case MidLayer:
			midLayerAnimations.remove(name);
			break;
		case LowLayer:
			lowLayerAnimations.remove(name);
			break;
		case TopNonLogicLayer:
			topNonlogicLayerAnimations.remove(name);
			break;
		default:
			break;
		}
	}
}
