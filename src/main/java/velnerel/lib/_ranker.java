/*
 * Holds one parsed ranking entry: rank, display name, score.
 */
package velnerel.lib;

public class _ranker {
	public String strName;
	public int nScore;
	public int nRank;
}
