/*
 * Runs a frame-counted animation driven by elapsed time: updateScene advances currentFrame after
 * an optional start delay, and onDraw passes each running frame to the AnimationHandler. The
 * instance registers itself with the AnimationManager singleton in start and removes itself when
 * it ends or is stopped. The manager calls updateScene and onDraw for every animation it holds, so
 * these methods run once per tick for each registered animation.
 */
package checkers2.gphone.game.module.animation;

import android.graphics.Canvas;

public class Animation {
	public String name;
	public Object data;
	public AnimationLayer layer;

	public int totalFrame;
	public float frameInterval;
	public float waitBeforeStart;
	public boolean needRepeat;
	public int currentFrame;
	public float frameTimeElapsed;
	public float waitTimeElapsed;
	public boolean isRunning;
	public boolean needUpdateNewFrame;
	public AnimationHandler animationHandler;
	
	/**
	 * Only stores the settings; nothing runs until start registers the animation, as
	 * startAnimation does.
	 */
	public Animation(String name, AnimationLayer layer, int totalFrame, float frameInterval, float waitBeforeStart, Object data, AnimationHandler animationHandler, boolean needRepeat) {
		this.name = name;
		this.layer = layer;
		this.totalFrame = totalFrame;
		this.frameInterval = frameInterval;
		this.waitBeforeStart = waitBeforeStart;
		this.data = data;
		this.animationHandler = animationHandler;
		this.needRepeat = needRepeat;
	}
	
	public static Animation startAnimation(String name, AnimationLayer layer, int totalFrame, float frameInterval, float waitBeforeStart, Object data, AnimationHandler animationHandler, boolean needRepeat) {
		Animation ani = new Animation(name, layer, totalFrame, frameInterval, waitBeforeStart, data, animationHandler, needRepeat);
		ani.start();
		
		return ani;
	}
	
	public void start() {
		isRunning = true;
		needUpdateNewFrame = true;
		
		// If the name is already taken, the manager stores this under a key with "_" appended and
		// sets this.name to that key, so removal finds this animation.
		AnimationManager.getInstance().addAnimationOnLayer(this, name, layer);
	}
	
	/**
	 * Waits until waitTimeElapsed reaches waitBeforeStart, then advances one frame whenever
	 * frameTimeElapsed exceeds frameInterval, dropping the overshoot: with frameInterval 0.1 and
	 * dt 0.06, the second tick reaches 0.12, moves to the next frame and resets to 0.
	 */
	public void updateScene(float dt) {
		if (!isRunning) return;
		
		if (waitTimeElapsed < waitBeforeStart) {
			waitTimeElapsed += dt;
		}
		else {
			frameTimeElapsed += dt;
			if (frameTimeElapsed > frameInterval) {
				// update new frame
				needUpdateNewFrame = true;
				currentFrame++;
				frameTimeElapsed = 0;
				// A repeating animation replays its start delay on every loop; a one-shot
				// animation stops drawing, gets animationDidFinish and then
				// animationDidFinishOneLoop.
				if (currentFrame >= totalFrame) {
					if (needRepeat) {
						currentFrame = 0;
						waitTimeElapsed = 0.0f;
					}
					else {
						isRunning = false;
						this.animationDidFinish();
						AnimationManager.getInstance().removeAnimationFromLayer(name, layer);
					}
					
					this.animationDidFinishOneLoop();
				}
			}
		}
	}
	
	public void onDraw(Canvas canvas) {
		if (!isRunning || animationHandler == null) return;
		
		animationHandler.animationWillRender(canvas, this);
	}
	
	public void animationDidFinishOneLoop() {
		if (animationHandler != null)
			animationHandler.animationDidFinishOneLoop(this);
	}
	
	public void animationDidFinish() {
		if (animationHandler != null)
			animationHandler.animationDidFinish(this);
	}
	
	/**
	 * Reports only animationDidFinishOneLoop, never animationDidFinish, before unregistering.
	 */
	public void stopAndFinish() {
		if (animationHandler != null)
			animationHandler.animationDidFinishOneLoop(this);
		isRunning = false;
		AnimationManager.getInstance().removeAnimationFromLayer(name, layer);
	}
	
	/**
	 * Unregisters without any handler callback.
	 */
	public void stopWithoutFinish() {
		isRunning = false;
		AnimationManager.getInstance().removeAnimationFromLayer(name, layer);
	}
}
