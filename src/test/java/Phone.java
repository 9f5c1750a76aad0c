import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Runs PressM2 in headless MicroEmulator and drives it tick by tick and key by key. */
class Phone {
    final PressM2 midlet;

    Phone(String rms) throws Exception {
        // rms is "memory" or "file", picking the kind of record store.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", rms, "PressM2"});
        midlet = (PressM2) MIDletBridge.getCurrentMIDlet();
        // The menu canvas appears asynchronously after start; wait up to 5 s.
        for (int i = 0; i < 500 && midlet.display.getCurrent() != midlet.menuCanvas; i++) {
            Thread.sleep(10);
        }
        // With the timer cancelled, only tick() advances frames, so tests can count them exactly.
        midlet.frameTimer.cancel();
        settle();
    }

    Phone() throws Exception {
        this("memory");
    }

    /**
     * Waits until the events queued so far are done, twice over: a repaint may change the screen,
     * and the change is queued in turn.
     */
    void settle() throws InterruptedException {
        for (int round = 0; round < 2; round++) {
            CountDownLatch done = new CountDownLatch(1);
            // callSerially runs after every event queued before it.
            midlet.display.callSerially(done::countDown);
            // Fail rather than hang when the queue never drains.
            if (!done.await(5, TimeUnit.SECONDS)) {
                throw new AssertionError("the event queue is stuck");
            }
            Displayable current = midlet.display.getCurrent();
            if (current instanceof Canvas) {
                ((Canvas) current).serviceRepaints();
            }
        }
    }

    void tick(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            midlet.frameTask.run();
            settle();
        }
    }

    DisplayAccess phone() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and releases a key, as the phone's keypad does. */
    void key(int keyCode) throws InterruptedException {
        phone().keyPressed(keyCode);
        phone().keyReleased(keyCode);
        settle();
    }

    void key(int keyCode, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            key(keyCode);
        }
    }

    /** Moves the menu selection down this many items, chooses it, and lets the next repaint act on it. */
    void choose(int down) throws InterruptedException {
        down(down);
        fire();
        // The menu acts on the choice only at its next frame.
        tick(1);
    }

    void fire() throws InterruptedException {
        // Maps the game action to this device's key code.
        key(midlet.menuCanvas.getKeyCode(Canvas.FIRE));
    }

    void down(int times) throws InterruptedException {
        key(midlet.menuCanvas.getKeyCode(Canvas.DOWN), times);
    }

    void up(int times) throws InterruptedException {
        key(midlet.menuCanvas.getKeyCode(Canvas.UP), times);
    }

    Displayable current() {
        return midlet.display.getCurrent();
    }

    int menuState() {
        return midlet.menuCanvas.state;
    }

    /** Chooses the command with this label on the current screen, as its soft key does. */
    void command(String label) throws InterruptedException {
        for (Object ui : phone().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            // Labels must match exactly.
            if (command.getLabel().equals(label)) {
                phone().commandAction(command, current());
                settle();
                return;
            }
        }
        throw new AssertionError(current() + " offers no " + label);
    }

    /** From the splash to the intro. */
    Phone toIntro() throws InterruptedException {
        while (menuState() == 0) {
            tick(1);
        }
        return this;
    }

    Phone toMainMenu() throws InterruptedException {
        toIntro().fire();
        return this;
    }

    /** Main menu, Start Game, the story, the level list, and the level at this place of the list. */
    Phone startLevel(int listPlace) throws InterruptedException {
        // Start Game opens the story (state 10); the second FIRE opens the level list.
        fire();
        fire();
        down(listPlace);
        fire();
        // The level starts on the next frame.
        tick(1);
        return this;
    }

    /** One dart: the aim sweeps the given number of columns and rows, FIRE fixes each, then the throw runs. */
    void dart(int column, int row) throws InterruptedException {
        tick(column);
        fire();
        tick(row);
        fire();
        // 70 ticks let the throw run out before the next dart.
        tick(70);
    }

    void level(int column, int row) throws InterruptedException {
        // A level is 20 darts.
        for (int i = 0; i < 20; i++) {
            dart(column, row);
        }
    }

    /** Plays the practice level with every dart at one cell and, when it fails, goes on to the submission prompt. */
    Phone toSubmissionPrompt(int column, int row) throws InterruptedException {
        startLevel(0).level(column, row);
        // 30 ticks carry the game over to the scoreboard, and FIRE goes on to the prompt.
        tick(30);
        fire();
        return this;
    }

    TextField field(int index) {
        return (TextField) ((Form) current()).get(index);
    }
}
