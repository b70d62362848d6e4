package velnerel.game.HeroTactics2;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the game on a Device and plays the commands of the file that the play.input
 * property names, one a line (tap X Y, drag X1 Y1 X2 Y2, wait MS, back, shot NAME; # begins a
 * comment), printing the scene that shows after each. Not a test: the README runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() throws Exception {
		Device d = new Device();
		// Lets the splash start before the first command.
		d.idle(500);
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play.input")), StandardCharsets.UTF_8)) {
			// A blank line, or one starting with #, matches no case and is skipped; a command
			// short of its numbers throws.
			String[] w = line.trim().split("\\s+");
			switch (w[0]) {
			case "tap": d.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
			case "drag": d.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])); break;
			case "wait": d.idle(Integer.parseInt(w[1])); break;
			case "back": d.back(); break;
			case "shot": d.shot(w[1]); break;
			// Skipped lines print nothing.
			default: continue;
			}
			System.out.println(line.trim() + " -> " + d.scene());
		}
		d.stop();
	}
}
