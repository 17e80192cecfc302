/*
 * Runs a two-seat mahjong scene, with the player in seat 0 and a computer in seat 1. handleKey
 * routes key codes by the numeric state field, and paint draws that state each frame and drives
 * the computer through updateAi. A round moves from dealing (state 15) through play (3) to results
 * (17), then on to the bet, picture, item and payment screens. Tiles are ints suit × 10 + rank
 * held in the shared deck, hands, discards and winTiles arrays, and every meld and discard helper
 * relies on their slot layout. Saved counters are read and written through RmsStore, each time
 * between initStore and closeStore.
 */
package unnamed;

import com.cv.sms.SmsFeeApi$4;

import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 麻将游戏场景
public final class MahjongGame extends Scene {
    /**
     * The scene has two seats. Index 0 is the player and index 1 the computer. This holds for the
     * second index of hands and discards and for the values of turn, winnerSeat, targetSeat and
     * turnCount.
     */
    public Calendar calendar = Calendar.getInstance();
    /**
     * picRes[0] is a count that settleRound advances once per fan point, up to 72. Entries above
     * it are rewritten as it grows. createPicRes builds the 73-byte record only when the "PicRes"
     * record cannot be read.
     */
    public byte[] picRes = null;
    /**
     * Fan count of the finished round. settleRound sets it once from calculateFan and multiplies
     * it by multiplier, and by 2 with the double item, to get roundScore.
     */
    public int fanTotal = 0;
    /**
     * Seat whose move it is. The tile just thrown is read everywhere as
     * discards[discards[0][turn]][turn], so turn must still name the discarder until a claim
     * helper moves it to the claiming seat.
     */
    public int turn;
    /**
     * Play phase, kept apart from state. It is 3 after resetRound and 4 while play runs; the
     * normal turn step in updateAi runs only in 4. It is 10 while the player has claim options, 20
     * right after setWinner, 30 once drawTableAndMenu has seen 20, and 100 when the wall is empty.
     */
    public int phase;
    /**
     * Pacing counter. updateAi acts when it reaches 2 for a normal turn step or 6 for a pending
     * computer claim, and setting it to -5 adds seven frames of wait before the next turn step.
     * State 15 counts it up to 15 to end dealing.
     */
    public int actionTimer = 0;
    /**
     * 1 while the seat on turn holds its fourteenth tile, drawn or claimed, and must discard. 0
     * after a discard or a kong, which tells ensureDrawn and aiTurn that a draw is owed.
     */
    public int justDrew = 1;
    /**
     * Counts the discards of both seats in the round; resetRound zeroes it.
     */
    public int discardCount;
    /**
     * deck[0] is the number of tiles left and deck[1..deck[0]] are the tiles. newRound fills it
     * with four copies of each value in ascending order. Every draw or removal shifts the later
     * entries down, so the live part stays packed from slot 1.
     */
    public short[] deck = new short[137];
    /**
     * Indexed [slot][seat]. Slots 0..meldCount[seat]-1 hold melds three slots each, slots
     * meldCount..12 the concealed tiles, and slot 13 the drawn or claimed fourteenth tile. A kong
     * keeps three slots and marks its fourth tile in place of a value: -1 and -11 around the value
     * for a concealed kong, -10 in the middle slot for an exposed or promoted one.
     */
    public int[][] hands = new int[14][2];
    /**
     * Indexed [k][seat]. discards[0][seat] counts that seat's discards and discards[k][seat] is its
     * k-th discard. The last discard of the seat on turn is therefore
     * discards[discards[0][turn]][turn]. 40 rows leave room past the 28 discards at which
     * drawTileFromDeck stops.
     */
    public int[][] discards = new int[40][2];
    /**
     * Meld slots used per seat. It is a multiple of 3, because every meld helper adds exactly 3.
     */
    public int[] meldCount = new int[2];
    /**
     * Player's selected hand slot, from meldCount[0] to 13. Discards and item swaps set it back to
     * 13 so the rightmost slot is selected. Keys 1 and 2 move it and wrap at both ends.
     */
    public int cursor = 13;
    /**
     * Seat of a pending computer claim or computer kong, or -1 when none is pending. While it is 0
     * or more, updateAi waits to apply actionType instead of running the normal turn step.
     */
    public int targetSeat = -1;
    /**
     * Position in chowCandidates of the first tile of the run the player is choosing. It is -1
     * outside that choice, and drawTable outlines the two candidate tiles while it is positive.
     */
    public int chowIndex = -1;
    /**
     * Claim menu entry 1..5. 1 passes, 2 runs meldChow, 3 meldPung, 4 meldExposedKong or meldKong,
     * and 5 declares a win. Entry 1 is always reachable; each other entry only while its flag is
     * set.
     */
    public int menuIndex = 1;
    /**
     * Set when drawTileFromDeck refuses to draw, or when a tile-drawing helper meets a value that
     * is not a tile. drawGame then moves phase to 100 and the round ends without a winner.
     */
    public boolean wallEmpty;
    /**
     * Player claim flags. While any of them is set, the claim menu shows and keys 1, 2 and 16384
     * go to it; a confirmed choice clears all four.
     */
    public boolean canChi;
    public boolean canGang;
    public boolean canPeng;
    public boolean canSelfHu;
    /**
     * The winning hand as laid out by checkWinPattern and collectWinTiles: sets in groups of three
     * at 0..11 and the pair at 12 and 13. getPungTiles, getChowTiles and the wait-type checks read
     * it.
     */
    public int[] winTiles = new int[14];
    /**
     * 1..4 selects the inline triplet, meldExposedKong, meldKong or aiChow branch of updateAi.
     */
    public int actionType = 0;
    /**
     * Seat that won, or -1 for no win yet or an empty wall. advanceRound compares it with
     * turnCount to decide whether the starting seat changes.
     */
    public int winnerSeat;
    /**
     * Score of the finished round. It stays 0 until settleRound runs, and that 0 is also
     * settleRound's run-once guard. The bet screen later adds the stake to it or takes the stake
     * from it.
     */
    public int roundScore;
    /**
     * Value shown on the bet screen and the fan list. drawFanList copies roundScore into it every
     * frame.
     */
    public int displayScore;
    /**
     * True when setWinner finds justDrew 1, so the winner completed the hand with its own draw;
     * calculateFan uses it for the self-draw fan.
     */
    public boolean selfDrawn;
    /**
     * skipSeat and skipCooldown gate the occasional delayed draw in aiTurn. It is offered only
     * while skipCooldown is at least 20 and skipSeat differs from turn - 1.
     */
    public int skipSeat = 1;
    public int skipCooldown = 20;
    /**
     * chowCandidates[0] is the entry count (3 or 4 when set), and entries 1.. hold the sorted
     * neighbours of the discard. Each adjacent pair of entries forms a run with it. Example:
     * discard 14 with 12, 13 and 15 in hand gives {3, 12, 13, 15}, that is 12-13-14 and 13-14-15.
     */
    public int[] chowCandidates = new int[5];
    /**
     * Prompt that drawPrompt shows: 1 chow, 2 pung, 3 kong, 4 a computer win on a discard, 5 a
     * self-drawn computer win. 0 shows nothing.
     */
    public int pendingAction;
    /**
     * Seat that starts the round. resetRound copies it into turn so that seat receives the
     * fourteenth tile, and advanceRound moves it when the other seat wins.
     */
    public int turnCount = 0;
    /**
     * Counts completed rotations of the starting seat, modulo 4; drawWind picks its glyph column
     * from it.
     */
    public int cycleCount = 0;
    /**
     * newRound sets every entry true. calculateFan reads index 80 before it adds the self-draw
     * fan.
     */
    public boolean[] tileSeen = new boolean[82];
    /**
     * paint increments it every frame. drawActionWord compares it with lastFrameTick, and
     * drawResultPhase uses it as the delay before the result screen.
     */
    private int frameTick = 20;
    private long lastFrameTick = 0L;
    /**
     * Column of actionIcon that drawActionWord shows after a player claim: 0 chow, 1 pung, 2 kong,
     * 4 win.
     */
    public byte actionFrame = 0;
    /**
     * Remaining showings of a win prompt before the win takes effect. initRound sets 3 for a
     * computer self-draw, and a player discard the computer can win on sets 15.
     */
    private byte winPromptCount = 3;
    /**
     * Set when the computer can win on the player's discard. drawGame then shows prompt 4 for
     * winPromptCount frames before it moves to the result state.
     */
    private boolean discardWinPending = false;
    /**
     * Lines for the result screen: one per fan from calculateFan, then its summary line, then the
     * points line added by settleRound.
     */
    public Vector fanList = new Vector();
    /**
     * Points per fan. calculateFan sets it to 10, and settleRound multiplies it into roundScore.
     */
    public int multiplier = 10;
    /**
     * Result screen paging: four fanList lines per page, with pageIndex running from 0 to
     * pageCount.
     */
    public byte pageIndex = 0;
    public byte pageCount = 0;
    /**
     * Pause menu entry. 0 resumes and 1 quits to the main menu; keys 4 and 8 wrap between the two.
     */
    public byte pauseSelection = 0;
    /**
     * Special-hand flags left by the last win check. When one of them is set, calculateFan scores
     * that hand alone instead of the regular fan list.
     */
    public boolean isSevenPairs;
    public boolean isThirteenOrphans;
    public boolean isScattered;

    /**
     * Sprites filled in enter by successive canvas.nextSprite calls; the drawing methods below
     * read their width and height.
     */
    private Sprite tileBg = null;
    private Sprite tileSheet = null;
    private Sprite windSheet = null;
    private Sprite bigTileSheet = null;
    private Sprite selectedRim = null;
    private Sprite meldTile = null;
    private Sprite actionIcon = null;
    private Sprite claimMenu = null;
    private Sprite titleImg = null;
    private Sprite digitSheet = null;
    private Sprite buttonBg = null;
    private Sprite pausePointer = null;
    private Sprite overBanner = null;
    private Sprite pageArrow = null;
    private Sprite loadingBg = null;
    private Sprite downbarSprite = null;
    /**
     * Image drawn full size by drawBackground. A null value is replaced with a bundled background.
     * After nextBeauty loads a picture, that picture also serves as the table background.
     */
    private Image beautyImage = null;
    private Sprite infoBanner = null;
    /**
     * Fan checker built in enter with this scene. calculateFan and the win checks call it for the
     * special and regular fan tests.
     */
    public GameUtil scorer = null;
    /**
     * Text scrolled along the bottom of the table by drawGame; resetRound replaces it with an
     * empty buffer every round.
     */
    public StringBuffer scrollText;
    /**
     * Text scrolled across the top of the picture view by drawBeautyView.
     */
    public StringBuffer pendingText;

    /**
     * Taken from field 2 of the "mid" property. It is the ceiling for RmsStore.viewCount in
     * nextBeauty and enter.
     */
    private byte viewLimit = 50;
    /**
     * Field 5 of "mid". newRound and the picture view copy it into scrollIndex, which drops by one
     * each time a scrolling text has fully left the screen.
     */
    private byte scrollRepeat = 1;
    private byte midOption = 1;

    public static String deviceId = "";
    private byte scrollIndex = 0;
    /**
     * Left edge of the scrolling text. It restarts at 176 once the text is entirely past the left
     * edge.
     */
    private int scrollX = 176;
    private int viewedCount = 0;
    /**
     * Set when a picture view times out. In state 9 the confirm key can reopen the view only while
     * it is set.
     */
    private boolean viewFinished = false;

    /**
     * Highest picture number. nextPicture wraps from it back to 1, and this picture costs 1000 in
     * the challenge.
     */
    public static int lastBeauty = 10;
    public static String paymentCode = "0001"; // 订购代码
    public static int paymentCount = 2;
    /**
     * -1 while no result is known, 1 after a successful send, -2 after a failed one. The payment
     * thread writes it and paint polls it in state 34.
     */
    public static byte paymentResult = -1;

    /**
     * Index of the packed pictures, read by loadBeautyHeader. Entry i gives a file name, its byte
     * size, its byte offset and the number of the pack file that holds it.
     */
    private static String[] fileNames;
    private static int[] fileSizes;
    private static int[] fileOffsets;
    private static byte[] filePacks;
    private static int fileCount;

    public static byte xorKey = 85; // 异或因子
    public static int xorLength = 16; // 异或长度
    public static MainMIDlet midlet;
    /**
     * True on the result screen when seat 0 did not win. It changes what the result keys do and
     * hides the winning hand.
     */
    public static boolean playerLost = false;
    /**
     * When set, the next initRound deals seat 0 from canvas.tileBuffer even after three deals,
     * then clears it.
     */
    public static boolean skipDeal = false;
    /**
     * True until nextBeauty has loaded the picture index. Quitting to the menu from pause sets it
     * again, so the index is read once more.
     */
    public boolean needInit = true;

    public static String lastMessage = "";
    public static int hintBlink = 0;
    /**
     * Frames the current shortage notice has been shown. Each notice clears itself after 30.
     */
    public static int noticeTimer = 0;
    public static int beautyCost = 0;
    /**
     * Stake choice on the bet screen: 0 the whole roundScore, 1 half of it, 2 leave without
     * betting.
     */
    public static byte betChoice = 0;
    /**
     * True from the roll in handleKey until drawBetScreen has shown the outcome. While it is set,
     * further confirm presses are ignored.
     */
    public static boolean isBetting = false;
    /**
     * betBig is the side the player picked, and betWin is decided when the roll starts. betResult
     * is the number shown: from randomInt(10, 18) for the big side, from randomInt(1, 9) for the
     * small side, chosen so it agrees with betWin.
     */
    public static boolean betBig = true;
    public static boolean betWin = false;
    public static int betAmount = 0;
    public static int betTimer = 0;
    public static int betResult = 0;
    /**
     * Set when the challenge cost would not leave points above 0. The dialog then shows the
     * shortage text, and only key 2048 acts.
     */
    public static boolean notEnoughPoints = false;

    /**
     * tilePoolSize preset hands filled by loadTilePool. drawPatternSelect shows them, and
     * newRound(3) deals the chosen row to seat 0.
     */
    private byte[][] tilePool = null;
    private static byte tilePoolSize = 3;

    /**
     * Tile and wait type recorded by tryTileOnHand for a win on a discard; selfTile and selfHuType
     * are the same for canWin. Each is -1 until set.
     */
    public int testTile;
    public int discardHuType = -1;
    public int selfTile;
    public int selfHuType = -1;

    /**
     * Lines of the payment notice. drawPayScreen rewrites the second-to-last line with the number
     * of the message about to be sent.
     */
    public static String[] payNotice = {"\u4eab\u53d7\u4e0e\u6f02\u4eaeMM\u6253\u9ebb",
            "\u5c06\u628a\u5979\u4eec\u8d62\u5230\"\u7cbe\u5149\"", "\u7684\u4e50\u8da3!\u6c38\u4e45\u8d2d\u4e70\u53ea",
            "\u97006\u5143(\u9700\u8fde\u7eed\u53d1\u9001", "\u4e09\u6761\u77ed\u4fe1\u6bcf\u67612\u5143),",
            "\u6e38\u620f\u4e2d\u4e0d\u518d\u6536\u53d6\u4efb", "\u4f55\u8d39\u7528.\u5f53\u524d\u53d1\u9001\u7b2c",
            "\u6761\u77ed\u4fe1,\u6536\u53d6\u4fe1", "\u606f\u8d392\u5143/\u6761."};
    public static boolean showChangeHint = false;
    /**
     * Number of completed payments. It is copied from RmsStore.paidCount and raised by the payment
     * thread on success, and play goes on without payment once it reaches three.
     */
    public static int payCount = 0;
    /**
     * Shows the pattern-item shortage notice in state 40 for 20 frames.
     */
    public static boolean showNotEnough = false;
    public static int notEnoughTimer = 0;

    /**
     * One byte per hand slot, set to 1 when that slot is marked for the swap item. It is allocated
     * when dealing ends, before state 3 can route keys to it.
     */
    public byte[] swapMask = null;
    /**
     * Row of tilePool picked in state 40, from 0 to 2.
     */
    private byte popPoolIndex = 0;
    /**
     * Number of slots marked in swapMask, at most 5.
     */
    public int swapCount = 0;

    // suitFilter: 0=筒  1=条  2=万  3=字
    public static boolean changeMode = false;   // 换牌模式
    public static boolean offerSwap = false;    // 开局提示使用换牌道具
    public static boolean gangMode = false;     // 无影手选牌模式
    /**
     * Read by autoSelectTile and hasTileInGroup and shown with gangLabels in drawTable.
     */
    public static int suitFilter = 0;

    /**
     * One label per suitFilter value. In shadow-hand mode drawTable stacks them above the cursor
     * tile and highlights the selected one.
     */
    public static String[] gangLabels = {"\u7b52", "\u6761", "\u4e07", "\u5b57"};

    /**
     * Set when a double item was spent for this round. settleRound then doubles roundScore and
     * calculateFan adds the doubled summary.
     */
    public static boolean doubleUsed = false;
    /**
     * Cursor tile from before shadow-hand mode began. Cancel puts it back, and a confirmed
     * replacement writes it into the deck.
     */
    public static int savedTile = 0;
    /**
     * Shortage notices for the shadow-hand, swap and double items. Each shows for about 30 frames.
     */
    public static boolean noChangeItem = false;
    public static boolean noSwapItem = false;
    public static boolean noDoubleItem = false;
    public static int blinkTimer = 0;
    private byte loadingDots = 0;
    private int viewTimer = 0;

    public static int marqueeX = 240;

    public MahjongGame(GameCanvas gameCanvas) {
        canvas = gameCanvas;
        pendingText = new StringBuffer();
        try {
            GameCanvas.midlet.getAppProperty("Aid");
        } catch (Exception e) {}
        // deviceId swaps the two four-character halves of "Bid", so "ABCDEFGH" becomes "EFGHABCD".
        // A missing property gets one fixed string. Any exception, including from a value shorter
        // than eight characters, gets another.
        try {
            deviceId = GameCanvas.midlet.getAppProperty("Bid");
            if (deviceId != null) {
                deviceId = new StringBuffer(deviceId.substring(4, 8)).append(deviceId.substring(0, 4)).toString();
            } else {
                deviceId = "10001000";
            }
        } catch (Exception e) {
            deviceId = "12345678";
        }
        // "mid" is a list of fields, each ending in '|'. Only fields 2, 5 and 6 are kept; the
        // others are parsed and dropped, so a bad number there still ends parsing. The catch is
        // outside the loop, so values set before a failure stay. An empty field stops the loop
        // because indexOf then returns 0, and text after the last '|' is never read. Example:
        // "a|b|30|0|0|2|1|0|" sets viewLimit 30, scrollRepeat 2, midOption 1.
        try {
            String mid = GameCanvas.midlet.getAppProperty("mid");
            if (mid != null) {
                int pos = mid.indexOf("|");
                int count = 0;
                while (pos > 0) {
                    if (count == 0) { mid.substring(0, pos); }
                    if (count == 1) { mid.substring(0, pos); }
                    if (count == 2) { viewLimit = Byte.parseByte(mid.substring(0, pos)); }
                    if (count == 3) { Byte.parseByte(mid.substring(0, pos)); }
                    if (count == 4) { Integer.parseInt(mid.substring(0, pos)); }
                    if (count == 5) { scrollRepeat = Byte.parseByte(mid.substring(0, pos)); }
                    if (count == 6) { midOption = Byte.parseByte(mid.substring(0, pos)); }
                    if (count == 7) { Byte.parseByte(mid.substring(0, pos)); }
                    mid = mid.substring(pos + 1);
                    pos = mid.indexOf("|");
                    count++;
                }
            }
        } catch (Exception e) {}

        scrollIndex = scrollRepeat;
        // Seventeen image paths, as many as the nextSprite calls in enter.
        items = new Vector();
        items.addElement("/res/paidi2.png");
        items.addElement("/res/userPai.png");
        items.addElement("/res/winds.png");
        items.addElement("/res/dapai.png");
        items.addElement("/res/rim.png");
        items.addElement("/res/paidi.png");
        items.addElement("/res/speakword.png");
        items.addElement("/res/cpgh.png");
        items.addElement("/res/sfBG.png");
        items.addElement("/res/Num.png");
        items.addElement("/res/RankRecommendMenu.png");
        items.addElement("/res/point.png");
        items.addElement("/res/over.png");
        items.addElement("/res/jiantou.png");
        items.addElement("/res/hidegirl.png");
        items.addElement("/res/TableFragment.png");
        items.addElement("/res/sfShow.png");
    }

    /**
     * Loads the saved state, takes the sprites and builds the scorer. Once per change of calendar
     * month it resets RmsStore.viewCount to 0.
     */
    public final void enter() {
        // State is loaded before anything reads RmsStore, including the monthly reset check below.
        RmsStore.initStore();
        RmsStore.loadState();
        RmsStore.closeStore();

        // Sprites are assigned in call order, so moving or adding a call changes which image every
        // later field receives.
        tileBg = canvas.nextSprite();
        tileSheet = canvas.nextSprite();
        windSheet = canvas.nextSprite();
        bigTileSheet = canvas.nextSprite();
        selectedRim = canvas.nextSprite();
        meldTile = canvas.nextSprite();
        actionIcon = canvas.nextSprite();
        claimMenu = canvas.nextSprite();
        titleImg = canvas.nextSprite();
        digitSheet = canvas.nextSprite();
        buttonBg = canvas.nextSprite();
        pausePointer = canvas.nextSprite();
        overBanner = canvas.nextSprite();
        pageArrow = canvas.nextSprite();
        loadingBg = canvas.nextSprite();
        downbarSprite = canvas.nextSprite();
        infoBanner = canvas.nextSprite();
        scorer = new GameUtil(this);
        // Example: with resetMonth 2 and resetCount 0 stored and the calendar now in month 3,
        // viewCount returns to 0 and resetCount becomes 1. Later calls of enter in month 3 skip
        // the reset.
        if (RmsStore.resetMonth != calendar.get(Calendar.MONTH) && RmsStore.resetCount < viewLimit
                && RmsStore.resetCount == 0) {
            RmsStore.viewCount = 0;
            RmsStore.resetCount++;
            RmsStore.initStore();
            RmsStore.saveState();
            RmsStore.closeStore();
        }
    }

    /**
     * Releases the sprites taken in enter; a null canvas is skipped.
     */
    public final void exit() {
        if (canvas != null) {
            canvas.clearSprites();
        }
    }

    /**
     * Each case handles one screen, and other states ignore keys. On most screens 1024 and 16384
     * confirm, 2048 takes the other choice, and 1, 2, 4 and 8 move a selection.
     */
    public final void handleKey(int key) {
        switch (state) {
            case 3:
                handleGameKey(key);
                return;
            case 8:
                // Pause: keys 4 and 8 move between the two entries with wraparound. Confirm on
                // entry 0 resumes play. On entry 1 it returns to the main menu through the loading
                // scene and sets needInit.
                if (key != 1024 && key != 16384) {
                    if (key == 4) {
                        if (pauseSelection > 0) {
                            pauseSelection--;
                            return;
                        }
                        pauseSelection = 1;
                        return;
                    }
                    if (key == 8) {
                        if (pauseSelection < 1) {
                            pauseSelection++;
                            return;
                        }
                        pauseSelection = 0;
                        return;
                    }
                    break;
                }
                if (pauseSelection == 0) {
                    state = 3;
                    return;
                }
                if (pauseSelection == 1) {
                    canvas.menuScene.openMainMenu();
                    canvas.loadingScene.start(this, canvas.menuScene);
                    needInit = true;
                    return;
                }
                break;
            case 9:
                // Confirm reopens the picture view only after a view has timed out, which sets
                // viewFinished. Key 2048 goes straight to the next round.
                if (key != 1024 && key != 16384 || !viewFinished) {
                    if (key == 2048) {
                        playerLost = false;
                        advanceRound();
                        newRound(1);
                        return;
                    }
                    break;
                }
                enterScrollState();
                return;
            case 11:
                // Confirm ends the picture early once viewTimer has passed 10, which takes four
                // frames at three per frame, and deals the next round.
                if (key == 1024 && viewTimer > 10) {
                    advanceRound();
                    newRound(1);
                    playerLost = false;
                    viewFinished = false;
                    viewTimer = 0;
                    viewedCount++;
                }
                break;
            case 17:
                // Keys act only after play has ended, in phase 30 or 100. Keys 4 and 8 page the
                // fan list within 0..pageCount.
                if (phase != 30 && phase != 100) {
                    break;
                }
                if (key == 4) {
                    if (pageIndex > 0) {
                        pageIndex--;
                        return;
                    }
                    break;
                }
                if (key == 8) {
                    if (pageIndex < pageCount) {
                        pageIndex++;
                        return;
                    }
                    break;
                }
                // Key 2048 sends a winner to the bet screen and a loser straight into the next
                // round.
                if (key == 2048) {
                    if (!playerLost) {
                        state = 51;
                    } else {
                        advanceRound();
                        newRound(1);
                    }
                    playerLost = false;
                    return;
                }
                // Every other key, confirm included, sends a winner to the challenge dialog with
                // displayScore raised to roundScore. For a loser these keys do nothing.
                if (key != 1024 && key != 16384) {
                    if (!playerLost) {
                        if (displayScore < roundScore) {
                            displayScore = roundScore;
                        }
                        state = 33;
                        return;
                    }
                    break;
                }
                if (!playerLost) {
                    if (displayScore < roundScore) {
                        displayScore = roundScore;
                    }
                    state = 33;
                    return;
                }
                break;
            case 19:
                // Confirm goes to the sending screen. With three or more stored payments it deals
                // at once, and newRound(1) sets state 39, which overrides the 34 set here.
                // Otherwise a payment thread starts and state 34 waits for its result.
                if (key == 8 || key == 4) {
                    showChangeHint = !showChangeHint;
                }
                if (key == 1024 || key == 16384) {
                    state = 34;
                    RmsStore.initStore();
                    RmsStore.loadState();
                    payCount = RmsStore.paidCount;
                    if (payCount >= 3) {
                        newRound(1);
                    } else {
                        startPayment("0001", 2);
                    }
                    RmsStore.closeStore();
                }
                if (key == 2048) {
                    canvas.menuScene.openMainMenu();
                    canvas.loadingScene.start(this, canvas.menuScene);
                    return;
                }
                break;
            case 33:
                if (key != 1024 && key != 16384) {
                    if (key == 2048) {
                        notEnoughPoints = false;
                        advanceRound();
                        newRound(1);
                        playerLost = false;
                        return;
                    }
                    break;
                }
                // Challenge dialog. The cost table must stay the same as in drawChallengeDialog.
                // With lastBeauty at 10, picture 10 costs 1000 and the 9-or-10 branch only applies
                // to 9.
                if (!notEnoughPoints) {
                    RmsStore.initStore();
                    RmsStore.loadState();
                    if (RmsStore.nextPicture == lastBeauty) {
                        beautyCost = 1000;
                    } else if (RmsStore.nextPicture == 1 || RmsStore.nextPicture == 2) {
                        beautyCost = 100;
                    } else if (RmsStore.nextPicture == 3 || RmsStore.nextPicture == 4) {
                        beautyCost = 200;
                    } else if (RmsStore.nextPicture == 5 || RmsStore.nextPicture == 6) {
                        beautyCost = 400;
                    } else if (RmsStore.nextPicture == 7 || RmsStore.nextPicture == 8) {
                        beautyCost = 600;
                    } else if (RmsStore.nextPicture == 9 || RmsStore.nextPicture == 10) {
                        beautyCost = 800;
                    }
                    // The cost must leave the points above 0: with 100 points, a cost of 100 fails
                    // and sets notEnoughPoints.
                    if (RmsStore.points - beautyCost > 0) {
                        notEnoughPoints = false;
                        RmsStore.points -= beautyCost;
                        RmsStore.saveState();
                        RmsStore.closeStore();
                        // The picture is loaded before state 9 begins, so the first paint there
                        // finds beautyImage set and starts the view.
                        nextBeauty();
                        state = 9;
                    } else {
                        notEnoughPoints = true;
                    }
                    RmsStore.closeStore();
                    return;
                }
                break;
            case 39:
                // Double-item prompt. Confirm spends one doubleItemCount and sets doubleUsed; 2048
                // skips with doubleUsed cleared. Both lead to pattern selection in state 40. A
                // failed spend stays here and shows the notice.
                if (key != 1024 && key != 16384) {
                    if (key == 2048) {
                        state = 40;
                        doubleUsed = false;
                        return;
                    }
                    break;
                }
                RmsStore.initStore();
                RmsStore.loadState();
                // With no double item left, noDoubleItem shows its notice for 30 frames, and the
                // state stays 39 so key 2048 can still skip.
                if (RmsStore.doubleItemCount - 1 >= 0) {
                    RmsStore.doubleItemCount--;
                    doubleUsed = true;
                    state = 40;
                    RmsStore.saveState();
                } else {
                    doubleUsed = false;
                    noDoubleItem = true;
                }
                RmsStore.closeStore();
                return;
            case 40:
                if (key == 8) {
                    // The pre-increment on the byte field wraps 2 to 0; the decrement below wraps
                    // 0 to 2.
                    popPoolIndex = ++popPoolIndex > 2 ? (byte) 0 : popPoolIndex;
                    return;
                }
                if (key == 4) {
                    popPoolIndex = --popPoolIndex < 0 ? (byte) 2 : popPoolIndex;
                    return;
                }
                if (key != 1024 && key != 16384) {
                    if (key == 2048) {
                        popPoolIndex = 0;
                        newRound(2);
                        return;
                    }
                    break;
                }
                RmsStore.initStore();
                RmsStore.loadState();
                // Without a pattern item, state 40 stays and the shortage notice shows. Both ways
                // out call newRound, which deals into the hands that drawPatternSelect overwrote.
                if (RmsStore.patternItemCount - 1 >= 0) {
                    RmsStore.patternItemCount--;
                    RmsStore.saveState();
                    RmsStore.closeStore();
                    newRound(3);
                    popPoolIndex = 0;
                    return;
                }
                RmsStore.closeStore();
                showNotEnough = true;
                return;
            case 51: {
                // Keys 4 and 8 cycle betChoice through 0..2 and set the stake for choices 0 and 1.
                // Keys 1 and 2 pick the big or small side, and 2048 leaves for the challenge
                // dialog.
                if (key == 4) {
                    betChoice = --betChoice < 0 ? (byte) 2 : betChoice;
                    if (betChoice == 0) {
                        betAmount = roundScore;
                    } else if (betChoice == 1) {
                        betAmount = roundScore >> 1;
                    }
                }
                if (key == 8) {
                    betChoice = ++betChoice > 2 ? (byte) 0 : betChoice;
                    if (betChoice == 0) {
                        betAmount = roundScore;
                        return;
                    }
                    if (betChoice == 1) {
                        betAmount = roundScore >> 1;
                        return;
                    }
                    break;
                }
                if (key == 2048) {
                    state = 33;
                    return;
                }
                if (key == 1) {
                    betBig = true;
                    return;
                }
                if (key == 2) {
                    betBig = false;
                    return;
                }
                if (key != 1024 && key != 16384) {
                    break;
                }
                // Stops a second roll from starting before drawBetScreen has finished showing the
                // first.
                if (isBetting) {
                    return;
                }
                betWin = false;
                // Example: roundScore 150 with choice 1 gives a stake of 75, which falls in the
                // band of 100 or less.
                if (betChoice == 0) {
                    betAmount = roundScore;
                } else {
                    // Choice 2 leaves for the challenge dialog without rolling.
                    if (betChoice != 1) {
                        state = 33;
                        return;
                    }
                    betAmount = roundScore >> 1;
                }
                // The win chance narrows as the stake grows. Up to 100 needs n <= 52, up to 199
                // needs n <= 30, and 200 or more needs n <= 5. The outcome is fixed here;
                // drawBetScreen only reveals and books it.
                int n = canvas.randomInt(0, 100);
                if (betAmount <= 100) {
                    if (n <= 52) {
                        betWin = true;
                    }
                } else if (betAmount < 200) {
                    if (n <= 30) {
                        betWin = true;
                    }
                } else if (n <= 5) {
                    betWin = true;
                }
                // isBetting starts drawBetScreen's timeline, which books the stake at frame 30.
                isBetting = true;
                return;
            }
            default:
                break;
        }
    }

    /**
     * Starts the picture view; drawBeautyView draws state 11 and handleKey ends it.
     */
    private void enterScrollState() {
        state = 11;
    }

    /**
     * Draws the challenge dialog for the stored nextPicture. It recomputes beautyCost with the
     * same table handleKey uses, so the cost shown matches the cost charged. With notEnoughPoints
     * set it shows the shortage lines and only the right-hand label.
     */
    private static void drawChallengeDialog(Graphics g) {
        g.setColor(16492108);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0);
        if (RmsStore.nextPicture == lastBeauty) {
            beautyCost = 1000;
        } else if (RmsStore.nextPicture == 1 || RmsStore.nextPicture == 2) {
            beautyCost = 100;
        } else if (RmsStore.nextPicture == 3 || RmsStore.nextPicture == 4) {
            beautyCost = 200;
        } else if (RmsStore.nextPicture == 5 || RmsStore.nextPicture == 6) {
            beautyCost = 400;
        } else if (RmsStore.nextPicture == 7 || RmsStore.nextPicture == 8) {
            beautyCost = 600;
        } else if (RmsStore.nextPicture == 9 || RmsStore.nextPicture == 10) {
            beautyCost = 800;
        }
        if (!notEnoughPoints) {
            g.drawString("\u60a8\u5f53\u524d\u6311\u6218\u7684\u662f", 120, 30, 17);
            g.drawString(new StringBuffer("\u7b2c").append(RmsStore.nextPicture).append("\u4f4d\u7f8e\u5973.\u60a8")
                    .toString(), 120, 50, 17);
            g.drawString(new StringBuffer("\u5c06\u82b1\u8d39").append(beautyCost).append("\u4e2a\u70b9\u6570")
                    .toString(), 120, 70, 17);
            g.drawString("\u6b23\u8d4f\u5979\u7684\u6027\u611f\u7167\u7247", 120, 90, 17);
            g.drawString("\u7136\u540e\u6311\u6218\u5176\u4ed6\u7f8e\u5973", 120, 110, 17);
            g.setColor(100, 0, 255);
            g.drawString("\u786e\u5b9a", 0, 300, 20);
        } else {
            g.drawString("\u60a8\u7684\u79ef\u5206\u4e0d\u8db3,\u8bf7\u7ee7", 120, 50, 17);
            g.drawString("\u7eed\u52aa\u529b\uff01", 120, 70, 17);
        }
        g.setColor(100, 0, 255);
        g.drawString("\u8df3\u8fc7", 240, 300, 24);
    }

    /**
     * Loads pic<nextPicture>.png, then advances nextPicture with wrap from 10 to 1. It therefore
     * always names the next picture, and the cost shown in state 33 is for that picture. viewCount
     * stops at viewLimit. When it reaches viewLimit - 1, the month is stored and resetCount
     * cleared, which re-arms the monthly reset in enter.
     */
    private void nextBeauty() {
        RmsStore.initStore();
        RmsStore.loadState();
        RmsStore.closeStore();
        RmsStore.resetCount++;
        if (RmsStore.viewCount < viewLimit) {
            RmsStore.viewCount++;
        }
        if (RmsStore.viewCount == viewLimit - 1) {
            RmsStore.resetMonth = calendar.get(Calendar.MONTH);
            RmsStore.resetCount = 0;
        }
        // A stored nextPicture outside 1..10 restarts at picture 1.
        if (RmsStore.nextPicture > lastBeauty || RmsStore.nextPicture < 1) {
            RmsStore.nextPicture = 1;
        }
        // The index is read the first time and again after needInit is set by leaving to the menu.
        if (needInit) {
            needInit = false;
            loadBeautyHeader();
        }
        // The file name uses nextPicture before it advances: nextPicture 3 loads pic3.png and
        // stores 4.
        beautyImage = loadBeautyImage(new StringBuffer("pic").append(RmsStore.nextPicture).append(".png").toString());
        RmsStore.nextPicture++;
        if (RmsStore.nextPicture > lastBeauty) {
            RmsStore.nextPicture = 1;
        }
        RmsStore.initStore();
        RmsStore.saveState();
        RmsStore.closeStore();
    }

    /**
     * Passes the stored code and count to the MIDlet. A thrown SmsFeeApi$4 is how startPayment
     * learns of a failure.
     */
    private static void sendPayment() throws SmsFeeApi$4 {
        GameCanvas.midlet.a(paymentCode, paymentCount);
    }

    /**
     * Stores the code and count in the static fields sendPayment reads, clears the result to -1,
     * and sends on a new thread so paint keeps running. State 34 polls paymentResult and treats -1
     * as still waiting; success also raises payCount, which state 34 then saves as paidCount.
     */
    private void startPayment(String code, int count) {
        paymentResult = -1;
        paymentCode = code;
        paymentCount = count;
        new Thread() {
            public final void run() {
                try {
                    sendPayment();
                    paymentResult = 1;
                    payCount++;
                } catch (SmsFeeApi$4 e) {
                    paymentResult = -2;
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private static void drawSendingScreen(Graphics g) {
        g.setColor(16492108);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0);
        g.drawString("\u53d1\u9001\u4e2d...", 120, 80, 17);
        g.drawString("\u8bf7\u7a0d\u5019", 120, 110, 17);
    }

    /**
     * Reads the picture index: an int count, then for each entry a UTF name, an int size, an int
     * offset and a pack byte, into four parallel arrays. A failure is printed. A lookup that
     * reaches an unfilled name throws inside findResourceIndex and gets -1 from its catch.
     */
    private static void loadBeautyHeader() {
        try {
            DataInputStream dis = new DataInputStream(midlet.getClass().getResourceAsStream("/beauty/beauty_h"));
            fileCount = dis.readInt();
            fileNames = new String[fileCount];
            fileSizes = new int[fileCount];
            fileOffsets = new int[fileCount];
            filePacks = new byte[fileCount];
            for (int i = 0; i < fileCount; i++) {
                fileNames[i] = dis.readUTF();
                fileSizes[i] = dis.readInt();
                fileOffsets[i] = dis.readInt();
                filePacks[i] = dis.readByte();
            }
            dis.close();
        } catch (Exception e) {
            System.out.println(new StringBuffer("readPackageHeadFile err:").append(e).append(",filename=")
                    .append("/beauty/beauty_h").toString());
        }
    }

    /**
     * Linear search of the index by exact name. It returns -1 when the index was never loaded,
     * when no entry matches, and on any exception.
     */
    private static int findResourceIndex(String filename) {
        try {
            for (int i = 0; fileNames != null && i < fileNames.length; i++) {
                System.out.println(new StringBuffer("files [ i ]=").append(fileNames[i]).toString());
                if (fileNames[i].equals(filename)) {
                    return i;
                }
            }
            return -1;
        } catch (Exception e) {}
        return -1;
    }

    /**
     * Fallback for names that are not in the index: loads "/" + filename from the application's
     * resources, or returns null on failure.
     */
    private static Image loadImage(String filename) {
        try {
            return Image.createImage(new StringBuffer("/").append(filename).toString());
        } catch (Exception e) {
            System.out.println(new StringBuffer("getImage err:").append(e).append(" filename=").append(filename)
                    .toString());
            return null;
        }
    }

    /**
     * Strips one leading slash or backslash, then reads the entry's size bytes at its offset in
     * beauty.<pack>. The first xorLength bytes are XORed with xorKey before the image is decoded.
     * A name missing from the index falls back to loadImage, and any read or decode error returns
     * null, which drawBackground later replaces with its default image.
     */
    private static Image loadBeautyImage(String filename) {
        if (filename.charAt(0) == '/' || filename.charAt(0) == '\\') {
            filename = filename.substring(1);
        }
        try {
            int idx = findResourceIndex(filename);
            if (idx >= 0) {
                DataInputStream is = new DataInputStream(midlet.getClass()
                        .getResourceAsStream(new StringBuffer("/beauty/beauty.").append(filePacks[idx]).toString()));
                // The offset counts from the start of the pack file, which is read from its
                // beginning.
                is.skipBytes(fileOffsets[idx]);
                byte[] data = new byte[fileSizes[idx]];
                is.readFully(data);
                is.close();
                // 只有开头的若干字节做了异或
                for (int j = 0; j < xorLength; j++) {
                    data[j] ^= xorKey;
                }
                return Image.createImage(data, 0, data.length);
            }
            System.out.println("*****9*****");
            return loadImage(filename);
        } catch (Exception e) {
            System.out.println(new StringBuffer("getImage err:").append(e).append(" filename=").append(filename)
                    .toString());
            return null;
        }
    }

    // 猜大小画面
    private void drawBetScreen(Graphics graphics) {
        graphics.setColor(16762940);
        graphics.fillRect(0, 0, 240, 20);
        graphics.setColor(16765763);
        graphics.fillRect(0, 20, 240, 20);
        graphics.setColor(16768846);
        graphics.fillRect(0, 40, 240, 20);
        graphics.setColor(16771675);
        graphics.fillRect(0, 60, 240, 20);
        graphics.setColor(16776577);
        graphics.fillRect(0, 80, 240, 40);
        graphics.setColor(16771188);
        graphics.fillRect(0, 120, 240, 20);
        graphics.setColor(16768363);
        graphics.fillRect(0, 140, 240, 20);
        graphics.setColor(16762940);
        graphics.fillRect(0, 160, 240, 60);

        graphics.setFont(canvas.smallFont);
        graphics.setColor(100, 100, 100);
        graphics.drawString("\u4f60\u7684\u70b9\u6570\u4e3a:", 5, 10, 20);
        drawDigits(displayScore, 3, 120, 10);

        graphics.setColor(16777215);
        if (betBig) {
            graphics.fillRect(58, 28, canvas.smallFont.stringWidth("\u5927") + 4, canvas.smallFont.getHeight() + 4);
        } else {
            graphics.fillRect(178, 28, canvas.smallFont.stringWidth("\u5c0f") + 4, canvas.smallFont.getHeight() + 4);
        }
        graphics.setColor(100, 100, 100);
        graphics.drawString("\u5927", 60, 30, 20);
        graphics.drawString("\u5c0f", 180, 30, 20);
        graphics.drawString("\u8bf7\u9009\u62e9\u60a8\u7684\u8d4c\u6ce8:", 20, 50, 20);

        graphics.setColor(16777215);
        // The highlight follows betChoice; choice 2 sets the stake to 0.
        if (betChoice == 0) {
            graphics.fillRect(118 - (canvas.smallFont.stringWidth("\u5168  \u90e8") >> 1), 68,
                    canvas.smallFont.stringWidth("\u5168  \u90e8") + 4, canvas.smallFont.getHeight() + 4);
            betAmount = roundScore;
        } else if (betChoice == 1) {
            graphics.fillRect(118 - (canvas.smallFont.stringWidth("\u5168  \u90e8") >> 1), 88,
                    canvas.smallFont.stringWidth("\u4e00  \u534a") + 4, canvas.smallFont.getHeight() + 4);
            betAmount = roundScore >> 1;
        } else {
            betAmount = 0;
            graphics.fillRect(118 - (canvas.smallFont.stringWidth("\u5168  \u90e8") >> 1), 108,
                    canvas.smallFont.stringWidth("\u9000  \u51fa") + 4, canvas.smallFont.getHeight() + 4);
        }

        graphics.setColor(100, 100, 100);
        graphics.drawString("\u5168  \u90e8", 120, 70, 17);
        graphics.drawString("\u4e00  \u534a", 120, 90, 17);
        graphics.drawString("\u9000  \u51fa", 120, 110, 17);
        graphics.drawString(new StringBuffer("\u60a8\u7684\u8d4c\u6ce8\u4e3a: ").append(betAmount).toString(), 10, 130,
                20);

        // A stake of 0 or 1 shows a shortage line for 29 frames and ends at frame 30 without
        // booking anything.
        if (isBetting) {
            betTimer++;
            if (betTimer < 30) {
                if (betAmount <= 1) {
                    graphics.drawString("\u60a8\u7684\u8d4c\u6ce8\u4e0d\u8db3", 120, 150, 17);
                } else {
                    graphics.drawString("\u6447\u5956\u4e2d...\u8bf7\u7b49\u5f85", 120, 150, 17);
                }
            } else if (betTimer == 30) {
                if (betAmount <= 1) {
                    betTimer = 0;
                    isBetting = false;
                    return;
                }
                // A win adds the stake and shows a number on the chosen side; a loss subtracts it
                // and shows a number on the other side. Example: betting big and losing shows a
                // value from randomInt(1, 9).
                if (betWin) {
                    roundScore += betAmount;
                    if (betBig) {
                        betResult = canvas.randomInt(10, 18);
                    } else {
                        betResult = canvas.randomInt(1, 9);
                    }
                } else {
                    roundScore -= betAmount;
                    if (!betBig) {
                        betResult = canvas.randomInt(10, 18);
                    } else {
                        betResult = canvas.randomInt(1, 9);
                    }
                }
                displayScore = roundScore;
                if (betWin) {
                    if (betBig) {
                        lastMessage = "\u70b9\u5927,\u4f60\u8d62\u4e86.";
                    } else {
                        lastMessage = "\u70b9\u5c0f,\u4f60\u8d62\u4e86.";
                    }
                } else if (betBig) {
                    lastMessage = "\u70b9\u5c0f,\u4f60\u8f93\u4e86.";
                } else {
                    lastMessage = "\u70b9\u5927,\u4f60\u8f93\u4e86.";
                }
                graphics.drawString(new StringBuffer().append(betResult).append(lastMessage).toString(), 120, 150, 17);
                // addScore applies to RmsStore.points the same change roundScore just received.
                if (betWin) {
                    addScore(betAmount);
                } else {
                    addScore(-betAmount);
                }
            } else {
                graphics.drawString(new StringBuffer().append(betResult).append(lastMessage).toString(), 120, 150, 17);
            }
            // After frame 50 the roll ends and confirm starts a new one.
            if (betTimer > 50) {
                betTimer = 0;
                isBetting = false;
                return;
            }
        } else {
            graphics.drawString("\u786e\u5b9a", 0, 320, 36);
            graphics.drawString("\u8fd4\u56de", 240, 320, 40);
        }
    }

    /**
     * Adds score to the stored points, negative for a loss. It reloads the saved state first so
     * the sum starts from the stored points, then saves at once. No floor is applied.
     */
    private static void addScore(int score) {
        RmsStore.initStore();
        RmsStore.loadState();
        System.out.println(new StringBuffer("score=").append(score).append(",Rms.sumScore =")
                .append(RmsStore.points).toString());
        RmsStore.points += score;
        RmsStore.saveState();
        RmsStore.closeStore();
        System.out.println(new StringBuffer("22 Rms.sumScore =").append(RmsStore.points).toString());
    }

    // 从牌堆移除
    private void removeFromDeck(int tile) {
        // The count drops before the search, so the search runs to deck[0] + 1. Entries after the
        // match shift down one slot to keep the deck packed from slot 1.
        deck[0]--;
        int ptr = -100;
        // ptr keeps the last slot that matches; when none does it stays -100 and nothing shifts.
        for (int i = 1; i <= deck[0] + 1; i++) {
            if (deck[i] == tile) {
                ptr = i;
            }
        }
        if (ptr > 0) {
            for (int i = ptr; i <= deck[0]; i++) {
                deck[i] = deck[i + 1];
            }
        }
    }

    /**
     * Puts the first deck tile, in deck order, of suitFilter's suit into the cursor slot and
     * returns it. The ranges are below 10, 10..19, 20..29, and 30 or more. It returns 0 and leaves
     * the hand unchanged when the deck holds no tile of that suit.
     */
    private int autoSelectTile() {
        if (suitFilter == 0) {
            for (int i = 1; i <= deck[0]; i++) {
                if (deck[i] < 10) {
                    hands[cursor][0] = deck[i];
                    return deck[i];
                }
            }
            return 0;
        }
        if (suitFilter == 1) {
            for (int i = 1; i <= deck[0]; i++) {
                if (deck[i] >= 10 && deck[i] < 20) {
                    hands[cursor][0] = deck[i];
                    return deck[i];
                }
            }
            return 0;
        }
        if (suitFilter == 2) {
            for (int i = 1; i <= deck[0]; i++) {
                if (deck[i] >= 20 && deck[i] < 30) {
                    hands[cursor][0] = deck[i];
                    return deck[i];
                }
            }
            return 0;
        }
        if (suitFilter == 3) {
            for (int i = 1; i <= deck[0]; i++) {
                if (deck[i] >= 30) {
                    hands[cursor][0] = deck[i];
                    return deck[i];
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Returns tileType when the deck still holds that value inside group's suit range, or 0
     * otherwise. The shadow-hand stepping treats 0 as not found.
     */
    private int hasTileInGroup(int group, int tileType) {
        if (group == 0) {
            for (int i = 1; i <= deck[0]; i++) {
                if (deck[i] < 10 && tileType == deck[i]) {
                    return tileType;
                }
            }
            return 0;
        }
        if (group == 1) {
            for (int i = 1; i <= deck[0]; i++) {
                if (deck[i] >= 10 && deck[i] < 20 && tileType == deck[i]) {
                    return tileType;
                }
            }
            return 0;
        }
        if (group == 2) {
            for (int i = 1; i <= deck[0]; i++) {
                if (deck[i] >= 20 && deck[i] < 30 && tileType == deck[i]) {
                    return tileType;
                }
            }
            return 0;
        }
        if (group == 3) {
            for (int i = 1; i <= deck[0]; i++) {
                if (deck[i] >= 30 && tileType == deck[i]) {
                    return tileType;
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Writes savedTile over the first deck slot holding targetTile. The chosen value thus leaves
     * the deck and the old hand tile takes its place, with deck[0] unchanged. Returns false when
     * the deck has no copy.
     */
    private boolean replaceDeckTile(int targetTile) {
        for (int i = 1; i <= deck[0]; i++) {
            if (deck[i] == targetTile) {
                deck[i] = (short) savedTile;
                return true;
            }
        }
        return false;
    }

    private void handleGameKey(int key) {
        // The swap offer shown at round start takes keys first. Confirm enters changeMode with an
        // empty selection, 2048 declines, and any other key is ignored.
        if (offerSwap) {
            if (key != 1024 && key != 16384) {
                if (key == 2048) {
                    changeMode = false;
                    offerSwap = false;
                }
                return;
            }
            changeMode = true;
            for (int i = 0; i < swapMask.length; i++) {
                swapMask[i] = 0;
            }
            swapCount = 0;
            offerSwap = false;
            return;
        }
        // Shadow-hand mode, entered with key 4, edits the cursor tile in place. Keys 4 and 8
        // switch suitFilter and jump to that suit's first deck tile, keys 1 and 2 step the value
        // down or up inside the suit, 16384 commits, and 2048 or 4096 cancel.
        if (gangMode && !changeMode) {
            if (key == 4) {
                suitFilter = ++suitFilter <= 3 ? suitFilter : 0;
                autoSelectTile();
                return;
            }
            if (key == 8) {
                suitFilter = --suitFilter >= 0 ? suitFilter : 3;
                autoSelectTile();
                return;
            }
            if (key == 1) {
                // Steps the value down, wrapping inside the suit, until it reaches one the deck
                // still holds. After ten steps with no match the original value returns. Example:
                // in suit 1 from 12 it tries 11, 10, then wraps to 19, 18 and so on.
                int saved = hands[cursor][0];
                if (suitFilter == 0) {
                    for (int n = 0; n < 10; n++) {
                        hands[cursor][0]--;
                        if (hands[cursor][0] < 0) {
                            hands[cursor][0] = 9;
                        }
                        if (hasTileInGroup(suitFilter, hands[cursor][0]) != 0) {
                            return;
                        }
                        if (n == 9) {
                            hands[cursor][0] = saved;
                        }
                    }
                    return;
                }
                if (suitFilter == 1) {
                    for (int n = 0; n < 10; n++) {
                        hands[cursor][0]--;
                        if (hands[cursor][0] < 10) {
                            hands[cursor][0] = 19;
                        }
                        if (hasTileInGroup(suitFilter, hands[cursor][0]) != 0) {
                            return;
                        }
                        if (n == 9) {
                            hands[cursor][0] = saved;
                        }
                    }
                    return;
                }
                if (suitFilter == 2) {
                    for (int n = 0; n < 10; n++) {
                        hands[cursor][0]--;
                        if (hands[cursor][0] < 20) {
                            hands[cursor][0] = 29;
                        }
                        if (hasTileInGroup(suitFilter, hands[cursor][0]) != 0) {
                            return;
                        }
                        if (n == 9) {
                            hands[cursor][0] = saved;
                        }
                    }
                    return;
                }
                if (suitFilter == 3) {
                    for (int n = 0; n < 10; n++) {
                        hands[cursor][0]--;
                        if (hands[cursor][0] < 30) {
                            hands[cursor][0] = 37;
                        }
                        if (hasTileInGroup(suitFilter, hands[cursor][0]) != 0) {
                            return;
                        }
                        if (n == 9) {
                            hands[cursor][0] = saved;
                        }
                    }
                    return;
                }
            } else if (key == 2) {
                // Same search, stepping the value upward and wrapping to the bottom of the suit.
                int saved = hands[cursor][0];
                if (suitFilter == 0) {
                    for (int n = 0; n < 10; n++) {
                        hands[cursor][0]++;
                        if (hands[cursor][0] > 9) {
                            hands[cursor][0] = 0;
                        }
                        if (hasTileInGroup(suitFilter, hands[cursor][0]) != 0) {
                            return;
                        }
                        if (n == 9) {
                            hands[cursor][0] = saved;
                        }
                    }
                    return;
                }
                if (suitFilter == 1) {
                    for (int n = 0; n < 10; n++) {
                        hands[cursor][0]++;
                        if (hands[cursor][0] > 19) {
                            hands[cursor][0] = 10;
                        }
                        if (hasTileInGroup(suitFilter, hands[cursor][0]) != 0) {
                            return;
                        }
                        if (n == 9) {
                            hands[cursor][0] = saved;
                        }
                    }
                    return;
                }
                if (suitFilter == 2) {
                    for (int n = 0; n < 10; n++) {
                        hands[cursor][0]++;
                        if (hands[cursor][0] > 29) {
                            hands[cursor][0] = 20;
                        }
                        if (hasTileInGroup(suitFilter, hands[cursor][0]) != 0) {
                            return;
                        }
                        if (n == 9) {
                            hands[cursor][0] = saved;
                        }
                    }
                    return;
                }
                if (suitFilter == 3) {
                    for (int n = 0; n < 10; n++) {
                        hands[cursor][0]++;
                        if (hands[cursor][0] > 36) {
                            hands[cursor][0] = 30;
                        }
                        if (hasTileInGroup(suitFilter, hands[cursor][0]) != 0) {
                            return;
                        }
                        if (n == 9) {
                            hands[cursor][0] = saved;
                        }
                    }
                    return;
                }
            } else {
                // Commit spends one shadow-hand item and trades the chosen value with savedTile in
                // the deck, then re-sorts and rechecks kong and win for the new hand. Without an
                // item the notice shows and the old tile returns. Either way the mode ends.
                if (key == 16384) {
                    RmsStore.initStore();
                    RmsStore.loadState();
                    if (RmsStore.shadowHandItemCount - 1 >= 0) {
                        RmsStore.shadowHandItemCount--;
                        RmsStore.saveState();
                        if (!replaceDeckTile(hands[cursor][0])) {
                            System.out.println(new StringBuffer(
                                    "\u66ff\u6362\u62cd\u5e93\u4e0d\u6210\u529f\uff0cpai[zj_foucs][0]=")
                                    .append(hands[cursor][0]).toString());
                        }
                        sortColumn(0, meldCount[0], 13);
                        cursor = 13;
                        canGang = canKong();
                        canSelfHu = canWin();
                    } else {
                        noChangeItem = true;
                        if (savedTile != 0) {
                            hands[cursor][0] = savedTile;
                        }
                    }
                    RmsStore.closeStore();
                    gangMode = false;
                    return;
                }
                if (key == 2048) {
                    if (savedTile != 0) {
                        hands[cursor][0] = savedTile;
                    }
                    gangMode = false;
                    return;
                }
                if (key == 4096 && gangMode) {
                    if (savedTile != 0) {
                        hands[cursor][0] = savedTile;
                    }
                    gangMode = false;
                }
            }
            return;
        }
        // Normal play handling runs outside phases 30 and 100, or for keys other than 1024, 2048
        // and 16384. In those phases those three keys fall through to the end and start the next
        // round.
        if (phase != 30 && phase != 100 || key != 1024 && key != 2048 && key != 16384) {
            // With no claim open, cursor moves and the confirm discard need turn 0 and justDrew 1.
            if (!canChi && !canPeng && !canGang && !canSelfHu) {
                if (key == 1 && turn == 0 && justDrew == 1) {
                    // Key 1 moves toward lower slots and wraps from the first concealed slot to
                    // 13; key 2 moves the other way.
                    cursor = cursor <= meldCount[0] ? 13 : cursor - 1;
                } else if (key == 2 && turn == 0 && justDrew == 1) {
                    cursor = cursor >= 13 ? meldCount[0] : cursor + 1;
                } else if (key == 16384 && turn == 0 && justDrew == 1) {
                    // With at least one slot marked, confirm spends one swap item and trades each
                    // marked tile with a deck tile at a random position, then clears the marks and
                    // rechecks kong and win. changeMode ends whether or not an item was available.
                    if (changeMode) {
                        if (swapCount < 1) {
                            return;
                        }
                        RmsStore.initStore();
                        RmsStore.loadState();
                        if (RmsStore.swapItemCount - 1 >= 0) {
                            RmsStore.swapItemCount--;
                            RmsStore.saveState();
                            for (int i = 0; i < swapMask.length; i++) {
                                if (swapMask[i] == 1) {
                                    // Tiles are exchanged, not removed, so deck[0] is unchanged;
                                    // each marked slot takes its own random index.
                                    int index = canvas.randomInt(1, deck[0]);
                                    short value = deck[index];
                                    deck[index] = (short) hands[i][0];
                                    hands[i][0] = value;
                                }
                            }
                            for (int i = 0; i < swapMask.length; i++) {
                                swapMask[i] = 0;
                            }
                            swapCount = 0;
                            sortColumn(0, meldCount[0], 13);
                            cursor = 13;
                            canGang = canKong();
                            canSelfHu = canWin();
                        } else {
                            noSwapItem = true;
                        }
                        RmsStore.closeStore();
                        for (int i = 0; i < swapMask.length; i++) {
                            swapMask[i] = 0;
                        }
                        changeMode = false;
                        return;
                    }
                    // Discards the cursor tile: it goes on seat 0's pile, the slots after the
                    // cursor shift down one with slot 13 moving into 12, and the thirteen tiles
                    // are sorted.
                    discardCount++;
                    discards[0][0]++;
                    discards[discards[0][0]][0] = hands[cursor][0];
                    for (int i = cursor; i < 13; i++) {
                        hands[i][0] = hands[i + 1][0];
                    }
                    sortColumn(0, meldCount[0], 12);
                    cursor = 13;
                    justDrew = 0;
                    // Only the computer can win on this discard. Otherwise kong, pung and chow
                    // chances are checked in that order, and the first that schedules a computer
                    // claim stops the rest. With none, the turn passes to seat 1.
                    int winner = checkDiscardHu();
                    if (winner != -1) {
                        discardWinPending = true;
                        winPromptCount = 15;
                        // Because justDrew is now 0, setWinner treats this as a win on the discard
                        // and places the tile in the computer's slot 13.
                        setWinner(winner);
                        System.out.println(" ***\u8fd9\u662f\u7535\u8111\u80e1\u724c\u7684\u5730\u65b9<xx\u73a9\u5bb6\u70b9\u70ae\u80e1\u724c(\u8fd9\u4e2a\u5730\u65b9\u597d\u8c61\u4e0d\u80e1\u724c)>***");
                    } else if (!checkKongOpportunity(-1) && !checkPungOpportunity(-1) && !checkChowOpportunity()) {
                        turn++;
                    }
                } else if (key == 8) {
                    // Key 8 toggles the mark on the cursor slot; a sixth mark is refused.
                    if (changeMode) {
                        if (swapMask[cursor] != 1) {
                            if (swapCount + 1 <= 5) {
                                swapCount++;
                                swapMask[cursor] = 1;
                                return;
                            }
                        } else if (swapMask[cursor] == 1) {
                            swapMask[cursor] = 0;
                            swapCount--;
                        }
                        return;
                    }
                } else if (key == 4 && !changeMode && !gangMode) {
                    // Key 4 enters shadow-hand mode and keeps the cursor tile so cancel can put it
                    // back.
                    savedTile = hands[cursor][0];
                    gangMode = true;
                }
                // Key 2048 leaves swap selection with every mark cleared. Key 1024 pauses, but
                // only on the player's turn.
                if (key == 2048) {
                    if (changeMode) {
                        changeMode = false;
                        for (int i = 0; i < swapMask.length; i++) {
                            swapMask[i] = 0;
                        }
                    }
                } else if (key == 1024 && turn == 0) {
                    state = 8;
                }
            }
            // Claim menu: keys 1 and 2 move through entries 1..5, skipping those whose flag is
            // clear, so entry 1 is always a stop. Example: with only canPeng set, key 2 from 1
            // lands on 3 and, pressed again, goes past 4 and 5 back to 1.
            if (canChi || canSelfHu || canPeng || canGang) {
                switch (key) {
                    case 1:
                        menuIndex--;
                        if (menuIndex <= 0) {
                            menuIndex = 5;
                        }
                        if (menuIndex == 5 && !canSelfHu) {
                            menuIndex--;
                        }
                        if (menuIndex == 4 && !canGang) {
                            menuIndex--;
                        }
                        if (menuIndex == 3 && !canPeng) {
                            menuIndex--;
                        }
                        if (menuIndex == 2 && !canChi) {
                            menuIndex = 1;
                        }
                        return;
                    case 2:
                        menuIndex++;
                        if (menuIndex > 5) {
                            menuIndex = 1;
                        }
                        if (menuIndex == 2 && !canChi) {
                            menuIndex++;
                        }
                        if (menuIndex == 3 && !canPeng) {
                            menuIndex++;
                        }
                        if (menuIndex == 4 && !canGang) {
                            menuIndex++;
                        }
                        if (menuIndex == 5 && !canSelfHu) {
                            menuIndex = 1;
                        }
                        return;
                    // Confirm clears every claim flag before acting, so the menu closes whatever
                    // is chosen. Any choice other than pass copies frameTick into lastFrameTick,
                    // which shows the action word for ten frames.
                    case 16384:
                        if (menuIndex != 1) {
                            lastFrameTick = frameTick;
                        }
                        canGang = false;
                        canChi = false;
                        canPeng = false;
                        canSelfHu = false;
                        // Chow: meldChow melds at once when only one run fits. Otherwise it fills
                        // chowCandidates, and chowIndex starts at 1 for the run choice handled
                        // below.
                        if (menuIndex == 2) {
                            meldChow(0);
                            actionFrame = 0;
                            if (chowCandidates[0] != 0) {
                                chowIndex = 1;
                            } else {
                                chowIndex = -1;
                            }
                        } else {
                            // Passing on a computer discard gives the turn to the player, who
                            // draws at once. Passing on the player's own fourteen-tile turn just
                            // returns to discarding.
                            if (menuIndex == 1 && justDrew == 0) {
                                if (turn >= 1) {
                                    turn = 0;
                                    ensureDrawn();
                                } else {
                                    turn++;
                                }
                            } else if (menuIndex == 3) {
                                actionFrame = 1;
                                meldPung(0);
                            } else if (menuIndex == 4 && justDrew == 0) {
                                // Kong: with thirteen tiles it claims the discard as an exposed
                                // kong, and with fourteen it melds a concealed or promoted kong
                                // from the hand. Both leave justDrew 0, so updateAi draws the
                                // replacement.
                                actionFrame = 2;
                                meldExposedKong(0);
                            } else if (menuIndex == 4 && justDrew == 1) {
                                actionFrame = 2;
                                meldKong(0);
                            }
                            // phase 4 lets updateAi run again; a win replaces it with 20 through
                            // setWinner.
                            phase = 4;
                            if (menuIndex == 5) {
                                actionFrame = 4;
                                setWinner(0);
                                System.out.println(" ***\u73a9\u5bb6\u80e1\u724c(\u81ea\u6478,\u70b9\u70ae\u80e1\u724c)***");
                            }
                        }
                        menuIndex = 1;
                        return;
                    default:
                        break;
                }
                return;
            }
            // Run selection after meldChow offered several pairs. chowIndex stays within
            // 1..chowCandidates[0]-1, so chowIndex + 1 is always a filled slot.
            if (chowIndex != -1) {
                if (key == 1) {
                    chowIndex = chowIndex == 1 ? 1 : chowIndex - 1;
                    return;
                }
                if (key == 2) {
                    chowIndex = chowIndex == chowCandidates[0] - 1 ? chowIndex : chowIndex + 1;
                    return;
                }
                if (key == 16384) {
                    // The claimed tile is the discarder's last discard, read while turn still
                    // names the discarder.
                    int tile = discards[discards[0][turn]][turn];
                    // The two chosen tiles are swapped into the first two concealed slots and the
                    // third concealed slot's tile is parked in slot 13. The three slots are then
                    // written in ascending order with the claimed tile placed between or beside
                    // them. Example: claiming 14 with 13 and 15 writes 13, 14, 15.
                    for (int i = meldCount[0]; i < 13; i++) {
                        if (hands[i][0] == chowCandidates[chowIndex]) {
                            hands[i][0] = hands[meldCount[0]][0];
                            break;
                        }
                    }
                    for (int i = meldCount[0] + 1; i < 13; i++) {
                        if (hands[i][0] == chowCandidates[chowIndex + 1]) {
                            hands[i][0] = hands[meldCount[0] + 1][0];
                            break;
                        }
                    }
                    hands[13][0] = hands[meldCount[0] + 2][0];
                    if (tile < chowCandidates[chowIndex]) {
                        hands[meldCount[0]][0] = tile;
                        hands[meldCount[0] + 1][0] = chowCandidates[chowIndex];
                        hands[meldCount[0] + 2][0] = chowCandidates[chowIndex + 1];
                    } else {
                        hands[meldCount[0]][0] = chowCandidates[chowIndex];
                        if (tile < chowCandidates[chowIndex + 1]) {
                            hands[meldCount[0] + 1][0] = tile;
                            hands[meldCount[0] + 2][0] = chowCandidates[chowIndex + 1];
                        } else {
                            hands[meldCount[0] + 1][0] = chowCandidates[chowIndex + 1];
                            hands[meldCount[0] + 2][0] = tile;
                        }
                    }
                    // justDrew 1 makes the player discard next, and the claimed tile leaves the
                    // discarder's pile.
                    meldCount[0] += 3;
                    justDrew = 1;
                    discards[0][turn]--;
                    turn = 0;
                    chowIndex = -1;
                    chowCandidates[0] = 0;
                    phase = 4;
                    sortColumn(0, meldCount[0], 13);
                    return;
                }
            }
            return;
        }
        advanceRound();
        newRound(1);
    }

    /**
     * Refills the wall in sorted order, clears meld counts and discards for both seats, and deals.
     * dealMode 0 routes to payment when fewer than three payments are stored. 1 deals and asks
     * about the double item, 2 deals normally, and 3 deals the chosen pattern from tilePool.
     */
    public final void newRound(int dealMode) {
        RmsStore.initStore();
        RmsStore.loadState();
        RmsStore.closeStore();
        scrollIndex = scrollRepeat;
        scrollX = 176;
        for (int i = tileSeen.length - 1; i >= 0; i--) {
            tileSeen[i] = true;
        }
        deck[0] = 136;
        // 每种牌四张，编码为 花色*10 + 点数
        for (int k = 0; k < 136; k++) {
            // Example: k = 40 gives value index 10, suit 10 / 9 = 1 and rank 10 - 9 = 1, so tile
            // 11. Values 9, 19 and 29 never occur, and honors run 30..36.
            deck[k + 1] = (short) (k / 4 / 9 * 10 + (k / 4 - k / 4 / 9 * 9));
        }
        for (int i = 0; i < 2; i++) {
            meldCount[i] = 0;
            discards[0][i] = 0;
        }
        // Meld counts and discards are cleared before resetRound deals, since the deal and sort
        // helpers work from meldCount.
        resetRound(dealMode);
        // picRes is read back each round. A missing record is created in identity order, 0 to 72.
        picRes = RecordStoreUtil.readRecord("PicRes");
        if (picRes == null) {
            createPicRes();
        }
        // Saves the store after the deal, which has raised RmsStore.dealCount on the preset path.
        RmsStore.initStore();
        RmsStore.saveState();
        RmsStore.closeStore();
    }

    /**
     * Builds picRes with picRes[k] = k, so the count in slot 0 starts at 0, and writes it as the
     * record.
     */
    private void createPicRes() {
        picRes = new byte[73];
        for (int k = 0; k < picRes.length; k++) {
            picRes[k] = (byte) k;
        }
        RecordStoreUtil.writeRecord("PicRes", picRes);
    }

    /**
     * Clears the claim flags and per-round results. The state it leaves depends on dealMode, and
     * turn is taken from turnCount before dealing, so the starting seat gets the fourteenth tile.
     */
    private void resetRound(int dealMode) {
        canSelfHu = false;
        canPeng = false;
        canGang = false;
        canChi = false;
        wallEmpty = false;
        pendingAction = 0;
        roundScore = 0;
        discardCount = 0;
        phase = 3;
        justDrew = 1;
        discardWinPending = false;
        RmsStore.initStore();
        RmsStore.loadState();
        RmsStore.closeStore();
        // dealMode 0 shows the payment screen while fewer than three payments are stored; with
        // three it deals as mode 1.
        if (dealMode == 0) {
            if (RmsStore.paidCount < 3) {
                state = 19;
                payCount = RmsStore.paidCount;
            } else {
                dealMode = 1;
            }
        }
        // The swap offer opens at the start of each round while any swap item remains.
        if (RmsStore.swapItemCount > 0) {
            offerSwap = true;
        } else {
            offerSwap = false;
        }
        turn = turnCount;
        switch (dealMode) {
            case 0:
                state = 19;
                payCount = RmsStore.paidCount;
                initRound(false, null);
                break;
            case 1:
                initRound(false, null);
                state = 39;
                break;
            case 2:
                initRound(false, null);
                state = 15;
                break;
            case 3:
                // Mode 3 deals the row picked in state 40. The other modes also refill tilePool
                // for a later pattern choice.
                initRound(true, tilePool[popPoolIndex]);
                state = 15;
                break;
            default:
                break;
        }
        selfDrawn = false;
        isSevenPairs = false;
        isThirteenOrphans = false;
        isScattered = false;
        testTile = -1;
        discardHuType = -1;
        selfTile = -1;
        selfHuType = -1;
        pageIndex = 0;
        pageCount = 0;
        displayScore = 0;
        scrollText = new StringBuffer();
    }

    /**
     * Fills tilePoolSize rows from canvas.loadMap, each picked by a random n split into n / 100
     * and n % 100; n = 137 gives 1 and 37. The first 14 bytes of each row are printed, so every
     * row must hold at least 14 entries.
     */
    private void loadTilePool() {
        tilePool = new byte[tilePoolSize][];
        for (int i = 0; i < tilePoolSize; i++) {
            int n = canvas.randomInt(0, 171);
            try {
                tilePool[i] = canvas.loadMap(n / 100, n % 100);
                System.out.println("121212");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < tilePoolSize; i++) {
            for (int k = 0; k < 14; k++) {
                System.out.print(new StringBuffer(" ").append(tilePool[i][k]).toString());
            }
            System.out.println("");
        }
    }

    /**
     * Deals thirteen tiles to each seat and a fourteenth to the seat on turn. The computer always
     * draws at random. Seat 0 draws at random only after three deals are recorded and when neither
     * a preset nor skipDeal applies; otherwise it takes the first thirteen values of
     * canvas.tileBuffer.
     */
    private void initRound(boolean isPresetDeal, byte[] presetData) {
        if (isPresetDeal) {
            // The preset row is copied into canvas.tileBuffer so the preset branch reads seat 0's
            // tiles from there.
            canvas.tileBuffer = new byte[presetData.length];
            for (int i = 0; i < presetData.length; i++) {
                canvas.tileBuffer[i] = presetData[i];
            }
        } else {
            loadTilePool();
        }
        if (!isPresetDeal && RmsStore.dealCount >= 3 && !skipDeal) {
            for (int i = 0; i < 13; i++) {
                hands[i][0] = drawTileFromDeck();
                hands[i][1] = drawTileFromDeck();
            }
        } else {
            skipDeal = false;
            if (!isPresetDeal) {
                int n = canvas.randomInt(0, 171);
                try {
                    canvas.loadMap(n / 100, n % 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (int i = 0; i < 13; i++) {
                // Each preset tile is taken out of the deck before anything else is drawn, so it
                // cannot come back out of the wall.
                removeFromDeck(canvas.tileBuffer[i]);
                hands[i][0] = canvas.tileBuffer[i];
            }
            sortColumn(1, meldCount[1], 12);
            for (int i = 0; i < 13; i++) {
                hands[i][1] = drawTileFromDeck();
            }
            RmsStore.dealCount++;
        }
        winPromptCount = 3;
        // Drawn after both hands, so the starting seat holds fourteen tiles and discards first.
        hands[13][turn] = drawTileFromDeck();
        chowCandidates[0] = 0;
        winnerSeat = -1;
        chowIndex = -1;
        fanList = new Vector();
    }

    /**
     * Passes the start to the other seat when someone other than the current starter won; a
     * starter win or an empty wall (winnerSeat -1) keeps it. Each return to seat 0 counts one
     * cycle, wrapping at 4. Example: turnCount 1, cycleCount 3 and winner 0 give turnCount 0 and
     * cycleCount 0.
     */
    private void advanceRound() {
        if (winnerSeat != -1 && winnerSeat != turnCount) {
            turnCount++;
            if (turnCount > 1) {
                turnCount = 0;
                cycleCount++;
                if (cycleCount == 4) {
                    cycleCount = 0;
                }
            }
        }
    }

    /**
     * Counts copies of targetTile left in the deck, stopping at the end of the first run of it.
     * The count is exact while copies sit together as newRound laid them out. aiDiscard uses it to
     * find the single tile with the fewest copies left.
     */
    public final int countTileInDeck(int targetTile) {
        int count = 0;
        for (int j = 1; j <= deck[0]; j++) {
            if (deck[j] == targetTile) {
                count++;
                if (deck[j + 1] != targetTile) {
                    return count;
                }
            }
        }
        return count;
    }

    /**
     * Draws a random tile and closes the gap so the deck stays packed. The wall counts as empty
     * once ten or fewer tiles remain or either seat has 28 discards; then it sets wallEmpty and
     * returns -1.
     */
    private int drawTileFromDeck() {
        if (deck[0] > 10 && discards[0][0] < 28 && discards[0][1] < 28) {
            int index = canvas.randomInt(1, deck[0]);
            short value = deck[index];
            deck[0]--;
            for (int i = index; i <= deck[0]; i++) {
                deck[i] = deck[i + 1];
            }
            return value;
        }
        wallEmpty = true;
        return -1;
    }

    /**
     * Exchange sort of slots from..to inclusive for one seat, ascending. Callers pass from =
     * meldCount, so melds and their negative markers stay in place. Passing to 12 leaves slot 13
     * alone; passing 13 includes it.
     */
    public final void sortColumn(int seat, int from, int to) {
        for (int i = from; i < to; i++) {
            for (int k = i + 1; k < to + 1; k++) {
                if (hands[i][seat] > hands[k][seat]) {
                    int value = hands[i][seat];
                    hands[i][seat] = hands[k][seat];
                    hands[k][seat] = value;
                }
            }
        }
    }

    // col 为 5 时统计胡牌组合 winTiles
    public final int countInColumn(int col, int targetValue, int from, int to) {
        int count = 0;
        if (col == 5) {
            for (int i = from; i <= to; i++) {
                if (winTiles[i] == targetValue) {
                    count++;
                }
            }
            return count;
        }
        for (int i = from; i <= to; i++) {
            if (hands[i][col] == targetValue) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the first slot in from..to that holds targetValue, or -1 when none does. Column 5
     * searches winTiles, other columns hands, both bounds inclusive.
     */
    public final int findInColumn(int col, int targetValue, int from, int to) {
        if (col == 5) {
            for (int i = from; i <= to; i++) {
                if (winTiles[i] == targetValue) {
                    return i;
                }
            }
            return -1;
        }
        for (int i = from; i <= to; i++) {
            if (hands[i][col] == targetValue) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Claims the discarder's last tile as a pung for col. The two matching concealed tiles are
     * swapped out of the first two concealed slots. Slots meldCount+2..12 move up one so slot 13
     * comes into use, and the three front slots take the value. col then holds the turn with
     * justDrew 1 and must discard.
     */
    private void meldPung(int col) {
        int targetValue = discards[discards[0][turn]][turn];
        for (int i = meldCount[col]; i <= 12; i++) {
            if (hands[i][col] == targetValue) {
                hands[i][col] = hands[meldCount[col]][col];
                break;
            }
        }
        for (int i = meldCount[col] + 1; i <= 12; i++) {
            if (hands[i][col] == targetValue) {
                hands[i][col] = hands[meldCount[col] + 1][col];
                break;
            }
        }
        for (int i = 12; i >= meldCount[col] + 2; i--) {
            hands[i + 1][col] = hands[i][col];
        }
        hands[meldCount[col] + 2][col] = targetValue;
        hands[meldCount[col] + 1][col] = targetValue;
        hands[meldCount[col]][col] = targetValue;
        meldCount[col] += 3;
        sortColumn(col, meldCount[col], 13);
        justDrew = 1;
        discards[0][turn]--;
        turn = col;
    }

    /**
     * Claims the discard as an exposed kong. The three concealed copies are swapped out of the
     * first three concealed slots, which become value, -10, value. The hand shrinks by three, so
     * only slots up to 12 are sorted, and justDrew 0 makes the seat draw a replacement.
     */
    private void meldExposedKong(int seat) {
        int value = discards[discards[0][turn]][turn];
        for (int i = meldCount[seat]; i <= 12; i++) {
            if (hands[i][seat] == value) {
                hands[i][seat] = hands[meldCount[seat]][seat];
                break;
            }
        }
        for (int i = meldCount[seat] + 1; i <= 12; i++) {
            if (hands[i][seat] == value) {
                hands[i][seat] = hands[meldCount[seat] + 1][seat];
                break;
            }
        }
        for (int i = meldCount[seat] + 2; i <= 12; i++) {
            if (hands[i][seat] == value) {
                hands[i][seat] = hands[meldCount[seat] + 2][seat];
                break;
            }
        }
        hands[meldCount[seat] + 2][seat] = value;
        hands[meldCount[seat]][seat] = value;
        // -10 标记明杠
        hands[meldCount[seat] + 1][seat] = -10;
        meldCount[seat] += 3;
        sortColumn(seat, meldCount[seat], 12);
        justDrew = 0;
        discards[0][turn]--;
        turn = seat;
    }

    /**
     * Melds a chow of the discarder's last tile t for seat. Four flags record which of t-2, t-1,
     * t+1 and t+2 the concealed tiles hold; the rank tests keep them inside the suit (t-2 needs
     * rank 2 or more, t+2 rank 6 or less), and honors never chow. One fitting run melds at once,
     * while two or three fill chowCandidates and leave the turn with the discarder.
     */
    private void meldChow(int seat) {
        int tileToMeld = 1;
        int meldableTile = discards[discards[0][turn]][turn];
        if (meldableTile < 30) {
            int chowBelow2 = 0;
            int chowBelow1 = 0;
            int chowAbove1 = 0;
            int chowAbove2 = 0;
            for (int i = meldCount[seat]; i < 13; i++) {
                int checkTile = hands[i][seat];
                if (meldableTile % 10 > 1 && meldableTile - checkTile == 2) chowBelow2 = 1;
                if (meldableTile % 10 > 0 && meldableTile - checkTile == 1) chowBelow1 = 1;
                if (meldableTile % 10 < 8 && checkTile - meldableTile == 1) chowAbove1 = 1;
                if (meldableTile % 10 < 7 && checkTile - meldableTile == 2) chowAbove2 = 1;
            }
            // Example: t = 14 with 12 and 13 but no 15 in hand melds 12, 13, 14 straight away.
            if ((chowBelow2 & chowBelow1) != 0) {
                if (chowAbove1 == 0) {
                    shiftOutTiles(seat, meldableTile - 2, meldableTile - 1);
                    hands[meldCount[seat]][seat] = meldableTile - 2;
                    hands[meldCount[seat] + 1][seat] = meldableTile - 1;
                    hands[meldCount[seat] + 2][seat] = meldableTile;
                } else {
                    chowCandidates[0] = 3;
                    chowCandidates[1] = meldableTile - 2;
                    chowCandidates[2] = meldableTile - 1;
                    chowCandidates[3] = meldableTile + 1;
                    if (chowAbove2 != 0) {
                        chowCandidates[0]++;
                        chowCandidates[4] = meldableTile + 2;
                    }
                    tileToMeld = 0;
                }
            } else if ((chowBelow1 & chowAbove1) != 0) {
                if (chowAbove2 == 0) {
                    shiftOutTiles(seat, meldableTile - 1, meldableTile + 1);
                    hands[meldCount[seat]][seat] = meldableTile - 1;
                    hands[meldCount[seat] + 1][seat] = meldableTile;
                    hands[meldCount[seat] + 2][seat] = meldableTile + 1;
                } else {
                    chowCandidates[0] = 3;
                    chowCandidates[1] = meldableTile - 1;
                    chowCandidates[2] = meldableTile + 1;
                    chowCandidates[3] = meldableTile + 2;
                    tileToMeld = 0;
                }
            } else if ((chowAbove1 & chowAbove2) != 0) {
                shiftOutTiles(seat, meldableTile + 1, meldableTile + 2);
                hands[meldCount[seat]][seat] = meldableTile;
                hands[meldCount[seat] + 1][seat] = meldableTile + 1;
                hands[meldCount[seat] + 2][seat] = meldableTile + 2;
            }
        }
        // Only a direct meld counts the meld and passes the turn; the choice case is finished by
        // the chowIndex handler in handleGameKey.
        if (tileToMeld != 0) {
            meldCount[seat] += 3;
            sortColumn(seat, meldCount[seat], 13);
            justDrew = 1;
            discards[0][turn]--;
            turn = seat;
            phase = 4;
        }
    }

    /**
     * Makes room for a chow. Every slot from meldCount on moves up one, slot 12 into 13, and tile1
     * and tile2 are then swapped into slots meldCount+1 and meldCount+2. Once the caller
     * overwrites the three front slots, the hand has lost exactly tile1 and tile2 and gained the
     * slot 13 position.
     */
    private void shiftOutTiles(int seat, int tile1, int tile2) {
        for (int i = 13; i > meldCount[seat]; i--) {
            hands[i][seat] = hands[i - 1][seat];
        }
        for (int i = meldCount[seat] + 1; i < 14; i++) {
            if (hands[i][seat] == tile1) {
                hands[i][seat] = hands[meldCount[seat] + 1][seat];
                break;
            }
        }
        for (int i = meldCount[seat] + 2; i < 14; i++) {
            if (hands[i][seat] == tile2) {
                hands[i][seat] = hands[meldCount[seat] + 2][seat];
                break;
            }
        }
    }

    /**
     * Makes a kong from col's own fourteen tiles. Four concealed copies come first: they leave the
     * hand, the fourth one's slot takes slot 13's tile, and the front slots become -1, k, -11.
     * Otherwise a pung meld whose fourth copy is concealed is promoted by writing -10 into its
     * middle slot. justDrew 0 then asks for a replacement draw.
     */
    private void meldKong(int col) {
        int k = -1;
        int found = 0;
        // Any value with four copies has one in a slot up to 10, because slots 11..13 can hold
        // only three of them.
        for (int i = meldCount[col]; i <= 10; i++) {
            if (countInColumn(col, hands[i][col], meldCount[col], 13) == 4) {
                k = hands[i][col];
                found = 1;
                break;
            }
        }
        if (found != 0) {
            for (int i = meldCount[col]; i <= 12; i++) {
                if (hands[i][col] == k) {
                    hands[i][col] = hands[meldCount[col]][col];
                    break;
                }
            }
            for (int i = meldCount[col] + 1; i <= 12; i++) {
                if (hands[i][col] == k) {
                    hands[i][col] = hands[meldCount[col] + 1][col];
                    break;
                }
            }
            for (int i = meldCount[col] + 2; i <= 12; i++) {
                if (hands[i][col] == k) {
                    hands[i][col] = hands[meldCount[col] + 2][col];
                    break;
                }
            }
            for (int i = meldCount[col] + 3; i <= 12; i++) {
                if (hands[i][col] == k) {
                    hands[i][col] = hands[13][col];
                    break;
                }
            }
            // -1 和 -11 标记暗杠
            hands[meldCount[col]][col] = -1;
            hands[meldCount[col] + 1][col] = k;
            hands[meldCount[col] + 2][col] = -11;
            meldCount[col] += 3;
        } else {
            for (int i = 0; i <= meldCount[col]; i += 3) {
                if (hands[i][col] == hands[i + 1][col] && hands[i][col] == hands[i + 2][col]
                        && countInColumn(col, hands[i][col], meldCount[col], 13) == 1) {
                    k = hands[i][col];
                    // found keeps the middle slot i + 1, which is never 0, so it also serves as
                    // the found flag.
                    found = i + 1;
                    break;
                }
            }
            if (found != 0) {
                hands[found][col] = -10;
                for (int i = meldCount[col]; i <= 12; i++) {
                    if (hands[i][col] == k) {
                        hands[i][col] = hands[13][col];
                        break;
                    }
                }
            }
        }
        sortColumn(col, meldCount[col], 12);
        justDrew = 0;
    }

    /**
     * Ends play with col as the winner: fills winTiles, moves phase to 20 and leaves turn with
     * col. justDrew 0 means the win is on a discard, so the discard is placed in slot 13 and
     * selfDrawn is cleared.
     */
    private void setWinner(int col) {
        winnerSeat = col;
        collectWinTiles(col);
        phase = 20;
        selfDrawn = true;
        if (justDrew == 0) {
            selfDrawn = false;
            hands[13][col] = discards[discards[0][turn]][turn];
        }
        turn = col;
        justDrew = 1;
    }

    /**
     * Tests the discard against the seat that did not throw it. For the player it only opens the
     * win option (canSelfHu, phase 10) and returns 0; for the computer it returns 1 and the caller
     * declares the win. canSelfHu is cleared first, since the claim checks that follow test it.
     */
    private int checkDiscardHu() {
        canSelfHu = false;
        int tile = discards[discards[0][turn]][turn];
        if (turn != 0 && tryTileOnHand(0, tile)) {
            phase = 10;
            canSelfHu = true;
            return 0;
        }
        if (turn != 1 && tryTileOnHand(1, tile)) {
            return 1;
        }
        return -1;
    }

    /**
     * Puts value into slot 13 of column and runs the win checks in turn: seven pairs, thirteen
     * orphans, the scorer's knitted check, then the regular split. The column is copied after slot
     * 13 is set and copied back at the end, so the hand's order survives the checks and slot 13
     * keeps the tested tile.
     */
    private boolean tryTileOnHand(int column, int value) {
        // Only the hand tested last may leave a special-hand flag for calculateFan.
        isSevenPairs = isThirteenOrphans = isScattered = false;
        hands[13][column] = value;
        testTile = value;
        int[] save = new int[14];
        for (int i = 0; i <= 13; i++) {
            save[i] = hands[i][column];
        }
        int special = 0;
        boolean flag;
        if (checkSevenPairs(column)) {
            flag = true;
            special = 1;
        } else if (checkThirteenOrphans(column)) {
            flag = true;
            special = 1;
        } else if (scorer.checkKnittedHand(column)) {
            flag = true;
            special = 1;
        } else {
            flag = checkWinPattern(column, meldCount[column], false);
        }
        int count = 0;
        // For a regular win, the copies of the tile in winTiles set discardHuType: one copy gives
        // 2, two give 1, three give 3, or 4 when the pair in slots 12 and 13 holds it, and four
        // give 4. Example: pair 5, 5 plus run 4, 5, 6 is three copies with slot 12 holding 5, so
        // 4.
        if (flag && special == 0) {
            for (int i = meldCount[column]; i < winTiles.length; i++) {
                if (testTile == winTiles[i]) {
                    count++;
                }
            }
            if (count == 1) {
                discardHuType = 2;
            } else if (count == 2) {
                discardHuType = 1;
            } else if (count == 3) {
                if (winTiles[12] != testTile && winTiles[13] != testTile) {
                    discardHuType = 3;
                } else {
                    discardHuType = 4;
                }
            } else if (count == 4) {
                discardHuType = 4;
            }
        }
        for (int i = 0; i <= 13; i++) {
            hands[i][column] = save[i];
        }
        return flag;
    }

    /**
     * Checks whether the seat after the discarder can chow the discard. For the player, when the
     * discarder is seat 1, it opens canChi in phase 10. For the computer it schedules a chow with
     * actionType 4 and prompt 1, and only when the computer holds no copy of the tile.
     */
    private boolean checkChowOpportunity() {
        int value = discards[discards[0][turn]][turn];
        if (value >= 30) {
            return false;
        }
        int nextTurn = turn >= 1 ? 0 : turn + 1;
        int chowBelow2 = 0;
        int chowBelow1 = 0;
        int chowAbove1 = 0;
        int chowAbove2 = 0;
        int sameTile = 0;
        for (int i = meldCount[nextTurn]; i < 13; i++) {
            int checkValue = hands[i][nextTurn];
            if (value % 10 > 1 && value - checkValue == 2) chowBelow2 = 1;
            if (value % 10 > 0 && value - checkValue == 1) chowBelow1 = 1;
            if (value % 10 < 8 && checkValue - value == 1) chowAbove1 = 1;
            if (value % 10 < 7 && checkValue - value == 2) chowAbove2 = 1;
            if (value == checkValue) sameTile = 1;
        }
        if ((chowBelow2 & chowBelow1) != 0 || (chowBelow1 & chowAbove1) != 0 || (chowAbove1 & chowAbove2) != 0) {
            if (turn == 1) {
                phase = 10;
                canChi = true;
                return true;
            }
            if (sameTile == 0) {
                actionType = 4;
                // Equals 1, since this branch is reached only when turn is 0.
                targetSeat = turn + 1;
                pendingAction = 1;
                return true;
            }
        }
        return false;
    }

    /**
     * Finds a seat other than the discarder with three copies of the discard among its concealed
     * slots. The player gets both canGang and canPeng in phase 10. A computer kong is scheduled
     * only when skip is -1 and the player has no open win, so a win on the same tile comes first.
     */
    private boolean checkKongOpportunity(int skip) {
        int winner = -1;
        for (int i = 0; i <= 1; i++) {
            if (i != turn && countInColumn(i, discards[discards[0][turn]][turn], meldCount[i], 12) == 3) {
                winner = i;
            }
        }
        if (winner == 0) {
            phase = 10;
            canGang = true;
            canPeng = true;
            return true;
        }
        if (skip == -1 && !canSelfHu && winner != -1) {
            actionType = 2;
            targetSeat = winner;
            pendingAction = 3;
            return true;
        }
        return false;
    }

    /**
     * Same as checkKongOpportunity, for a seat holding two copies; for the player only canPeng
     * opens.
     */
    private boolean checkPungOpportunity(int skip) {
        int winner = -1;
        int tile = discards[discards[0][turn]][turn];
        for (int i = 0; i <= 1; i++) {
            if (i != turn && countInColumn(i, tile, meldCount[i], 12) == 2) {
                winner = i;
            }
        }
        if (winner == 0) {
            phase = 10;
            canPeng = true;
            return true;
        }
        if (skip == -1 && !canSelfHu && winner != -1) {
            actionType = 1;
            targetSeat = winner;
            pendingAction = 2;
            return true;
        }
        return false;
    }

    /**
     * True when the seat on turn can kong from its own hand: four concealed copies counted over
     * slots meldCount..13, or a melded pung whose fourth copy is concealed. These are the two
     * cases meldKong applies.
     */
    private boolean canKong() {
        for (int i = meldCount[turn]; i <= 10; i++) {
            if (countInColumn(turn, hands[i][turn], meldCount[turn], 13) == 4) {
                return true;
            }
        }
        for (int i = 0; i < meldCount[turn]; i += 3) {
            if (hands[i][turn] == hands[i + 1][turn] && hands[i][turn] == hands[i + 2][turn]
                    && countInColumn(turn, hands[i][turn], meldCount[turn], 13) == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same checks as tryTileOnHand, run on the seat on turn with its own slot 13; it records
     * selfTile and selfHuType and restores the column afterwards.
     */
    private boolean canWin() {
        // Only the hand tested last may leave a special-hand flag for calculateFan.
        isSevenPairs = isThirteenOrphans = isScattered = false;
        selfTile = hands[13][turn];
        int[] savedRow = new int[14];
        for (int i = 0; i <= 13; i++) {
            savedRow[i] = hands[i][turn];
        }
        int special = 0;
        boolean flag;
        if (checkSevenPairs(turn)) {
            flag = true;
            special = 1;
        } else if (checkThirteenOrphans(turn)) {
            flag = true;
            special = 1;
        } else if (scorer.checkKnittedHand(turn)) {
            flag = true;
            special = 1;
        } else {
            flag = checkWinPattern(turn, meldCount[turn], false);
        }
        int count = 0;
        if (flag && special == 0) {
            for (int i = meldCount[turn]; i < winTiles.length; i++) {
                if (selfTile == winTiles[i]) {
                    count++;
                }
            }
            if (count == 1) {
                selfHuType = 2;
            } else if (count == 2) {
                selfHuType = 1;
            } else if (count == 3) {
                if (winTiles[12] != selfTile && winTiles[13] != selfTile) {
                    selfHuType = 3;
                } else {
                    selfHuType = 4;
                }
            } else if (count == 4) {
                selfHuType = 4;
            }
        }
        for (int i = 0; i <= 13; i++) {
            hands[i][turn] = savedRow[i];
        }
        return flag;
    }

    // 电脑回合
    private void aiTurn() {
        if (justDrew == 0) {
            // When randomInt(0, 9) returns 5, the step returns without drawing, so justDrew stays
            // 0 and a later pass tries again. skipCooldown becomes 0 and skipSeat turn - 1, which
            // closes this branch for as long as they keep those values.
            if (skipCooldown >= 20 && skipSeat != turn - 1) {
                if (canvas.randomInt(0, 9) == 5) {
                    skipCooldown = 0;
                    skipSeat = turn - 1;
                    return;
                }
                justDrew = 1;
                hands[13][turn] = drawTileFromDeck();
                return;
            }
            justDrew = 1;
            hands[13][turn] = drawTileFromDeck();
            return;
        }
        if (canWin()) {
            // Each call while winPromptCount is above 0 only shows prompt 5 and spends one count,
            // so from initRound's 3 the win lands on the fourth call.
            if (winPromptCount > 0) {
                pendingAction = 5;
                winPromptCount--;
                return;
            }
            try {
                pendingAction = 0;
                setWinner(turn);
                System.out.println(" ***\u7535\u8111\u81ea\u6478***");
            } catch (Exception e) {
                GameCanvas.log(new StringBuffer("Ai Hu pai Error: ").append(e).toString());
                return;
            }
        } else {
            // The kong waits for updateAi's claim branch, eleven frames from actionTimer -5 to 6.
            if (canKong()) {
                actionType = 3;
                targetSeat = turn;
                pendingAction = 3;
                actionTimer = -5;
                return;
            }
            aiDiscard();
            int winner = -1;
            try {
                winner = checkDiscardHu();
            } catch (Exception e) {
                GameCanvas.log(new StringBuffer("Ai DianPao pai Error: ").append(e).toString());
            }
            boolean chowFound = false;
            boolean pengFound = false;
            boolean gangFound = false;
            // turn is 1 here, so the chow test below reduces to this: the player can pung, can win
            // on the tile, or has no pung or kong.
            if (winner == -1 || winner == 0) {
                try {
                    pengFound = checkPungOpportunity(winner);
                    gangFound = checkKongOpportunity(winner);
                } catch (Exception e) {
                    GameCanvas.log(new StringBuffer("Ai PengGang pai Error: ").append(e).toString());
                }
                if (turn == 1 && canPeng || winner == 0 && turn == 1 || !pengFound && !gangFound && winner == -1) {
                    chowFound = checkChowOpportunity();
                }
            }
            if (winner != -1 && winner != 0) {
                try {
                    setWinner(winner);
                    System.out.println(" ***\u7535\u8111\u80e1\u724c***");
                    return;
                } catch (Exception e) {
                    GameCanvas.log(new StringBuffer("Ai Set Hu pai Error: ").append(e).toString());
                    return;
                }
            }
            // With no player option open and nothing found, the turn passes to seat 0 with
            // actionTimer 0, and updateAi draws for the player two frames later.
            if (!canChi && !canGang && !canPeng && !canSelfHu) {
                if (!pengFound && !gangFound && !chowFound) {
                    if (turn >= 1) {
                        turn = 0;
                        targetSeat = -1;
                        actionTimer = 0;
                        return;
                    }
                    turn++;
                    return;
                }
                actionTimer = -5;
            }
        }
    }

    /**
     * Gives the player the fourteenth tile when it is owed and refreshes the kong and win options
     * for that tile. It does nothing once the player has drawn.
     */
    private void ensureDrawn() {
        if (justDrew == 0) {
            hands[13][0] = drawTileFromDeck();
            justDrew = 1;
            canGang = canKong();
            canSelfHu = canWin();
        }
    }

    /**
     * Applies the computer's chow of the discard t with the lowest run that fits: t-2, t-1, t when
     * both lower tiles are held, else t-1, t, t+1 when t-1 is held, else t, t+1, t+2. The tiles
     * are swapped forward, the third concealed tile parks in slot 13, and the run is written and
     * sorted. The computer then holds the turn with fourteen tiles.
     */
    private void aiChow(int seat) {
        int tile = discards[discards[0][turn]][turn];
        int below2 = 0;
        int below1 = 0;
        for (int i = meldCount[seat]; i < 13; i++) {
            int value = hands[i][seat];
            if (tile % 10 > 1 && tile - value == 2) {
                below2 = 1;
            }
            if (tile % 10 > 0 && tile - value == 1) {
                below1 = 1;
            }
        }
        if (below1 != 0) {
            if (below2 != 0) {
                for (int i = meldCount[seat]; i <= 12; i++) {
                    if (hands[i][seat] == tile - 2) {
                        hands[i][seat] = hands[meldCount[seat]][seat];
                        break;
                    }
                }
                for (int i = meldCount[seat] + 1; i <= 12; i++) {
                    if (hands[i][seat] == tile - 1) {
                        hands[i][seat] = hands[meldCount[seat] + 1][seat];
                        break;
                    }
                }
                hands[13][seat] = hands[meldCount[seat] + 2][seat];
                hands[meldCount[seat]][seat] = tile - 2;
                hands[meldCount[seat] + 1][seat] = tile - 1;
                hands[meldCount[seat] + 2][seat] = tile;
                meldCount[seat] += 3;
            } else {
                for (int i = meldCount[seat]; i <= 12; i++) {
                    if (hands[i][seat] == tile - 1) {
                        hands[i][seat] = hands[meldCount[seat]][seat];
                        break;
                    }
                }
                for (int i = meldCount[seat] + 1; i <= 12; i++) {
                    if (hands[i][seat] == tile + 1) {
                        hands[i][seat] = hands[meldCount[seat] + 1][seat];
                        break;
                    }
                }
                hands[13][seat] = hands[meldCount[seat] + 2][seat];
                hands[meldCount[seat]][seat] = tile - 1;
                hands[meldCount[seat] + 1][seat] = tile;
                hands[meldCount[seat] + 2][seat] = tile + 1;
                meldCount[seat] += 3;
            }
        } else {
            for (int i = meldCount[seat]; i <= 12; i++) {
                if (hands[i][seat] == tile + 1) {
                    hands[i][seat] = hands[meldCount[seat]][seat];
                    break;
                }
            }
            for (int i = meldCount[seat] + 1; i <= 12; i++) {
                if (hands[i][seat] == tile + 2) {
                    hands[i][seat] = hands[meldCount[seat] + 1][seat];
                    break;
                }
            }
            hands[13][seat] = hands[meldCount[seat] + 2][seat];
            hands[meldCount[seat]][seat] = tile;
            hands[meldCount[seat] + 1][seat] = tile + 1;
            hands[meldCount[seat] + 2][seat] = tile + 2;
            meldCount[seat] += 3;
        }
        sortColumn(seat, meldCount[seat], 13);
        justDrew = 1;
        discards[0][turn]--;
        turn = seat;
    }

    // 电脑选择要打出的牌
    private void aiDiscard() {
        int pairCount = 0;
        int last = -1;
        int dots = 0;
        int bamboos = 0;
        int characters = 0;
        int honors = 0;
        try {
            discardCount++;
            // Sorting slots meldCount..13 first places the drawn tile, so the neighbour tests and
            // the chosen index refer to the sorted hand.
            sortColumn(turn, meldCount[turn], 13);
            for (int i = 0; i < meldCount[turn]; i += 3) {
                // A concealed kong's first slot is -1, so its suit is read from the next slot;
                // every meld adds three tiles to its suit's count.
                if ((last = hands[i][turn] == -1 ? hands[i + 1][turn] : hands[i][turn]) >= 30) {
                    honors += 3;
                } else if (last >= 20) {
                    characters += 3;
                } else if (last >= 10) {
                    bamboos += 3;
                } else {
                    dots += 3;
                }
            }
            for (int i = meldCount[turn]; i < 14; i++) {
                if (hands[i][turn] >= 30) {
                    honors++;
                } else if (hands[i][turn] >= 20) {
                    characters++;
                } else if (hands[i][turn] >= 10) {
                    bamboos++;
                } else {
                    dots++;
                }
            }
            // Counts each value held at least twice once; last remembers the value already
            // counted. Example: 3, 3, 3, 5, 5 counts 2.
            for (int i = meldCount[turn]; i <= 12; i++) {
                if (hands[i][turn] != last && (last = hands[i][turn]) == hands[i + 1][turn]) {
                    pairCount++;
                }
            }
        } catch (Exception e) {
            GameCanvas.log(new StringBuffer("AI Da pai Error at 1:  ").append(e).toString());
        }
        int discard = -1;
        int minLeft = 100;
        int prev = -1;
        try {
            if (pairCount >= 4) {
                // 对子多时打出剩余最少的牌
                for (int i = meldCount[turn]; i <= 13; i++) {
                    if (hands[i][turn] != prev) {
                        prev = hands[i][turn];
                        if (i == 13 || prev != hands[i + 1][turn]) {
                            int left = countTileInDeck(prev);
                            if (left < minLeft) {
                                discard = i;
                                minLeft = left;
                            }
                            if (minLeft == 0) {
                                break;
                            }
                        }
                    }
                }
            } else {
                // Flush plan. Melds decide first: an honor meld rules out a full flush, and a meld
                // outside the first meld's suit rules out both.
                boolean fullFlush = true;
                boolean halfFlush = true;
                int suit = hands[0][turn] / 10;
                for (int i = 0; i < meldCount[turn]; i++) {
                    if (hands[i][turn] >= 30) {
                        fullFlush = false;
                    } else if (hands[i][turn] / 10 != suit) {
                        fullFlush = false;
                        halfFlush = false;
                    }
                }
                // The target suit is the one with the most number tiles. Example: 8 tiles of suit
                // 1, 3 honors and 2 and 1 of the others keep a half flush (8 + 3 ≥ 10) but not a
                // full one (8 < 10). The first concealed tile that is neither suit 1 nor an honor
                // is then thrown.
                if (halfFlush) {
                    suit = 0;
                    int most = dots;
                    if (dots < bamboos) {
                        suit = 1;
                        most = bamboos;
                    }
                    if (most < characters) {
                        suit = 2;
                        most = characters;
                    }
                    if (most + honors < 10) {
                        halfFlush = false;
                        fullFlush = false;
                    } else if (most < 10) {
                        fullFlush = false;
                    }
                }
                if (halfFlush) {
                    for (int i = meldCount[turn]; i <= 13; i++) {
                        if (hands[i][turn] < 30 && hands[i][turn] / 10 != suit) {
                            discard = i;
                            break;
                        }
                    }
                }
                if (fullFlush && discard == -1) {
                    for (int i = meldCount[turn]; i <= 13; i++) {
                        if (hands[i][turn] / 10 != suit) {
                            discard = i;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            GameCanvas.log(new StringBuffer("AI Da pai Error at 2:  ").append(e).toString());
        }
        try {
            if (discard == -1) {
                // 单张字牌
                for (int i = meldCount[turn] + 1; i <= 13; i++) {
                    if (hands[i][turn] >= 30 && (i == 13 && hands[i][turn] != hands[i - 1][turn]
                            || i < 13 && hands[i][turn] != hands[i - 1][turn] && hands[i][turn] != hands[i + 1][turn])) {
                        discard = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            GameCanvas.log(new StringBuffer("AI Da pai Error at 3:  ").append(e).toString());
        }
        try {
            if (discard == -1) {
                // A tile more than 2 away from both neighbours counts as isolated. The scan keeps
                // the last one found, unless a candidate's value ends in 0 or equals 8, which
                // stops it at once. The next pass repeats this with a gap of more than 1.
                for (int i = meldCount[turn]; i < 13; i++) {
                    if (i == meldCount[turn] && hands[i][turn] < hands[i + 1][turn] - 2
                            || i > 0 && i == 13 && hands[i][turn] > hands[i - 1][turn] + 2
                            || i > 0 && hands[i][turn] < hands[i + 1][turn] - 2
                            && hands[i][turn] > hands[i - 1][turn] + 2) {
                        discard = i;
                        if (hands[i][turn] % 10 == 0 || hands[i][turn] == 8) {
                            break;
                        }
                    }
                }
            }
            if (discard == -1) {
                for (int i = meldCount[turn]; i < 13; i++) {
                    if (i == meldCount[turn] && hands[i][turn] < hands[i + 1][turn] - 1
                            || i == 13 && hands[i][turn] > hands[i - 1][turn] + 1
                            || hands[i][turn] < hands[i + 1][turn] - 1 && hands[i][turn] > hands[i - 1][turn] + 1) {
                        discard = i;
                        if (hands[i][turn] % 10 == 0 || hands[i][turn] == 8) {
                            break;
                        }
                    }
                }
            }
            if (discard == -1) {
                discard = findPairDiscard(turn);
            }
        } catch (Exception e) {
            discard = -1;
        }
        // Any index outside 0..13 falls back to the drawn tile in slot 13.
        if (discard < 0 || discard > 13) {
            discard = 13;
        }
        // The discard goes on the pile, slot 13's tile fills its place, and the thirteen tiles are
        // sorted. justDrew 0 makes the next seat draw.
        discards[0][turn]++;
        discards[discards[0][turn]][turn] = hands[discard][turn];
        hands[discard][turn] = hands[13][turn];
        sortColumn(turn, meldCount[turn], 12);
        justDrew = 0;
    }

    /**
     * Last-resort discard from seat's sorted tiles. It counts pairs with no tile one rank away on
     * either side, and with two or more returns the last such pair found past the first slot,
     * breaking that pair. Otherwise it does the same for two-tile runs with gaps on both sides.
     * Returns -1 when neither count reaches 2.
     */
    private int findPairDiscard(int seat) {
        int prev = hands[meldCount[seat]][seat];
        int pairs = 0;
        int pick = -1;
        int start = meldCount[seat];
        if (hands[start][seat] == hands[start + 1][seat] && hands[start][seat] < hands[start + 2][seat] - 1) {
            pairs = 1;
        }
        for (int i = start + 1; i <= 11; i++) {
            if (hands[i][seat] != prev && hands[i][seat] == hands[i + 1][seat]
                    && hands[i][seat] < hands[i + 2][seat] - 1 && hands[i][seat] > hands[i - 1][seat] + 1) {
                pairs++;
                pick = i;
            }
            prev = hands[i][seat];
        }
        if (hands[11][seat] < hands[12][seat] - 1 && hands[12][seat] == hands[13][seat]) {
            pairs++;
            pick = 13;
        }
        if (pairs >= 2) {
            return pick;
        }
        int runs = 0;
        if (hands[start][seat] == hands[start + 1][seat] - 1 && hands[start][seat] < hands[start + 2][seat] - 2) {
            runs = 1;
        }
        for (int i = start + 1; i <= 11; i++) {
            if (hands[i][seat] > hands[i - 1][seat] + 1 && hands[i][seat] == hands[i + 1][seat] - 1
                    && hands[i][seat] < hands[i + 2][seat] - 2) {
                runs++;
                pick = i;
            }
        }
        if (hands[11][seat] < hands[12][seat] - 1 && hands[12][seat] == hands[13][seat] - 1) {
            runs++;
            pick = 12;
        }
        if (runs >= 2) {
            return pick;
        }
        return -1;
    }

    /**
     * Paces both seats from paint. In phase 4 with no pending claim it waits until actionTimer
     * reaches 2, then runs aiTurn for seat 1 or ensureDrawn for seat 0, except when the player
     * holds fourteen tiles and must act by key. With a computer claim pending it waits for
     * actionTimer 6 and applies actionType.
     */
    private void updateAi() {
        if (phase == 4 && targetSeat == -1 && (turn != 0 || justDrew != 1)) {
            if (actionTimer == 2) {
                if (turn != 0) {
                    aiTurn();
                } else {
                    ensureDrawn();
                }
                actionTimer = 0;
                return;
            }
            actionTimer++;
            return;
        }
        if (targetSeat >= 0) {
            if (actionTimer == 6) {
                pendingAction = 0;
                int tile = discards[discards[0][turn]][turn];
                // actionType 1, a pung, is applied here: the tile leaves the discarder's pile and
                // turn moves to the claimer. Two copies are swapped forward, the third concealed
                // tile parks in slot 13, and the three front slots take the value. justDrew 1
                // makes the claimer discard next. Every branch is skipped while canChi is set.
                if (actionType == 1 && !canChi) {
                    discards[0][turn]--;
                    turn = targetSeat;
                    int start = meldCount[turn];
                    hands[13][turn] = tile;
                    for (int i = start; i <= 12; i++) {
                        if (hands[i][turn] == tile) {
                            hands[i][turn] = hands[start][turn];
                            break;
                        }
                    }
                    for (int i = meldCount[turn]; i <= 12; i++) {
                        if (hands[i][turn] == tile) {
                            hands[i][turn] = hands[start + 1][turn];
                            break;
                        }
                    }
                    hands[13][turn] = hands[start + 2][turn];
                    hands[start][turn] = tile;
                    hands[start + 1][turn] = tile;
                    hands[start + 2][turn] = tile;
                    meldCount[turn] += 3;
                    justDrew = 1;
                } else if (actionType == 2 && !canChi) {
                    meldExposedKong(targetSeat);
                    justDrew = 0;
                } else if (actionType == 3 && !canChi) {
                    meldKong(targetSeat);
                    justDrew = 0;
                } else if (actionType == 4 && !canChi) {
                    aiChow(targetSeat);
                    justDrew = 1;
                }
                // Claim done: actionTimer -5 gives seven frames before the phase-4 branch acts
                // again.
                targetSeat = -1;
                actionTimer = -5;
                phase = 4;
                actionType = 0;
                return;
            }
            actionTimer++;
        }
    }

    /**
     * Draws digits + 1 glyphs 11 pixels apart, leading zeros included, taking glyph d from x =
     * 12·d in digitSheet. Example: 507 with digits 3 draws 0, 5, 0, 7. Values must stay below
     * 10^(digits+1). For digits 6 the largest is 9999999, the cap settleRound applies to the
     * points.
     */
    private void drawDigits(int value, int digits, int x, int y) {
        int rest = value;
        for (int place = digits; place >= 0; place--) {
            if (rest < pow10(place)) {
                canvas.drawRegion(x + 11 * (digits - place), y, 12, 12, 0, 0, digitSheet);
            } else {
                canvas.drawRegion(x + 11 * (digits - place), y, 12, 12, rest / pow10(place) * 12, 0, digitSheet);
                rest -= rest / pow10(place) * pow10(place);
            }
        }
    }

    /**
     * Integer 10 to the power exponent; the loop never runs for 0 or less, giving 1.
     */
    private static int pow10(int exponent) {
        int result = 1;
        for (int i = 0; i < exponent; i++) {
            result *= 10;
        }
        return result;
    }

    /**
     * Paints the lower table area and then the top image. A null beautyImage is loaded from a
     * bundled file first, so a picture loaded by nextBeauty stays on as the background.
     */
    private void drawBackground() {
        graphics.setColor(7254054);
        graphics.fillRect(0, 150, 240, 170);
        if (beautyImage == null) {
            try {
                beautyImage = Image.createImage("/res/down.png");
            } catch (Exception e) {}
        }
        canvas.drawRegion(0, 0, beautyImage.getWidth(), beautyImage.getHeight(), 0, 0, beautyImage);
        canvas.drawRegion(0, 320 - downbarSprite.height, downbarSprite.width, downbarSprite.height, 0, 0,
                downbarSprite);
    }

    /**
     * Shows the payment notice with the number of the next message written into its second-to-last
     * line (payCount 1 gives 2), plus the labels for the two soft choices.
     */
    private void drawPayScreen(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        payNotice[payNotice.length - 2] = new StringBuffer(String.valueOf(payCount + 1))
                .append("\u6761\u77ed\u4fe1\uff0c\u6536\u53d6\u4fe1").toString();
        for (int i = 0; i < payNotice.length; i++) {
            canvas.drawOutlinedString(payNotice[i], 120, 10 + canvas.smallFont.getHeight() * i, 15721956, 9787418,
                    17, canvas.smallFont);
        }
        graphics.setColor(16777215);
        graphics.drawString("\u53d1\u9001", 0, 314, 36);
        graphics.drawString("\u8fd4\u56de", 240, 314, 40);
    }

    // 牌型道具选择画面
    private void drawPatternSelect() {
        graphics.setColor(16751616);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(65280);
        canvas.drawOutlinedString("\u8bf7\u6309\u4e0a\u4e0b\u952e\u9009\u62e9\u724c\u578b", 120, 10, 15721956,
                9787418, 17, canvas.smallFont);
        // hands is replaced every frame and filled from tilePool only so that drawHandTile can
        // show the rows. State 40 ends in newRound, which deals into the hands again.
        hands = new int[14][2];
        for (int row = 0; row < 3; row++) {
            int y = 0;
            for (int k = 0; k < 13; k++) {
                hands[k][0] = tilePool[row][k];
                int x = k * 12 + 4 + 6;
                y = 40 + row * 40;
                if (k < 13 || k == 13 && turn == 0 && justDrew == 1 && !wallEmpty) {
                    drawHandTile(hands[k][0], x, y, false);
                }
            }
            // The selected row is outlined for four frames of every six.
            if (popPoolIndex == row) {
                if (++blinkTimer > 2) {
                    graphics.setColor(255);
                    graphics.drawRect(23, y - 1 - 2, 191, 27);
                    graphics.drawRect(24, y - 2, 191, 25);
                    graphics.drawRect(25, y + 1 - 2, 191, 23);
                }
                if (blinkTimer > 5) {
                    blinkTimer = 0;
                }
            }
        }
        // The shortage notice stays 20 frames and then clears itself.
        if (showNotEnough) {
            notEnoughTimer++;
            if (notEnoughTimer > 20) {
                notEnoughTimer = 0;
                showNotEnough = false;
            }
            String line1 = "\u60a8\u7684\u724c\u578b\u6570\u91cf\u4e0d\u591f";
            String line2 = "\u8bf7\u8fd4\u56de\"\u8001\u5343\u9986\"\u8d2d\u4e70";
            graphics.setColor(16777215);
            graphics.fillRect((240 - canvas.smallFont.stringWidth(line2)) / 2 - 5, 30,
                    canvas.smallFont.stringWidth(line2) + 10, canvas.smallFont.getHeight() * 2 + 5);
            canvas.drawOutlinedString(line1, 120, 32, 15721956, 9787418, 17, canvas.smallFont);
            canvas.drawOutlinedString(line2, 120, 32 + canvas.smallFont.getHeight(), 15721956, 9787418, 17,
                    canvas.smallFont);
        }
        graphics.setColor(0);
        graphics.drawString("\u786e\u5b9a", 0, 320, 36);
        graphics.drawString("\u8fd4\u56de", 240, 320, 40);
    }

    /**
     * Draws one frame for the current state and runs the timed transitions: dealing, the picture
     * view, payment polling and, through drawGame and drawResultPhase, the computer's moves. Every
     * state except 17 first draws the background.
     */
    public final void paint() {
        frameCount++;
        frameTick++;
        if (state != 17) {
            drawBackground();
            graphics.setColor(16751616);
        }
        switch (state) {
            case 3:
                drawGame();
                return;
            // The table is still drawn under the pause menu, and updateAi keeps running.
            case 8:
                drawDigits(RmsStore.points, 6, 50, 258);
                updateAi();
                drawTableAndMenu();
                drawActionWord();
                drawPauseMenu();
                graphics.setColor(16751616);
                return;
            // drawBackground has already replaced a null beautyImage above, so this test passes on
            // the first frame unless that load failed too, and the view starts.
            case 9: {
                graphics.setColor(16492108);
                graphics.fillRect(0, 0, 240, 320);
                canvas.drawRegion(0, 0, loadingBg.width, loadingBg.height, 0, 0, loadingBg);
                canvas.drawOutlinedString("\u786e\u5b9a", 15, 304, 15721956, 9787418, 17, canvas.smallFont);
                canvas.drawOutlinedString("\u8fd4\u56de", 225, 304, 15721956, 9787418, 17, canvas.smallFont);
                String text = "";
                // The dot count grows every two frames over a seven-frame cycle.
                if (loadingDots < 1) {
                    text = "\u56fe\u7247\u52a0\u8f7d\u4e2d .";
                } else if (loadingDots < 3) {
                    text = "\u56fe\u7247\u52a0\u8f7d\u4e2d . .";
                } else if (loadingDots < 5) {
                    text = "\u56fe\u7247\u52a0\u8f7d\u4e2d . . .";
                } else if (loadingDots < 7) {
                    text = "\u56fe\u7247\u52a0\u8f7d\u4e2d . . . .";
                }
                loadingDots++;
                if (loadingDots > 6) {
                    loadingDots = 0;
                }
                if (beautyImage != null) {
                    scrollIndex = scrollRepeat;
                    scrollX = 176;
                    enterScrollState();
                    viewFinished = false;
                }
                graphics.setFont(canvas.smallFont);
                graphics.setColor(16711680);
                String[] lines = GameCanvas.wrapText(text, 230, canvas.smallFont);
                for (int i = 0; i < lines.length; i++) {
                    graphics.drawString(lines[i], 50, 100, 20);
                }
                return;
            }
            case 11:
                drawBeautyView();
                break;
            // After 15 frames dealing ends. phase moves from 3 to 4, both hands are sorted, and
            // the player's kong and win options are checked when the player starts. swapMask is
            // allocated before state 3 can use it.
            case 15:
                drawDigits(RmsStore.points, 6, 50, 258);
                actionTimer++;
                drawDealing();
                if (actionTimer >= 15) {
                    phase++;
                    actionTimer = 0;
                    sortColumn(0, meldCount[0], 12);
                    sortColumn(1, meldCount[1], 12);
                    if (turn == 0) {
                        canGang = canKong();
                        canSelfHu = canWin();
                    }
                    // frameTick 20 against lastFrameTick 0 is a difference of 20, so no action
                    // word shows at the start of play.
                    frameTick = 20;
                    lastFrameTick = 0L;
                    state = 3;
                    swapMask = new byte[hands.length];
                    for (int i = 0; i < swapMask.length; i++) {
                        swapMask[i] = 0;
                    }
                    return;
                }
                break;
            case 17:
                drawResultPhase();
                return;
            case 19:
                drawPayScreen(graphics);
                return;
            case 33:
                drawChallengeDialog(graphics);
                return;
            // Polls the payment thread. A failure returns to the payment screen. A success stores
            // payCount, then either deals (three or more payments) or returns for the next
            // message. -1 keeps waiting.
            case 34:
                drawSendingScreen(graphics);
                if (paymentResult == -2) {
                    state = 19;
                    return;
                }
                if (paymentResult == 1) {
                    RmsStore.initStore();
                    RmsStore.loadState();
                    RmsStore.paidCount = (byte) payCount;
                    RmsStore.saveState();
                    RmsStore.closeStore();
                    if (payCount >= 3) {
                        paymentResult = -1;
                        newRound(1);
                        return;
                    }
                    state = 19;
                    return;
                }
                break;
            // Double-item prompt; handleKey handles its keys. The shortage notice clears after 30
            // frames.
            case 39:
                graphics.setColor(16751616);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(65280);
                canvas.drawOutlinedString("\u662f\u5426\u4f7f\u7528\u7ffb\u500d\u9053\u5177?", 120, 30, 15721956,
                        9787418, 17, canvas.smallFont);
                canvas.drawOutlinedString("\u5b83\u53ef\u4ee5\u8ba9\u4f60\u80e1\u724c\u540e", 120,
                        30 + canvas.smallFont.getHeight(), 15721956, 9787418, 17, canvas.smallFont);
                canvas.drawOutlinedString("\u7684\u79ef\u5206\u7ffb\u500d", 120, 30 + canvas.smallFont.getHeight() * 2,
                        15721956, 9787418, 17, canvas.smallFont);
                if (noDoubleItem) {
                    drawNotice(new String[]{"\u60a8\u7684\u7ffb\u500d\u9053\u5177\u4e0d\u8db3",
                            "\u8bf7\u5230\"\u8001\u5343\u9986\"\u8d2d\u4e70"});
                    noticeTimer++;
                    if (noticeTimer > 30) {
                        noticeTimer = 0;
                        noDoubleItem = false;
                    }
                }
                canvas.drawOutlinedString("\u4f7f\u7528", 0, 320, 15721956, 9787418, 36, canvas.smallFont);
                canvas.drawOutlinedString("\u8df3\u8fc7", 240, 320, 15721956, 9787418, 40, canvas.smallFont);
                return;
            case 40:
                drawPatternSelect();
                return;
            case 51:
                drawBetScreen(graphics);
                return;
            default:
                break;
        }
    }

    /**
     * Shows the picture with scrolling text. viewTimer grows by 3 per frame, and nothing is drawn
     * until it reaches 15. Past 700, about 234 frames, the view ends by itself, deals the next
     * round and sets viewFinished.
     */
    private void drawBeautyView() {
        viewTimer += 3;
        if (viewTimer > 700) {
            advanceRound();
            newRound(1);
            viewFinished = true;
            viewTimer = 0;
            viewedCount++;
        }
        if (viewTimer < 15) {
            return;
        }
        graphics.setColor(255, 0, 0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(beautyImage, 120, 0, 17);
        // The text width is estimated at 20 pixels per character to decide when it has left the
        // screen.
        int width = pendingText.toString().length() * 20;
        graphics.setColor(255, 255, 255);
        if (scrollX > -width) {
            scrollX -= 4;
            graphics.drawString(pendingText.toString(), scrollX, 2, 20);
        } else {
            scrollX = 176;
            scrollIndex--;
        }
        canvas.drawOutlinedString("\u7ee7\u7eed", 17, 304, 15721956, 9787418, 17, canvas.smallFont);
    }

    /**
     * Holds the finished table before the result screen. Here frameTick rises twice per frame
     * (once in paint) from the 20 set when play ended. The table therefore stays about 15 frames
     * after a player win and 8 after a computer win; then drawResult draws the score screen every
     * frame.
     */
    private void drawResultPhase() {
        int limit = 50;
        if (winnerSeat == 1) {
            limit = 35;
        }
        if (frameTick > limit) {
            if (winnerSeat != 0) {
                playerLost = true;
                drawResult(graphics, true);
                return;
            }
            playerLost = false;
            drawResult(graphics, true);
            return;
        }
        drawBackground();
        updateAi();
        drawTableAndMenu();
        drawActionWord();
        if (pendingAction != 0) {
            drawPrompt();
        }
        frameTick++;
    }

    /**
     * One frame of play: points, computer pacing, item bar, table, claim menu and action word.
     * Phase 30 moves to the result state, after winPromptCount frames of prompt 4 when the
     * computer won on the player's discard. An empty wall sets phase 100 and clears winnerSeat, so
     * advanceRound keeps the starting seat.
     */
    private void drawGame() {
        drawDigits(RmsStore.points, 6, 50, 258);
        updateAi();
        drawItemBar();
        drawTableAndMenu();
        drawActionWord();
        if (phase == 30) {
            drawTable();
            if (discardWinPending) {
                if (winPromptCount > 0) {
                    pendingAction = 4;
                    winPromptCount--;
                } else {
                    pendingAction = 0;
                    frameTick = 20;
                    state = 17;
                }
            } else {
                pendingAction = 0;
                frameTick = 20;
                state = 17;
            }
        }
        if (pendingAction != 0) {
            drawPrompt();
        }
        if (wallEmpty) {
            phase = 100;
            drawWallEmpty();
            winnerSeat = -1;
        }
        graphics.setColor(0);
        // The text moves 3 pixels a frame and restarts at 176 once it is fully past the left edge.
        // Example: 10 characters count as 200 pixels, so it restarts after x reaches -200.
        int width = scrollText.toString().length() * 20;
        if (scrollX > -width) {
            scrollX -= 3;
            graphics.drawString(scrollText.toString(), scrollX, 291, 20);
        } else {
            scrollX = 176;
            scrollIndex--;
        }
        graphics.setClip(0, 0, 240, 320);
        if (noChangeItem) {
            drawNotice(new String[]{"\u60a8\u7684\u65e0\u5f71\u624b\u9053\u5177\u4e0d\u8db3",
                    "\u8bf7\u8fd4\u56de\"\u8001\u5343\u9986\"\u8d2d\u4e70"});
            noticeTimer++;
            if (noticeTimer > 30) {
                noticeTimer = 0;
                noChangeItem = false;
            }
        }
        if (noSwapItem) {
            drawNotice(new String[]{"\u60a8\u7684\u6362\u724c\u9053\u5177\u4e0d\u8db3",
                    "\u8bf7\u8fd4\u56de\"\u8001\u5343\u9986\"\u8d2d\u4e70", "\u4f7f\u7528\u9053\u5177\u5931\u8d25"});
            noticeTimer++;
            if (noticeTimer > 30) {
                noticeTimer = 0;
                noSwapItem = false;
            }
        }
    }

    /**
     * Draws a white box as wide as the first line and two lines high, then draws each line centred
     * from y 45.
     */
    private void drawNotice(String[] lines) {
        graphics.setColor(16777215);
        graphics.fillRect((240 - canvas.smallFont.stringWidth(lines[0])) / 2 - 5, 40,
                canvas.smallFont.stringWidth(lines[0]) + 10, canvas.smallFont.getHeight() * 2 + 10);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawOutlinedString(lines[i], 120, 45 + canvas.smallFont.getHeight() * i, 15721956, 9787418, 17,
                    canvas.smallFont);
        }
    }

    /**
     * Draws the item area: the swap offer box while offerSwap is set, the selection hints in swap
     * or shadow-hand mode, and otherwise the four item counts from RmsStore.
     */
    private void drawItemBar() {
        if (offerSwap) {
            graphics.setFont(canvas.smallFont);
            graphics.setClip(0, 0, 240, 320);
            String[] lines = {"\u4f7f\u7528\u6362\u724c\u9053\u5177\u53ef\u4ee5",
                    "\u6700\u591a\u53ef\u66f4\u63625\u5f20\u724c"};
            int stringWidth = canvas.smallFont.stringWidth(lines[0]);
            graphics.setColor(16777215);
            graphics.fillRect(120 - (stringWidth >> 1) - 10, 80, stringWidth + 20, canvas.smallFont.getHeight() * 3 + 10);
            // The border blinks: it shows while hintBlink is 1 to 4 after the increment and hides
            // at 5 and 6, after which the counter restarts.
            hintBlink++;
            if (hintBlink < 5) {
                graphics.setColor(6313128);
                graphics.drawRect(120 - (stringWidth >> 1) - 10, 80, stringWidth + 20 + 2,
                        canvas.smallFont.getHeight() * 3 + 10 + 2);
                graphics.drawRect(120 - (stringWidth >> 1) - 10, 80, stringWidth + 20 + 3,
                        canvas.smallFont.getHeight() * 3 + 10 + 3);
                graphics.setColor(65280);
                graphics.drawRect(120 - (stringWidth >> 1) - 10, 80, stringWidth + 20,
                        canvas.smallFont.getHeight() * 3 + 10);
                graphics.drawRect(120 - (stringWidth >> 1) - 10 - 1, 79, stringWidth + 20 + 2,
                        canvas.smallFont.getHeight() * 3 + 10 + 2);
            }
            if (hintBlink >= 6) {
                hintBlink = 0;
            }
            canvas.drawOutlinedString(lines[0], 120, 83, 15721956, 9787418, 17, canvas.smallFont);
            canvas.drawOutlinedString(lines[1], 120, 83 + canvas.smallFont.getHeight(), 15721956, 9787418, 17,
                    canvas.smallFont);
            canvas.drawOutlinedString("\u6362\u724c", 120 - (stringWidth >> 1) - 5,
                    80 + canvas.smallFont.getHeight() * 3 + 10, 15721956, 9787418, 36, canvas.smallFont);
            canvas.drawOutlinedString("\u4e0d\u6362", 120 + (stringWidth >> 1) + 10,
                    80 + canvas.smallFont.getHeight() * 3 + 10, 15721956, 9787418, 40, canvas.smallFont);
        }
        if (changeMode) {
            if (swapCount < 5) {
                canvas.drawOutlinedString("\u8bf7\u6309\u4e0b\u65b9\u5411\u952e\u9009\u62e9", 120,
                        320 - canvas.smallFont.getHeight() * 2, 15721956, 9787418, 17, canvas.smallFont);
                canvas.drawOutlinedString(new StringBuffer("\u66f4\u6362\u7684\u724c,\u5df2\u9009\u62e9").append(swapCount)
                        .append("\u5f20").toString(), 120, 320 - canvas.smallFont.getHeight(), 15721956, 9787418, 17,
                        canvas.smallFont);
                return;
            }
            canvas.drawOutlinedString(new StringBuffer("\u5df2\u7ecf\u9009\u62e9").append(swapCount).append("\u5f20")
                    .toString(), 120, 320 - canvas.smallFont.getHeight() * 2, 15721956, 9787418, 17, canvas.smallFont);
            canvas.drawOutlinedString("\u8bf7\u6309\u786e\u5b9a\u952e\u6362\u724c", 120,
                    320 - canvas.smallFont.getHeight(), 15721956, 9787418, 17, canvas.smallFont);
            return;
        }
        if (gangMode) {
            canvas.drawOutlinedString("\u8bf7\u6309\u65b9\u5411\u952e\u9009\u62e9\u9700", 120,
                    320 - canvas.smallFont.getHeight() * 2, 15721956, 9787418, 17, canvas.smallFont);
            canvas.drawOutlinedString("\u8981\u7684\u724c,\u8fd4\u56de\u952e\u53d6\u6d88", 120,
                    320 - canvas.smallFont.getHeight(), 15721956, 9787418, 17, canvas.smallFont);
            return;
        }
        canvas.drawOutlinedString(new StringBuffer("\u6362\u724c\u00d7").append(RmsStore.swapItemCount).toString(), 15,
                320 - canvas.smallFont.getHeight(), 15721956, 9787418, 36, canvas.smallFont);
        canvas.drawOutlinedString(new StringBuffer("\u724c\u578b\u00d7").append(RmsStore.patternItemCount).toString(), 225,
                320 - canvas.smallFont.getHeight(), 15721956, 9787418, 40, canvas.smallFont);
        canvas.drawOutlinedString(new StringBuffer("\u65e0\u5f71\u624b\u00d7").append(RmsStore.shadowHandItemCount).toString(),
                15, 320, 15721956, 9787418, 36, canvas.smallFont);
        canvas.drawOutlinedString(new StringBuffer("\u7ffb\u500d\u00d7").append(RmsStore.doubleItemCount).toString(), 225,
                320, 15721956, 9787418, 40, canvas.smallFont);
    }

    // 发牌动画
    private void drawDealing() {
        // Shows the player's hand four tiles at a time, with the computer's tile backs alongside:
        // actionTimer 1 shows 4, 3 shows 8, 6 shows 12, and 9 or more shows all 13.
        int dealt = (actionTimer / 3 + 1) * 4;
        int count = dealt > 14 ? 14 : dealt;
        for (int k = 0; k < count; k++) {
            if (k < 13) {
                drawHandTile(hands[k][0], k * 12, 200, false);
            }
            int x = k == 13 ? 80 : 190 - k * 12;
            if (k < 13) {
                canvas.drawRegion(x, 7, 12, 21, 84, 63, tileSheet);
            }
        }
    }

    /**
     * Draws a tile at x + 30, taking the sheet row from the suit (tile / 10) and the column from
     * the rank (tile % 10). It is drawn large with the selection rim or small on its background. A
     * value that is not a tile (outside 0..36, or 9, 19 or 29, including the -1 of a refused draw)
     * is not drawn and sets wallEmpty.
     */
    private void drawHandTile(int tile, int x, int y, boolean selected) {
        int row = tile / 10;
        int col = tile % 10;
        if (tile >= 0 && tile <= 36 && tile != 9 && tile != 19 && tile != 29) {
            if (selected) {
                canvas.drawRegion(x + 2 + 30, y, 16, 23, 16 * col, 23 * row, bigTileSheet);
                canvas.drawRegion(x + 30, y - 1, selectedRim.width, selectedRim.height, 0, 0, selectedRim);
                return;
            }
            canvas.drawRegion(x + 30, y, tileBg.width, tileBg.height, 0, 0, tileBg);
            canvas.drawRegion(x + 30, y, 12, 21, 12 * col, 21 * row, tileSheet);
            return;
        }
        wallEmpty = true;
    }

    /**
     * Same tile lookup for melds and discards. Transform 0 is used for seat 0's tiles; transform 2
     * is used for seat 1's and passes 4 as drawRegion's extra argument. Other transforms draw
     * nothing, and a non-tile value sets wallEmpty.
     */
    private void drawMeldTile(int tile, int x, int y, int transform) {
        int row = tile / 10;
        int col = tile % 10;
        if (tile >= 0 && tile <= 36 && tile != 9 && tile != 19 && tile != 29) {
            if (transform == 0) {
                canvas.drawRegion(x + 30, y, meldTile.width, meldTile.height, 0, 0, meldTile);
                canvas.drawRegion(x + 30, y - 6, 12, 21, 12 * col, 21 * row, tileSheet);
                return;
            }
            if (transform == 2) {
                canvas.drawRegion(x + 30, y, meldTile.width, meldTile.height, 0, 0, meldTile);
                canvas.drawRegion(x + 30, y, 12, 21, 12 * col, 21 * row, tileSheet, 4);
            }
            return;
        }
        wallEmpty = true;
    }

    private void drawWallEmpty() {
        // Java binds - before >>, so 240 - width >> 1 is (240 - width) / 2, which centres the
        // banner.
        canvas.drawRegion(240 - overBanner.width >> 1, 320 - overBanner.height >> 1, overBanner.width,
                overBanner.height, 0, 0, overBanner);
    }

    /**
     * Shows the wind glyph for cycleCount only while seat 0 starts the round.
     */
    private void drawWind() {
        if (turnCount == 0) {
            canvas.drawRegion(6, 262, 11, 13, cycleCount * 11, 13, windSheet);
        }
    }

    /**
     * Draws the whole table: the player's concealed tiles, the computer's backs (faces once it has
     * won), both seats' melds with kong markers, both discard piles and, in shadow-hand mode, the
     * suit labels above the cursor.
     */
    private void drawTable() {
        int cursorX = 0;
        int cursorY = 0;
        drawWind();
        boolean firstMark = true;
        boolean secondMark = true;
        for (int k = meldCount[0]; k < 14; k++) {
            int x;
            // Tiles after the cursor shift 8 pixels right, opening a gap. The cursor tile on the
            // player's turn, and every tile marked for swap, sit 5 pixels higher.
            if (k <= cursor) {
                x = k * 12;
            } else {
                x = k * 12 + 8;
            }
            if (k == cursor) {
                cursorX = x;
            }
            int y;
            cursorY = y = k == cursor && turn == 0 || swapMask[k] == 1 ? 195 : 200;
            // Slot 13 is drawn only while the player holds a drawn tile and the wall is not empty.
            if (k < 13 || k == 13 && turn == 0 && justDrew == 1 && !wallEmpty) {
                if (swapMask[k] == 1) {
                    canvas.drawRegion(x + 30, 195, 12, 21, 96, 63, tileSheet);
                } else {
                    drawHandTile(hands[k][0], x, y, k == cursor && turn == 0);
                }
                // While the player chooses a chow, each of the two candidate tiles gets one
                // outline.
                if (chowIndex > 0 && firstMark && chowCandidates[chowIndex] == hands[k][0]) {
                    graphics.setColor(4783872);
                    graphics.drawRect(x - 1 + 30, 200, 12, 21);
                    firstMark = false;
                }
                if (chowIndex > 0 && secondMark && chowCandidates[chowIndex + 1] == hands[k][0]) {
                    graphics.setColor(4783872);
                    graphics.drawRect(x - 1 + 30, 200, 12, 21);
                    secondMark = false;
                }
            }
        }
        for (int k = meldCount[1]; k < 14; k++) {
            int x = k == 13 ? 2 : 160 - k * 12;
            if (k < 13 || k == 13 && turn == 1 && justDrew == 1) {
                if (winnerSeat != 1) {
                    canvas.drawRegion(x + 30, 7, 12, 21, 84, 63, tileSheet);
                } else {
                    drawMeldTile(hands[k][1], x, 7, 2);
                }
            }
        }
        for (int k = 0; k < meldCount[0]; k++) {
            // Meld slots: -1 draws a back. -10 draws the previous slot's value twice, stacked as a
            // kong. -11 draws a back with the value raised over the previous slot.
            if (hands[k][0] == -1) {
                canvas.drawRegion(k * 12 + 30 + 2, 193, 12, 21, 96, 63, tileSheet);
            } else if (hands[k][0] == -10) {
                drawMeldTile(hands[k - 1][0], k * 12, 193, 0);
                drawMeldTile(hands[k - 1][0], k * 12, 191, 0);
            } else if (hands[k][0] == -11) {
                canvas.drawRegion(k * 12 + 30, 193, 12, 21, 96, 63, tileSheet);
                drawMeldTile(hands[k - 1][0], k * 12 - 12, 191, 0);
            } else {
                drawMeldTile(hands[k][0], k * 12, 193, 0);
            }
        }
        for (int k = 0; k < meldCount[1]; k++) {
            if (hands[k][1] == -1) {
                canvas.drawRegion(162 - k * 12 + 30, 4, 12, 21, 96, 63, tileSheet);
            } else if (hands[k][1] == -10) {
                drawMeldTile(hands[k - 1][1], 162 - k * 12, 4, 2);
                drawMeldTile(hands[k - 1][1], 162 - k * 12, 2, 2);
            } else if (hands[k][1] == -11) {
                canvas.drawRegion(162 - k * 12 + 30, 4, 12, 21, 96, 63, tileSheet);
                canvas.drawRegion(162 - k * 12 + 12 + 30, 2, 12, 21, 96, 63, tileSheet);
            } else if (k + 1 < meldCount[1] && hands[k + 1][1] == -11) {
                canvas.drawRegion(162 - k * 12 + 30, 4, 12, 21, 96, 63, tileSheet);
            } else {
                drawMeldTile(hands[k][1], 162 - k * 12, 4, 2);
            }
        }
        // Discards fill rows of 14 from the left: numbers 1..14 at y 170, 15..28 at y 149 and
        // beyond 28 at y 98. Example: discard 20 sits at x 63, y 149. The computer's pile mirrors
        // this from x 174.
        for (int k = discards[0][0]; k > 0; k--) {
            int x = k * 12 - 9;
            int y = 170;
            if (k > 28) {
                x = (k - 28) * 12;
                y = 98;
            } else if (k > 14) {
                x = (k - 14) * 12 - 9;
                y = 149;
            }
            drawMeldTile(discards[k][0], x, y, 0);
        }
        for (int k = discards[0][1]; k > 0; k--) {
            int x = 174 - k * 12;
            int y = 30;
            if (k > 28) {
                x = 174 - (k - 28) * 12;
                y = 69;
            } else if (k > 14) {
                x = 174 - (k - 14) * 12;
                y = 51;
            }
            drawMeldTile(discards[k][1], x, y, 2);
            // The computer's latest discard is outlined while the player can claim it.
            if ((canGang || canPeng || canSelfHu || canChi) && turn == 1 && k == discards[0][1]) {
                graphics.setColor(4783872);
                graphics.drawRect(x + 30, y, 12, 21);
            }
        }
        if (gangMode) {
            for (int k = 0; k < gangLabels.length; k++) {
                if (k == suitFilter) {
                    graphics.setColor(16711680);
                } else {
                    graphics.setColor(4783872);
                }
                graphics.drawString(gangLabels[k], cursorX + 5 + 30, cursorY - canvas.smallFont.getHeight() * k, 36);
            }
        }
    }

    // 吃碰杠胡菜单
    private void drawActionMenu() {
        // Draws the claim bar, the icons of available entries that are not selected, and the
        // selected entry's highlight from the bar image at that entry's offset. Entry 1 is 24
        // pixels wide, the others 13.
        canvas.drawRegion(3, 228, claimMenu.width, 23, 0, 15, claimMenu);
        int offset = 0;
        int width = 13;
        switch (menuIndex) {
            case 1:
                offset = 88;
                width = 24;
                break;
            case 2:
                offset = 9;
                break;
            case 3:
                offset = 27;
                break;
            case 4:
                offset = 44;
                break;
            case 5:
                offset = 63;
                break;
            default:
                break;
        }
        if (canGang && menuIndex != 4) {
            canvas.drawRegion(47, 232, 13, 13, 44, 38, claimMenu);
        }
        if (canSelfHu && menuIndex != 5) {
            canvas.drawRegion(66, 232, 13, 13, 63, 38, claimMenu);
        }
        if (canPeng && menuIndex != 3) {
            canvas.drawRegion(30, 232, 13, 13, 27, 38, claimMenu);
        }
        if (canChi && menuIndex != 2) {
            canvas.drawRegion(12, 232, 13, 13, 9, 38, claimMenu);
        }
        canvas.drawRegion(3 + offset, 233, width, 13, offset, 1, claimMenu);
    }

    private void drawActionWord() {
        // Shows the claim word for ten frames after lastFrameTick was set, with a small random
        // jitter; it is hidden once the computer has won.
        if (winnerSeat != 1 && frameTick - lastFrameTick <= 10L) {
            canvas.drawRegion(97 + canvas.randomInt(0, 2), 160 + canvas.randomInt(0, 2), 46, actionIcon.height,
                    actionFrame * 46, 0, actionIcon);
        }
    }

    private void drawPrompt() {
        // Shows the prompt for pendingAction with jitter, using actionIcon columns 0, 1, 2, 4 and
        // 5; the last is 87 pixels wide.
        int frame = 0;
        int width = 46;
        if (pendingAction == 1) {
            frame = 0;
        } else if (pendingAction == 2) {
            frame = 1;
        } else if (pendingAction == 3) {
            frame = 2;
        } else if (pendingAction == 4) {
            frame = 4;
        } else if (pendingAction == 5) {
            frame = 5;
            width = 87;
        }
        canvas.drawRegion(7 + canvas.randomInt(0, 2), 7 + canvas.randomInt(0, 2), width, actionIcon.height,
                frame * 46, 0, actionIcon);
    }

    private void drawPauseMenu() {
        // Two stacked buttons with an animated pointer beside the selected one; frameCount % 3
        // picks the pointer frame.
        int x = (240 - buttonBg.width) / 2;
        int y = (320 - buttonBg.height * 2 + 1) / 2 - 20;
        int width = buttonBg.width;
        int height = buttonBg.height * 2 - 1;
        for (int k = 0; k < 2; k++) {
            canvas.drawRegion(x, y + buttonBg.height * k, width, height, 0, 0, buttonBg);
        }
        canvas.drawRegion(32, 115 + height / 2 * pauseSelection + 6, 26, 22, frameCount % 3 * 26, 0, pausePointer);
        graphics.setFont(canvas.smallFont);
        graphics.setColor(163, 75, 0);
        graphics.drawString("\u7ee7\u7eed\u6e38\u620f", 120 - canvas.smallFont.stringWidth("\u7ee7\u7eed\u6e38\u620f") / 2,
                y + 5, 20);
        graphics.drawString("\u9000\u51fa\u6e38\u620f", 120 - canvas.smallFont.stringWidth("\u9000\u51fa\u6e38\u620f") / 2,
                y + 30, 20);
    }

    private void drawTableAndMenu() {
        // The first frame in phase 20 clears wallEmpty before drawing and moves to 30, so the wall
        // check later in drawGame does not turn the win into phase 100. The claim menu appears
        // only before a win.
        if (phase == 20) {
            wallEmpty = false;
            drawTable();
            phase = 30;
        } else {
            drawTable();
        }
        if ((canGang || canSelfHu || canPeng || canChi) && phase < 20) {
            drawActionMenu();
        }
    }

    /**
     * No melds allowed. After sorting all fourteen slots, slots 2k and 2k+1 must match for k from
     * 0 to 6, so four of a kind counts as two pairs. The sort reorders the hand, and the callers
     * restore it.
     */
    private boolean checkSevenPairs(int col) {
        if (meldCount[col] > 0) {
            return false;
        }
        sortColumn(col, 0, 13);
        for (int i = 0; i < 13; i += 2) {
            if (hands[i][col] != hands[i + 1][col]) {
                return false;
            }
        }
        isSevenPairs = true;
        return true;
    }

    /**
     * No melds allowed. Each of the thirteen terminal and honor values must be present, and a
     * second doubled value fails the check. The result is whether exactly one value was doubled.
     */
    private boolean checkThirteenOrphans(int col) {
        if (meldCount[col] > 0) {
            return false;
        }
        sortColumn(col, 0, 13);
        boolean pairFound = false;
        int[] orphans = {0, 8, 10, 18, 20, 28, 30, 31, 32, 33, 34, 35, 36};
        for (int i = 0; i < 13; i++) {
            int count = countInColumn(col, orphans[i], 0, 13);
            if (count == 0) {
                return false;
            }
            if (count == 2) {
                if (pairFound) {
                    return false;
                }
                pairFound = true;
            }
        }
        isThirteenOrphans = true;
        tileSeen[51] = false;
        tileSeen[56] = false;
        tileSeen[79] = false;
        tileSeen[62] = false;
        tileSeen[55] = false;
        return pairFound;
    }

    // 递归拆分为将牌、刻子和顺子，结果写入 winTiles
    private boolean checkWinPattern(int col, int from, boolean pairTaken) {
        // The slots are sorted first, so the lowest remaining tile must begin the pair, a triplet
        // or a run, and trying these three at from covers every split. Because 9, 19 and 29 are
        // never tiles, a run cannot cross suits. Run tiles found further along are swapped next to
        // from, which reorders hands; the callers restore the column.
        sortColumn(col, from, 13);
        if (!pairTaken && hands[from][col] == hands[from + 1][col]) {
            // Results are written as the recursion unwinds: the pair to winTiles 12 and 13, and
            // each set to three slots indexed from - 2 once the pair is taken. Before the pair,
            // positions step by 3 and reach 12 with two tiles left. So from + 3 == 14 happens only
            // after the pair and fills 9..11.
            if (from + 2 == 14) {
                winTiles[12] = hands[from][col];
                winTiles[13] = hands[from][col];
                return true;
            }
            if (checkWinPattern(col, from + 2, true)) {
                winTiles[12] = hands[from][col];
                winTiles[13] = hands[from][col];
                return true;
            }
        }
        if (from + 3 < 15 && hands[from][col] == hands[from + 1][col] && hands[from][col] == hands[from + 2][col]) {
            if (from + 3 == 14) {
                int tile = hands[from][col];
                winTiles[11] = tile;
                winTiles[10] = tile;
                winTiles[9] = tile;
                return true;
            }
            if (checkWinPattern(col, from + 3, pairTaken)) {
                int tile = hands[from][col];
                if (pairTaken) {
                    winTiles[from] = tile;
                    winTiles[from - 1] = tile;
                    winTiles[from - 2] = tile;
                } else {
                    winTiles[from + 2] = tile;
                    winTiles[from + 1] = tile;
                    winTiles[from] = tile;
                }
                return true;
            }
        }
        // Honors (30 and up) never form runs.
        if (hands[from][col] < 30) {
            int next1 = findInColumn(col, hands[from][col] + 1, from + 1, 13);
            int next2 = findInColumn(col, hands[from][col] + 2, from + 1, 13);
            if (next1 != -1 && next2 != -1) {
                if (from + 3 == 14) {
                    winTiles[9] = hands[from][col];
                    winTiles[10] = hands[from][col] + 1;
                    winTiles[11] = hands[from][col] + 2;
                    return true;
                }
                if (from + 3 < 15) {
                    hands[next1][col] = hands[from + 1][col];
                    hands[from + 1][col] = hands[from][col] + 1;
                    hands[next2][col] = hands[from + 2][col];
                    hands[from + 2][col] = hands[from][col] + 2;
                    if (checkWinPattern(col, from + 3, pairTaken)) {
                        if (pairTaken) {
                            winTiles[from - 2] = hands[from][col];
                            winTiles[from - 1] = hands[from][col] + 1;
                            winTiles[from] = hands[from][col] + 2;
                        } else {
                            winTiles[from] = hands[from][col];
                            winTiles[from + 1] = hands[from][col] + 1;
                            winTiles[from + 2] = hands[from][col] + 2;
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Distinct triplet values among the four set groups of winTiles, padded with -1. Example: sets
     * 5,5,5 / 11,12,13 / 30,30,30 / 22,22,22 give {5, 30, 22, -1}.
     */
    public final int[] getPungTiles() {
        int[] result = {-1, -1, -1, -1};
        int count = 0;
        for (int i = 0; i < 12; i += 3) {
            if (winTiles[i] == winTiles[i + 1] && winTiles[i + 1] == winTiles[i + 2]) {
                int k = 0;
                while (winTiles[i] != result[k] && ++k < count) {}
                if (k >= count) {
                    result[count++] = winTiles[i];
                }
            }
        }
        return result;
    }

    /**
     * Lowest tile of each run among the four set groups, padded with -1; a repeated run is listed
     * once for each time it occurs.
     */
    public final int[] getChowTiles() {
        int[] result = {-1, -1, -1, -1};
        int count = 0;
        for (int i = 0; i < 12; i += 3) {
            if (winTiles[i] == winTiles[i + 1] - 1 && winTiles[i + 1] == winTiles[i + 2] - 1 && winTiles[i] < 30) {
                result[count++] = winTiles[i];
            }
        }
        return result;
    }

    /**
     * Number of runs in the winning split, counted from getChowTiles.
     */
    public final int countChows() {
        int[] chows = getChowTiles();
        int count = 0;
        for (int i = 0; i < chows.length; i++) {
            if (chows[i] != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Fills winTiles for col's win. Meld slots are copied with kong markers replaced by the kong
     * value (-1 and -10 take the next slot, -11 the previous), so every kong reads as a triplet;
     * -1, 7, -11 becomes 7, 7, 7. checkWinPattern then lays out the concealed part, and the hand
     * is restored.
     */
    private void collectWinTiles(int col) {
        int[] saved = new int[14];
        for (int i = 0; i <= 13; i++) {
            saved[i] = hands[i][col];
        }
        for (int i = 0; i <= meldCount[col]; i++) {
            if (hands[i][col] != -1 && hands[i][col] != -10) {
                if (hands[i][col] == -11) {
                    winTiles[i] = hands[i - 1][col];
                } else {
                    winTiles[i] = hands[i][col];
                }
            } else {
                winTiles[i] = hands[i + 1][col];
            }
        }
        checkWinPattern(col, meldCount[col], false);
        for (int i = 0; i <= 13; i++) {
            hands[i][col] = saved[i];
        }
    }

    // 计算番数并生成番种列表
    private int calculateFan() {
        int fan = 0;
        multiplier = 10;
        if (isSevenPairs) {
            if (scorer.isSevenShiftedPairs()) {
                fanList.addElement("\u8fde\u4e03\u5bf9 88\u756a");
                fan += 88;
            } else {
                fanList.addElement("\u4e03\u5c0f\u5bf9 24\u756a");
                fan += 24;
            }
        } else if (isScattered) {
            if (scorer.isSevenStarKnitted()) {
                fanList.addElement("\u4e03\u661f\u4e0d\u9760\t24\u756a");
                fan += 24;
            } else {
                fanList.addElement("\u5168\u4e0d\u9760 12\u756a");
                fan += 12;
            }
        } else if (isThirteenOrphans) {
            fanList.addElement("13\u4e48 88\u756a");
            fan += 88;
        } else {
            if (scorer.isBigFourWinds()) {
                fanList.addElement("\u5927\u56db\u559c 88\u756a");
                fan += 88;
            }
            if (scorer.isBigThreeDragons()) {
                fanList.addElement("\u5927\u4e09\u5143 88\u756a");
                fan += 88;
            }
            if (scorer.isAllGreen()) {
                fanList.addElement("\u7eff\u4e00\u8272 88\u756a");
                fan += 88;
            }
            if (scorer.isNineGates()) {
                fanList.addElement("\u4e5d\u83b2\u5b9d\u706f 88\u756a");
                fan += 88;
            }
            if (scorer.isFourKongs(winnerSeat)) {
                fanList.addElement("\u56db\u6760 88\u756a");
                fan += 88;
            }
            if (scorer.isAllTerminals()) {
                fanList.addElement("\u6e05\u5e7a\u4e5d 64\u756a");
                fan += 64;
            }
            if (scorer.isLittleFourWinds()) {
                fanList.addElement("\u5c0f\u56db\u559c 64\u756a");
                fan += 64;
            }
            if (scorer.isLittleThreeDragons()) {
                fanList.addElement("\u5c0f\u4e09\u5143 64\u756a");
                fan += 64;
            }
            if (scorer.isAllHonors()) {
                fanList.addElement("\u5b57\u4e00\u8272 64\u756a");
                fan += 64;
            }
            if (scorer.isFourConcealedPungs()) {
                fanList.addElement("\u56db\u6697\u523b 64\u756a");
                fan += 64;
            }
            if (scorer.isPureTerminalChows()) {
                fanList.addElement("\u4e00\u8272\u53cc\u9f99\u4f1a 64\u756a");
                fan += 64;
            }
            if (scorer.isQuadrupleChow()) {
                fanList.addElement("\u4e00\u8272\u56db\u540c\u987a 48\u756a");
                fan += 48;
            }
            if (scorer.isFourPureShiftedPungs()) {
                fanList.addElement("\u4e00\u8272\u56db\u8282\u9ad8 48\u756a");
                fan += 48;
            }
            if (scorer.isFourPureShiftedChows()) {
                fanList.addElement("\u4e00\u8272\u56db\u6b65\u9ad8 32\u756a");
                fan += 32;
            }
            if (scorer.isThreeKongs(winnerSeat)) {
                fanList.addElement("\u4e09\u6760 32\u756a");
                fan += 32;
            }
            if (scorer.isAllTerminalsAndHonors()) {
                fanList.addElement("7\u6df7\u5e7a\u4e5d 32\u756a");
                fan += 32;
            }
            if (scorer.isAllEvenPungs()) {
                fanList.addElement("\u5168\u53cc\u523b 24\u756a");
                fan += 24;
            }
            if (scorer.isFullFlush()) {
                fanList.addElement("\u6e05\u4e00\u8272 24\u756a");
                fan += 24;
            }
            if (scorer.isPureTripleChow()) {
                fanList.addElement("\u4e00\u8272\u4e09\u540c\u987a 24\u756a");
                fan += 24;
            }
            if (scorer.isPureShiftedPungs()) {
                fanList.addElement("\u4e00\u8272\u4e09\u8282\u9ad8 24\u756a");
                fan += 24;
            }
            if (scorer.isUpperTiles()) {
                fanList.addElement("\u5168\u5927 24\u756a");
                fan += 24;
            }
            if (scorer.isMiddleTiles()) {
                fanList.addElement("\u5168\u4e2d 24\u756a");
                fan += 24;
            }
            if (scorer.isLowerTiles()) {
                fanList.addElement("\u5168\u5c0f 24\u756a");
                fan += 24;
            }
            if (scorer.isPureStraight()) {
                fanList.addElement("\u6e05\u9f99 16\u756a");
                fan += 16;
            }
            if (scorer.isThreeSuitedTerminalChows()) {
                fanList.addElement("\u4e09\u8272\u53cc\u9f99\u4f1a 16\u756a");
                fan += 16;
            }
            if (scorer.isPureShiftedChows()) {
                fanList.addElement("\u4e00\u8272\u4e09\u6b65\u9ad8 16\u756a");
                fan += 16;
            }
            if (scorer.isAllFives()) {
                fanList.addElement("\u5168\u5e265 16\u756a");
                fan += 16;
            }
            if (scorer.isTriplePung()) {
                fanList.addElement("\u4e09\u540c\u523b 16\u756a");
                fan += 16;
            }
            if (scorer.isThreeConcealedPungs()) {
                fanList.addElement("\u4e09\u6697\u523b 16\u756a");
                fan += 16;
            }
            if (scorer.isUpperFour()) {
                fanList.addElement("\u5927\u4e8e\u4e94 12\u756a");
                fan += 12;
            }
            if (scorer.isLowerFour()) {
                fanList.addElement("\u5c0f\u4e8e\u4e94 12\u756a");
                fan += 12;
            }
            if (scorer.isBigThreeWinds()) {
                fanList.addElement("\u4e09\u98ce\u523b 12\u756a");
                fan += 12;
            }
            if (scorer.isMixedStraight()) {
                fanList.addElement("\u82b1\u9f99 8\u756a");
                fan += 8;
            }
            if (scorer.isReversibleTiles()) {
                fanList.addElement("\u63a8\u4e0d\u5012 8\u756a");
                fan += 8;
            }
            if (scorer.isMixedTripleChow()) {
                fanList.addElement("\u4e09\u8272\u4e09\u540c\u987a 8\u756a");
                fan += 8;
            }
            if (scorer.isMixedShiftedPungs()) {
                fanList.addElement("\u4e09\u8272\u4e09\u8282\u9ad8 8\u756a");
                fan += 8;
            }
            if (scorer.isChickenHand()) {
                fanList.addElement("\u65e0\u756a\u548c 8\u756a");
                fan += 8;
            }
            if (scorer.isLastTileDraw()) {
                fanList.addElement("\u6d77\u5e95\u635e\u6708 8\u756a");
                fan += 8;
            }
            if (scorer.isRobbingKong()) {
                fanList.addElement("\u62a2\u6760\u548c 8\u756a");
                fan += 8;
            }
            if (scorer.isAllPungs()) {
                fanList.addElement("\u78b0\u78b0\u548c 6\u756a");
                fan += 6;
            }
            if (scorer.isHalfFlush()) {
                fanList.addElement("\u6df7\u4e00\u8272 6\u756a");
                fan += 6;
            }
            if (scorer.isMixedShiftedChows()) {
                fanList.addElement("\u4e09\u8272\u4e09\u6b65\u9ad8 6\u756a");
                fan += 6;
            }
            if (scorer.isAllTypes()) {
                fanList.addElement("\u4e94\u95e8\u9f50 6\u756a");
                fan += 6;
            }
            if (scorer.isMeldedHand()) {
                fanList.addElement("\u5168\u6c42\u4eba 6\u756a");
                fan += 6;
            }
            if (scorer.isTwoConcealedKongs()) {
                fanList.addElement("\u53cc\u6697\u6760 6\u756a");
                fan += 6;
            }
            if (scorer.isTwoDragonPungs()) {
                fanList.addElement("\u53cc\u7bad\u523b 6\u756a");
                fan += 6;
            }
            if (scorer.isOutsideHand()) {
                fanList.addElement("\u5e26\u5e7a 4\u756a");
                fan += 4;
            }
            if (scorer.isFullyConcealed()) {
                fanList.addElement("\u4e0d\u6c42\u4eba 4\u756a");
                fan += 4;
            }
            if (scorer.isTwoMeldedKongs()) {
                fanList.addElement("\u53cc\u660e\u6760 4\u756a");
                fan += 4;
            }
            if (scorer.isLastTile()) {
                fanList.addElement("\u548c\u7edd\u5f20 4\u756a");
                fan += 4;
            }
            if (scorer.isDragonPung()) {
                fanList.addElement("\u7bad\u523b 2\u756a");
                fan += 2;
            }
            if (scorer.isConcealedHand()) {
                fanList.addElement("\u95e8\u524d\u6e05 2\u756a");
                fan += 2;
            }
            if (scorer.isAllChows()) {
                fanList.addElement("\u5e73\u80e1 2\u756a");
                fan += 2;
            }
            if (scorer.isTileHog()) {
                fanList.addElement("\u56db\u5f52\u4e00 2\u756a");
                fan += 2;
            }
            if (scorer.isDoublePung()) {
                fanList.addElement("\u53cc\u540c\u523b 2\u756a");
                fan += 2;
            }
            if (scorer.isTwoConcealedPungs()) {
                fanList.addElement("\u53cc\u6697\u523b 2\u756a");
                fan += 2;
            }
            if (scorer.isConcealedKong()) {
                fanList.addElement("\u6697\u6760 2\u756a");
                fan += 2;
            }
            if (scorer.isAllSimples()) {
                fanList.addElement("\u65ad\u5e7a 2\u756a");
                fan += 2;
            }
            if (scorer.pureDoubleChowFan() > 0) {
                fanList.addElement(new StringBuffer("\u4e00\u822c\u9ad8").append(scorer.pureDoubleChowFan())
                        .append("\u756a").toString());
                fan += scorer.pureDoubleChowFan();
            }
            if (scorer.mixedDoubleChowFan() != 0) {
                fanList.addElement(new StringBuffer("\u559c\u76f8\u9022").append(scorer.mixedDoubleChowFan())
                        .append("\u756a").toString());
                fan += scorer.mixedDoubleChowFan();
            }
            if (scorer.isShortStraight()) {
                fanList.addElement("\u8fde\u516d 1\u756a");
                fan++;
            }
            if (scorer.twoTerminalChowsFan() > 0) {
                fanList.addElement(new StringBuffer("\u8001\u5c11\u526f").append(scorer.twoTerminalChowsFan())
                        .append("\u756a").toString());
                fan += scorer.twoTerminalChowsFan();
            }
            if (scorer.terminalPungFan() > 0) {
                fanList.addElement(new StringBuffer("\u5e7a\u4e5d\u523b").append(scorer.terminalPungFan())
                        .append("\u756a").toString());
                fan += scorer.terminalPungFan();
            }
            if (scorer.meldedKongCount() != 0) {
                fanList.addElement("\u660e\u6760 1\u756a");
                fan++;
            }
            if (scorer.isOneVoidedSuit()) {
                fanList.addElement("\u7f3a\u4e00\u95e8 1\u756a");
                fan++;
            }
            if (scorer.isNoHonors()) {
                fanList.addElement("\u65e0\u5b57 1\u756a");
                fan++;
            }
            if (scorer.isClosedWait()) {
                fanList.addElement("\u574e\u5f20 1\u756a");
                fan++;
            }
            if (scorer.isSingleWait()) {
                fanList.addElement("\u5355\u9493\u5c06 1\u756a");
                fan++;
            }
        }
        if (selfDrawn && tileSeen[80]) {
            fanList.addElement("\u81ea\u6478 1\u756a");
            fan++;
            multiplier = 10;
        }
        // The result is therefore at least 1, so settleRound's roundScore is at least 10.
        if (fan == 0) {
            fanList.addElement("\u9e21\u80e1 1\u756a");
            fan++;
        }
        String summary = new StringBuffer("\u70b9\u548c\uff1a").append(fan).append("\u756a").append("\u00d710 = ")
                .append(fan * 10).toString();
        if (doubleUsed) {
            fanList.addElement("\u4f7f\u7528\u7ffb\u500d\u9053\u5177\u00d72");
            summary = new StringBuffer("\u70b9\u548c\uff1a").append(fan).append("\u756a").append("\u00d710 \u00d72= ")
                    .append(fan * 10 * 2).toString();
        }
        if (multiplier == 20) {
            summary = new StringBuffer("\u81ea\u6478:").append(fan).append("\u756a").append("\u00d710=")
                    .append(fan * 10).toString();
            if (doubleUsed) {
                fanList.addElement("\u4f7f\u7528\u7ffb\u500d\u9053\u5177\u00d72");
                summary = new StringBuffer("\u81ea\u6478:").append(fan).append("\u756a").append("\u00d710 \u00d72=")
                        .append(fan * 10 * 2).toString();
            }
        }
        fanList.addElement(summary);
        return fan;
    }

    /**
     * Banded background, title and banner for the result screen. A winner also sees a marquee that
     * moves 3 pixels a frame and restarts at 240 once it is its width plus 30 past the left edge,
     * plus labels for the two choices; a loser sees one label.
     */
    private void drawResultBackground(Graphics graphics) {
        graphics.setColor(16762940);
        graphics.fillRect(0, 0, 240, 20);
        graphics.setColor(16765763);
        graphics.fillRect(0, 20, 240, 20);
        graphics.setColor(16768846);
        graphics.fillRect(0, 40, 240, 20);
        graphics.setColor(16771675);
        graphics.fillRect(0, 60, 240, 20);
        graphics.setColor(16776577);
        graphics.fillRect(0, 80, 240, 40);
        graphics.setColor(16771188);
        graphics.fillRect(0, 120, 240, 20);
        graphics.setColor(16768363);
        graphics.fillRect(0, 140, 240, 20);
        graphics.setColor(16762940);
        graphics.fillRect(0, 160, 240, 120);
        canvas.drawRegion(240 - titleImg.width >> 1, 30, titleImg.width, titleImg.height, 0, 0, titleImg);
        canvas.drawRegion(0, 320 - infoBanner.height, infoBanner.width, infoBanner.height, 0, 0, infoBanner);
        graphics.setColor(12547846);
        graphics.setFont(canvas.smallFont);
        if (!playerLost) {
            graphics.setColor(255);
            String text = "\u60a8\u53ef\u4ee5\u901a\u8fc7\u731c\u5927\u5c0f\u6e38\u620f\u6765\u8d62\u5f97\u66f4\u591a\u7684\u70b9\u6570.";
            int stringWidth = canvas.smallFont.stringWidth(text);
            marqueeX -= 3;
            if (marqueeX <= -(stringWidth + 30)) {
                marqueeX = 240;
            }
            graphics.drawString(text, marqueeX, 300, 36);
            graphics.setColor(16720384);
            graphics.drawString("\u770b\u7f8e\u5973", 5, 320, 36);
            graphics.drawString("\u731c\u5927\u5c0f", 235, 320, 40);
            return;
        }
        graphics.setColor(16720384);
        graphics.drawString("\u4e0b\u4e00\u5c40", 235, 320, 40);
    }

    // 结算本局得分并保存
    private void settleRound() {
        if (roundScore == 0) {
            fanTotal = calculateFan();
            if (doubleUsed) {
                roundScore = fanTotal * multiplier * 2;
            } else {
                roundScore = fanTotal * multiplier;
            }
            ScoreSender.updateScore(roundScore);
            int points = ScoreSender.loadUpScore();
            fanList.addElement(new StringBuffer("\u60a8\u7684\u8c46\u5b50\u79ef\u5206\u4e3a:").append(points).toString());
            // picRes[0] advances by one per fan while the total stays below 72; otherwise it
            // jumps to 72. Example: 70 with 3 fan becomes 72.
            if (picRes[0] + fanTotal < 72) {
                for (int i = 0; i < fanTotal; i++) {
                    int index = canvas.randomInt(picRes[0] + 1, 72);
                    picRes[0]++;
                    byte value = picRes[index];
                    picRes[picRes[0]] = value;
                    picRes[index] = picRes[0];
                }
            } else {
                picRes[0] = 72;
            }
            RecordStoreUtil.writeRecord("PicRes", picRes);
            // A win adds to the points up to 9999999. A loss subtracts, floored at 0, and
            // roundScore is turned back positive for display.
            if (winnerSeat == 0) {
                RmsStore.points += roundScore;
                if (RmsStore.points > 9999999) {
                    RmsStore.points = 9999999;
                }
                if (roundScore > RmsStore.bestScore) {
                    RmsStore.bestScore = roundScore;
                }
            } else {
                roundScore = -roundScore;
                RmsStore.points += roundScore;
                if (RmsStore.points < 0) {
                    RmsStore.points = 0;
                }
                if (roundScore > RmsStore.bestScore) {
                    RmsStore.bestScore = roundScore;
                }
                roundScore = -roundScore;
            }
            RmsStore.initStore();
            RmsStore.saveState();
            RmsStore.closeStore();
            // Four lines per page: 9 lines give pageCount 2 (pages 0..2), and 8 give 1.
            if (fanList.size() % 4 != 0) {
                pageCount = (byte) (fanList.size() / 4);
                return;
            }
            pageCount = (byte) (-1 + fanList.size() / 4);
        }
    }

    /**
     * Shows the amount won or lost with five digits and the four fanList lines of the current
     * page, with arrows when earlier or later pages exist. With the double item, the line at size
     * - 2 is drawn in red; that is the summary, which comes just before settleRound's points line.
     */
    private void drawFanList(Graphics graphics) {
        graphics.setColor(16720384);
        int y = 54;
        displayScore = roundScore;
        if (winnerSeat == 0) {
            canvas.drawOutlinedString("\u60a8\u672c\u6b21\u8d62\u5f97\uff1a", 5, 11, 16777215, 9787418, 20,
                    canvas.smallFont);
            drawDigits(displayScore, 4, 120, 11);
        } else {
            canvas.drawOutlinedString("\u60a8\u672c\u6b21\u8f93\u53bb\uff1a", 5, 11, 16777215, 9787418, 20,
                    canvas.smallFont);
            drawDigits(displayScore, 4, 120, 11);
        }
        for (int i = 0; i < fanList.size(); i++) {
            if (i >= pageIndex * 4 && i < (pageIndex + 1) * 4) {
                if (doubleUsed && i == fanList.size() - 2) {
                    canvas.drawOutlinedString((String) fanList.elementAt(i), 120, y, 16711680, 9787418, 17,
                            canvas.smallFont);
                } else {
                    canvas.drawOutlinedString((String) fanList.elementAt(i), 120, y, 16777215, 9787418, 17,
                            canvas.smallFont);
                }
                y += 20;
            }
        }
        if (pageIndex > 0) {
            canvas.drawRegion(115, 46, 9, 6, 0, 0, pageArrow, 2);
        }
        if (pageIndex < pageCount) {
            canvas.drawRegion(115, 134, 9, 6, 0, 0, pageArrow);
        }
    }

    /**
     * Settles once, then draws the result screen; the winning hand shows only when the player won.
     * Passing finished as false would also set phase 30.
     */
    private void drawResult(Graphics graphics, boolean finished) {
        settleRound();
        drawResultBackground(graphics);
        if (!finished) {
            phase = 30;
        }
        if (!playerLost) {
            drawPlayerHandResult();
        }
        drawFanList(graphics);
    }

    /**
     * Draws seat 0's final hand at y 200: the concealed slots, with slot 13 set apart at x 160,
     * then the melds with the same kong markers drawTable uses.
     */
    private void drawPlayerHandResult() {
        for (int i = meldCount[0]; i < 14; i++) {
            int x = i == 13 ? 160 : i * 12;
            canvas.drawRegion(x + 30, 200, tileBg.width, tileBg.height, 0, 0, tileBg);
            canvas.drawRegion(x + 30, 200, 12, 21, 12 * (hands[i][0] % 10), 21 * (hands[i][0] / 10), tileSheet);
        }
        for (int i = 0; i < meldCount[0]; i++) {
            if (hands[i][0] == -1) {
                canvas.drawRegion(i * 12 + 30, 200, 12, 21, 96, 63, tileSheet);
            } else if (hands[i][0] == -10) {
                canvas.drawRegion(i * 12 + 30, 200, meldTile.width, meldTile.height, 0, 0, meldTile);
                canvas.drawRegion(i * 12 + 30, 194, 12, 21, 96, 63, tileSheet);
                canvas.drawRegion(i * 12 + 30, 197, meldTile.width, meldTile.height, 0, 0, meldTile);
                canvas.drawRegion(i * 12 + 30, 191, 12, 21, 12 * (hands[i - 1][0] % 10), 21 * (hands[i - 1][0] / 10),
                        tileSheet);
            } else if (hands[i][0] == -11) {
                canvas.drawRegion(i * 12 + 30, 200, 12, 21, 96, 63, tileSheet);
            } else if (i + 1 < meldCount[0] && hands[i + 1][0] == -11) {
                canvas.drawRegion(i * 12 + 30, 200, 12, 21, 96, 63, tileSheet);
                canvas.drawRegion(i * 12 + 30, 197, meldTile.width, meldTile.height, 0, 0, meldTile);
                canvas.drawRegion(i * 12 + 30, 191, 12, 21, 12 * (hands[i][0] % 10), 21 * (hands[i][0] / 10),
                        tileSheet);
            } else {
                canvas.drawRegion(i * 12 + 30, 200, meldTile.width, meldTile.height, 0, 0, meldTile);
                canvas.drawRegion(i * 12 + 30, 194, 12, 21, 12 * (hands[i][0] % 10), 21 * (hands[i][0] / 10),
                        tileSheet);
            }
        }
    }
}
