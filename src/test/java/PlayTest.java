/*
 * These tests play the game on PressM2's game canvas through Phone. They cover the story pages and
 * the level list, dart scoring and the celebrity bonus, passing and failing a level, pause and
 * resume by the pound key and by the MIDlet lifecycle, the star key's continue menu, the
 * number-key aliases for the joystick, and the sound toggle. Phone.dart(column, row) aims by tick
 * count: the aim moves one column per tick until FIRE fixes it, then one row per tick until FIRE
 * again. The unlocked level count is set directly on highScores where a test needs more than one
 * level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PlayTest {

    @Test
    public void storyTurnsItsPageAndTheLevelListWrapsOverUnlockedLevels() throws Exception {
        Phone phone = new Phone().toMainMenu();
        // Setting the unlocked level to 2 gives the list three entries, 0 to 2, so UP from 0 wraps
        // to 2.
        phone.midlet.highScores.level = 2;
        phone.fire();
        assertEquals(10, phone.menuState());
        phone.down(1);
        assertEquals(1, phone.midlet.menuCanvas.page);
        phone.up(1);
        assertEquals(0, phone.midlet.menuCanvas.page);
        phone.fire();
        // FIRE on the story leaves state 10 for the level list, state 20.
        assertEquals(20, phone.menuState());
        phone.up(1);
        assertEquals(2, phone.midlet.menuCanvas.levelIndex);
        phone.down(1);
        assertEquals(0, phone.midlet.menuCanvas.levelIndex);
        phone.choose(1);
        assertSame(phone.midlet.gameCanvas, phone.current());
        assertEquals(99, phone.midlet.gameCanvas.gridTable.length);
        assertEquals(50, phone.midlet.gameCanvas.gridTable[4]);
    }

    @Test
    public void aDartScoresTheCellUnderTheAim() throws Exception {
        Phone phone = new Phone().toMainMenu().startLevel(0);
        PressM2.GameScreen game = phone.midlet.gameCanvas;
        // Four columns and three rows land on a cell worth 12, with no bonus.
        phone.dart(4, 3);
        assertEquals(12, game.dartboardScore);
        assertEquals(0, game.celebBonus);
        phone.dart(1, 3);
        // The score accumulates over darts (twenty at column 6, row 3 reach 800), so the cell at
        // column 1, row 3 adds nothing.
        assertEquals(12, game.dartboardScore);
    }

    @Test
    public void aCelebrityCellScoresTheRestAndABonusOfFifty() throws Exception {
        Phone phone = new Phone().toMainMenu();
        phone.midlet.highScores.level = 1;
        phone.startLevel(1);
        PressM2.GameScreen game = phone.midlet.gameCanvas;
        // In level 1 this cell gives 5 on the board plus the 50 bonus: a level score of 5 + 50 =
        // 55, also the total, since this is the first level played.
        phone.dart(5, 2);
        assertEquals(5, game.dartboardScore);
        assertEquals(50, game.celebBonus);
        assertEquals(55, game.levelScore);
        assertEquals(55, game.totalScore);
    }

    @Test
    public void aPassedLevelDrawsTheScoreboardThenStartsAndSavesTheNext() throws Exception {
        Phone phone = new Phone().toMainMenu().startLevel(0);
        phone.level(6, 3);
        // 800 over twenty darts is 40 a dart, enough to pass; the menu canvas then shows the
        // scoreboard, state 22.
        assertEquals(800, phone.midlet.gameCanvas.dartboardScore);
        assertSame(phone.midlet.menuCanvas, phone.current());
        assertEquals(22, phone.menuState());
        // Painting onto an off-screen 176 by 208 image runs the scoreboard's drawing code without
        // going through the display.
        phone.midlet.menuCanvas.paint(Image.createImage(176, 208).getGraphics());
        phone.fire();
        phone.tick(1);
        assertSame(phone.midlet.gameCanvas, phone.current());
        assertEquals(1, phone.midlet.menuCanvas.levelIndex);
        // A fresh ScoreStore reads level 1 back, so passing the level saved the unlocked level.
        assertEquals(1, new ScoreStore().level);
    }

    @Test
    public void aFailedLevelEndsInGameOverScoreboardAndSubmissionPrompt() throws Exception {
        Phone phone = new Phone().toMainMenu().startLevel(0);
        phone.level(0, 0);
        assertTrue(phone.midlet.gameCanvas.gameFinished);
        assertSame(phone.midlet.gameCanvas, phone.current());
        // After a fail the game screen stays for thirty ticks before the scoreboard appears.
        phone.tick(30);
        assertSame(phone.midlet.menuCanvas, phone.current());
        assertEquals(22, phone.menuState());
        phone.fire();
        assertEquals(23, phone.menuState());
        // a total of 0 beats none of the five: No goes straight to the main menu
        phone.key(Canvas.KEY_POUND);
        assertEquals(2, phone.menuState());
        assertSame(phone.midlet.menuCanvas, phone.current());
        assertEquals("Play Again", phone.midlet.menuCanvas.mainMenuItems[0]);
        phone.startLevel(0);
        phone.tick(1);
        // The tick inside startLevel switches to the game and one more moves the aim to column 1,
        // as in a new level, so no aim position carries over from the failed game.
        assertEquals(1, phone.midlet.gameCanvas.gridColumn);
    }

    @Test
    public void poundPausesAndResumes() throws Exception {
        Phone phone = new Phone().toMainMenu().startLevel(0);
        PressM2.GameScreen game = phone.midlet.gameCanvas;
        phone.tick(2);
        phone.key(Canvas.KEY_POUND);
        phone.tick(5);
        // After two ticks the aim is at column 2; five ticks while paused leave it there, and one
        // tick after resuming moves it to 3.
        assertEquals(2, game.gridColumn);
        phone.key(Canvas.KEY_POUND);
        phone.tick(1);
        assertEquals(3, game.gridColumn);
    }

    @Test
    public void aResumeAfterPauseAppGoesOnWithTheRound() throws Exception {
        Phone phone = new Phone().toMainMenu().startLevel(0);
        PressM2.GameScreen game = phone.midlet.gameCanvas;
        phone.dart(4, 3);
        phone.tick(2);
        MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet);
        // The pause and resume come through the MIDlet lifecycle, not a key.
        access.pauseApp();
        access.startApp();
        phone.settle();
        assertSame(game, phone.current());
        phone.tick(1);
        assertEquals(3, game.gridColumn);
        // The aim goes on from where it stopped and the first dart's 12 is kept.
        assertEquals(12, game.dartboardScore);
    }

    @Test
    public void starLeavesToTheContinueMenu() throws Exception {
        Phone phone = new Phone().toMainMenu().startLevel(0);
        PressM2.GameScreen game = phone.midlet.gameCanvas;
        phone.dart(4, 3);
        phone.tick(2);
        phone.key(Canvas.KEY_STAR);
        assertSame(phone.midlet.menuCanvas, phone.current());
        assertEquals(3, phone.menuState());
        phone.up(1);
        // UP from 0 wraps to 3, so the continue menu has four items; item 0 resumes the round.
        assertEquals(3, phone.midlet.menuCanvas.selection);
        phone.down(1);
        phone.fire();
        phone.tick(2);
        assertSame(game, phone.current());
        assertFalse(game.paused);
        assertEquals(12, game.dartboardScore);
        // Resuming keeps the score and the aim, which stands at column 2 after two ticks.
        assertEquals(2, game.gridColumn);

        phone.key(Canvas.KEY_STAR);
        phone.choose(1);
        // Continue item 1 starts over at the story, state 10.
        assertEquals(10, phone.menuState());
        assertSame(phone.midlet.menuCanvas, phone.current());

        phone.fire();
        phone.fire();
        phone.tick(2);
        // Two FIREs pass the story and pick level 0; the new game resets the total and the aim.
        assertEquals(1, game.gridColumn);
        assertEquals(0, game.totalScore);
        phone.key(Canvas.KEY_STAR);
        phone.choose(2);
        // Continue item 2 returns to the main menu.
        assertEquals(2, phone.menuState());
    }

    @Test
    public void numberKeysActAsTheirJoystickTwins() throws Exception {
        Phone phone = new Phone().toIntro();
        // NUM5 acts as FIRE, NUM8 as DOWN and NUM2 as UP.
        phone.key(Canvas.KEY_NUM5);
        assertEquals(2, phone.menuState());
        phone.key(Canvas.KEY_NUM8);
        assertEquals(1, phone.midlet.menuCanvas.selection);
        phone.key(Canvas.KEY_NUM2);
        assertEquals(0, phone.midlet.menuCanvas.selection);
        phone.startLevel(0);
        phone.tick(4);
        phone.key(Canvas.KEY_NUM5);
        assertEquals(2, phone.midlet.gameCanvas.moveState);
        phone.tick(3);
        phone.key(Canvas.KEY_NUM5);
        phone.tick(70);
        // Aiming with NUM5 after four and three ticks matches dart(4, 3) and scores the same 12.
        assertEquals(12, phone.midlet.gameCanvas.dartboardScore);
    }

    @Test
    public void soundItemSwitchesTheThrowSoundOffAndOn() throws Exception {
        Phone phone = new Phone().toMainMenu();
        // Main menu item 2 toggles sound, and its label shows the new setting.
        phone.choose(2);
        assertEquals("Sound OFF", phone.midlet.menuCanvas.mainMenuItems[2]);
        phone.up(2);
        phone.startLevel(0);
        phone.dart(0, 0);
        // With sound off, the throw leaves the game's player not started.
        assertNotEquals(Player.STARTED, phone.midlet.gameMusic.getState());
        phone.key(Canvas.KEY_STAR);
        // The first choose takes continue item 2 back to the main menu; the second toggles sound
        // on again.
        phone.choose(2);
        phone.choose(2);
        assertEquals("Sound ON", phone.midlet.menuCanvas.mainMenuItems[2]);
        phone.up(2);
        phone.fire();
        phone.tick(2);
        phone.dart(0, 0);
        assertEquals(Player.STARTED, phone.midlet.gameMusic.getState());
    }
}
