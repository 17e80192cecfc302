/*
 * Sets the stored payment count to 2 and starts a game, which must open the game scene on state
 * 19. FIRE there tries a payment, which the SMS API refuses.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static unnamed.Host.*;

import org.junit.Before;
import org.junit.Test;

/** Start game (entry 0) with fewer than three payments: the payment notice, refused by the stand-in. */
public class PaymentTest {
    private GameCanvas canvas;

    @Before
    public void startHost() throws Exception {
        canvas = start();
        reset();
    }

    @Test
    public void aRefusedPaymentKeepsTheNoticeAndBackReturnsToTheMenu() {
        store(() -> RmsStore.paidCount = 2);
        keys(FIRE);
        assertSame(canvas.gameScene, canvas.current);
        assertEquals(19, canvas.gameScene.state);
        keys(FIRE);
        // A payment result of -2 marks the refused send, and the scene must still show state 19.
        waitFor(() -> MahjongGame.paymentResult == -2 && canvas.gameScene.state == 19);
        reload();
        // Reading the store again shows the count stayed at 2, so nothing was booked.
        assertEquals(2, RmsStore.paidCount);
        keys(SOFT_RIGHT);
        assertSame(canvas.menuScene, canvas.current);
        assertEquals(1, canvas.menuScene.state);
    }
}
