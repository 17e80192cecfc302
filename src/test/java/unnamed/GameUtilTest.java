/*
 * Drives the GameUtil scorer through its hand checks. Each hand is written straight into a
 * MahjongGame's arrays as seat 0's winning hand, and the test then asserts which patterns and fan
 * counts the scorer finds. A string helper turns compact notation into tile codes. deal lays
 * melded and concealed tiles into seat 0's column and marks the kong slots. It then records how
 * the hand won and calls the game's private collectWinTiles by reflection, before any scorer check
 * runs. Every hand goes through deal again, so meldCount and the discard counts are reset each
 * time. A few tests then edit game fields directly to flip a single condition.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/**
 * Scorer checks on hands set up as the game leaves them at a win: hands, meldCount, the winning
 * tile and discards, then winTiles from the game's own collectWinTiles.
 */
public class GameUtilTest {
    private MahjongGame game;
    private GameUtil s;

    @Before
    public void setUp() {
        // A fresh game and scorer for each test. The scorer is also stored on the game, so the
        // game and the asserts share one scorer object.
        game = new MahjongGame(null);
        s = new GameUtil(game);
        game.scorer = s;
    }

    // "123m55z": digits then suit, p dots, s bamboo, m characters, z honours 1..7 = 30..36
    private static int[] tiles(String t) {
        // Codes are suit*10 + digit - 1, so p runs 0..8, s 10..18, m 20..28 and z 30..36; "46s5s"
        // gives 13, 15, 14. Digits build up from start until a suit letter flushes them. The
        // scratch array holds at most 14 tiles, and a longer string throws
        // ArrayIndexOutOfBoundsException.
        int[] r = new int[14];
        int n = 0;
        int start = 0;
        for (int i = 0; i < t.length(); i++) {
            int suit = "psmz".indexOf(t.charAt(i));
            if (suit >= 0) {
                for (int k = start; k < i; k++) {
                    r[n++] = suit * 10 + t.charAt(k) - '1';
                }
                start = i + 1;
            }
        }
        // Trims the result to the tiles found, so tiles("5s") has length 1 and deal can take the
        // last element as the winning tile.
        int[] out = new int[n];
        System.arraycopy(r, 0, out, 0, n);
        return out;
    }

    private Object call(String name, int seat) throws Exception {
        // Finds a declared, possibly private, MahjongGame method that takes one int. setAccessible
        // lets the test invoke it, and the result comes back boxed, such as a Boolean from
        // checkSevenPairs.
        Method m = MahjongGame.class.getDeclaredMethod(name, int.class);
        m.setAccessible(true);
        return m.invoke(game, Integer.valueOf(seat));
    }

    /**
     * Seat 0 wins. melds: groups split by spaces, "123m" a chow or claimed pung, "k5m" a melded
     * kong, "a5m" a concealed kong. The last concealed tile is the winning tile; on a discard win
     * it is seat 1's last discard.
     */
    private void deal(String melds, String concealed, boolean self) throws Exception {
        // Each seat keeps its discard count in row 0 and its tiles from row 1 on. Zeroing both
        // counts and both meldCounts clears whatever the previous deal or a direct edit left
        // behind, such as the pung of 5s later put on seat 1.
        game.meldCount[0] = 0;
        game.meldCount[1] = 0;
        game.discards[0][0] = 0;
        game.discards[0][1] = 0;
        int row = 0;
        String[] groups = melds.length() == 0 ? new String[0] : melds.split(" ");
        for (int g = 0; g < groups.length; g++) {
            char c = groups[g].charAt(0);
            // A kong takes only three slots, all holding its tile, so "a5m k7p k9s" fills 9 of the
            // 14 rows. The k or a prefix is stripped before parsing.
            int[] t = tiles(c == 'k' || c == 'a' ? groups[g].substring(1) : groups[g]);
            boolean kong = c == 'k' || c == 'a';
            for (int i = 0; i < 3; i++) {
                game.hands[row++][0] = kong ? t[0] : t[i];
            }
            if (c == 'k') {
                // A melded kong overwrites its middle slot with -10. A concealed kong sets its
                // first slot to -1 and its last to -11, so the tile code remains only in the
                // middle slot.
                game.hands[row - 2][0] = -10;
            } else if (c == 'a') {
                game.hands[row - 3][0] = -1;
                game.hands[row - 1][0] = -11;
            }
        }
        // meldCount counts tile slots, not melds: two chows give 6, and the concealed tiles start
        // at that row.
        game.meldCount[0] = row;
        int[] t = tiles(concealed);
        for (int i = 0; i < t.length; i++) {
            game.hands[row++][0] = t[i];
        }
        // Melded slots plus concealed tiles must fill exactly 14 rows; for example "123m" plus
        // "456m789m111z55z" gives 3 + 11.
        assertEquals(14, row);
        int win = t[t.length - 1];
        game.winnerSeat = 0;
        game.selfDrawn = self;
        // With 60 here isLastTileDraw is false; waitsAndWinningTile lowers it to 10 to make that
        // check true.
        game.deck[0] = 60;
        if (self) {
            game.selfTile = win;
        } else {
            // On a discard win the tile goes both to testTile and into seat 1's discards, so seat
            // 1 already holds one discard before a test adds more.
            game.testTile = win;
            discard(1, win);
        }
        // Must run after every field above is set, because the scorer checks rely on the winTiles
        // it collects from this state.
        call("collectWinTiles", 0);
    }

    private void discard(int seat, int tile) {
        // Pre-increments the seat's count in row 0 and then stores the tile at that new row, so
        // the first discard lands in row 1.
        game.discards[++game.discards[0][seat]][seat] = tile;
    }

    @Test
    public void windsAndDragons() throws Exception {
        deal("111z 222z", "333z55p444z", false);
        assertTrue(s.isBigFourWinds());
        assertFalse(s.isLittleFourWinds());
        assertFalse(s.isBigThreeWinds());
        // The four wind pungs 1z to 4z add one each, giving 4.
        assertEquals(4, s.terminalPungFan());
        deal("", "111z222z333z44z123m", false);
        assertTrue(s.isLittleFourWinds());
        assertTrue(s.isBigThreeWinds());
        assertFalse(s.isBigFourWinds());
        deal("555z", "666z77z123m456m", false);
        assertTrue(s.isLittleThreeDragons());
        // A melded 555z, a concealed 666z and the 77z pair make two dragon pungs plus a dragon
        // pair.
        assertTrue(s.isTwoDragonPungs());
        assertFalse(s.isBigThreeDragons());
        assertFalse(s.isDragonPung());
        deal("555z", "666z777z123m99p", false);
        assertTrue(s.isBigThreeDragons());
        assertFalse(s.isTwoDragonPungs());
        deal("", "555z123m456m789p11p", false);
        assertTrue(s.isDragonPung());
        // a dragon pung is no 幺九刻
        assertEquals(0, s.terminalPungFan());
        deal("", "111z222z555z666z77z", false);
        assertTrue(s.isAllHonors());
        assertFalse(s.isAllTerminalsAndHonors());
        assertFalse(s.isNoHonors());
    }

    @Test
    public void flushesAndSuits() throws Exception {
        deal("", "1112345678999p5p", false);
        assertTrue(s.isNineGates());
        assertTrue(s.isFullFlush());
        assertFalse(s.isHalfFlush());
        // These are the same fourteen tiles as the hand above, but 9p is now the winning tile. The
        // other 13 are 1112345567899 rather than 1112345678999, so isNineGates turns false.
        deal("", "1112345567899p9p", false);
        assertFalse(s.isNineGates());
        deal("", "111z222z333z44z123m", false);
        assertTrue(s.isHalfFlush());
        assertFalse(s.isFullFlush());
        assertFalse(s.isOneVoidedSuit());
        deal("", "123m456p789s111z55z", false);
        assertTrue(s.isAllTypes());
        assertFalse(s.isOneVoidedSuit());
        deal("", "123m456m789p111z55z", false);
        assertTrue(s.isOneVoidedSuit());
        assertFalse(s.isAllTypes());
        deal("", "123m456m789p123s55s", false);
        assertTrue(s.isNoHonors());
        assertFalse(s.isOneVoidedSuit());
        deal("", "234s234s666s66z888s", false);
        assertTrue(s.isAllGreen());
        // The only change from the hand above is 999s in place of 888s.
        deal("", "234s234s666s66z999s", false);
        assertFalse(s.isAllGreen());
    }

    @Test
    public void chowsAndStraights() throws Exception {
        deal("123m", "456m789m111z55z", false);
        assertTrue(s.isPureStraight());
        assertFalse(s.isMixedStraight());
        assertTrue(s.isShortStraight());
        // 123m and 789m both appear, giving 1; the three-suited hand below, with no 789m, gives 0.
        assertEquals(1, s.twoTerminalChowsFan());
        deal("123m", "456p789s111z55z", false);
        assertTrue(s.isMixedStraight());
        assertFalse(s.isPureStraight());
        assertFalse(s.isShortStraight());
        assertEquals(0, s.twoTerminalChowsFan());
        deal("123p 123p", "123p789s55z", false);
        assertTrue(s.isPureTripleChow());
        assertFalse(s.isQuadrupleChow());
        // Three 123p chows score 1 here, against 2 for the four identical 234s chows below.
        assertEquals(1, s.pureDoubleChowFan());
        deal("234s 234s", "234s234s55z", false);
        assertTrue(s.isQuadrupleChow());
        assertFalse(s.isPureTripleChow());
        assertEquals(2, s.pureDoubleChowFan());
        deal("123m 345p", "345s345m11z", false);
        assertTrue(s.isMixedTripleChow());
        // 123m, 345p, 345s and 345m: the three 345 chows make the mixed triple, and the fan is 1.
        assertEquals(1, s.mixedDoubleChowFan());
        assertFalse(s.isMixedShiftedChows());
        deal("123m", "234p345s111z99p", false);
        assertTrue(s.isMixedShiftedChows());
        assertFalse(s.isMixedTripleChow());
        assertEquals(0, s.mixedDoubleChowFan());
        deal("123p 789p", "123p789p55p", false);
        assertTrue(s.isPureTerminalChows());
        assertFalse(s.isThreeSuitedTerminalChows());
        assertEquals(2, s.twoTerminalChowsFan());
        deal("123m 789m", "123s789s55p", false);
        assertTrue(s.isThreeSuitedTerminalChows());
        assertFalse(s.isPureTerminalChows());
        // 123m/123s and 789m/789s are two mixed pairs, giving 2.
        assertEquals(2, s.mixedDoubleChowFan());
        deal("", "123m456m789p55s234s", false);
        assertTrue(s.isAllChows());
        deal("", "123m456m789p11z234s", false);
        assertFalse(s.isAllChows());
    }

    @Test
    public void shiftedChows() throws Exception {
        // A step of one (123, 234, 345) and a step of two (123, 345, 567) both count as pure
        // shifted chows.
        deal("123m", "234m345m111z99p", false);
        assertTrue(s.isPureShiftedChows());
        assertFalse(s.isFourPureShiftedChows());
        deal("123m", "345m567m111z99p", false);
        assertTrue(s.isPureShiftedChows());
        deal("123s 234s", "345s456s99m", false);
        assertTrue(s.isFourPureShiftedChows());
        // The chows step by two but sit in three different suits.
        deal("123s 345m", "567p789s99m", false);
        assertFalse(s.isPureShiftedChows());
    }

    @Test
    public void pungsAndConcealed() throws Exception {
        // the discard completes 444m, which then counts as exposed
        deal("", "111m222p333s55z444m", false);
        assertTrue(s.isAllPungs());
        assertTrue(s.isThreeConcealedPungs());
        assertFalse(s.isFourConcealedPungs());
        assertTrue(s.isMixedShiftedPungs());
        assertTrue(s.isConcealedHand());
        // Self-drawn, 444m stays concealed, so all four pungs count as concealed. The hand is then
        // fully concealed rather than a concealed hand.
        deal("", "111m222p333s55z444m", true);
        assertTrue(s.isFourConcealedPungs());
        assertTrue(s.isFullyConcealed());
        assertFalse(s.isConcealedHand());
        deal("", "222m222p222s999m55z", false);
        assertTrue(s.isTriplePung());
        assertFalse(s.isDoublePung());
        deal("", "222m222p333s999m55z", false);
        assertTrue(s.isDoublePung());
        assertFalse(s.isTriplePung());
        deal("", "333m444m555m111z99p", false);
        assertTrue(s.isPureShiftedPungs());
        assertFalse(s.isFourPureShiftedPungs());
        deal("222s", "333s444s555s55z", false);
        assertTrue(s.isFourPureShiftedPungs());
        deal("", "222m444p666s888m22s", false);
        assertTrue(s.isAllEvenPungs());
        deal("", "222m444p666s888m33s", false);
        assertFalse(s.isAllEvenPungs());
        deal("", "111m123m456p789s55z", false);
        // 111m beside 123m uses all four 1m without a kong.
        assertTrue(s.isTileHog());
        deal("", "123m123m456p789s55z", false);
        assertFalse(s.isTileHog());
    }

    @Test
    public void kongs() throws Exception {
        deal("a5m k7p k9s", "111z66z", false);
        // Three kongs: one concealed 5m and melded 7p and 9s.
        assertTrue(s.isThreeKongs(0));
        assertFalse(s.isFourKongs(0));
        assertTrue(s.isTwoMeldedKongs());
        assertEquals(2, s.meldedKongCount());
        assertTrue(s.isConcealedKong());
        assertFalse(s.isTwoConcealedKongs());
        // the concealed kong and 111z
        assertTrue(s.isTwoConcealedPungs());
        // Four kongs, two of them concealed, so the single-concealed-kong check is false.
        deal("a5m a7p k9s k1z", "66z", false);
        assertTrue(s.isFourKongs(0));
        assertTrue(s.isTwoConcealedKongs());
        assertFalse(s.isConcealedKong());
        assertFalse(s.isMeldedHand());
        deal("123m 456p 789s 111z", "66z", false);
        assertTrue(s.isMeldedHand());
        assertEquals(0, s.meldedKongCount());
        // With the same melds self-drawn, neither the melded-hand nor the fully-concealed check
        // holds.
        deal("123m 456p 789s 111z", "66z", true);
        assertFalse(s.isMeldedHand());
        assertFalse(s.isFullyConcealed());
    }

    @Test
    public void terminalsAndRanges() throws Exception {
        deal("", "111m999m111p999s11s", false);
        assertTrue(s.isAllTerminals());
        assertFalse(s.isAllTerminalsAndHonors());
        assertTrue(s.isOutsideHand());
        assertEquals(4, s.terminalPungFan());
        deal("", "111m999p111z555z99s", false);
        assertTrue(s.isAllTerminalsAndHonors());
        assertFalse(s.isAllTerminals());
        deal("", "234m456p678s345m55s", false);
        assertTrue(s.isAllSimples());
        assertFalse(s.isOutsideHand());
        deal("", "789m789p777s888s99m", false);
        assertTrue(s.isUpperTiles());
        assertTrue(s.isUpperFour());
        assertFalse(s.isLowerFour());
        deal("", "456m456p444s555s66m", false);
        assertTrue(s.isMiddleTiles());
        assertFalse(s.isAllFives());
        deal("", "123m123p111s222s33m", false);
        assertTrue(s.isLowerTiles());
        assertTrue(s.isLowerFour());
        deal("", "678m789p666s789s99m", false);
        assertTrue(s.isUpperFour());
        assertFalse(s.isUpperTiles());
        deal("", "234m123p444s123s11m", false);
        assertTrue(s.isLowerFour());
        assertFalse(s.isLowerTiles());
        deal("", "345m456p567s555m55p", false);
        assertTrue(s.isAllFives());
        deal("", "234p456s888s777z99p", false);
        assertTrue(s.isReversibleTiles());
        deal("", "567p456s888s777z99p", false);
        assertFalse(s.isReversibleTiles());
    }

    @Test
    public void waitsAndWinningTile() throws Exception {
        deal("", "123m789p111z77z46s5s", false);
        // The winning 5s fills the 46s gap.
        assertTrue(s.isClosedWait());
        assertFalse(s.isSingleWait());
        assertFalse(s.isRobbingKong());
        // 和绝张 once the other three 5s are shown
        discard(1, 14);
        discard(1, 14);
        // At this point seat 1's discards hold 5s three times, the winning one included, and
        // isLastTile stays false. The single 5s then added to seat 0 turns it true.
        assertFalse(s.isLastTile());
        discard(0, 14);
        assertTrue(s.isLastTile());
        // 3555s waits on 3s and 4s
        deal("", "123m789p111z3555s4s", false);
        assertFalse(s.isClosedWait());
        // Four melds are out, so only the 5s pair is left to wait on.
        deal("123m 456m", "789p111z5s5s", false);
        assertTrue(s.isSingleWait());
        // 5678s waits on 5s and 8s
        deal("", "123m456m789p5678s5s", false);
        assertFalse(s.isSingleWait());
        // seat 1 shows a pung of the 5s it discarded
        deal("", "123m789p111z77z46s5s", false);
        // A meldCount of 3 with seat 1's slots 0 to 2 set to 14 gives seat 1 an exposed pung of
        // 5s. Together with the winning 5s, this makes both the robbing-kong and last-tile checks
        // true.
        game.meldCount[1] = 3;
        game.hands[0][1] = game.hands[1][1] = game.hands[2][1] = 14;
        assertTrue(s.isRobbingKong());
        assertTrue(s.isLastTile());
        deal("", "123m789p111z77z46s5s", true);
        assertFalse(s.isLastTileDraw());
        game.deck[0] = 10;
        assertTrue(s.isLastTileDraw());
        // Clearing selfDrawn alone makes the check false again.
        game.selfDrawn = false;
        assertFalse(s.isLastTileDraw());
    }

    @Test
    public void chickenHand() throws Exception {
        // Discard win, with no fan-bearing pattern asserted true.
        deal("234m 567p", "34s666s11z5s", false);
        assertTrue(s.isChickenHand());
        // self-drawn scores 自摸
        deal("234m 567p", "34s666s11z5s", true);
        game.tileSeen[80] = true;
        assertFalse(s.isChickenHand());
    }

    @Test
    public void specialHands() throws Exception {
        deal("", "11223344556677s", false);
        assertTrue(((Boolean) call("checkSevenPairs", 0)).booleanValue());
        // 1s through 7s are seven consecutive pairs.
        assertTrue(s.isSevenShiftedPairs());
        deal("", "11223344556688s", false);
        assertTrue(((Boolean) call("checkSevenPairs", 0)).booleanValue());
        assertFalse(s.isSevenShiftedPairs());
        // Honour pairs 1z to 7z are codes 30..36, which are consecutive, yet they are not shifted
        // pairs.
        deal("", "11223344556677z", false);
        assertFalse(s.isSevenShiftedPairs());
        // One each of 1m 9m 1p 9p 1s 9s and the seven honours, plus a second 1m as the winning
        // tile.
        deal("", "19m19p19s1234567z1m", false);
        assertTrue(((Boolean) call("checkThirteenOrphans", 0)).booleanValue());
        assertTrue(game.isThirteenOrphans);
        // Knitted 147m/258p/369s plus five honours fill 14 tiles, and the check sets isScattered.
        deal("", "147m258p369s12345z", false);
        assertTrue(s.checkKnittedHand(0));
        assertTrue(game.isScattered);
        assertFalse(s.isSevenStarKnitted());
        // Seven knitted tiles plus all seven honours, self-drawn.
        deal("", "147m258p3s1234567z", true);
        assertTrue(s.checkKnittedHand(0));
        assertTrue(s.isSevenStarKnitted());
        // Clears the flag left by the hands above, so the final assertion shows that the three
        // failing checks leave it false.
        game.isScattered = false;
        // 147 appears in two suits, which breaks the 147/258/369 split.
        deal("", "147m147p369s12345z", false);
        assertFalse(s.checkKnittedHand(0));
        // 1z is doubled, so only four distinct honours remain.
        deal("", "147m258p369s11234z", false);
        assertFalse(s.checkKnittedHand(0));
        // A melded chow means the 14 tiles are not all loose.
        deal("123m", "147p258s12345z", false);
        assertFalse(s.checkKnittedHand(0));
        assertFalse(game.isScattered);
    }

    @Test
    public void fanListOfAPureStraight() throws Exception {
        deal("", "123m456m789m111z55z", false);
        // calculateFan is private and takes no arguments, so it is reached by reflection.
        Method m = MahjongGame.class.getDeclaredMethod("calculateFan");
        m.setAccessible(true);
        // 清龙 16, 混一色 6, 门前清 2, 连六, 老少副, 幺九刻, 单钓将 1 each
        assertEquals(28, ((Integer) m.invoke(game)).intValue());
        String[] lines = {"\u6e05\u9f99 16\u756a", "\u6df7\u4e00\u8272 6\u756a",
            "\u95e8\u524d\u6e05 2\u756a", "\u8fde\u516d 1\u756a", "\u8001\u5c11\u526f1\u756a",
            "\u5e7a\u4e5d\u523b1\u756a", "\u5355\u9493\u5c06 1\u756a"};
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], game.fanList.contains(lines[i]));
        }
        // fanList holds one entry beyond the seven fan lines checked.
        assertEquals(lines.length + 1, game.fanList.size());
    }
}
