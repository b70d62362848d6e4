package velnerel.game.HeroTactics2;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
