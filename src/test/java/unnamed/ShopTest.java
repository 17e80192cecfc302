/*
 * Buys items with key presses in the shop, state 16, and checks balances and counts by reading the
 * record store back after each purchase. The last test writes all twelve stored fields and reads
 * them back, and it checks that an empty or absent store gives zeros and null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.*;

import org.junit.Before;
import org.junit.Test;

/** The item shop (main menu entry 1) and the record store it keeps its balance and counts in. */
public class ShopTest {
    private GameCanvas canvas;

    @Before
    public void startHost() throws Exception {
        canvas = start();
        reset();
        MenuScene.selectedItem = 0; // the selection is kept across visits to the shop
    }

    /** Reads the store again after wiping the fields the shop changes. */
    private static void readAgain() {
        // Each field is set to -1 first, so an assertion can only pass if reload overwrote it.
        RmsStore.points = -1;
        RmsStore.patternItemCount = -1;
        RmsStore.swapItemCount = -1;
        RmsStore.doubleItemCount = -1;
        reload();
    }

    @Test
    public void purchaseRaisesTheCountAndLowersTheStoredBalance() {
        store(() -> RmsStore.points = 500);
        keys(DOWN, FIRE);
        assertEquals(16, canvas.menuScene.state);
        keys(FIRE); // pattern item, 200
        readAgain();
        assertEquals(1, RmsStore.patternItemCount);
        assertEquals(300, RmsStore.points);
        // The first message slot holds the result text shown for the purchase.
        assertEquals("购买成功", MenuScene.messages[0]);
        waitFor(() -> canvas.menuScene.step > 30); // the shop and its message are drawn
        keys(SOFT_RIGHT);
        assertEquals(1, canvas.menuScene.state);
    }

    @Test
    public void pricesAreComparedWithTheBalanceInclusively() {
        store(() -> RmsStore.points = 349);
        // The shop opens on the pattern item and LEFT reaches the double item: 349 - 250 leaves
        // 99.
        keys(DOWN, FIRE, LEFT, FIRE); // double item, 250: the balance covers it
        // 99 is less than the swap item's 150, so this purchase is refused and the balance is
        // kept.
        keys(RIGHT, RIGHT, FIRE); // swap item, 150: 99 left, not enough
        readAgain();
        assertEquals(1, RmsStore.doubleItemCount);
        assertEquals(0, RmsStore.swapItemCount);
        assertEquals(99, RmsStore.points);
        assertEquals("积分不足", MenuScene.messages[0]);
        // A balance of exactly 150 buys the 150 item and leaves 0, so the price check includes
        // equality.
        store(() -> RmsStore.points = 150);
        keys(FIRE);
        readAgain();
        assertEquals(1, RmsStore.swapItemCount);
        assertEquals(0, RmsStore.points);
    }

    @Test
    public void everyFieldSurvivesTheStoreAndNothingStoredReadsAsZero() {
        // After reset nothing is stored, and the four wiped fields must read back as zero.
        readAgain();
        assertEquals(0, RmsStore.points + RmsStore.patternItemCount + RmsStore.swapItemCount
                + RmsStore.doubleItemCount);
        store(() -> {
            RmsStore.points = 1;
            RmsStore.nextPicture = 2;
            RmsStore.viewCount = 3;
            RmsStore.resetCount = 4;
            RmsStore.resetMonth = 5;
            RmsStore.paidCount = 6;
            RmsStore.dealCount = 7;
            RmsStore.bestScore = 8;
            RmsStore.patternItemCount = 9;
            RmsStore.swapItemCount = 10;
            RmsStore.shadowHandItemCount = 11;
            RmsStore.doubleItemCount = 12;
        });
        // These fields are zeroed by hand because readAgain leaves them alone, so the values
        // checked later must come from the store.
        RmsStore.nextPicture = RmsStore.viewCount = RmsStore.resetCount = RmsStore.resetMonth = 0;
        RmsStore.paidCount = 0;
        RmsStore.dealCount = RmsStore.bestScore = RmsStore.shadowHandItemCount = 0;
        readAgain();
        RmsStore.closeStore(); // a second close in a row is allowed
        // The fields are listed in the order they were written, so the field at position i must
        // hold i + 1.
        int[] read = {RmsStore.points, RmsStore.nextPicture, RmsStore.viewCount, RmsStore.resetCount,
            RmsStore.resetMonth, RmsStore.paidCount, RmsStore.dealCount, RmsStore.bestScore,
            RmsStore.patternItemCount, RmsStore.swapItemCount, RmsStore.shadowHandItemCount,
            RmsStore.doubleItemCount};
        for (int i = 0; i < read.length; i++) {
            assertEquals(i + 1, read[i]);
        }
        // Reading a record store that does not exist yields null.
        assertTrue(RecordStoreUtil.readRecord("NoSuchStore") == null);
    }
}
