/*
 * These tests check ScoreStore's record: a full save read back, a damaged record that keeps what
 * parsed and falls back to defaults for the rest, and a new total placed into the five high scores
 * through the name entry form. Each test boots a Phone first, so the record store calls run inside
 * the emulator.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ScoreStoreTest {

    @Test
    public void aSaveIsReadBackWhole() throws Exception {
        new Phone();
        ScoreStore saved = new ScoreStore();
        saved.names = new String[] {"Ann", "Bob", "Cy", "Di", "Ed"};
        saved.scores = new int[] {90, 70, 50, 30, 10};
        saved.label = "Ann::ann@mail.example::DE::";
        saved.level = 3;
        saved.save();
        ScoreStore read = new ScoreStore();
        assertArrayEquals(saved.names, read.names);
        assertArrayEquals(saved.scores, read.scores);
        assertEquals(saved.label, read.label);
        assertEquals(3, read.level);
    }

    @Test
    public void aDamagedRecordKeepsWhatParsedAndTheDefaults() throws Exception {
        new Phone();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The record is a single UTF string, written in the same stream form a save produces but
        // with its content mangled.
        new DataOutputStream(bytes).writeUTF("Ann@50/Bob*x~Cy^7");
        RecordStore store = RecordStore.openRecordStore("Press5", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        ScoreStore read = new ScoreStore();
        // Parsing keeps the names Ann and Bob and Ann's score of 50. Bob's unreadable score and
        // every later field fall back to defaults: names C, D and E, scores of 0, the label
        // "::::::" and level 0.
        assertArrayEquals(new String[] {"Ann", "Bob", "C", "D", "E"}, read.names);
        assertArrayEquals(new int[] {50, 0, 0, 0, 0}, read.scores);
        assertEquals("::::::", read.label);
        assertEquals(0, read.level);
    }

    @Test
    public void nameEntryPutsABeatingScoreIntoTheFiveInOrder() throws Exception {
        Phone phone = new Phone().toMainMenu();
        phone.midlet.highScores.names = new String[] {"P", "Q", "R", "S", "T"};
        phone.midlet.highScores.scores = new int[] {300, 200, 100, 50, 10};
        // Every dart at column 3, row 3 gives a total of 180.
        phone.toSubmissionPrompt(3, 3);
        assertEquals(180, phone.midlet.gameCanvas.totalScore);
        // Pound opens name entry here because 180 beats a listed score; with a total of 0,
        // PlayTest's failed level goes straight to the main menu.
        phone.key(Canvas.KEY_POUND);
        assertSame(phone.midlet.nameEntryForm, phone.current());
        phone.command("OK");
        // OK with an empty name keeps the form open.
        assertSame(phone.midlet.nameEntryForm, phone.current());
        phone.field(0).setString("Ann");
        phone.command("OK");
        assertSame(phone.midlet.menuCanvas, phone.current());
        assertEquals(2, phone.menuState());
        ScoreStore read = new ScoreStore();
        assertArrayEquals(new String[] {"P", "Q", "Ann", "R", "S"}, read.names);
        // 180 falls between 200 and 100, so it goes in third: R and S move down one place and T,
        // the lowest, drops out.
        assertArrayEquals(new int[] {300, 200, 180, 100, 50}, read.scores);
        // The label stores the entered name followed by the empty email and country fields.
        assertEquals("Ann::::::", read.label);
    }
}
