package unnamed;

/**
 * Fan checks for MahjongGame.calculateFan, after the Chinese Official rules. Each check reads the
 * winner's hand from the game: winTiles (four groups of three in 0..11, the pair in 12..13), the
 * meld rows of hands, the discards and the wall in deck. Each check stands alone and
 * calculateFan adds up whatever holds; no exclusion rules. Patterns named by a count (双, 三,
 * 四 ... of a kind of set) need exactly that many; 箭刻 and 暗杠 exactly one.
 */
public final class GameUtil {
    private final MahjongGame game;

    // 绿一色, 推不倒, 清幺九 and 全双刻 tiles
    private static final int[] GREEN = {11, 12, 13, 15, 17, 35};
    private static final int[] REVERSIBLE = {0, 1, 2, 3, 4, 7, 8, 11, 13, 14, 15, 17, 18, 36};
    private static final int[] TERMINALS = {0, 8, 10, 18, 20, 28};
    private static final int[] EVENS = {1, 3, 5, 7, 11, 13, 15, 17, 21, 23, 25, 27};

    public GameUtil(MahjongGame game) {
        this.game = game;
    }

    // ---- helpers ----

    // 和牌那张: the discard on a discard win, the drawn tile on a self-drawn one
    private int winTile() {
        return game.selfDrawn ? game.selfTile : game.testTile;
    }

    private static boolean isTerminal(int t) {
        return t < 30 && (t % 10 == 0 || t % 10 == 8);
    }

    private static int count(int[] a, int v) {
        int n = 0;
        for (int i = 0; i < a.length; i++) {
            if (a[i] == v) {
                n++;
            }
        }
        return n;
    }

    // Pungs (kongs included) with a value in from..to
    private int pungs(int from, int to) {
        int[] p = game.getPungTiles();
        int n = 0;
        for (int i = 0; i < 4; i++) {
            if (p[i] >= from && p[i] <= to) {
                n++;
            }
        }
        return n;
    }

    private boolean isPungGroup(int g) {
        int[] w = game.winTiles;
        return w[3 * g] == w[3 * g + 1] && w[3 * g] == w[3 * g + 2];
    }

    private boolean isChowGroup(int g) {
        int[] w = game.winTiles;
        return w[3 * g] < 30 && w[3 * g] + 1 == w[3 * g + 1] && w[3 * g] + 2 == w[3 * g + 2];
    }

    // Group g is concealed: from the concealed split, or a concealed kong (-1, k, -11)
    private boolean isConcealedGroup(int g) {
        int s = game.winnerSeat;
        return 3 * g >= game.meldCount[s] || game.hands[3 * g][s] == -1;
    }

    // Meld rows of seat holding marker: -1 one per concealed kong, -10 one per melded kong
    private int markers(int seat, int marker) {
        return game.countInColumn(seat, marker, 0, game.meldCount[seat] - 1);
    }

    private int exposedGroups() {
        int s = game.winnerSeat;
        return game.meldCount[s] / 3 - markers(s, -1);
    }

    // Concealed pungs; one completed by the winning discard counts as exposed, unless that tile
    // also fits the pair or a concealed chow
    private int concealedPungs() {
        int t = winTile();
        int n = 0;
        boolean onPung = false;
        boolean elsewhere = game.winTiles[12] == t;
        for (int g = 0; g < 4; g++) {
            if (!isConcealedGroup(g)) {
                continue;
            }
            if (isPungGroup(g)) {
                n++;
                onPung |= game.winTiles[3 * g] == t;
            } else {
                elsewhere |= game.winTiles[3 * g] == t || game.winTiles[3 * g + 1] == t
                        || game.winTiles[3 * g + 2] == t;
            }
        }
        return !game.selfDrawn && onPung && !elsewhere ? n - 1 : n;
    }

    // Every one of the 14 winTiles is in list
    private boolean allIn(int[] list) {
        for (int i = 0; i < 14; i++) {
            if (count(list, game.winTiles[i]) == 0) {
                return false;
            }
        }
        return true;
    }

    // Every tile suited with rank lo..hi (rank 0 is the 1)
    private boolean allRanks(int lo, int hi) {
        for (int i = 0; i < 14; i++) {
            int t = game.winTiles[i];
            if (t >= 30 || t % 10 < lo || t % 10 > hi) {
                return false;
            }
        }
        return true;
    }

    // Bits 0..2 the suits present, 8 winds, 16 dragons
    private int kinds() {
        int m = 0;
        for (int i = 0; i < 14; i++) {
            int t = game.winTiles[i];
            m |= t < 30 ? 1 << (t / 10) : t < 34 ? 8 : 16;
        }
        return m;
    }

    private int suitCount() {
        int m = kinds();
        return (m & 1) + (m >> 1 & 1) + (m >> 2 & 1);
    }

    // Every group and the pair hold a tile that is: kind 0 a terminal or honour, kind 1 a five
    private boolean eachSet(int kind) {
        for (int a = 0; a < 14; a += 3) {
            boolean ok = false;
            for (int i = a; i < a + 3 && i < 14; i++) {
                int t = game.winTiles[i];
                ok |= kind == 0 ? t >= 30 || isTerminal(t) : t < 30 && t % 10 == 4;
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    // n chows of one suit, each d (1 or 2) ranks above the last
    private boolean shiftedChows(int n) {
        int[] c = game.getChowTiles();
        for (int i = 0; i < 4; i++) {
            for (int d = 1; d <= 2; d++) {
                if (c[i] < 0 || c[i] % 10 + (n - 1) * d > 6) {
                    continue;
                }
                int k = 1;
                while (k < n && count(c, c[i] + k * d) > 0) {
                    k++;
                }
                if (k == n) {
                    return true;
                }
            }
        }
        return false;
    }

    // n suited pungs of one suit on consecutive ranks
    private boolean shiftedPungs(int n) {
        int[] p = game.getPungTiles();
        for (int i = 0; i < 4; i++) {
            if (p[i] < 0 || p[i] >= 30 || p[i] % 10 + n - 1 > 8) {
                continue;
            }
            int k = 1;
            while (k < n && count(p, p[i] + k) > 0) {
                k++;
            }
            if (k == n) {
                return true;
            }
        }
        return false;
    }

    // a holds ranks r0, r1, r2 in three different suits, one each
    private static boolean threeSuits(int[] a, int r0, int r1, int r2) {
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                if (x != y && count(a, x * 10 + r0) > 0 && count(a, y * 10 + r1) > 0
                        && count(a, (3 - x - y) * 10 + r2) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    // a holds ranks r, r + d and r + 2d in three different suits, for some r
    private static boolean threeSuitsStep(int[] a, int d) {
        for (int r = 0; r + 2 * d <= 8; r++) {
            if (threeSuits(a, r, r + d, r + 2 * d)) {
                return true;
            }
        }
        return false;
    }

    // Some chow appears exactly n times
    private boolean sameChows(int n) {
        int[] c = game.getChowTiles();
        for (int i = 0; i < 4; i++) {
            if (c[i] >= 0 && count(c, c[i]) == n) {
                return true;
            }
        }
        return false;
    }

    // Tile kinds the hand can win on once the winning tile is taken out
    private int waitCount() {
        int s = game.winnerSeat;
        int[] c = new int[37];
        for (int i = game.meldCount[s]; i < 14; i++) {
            c[game.hands[i][s]]++;
        }
        c[winTile()]--;
        int n = 0;
        for (int t = 0; t < 37; t++) {
            if (t % 10 != 9 && c[t] < 4) {
                c[t]++;
                if (split(c, true)) {
                    n++;
                }
                c[t]--;
            }
        }
        return n;
    }

    // Tile counts split into pungs and chows, plus one pair while pair is true
    private static boolean split(int[] c, boolean pair) {
        int i = 0;
        while (i < 37 && c[i] == 0) {
            i++;
        }
        if (i == 37) {
            return !pair;
        }
        boolean ok = false;
        if (pair && c[i] >= 2) {
            c[i] -= 2;
            ok = split(c, false);
            c[i] += 2;
        }
        if (!ok && c[i] >= 3) {
            c[i] -= 3;
            ok = split(c, pair);
            c[i] += 3;
        }
        if (!ok && i < 30 && i % 10 < 7 && c[i + 1] > 0 && c[i + 2] > 0) {
            c[i]--;
            c[i + 1]--;
            c[i + 2]--;
            ok = split(c, pair);
            c[i]++;
            c[i + 1]++;
            c[i + 2]++;
        }
        return ok;
    }

    // ---- special hands ----

    /**
     * 全不靠: 14 single tiles, the suited ones from one knitted set (147, 258, 369, each in its own
     * suit), the rest honours. Sorts the seat's rows; callers restore them.
     */
    public final boolean checkKnittedHand(int seat) {
        if (game.meldCount[seat] != 0) {
            return false;
        }
        game.sortColumn(seat, 0, 13);
        int[] cls = {-1, -1, -1};
        for (int i = 0; i < 14; i++) {
            int t = game.hands[i][seat];
            // -1 is an empty draw
            if (t < 0 || i > 0 && t == game.hands[i - 1][seat]) {
                return false;
            }
            if (t < 30) {
                int k = t % 10 % 3;
                if (cls[t / 10] == -1) {
                    if (count(cls, k) > 0) {
                        return false;
                    }
                    cls[t / 10] = k;
                } else if (cls[t / 10] != k) {
                    return false;
                }
            }
        }
        game.isScattered = true;
        return true;
    }

    // 七星不靠: a knitted hand with all seven honours
    public final boolean isSevenStarKnitted() {
        int n = 0;
        for (int h = 30; h <= 36; h++) {
            if (game.countInColumn(game.winnerSeat, h, 0, 13) > 0) {
                n++;
            }
        }
        return n == 7;
    }

    // 连七对: seven pairs on seven consecutive ranks of one suit (read from hands, not winTiles)
    public final boolean isSevenShiftedPairs() {
        int[] a = new int[14];
        for (int i = 0; i < 14; i++) {
            int t = game.hands[i][game.winnerSeat];
            int k = i;
            while (k > 0 && a[k - 1] > t) {
                a[k] = a[k - 1];
                k--;
            }
            a[k] = t;
        }
        for (int i = 0; i < 14; i += 2) {
            if (a[i] != a[i + 1] || a[i] >= 30 || i > 0 && a[i] != a[i - 2] + 1) {
                return false;
            }
        }
        return true;
    }

    // ---- honours ----

    public final boolean isBigFourWinds() {
        return pungs(30, 33) == 4;
    }

    public final boolean isLittleFourWinds() {
        return pungs(30, 33) == 3 && game.winTiles[12] >= 30 && game.winTiles[12] <= 33;
    }

    // 三风刻
    public final boolean isBigThreeWinds() {
        return pungs(30, 33) == 3;
    }

    public final boolean isBigThreeDragons() {
        return pungs(34, 36) == 3;
    }

    public final boolean isLittleThreeDragons() {
        return pungs(34, 36) == 2 && game.winTiles[12] >= 34;
    }

    public final boolean isTwoDragonPungs() {
        return pungs(34, 36) == 2;
    }

    public final boolean isDragonPung() {
        return pungs(34, 36) == 1;
    }

    public final boolean isAllHonors() {
        return (kinds() & 7) == 0;
    }

    public final boolean isNoHonors() {
        return kinds() < 8;
    }

    // 幺九刻: one per pung of terminals or winds (no seat or round wind here, so every wind counts)
    public final int terminalPungFan() {
        int[] p = game.getPungTiles();
        int n = 0;
        for (int i = 0; i < 4; i++) {
            if (isTerminal(p[i]) || p[i] >= 30 && p[i] <= 33) {
                n++;
            }
        }
        return n;
    }

    // ---- suits and tile sets ----

    public final boolean isFullFlush() {
        return suitCount() == 1 && kinds() < 8;
    }

    public final boolean isHalfFlush() {
        return suitCount() == 1 && kinds() >= 8;
    }

    // 五门齐
    public final boolean isAllTypes() {
        return kinds() == 31;
    }

    public final boolean isOneVoidedSuit() {
        return suitCount() == 2;
    }

    public final boolean isAllGreen() {
        return allIn(GREEN);
    }

    // 推不倒
    public final boolean isReversibleTiles() {
        return allIn(REVERSIBLE);
    }

    // 清幺九
    public final boolean isAllTerminals() {
        return allIn(TERMINALS);
    }

    // 混幺九: terminals and honours only, both present
    public final boolean isAllTerminalsAndHonors() {
        for (int i = 0; i < 14; i++) {
            if (game.winTiles[i] < 30 && !isTerminal(game.winTiles[i])) {
                return false;
            }
        }
        int m = kinds();
        return (m & 7) != 0 && m >= 8;
    }

    // 全大 7-9, 全中 4-6, 全小 1-3, 大于五 6-9, 小于五 1-4, 断幺 2-8
    public final boolean isUpperTiles() {
        return allRanks(6, 8);
    }

    public final boolean isMiddleTiles() {
        return allRanks(3, 5);
    }

    public final boolean isLowerTiles() {
        return allRanks(0, 2);
    }

    public final boolean isUpperFour() {
        return allRanks(5, 8);
    }

    public final boolean isLowerFour() {
        return allRanks(0, 3);
    }

    public final boolean isAllSimples() {
        return allRanks(1, 7);
    }

    // 全带5
    public final boolean isAllFives() {
        return eachSet(1);
    }

    // 带幺
    public final boolean isOutsideHand() {
        return eachSet(0);
    }

    // 九莲宝灯: before the winning tile a concealed 1112345678999 of one suit
    public final boolean isNineGates() {
        if (game.meldCount[game.winnerSeat] != 0 || !isFullFlush()) {
            return false;
        }
        int[] c = new int[9];
        for (int i = 0; i < 14; i++) {
            c[game.winTiles[i] % 10]++;
        }
        c[winTile() % 10]--;
        for (int r = 0; r < 9; r++) {
            if (c[r] != (r == 0 || r == 8 ? 3 : 1)) {
                return false;
            }
        }
        return true;
    }

    // 四归一: all four of a tile used without a kong (kongs sit in winTiles as three)
    public final boolean isTileHog() {
        for (int i = 0; i < 14; i++) {
            if (game.countInColumn(5, game.winTiles[i], 0, 13) == 4) {
                return true;
            }
        }
        return false;
    }

    // ---- chows ----

    public final boolean isAllChows() {
        return game.countChows() == 4 && game.winTiles[12] < 30;
    }

    public final boolean isQuadrupleChow() {
        return sameChows(4);
    }

    public final boolean isPureTripleChow() {
        return sameChows(3);
    }

    // 一般高: one per two equal chows
    public final int pureDoubleChowFan() {
        int[] c = game.getChowTiles();
        int n = 0;
        for (int i = 0; i < 4; i++) {
            if (c[i] >= 0) {
                int k = count(c, c[i]);
                n += k / 2;
                // count each value once
                for (int j = i + 1; j < 4; j++) {
                    if (c[j] == c[i]) {
                        c[j] = -1;
                    }
                }
            }
        }
        return n;
    }

    // 喜相逢: one per two chows of the same ranks in two suits, each chow used once
    public final int mixedDoubleChowFan() {
        int[] c = game.getChowTiles();
        int n = 0;
        for (int i = 0; i < 4; i++) {
            for (int j = i + 1; j < 4 && c[i] >= 0; j++) {
                if (c[j] >= 0 && c[j] != c[i] && c[j] % 10 == c[i] % 10) {
                    c[i] = -1;
                    c[j] = -1;
                    n++;
                }
            }
        }
        return n;
    }

    // 老少副: one per 123 and 789 chow pair of one suit
    public final int twoTerminalChowsFan() {
        int[] c = game.getChowTiles();
        int n = 0;
        for (int s = 0; s < 30; s += 10) {
            n += Math.min(count(c, s), count(c, s + 6));
        }
        return n;
    }

    // 连六
    public final boolean isShortStraight() {
        int[] c = game.getChowTiles();
        for (int i = 0; i < 4; i++) {
            if (c[i] >= 0 && c[i] % 10 <= 3 && count(c, c[i] + 3) > 0) {
                return true;
            }
        }
        return false;
    }

    // 清龙
    public final boolean isPureStraight() {
        int[] c = game.getChowTiles();
        for (int s = 0; s < 30; s += 10) {
            if (count(c, s) > 0 && count(c, s + 3) > 0 && count(c, s + 6) > 0) {
                return true;
            }
        }
        return false;
    }

    // 花龙
    public final boolean isMixedStraight() {
        return threeSuits(game.getChowTiles(), 0, 3, 6);
    }

    public final boolean isPureShiftedChows() {
        return shiftedChows(3);
    }

    public final boolean isFourPureShiftedChows() {
        return shiftedChows(4);
    }

    public final boolean isMixedTripleChow() {
        return threeSuitsStep(game.getChowTiles(), 0);
    }

    public final boolean isMixedShiftedChows() {
        return threeSuitsStep(game.getChowTiles(), 1);
    }

    // 一色双龙会: 123 and 789 twice each in one suit, pair of 5s of that suit
    public final boolean isPureTerminalChows() {
        int[] c = game.getChowTiles();
        for (int s = 0; s < 30; s += 10) {
            if (count(c, s) == 2 && count(c, s + 6) == 2 && game.winTiles[12] == s + 4) {
                return true;
            }
        }
        return false;
    }

    // 三色双龙会: 123 and 789 in two suits, pair of 5s in the third
    public final boolean isThreeSuitedTerminalChows() {
        int[] c = game.getChowTiles();
        for (int x = 0; x < 3; x++) {
            for (int y = x + 1; y < 3; y++) {
                if (count(c, x * 10) > 0 && count(c, x * 10 + 6) > 0 && count(c, y * 10) > 0
                        && count(c, y * 10 + 6) > 0 && game.winTiles[12] == (3 - x - y) * 10 + 4) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- pungs and kongs ----

    // 碰碰和
    public final boolean isAllPungs() {
        return pungs(0, 36) == 4;
    }

    // 全双刻: all pungs, all tiles 2, 4, 6 or 8
    public final boolean isAllEvenPungs() {
        return isAllPungs() && allIn(EVENS);
    }

    public final boolean isPureShiftedPungs() {
        return shiftedPungs(3);
    }

    public final boolean isFourPureShiftedPungs() {
        return shiftedPungs(4);
    }

    public final boolean isTriplePung() {
        return threeSuitsStep(game.getPungTiles(), 0);
    }

    // 双同刻: pungs of one rank in exactly two suits
    public final boolean isDoublePung() {
        int[] p = game.getPungTiles();
        for (int r = 0; r <= 8; r++) {
            if (count(p, r) + count(p, 10 + r) + count(p, 20 + r) == 2) {
                return true;
            }
        }
        return false;
    }

    public final boolean isMixedShiftedPungs() {
        return threeSuitsStep(game.getPungTiles(), 1);
    }

    public final boolean isFourConcealedPungs() {
        return concealedPungs() == 4;
    }

    public final boolean isThreeConcealedPungs() {
        return concealedPungs() == 3;
    }

    public final boolean isTwoConcealedPungs() {
        return concealedPungs() == 2;
    }

    public final boolean isFourKongs(int seat) {
        return markers(seat, -1) + markers(seat, -10) == 4;
    }

    public final boolean isThreeKongs(int seat) {
        return markers(seat, -1) + markers(seat, -10) == 3;
    }

    public final boolean isTwoConcealedKongs() {
        return markers(game.winnerSeat, -1) == 2;
    }

    public final boolean isConcealedKong() {
        return markers(game.winnerSeat, -1) == 1;
    }

    public final boolean isTwoMeldedKongs() {
        return markers(game.winnerSeat, -10) == 2;
    }

    public final int meldedKongCount() {
        return markers(game.winnerSeat, -10);
    }

    // ---- concealment, waits and the winning tile ----

    // 全求人: four exposed sets, won on a discard
    public final boolean isMeldedHand() {
        return !game.selfDrawn && exposedGroups() == 4;
    }

    // 不求人: nothing exposed, self-drawn
    public final boolean isFullyConcealed() {
        return game.selfDrawn && exposedGroups() == 0;
    }

    // 门前清: nothing exposed, won on a discard
    public final boolean isConcealedHand() {
        return !game.selfDrawn && exposedGroups() == 0;
    }

    // 单钓将: the only wait, on the pair
    public final boolean isSingleWait() {
        return game.winTiles[12] == winTile() && waitCount() == 1;
    }

    // 坎张: the only wait, in the middle of a concealed chow
    public final boolean isClosedWait() {
        for (int g = 0; g < 4; g++) {
            if (isConcealedGroup(g) && isChowGroup(g) && game.winTiles[3 * g + 1] == winTile()) {
                return waitCount() == 1;
            }
        }
        return false;
    }

    // 和绝张: the other three of the winning tile already shown in discards or exposed melds
    public final boolean isLastTile() {
        int t = winTile();
        // a won discard still lies in its discard list
        int n = game.selfDrawn ? 0 : -1;
        for (int s = 0; s < 2; s++) {
            n += game.countInColumn(s, t, 0, game.meldCount[s] - 1);
            for (int i = 0; i < game.meldCount[s]; i++) {
                if (game.hands[i][s] == -10 && game.hands[i + 1][s] == t) {
                    n += 2;
                }
            }
            for (int k = 1; k <= game.discards[0][s]; k++) {
                if (game.discards[k][s] == t) {
                    n++;
                }
            }
        }
        return n >= 3;
    }

    // 海底捞月: self-drawn with the wall down to the 10 tiles drawTileFromDeck leaves
    public final boolean isLastTileDraw() {
        return game.selfDrawn && game.deck[0] <= 10;
    }

    // 抢杠和: this game has no added-kong claim; taken as a win on a discard the discarder could
    // have added to its own exposed pung
    public final boolean isRobbingKong() {
        int d = 1 - game.winnerSeat;
        int t = game.testTile;
        if (game.selfDrawn) {
            return false;
        }
        for (int i = 0; i + 2 < game.meldCount[d]; i += 3) {
            if (game.hands[i][d] == t && game.hands[i + 1][d] == t && game.hands[i + 2][d] == t) {
                return true;
            }
        }
        return false;
    }

    // 无番和: nothing else scores (自摸 as calculateFan counts it)
    public final boolean isChickenHand() {
        int s = game.winnerSeat;
        return !(isBigFourWinds() || isBigThreeDragons() || isAllGreen() || isNineGates() || isFourKongs(s)
                || isAllTerminals() || isLittleFourWinds() || isLittleThreeDragons() || isAllHonors()
                || isFourConcealedPungs() || isPureTerminalChows() || isQuadrupleChow()
                || isFourPureShiftedPungs() || isFourPureShiftedChows() || isThreeKongs(s)
                || isAllTerminalsAndHonors() || isAllEvenPungs() || isFullFlush() || isPureTripleChow()
                || isPureShiftedPungs() || isUpperTiles() || isMiddleTiles() || isLowerTiles()
                || isPureStraight() || isThreeSuitedTerminalChows() || isPureShiftedChows() || isAllFives()
                || isTriplePung() || isThreeConcealedPungs() || isUpperFour() || isLowerFour()
                || isBigThreeWinds() || isMixedStraight() || isReversibleTiles() || isMixedTripleChow()
                || isMixedShiftedPungs() || isLastTileDraw() || isRobbingKong() || isAllPungs()
                || isHalfFlush() || isMixedShiftedChows() || isAllTypes() || isMeldedHand()
                || isTwoConcealedKongs() || isTwoDragonPungs() || isOutsideHand() || isFullyConcealed()
                || isTwoMeldedKongs() || isLastTile() || isDragonPung() || isConcealedHand() || isAllChows()
                || isTileHog() || isDoublePung() || isTwoConcealedPungs() || isConcealedKong()
                || isAllSimples() || pureDoubleChowFan() > 0 || mixedDoubleChowFan() > 0
                || isShortStraight() || twoTerminalChowsFan() > 0 || terminalPungFan() > 0
                || meldedKongCount() > 0 || isOneVoidedSuit() || isNoHonors() || isClosedWait()
                || isSingleWait() || game.selfDrawn && game.tileSeen[80]);
    }
}
