/*
 * Robolectric tests of the tree game. With the choreographer paused, each tap is followed by
 * stepped idling up to the reveal, and the test then checks the three prizes, the score text and
 * the saved score. The score is read from saved_score at launch; the expected changes are -2 for
 * the spider, +1 for the rake and +3 for the third prize. Because the prizes move from round to
 * round, the tests play until each outcome has appeared, with a cap after which the test fails.
 */
package net.seldalin.garden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SeldalinGardenActivityTest {
  private static final int[] TREES = {R.id.imgTree1, R.id.imgTree2, R.id.imgTree3};
  private static final int[] PRIZES = {R.id.imgPrize1, R.id.imgPrize2, R.id.imgPrize3};

  /** Animations advance the clock only when the test idles it, so a round keeps its timeline. */
  @Before
  public void pauseChoreographer() {
    ShadowChoreographer.setPaused(true);
  }

  /**
   * These are the default preferences that the activity's prefs() reads, so writes made here reach
   * the next launch.
   */
  private final SharedPreferences prefs =
      PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

  /** Taps the tree at index and plays the round up to the reveal; returns the tapped tree's prize. */
  private static int tapAndReveal(SeldalinGardenActivity activity, int index) {
    activity.findViewById(TREES[index]).performClick();
    // At 100 ms a step, this is 26 steps of the main looper.
    idle(2600);
    return prizeOf(activity, PRIZES[index]);
  }

  private static int prizeOf(SeldalinGardenActivity activity, int id) {
    return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
  }

  /** Idles in steps: idleFor sets the clock to its end before it runs the tasks that fall due on the way. */
  private static void idle(long millis) {
    // With millis 2600 the loop runs 26 times; a value that is not a multiple of 100 rounds up, so
    // 250 runs 3 steps and advances 300 ms.
    for (long step = 0; step < millis; step += 100) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
  }

  private static String scoreText(SeldalinGardenActivity activity) {
    return ((TextView) activity.findViewById(R.id.tvScoreCount)).getText().toString();
  }

  private static void assertTreesClickable(SeldalinGardenActivity activity, boolean clickable) {
    for (int tree : TREES) {
      assertEquals(clickable, activity.findViewById(tree).isClickable());
    }
  }

  @Test
  public void eachTapRevealsThePrizesAndScoresTheTappedOne() {
    prefs.edit().putInt("saved_score", 100).commit();
    SeldalinGardenActivity activity = Robolectric.setupActivity(SeldalinGardenActivity.class);
    int score = 100;
    Set<Integer> changes = new HashSet<>();
    // The loop stops once all three score changes have been seen, or after 40 rounds, and the
    // assertion after it fails if an outcome never came up.
    for (int round = 0; round < 40 && changes.size() < 3; round++) {
      for (int prize : PRIZES) {
        assertEquals(View.GONE, activity.findViewById(prize).getVisibility());
      }
      // round % 3 taps the trees in turn: 0, 1, 2, 0 and so on.
      int tapped = tapAndReveal(activity, round % 3);
      assertTreesClickable(activity, false);
      Set<Integer> shown = new HashSet<>();
      for (int prize : PRIZES) {
        assertEquals(View.VISIBLE, activity.findViewById(prize).getVisibility());
        shown.add(prizeOf(activity, prize));
      }
      // The three drawables are distinct: the spider, the rake and one other prize.
      assertEquals(3, shown.size());
      assertTrue(shown.containsAll(Arrays.asList(R.drawable.img_spider, R.drawable.img_rake)));
      // The third case covers whatever is neither spider nor rake; starting from 100, a spider
      // gives 98, a rake 101 and the other prize 103.
      int change = tapped == R.drawable.img_spider ? -2 : tapped == R.drawable.img_rake ? 1 : 3;
      changes.add(change);
      score += change;
      assertEquals(String.valueOf(score), scoreText(activity));
      assertEquals(score, prefs.getInt("saved_score", 0));

      // Another 6000 ms lets the round end and the trees become clickable again before the next
      // tap.
      idle(6000);
      assertTreesClickable(activity, true);
    }
    assertEquals(3, changes.size());
  }

  @Test
  public void savedScoreShowsOnTheNextLaunch() {
    prefs.edit().putInt("saved_score", 7).commit();
    assertEquals("7", scoreText(Robolectric.setupActivity(SeldalinGardenActivity.class)));
  }

  @Test
  public void spiderAtMinusSevenLosesAndResetsTheSavedScore() {
    for (int round = 0; round < 60; round++) {
      // The score is reset to -5 each round, so the spider's -2 brings it to -7, the losing score
      // in the test's name.
      prefs.edit().putInt("saved_score", -5).commit();
      SeldalinGardenActivity activity = Robolectric.setupActivity(SeldalinGardenActivity.class);
      if (tapAndReveal(activity, round % 3) == R.drawable.img_spider) {
        assertEquals(activity.getString(R.string.you_lose), ShadowToast.getTextOfLatestToast());
        // The default of 100 makes this fail if the key was removed instead of set to 0.
        assertEquals(0, prefs.getInt("saved_score", 100));
        return;
      }
      // Rounds without the spider show no toast, and each round starts a fresh activity from -5.
      assertEquals(null, ShadowToast.getLatestToast());
    }
    fail("no spider in 60 rounds");
  }
}
