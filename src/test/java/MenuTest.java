/*
 * These tests boot PressM2 through Phone and walk its menu canvas by frame ticks and key presses,
 * checking the menu state number and the selection after each step. They cover the splash counting
 * up to the intro, the intro waiting for FIRE, the seven-item main menu wrapping at both ends,
 * three sub-screens returning to the menu, and the exit item ending the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import org.microemu.MIDletBridge;

public class MenuTest {

    @Test
    public void splashFillsInTwentyRepaintsThenTheIntroWaitsForFire() throws Exception {
        Phone phone = new Phone();
        // The count starts from the canvas's own frame after boot, so the test holds whatever
        // value construction left there.
        int frame = phone.midlet.menuCanvas.frame;
        while (phone.menuState() == 0) {
            phone.tick(1);
            frame += 5;
            if (phone.menuState() == 0) {
                // Checked only while still in state 0, because the tick that ends the splash may
                // move frame differently.
                assertEquals(frame, phone.midlet.menuCanvas.frame);
            }
        }
        // The tick that leaves state 0 still adds its 5 to the local count, so the splash ends on
        // the tick where that count reaches 100.
        assertEquals(100, frame);
        assertEquals(1, phone.menuState());
        // Thirty idle ticks leave the intro in state 1, so only FIRE moves it on.
        phone.tick(30);
        assertEquals(1, phone.menuState());
        phone.fire();
        assertEquals(2, phone.menuState());
        assertSame(phone.midlet.menuCanvas, phone.current());
    }

    @Test
    public void mainMenuWrapsOverItsSevenItems() throws Exception {
        Phone phone = new Phone().toMainMenu();
        phone.up(1);
        assertEquals(6, phone.midlet.menuCanvas.selection);
        phone.down(1);
        assertEquals(0, phone.midlet.menuCanvas.selection);
        // Eight steps down from item 0 over seven items wrap to 8 mod 7 = 1.
        phone.down(8);
        assertEquals(1, phone.midlet.menuCanvas.selection);
    }

    @Test
    public void instructionsTopScoreAndAboutReturnToTheMainMenu() throws Exception {
        Phone phone = new Phone().toMainMenu();
        for (int item : new int[] {1, 3, 5}) {
            phone.choose(item);
            // Items 1, 3 and 5 open states 11, 13 and 15, each ten above the item.
            assertEquals(10 + item, phone.menuState());
            phone.fire();
            assertEquals(2, phone.menuState());
            // Moving back up by the same count relies on the selection surviving the return, so
            // the next choose starts from item 0.
            phone.up(item);
        }
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone phone = new Phone().toMainMenu();
        phone.up(1);
        phone.fire();
        // Phone cancelled the frame timer, so the frame task runs by hand to let the exit take
        // effect.
        phone.midlet.frameTask.run();
        for (int i = 0; i < 500 && MIDletBridge.getCurrentMIDlet() == phone.midlet; i++) {
            Thread.sleep(10);
        }
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
