/*
 * Plays MahjongGame through the running canvas by key presses and checks hands, walls, discards,
 * flags and the values RmsStore holds afterwards. Tiles are numbered 0 to 36 with every value
 * ending in 9 unused: 0–8 dots, 10–18 bamboo, 20–28 characters and 30–36 honours. hands[row][seat]
 * holds seat 0 (the player) and seat 1 (the computer), with row 13 for a fourteenth tile. deck[0]
 * is the wall length and deck[1..] its tiles. discards[0][seat] counts a seat's discards and the
 * rows below it hold them. Most tests call play, fix a position with deal, then press keys.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Host.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The game scene behind the payment check: deal, play, claims, items, pause, result, guess and picture. */
public class GameSceneTest {
    /** The player's 14 (row 13 drawn): characters and honours only, so nothing here is claimable. */
    static final int[] MINE = {20, 22, 24, 26, 30, 30, 31, 31, 32, 33, 34, 35, 36, 28};
    /** The computer's 13: dots and bamboo only. */
    static final int[] HIS = {0, 1, 2, 3, 4, 6, 7, 10, 11, 13, 14, 16, 17};
    /** Waits on 35 (Red) for all five types. */
    static final int[] WIN13 = {0, 1, 2, 13, 14, 15, 25, 26, 27, 31, 31, 31, 35};

    GameCanvas canvas;
    MahjongGame g;

    @Before
    public void begin() throws Exception {
        canvas = start();
        reset();
        g = canvas.gameScene;
        // The game's flags are static, so they survive from one test to the next and are cleared
        // here before each test.
        MahjongGame.offerSwap = MahjongGame.changeMode = MahjongGame.gangMode = false;
        MahjongGame.noDoubleItem = MahjongGame.showNotEnough = MahjongGame.notEnoughPoints = false;
        MahjongGame.isBetting = MahjongGame.playerLost = false;
        MahjongGame.suitFilter = MahjongGame.betChoice = 0;
        g.turnCount = 0; // the player starts
        g.pauseSelection = 0;
        store(() -> {
            // A dealCount of 3 is past the fixed opening hands, so rounds get a random deal unless
            // a test lowers it.
            RmsStore.paidCount = 3;
            RmsStore.dealCount = 3;
        });
    }

    /** Start game, skip both prompts, wait for play. */
    void play() {
        // FIRE on main menu entry 0 starts the game at the double item prompt (state 39). The
        // first SOFT_RIGHT moves to the pattern prompt (40) and the second deals (15), after which
        // play is state 3.
        keys(FIRE, SOFT_RIGHT, SOFT_RIGHT);
        waitFor(() -> g.state == 3);
    }

    /** A known position: seat on turn, whether it holds its drawn tile, both hands and, if given, the wall. */
    void deal(int turn, int drew, int[] mine, int[] his, int... wall) {
        synchronized (canvas) {
            g.turn = turn;
            g.justDrew = drew;
            // Phase 4 is the phase play reaches after a normal deal. menuIndex 1 is the pass
            // entry. cursor 13 points at the fourteenth tile, so a lone FIRE discards row 13.
            g.phase = 4;
            g.targetSeat = -1;
            g.actionTimer = 0;
            g.meldCount[0] = g.meldCount[1] = g.discards[0][0] = g.discards[0][1] = 0;
            g.canChi = g.canPeng = g.canGang = g.canSelfHu = false;
            g.menuIndex = 1;
            g.cursor = 13;
            for (int i = 0; i < mine.length; i++) {
                g.hands[i][0] = mine[i];
            }
            for (int i = 0; i < his.length; i++) {
                g.hands[i][1] = his[i];
            }
            // Without a wall argument the dealt wall is kept. wall(20, 12) gives deck[0] = 20 and
            // twenty 12s.
            if (wall.length > 0) {
                g.deck[0] = (short) wall.length;
                for (int i = 0; i < wall.length; i++) {
                    g.deck[i + 1] = (short) wall[i];
                }
            }
        }
    }

    static int[] wall(int n, int tile, int... first) {
        int[] w = new int[n];
        Arrays.fill(w, tile);
        // The given tiles overwrite the start. wall(20, 12, 31, 12, 13, 21) is 31, 12, 13, 21
        // followed by sixteen 12s.
        System.arraycopy(first, 0, w, 0, first.length);
        return w;
    }

    /**
     * Inclusive bounds: column(0, 0, 12) returns the player's first thirteen rows.
     */
    int[] column(int seat, int from, int to) {
        int[] r = new int[to - from + 1];
        for (int i = from; i <= to; i++) {
            r[i - from] = g.hands[i][seat];
        }
        return r;
    }

    static int[] sorted(int[] a) {
        // Sorts a copy, so the hand arrays the game reads are left in their order.
        int[] r = a.clone();
        Arrays.sort(r);
        return r;
    }

    /** Tile counts of the wall and the player's 14. */
    int[] pool() {
        // The computer's hand is left out, so equal pools before and after an item show that tiles
        // moved only between the wall and the player.
        int[] n = new int[37];
        for (int i = 1; i <= g.deck[0]; i++) {
            n[g.deck[i]]++;
        }
        for (int i = 0; i < 14; i++) {
            n[g.hands[i][0]]++;
        }
        return n;
    }

    /** Right after a deal: wall and both 13-tile hands hold each tile at most four times, 135 in all. */
    void assertDealt() {
        int[] n = new int[37];
        int total = 0;
        for (int i = 1; i <= g.deck[0]; i++) {
            n[g.deck[i]]++;
        }
        for (int i = 0; i < 13; i++) {
            n[g.hands[i][0]]++;
            n[g.hands[i][1]]++;
        }
        for (int t = 0; t < 37; t++) {
            // 34 kinds times 4 is 136 tiles. The fourteenth tile in row 13 is not counted, which
            // leaves 135.
            assertTrue("tile " + t, n[t] <= (t % 10 == 9 ? 0 : 4));
            total += n[t];
        }
        assertEquals(135, total);
    }

    static Object field(Object o, String name) throws Exception {
        // The field is always looked up on MahjongGame, whatever class o has.
        Field f = MahjongGame.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void startPromptsForTheDoubleItemThenThePatternAndSkippingDealsARandomHand() {
        keys(FIRE);
        assertSame(g, canvas.current);
        assertEquals(39, g.state);
        // With no double item, FIRE only sets noDoubleItem and the prompt stays at 39.
        keys(FIRE); // no double item
        assertTrue(MahjongGame.noDoubleItem);
        assertEquals(39, g.state);
        assertFalse(MahjongGame.doubleUsed);
        keys(SOFT_RIGHT);
        assertEquals(40, g.state);
        keys(FIRE); // no pattern item
        assertTrue(MahjongGame.showNotEnough);
        assertEquals(40, g.state);
        // Holding the canvas monitor keeps the deal (state 15) in view while it is checked, before
        // the game moves on to play.
        synchronized (canvas) {
            keys(SOFT_RIGHT);
            assertEquals(15, g.state);
            assertDealt();
        }
        reload();
        // Still 3: a random deal does not advance dealCount, while a map deal does (see the next
        // tests).
        assertEquals(3, RmsStore.dealCount); // the random deal, not a map
        waitFor(() -> g.state == 3);
        assertEquals(4, g.phase);
    }

    @Test
    public void aPatternItemDealsTheChosenPresetHandAndIsSpent() throws Exception {
        store(() -> RmsStore.patternItemCount = 1);
        // RIGHT moves the pattern choice to preset 1 of tilePool, whose first thirteen tiles
        // become the player's hand.
        keys(FIRE, SOFT_RIGHT, RIGHT);
        byte[] chosen = ((byte[][]) field(g, "tilePool"))[1];
        int[] want = new int[13];
        for (int i = 0; i < 13; i++) {
            want[i] = chosen[i];
        }
        synchronized (canvas) {
            keys(FIRE);
            assertEquals(15, g.state);
            assertArrayEquals(sorted(want), sorted(column(0, 0, 12)));
            assertDealt();
        }
        reload();
        assertEquals(0, RmsStore.patternItemCount);
        waitFor(() -> g.state == 3);
    }

    @Test
    public void theFirstThreeDealsGiveThePlayerTheLoadedMapHand() {
        // dealCount 2 is one of the first three deals, so the hand comes from canvas.tileBuffer
        // and the count becomes 3.
        store(() -> RmsStore.dealCount = 2);
        synchronized (canvas) {
            keys(FIRE);
            assertEquals(39, g.state);
            int[] map = new int[13];
            for (int i = 0; i < 13; i++) {
                map[i] = canvas.tileBuffer[i];
            }
            assertArrayEquals(sorted(map), sorted(column(0, 0, 12)));
            assertDealt();
        }
        reload();
        assertEquals(3, RmsStore.dealCount);
    }

    @Test
    public void everyMapIsAWinningHandOfFourteenTiles() throws Exception {
        MahjongGame check = new MahjongGame(null);
        Method win = MahjongGame.class.getDeclaredMethod("checkWinPattern", int.class, int.class, boolean.class);
        win.setAccessible(true);
        // 172 maps are read as loadMap(0, 0..99) and then loadMap(1, 0..71). Each must hold
        // fourteen real tiles, no kind more than four times, and pass checkWinPattern for seat 0.
        for (int n = 0; n < 172; n++) {
            byte[] map;
            synchronized (canvas) {
                map = canvas.loadMap(n / 100, n % 100);
                assertSame(map, canvas.tileBuffer);
            }
            assertEquals(14, map.length);
            int[] count = new int[37];
            for (int i = 0; i < 14; i++) {
                int t = map[i];
                assertTrue("map " + n, t >= 0 && t <= 36 && t % 10 != 9 && ++count[t] <= 4);
                check.hands[i][0] = t;
            }
            assertTrue("map " + n, (Boolean) win.invoke(check, 0, 0, false));
        }
    }

    @Test
    public void aDiscardGoesToThePlayersDiscardsAndTheComputerDrawsAndDiscards() {
        play();
        deal(0, 1, MINE, HIS, wall(20, 12));
        // Row 13 holds 28 (see MINE), so 28 becomes the player's first discard.
        keys(FIRE); // discards row 13
        assertEquals(1, g.discards[0][0]);
        assertEquals(28, g.discards[1][0]);
        assertArrayEquals(sorted(new int[] {20, 22, 24, 26, 30, 30, 31, 31, 32, 33, 34, 35, 36}), column(0, 0, 12));
        waitFor(() -> g.discards[0][1] == 1);
        // The computer holds only dots and bamboo and draws a 12, so any discard it makes is below
        // 20.
        assertTrue(g.discards[1][1] < 20);
        waitFor(() -> g.turn == 0 && g.justDrew == 1);
        assertEquals(12, g.hands[13][0]);
        // Two draws from the 20-tile wall, the computer's and then the player's, leave 18.
        assertEquals(18, g.deck[0]);
    }

    @Test
    public void holdingTwoOfTheComputersDiscardOffersPungOnlyAndTakesIt() {
        play();
        // the computer draws 12 and throws its lone honour, 34
        deal(1, 0, new int[] {0, 2, 4, 6, 8, 20, 22, 24, 26, 28, 31, 34, 34},
                new int[] {0, 1, 3, 4, 6, 7, 11, 14, 17, 22, 25, 28, 34}, wall(20, 12));
        waitFor(() -> g.canPeng);
        assertFalse(g.canChi || g.canGang || g.canSelfHu);
        keys(DOWN);
        // With only pung available, DOWN from pass (1) lands on 3, and the next DOWN wraps back to
        // pass.
        assertEquals(3, g.menuIndex);
        keys(DOWN); // past kong and win, back to pass
        assertEquals(1, g.menuIndex);
        keys(UP);
        assertEquals(3, g.menuIndex);
        keys(FIRE);
        // meldCount counts melded tiles, with the meld in rows 0–2 and the other eleven tiles in
        // rows 3–13. The claim leaves the player holding 14 tiles (justDrew 1), so a discard comes
        // next.
        assertEquals(3, g.meldCount[0]);
        assertArrayEquals(new int[] {34, 34, 34}, column(0, 0, 2));
        assertArrayEquals(new int[] {0, 2, 4, 6, 8, 20, 22, 24, 26, 28, 31}, column(0, 3, 13));
        assertEquals(0, g.discards[0][1]);
        assertEquals(0, g.turn);
        assertEquals(1, g.justDrew);
    }

    @Test
    public void aChowChoiceAmongSeveralRunsMeldsTheChosenRun() {
        play();
        // the computer draws 27 and throws its isolated 15
        deal(1, 0, new int[] {0, 8, 13, 14, 16, 17, 30, 31, 32, 33, 34, 35, 36},
                new int[] {0, 1, 2, 3, 4, 5, 15, 20, 21, 22, 25, 26, 27}, wall(20, 27));
        waitFor(() -> g.canChi);
        keys(DOWN);
        assertEquals(2, g.menuIndex);
        keys(FIRE);
        // The first entry, 4, is the number of tiles listed after it: 13, 14, 16 and 17 can each
        // run with the discarded 15.
        assertArrayEquals(new int[] {4, 13, 14, 16, 17}, g.chowCandidates);
        assertEquals(1, g.chowIndex);
        keys(DOWN, DOWN, DOWN);
        // DOWN stops at the last choice, 3, instead of wrapping round to 1.
        assertEquals(3, g.chowIndex);
        keys(UP, FIRE); // 14-16
        assertEquals(3, g.meldCount[0]);
        assertArrayEquals(new int[] {14, 15, 16}, column(0, 0, 2));
        assertArrayEquals(new int[] {0, 8, 13, 17, 30, 31, 32, 33, 34, 35, 36}, column(0, 3, 13));
        assertEquals(1, g.justDrew);
        assertEquals("the claimed discard leaves the computer's discards", 0, g.discards[0][1]);
    }

    @Test
    public void anEmptyWallEndsTheRoundWithNoWinner() {
        play();
        deal(1, 0, MINE, HIS, wall(10, 12)); // the computer draws from an empty wall
        waitFor(() -> g.phase == 100);
        // winnerSeat -1 marks a round with no winner.
        assertEquals(-1, g.winnerSeat);
        assertEquals(3, g.state);
        synchronized (canvas) {
            // Both row-13 slots are set to 9 so the next deal shows which seat receives the
            // fourteenth tile.
            g.hands[13][0] = g.hands[13][1] = 9; // 9 is no tile
            keys(FIRE);
        }
        assertEquals(39, g.state);
        assertEquals(0, g.turn);
        assertTrue("the starting seat gets the fourteenth tile", g.hands[13][0] != 9 && g.hands[13][1] == 9);
        reload();
        // The drawn round gives no points and no best score.
        assertEquals(0, RmsStore.points + RmsStore.bestScore);
    }

    @Test
    public void theSwapItemSwapsUpToFiveMarkedTilesWithTheWall() {
        store(() -> RmsStore.swapItemCount = 1);
        play();
        assertTrue(MahjongGame.offerSwap);
        deal(0, 1, MINE, HIS, wall(20, 12));
        int[] before = pool();
        keys(FIRE);
        assertTrue(MahjongGame.changeMode);
        // Only five marks count. The tiles kept below show the swapped five were 28 and 33 to 36.
        // Row 8 holds 32 and stays unmarked.
        keys(RIGHT, UP, RIGHT, UP, RIGHT, UP, RIGHT, UP, RIGHT, UP, RIGHT); // six marks tried
        assertEquals(5, g.swapCount);
        // Checks row 8, holding 32, which the refused sixth mark left unmarked.
        assertEquals(0, g.swapMask[8]);
        keys(FIRE);
        assertFalse(MahjongGame.changeMode);
        assertEquals(0, g.swapCount);
        assertArrayEquals(before, pool());
        int[] n = new int[37];
        for (int t : column(0, 0, 13)) {
            n[t]++;
        }
        // the nine unmarked stay, and the first swap brought in a wall tile
        assertTrue(n[20] + n[22] + n[24] + n[26] + n[32] == 5 && n[30] == 2 && n[31] == 2 && n[12] > 0);
        reload();
        assertEquals(0, RmsStore.swapItemCount);
    }

    @Test
    public void theGhostHandReplacesTheCursorTileWithAWallTileAndCancelRestoresIt() {
        play();
        deal(0, 1, MINE, HIS, wall(20, 12, 31, 12, 13, 21));
        int[] before = pool();
        // With no item the choice is refused: noChangeItem is set and row 13 keeps 28.
        keys(LEFT, LEFT, FIRE); // bamboo 12, with no item
        assertTrue(MahjongGame.noChangeItem);
        assertEquals(28, g.hands[13][0]);
        store(() -> RmsStore.shadowHandItemCount = 1);
        keys(LEFT, DOWN, DOWN); // suit stays bamboo: 28 -> 12 -> 13
        assertTrue(MahjongGame.gangMode);
        assertEquals(13, g.hands[13][0]);
        // STAR cancels and puts the original 28 back in row 13.
        keys(STAR);
        assertFalse(MahjongGame.gangMode);
        assertEquals(28, g.hands[13][0]);
        // SOFT_RIGHT also cancels, leaving 28.
        keys(LEFT, LEFT, SOFT_RIGHT); // characters: 21
        assertEquals(28, g.hands[13][0]);
        keys(LEFT, LEFT, FIRE); // honours: 31
        assertFalse(MahjongGame.gangMode);
        assertArrayEquals(sorted(new int[] {20, 22, 24, 26, 30, 30, 31, 31, 31, 32, 33, 34, 35, 36}),
                column(0, 0, 13));
        // Confirming 31 puts it in row 13 and returns 28 to the wall slot the 31 came from,
        // deck[1].
        assertEquals(28, g.deck[1]);
        assertArrayEquals(before, pool());
        reload();
        assertEquals(0, RmsStore.shadowHandItemCount);
    }

    @Test
    public void theGhostHandOffersOnlyTilesInTheWallNotItsCount() {
        store(() -> RmsStore.shadowHandItemCount = 1);
        play();
        // Every wall tile is 32 or 12 apart from the last, 34. North (33) is absent even though
        // the wall length is 33.
        deal(0, 1, MINE, HIS, wall(33, 12, 32)); // 33 tiles, no 33 (North) among them
        synchronized (canvas) {
            g.deck[33] = 34; // the last wall tile
        }
        int[] before = pool();
        keys(LEFT, LEFT, LEFT, LEFT); // honours: 32
        assertEquals(32, g.hands[13][0]);
        keys(DOWN);
        // DOWN from 32 skips 33 and goes to 34, the next honour actually in the wall.
        assertEquals(34, g.hands[13][0]);
        keys(FIRE);
        assertEquals(33, g.deck[0]);
        assertArrayEquals(before, pool());
    }

    @Test
    public void thePauseMenuKeepsFramesRunningContinuesAndExitsToTheMainMenu() {
        play();
        deal(0, 1, MINE, HIS);
        keys(SOFT_LEFT);
        assertEquals(8, g.state);
        int frame = g.frameCount;
        // Frames keep counting while paused (state 8).
        waitFor(() -> g.frameCount > frame + 5);
        keys(RIGHT, LEFT, FIRE);
        assertEquals(3, g.state);
        // LEFT from the first pause entry wraps round to the exit entry.
        keys(SOFT_LEFT, LEFT, FIRE); // wraps to exit
        assertSame(canvas.menuScene, canvas.current);
        assertEquals(1, canvas.menuScene.state);
        int step = canvas.menuScene.step;
        // MenuScene.paint adds 3 to step each frame, so a rise of more than 3 means at least two
        // main menu frames were drawn.
        waitFor(() -> canvas.menuScene.step > step + 3);
    }

    /** The player draws 35 and declares the win; waits until the result is scored. */
    void winSelfDrawn() {
        // WIN13 waits on 35 and the wall holds only 35s, so the player's draw completes the hand.
        deal(0, 0, WIN13, HIS, wall(20, 35));
        waitFor(() -> g.canSelfHu);
        // UP from pass wraps round to the win entry. State 17 is the result screen.
        keys(UP, FIRE); // the menu wraps up to the win entry
        waitFor(() -> g.state == 17 && g.roundScore > 0);
    }

    /** The fans listed add up to fanTotal, and the score is fanTotal times perFan. */
    void assertScored(int perFan) {
        int sum = 0;
        for (Object line : g.fanList) {
            String s = (String) line;
            if (s.endsWith("番")) {
                // Only lines ending in 番 are counted: "五门齐 6番" adds 6. The line "使用翻倍道具×2" is not
                // counted.
                sum += Integer.parseInt(s.replaceAll(".*?(\\d+)番$", "$1"));
            }
        }
        assertEquals(g.fanTotal, sum);
        assertEquals(g.fanTotal * perFan, g.roundScore);
    }

    @Test
    public void aSelfDrawnWinWithTheDoubleItemIsScoredAndItsPointsAndBestScoreStored() {
        store(() -> RmsStore.doubleItemCount = 1);
        // With one double item, the second FIRE uses it (doubleUsed) and moves on to the pattern
        // prompt, 40.
        keys(FIRE, FIRE);
        assertEquals(40, g.state);
        assertTrue(MahjongGame.doubleUsed);
        keys(SOFT_RIGHT);
        waitFor(() -> g.state == 3);
        winSelfDrawn();
        assertTrue(g.selfDrawn);
        assertEquals(0, g.winnerSeat);
        assertTrue(g.fanList.toString(), g.fanList.contains("五门齐 6番") && g.fanList.contains("自摸 1番")
                && g.fanList.contains("使用翻倍道具×2"));
        // The double item scores 20 per fan instead of the 10 checked in the other win tests.
        assertScored(20);
        reload();
        assertEquals(0, RmsStore.doubleItemCount);
        assertEquals(g.roundScore, RmsStore.points);
        assertEquals(g.roundScore, RmsStore.bestScore);
    }

    @Test
    public void aWinOnTheComputersDiscardAddsToTheStoredPoints() {
        store(() -> RmsStore.points = 100);
        play();
        // This computer hand draws 12 and throws 34, as in the pung test, which completes the
        // player's hand.
        deal(1, 0, new int[] {0, 1, 2, 3, 4, 5, 10, 11, 12, 20, 21, 22, 34},
                new int[] {0, 1, 3, 4, 6, 7, 11, 14, 17, 22, 25, 28, 34}, wall(20, 12));
        waitFor(() -> g.canSelfHu);
        keys(UP, FIRE);
        waitFor(() -> g.state == 17 && g.roundScore > 0);
        assertFalse(g.selfDrawn);
        assertEquals(34, g.hands[13][0]);
        assertFalse(g.fanList.contains("自摸 1番"));
        assertScored(10);
        reload();
        assertEquals(100 + g.roundScore, RmsStore.points);
        assertEquals(g.roundScore, RmsStore.bestScore);
    }

    @Test
    public void aComputerWinCostsPointsDownToZeroAndPassesTheStart() {
        store(() -> RmsStore.points = 30);
        play();
        // The computer's draw of 35 completes its WIN13 hand.
        deal(1, 0, MINE, WIN13, wall(20, 35));
        waitFor(() -> g.state == 17 && MahjongGame.playerLost);
        assertEquals(1, g.winnerSeat);
        assertScored(10);
        reload();
        // 30 points lost to a larger score leave 0 and no best score.
        assertEquals(0, RmsStore.points + RmsStore.bestScore);
        keys(FIRE); // no picture challenge for a loser
        assertEquals(17, g.state);
        keys(SOFT_RIGHT);
        assertEquals(39, g.state);
        // turnCount becomes 1, so the computer starts the next round.
        assertEquals("the seat that did not start won, so it starts the next round", 1, g.turnCount);
    }

    @Test
    public void aPassedSevenPairsWinDoesNotScoreALaterRegularWin() {
        play();
        // Drawing the second 31 makes seven pairs, which is passed here. winSelfDrawn then deals a
        // new hand over this one.
        deal(0, 0, new int[] {0, 0, 2, 2, 4, 4, 6, 6, 20, 20, 22, 22, 31}, HIS, wall(20, 31));
        waitFor(() -> g.canSelfHu);
        keys(FIRE); // pass
        assertFalse(g.canSelfHu);
        winSelfDrawn();
        assertFalse(g.fanList.toString(), g.fanList.contains("七小对 24番"));
    }

    @Test
    public void guessingBigOrSmallBooksTheStakeIntoTheStoredPoints() {
        play();
        winSelfDrawn();
        int score = g.roundScore;
        keys(SOFT_RIGHT);
        // SOFT_RIGHT on the result screen opens the big-or-small guess, state 51.
        assertEquals(51, g.state);
        keys(FIRE); // stakes the whole score
        assertTrue(MahjongGame.isBetting);
        waitFor(() -> !MahjongGame.isBetting);
        int won = MahjongGame.betWin ? score : -score;
        // roundScore ends at 0 after a lost bet or at twice the score after a won one, and the
        // stored points match it.
        assertEquals(score + won, g.roundScore);
        reload();
        assertEquals(score + won, RmsStore.points);
    }

    @Test
    public void withEnoughPointsTheChallengeShowsTheNextPictureAndPaysItsCost() throws Exception {
        store(() -> {
            RmsStore.points = 1000;
            RmsStore.nextPicture = 3;
        });
        play();
        winSelfDrawn();
        int points = 1000 + g.roundScore;
        // FIRE on the result opens the picture challenge (33). The next FIRE, with enough points,
        // shows picture 3 (state 9) and then reaches state 11.
        keys(FIRE);
        assertEquals(33, g.state);
        synchronized (canvas) {
            Object shown = field(g, "beautyImage");
            keys(FIRE);
            assertEquals(9, g.state);
            Object picture = field(g, "beautyImage");
            assertTrue(picture != null && picture != shown);
        }
        waitFor(() -> g.state == 11);
        reload();
        // Picture 3 costs 200 points, and nextPicture moves on to 4.
        assertEquals(points - 200, RmsStore.points);
        assertEquals(4, RmsStore.nextPicture);
    }

    @Test
    public void withoutEnoughPointsTheChallengeShowsTheNotice() {
        store(() -> RmsStore.nextPicture = 10); // costs 1000
        play();
        winSelfDrawn();
        int points = g.roundScore;
        keys(FIRE, FIRE);
        assertEquals(33, g.state);
        assertTrue(MahjongGame.notEnoughPoints);
        reload();
        assertEquals(points, RmsStore.points);
        // The refused challenge spends nothing and leaves nextPicture at 10.
        assertEquals(10, RmsStore.nextPicture);
    }
}
