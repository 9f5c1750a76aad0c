/*
 * These tests cover the jobs that reach the score server: fetching the global scorecard,
 * submitting a score, retrying a failed send, and cancelling one. Before each test the JVM's HTTP
 * proxy is pointed at a free loopback port. A test starts the server process on that port only
 * when it wants one; otherwise the game's requests are refused there. The static get helper sends
 * requests through the same proxy to seed scores. Ticks after each network step give the game's
 * background request time to finish before the screen is checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs that reach the score server, here its stand-in stubs/ScoreServer.java on a loopback port. */
public class NetworkTest {
    static final String SERVER = "http://www.kestrelapps.example/backend/";
    int port;
    Process server;

    @BeforeClass
    public static void keepTheFileRecordStoreApart() throws Exception {
        // Set once for the class, so whatever the run writes under user.home lands in a fresh
        // temporary directory.
        System.setProperty("user.home", Files.createTempDirectory("press5").toString());
    }

    /** Points the phone's HTTP at a free loopback port, where nothing listens yet. */
    @Before
    public void proxy() throws Exception {
        // Port 0 lets the system pick a free port; the socket closes at once so the server process
        // can bind it later.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // With these proxy settings the fixed server URL, the game's and the helper's alike, is
        // sent to the loopback port rather than to its own host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    void startServer() throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "" + port)
                .redirectErrorStream(true).start();
        // Blocks until the server prints its first line, which it does after it starts listening,
        // so later requests do not race the bind. Stderr is merged, so an error line also
        // unblocks.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }

    @After
    public void stopServer() {
        // A test that never starts the server leaves this null, since each test runs on a fresh
        // instance.
        if (server != null) {
            server.destroy();
        }
    }

    static void get(String request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + request).openConnection();
        assertEquals(200, connection.getResponseCode());
    }

    static String text(Form form) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            // Each item is cast to StringItem; a form holding any other kind of item would throw
            // here.
            text.append(((StringItem) form.get(i)).getText());
        }
        return text.toString();
    }

    /** Main menu, Global Scorecard, then * on its notice. */
    static void openGlobalScorecard(Phone phone) throws Exception {
        // Item 4 is the Global Scorecard notice, state 14.
        phone.choose(4);
        assertEquals(14, phone.menuState());
        phone.key(Canvas.KEY_STAR);
        assertSame(phone.midlet.globalScoreForm, phone.current());
        // One tick shows the wait text; nine more give the fetch time to finish or fail.
        phone.tick(1);
        assertEquals("Please wait while retrieving online scores...", text(phone.midlet.globalScoreForm));
        phone.tick(9);
    }

    @Test
    public void globalScorecardListsTheServersBestScores() throws Exception {
        startServer();
        get("scoresubmission.asp?game=Press5&name=Bob&score=90&series=M2&email=&country=");
        get("scoresubmission.asp?game=Press5&name=Ann&score=300&series=M2&email=&country=");
        Phone phone = new Phone().toMainMenu();
        openGlobalScorecard(phone);
        // Ann is listed first although Bob was sent first, because the server orders by score,
        // highest first.
        assertEquals("Top 10 scores\n1. Ann - 300\n2. Bob - 90\n", text(phone.midlet.globalScoreForm));
        phone.command("Back");
        assertSame(phone.midlet.menuCanvas, phone.current());
        assertEquals(2, phone.menuState());
    }

    @Test
    public void globalScorecardWithoutServerShowsTheErrorThenTheMainMenu() throws Exception {
        Phone phone = new Phone().toMainMenu();
        openGlobalScorecard(phone);
        // With nothing listening, the fetch fails and an Alert replaces the form; the loop then
        // waits up to five seconds for the main menu to return.
        assertTrue(phone.current() instanceof Alert);
        for (int i = 0; i < 100 && phone.current() != phone.midlet.menuCanvas; i++) {
            Thread.sleep(50);
        }
        assertSame(phone.midlet.menuCanvas, phone.current());
        assertEquals(2, phone.menuState());
    }

    @Test
    public void submittedScoreIsListedByTheNextGlobalScorecard() throws Exception {
        startServer();
        // The first phone only boots the emulator with file storage, so ScoreStore can write the
        // record the second phone reads.
        new Phone("file");
        ScoreStore saved = new ScoreStore();
        saved.label = "Ann Lee::ann@mail.example::DE::";
        saved.save();
        // The practice level with every dart at column 3, row 3 ends on a total of 180.
        Phone phone = new Phone("file").toMainMenu().toSubmissionPrompt(3, 3);
        phone.key(Canvas.KEY_STAR);
        assertSame(phone.midlet.nameEntryForm, phone.current());
        // The saved label splits on its double colons into name, email and country, which prefill
        // the three fields.
        assertEquals("Ann Lee", phone.field(0).getString());
        assertEquals("ann@mail.example", phone.field(1).getString());
        assertEquals("DE", phone.field(2).getString());
        phone.command("OK");
        assertSame(phone.midlet.submitScoreForm, phone.current());
        assertEquals("Name: Ann Lee\nEmail: ann@mail.example\nContrystr: DE\nScore: 180\n",
                text(phone.midlet.submitScoreForm));
        phone.command("OK");
        phone.tick(10);
        assertSame(phone.midlet.menuCanvas, phone.current());
        assertEquals(2, phone.menuState());
        openGlobalScorecard(phone);
        // The server stored the name with its space turned into an underscore.
        assertEquals("Top 10 scores\n1. Ann_Lee - 180\n", text(phone.midlet.globalScoreForm));
    }

    @Test
    public void failedSubmissionOffersTryAgainWhichSendsAgain() throws Exception {
        // No server is running yet, so the sends after the two OKs fail.
        Phone phone = new Phone().toMainMenu().toSubmissionPrompt(3, 3);
        phone.key(Canvas.KEY_STAR);
        phone.field(0).setString("Cy");
        phone.command("OK");
        phone.command("OK");
        phone.tick(10);
        assertSame(phone.midlet.submitScoreForm, phone.current());
        assertEquals("Connection Failed\n", text(phone.midlet.submitScoreForm));
        startServer();
        // The server starts only after the failure, so Cy's 180 appearing in the list proves Try
        // Again sent the same data again.
        phone.command("Try Again");
        phone.tick(10);
        assertSame(phone.midlet.menuCanvas, phone.current());
        openGlobalScorecard(phone);
        assertEquals("Top 10 scores\n1. Cy - 180\n", text(phone.midlet.globalScoreForm));
    }

    @Test
    public void cancelledSubmissionSendsNothing() throws Exception {
        startServer();
        Phone phone = new Phone().toMainMenu().toSubmissionPrompt(3, 3);
        phone.key(Canvas.KEY_STAR);
        phone.field(0).setString("Di");
        phone.command("OK");
        phone.command("Cancel");
        assertSame(phone.midlet.menuCanvas, phone.current());
        assertEquals(2, phone.menuState());
        get("scoresubmission.asp?game=Press5&name=Ed&score=1&series=M2&email=&country=");
        openGlobalScorecard(phone);
        // Ed's entry alone is listed, which shows Di's cancelled score never reached the server.
        assertEquals("Top 10 scores\n1. Ed - 1\n", text(phone.midlet.globalScoreForm));
    }
}
