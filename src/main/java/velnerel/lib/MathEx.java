/*
 * Integer helpers for random rolls and fixed-point geometry. Sine values are scaled by 1000 and
 * interpolated from a 10-degree table, and angles and lengths use integer approximations.
 * getAngle, sin and isqrt use the static delta, distance and quadrant fields as scratch space,
 * shared across all instances and calls.
 */
package velnerel.lib;

import java.util.Random;

public class MathEx {
	int dice(int count, int sides) {
		int a, val = 0;
		for (a=0; a<count; a++) val += rand(1, sides);
		return val;
	}
	
	static Random rand = new Random();
	public MathEx() {
		rand.setSeed(rand.nextInt());
	}
	
// rand(min,max): min <= x <= max
	public static int rand(int min, int max) {
		return (max>min) ? min + Math.abs(rand.nextInt()) % (max-min+1) : min;
	}
	boolean rnd100(int a) { return (Math.abs(rand.nextInt())%100<a); }
	/**
	 * Returns true with a chance of 1 in a+1.
	 */
	public static boolean rate(int a) { return rand(0,a)==0; }
	boolean isOK() { return Math.abs(rand.nextInt())%2>0; }
	
	void swap(int a, int b) { int t; t=a; a=b; b=t;}
// getAngle: return angle from (x1,y1) -> (x2,y2)
	int getAngle(int x1, int y1, int x2, int y2) {
		distance = length(x1, y1, x2, y2);
		if (distance==0) return 0;
		if (x2-x1>0) {
			if ((delta=y1-y2)<0) { delta=x2-x1; quadrant=270; } else quadrant = 0;
		} else {
			if ((delta=y2-y1)<0) { delta=x1-x2; quadrant=90; } else quadrant = 180;
		}
		delta = Math.abs(delta);
		for (int e=0; e<10; e++)
			if (delta*1000/distance<=sineTable[e])
				return quadrant+e*10;
		return 1;
	}
	static int delta,distance,quadrant,counter;
	static int[] sineTable = {0, 173, 342, 500, 643, 766, 866, 939, 989, 1000};
	public static int sin(int a) {
		int t;
		t = a%360; distance = 1;
		if (t<0) t+= 360;
		if (t==0||t==180) return 0;
		if (t==90) return 1000;
		else if (t==270) return -1000;
		if (t>=180) { distance = -1; t -= 180; }
		if (t>=90)  { t = 180 - t; }
		// Uses linear interpolation. For example, 215 becomes -sin(35): 500 + 143*5/10 = 571, so
		// it returns -571.
		return (sineTable[t/10] + (sineTable[t/10+1]-sineTable[t/10])*(t%10)/10) * distance;
	}
	public static int cos(int a) { return sin(a-90); }
	int length(int a, int b, int c, int d) { return getLength(c-a, d-b); }
	int sqr(int a) { return a*a; }
	public int isqrt(int number) {
        // Runs Newton iteration from 1, then steps down until the square fits; for example, 10
        // goes 5, 3, 3 and returns 3.
        distance = 1; delta = (distance+number/distance)>>1;
        while (Math.abs(delta-distance)>1) {
			distance = delta; delta = (distance+number/distance)>>1;
        }
        while (delta*delta>number) delta--;
    return delta;
	}
	int getLength(int x, int y) {
		x = x<0 ? -x : x; y = y<0 ? -y : y;
		if (x+y==0) return 0;
		int r;
		if (x>y) {
			// Approximates the hypotenuse as (18 - 8*max/(x+y))*max/10; for example, (3,4) gives
			// (18-4)*4/10 = 5.
			r = (18-(x<<3)/(x+y))*x;
		} else {
			r = (18-(y<<3)/(x+y))*y;
		}
		return r/10;
	}
}
