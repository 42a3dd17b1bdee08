/*
 * Checks that ScoreStore.sort orders the scores highest first and moves each name with its score.
 * The tied b and d stay in their input order here.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ScoreStoreTest {

	@Test
	public void sortPutsHighestFirstAndKeepsEachNameWithItsScore() {
		String[] names = { "a", "b", "c", "d", "e" };
		int[] scores = { 10, 50, 0, 50, 30 };
		ScoreStore.sort(names, scores);
		assertArrayEquals(new int[] { 50, 50, 30, 10, 0 }, scores);
		assertArrayEquals(new String[] { "b", "d", "e", "a", "c" }, names);
	}
}
