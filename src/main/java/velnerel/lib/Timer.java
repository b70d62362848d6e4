/*
 * Elapsed time is the clock minus initTime, or the frozen haltTime while paused, and resume moves
 * initTime forward so the pause is not counted. Frames are elapsed time divided by interval. The
 * static helpers cycle through a min..max range from the clock or from a given Timer.
 */
package velnerel.lib;

/**
 * Counts elapsed time in frames of a fixed interval, with pause and resume.
 */
public class Timer {

	boolean halt = false;
	public int haltTime;
	long initTime;
	int lastCheckFrame;
	
	public int interval;

	public int getFrame() {
		return getElapsed()/interval;
	}
	public void setFrame(int frame) {
		// Backdates initTime: interval 100 and frame 5 give 500 ms elapsed.
		initTime = System.currentTimeMillis()-interval*frame;
	}
	public void setDelay(int d) {
		// Rescales with the old interval before replacing it, which keeps the frame: 500 ms at 100
		// becomes 250 ms at 50, still frame 5.
		initTime = System.currentTimeMillis()-getElapsed()*d/interval;
		interval = d > 0 ? d : 1;
	}
	int getLeft() {
		return interval - getElapsed()%interval;
	}
	
	public boolean isNextFrame() {
		int frame = getFrame();
		
		// True once per new frame; several frames passing between calls still yield a single true.
		if(frame > lastCheckFrame) {
			lastCheckFrame = frame;
			return true;
		}
		return false;
	}
	public int getElapsed() {
		return halt ? haltTime : (int) (System.currentTimeMillis() - initTime);  
	}

	public static int getFrame(int min, int max, int delay) {
		return getFrame(min, max, delay, null);
	}
	public static int getFrame(int min, int max, int delay, Timer timer) {
		return timer == null ? 
				(int) (System.currentTimeMillis() / delay % (max - min + 1) + min) :
				timer.getElapsed() / delay % (max - min + 1) + min;
	}
	public static int getFrameLoop(int min, int max, int delay) {
		return getFrameLoop(min, max, delay, null);
	}
	/**
	 * With min 0 and max 3 the raw value runs 0 to 5, giving 0, 1, 2, 3, 2, 1.
	 */
	public static int getFrameLoop(int min, int max, int delay, Timer timer) {
		int frame = min + (timer == null ? 
				(int) (System.currentTimeMillis() / delay % ((max - min)*2)) :
				timer.getElapsed() / delay % ((max - min)*2));
		// past max the frame runs back down towards min
		return frame > max ? max - frame + max : frame;
	}

	public int getDelay() {
		return interval;
	}

	public Timer(int delay) {
		interval = delay > 0 ? delay : 1;
		initTime = System.currentTimeMillis();
	}
	public void resetTimer(int delay)
	{
		initTime = System.currentTimeMillis();
		interval = delay;
		lastCheckFrame = 0;
	}
	public Timer getTimer() {
		
		// A copy with the same start, pause state and last checked frame, which then runs
		// independently.
		Timer timer = new Timer(interval);
		
		timer.initTime = initTime;
		timer.haltTime = haltTime;
		timer.halt = halt;
		timer.lastCheckFrame = lastCheckFrame;
		
		return timer;
	}
	public void pause() {
		if(!halt) {
			haltTime = (int) (System.currentTimeMillis() - initTime);
			halt = true;
		}
	}
	public void resume() {
		if(halt) {
			halt = false;
			initTime = System.currentTimeMillis() - haltTime; 
		}
	}
	public void reset() {
		initTime = System.currentTimeMillis();
		halt = false;
		lastCheckFrame = 0;
	}
	public boolean isPause() { return halt; }
}
