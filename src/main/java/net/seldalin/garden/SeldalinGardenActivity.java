/*
 * Runs a three-tree prize game whose score persists in the default SharedPreferences under
 * "saved_score". Tapping any tree locks all three and shakes it. After 600 ms it calls setPrizes,
 * which fills the shared finalListPrizes field with a shuffled spider, rake and random fruit and
 * shows element 0 under the tapped tree. Two seconds later the other trees reveal elements 1 and
 * 2, and only element 0 changes the score. Further 2000 ms steps on the main looper shrink the
 * prizes, restore the trees and unlock them, so setPrizes must run before any callback reads
 * finalListPrizes.
 */
package net.seldalin.garden;

import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Random;

public class SeldalinGardenActivity extends AppCompatActivity {

    /**
     * Running total shared by all three tree handlers; loaded from preferences in onCreate and
     * written back at the end of every round.
     */
    private int score;
    /**
     * Preference key for the score; every read and write uses this one key.
     */
    private final String SAVED_SCORE = "saved_score";
    /**
     * Three drawable ids from the latest setPrizes call. Index 0 belongs to the tapped tree and 1
     * and 2 to the other trees in ascending tree number, e.g. tapping tree2 puts index 1 under
     * tree1 and index 2 under tree3. Replaced on each call, so it only holds the current round.
     */
    private ArrayList<Integer> finalListPrizes;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //hides status bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_seldalin_garden);

        final ImageView tree1 = findViewById(R.id.imgTree1);
        final ImageView tree2 = findViewById(R.id.imgTree2);
        final ImageView tree3 = findViewById(R.id.imgTree3);
        final ImageView prize1 = findViewById(R.id.imgPrize1);
        final ImageView prize2 = findViewById(R.id.imgPrize2);
        final ImageView prize3 = findViewById(R.id.imgPrize3);
        final TextView scoreCount = findViewById(R.id.tvScoreCount);


        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // One editor is created here and reused by every round's callbacks; apply() writes
        // asynchronously.
        final SharedPreferences.Editor editor = preferences.edit();

        // Defaults to 0 when no score has been saved yet.
        score = preferences.getInt(SAVED_SCORE, 0);
        scoreCount.setText(String.valueOf(score));

        // Tree1 handler. The tree2 and tree3 handlers below repeat this timeline with the prize
        // views reassigned. Callbacks are nested, so each delay counts from when its parent ran:
        // reveal at 600 ms, others at 2600, shrink at 4600, restore at 6600, unlock at 8600.
        tree1.setOnClickListener(view -> {
            // All trees stay locked until the final step, 8600 ms after the tap, so a second tap
            // cannot run setPrizes and replace finalListPrizes while this round's callbacks still
            // read it.
            tree1.setClickable(false);
            tree2.setClickable(false);
            tree3.setClickable(false);
            shakeAnimation(tree1);

            // 600 ms matches shakeAnimation's six 100 ms steps, so the prize appears once shaking
            // ends.
            new Handler(Looper.getMainLooper()).postDelayed(()->{

                // Must come first: setPrizes builds finalListPrizes, which the nested callback
                // reads, and sets prize1's image to element 0.
                setPrizes(prize1);
                prize1.setVisibility(View.VISIBLE);
                // A zero-duration animation resets alpha to 0, then the next call fades the prize
                // in over 2000 ms while the tree fades out.
                prize1.animate().alpha(0).setDuration(0).start();
                prize1.animate().alpha(1).setDuration(2000).start();
                tree1.animate().alpha(0).setDuration(2000).start();

                // Runs 2600 ms after the tap, once the tapped tree's fade is done; the other two
                // trees now show elements 1 and 2.
                new Handler(Looper.getMainLooper()).postDelayed(()-> {

                    prize2.setImageResource(finalListPrizes.get(1));
                    prize2.setVisibility(View.VISIBLE);
                    prize2.animate().alpha(0).setDuration(0).start();
                    prize2.animate().alpha(1).setDuration(2000).start();
                    tree2.animate().alpha(0).setDuration(2000).start();
                    prize3.setImageResource(finalListPrizes.get(2));
                    prize3.setVisibility(View.VISIBLE);
                    prize3.animate().alpha(0).setDuration(0).start();
                    prize3.animate().alpha(1).setDuration(2000).start();
                    tree3.animate().alpha(0).setDuration(2000).start();
                    // Element 0 is the tapped tree's prize and the only one scored; elements 1 and
                    // 2 are only shown.
                    int finalPrize = finalListPrizes.get(0);

                    // Spider subtracts 2, rake adds 1 and any of the eight fruits adds 3, e.g.
                    // score 4 with a fruit becomes 7. A drawable matching none of these leaves the
                    // score unchanged.
                    if (finalPrize == R.drawable.img_spider) {
                        score = score - 2;
                    } else if (finalPrize == R.drawable.img_rake) {
                        score = score + 1;
                    } else if (finalPrize == R.drawable.img_fruit_1 ||
                            finalPrize == R.drawable.img_fruit_2 ||
                            finalPrize == R.drawable.img_fruit_3 ||
                            finalPrize == R.drawable.img_fruit_4 ||
                            finalPrize == R.drawable.img_fruit_5 ||
                            finalPrize == R.drawable.img_fruit_6 ||
                            finalPrize == R.drawable.img_fruit_7 ||
                            finalPrize == R.drawable.img_fruit_8) {
                        score = score + 3;
                    }

                    // Persisted every round, so the total survives leaving and reopening the
                    // activity.
                    editor.putInt(SAVED_SCORE, score);
                    editor.apply();
                    scoreCount.setText(String.valueOf(score));

                    // Loss threshold: e.g. score -4 followed by a spider reaches -6, so the field
                    // and stored value both become 0 and a toast shows. The field reset means the
                    // next round starts from 0. A score can pass -6 without equalling it, e.g. -5
                    // then a spider gives -7, hence the <= test.
                    if (score <= -6) {
                        score = 0;
                        editor.putInt(SAVED_SCORE, score);
                        editor.apply();
                        Toast.makeText(this, R.string.you_lose, Toast.LENGTH_SHORT)
                                .show();
                    }


                    // At 4600 ms all three prizes shrink to zero scale over 2000 ms.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        prize1.animate().scaleX(0).scaleY(0).setDuration(2000).start();
                        prize2.animate().scaleX(0).scaleY(0).setDuration(2000).start();
                        prize3.animate().scaleX(0).scaleY(0).setDuration(2000).start();


                        // At 6600 ms the trees fade back in. The prizes regain scale 1 instantly
                        // and are hidden with GONE, so the next reveal starts from full size.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            tree1.animate().alpha(1).setDuration(2000).start();
                            tree2.animate().alpha(1).setDuration(2000).start();
                            tree3.animate().alpha(1).setDuration(2000).start();
                            prize1.animate().scaleX(1).scaleY(1).setDuration(0).start();
                            prize2.animate().scaleX(1).scaleY(1).setDuration(0).start();
                            prize3.animate().scaleX(1).scaleY(1).setDuration(0).start();
                            prize1.setVisibility(View.GONE);
                            prize2.setVisibility(View.GONE);
                            prize3.setVisibility(View.GONE);


                            // Unlocks at 8600 ms, after the trees' 2000 ms fade-in has run.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                tree1.setClickable(true);
                                tree2.setClickable(true);
                                tree3.setClickable(true);
                            }, 2000);
                        }, 2000);
                    }, 2000);


                }, 2000);

            }, 600);


        });


        // Tree2 version of the same timeline: prize2 gets element 0, prize1 element 1 and prize3
        // element 2.
        tree2.setOnClickListener(view -> {
            tree1.setClickable(false);
            tree2.setClickable(false);
            tree3.setClickable(false);
            shakeAnimation(tree2);

            new Handler(Looper.getMainLooper()).postDelayed(() -> {

                // Must run before the nested callback, which reads finalListPrizes.
                setPrizes(prize2);
                prize2.setVisibility(View.VISIBLE);
                prize2.animate().alpha(0).setDuration(0).start();
                prize2.animate().alpha(1).setDuration(2000).start();
                tree2.animate().alpha(0).setDuration(2000).start();

                new Handler(Looper.getMainLooper()).postDelayed(() -> {

                    // prize1 and prize3 are the two prizes not under the tapped tree, so they get
                    // elements 1 and 2.
                    prize1.setImageResource(finalListPrizes.get(1));
                    prize1.setVisibility(View.VISIBLE);
                    prize1.animate().alpha(0).setDuration(0).start();
                    prize1.animate().alpha(1).setDuration(2000).start();
                    tree1.animate().alpha(0).setDuration(2000).start();
                    prize3.setImageResource(finalListPrizes.get(2));
                    prize3.setVisibility(View.VISIBLE);
                    prize3.animate().alpha(0).setDuration(0).start();
                    prize3.animate().alpha(1).setDuration(2000).start();
                    tree3.animate().alpha(0).setDuration(2000).start();
                    // Scored as in the tree1 handler: spider -2, rake +1, fruit +3.
                    int finalPrize = finalListPrizes.get(0);

                    if (finalPrize == R.drawable.img_spider) {
                        score = score - 2;
                    } else if (finalPrize == R.drawable.img_rake) {
                        score = score + 1;
                    } else if (finalPrize == R.drawable.img_fruit_1 ||
                            finalPrize == R.drawable.img_fruit_2 ||
                            finalPrize == R.drawable.img_fruit_3 ||
                            finalPrize == R.drawable.img_fruit_4 ||
                            finalPrize == R.drawable.img_fruit_5 ||
                            finalPrize == R.drawable.img_fruit_6 ||
                            finalPrize == R.drawable.img_fruit_7 ||
                            finalPrize == R.drawable.img_fruit_8) {
                        score = score + 3;
                    }

                    // Saved each round under the same key read in onCreate.
                    editor.putInt(SAVED_SCORE, score);
                    editor.apply();
                    scoreCount.setText(String.valueOf(score));

                    // Same reset rule: at -6 or below the score returns to 0 in both the field and
                    // preferences.
                    if (score <= -6) {
                        score = 0;
                        editor.putInt(SAVED_SCORE, score);
                        editor.apply();
                        Toast.makeText(this, R.string.you_lose, Toast.LENGTH_SHORT)
                                .show();
                    }


                    // At 4600 ms the prizes shrink away.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        prize1.animate().scaleX(0).scaleY(0).setDuration(2000).start();
                        prize2.animate().scaleX(0).scaleY(0).setDuration(2000).start();
                        prize3.animate().scaleX(0).scaleY(0).setDuration(2000).start();


                        // At 6600 ms the trees return and the prizes are reset to full scale and
                        // hidden.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            tree1.animate().alpha(1).setDuration(2000).start();
                            tree2.animate().alpha(1).setDuration(2000).start();
                            tree3.animate().alpha(1).setDuration(2000).start();
                            prize1.animate().scaleX(1).scaleY(1).setDuration(0).start();
                            prize2.animate().scaleX(1).scaleY(1).setDuration(0).start();
                            prize3.animate().scaleX(1).scaleY(1).setDuration(0).start();
                            prize1.setVisibility(View.GONE);
                            prize2.setVisibility(View.GONE);
                            prize3.setVisibility(View.GONE);


                            // Trees are clickable again 8600 ms after the tap.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                tree1.setClickable(true);
                                tree2.setClickable(true);
                                tree3.setClickable(true);
                            }, 2000);
                        }, 2000);
                    }, 2000);


                }, 2000);

            }, 600);

        });


        // Tree3 version: prize3 gets element 0, prize1 element 1 and prize2 element 2.
        tree3.setOnClickListener(view -> {
            tree1.setClickable(false);
            tree2.setClickable(false);
            tree3.setClickable(false);
            shakeAnimation(tree3);

            new Handler(Looper.getMainLooper()).postDelayed(() -> {

                // Fills finalListPrizes before the callback below reads elements 1 and 2.
                setPrizes(prize3);
                prize3.setVisibility(View.VISIBLE);
                prize3.animate().alpha(0).setDuration(0).start();
                prize3.animate().alpha(1).setDuration(2000).start();
                tree3.animate().alpha(0).setDuration(2000).start();


                new Handler(Looper.getMainLooper()).postDelayed(() -> {

                    // prize1 and prize2 sit under the untapped trees, so they take elements 1 and
                    // 2.
                    prize1.setImageResource(finalListPrizes.get(1));
                    prize1.setVisibility(View.VISIBLE);
                    prize1.animate().alpha(0).setDuration(0).start();
                    prize1.animate().alpha(1).setDuration(2000).start();
                    tree1.animate().alpha(0).setDuration(2000).start();
                    prize2.setImageResource(finalListPrizes.get(2));
                    prize2.setVisibility(View.VISIBLE);
                    prize2.animate().alpha(0).setDuration(0).start();
                    prize2.animate().alpha(1).setDuration(2000).start();
                    tree2.animate().alpha(0).setDuration(2000).start();
                    // Only this element affects the score: spider -2, rake +1, fruit +3.
                    int finalPrize = finalListPrizes.get(0);

                    if (finalPrize == R.drawable.img_spider) {
                        score = score - 2;
                    } else if (finalPrize == R.drawable.img_rake) {
                        score = score + 1;
                    } else if (finalPrize == R.drawable.img_fruit_1 ||
                            finalPrize == R.drawable.img_fruit_2 ||
                            finalPrize == R.drawable.img_fruit_3 ||
                            finalPrize == R.drawable.img_fruit_4 ||
                            finalPrize == R.drawable.img_fruit_5 ||
                            finalPrize == R.drawable.img_fruit_6 ||
                            finalPrize == R.drawable.img_fruit_7 ||
                            finalPrize == R.drawable.img_fruit_8) {
                        score = score + 3;
                    }

                    editor.putInt(SAVED_SCORE, score);
                    editor.apply();
                    scoreCount.setText(String.valueOf(score));

                    // A score at or below -6 resets to 0 and shows the loss toast.
                    if (score <= -6) {
                        score = 0;
                        editor.putInt(SAVED_SCORE, score);
                        editor.apply();
                        Toast.makeText(this, R.string.you_lose, Toast.LENGTH_SHORT)
                                .show();
                    }


                    // At 4600 ms the prizes shrink to zero scale.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        prize1.animate().scaleX(0).scaleY(0).setDuration(2000).start();
                        prize2.animate().scaleX(0).scaleY(0).setDuration(2000).start();
                        prize3.animate().scaleX(0).scaleY(0).setDuration(2000).start();


                        // At 6600 ms the trees fade back in and the prizes are restored to scale 1
                        // and hidden.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            tree1.animate().alpha(1).setDuration(2000).start();
                            tree2.animate().alpha(1).setDuration(2000).start();
                            tree3.animate().alpha(1).setDuration(2000).start();
                            prize1.animate().scaleX(1).scaleY(1).setDuration(0).start();
                            prize2.animate().scaleX(1).scaleY(1).setDuration(0).start();
                            prize3.animate().scaleX(1).scaleY(1).setDuration(0).start();
                            prize1.setVisibility(View.GONE);
                            prize2.setVisibility(View.GONE);
                            prize3.setVisibility(View.GONE);


                            // Unlocks all trees at 8600 ms, ending the round.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                tree1.setClickable(true);
                                tree2.setClickable(true);
                                tree3.setClickable(true);
                            }, 2000);
                        }, 2000);
                    }, 2000);


                }, 2000);

            }, 600);

        });


    }

    /**
     * Shake animation to be run when player clicks on a tree.
     *
     * @param tree ImageView representing one of thr 3 trees
     *             on the screen.
     */
    private void shakeAnimation(ImageView tree) {
        // First of six ROTATION_Y swings, each 100 ms long and posted 100 ms after the one before.
        // They alternate +30 and -30 degrees back to 0 and finish about 600 ms after the tap,
        // which is the delay the click handlers wait.
        ObjectAnimator.ofFloat(tree, View.ROTATION_Y, 30, 0).setDuration(100).start();
        new Handler(Looper.getMainLooper()).postDelayed(()->{
            ObjectAnimator.ofFloat(tree, View.ROTATION_Y, -30, 0).setDuration(100).start();

            new Handler(Looper.getMainLooper()).postDelayed(()->{
                ObjectAnimator.ofFloat(tree, View.ROTATION_Y, 30, 0).setDuration(100).start();

                new Handler(Looper.getMainLooper()).postDelayed(()->{
                    ObjectAnimator.ofFloat(tree, View.ROTATION_Y, -30, 0).setDuration(100).start();

                    new Handler(Looper.getMainLooper()).postDelayed(()->{
                        ObjectAnimator.ofFloat(tree, View.ROTATION_Y, 30, 0).setDuration(100).start();
                        new Handler(Looper.getMainLooper()).postDelayed(()->{
                            // The last step animates 0 to 0, leaving the tree at rest rotation.
                            ObjectAnimator.ofFloat(tree, View.ROTATION_Y, 0, 0).setDuration(100).start();
                        }, 100);

                    }, 100);

                }, 100);

            }, 100);

        }, 100);

    }

    /**
     * Method to handle random list of prizes.
     * This method is called every time a player clicks on a tree;
     * Each time a player clicks on one of the 3 trees, random
     * prizes are generated to be shown to the player.
     *
     * @param tappedPrize represents the ImageView to be used at first in
     *                    the final three prizes array.
     */
    private void  setPrizes(ImageView tappedPrize){
        //Create list of fruits and initialize with all prizes
        ArrayList<Integer> listFruits = new ArrayList<>(8);
        // All eight fruits are candidates; exactly one is picked per call.
        listFruits.add(R.drawable.img_fruit_1);
        listFruits.add(R.drawable.img_fruit_2);
        listFruits.add(R.drawable.img_fruit_3);
        listFruits.add(R.drawable.img_fruit_4);
        listFruits.add(R.drawable.img_fruit_5);
        listFruits.add(R.drawable.img_fruit_6);
        listFruits.add(R.drawable.img_fruit_7);
        listFruits.add(R.drawable.img_fruit_8);

        //Create an instance of Random to randomly select all prizes
        Random random = new Random();
        //Create and initialize an int that holds the index of a random fruit from listFruits
        int fruit = random.nextInt(listFruits.size());

        //Create list of prizes
        ArrayList<Integer> listPrizes = new ArrayList<>(3);
        // The pool always holds three distinct items, spider, rake and the picked fruit, so each
        // round offers exactly one fruit.
        listPrizes.add(R.drawable.img_spider);
        listPrizes.add(R.drawable.img_rake);
        listPrizes.add(listFruits.get(fruit));

        // A fresh list replaces the previous round's; the click handlers' nested callbacks read it
        // after this method returns.
        finalListPrizes = new ArrayList<>(3);

        //Generate ranndom sequence of prizes
        while (listPrizes.size() > 0) {
            // Takes a random remaining index and removes that item, a shuffle in which each of the
            // six orders is equally likely. E.g. draws 1, 0, 0 from [spider, rake, fruit] give
            // [rake, spider, fruit]. Each prize ends at index 0, the scored slot, with probability
            // 1/3.
            int i = random.nextInt(listPrizes.size());
            finalListPrizes.add(listPrizes.get(i));
            listPrizes.remove(i);
        }

        // Only the tapped view is set here; the callers set the other two from elements 1 and 2
        // two seconds later.
        tappedPrize.setImageResource(finalListPrizes.get(0));
    }



}
