package velnerel.lib;

import java.util.Random;

public class MathEx {
	int dice(int time, int d) {
		int a, val = 0;
		for (a=0; a<time; a++) val += rand(1, d);
		return val;
	}
	
	static Random rand = new Random();
	public MathEx() {
		rand.setSeed(rand.nextInt());
	}
	
// rand(a,f): a <= x <= f
	public static int rand(int a, int f) {
		return (f>a) ? a + Math.abs(rand.nextInt()) % (f-a+1) : a;
	}
	boolean rnd100(int a) { return (Math.abs(rand.nextInt())%100<a); }
	public static boolean rate(int a) { return rand(0,a)==0; }
	boolean isOK() { return Math.abs(rand.nextInt())%2>0; }
	
	void swap(int a, int b) { int t; t=a; a=b; b=t;}
// getAngle: return angle from (a,b) -> (c,d)
	int getAngle(int a, int b, int c, int d) {
		distance = length(a, b, c, d);
		if (distance==0) return 0;
		if (c-a>0) {
			if ((delta=b-d)<0) { delta=c-a; quadrant=270; } else quadrant = 0;
		} else {
			if ((delta=d-b)<0) { delta=a-c; quadrant=90; } else quadrant = 180;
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
		return (sineTable[t/10] + (sineTable[t/10+1]-sineTable[t/10])*(t%10)/10) * distance;
	}
	public static int cos(int a) { return sin(a-90); }
	int length(int a, int b, int c, int d) { return getLength(c-a, d-b); }
	int sqr(int a) { return a*a; }
	public int isqrt(int number) {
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
			r = (18-(x<<3)/(x+y))*x;
		} else {
			r = (18-(y<<3)/(x+y))*y;
		}
		return r/10;
	}
}
