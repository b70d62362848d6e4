/*
 * Manages one static MediaPlayer for music, choosing the track by adding RID to the R.raw.bj1
 * resource id. loop replaces any player with a looping track, and play starts a one-shot only when
 * nothing is playing or RID differs. stop releases the player, after which pause and resume do
 * nothing.
 */
package velnerel.lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import velnerel.game.HeroTactics2.R;

public class Sound
{
	static MediaPlayer mp;
	static int volume;
	public static int ridLast;
	public static final int MAX_VOLUME=5;
	
	public static void loop(int RID)
	{
		 stop();
		 try
		{
			 mp = MediaPlayer.create(Graphics.mContext,R.raw.bj1+RID);
		}
		catch(Exception e)
		{
			
			return;
		}
		ridLast = RID;
		setVolume(volume);
		mp.setLooping(true);
		mp.start();
		
	}

	public static void stop()
	{
		if (mp != null)
		{
			mp.stop();
			mp.release();
			mp = null;
		}
	}
	
	public static void pause() {
		if(mp!=null)
			mp.pause();
	}
	
	public static void resume() {
		if(mp!=null)
			mp.start();
	}

	public static void play(int RID)
	{
		try
		{

			// A repeat request for the track already playing is ignored rather than restarted.
			if (mp == null || !(mp.isPlaying()) || RID != ridLast)
			{
				 stop();
				try
		         {
		        	 mp = MediaPlayer.create(Graphics.mContext,R.raw.bj1+RID);
		       		 ridLast = RID;
		       		 mp.setLooping(false);
		       		 setVolume(volume);
		       		mp.start();
		         }
		         catch (Exception e)
		         {}				 
			}
		}catch(Exception e)
		{
		}
	}

	public static void vib(int tMili)
	{
		((Vibrator)Graphics.mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(tMili);
	}

	public static void setVolume(int vol)
	{
		// The clamped volume is kept even with no player and is applied to each new one; volume 3
		// gives gain 0.6 on both channels.
		Sound.volume = vol;

		if (Sound.volume < 0)
			Sound.volume = 0;
		else if (Sound.volume > MAX_VOLUME)
			Sound.volume = MAX_VOLUME;
		
		float gain = ((float)1*Sound.volume)/MAX_VOLUME;
		if(mp!=null)
			mp.setVolume(gain,gain);
	}

	public static int getVolume()
	{
		return volume;
	}
}
