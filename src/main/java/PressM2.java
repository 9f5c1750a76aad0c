/*
 * Runs a timer-driven dart-throwing game on a MIDP handset, with menus, level selection, a local
 * top-five table, and score submission and retrieval over HTTP. One Timer fires FrameTask every 30
 * ms, and FrameTask.state decides which screen gets that tick: the menu canvas repaints, the game
 * canvas moves the aim and animates the throw, or one of the two network forms counts down to its
 * request. The screens steer each other by writing shared fields such as menuCanvas.state,
 * frameTask.state, levelIndex and totalScore, and most switches set frameTask.state together with
 * display.setCurrent so that ticks reach the screen in view. Whenever control passes between the
 * menu and game canvases, the one being left drops its image references and the other loads its
 * own.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class PressM2
        extends MIDlet {
    /**
     * The one task the timer drives; its state field is the only routing of ticks. A
     * java.util.TimerTask may be scheduled only once, and the display.getCurrent() guard in
     * startApp keeps a resume from scheduling it again.
     */
    FrameTask frameTask = new FrameTask();
    /**
     * Its single background thread runs every tick, including the blocking HTTP calls started from
     * the form ticks, so no timer-driven screen advances while a request is in progress.
     */
    Timer frameTimer;

    /**
     * Built during field initialisation, before the constructor body runs, so its menu images are
     * already loaded when startApp first shows it.
     */
    MenuScreen menuCanvas = new MenuScreen();
    Display display;
    /**
     * Holds the stored top-five names and scores, the highest unlocked level and the saved player
     * label, and writes them with save().
     */
    ScoreStore highScores;
    GlobalScoreForm globalScoreForm;
    /**
     * Its constructor loads no images; they come from loadImages when a level starts (menu state
     * 34) or when an interrupted round is resumed (menu state 10).
     */
    GameScreen gameCanvas;
    NameEntryForm nameEntryForm;
    SubmitScoreForm submitScoreForm;

    /**
     * Each player is created from a bundled MIDI resource. If creation fails the field stays null,
     * and every later start or stop sits in a try block that swallows the exception, so the game
     * then runs without music.
     */
    Player gameMusic;
    Player introMusic;

    public PressM2() {

        // Full-screen mode hands the paint code the whole display, which it draws with fixed
        // coordinates centred on x 88.
        menuCanvas.setFullScreenMode(true);
        frameTimer = new Timer(); //For cyclic control calls
        highScores = new ScoreStore();
        globalScoreForm = new GlobalScoreForm();
        gameCanvas = new GameScreen();
        gameCanvas.setFullScreenMode(true);
        // Must come after highScores is assigned: NameEntryForm's constructor reads
        // highScores.label to prefill its fields and would hit a null reference otherwise.
        nameEntryForm = new NameEntryForm();
        submitScoreForm = new SubmitScoreForm();

        display = Display.getDisplay(this); //For all styuff related to display.
        try {

            gameMusic = Manager.createPlayer(getClass().
                                             getResourceAsStream(
                            "/dart.mid"), "audio/midi");
            // realize() moves the player to its REALIZED state now, so the first start() during
            // play has less work left to do.
            gameMusic.realize();

            introMusic = Manager.createPlayer(getClass().
                                              getResourceAsStream(
                            "/press5_intro.mid"), "audio/midi");
            introMusic.realize();

        }
        catch (IOException ex) {
            // Failures here are only logged, for both I/O and media errors, and any player not yet
            // created stays null.
            System.out.println("" + ex);
        }
        catch (MediaException ex) {
            ex.printStackTrace();
        }
    }

    public void startApp() {
        // Ticks every 30 ms, starting immediately. Every timing in the screens counts these ticks.
        // Only the first start does this: on a resume after pauseApp() the timer still runs and
        // the display still holds the screen that was left.
        if (display.getCurrent() == null) {
            frameTimer.schedule(frameTask, 0, 30);
            display.setCurrent(menuCanvas);
        }

    }

    /**
     * Empty: the timer keeps firing while paused, and the guard in startApp keeps a resume from
     * scheduling the task a second time.
     */
    public void pauseApp() {
    }

    /**
     * Nothing is released here; menu state 16 calls this just before notifyDestroyed().
     */
    public void destroyApp(boolean b) {
    }

    /**
     * A timertask that controls periodic calls to game functions etc depending on state.
     */

    final class FrameTask
            extends TimerTask {
        /**
         * 0 repaints the menu, 1 drives the game, 2 drives the global-score form and 3 the
         * submission form; any other value makes run() do nothing. It starts at 0, which matches
         * the menu being shown first.
         */
        int state;

        /**
         * A public method which is invoked periodically by timer.
         */

        public final void run() {
            // Runs on the timer thread, while key and command handlers run on the UI event thread,
            // and both sides change the same screen fields.
            switch (state) {
                case 0:
                    menuCanvas.requestRepaint();
                    break;
                case 1:

                    gameCanvas.tick();
                    break;
                case 2:
                    globalScoreForm.tick();
                    break;
                case 3:
                    submitScoreForm.tick();
                    break;

            }
        }
    }

    /**
     * A canvas for displaying pages and handling user input in appropriate contexts.
     */

    final class MenuScreen
            extends GameCanvas {
        /**
         * Holds the state of the present MenuScreen.
         * Having a value of 0 causes the splash logo to be drawn.
         * Having a value of 1 causes the intro with the PESS logo i.e., <b>Please press 5</b> message
         * to be drawn.
         * Having a value of 2 causes the main menu to be drawn.<br>
         * <b>10+menu selection</b> (from mainMenuItems array) for main menu option i.e., whose state is 2.
         * Having a value of 20 causes the level selection menu to be drawn.
         * Having a value of 30+menu selection (from continueMenuItems array) for continue screen.
         */
        int state;
        /**
         * Shared animation counter: the splash adds 5 per paint up to 100, the intro face cycle
         * counts 0 to 19, and the story screen's face cycle counts 0 to 31. Only the splash resets
         * it when it finishes, so the story cycle starts from wherever the intro left it.
         */
        int frame;
        /**
         * Highlighted row: an index into mainMenuItems in state 2 and into continueMenuItems in
         * state 3. advance() turns it into the next state by adding 10 or 30.
         */
        int selection;
        /**
         * 0 means sound on. Only the throw in GameScreen.keyPressed checks it before starting
         * gameMusic; the intro music starts regardless of it.
         */
        int soundOff;
        /**
         * Current level, 0 to 5. It indexes celebNames and dartIcons, picks the grid table and
         * celebrity images in resetGame, and raises the pass mark in GameScreen.tick. The keys
         * keep it between 0 and highScores.level, and advance() raises it after a passed level.
         */
        int levelIndex;
        /**
         * <b>0</b> for first page.<br>
         * <b>1</b> for second page.
         */
        int page;
        /**
         * Menu artwork, loaded together by loadImages and dropped by releaseImages when the game
         * starts; logoImage is the one field here that releaseImages leaves set.
         */
        Image arrowImage, logoImage, buttonImage,
                face2Image, face3Image, face4Image, face1Image,
                tvImage, splashLogoImage, logo1Image, pessImage,
                menuSelectedImage, menuPlainImage, introImage,
                startGameImage;
        /**
         * Has string resources for main menu.
         */
        String[] mainMenuItems = new String[] {
                                 "Start Game", "Instructions", "Sound ON",
                                 "Top Score", "Global Scorecard",
                                 "About Kestrel Apps", "Exit"};
        /**
         * Notes drawn on the global scorecard screen (state 14) before the player chooses whether
         * to fetch.
         */
        String[] retrievalNotes = new String[] {
                                  "Retrieval of Global",
                                  "Scorecard will depend", "on carrier networks",
                                  "and handset compatibility"};
        String[] aboutLines = new String[] {
                              "Did you know that Fugu", "is a fatal delicacy?",
                              "Now experience the same", "heart pounding but yet",
                              "deliciously prepared", "menu of games @",
                              "www.kestrelapps.example.", "What r u waiting for?",
                              "Get Hooked!"};
        /**
         * Text for the submission question (state 23), which keyReleased answers with Yes or No.
         */
        String[] submitLines = new String[] {
                               "Submit your score to",
                               "compete with gamers",
                               "all round the globe.",
                               "(This feature will",
                               "depend on carrier ",
                               "networks and handset",
                               "compatibility.)"};
        /**
         * Rows of the continue menu (state 3). advance() maps row n to state 30 + n, so the order
         * here must match paint cases 30 to 33.
         */
        String[] continueMenuItems = new String[] {
                                     "Continue Game", "New Game",
                                     "Main menu", "Exit"};

        /**
         * Has celbrity names.
         */
        String[] celebNames = new String[] {
                              "Practice", "BitMe Spurs", "Tom Screws",
                              "Milkin Jakson", "Paris Shilton", "Simon Grovel"};

        /**
         * Has celbrity story lines.
         */
        String[] startGameLines = new String[] {
                                  "Live on ZNN. The reality show",
                                  "everyone is waiting for. Your",
                                  "favorite celebrities, can they",
                                  "survive? It\u2019s up to you.",
                                  "You Decide!!",
                                  "Armed with darts, its time",
                                  "for revenge from all those",
                                  "irritating superstars and",
                                  "their tantrums.",
                                  "Just press 5 for Murder"
        };
        /**
         * Has lines displayed on the instructions screen.
         */
        String[] instructionLines = new String[] {
                                    "Press 5 to fix horizontal",
                                    "aim, press 5 again to fix",
                                    "vertical aim. Press 5 to",
                                    "throw the dart.",
                                    "The dart will be thrown to",
                                    "the coordinates in which",
                                    "you fix your aim.",
                                    "Score bonus points",
                                    "depending upon where",
                                    " you strike."};
        /**
         * Contains all the celebrity dart icon images for displaying on the level selection screen.
         */
        Image[] dartIcons = new Image[7];

        /**
         * Creates an instance of MenuScreen.
         */

        MenuScreen() {

            // Passing false keeps key events flowing to keyPressed and keyReleased, which every
            // menu state depends on.
            super(false);

            // Loading in the constructor means the splash image already exists for the first
            // paint.
            loadImages();
        }

        /**
         * Loads all the menu images at one shot.
         */

        final void loadImages() {
            // All loads share one try, so the first missing resource stops the ones after it and
            // leaves those fields null; the exception is only printed.
            try {
                splashLogoImage = Image.createImage("/fuguLogo.png");
                introImage = Image.createImage("/intro.png");
                logoImage = Image.createImage("/logo.png");
                logo1Image = Image.createImage("/logo1.png");
                pessImage = Image.createImage("/pess.png");
                menuSelectedImage = Image.createImage("/menu1.png");
                menuPlainImage = Image.createImage("/menu2.png");
                tvImage = Image.createImage("/tv.png");
                face1Image = Image.createImage("/face1.png");
                face2Image = Image.createImage("/face2.png");
                face3Image = Image.createImage("/face3.png");
                face4Image = Image.createImage("/face4.png");
                buttonImage = Image.createImage("/btn.png");
                dartIcons[0] = Image.createImage("/dart_icon.png");
                dartIcons[1] = Image.createImage("/icn_britney.png");
                dartIcons[2] = Image.createImage("/icn_tom.png");
                dartIcons[3] = Image.createImage("/icn_mj.png");
                dartIcons[4] = Image.createImage("/icn_hilton.png");
                dartIcons[5] = Image.createImage("/icn_simon.png");
                startGameImage = Image.createImage("/start_game_SAMPLE.png");
                arrowImage = Image.createImage("/arrow.png");
            }
            catch (Exception ex) {
                System.out.print(ex);
            }

        }

        /**
         * Clears the menu image references so their memory can be reclaimed while the game canvas
         * holds its own set. loadImages must run again before the menu is painted, and every
         * switch from the game back to the menu does so.
         */
        private void releaseImages() {
            arrowImage = null;
            splashLogoImage = null;
            introImage = null;
            logo1Image = null;
            pessImage = null;
            menuSelectedImage = null;
            menuPlainImage = null;
            tvImage = null;
            face1Image = null;
            face2Image = null;
            face3Image = null;
            face4Image = null;
            buttonImage = null;
            dartIcons[0] = null;
            dartIcons[1] = null;
            dartIcons[2] = null;
            dartIcons[3] = null;
            dartIcons[4] = null;
            dartIcons[5] = null;
            startGameImage = null;

        }

        /**
         * Draws the current page of menu.
         */
        private void drawPage(Graphics g, String[] lines, int xAnchor, int yAnchor,
                              int limit) {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            // Shows at most limit lines, starting at page * limit. For example, 8 lines with a
            // limit of 5 on page 1 start at index 5 and draw the 3 that remain.
            int startIndex = page * limit;
            // lineLimit is the smaller of limit and the number of lines left, so the last page
            // stops at the end of the array.
            int lineLimit = ( (lines.length - startIndex) > limit) ? (limit) :
                            (lines.length - startIndex);
            for (int j = 0; j < lineLimit; j++) {
                // Each line is drawn twice, first in white one pixel down and right, then in dark
                // blue on top, which gives a shadow. Lines are 17 pixels apart.
                g.setColor(255, 255, 255);
                g.drawString(lines[startIndex], xAnchor + 1, yAnchor + 1 + j * 17,
                             Graphics.HCENTER|Graphics.TOP);
                g.setColor(0, 0, 136);
                g.drawString(lines[startIndex], xAnchor, yAnchor + j * 17,
                             Graphics.HCENTER|Graphics.TOP);
                startIndex++;
            }
            // The arrow is drawn whenever the page was filled to limit. With the 10 story lines
            // and a limit of 5, both pages are full, so both pages show it.
            if (lineLimit == limit) {
                g.drawImage(arrowImage, 88, 130, Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        /**
         * Paints the menu screen depending on the state.
         *
         * @param g Graphics object to be used to paint in the canvas.
         */

        public final void paint(Graphics g) {
            // One branch per menu state. Cases 30 to 34 draw nothing and only change the state or
            // the display, so the screen they lead to appears on the next timer-driven repaint.
            switch (state) {

                case 0:
                    // Splash screen: a white background, the centred logo, and a 100-pixel
                    // progress bar whose black part grows 5 pixels per paint.
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, 178, 208);
                    frame += 5;
                    g.drawImage(splashLogoImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                    g.setColor(255, 0, 0);
                    g.fillRect(39, 194, 100, 8);
                    g.setColor(0, 0, 0);
                    g.fillRect(39, 194, frame, 8);
                    // Counting from 0 in steps of 5, frame meets 100 exactly after 20 paints. The
                    // intro then starts with frame back at 0.
                    if (frame == 100) {
                        state = 1;
                        frame = 0;
                    }
                    break;
                case 1:
                    // The splash is never shown again, so its image is dropped here.
                    splashLogoImage = null;
                    try {
                        // Called on every intro paint; any exception, including one from a null
                        // player, is ignored.
                        introMusic.start();
                    }
                    catch (Exception ex) {
                    }

                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, 176, 208);
                    g.drawImage(tvImage, 88, 2, Graphics.HCENTER | Graphics.TOP);
                    g.drawImage(logoImage, 0, 75, Graphics.LEFT | Graphics.TOP);
                    // Cycles through four face images, each held for 5 paints: frames 0 to 4 show
                    // face1, 5 to 9 face2, 10 to 14 face3 and 15 to 19 face4, and the counter
                    // wraps at 20.
                    if (frame < 5) {
                        g.drawImage(face1Image, 36, 32, Graphics.LEFT |
                                    Graphics.TOP);
                    }
                    else if (frame >= 5 && frame < 10) {
                        g.drawImage(face2Image, 36, 32, Graphics.LEFT |
                                    Graphics.TOP);
                    }
                    else if (frame >= 10 && frame < 15) {
                        g.drawImage(face3Image, 36, 32, Graphics.LEFT |
                                    Graphics.TOP);
                    }
                    else if (frame >= 15 && frame < 20) {
                        g.drawImage(face4Image, 36, 32, Graphics.LEFT |
                                    Graphics.TOP);
                    }
                    g.drawImage(pessImage, 88, 200, Graphics.HCENTER | Graphics.VCENTER);
                    frame++;
                    if (frame == 20) {
                        frame = 0;
                    }
                    break;
                case 2:
                    // Main menu drawn over the shared header images; drawMenu places its rows from
                    // y 40, 23 pixels apart.
                    g.drawImage(logo1Image, 88, 0,
                                Graphics.HCENTER | Graphics.TOP);
                    g.drawImage(introImage, 0, 25, Graphics.LEFT | Graphics.TOP);
                    drawMenu(g, mainMenuItems, selection, menuSelectedImage,
                             menuPlainImage, 88, 40, 23);
                    break;
                case 3:
                    // Continue menu, reached from the game with * or -21; it uses the same layout
                    // as the main menu.
                    g.drawImage(logo1Image, 88, 0,
                                Graphics.HCENTER | Graphics.TOP);
                    g.drawImage(introImage, 0, 25, Graphics.LEFT | Graphics.TOP);
                    drawMenu(g, continueMenuItems, selection, menuSelectedImage,
                             menuPlainImage, 88, 40, 23);
                    break;
                case 10:
                    // A round left mid-game is resumed here instead of showing the story. The menu
                    // images are dropped, the game images return, ticks go to the game again, and
                    // paused is cleared so tick() resumes. resetGame is not called, so the aim,
                    // darts and scores stay as they were left.
                    if (gameCanvas.roundInterrupted) {
                        releaseImages();
                        gameCanvas.loadImages();
                        frameTask.state = 1;
                        gameCanvas.paused = false;
                        gameCanvas.roundInterrupted = false;
                        display.setCurrent(gameCanvas);
                        break;

                    }
                    // Story screen: drawPage shows one of two pages of startGameLines, chosen by
                    // page, next to a face cycle of 8 paints per face that wraps at 32.
                    g.drawImage(startGameImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                    drawPage(g, startGameLines, 88, 40, 5);
                    if (frame < 8) {
                        g.drawImage(face1Image, 10, 148, Graphics.LEFT |
                                    Graphics.TOP);
                    }
                    else if (frame >= 8 && frame < 16) {
                        g.drawImage(face2Image, 10, 148, Graphics.LEFT |
                                    Graphics.TOP);
                    }
                    else if (frame >= 16 && frame < 24) {
                        g.drawImage(face3Image, 10, 148, Graphics.LEFT |
                                    Graphics.TOP);
                    }
                    else if (frame >= 24 && frame < 32) {
                        g.drawImage(face4Image, 10, 148, Graphics.LEFT |
                                    Graphics.TOP);
                    }
                    g.drawImage(pessImage, 88, 200, Graphics.HCENTER | Graphics.VCENTER);
                    frame++;
                    if (frame == 32) {
                        frame = 0;
                    }
                    break;
                case 11: //Instructions screen
                    // The whole list is drawn at once; FIRE, 5, * or -21 go back to the main menu
                    // through advance().
                    drawHeading(g, "Instructions", 88, 33);
                    drawList(g, instructionLines, 88, 50);
                    break;
                case 12: //Sound on/off (option)
                    // Paint itself does the toggle, so each visit to state 12 flips soundOff once
                    // and returns to the main menu. The label shows the current state: soundOff 0
                    // is sound on.
                    if (soundOff == 0) {
                        soundOff = 1;
                        mainMenuItems[2] = "Sound OFF";
                        state = 2;
                        repaint();
                    }
                    else {
                        soundOff = 0;
                        mainMenuItems[2] = "Sound ON";
                        state = 2;
                        repaint();
                    }
                    break;
                case 13: //Top scores screen
                    // Builds three six-entry columns, a header followed by the five stored
                    // entries, and draws row i at y 63 + 20i inside a rounded frame, with a
                    // separator line at y 80 + 20i.
                    drawHeading(g, "Top Score", 88, 40);
                    String[] headers = new String[] {
                                       "Top5", "1", "2", "3",
                                       "4", "5"};
                    String[] names = new String[] {
                                     "Name", highScores.names[0],
                                     highScores.names[1],
                                     highScores.names[2],
                                     highScores.names[3],
                                     highScores.names[4]};
                    String[] scores = new String[] {
                                      "Score", highScores.scores[0] + "",
                                      highScores.scores[1] + "",
                                      highScores.scores[2] + "",
                                      highScores.scores[3] + "",
                                      highScores.scores[4] + ""};
                    g.setColor(0xffffff);
                    g.drawRoundRect(10, 60, 156, 138, 30, 25);
                    for (int i = 0; i < names.length; i++) {
                        g.setFont(Font.getFont(Font.FACE_SYSTEM,
                                               Font.STYLE_PLAIN,
                                               Font.SIZE_SMALL));
                        g.setColor(255, 0, 0);
                        g.drawString(headers[i], 35, 63 + i * 20,
                                     Graphics.HCENTER|Graphics.TOP);
                        g.drawString(names[i], 70, 63 + i * 20,
                                     Graphics.HCENTER|Graphics.TOP);
                        g.drawString(scores[i], 140, 63 + i * 20,
                                     Graphics.HCENTER|Graphics.TOP);
                        g.setColor(255, 255, 255);
                        g.drawLine(10, 80 + i * 20, 166, 80 + i * 20);
                    }
                    break;

                case 14: //Global score screen
                    // The Continue and Back labels match keyPressed: -21 or * opens the global
                    // score form, and -22 or # returns to the main menu.
                    drawHeading(g, "Global Scorecard", 88, 50);
                    drawList(g, retrievalNotes, 88, 80);
                    g.setColor(255, 0, 0);
                    g.drawString("Back", 166, 204, Graphics.RIGHT|Graphics.BOTTOM);
                    g.drawString("Continue", 10, 204, Graphics.LEFT|Graphics.BOTTOM);
                    break;
                case 15: //About screen
                    drawHeading(g, "About Kestrel Apps", 88, 40);
                    drawList(g, aboutLines, 88, 60);
                    break;
                case 16: //Exit screen
                    // Reached from main-menu row 6 (state 16) or continue-menu row 3 (state 33).
                    // destroyApp does nothing, and notifyDestroyed ends the MIDlet.
                    destroyApp(false);
                    notifyDestroyed();
                    break;
                case 20: //Level selection screen.
                    // All six names are listed, but the keys move levelIndex only between 0 and
                    // highScores.level, so the higher rows cannot be selected. The highlighted row
                    // also gets its dart icon at x 25 and the button image.
                    g.drawImage(logo1Image, 88, 0,
                                Graphics.HCENTER | Graphics.TOP);
                    g.drawImage(introImage, 0, 25, Graphics.LEFT | Graphics.TOP);
                    for (int i = 0; i < celebNames.length; i++) {
                        if (i == levelIndex) {
                            g.drawImage(menuSelectedImage, 88, 40 + i * 23,
                                        Graphics.HCENTER | Graphics.TOP);
                            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                                    Font.SIZE_SMALL));
                            g.setColor(0, 0, 0);
                            g.drawString(celebNames[i], 88, 40 + i * 23 + 3,
                                         Graphics.HCENTER|Graphics.TOP);
                            g.drawImage(buttonImage, 88 + 65, 40 + i * 23 - 10,
                                        Graphics.HCENTER | Graphics.TOP);
                            g.drawImage(dartIcons[i], 15 + 10, 40 + i * 23,
                                        Graphics.HCENTER | Graphics.TOP);
                        }
                        else {
                            g.drawImage(menuPlainImage, 88, 40 + i * 23,
                                        Graphics.HCENTER | Graphics.TOP);
                            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                                    Font.SIZE_SMALL));
                            g.setColor(140, 140, 140);
                            g.drawString(celebNames[i], 88, 40 + i * 23 + 3,
                                         Graphics.HCENTER|Graphics.TOP);

                        }
                    }
                    break;
                case 22: //Scoreboard screen
                    // Shown after a level is passed or after the game-over slide. Level 0 draws no
                    // celebrity head, so its text stays centred at x 88; the other levels draw
                    // gameCanvas.headImage at the left and move the text to x 115.
                    drawHeading(g, "Scoreboard", 88, 43);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                                           Font.SIZE_SMALL));
                    g.setColor(255, 0, 0);
                    if (levelIndex == 0) {
                        g.drawString("Dartboard : " + gameCanvas.dartboardScore, 88,
                                     80, Graphics.HCENTER|Graphics.TOP);
                        g.drawString("Celeb Bonus : " + gameCanvas.celebBonus, 88, 100,
                                     Graphics.HCENTER|Graphics.TOP);
                        g.drawString("Level Score : " + gameCanvas.levelScore, 88, 120,
                                     Graphics.HCENTER|Graphics.TOP);
                        g.drawString("Total Score : " + gameCanvas.totalScore, 88, 140,
                                     Graphics.HCENTER|Graphics.TOP);
                        g.drawImage(pessImage, 88, 190, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    }
                    g.drawImage(gameCanvas.headImage, 0, 70,
                                Graphics.LEFT | Graphics.TOP);
                    g.drawString("Dartboard : " + gameCanvas.dartboardScore, 115, 80,
                                 Graphics.HCENTER|Graphics.TOP);
                    g.drawString("Celeb Bonus : " + gameCanvas.celebBonus, 115, 100,
                                 Graphics.HCENTER|Graphics.TOP);
                    g.drawString("Level Score : " + gameCanvas.levelScore, 115, 120,
                                 Graphics.HCENTER|Graphics.TOP);
                    g.drawString("Total Score : " + gameCanvas.totalScore, 115, 140,
                                 Graphics.HCENTER|Graphics.TOP);
                    g.drawImage(pessImage, 88, 190, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                case 23: //Score submission screen
                    // The answer is read in keyReleased. advance() has no case for state 23, so
                    // FIRE, 5, * and -21 presses change nothing here.
                    g.drawImage(logo1Image, 88, 0,
                                Graphics.HCENTER | Graphics.TOP);
                    g.drawImage(introImage, 0, 25, Graphics.LEFT | Graphics.TOP);
                    drawList(g, submitLines, 88, 60);
                    g.setColor(255, 0, 0);
                    g.drawString("No", 166, 204, Graphics.RIGHT|Graphics.BOTTOM);
                    g.drawString("Yes", 10, 204, Graphics.LEFT|Graphics.BOTTOM);
                    break;
                case 30: //Continue game
                    // With roundInterrupted still set, the next paint of state 10 resumes the
                    // round.
                    state = 10;
                    break;
                case 31: //New game
                    // Clearing roundInterrupted makes state 10 show the intro and level select
                    // instead of resuming.
                    gameCanvas.roundInterrupted = false;
                    state = 10;
                    break;
                case 32: //Main menu
                    // Reset so that the main menu opens with its first row highlighted.
                    selection = 0;
                    state = 2;
                    break;
                case 33: //Exit
                    // The exit itself happens in state 16 on the next paint.
                    state = 16;
                    break;
                case 34: //Starts the selected level
                    // The order matters. resetGame reads menuCanvas.levelIndex, which was set
                    // before state 34 was chosen, and loads that level's celebrity images.
                    // frameTask.state then switches to 1 so that the next tick drives the game
                    // instead of this canvas.
                    releaseImages();
                    gameCanvas.loadImages();
                    gameCanvas.resetGame();
                    gameCanvas.roundInterrupted = false;
                    gameCanvas.paused = false;
                    frameTask.state = 1;
                    display.setCurrent(gameCanvas);
                    break;
            }
        }

        /**
         * Handles the pertinent keys for key-press events. The <b>-21</b> and <b>Fire</b> keys
         * act as menu buttons in the required contexts.
         */

        public final void keyPressed(int keyCode) {
            // Any exception inside is swallowed, so a failed action leaves the state as it was at
            // the point of failure.
            try {
                // getGameAction maps the key code to UP, DOWN or FIRE. Number keys keep their key
                // codes, so that the KEY_NUM cases match them.
                switch ((keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) ? keyCode :
                        getGameAction(keyCode)) {
                    // Moves up with wrap-around. In state 2, row 0 wraps to row 6, the last
                    // main-menu row. In state 20, level 0 wraps to highScores.level, so with level
                    // 3 unlocked, UP from 0 selects 3.
                    case UP:
                    case KEY_NUM2:
                        if (state == 2) {
                            selection = (selection <= 0) ?
                                        (selection + (mainMenuItems.length - 1)) :
                                        (selection - 1);
                        }
                        else if (state == 20) {
                            levelIndex = (levelIndex <= 0) ?
                                         (levelIndex + (highScores.level)) :
                                         (levelIndex - 1);
                        }
                        else if (state == 10 && page == 1) {
                            page--;
                        }
                        if (state == 3) {
                            selection = (selection <= 0) ?
                                        (selection + (continueMenuItems.length - 1)) :
                                        (selection - 1);
                        }
                        break;
                    case DOWN:
                    case KEY_NUM8:
                        // DOWN wraps from the last row back to row 0; on the level list the last
                        // reachable row is highScores.level.
                        if (state == 2) {
                            selection = (selection >= mainMenuItems.length - 1) ?
                                        (0) :
                                        (selection + 1);
                        }
                        else if (state == 10 && page == 0) {
                            // Turns the story screen to page 1. FIRE on either page goes on to
                            // level selection.
                            page++;
                        }
                        if (state == 3) {
                            selection = (selection >= continueMenuItems.length - 1) ?
                                        (0) :
                                        (selection + 1);
                        }
                        else if (state == 20) {
                            levelIndex = (levelIndex >= highScores.level) ?
                                         (0) :
                                         (levelIndex + 1);
                        }
                        break;
                    case FIRE:
                    case KEY_NUM5:
                        // FIRE and 5 both go through advance(), which picks the next state from
                        // the current one.
                        advance();
                        break;
                    default:
                        // On the global scorecard screen, * or -21 starts a fetch. State 1 makes
                        // GlobalScoreForm.tick show its wait message, and frameTask.state 2 makes
                        // the timer count it up to the request.
                        if (keyCode == -21 && state == 14
                            || keyCode == KEY_STAR && state == 14) {
                            try {
                                globalScoreForm.state = 1;
                                frameTask.state = 2;
                                display.setCurrent(globalScoreForm);
                            }
                            catch (Exception ex) {
                            }
                        }
                        else if (keyCode == -21 || keyCode == KEY_STAR) {
                            // In every other state, * and -21 act like FIRE.
                            advance();
                        }
                        else if (keyCode == -22 && state == 14
                                 || keyCode == KEY_POUND && state == 14) {
                            // # or -22 leaves the global scorecard screen for the main menu.
                            state = 2;
                        }
                }
            }
            catch (Exception ex) {
            }

        }

        /**
         * Answers the submission question of state 23. Yes (* or -21) opens name entry with online
         * submission. No (# or -22) opens name entry only when the total beats at least one of the
         * five stored scores; otherwise it returns to the main menu without saving anything.
         */
        public final void keyReleased(int keyCode) {
            switch (getGameAction(keyCode)) {
                case LEFT:
                case KEY_NUM4:
                case RIGHT:
                case KEY_NUM6:
                    return;
                default:
                    if (keyCode == -21 && state == 23
                        || keyCode == KEY_STAR && state == 23) {
                        nameEntryForm.submitOnline = true;
                        display.setCurrent(nameEntryForm);
                    }
                    else if (keyCode == -22 && state == 23
                             || keyCode == KEY_POUND && state == 23) {
                        // All five slots are compared, so a true result means insertScore in
                        // NameEntryForm will find a slot for the new total.
                        if (highScores.scores[0] < gameCanvas.totalScore
                            || highScores.scores[1] < gameCanvas.totalScore
                            || highScores.scores[2] < gameCanvas.totalScore
                            || highScores.scores[3] < gameCanvas.totalScore
                            || highScores.scores[4] < gameCanvas.totalScore) {
                            nameEntryForm.submitOnline = false;
                            display.setCurrent(nameEntryForm);
                        }
                        else {
                            state = 2;
                        }
                    }

            }
        }

        /**
         * Controls the flow between various MenuScreen states depending upon the current state
         * and the selection made.
         */
        private void advance() {
            // Only the states listed here respond to FIRE. Other states, such as 14 and 23, wait
            // for their own keys.
            switch (state) {
                case 1:
                    // Leaving the intro also stops its music.
                    state = 2;
                    try {
                        introMusic.stop();
                    }
                    catch (Exception ex) {
                    }
                    break;
                case 2:
                    // Row n of the main menu becomes state 10 + n: start 10, instructions 11,
                    // sound 12, top score 13, global scorecard 14, about 15 and exit 16.
                    state = 10 + selection;
                    break;
                case 3:
                    // Row n of the continue menu becomes state 30 + n, which paint cases 30 to 33
                    // handle.
                    state = 30 + selection;
                    break;
                case 21:
                    state = 23;
                    break;
                case 20:
                    // A level chosen from the list starts a new game, so the total starts from 0.
                    gameCanvas.totalScore = 0;
                    state = 34;
                    break;
                case 10:
                    // During a resume, state 10 switches to the game on its next paint, so FIRE is
                    // ignored here.
                    if (!gameCanvas.roundInterrupted) {
                        state = 20;
                    }
                    break;
                case 15:
                    state = 2;
                    break;
                case 11:
                    state = 2;
                    break;
                case 13:
                    state = 2;
                    break;
                case 22:
                    // After the scoreboard, the game-over path and the last level (5) both end at
                    // the submission question. Otherwise the next level starts with totalScore
                    // carried over, because only a level chosen from the list zeroes it.
                    if (levelIndex == 5 || gameCanvas.gameFinished) {
                        state = 23;
                        break;
                    }
                    ++levelIndex;
                    // A newly reached level is unlocked and saved at once. For example, passing
                    // level 2 when 2 is the highest unlocked level sets levelIndex to 3, stores 3
                    // and saves before state 34 starts the level.
                    if (levelIndex > highScores.level) {
                        highScores.level = levelIndex;
                        highScores.save();
                    }
                    state = 34;
                    break;
            }
        }

        /**
         * Unlike drawPage, there is no paging and no shadow: every line is drawn in red, 16 pixels
         * apart.
         */
        private void drawList(Graphics g, String[] lines, int x, int y) {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            for (int j = 0; j < lines.length; j++) {
                g.setColor(255, 0, 0);
                g.drawString(lines[j], x, y + j * 16,
                             Graphics.HCENTER|Graphics.TOP);
            }
        }

        /**
         * Also paints the shared header images, so the screens that call it need no other
         * background. The title is drawn in bright red one pixel down and right, then in dark red
         * on top.
         */
        private void drawHeading(Graphics g, String head, int x, int y) {
            g.drawImage(logo1Image, 88, 0, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(introImage, 0, 25, Graphics.LEFT | Graphics.TOP);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            g.setColor(255, 0, 0);
            g.drawString(head, x + 1, y + 1, Graphics.HCENTER|Graphics.TOP);
            g.setColor(150, 0, 0);
            g.drawString(head, x, y, Graphics.HCENTER|Graphics.TOP);
        }

        /**
         * The selection parameter hides the field of the same name, so callers pass the row to
         * highlight. Row i is drawn at y + i * verticalDiff; with y 40 and a spacing of 23, the
         * main-menu rows sit at 40, 63, 86 and so on. The selected row also gets the button image
         * 65 pixels to the right and 10 pixels up.
         */
        private void drawMenu(Graphics g, String[] items, int selection,
                              Image menuSelectedImage, Image menuPlainImage,
                              int x, int y, int verticalDiff) {
            for (int i = 0; i < items.length; i++) {
                if (i == selection) {
                    g.drawImage(menuSelectedImage, x, y + i * verticalDiff,
                                Graphics.HCENTER | Graphics.TOP);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                                           Font.SIZE_SMALL));
                    g.setColor(0, 0, 0);
                    g.drawString(items[i], x, y + i * verticalDiff + 3,
                                 Graphics.HCENTER|Graphics.TOP);
                    g.drawImage(buttonImage, x + 65, y + i * verticalDiff - 10,
                                Graphics.HCENTER | Graphics.TOP);
                }
                else {
                    g.drawImage(menuPlainImage, x, y + i * verticalDiff,
                                Graphics.HCENTER | Graphics.TOP);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                                           Font.SIZE_SMALL));
                    g.setColor(0, 0, 0);
                    g.drawString(items[i], x, y + i * verticalDiff + 3,
                                 Graphics.HCENTER|Graphics.TOP);

                }
            }
        }

        /**
         * FrameTask calls this on each tick while its state is 0. repaint() only asks for a paint,
         * which MIDP delivers later on the event thread.
         */
        final void requestRepaint() {
            repaint();
        }
    }

    /**
     * A canvas for displaying the game animations and game score.
     */
     final class GameScreen
            extends GameCanvas {
        /**
         * The fixed artwork comes from loadImages. headImage, mouthImage, eyesImage and bodyImage
         * are loaded per level in resetGame, and releaseImages leaves them alone.
         */
        Image dartIconImage, totalScoreImage, celebBonusImage, scoreBgImage,
                gameOverImage, bodyImage, dart4Image, dart5Image,
                gameBgImage, arrowImage1, arrowImage2, dart1Image,
                dart2Image, dart3Image, headImage, mouthImage, eyesImage,
                blood1Image, blood2Image, blood3Image, hitImage;
        /**
         * gridTable holds one score per aim cell for the current level and is indexed in
         * computeHit. displayValue is the number shown after a throw; on levels above 0, 50 is
         * taken off scores of 50 or more.
         */
        int gridTable[], displayValue, // Taken from gridTable.
                tensDigit, // The tens digit of displayValue (when 10<=displayValue<=99)
                onesDigit; // The ones digit of displayValue (when 10<=displayValue<=99)
        /**
         * Indicates the digits to be drawn<br>
         * <b>0</b> for nothing.<br>
         * <b>1</b> for 1 digit.<br>
         * <b>2</b> for two digits.
         */
        int digitMode, gameOverFrame, dartboardScore, // Score from the dartboard in thus round.
                throwScore, // Throw score from dartboard.
                totalScore, //Total score achieved so far.
                celebBonus, // Celebrity bonus for hits on the celebrity
                levelScore, // Level score is celebrity bonus + dartboard score
                aimX, aimY, moveState, throwFrame, // This variable server to animate the throw of the dart
                gridColumn, gridRow, // Column and row of the aim in the grid
                tickCount, // Number of times tick() has been called.
                dartsOnes, // Ones digit of the darts left
                dartsTens, // Tens digit of the darts left
                animFrame;
        /**
         * Large digits for the throw result and small digits for the darts left; both arrays are
         * indexed by single digit values from 0 to 9.
         */
        Image[] digitImages = new Image[10];
        Image[] smallDigitImages = new Image[10];
        /**
         * Indicates that the current round was left for the menu and can be resumed.
         */
        boolean roundInterrupted;
        /**
         * While set, tick() changes nothing and paint() draws only the pause banner. It is set
         * when leaving for the menu or after the game-over slide, and # or -22 toggles it.
         */
        boolean paused;
        /**
         * Indicates that the game has finished.
         */
        boolean gameFinished;

        /**
         * Creates an instance of GameScreen.
         */
         GameScreen() {
            // Key events stay enabled so that keyPressed can fix the aim and throw.
            super(false);

        }

        /**
         * Loads the game-canvas-required images into memory.
         */
        final void loadImages() {
            // All loads share one try with an empty catch, so a missing resource silently stops
            // the loads after it.
            try {
                dartIconImage = Image.createImage("/dart_icon.png");
                gameBgImage = Image.createImage("/gamebg.png");
                arrowImage1 = Image.createImage("/arrow1.png");
                arrowImage2 = Image.createImage("/arrow2.png");
                dart1Image = Image.createImage("/dart1.png");
                dart2Image = Image.createImage("/dart2.png");
                dart3Image = Image.createImage("/dart3.png");
                dart4Image = Image.createImage("/dart4.png");
                dart5Image = Image.createImage("/dart5.png");
                blood1Image = Image.createImage("/blood1.png");
                blood2Image = Image.createImage("/blood2.png");
                blood3Image = Image.createImage("/blood3.png");
                hitImage = Image.createImage("/auch.png");
                gameOverImage = Image.createImage("/gameover.png");
                scoreBgImage = Image.createImage("/score_bg.png");
                digitImages[0] = Image.createImage("/0.png");
                digitImages[1] = Image.createImage("/1.png");
                digitImages[2] = Image.createImage("/2.png");
                digitImages[3] = Image.createImage("/3.png");
                digitImages[4] = Image.createImage("/4.png");
                digitImages[5] = Image.createImage("/5.png");
                digitImages[6] = Image.createImage("/6.png");
                digitImages[7] = Image.createImage("/7.png");
                digitImages[8] = Image.createImage("/8.png");
                digitImages[9] = Image.createImage("/9.png");
                smallDigitImages[0] = Image.createImage("/s0.png");
                smallDigitImages[1] = Image.createImage("/s1.png");
                smallDigitImages[2] = Image.createImage("/s2.png");
                smallDigitImages[3] = Image.createImage("/s3.png");
                smallDigitImages[4] = Image.createImage("/s4.png");
                smallDigitImages[5] = Image.createImage("/s5.png");
                smallDigitImages[6] = Image.createImage("/s6.png");
                smallDigitImages[7] = Image.createImage("/s7.png");
                smallDigitImages[8] = Image.createImage("/s8.png");
                smallDigitImages[9] = Image.createImage("/s9.png");

                celebBonusImage = Image.createImage("/celeb_bonus.png");
                totalScoreImage = Image.createImage("/totalscore.png");
            }
            catch (Exception ex) {
            }
        }

        /**
         * Drops the fixed game artwork before the menu reloads its own. The per-level images stay
         * set, and menu state 22 draws gameCanvas.headImage after this has run.
         */
        private void releaseImages() {
            dartIconImage = null;
            gameBgImage = null;
            arrowImage1 = null;
            arrowImage2 = null;
            dart1Image = null;
            dart2Image = null;
            dart3Image = null;
            dart4Image = null;
            dart5Image = null;
            blood1Image = null;
            blood2Image = null;
            blood3Image = null;
            hitImage = null;
            gameOverImage = null;
            scoreBgImage = null;
            digitImages[0] = null;
            digitImages[1] = null;
            digitImages[2] = null;
            digitImages[3] = null;
            digitImages[4] = null;
            digitImages[5] = null;
            digitImages[6] = null;
            digitImages[7] = null;
            digitImages[8] = null;
            digitImages[9] = null;
            smallDigitImages[0] = null;
            smallDigitImages[1] = null;
            smallDigitImages[2] = null;
            smallDigitImages[3] = null;
            smallDigitImages[4] = null;
            smallDigitImages[5] = null;
            smallDigitImages[6] = null;
            smallDigitImages[7] = null;
            smallDigitImages[8] = null;
            smallDigitImages[9] = null;
            celebBonusImage = null;
            totalScoreImage = null;
        }

        /**
         * This method will get called everytime as a new game begins.Grid-table according to levels of
         * game is also initialized.
         */
        final void resetGame() {
            // The aim starts at x 9 and y 14, the lower bounds that tick() bounces between, with
            // grid column and row 0 to match. The darts start at tens 2 and ones 0, which shows as
            // 20.
            aimX = 9;
            aimY = 14;
            gridColumn = 0;
            gridRow = 0;
            moveState = 0;
            throwFrame = 0;
            dartsOnes = 0;
            dartsTens = 2;
            levelScore = 0;
            dartboardScore = 0;
            celebBonus = 0;
            throwScore = 0;
            gameOverFrame = 0;
            animFrame = 0;
            digitMode = 0;
            tensDigit = 0;
            onesDigit = 0;
            gameFinished = false;
            // levelIndex must be set before this is called. Level 0 loads no celebrity images;
            // levels 1 to 5 each load a head, mouth, eyes and body, and a failed load is ignored.
            switch (menuCanvas.levelIndex) {
                case 0:
                    // The level 0 table has 72 cells. computeHit reads it at 9 * (row - 2) +
                    // (column - 2) for rows 2 to 9 and columns 2 to 10, which gives indexes 0 to
                    // 71.
                    gridTable = new int[] {
                            0, 0, 24, 5, 20, 1, 1,
                            0, 0, 0, 9, 12, 12, 40,
                            1, 18, 4, 0, 0, 14, 9,
                            12, 20, 1, 4, 4, 26, 11,
                            11, 14, 14, 5, 4, 13, 13,
                            13, 16, 8, 8, 8, 19, 15,
                            10, 6, 6, 0, 16, 16, 7,
                            3, 2, 15, 10, 20, 0, 16,
                            7, 19, 6, 17, 2, 15, 0,
                            0, 0, 14, 19, 3, 17, 2,
                            0, 0};

                    break;
                case 1:
                    try {
                        headImage = Image.createImage("/briteneyhead.png");
                        mouthImage = Image.createImage("/briteneymouth.png");
                        eyesImage = Image.createImage("/briteneyeyes.png");
                        bodyImage = Image.createImage("/briteneybody.png");
                    }
                    catch (Exception ex) {
                    }
                    // The tables for levels 1 to 5 have 99 cells, read at 9 * (row - 1) + (column
                    // - 2). tick() keeps the row at 11 or less and computeHit takes columns up to
                    // 10, so the largest index is 9 * 10 + 8 = 98. Cells of 50 or more count as
                    // celebrity hits.
                    gridTable = new int[] {
                            0, 0, 0, 0, 50, 50, 0,
                            0, 0, 0, 0, 24, 55, 70,
                            51, 1, 0, 0, 0, 9, 12,
                            12, 90, 51, 18, 4, 0, 0,
                            14, 9, 12, 70, 1, 4, 4,
                            26, 11, 11, 14, 64, 55, 54,
                            13, 13, 13, 16, 8, 8, 8,
                            69, 65, 10, 6, 6, 0, 16,
                            16, 7, 53, 52, 15, 10, 20,
                            0, 16, 57, 19, 56, 67, 2,
                            15, 0, 0, 0, 64, 19, 53,
                            67, 2, 0, 0, 0, 0, 0,
                            0, 50, 50, 0, 0, 0, 0,
                            0, 50, 0, 50, 50, 0, 0,
                            0};
                    break;
                case 2:
                    try {
                        headImage = Image.createImage("/Tomhead.png");
                        mouthImage = Image.createImage("/tc1mouth.png");
                        eyesImage = Image.createImage("/tc1eyes.png");
                        bodyImage = Image.createImage("/Tombody.png");
                    }
                    catch (Exception ex) {
                    }
                    gridTable = new int[] {
                            0, 0, 0, 50, 50, 0, 0,
                            0, 0, 0, 0, 24, 55, 70,
                            51, 1, 0, 0, 0, 9, 12,
                            62, 90, 51, 18, 4, 0, 0,
                            14, 9, 62, 70, 1, 4, 4,
                            26, 11, 11, 14, 64, 55, 54,
                            13, 13, 13, 16, 8, 58, 58,
                            69, 65, 10, 6, 6, 0, 16,
                            16, 57, 53, 2, 65, 10, 20,
                            0, 16, 7, 69, 56, 17, 52,
                            15, 0, 0, 0, 14, 69, 53,
                            67, 2, 0, 0, 0, 0, 0,
                            50, 50, 50, 0, 0, 0, 0,
                            0, 0, 50, 0, 50, 0, 0,
                            0};
                    break;
                case 3:
                    try {
                        headImage = Image.createImage("/Michhead.png");
                        mouthImage = Image.createImage("/Michmouth.png");
                        eyesImage = Image.createImage("/Micheyes.png");
                        bodyImage = Image.createImage("/Michbody.png");
                    }
                    catch (Exception ex) {
                    }
                    gridTable = new int[] {
                            0, 0, 0, 50, 50, 50, 0,
                            0, 0, 0, 0, 24, 55, 70,
                            51, 1, 0, 0, 0, 9, 12,
                            62, 90, 51, 18, 4, 0, 0,
                            14, 9, 62, 70, 51, 4, 4,
                            26, 11, 11, 14, 64, 55, 54,
                            13, 13, 13, 16, 8, 8, 58,
                            69, 65, 10, 6, 6, 0, 16,
                            16, 57, 53, 52, 15, 10, 20,
                            0, 16, 57, 69, 56, 67, 2,
                            15, 0, 0, 0, 64, 69, 53,
                            67, 2, 0, 0, 0, 0, 0,
                            0, 50, 50, 0, 0, 0, 0,
                            0, 0, 0, 50, 0, 0, 0,
                            0};
                    break;
                case 4:
                    try {
                        headImage = Image.createImage("/Parishead.png");
                        mouthImage = Image.createImage("/Parismouth.png");
                        eyesImage = Image.createImage("/Pariseyes.png");
                        bodyImage = Image.createImage("/Parisbody.png");
                    }
                    catch (Exception ex) {
                    }
                    gridTable = new int[] {
                            0, 0, 0, 0, 0, 50, 50,
                            0, 0, 0, 0, 24, 5, 70,
                            51, 51, 0, 0, 0, 9, 12,
                            12, 90, 51, 68, 4, 0, 0,
                            14, 9, 12, 20, 51, 54, 4,
                            26, 11, 11, 14, 14, 55, 54,
                            63, 13, 13, 16, 8, 8, 8,
                            69, 65, 60, 6, 6, 0, 16,
                            16, 7, 3, 52, 65, 10, 20,
                            0, 16, 7, 69, 6, 67, 52,
                            15, 0, 0, 0, 14, 19, 53,
                            67, 52, 0, 0, 0, 0, 50,
                            0, 50, 50, 50, 0, 0, 0,
                            0, 0, 0, 50, 50, 50, 0,
                            0};
                    break;
                case 5:
                    try {
                        headImage = Image.createImage("/simonhead.png");
                        mouthImage = Image.createImage("/simonmouth.png");
                        eyesImage = Image.createImage("/simoneyes.png");
                        bodyImage = Image.createImage("/simonbody.png");
                    }
                    catch (Exception ex) {
                    }
                    gridTable = new int[] {
                            0, 0, 0, 0, 50, 50, 0,
                            0, 0, 0, 0, 24, 55, 70,
                            51, 1, 0, 0, 0, 9, 12,
                            62, 90, 51, 18, 4, 0, 0,
                            14, 9, 12, 70, 51, 4, 4,
                            26, 11, 11, 14, 64, 55, 54,
                            13, 13, 13, 16, 8, 58, 58,
                            69, 65, 60, 6, 6, 0, 16,
                            66, 57, 53, 52, 65, 10, 20,
                            0, 16, 57, 69, 56, 67, 52,
                            15, 0, 0, 0, 14, 69, 53,
                            67, 52, 0, 0, 0, 0, 0,
                            50, 50, 50, 0, 0, 0, 0,
                            0, 0, 50, 50, 50, 0, 0,
                            0};
                    break;

            }
        }

        /**
         * Paints the game canvas depending on whether the game is paused, the game is over,
         * or is in any other regular state.
         *
         * @param g Graphics object to be used to paint in the canvas.
         */

        public final void paint(Graphics g) {
            // The pause banner is drawn over whatever the screen last showed, with no background,
            // and nothing else is painted while paused.
            if (paused) {
                g.setColor(0, 0, 0);
                g.fillRect(5, 88, 166, 20);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                g.setColor(255, 255, 255);
                g.drawString("- pause -", 88, 90,
                             Graphics.HCENTER|Graphics.TOP);
                return;

            }
            g.drawImage(gameBgImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            if (gameFinished) {
                // The clip height grows with gameOverFrame in tick(), so the game-over image
                // appears to slide down from 145 pixels.
                g.setClip(0, 0, 176, 145 + gameOverFrame * 3);
                g.drawImage(gameOverImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            }
            else {
                // arrowImage2 runs along the top edge at aimX and arrowImage1 down the left edge
                // at aimY, so together they mark the aim point.
                g.drawImage(arrowImage2, aimX, 7, Graphics.LEFT | Graphics.TOP);
                g.drawImage(arrowImage1, 2, aimY, Graphics.LEFT | Graphics.TOP);
                g.drawImage(totalScoreImage, 16, 160, Graphics.LEFT | Graphics.TOP);
                g.drawImage(celebBonusImage, 118, 160,
                            Graphics.LEFT | Graphics.TOP);
                g.drawImage(scoreBgImage, 10, 184, Graphics.LEFT | Graphics.TOP);
                g.drawImage(scoreBgImage, 116, 184, Graphics.LEFT | Graphics.TOP);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.setColor(255, 255, 255);
                // The running dartboard total is shown on the left and the celebrity bonus on the
                // right; resetGame sets both back to 0 for each level.
                g.drawString("" + dartboardScore, 35, 184,
                             Graphics.HCENTER|Graphics.TOP);
                g.setColor(250, 255, 0);
                g.drawString("" + celebBonus, 142, 184,
                             Graphics.HCENTER|Graphics.TOP);
                g.drawImage(dartIconImage, 20, 120, Graphics.HCENTER|Graphics.TOP);
                // dartsTens and dartsOnes are the tens and ones digits of the darts remaining.
                // Both stay within 0..9, so they can index the digit images directly.
                g.drawImage(smallDigitImages[dartsTens], 15, 141,
                            Graphics.HCENTER|Graphics.TOP);
                g.drawImage(smallDigitImages[dartsOnes], 25, 141,
                            Graphics.HCENTER|Graphics.TOP);
                // On levels 1 to 4, the head shifts by a pixel and the eyes are overlaid in set
                // windows of animFrame, a 60-frame cycle kept by tick(). Level 5 uses a 20-frame
                // cycle with a one-pixel drop, and level 0 draws no celebrity.
                if (menuCanvas.levelIndex > 0 && menuCanvas.levelIndex < 5) {
                    g.drawImage(bodyImage, 53, 23,
                                Graphics.LEFT | Graphics.TOP);
                    if (animFrame < 10) {
                        g.drawImage(headImage, 53, 23,
                                    Graphics.LEFT | Graphics.TOP);
                    }
                    else if (animFrame >= 10 && animFrame < 20) {
                        g.drawImage(headImage, 54, 23,
                                    Graphics.LEFT | Graphics.TOP);
                        g.drawImage(eyesImage, 54, 23,
                                    Graphics.LEFT | Graphics.TOP);
                    }
                    else if (animFrame >= 20 && animFrame < 25) {
                        g.drawImage(headImage, 53, 23,
                                    Graphics.LEFT | Graphics.TOP);
                    }
                    else if (animFrame >= 25 && animFrame < 30) {
                        g.drawImage(headImage, 52, 23,
                                    Graphics.LEFT | Graphics.TOP);
                        g.drawImage(eyesImage, 52, 23,
                                    Graphics.LEFT | Graphics.TOP);
                    }
                    else if (animFrame >= 30 && animFrame < 40) {
                        g.drawImage(headImage, 53, 23,
                                    Graphics.LEFT | Graphics.TOP);
                    }
                    else if (animFrame >= 40 && animFrame < 45) {
                        g.drawImage(headImage, 52, 23,
                                    Graphics.LEFT | Graphics.TOP);
                    }
                    else if (animFrame >= 45 && animFrame < 50) {
                        g.drawImage(headImage, 53, 24,
                                    Graphics.LEFT | Graphics.TOP);
                        g.drawImage(eyesImage, 53, 24,
                                    Graphics.LEFT | Graphics.TOP);
                    }
                    else if (animFrame >= 50 && animFrame < 55) {
                        g.drawImage(headImage, 54, 23,
                                    Graphics.LEFT | Graphics.TOP);
                    }
                    else if (animFrame >= 55 && animFrame < 60) {
                        g.drawImage(headImage, 53, 23,
                                    Graphics.LEFT | Graphics.TOP);
                    }
                }
                else if (menuCanvas.levelIndex == 5) {
                    g.drawImage(bodyImage, 53, 23,
                                Graphics.LEFT | Graphics.TOP);
                    if (animFrame < 10) {
                        g.drawImage(headImage, 53, 23,
                                    Graphics.LEFT | Graphics.TOP);
                    }
                    else if (animFrame >= 10 && animFrame < 20) {
                        g.drawImage(headImage, 53, 24,
                                    Graphics.LEFT | Graphics.TOP);
                    }
                }

                // moveState 4 is a throw in progress, and tick() counts throwFrame up to 70, where
                // the throw ends. Frames 0 to 19 fly the dart through four images toward the aim
                // point; frames 20 to 69 show it stuck there.
                switch (moveState) {
                    case 4:
                        // dart1 is drawn at y 143 below the aim column. Frames 5 to 19 draw dart2,
                        // dart3 and dart4 at offsets that close in on the aim point.
                        if (throwFrame < 5) {
                            g.drawImage(dart1Image, aimX - 36, 143,
                                        Graphics.LEFT | Graphics.TOP);
                        }
                        if (throwFrame >= 5 && throwFrame < 10) {
                            g.drawImage(dart2Image, aimX - 26, aimY,
                                        Graphics.LEFT | Graphics.TOP);
                        }
                        else if (throwFrame >= 10 && throwFrame < 15) {
                            g.drawImage(dart3Image, aimX - 18, aimY - 42,
                                        Graphics.LEFT | Graphics.TOP);
                        }
                        else if (throwFrame >= 15 && throwFrame < 20) {
                            g.drawImage(dart4Image, aimX - 12, aimY - 32,
                                        Graphics.LEFT | Graphics.TOP);
                        }
                        else if (throwFrame >= 20 && throwFrame < 70) {
                            // Hit effects apply only on celebrity levels, and only when the cell
                            // scored 50 or more.
                            boolean celebBloody = false;
                            if (menuCanvas.levelIndex > 0) {
                                if (throwScore >= 50) {
                                    celebBloody = true;
                                }
                            }
                            if (celebBloody) {
                                g.drawImage(eyesImage, 53, 23,
                                            Graphics.LEFT | Graphics.TOP);
                                int throwX = aimX, throwY = aimY;
                                Image overlayImage = null;
                                // The blood overlays sit 3 pixels left and 4 down from the aim
                                // point. In frames 30 to 34 and 40 to 44 the blood is drawn at
                                // once and the overlay then becomes hitImage at (105, 0), so both
                                // appear.
                                if (throwFrame >= 20 && throwFrame < 25) {
                                    overlayImage = blood1Image;
                                    throwY += 5;
                                }
                                else if (throwFrame >= 25 && throwFrame < 30) {
                                    overlayImage = blood2Image;
                                    throwX -= 3;
                                    throwY += 4;
                                }
                                else if (throwFrame >= 30 && throwFrame < 35) {
                                    g.drawImage(mouthImage, 53, 23,
                                                Graphics.LEFT |
                                                Graphics.TOP);
                                    overlayImage = blood3Image;
                                    throwX -= 3;
                                    throwY += 4;
                                    g.drawImage(overlayImage, throwX, throwY,
                                                Graphics.LEFT | Graphics.TOP);
                                    overlayImage = hitImage;
                                    throwX = 105;
                                    throwY = 0;
                                }
                                else if (throwFrame >= 35 && throwFrame < 40) {
                                    g.drawImage(mouthImage, 53, 23,
                                                Graphics.LEFT |
                                                Graphics.TOP);
                                    overlayImage = blood3Image;
                                    throwX -= 3;
                                    throwY += 4;
                                }
                                else if (throwFrame >= 40 && throwFrame < 45) {
                                    g.drawImage(mouthImage, 53, 23,
                                                Graphics.LEFT |
                                                Graphics.TOP);
                                    overlayImage = blood3Image;
                                    throwX -= 3;
                                    throwY += 4;
                                    g.drawImage(overlayImage, throwX, throwY,
                                                Graphics.LEFT | Graphics.TOP);
                                    overlayImage = hitImage;
                                    throwX = 105;
                                    throwY = 0;
                                }
                                else if (throwFrame >= 45 && throwFrame < 50) {
                                    g.drawImage(mouthImage, 53, 23,
                                                Graphics.LEFT |
                                                Graphics.TOP);
                                    overlayImage = blood3Image;
                                    throwX -= 3;
                                    throwY += 4;
                                }
                                // nothing more is drawn on the celebrity after frame 50
                                if (overlayImage != null) {
                                    g.drawImage(overlayImage, throwX, throwY,
                                                Graphics.LEFT | Graphics.TOP);
                                }

                            }
                            // The stuck dart is drawn after the hit effects, so it sits on top of
                            // them.
                            g.drawImage(dart5Image, aimX - 7, aimY - 20,
                                        Graphics.LEFT | Graphics.TOP);
                            // During the last 20 frames the throw value is shown: one large digit
                            // centred at x 88, or the tens at x 68 and the ones at x 108.
                            if (throwFrame >= 50 && throwFrame < 70) {
                                switch (digitMode) {
                                    case 1:
                                        g.drawImage(digitImages[displayValue], 88,
                                                105, Graphics.HCENTER|Graphics.TOP);
                                        break;
                                    case 2:
                                        g.drawImage(digitImages[tensDigit], 68, 105,
                                                Graphics.HCENTER|Graphics.TOP);
                                        g.drawImage(digitImages[onesDigit], 108, 105,
                                                Graphics.HCENTER|Graphics.TOP);
                                        break;
                                }
                            }
                        }
                }

            }
        }

        /** For the current position of the moving arrows it looks up the score of the
         grid cell under the aim in the grid table and splits the displayed value into digits.
         */
        private void computeHit() {
            // Level 0 scores only rows 2 to 9 and columns 2 to 10. The other levels take any row
            // above 0 and columns 2 to 10. Any cell outside these scores 0.
            if (menuCanvas.levelIndex == 0) {
                throwScore = (gridColumn > 1 && gridColumn <= 10) ? ( (gridRow > 1
                        && gridRow <= 9) ?
                        (gridTable[ (9 *
                                     (gridRow - 2)) + (gridColumn - 2)]) : 0) : 0;
            }
            else if (menuCanvas.levelIndex > 0) {
                throwScore = (gridColumn > 1 && gridColumn <= 10) ? ( (gridRow > 0) ?
                        (gridTable[ (9 *
                                     (gridRow - 1)) + (gridColumn - 2)]) : 0) : 0;
            }
            // On level 1, row 2 and column 6 read index 9 * 1 + 4 = 13, which holds 70, so
            // throwScore is 70 and displayValue is 20. On level 0 the value is shown unchanged.
            displayValue = (throwScore >= 50) ?
                                           ( (menuCanvas.levelIndex !=
                    0) ? (throwScore - 50) : (throwScore)) : (throwScore);
            // One digit is used below 10. Otherwise the decimal string is split into two digits,
            // so 20 gives tens 2 and ones 0; the table values keep displayValue below 100.
            if (displayValue < 10) {
                digitMode = 1;
            }
            else {
                digitMode = 2;
                String digitString = displayValue + "";
                tensDigit = Integer.parseInt(digitString.substring(0, 1));
                onesDigit = Integer.parseInt(digitString.substring(1));
            }
        }

        /**
         Handles the pertinent keys for key-press events. On the fire key it fixes the horizontal
         aim, then the vertical aim, and then throws the dart. On a key-code of -22 or # it toggles
         the pause; on -21 or * it returns to the continue menu.
         */

        public final void keyPressed(int keyCode) {
            try {
                // The arrow and direction keys are ignored, because all aim movement happens
                // automatically in tick().
                switch ((keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) ? keyCode :
                        getGameAction(keyCode)) {
                    case RIGHT:
                    case KEY_NUM6:
                    case LEFT:
                    case KEY_NUM4:
                    case DOWN:
                    case KEY_NUM8:
                    case UP:
                    case KEY_NUM2:
                        return;
                    case KEY_NUM5:
                    case FIRE:
                        // The first FIRE freezes the column and starts the vertical sweep. The
                        // second freezes the row and starts the throw, playing gameMusic if sound
                        // is on. FIRE during a throw (moveState 4) does nothing.
                        switch (moveState) {
                            case 0:
                            case 1:
                                moveState = 2;
                                return;
                            case 2:
                            case 3:
                                moveState = 4;
                                try {
                                    if (menuCanvas.soundOff == 0) {
                                        gameMusic.start();
                                    }
                                }
                                catch (MediaException ex) {
                                }
                                return;
                        }
                        return;
                    default:
                        // Leaving mid-game marks the round as interrupted so that menu state 10 can
                        // resume it. Setting paused stops tick() from changing game state while
                        // the menu is shown.
                        if (keyCode == -21 || keyCode == KEY_STAR) {
                            paused = true;
                            roundInterrupted = true;
                            releaseImages();
                            // the menu images were released when the game started
                            menuCanvas.loadImages();
                            // The continue menu opens on its first row, and the main menu's first
                            // row is relabelled to offer continuing.
                            menuCanvas.selection = 0;
                            menuCanvas.mainMenuItems[0] = "Continue Game";
                            menuCanvas.state = 3;
                            frameTask.state = 0;
                            display.setCurrent(menuCanvas);
                        }
                        else if (keyCode == -22 || keyCode == KEY_POUND) {
                            // # or -22 toggles the pause. Once unpaused, the next tick repaints
                            // the full scene over the banner.
                            paused = !paused;
                            repaint();
                        }
                }
            }
            catch (Exception ex) {
            }

        }

        /**
         * Gets called periodically (once every 30 ms) from the
         * <code>FrameTask.run()</code> method. It executes the following:<br>
         * Keeps track of wether the round is over and finding out the position of the dart according to its
         * current state.
         */
        final void tick() {
            // Called every 30 ms while frameTask.state is 1. It does nothing while paused and
            // repaints after every unpaused tick.
            if (!paused) {
                if (gameFinished) {
                    // The game-over slide lasts 30 ticks, while the clip grows from 145 to 235
                    // pixels. The game then pauses and hands over to the menu's scoreboard, which
                    // leads on to the submission question.
                    gameOverFrame++;
                    if (gameOverFrame == 30) {
                        paused = true;
                        releaseImages();
                        // Only the label of the first main-menu row changes. It still maps to
                        // state 10, which with roundInterrupted clear starts a new game through
                        // the story and the level list.
                        menuCanvas.mainMenuItems[0] = "Play Again";
                        menuCanvas.loadImages();
                        menuCanvas.selection = 0;
                        menuCanvas.state = 22;
                        frameTask.state = 0;
                        display.setCurrent(menuCanvas);
                    }
                }
                else {
                    tickCount++;
                    if (moveState != 4) {
                        animFrame++;
                    }
                    // The celebrity cycle is 20 frames on level 5 and 60 frames elsewhere. During
                    // a throw animFrame stays at 0, because case 4 resets it on each tick.
                    if (menuCanvas.levelIndex == 5 && animFrame == 20 || animFrame == 60) {
                        animFrame = 0;
                    }
                    switch (moveState) {
                        case 0:
                            // Horizontal sweep: aimX steps by 12 between 9 and 153, which gives 13
                            // positions, and gridColumn follows from 0 to 12, so it equals (aimX -
                            // 9) / 12.
                            aimX += 12;
                            gridColumn++;
                            if (aimX >= 153) {
                                moveState = 1;
                            }
                            break;
                        case 1:
                            aimX -= 12;
                            gridColumn--;
                            if (aimX <= 9) {
                                moveState = 0;
                            }
                            break;
                        case 2:
                            // Vertical sweep: aimY steps by 12 between 14 and 146, and gridRow
                            // follows from 0 to 11.
                            aimY += 12;
                            gridRow++;
                            if (aimY >= 146) {
                                moveState = 3;
                            }
                            break;
                        case 3:
                            aimY -= 12;
                            gridRow--;
                            if (aimY <= 14) {
                                moveState = 2;
                            }
                            break;
                        case 4:
                            animFrame = 0;
                            throwFrame++;
                            if (throwFrame == 1) {
                                // The hit is computed once, on the first throw tick, from the
                                // column and row frozen by the two FIRE presses.
                                computeHit();
                            }
                            if (throwFrame == 70) {
                                // At frame 70 the aim returns to its start and the throw's score
                                // is added. A cell of 50 or more adds 50 to celebBonus and the
                                // rest to dartboardScore, while levelScore and totalScore take the
                                // full value, so a 70 adds 20, 50, 70 and 70.
                                aimX = 9;
                                aimY = 14;
                                gridColumn = 0;
                                gridRow = 0;
                                moveState = 0;
                                if (throwScore >= 50) {
                                    dartboardScore += (throwScore - 50);
                                    celebBonus += 50;
                                }
                                else {
                                    dartboardScore += throwScore;
                                }
                                levelScore += throwScore;
                                totalScore += throwScore;
                                throwFrame = 0;
                                // dartsTens and dartsOnes are drawn as the tens and ones digits of the
                                // darts remaining, starting at "20". When the ones digit is 0 and
                                // the tens digit is not, the count borrows: "10" becomes "09".
                                // Otherwise the ones digit counts down, so the level ends on the
                                // throw that completes at "01", after 20 throws.
                                if (dartsOnes == 0 && dartsTens != 0) {
                                    dartsOnes = 9;
                                    dartsTens--;

                                }
                                else if (dartsOnes == 1 && dartsTens == 0) {
                                    // After the 20th dart the level is passed when dartboardScore
                                    // reaches 200 + 50 * levelIndex: 200 on level 0 and 450 on
                                    // level 5. The celebrity bonus does not count toward this.
                                    // Passing goes straight to the menu scoreboard; failing starts
                                    // the game-over slide.
                                    if (dartboardScore >= (200 + (menuCanvas.levelIndex * 50))) {
                                        releaseImages();
                                        menuCanvas.loadImages();
                                        menuCanvas.state = 22;
                                        frameTask.state = 0;
                                        display.setCurrent(menuCanvas);

                                    }
                                    else {
                                        gameFinished = true;
                                    }
                                }
                                else {
                                    dartsOnes--;
                                }
                            }
                    }
                }
                repaint();
            }
        }
    }

    /**
     * A form for submitting the score to the server.
     */

    final class SubmitScoreForm
            extends Form
            implements CommandListener {
        /**
         * Cancel is added once in the constructor. OK is added by prepare() and is replaced by Try
         * Again after a failed request.
         */
        private Command cancelCommand;
        private Command okCommand;
        private Command retryCommand;
        private String playerName;
        /**
         * attempts lets only the first OK or Try Again press start a request. prepare(), a failed
         * request and Cancel each set it back to 0.
         */
        private int score, attempts;
        /**
         * 0 means idle. A press sets it to 1 and tick() counts up from there, so submitScore runs
         * on the ninth tick after the press, about 270 ms at the 30 ms period. The count keeps
         * going past 10 without sending again until a press sets 1 again.
         */
        public int state;

        /**
         * Creates a SubmitScoreForm.
         */

        SubmitScoreForm() {
            // Only Cancel is added here, so the form offers no OK until prepare() has filled it.
            super("Submit Points");
            okCommand = new Command("OK", Command.SCREEN, 1);
            retryCommand = new Command("Try Again", Command.SCREEN, 1);
            cancelCommand = new Command("Cancel", Command.CANCEL, 1);
            addCommand(cancelCommand);
            setCommandListener(this);
        }

        /**
         * Called periodically from <code>FrameTask.run()</code>.
         */

        final void tick() {
            // Runs while frameTask.state is 3, which NameEntryForm sets before showing this form.
            if (state > 0) {
                state++;
            }
            if (state == 10) {
                submitScore();
            }
        }

        /**
         * Percent-encodes a value for use as a query parameter.
         */
        private String encodeParam(String value) throws UnsupportedEncodingException {
            // Keeps ASCII letters, digits, '-', '_' and '.', and writes every other UTF-8 byte as
            // % followed by two upper-case hex digits, so a space becomes %20 and é becomes
            // %C3%A9. A null value gives the text null, the same as string concatenation would.
            if (value == null) {
                return "null";
            }
            String hex = "0123456789ABCDEF";
            byte[] bytes = value.getBytes("UTF-8");
            StringBuffer out = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xff turns negative bytes into 128 to 255, so b >> 4 and b & 15
                // both stay within 0 to 15.
                int b = bytes[i] & 0xff;
                if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z')
                    || (b >= '0' && b <= '9') || b == '-' || b == '_' || b == '.') {
                    out.append((char) b);
                }
                else {
                    out.append('%').append(hex.charAt(b >> 4)).append(hex.charAt(b & 15));
                }
            }
            return out.toString();
        }

        /**
         * Establishes the connection for submitting the score.
         */
        private void submitScore() {
            HttpConnection conn = null;
            try {
                // Spaces in the name become underscores before encoding. The email and country
                // come from the name form's fields, as its OK command last stored them.
                String url = "http://www.kestrelapps.example/backend/" +
                             "scoresubmission.asp?game=Press5" + "&name="
                             + encodeParam(playerName.replace(' ', '_')) + "&score="
                             + score + "&series=M2" + "&email="
                             + encodeParam(nameEntryForm.email) + "&country="
                             + encodeParam(nameEntryForm.country);
                conn = (HttpConnection) Connector.open(
                        url);

                // Reading the response code makes the request go out. The body is not read. Any
                // status but 200 counts as a failed submission.
                int status = conn.getResponseCode();
                if (status != HttpConnection.HTTP_OK) {
                    throw new IOException("HTTP " + status);
                }

                // On success the form is emptied and both commands are removed, leaving only
                // Cancel, and the menu takes the ticks again.
                while (size() > 0) {
                    delete(size() - 1);
                }
                removeCommand(okCommand);
                removeCommand(retryCommand);
                menuCanvas.state = 2;
                frameTask.state = 0;
                display.setCurrent(menuCanvas);

            }
            catch (Exception ex) {
                // On any failure, including a status other than 200, Try Again replaces OK, the
                // form is emptied and attempts is cleared so that the next press is accepted.
                ex.printStackTrace();
                removeCommand(okCommand);
                addCommand(retryCommand);
                while (size() >= 1) {
                    delete(size() - 1);
                }
                attempts = 0;
                append("Connection Failed\n");

            }
            finally {
                // The connection is closed on both paths, and a failure to close is ignored.
                try {
                    if (conn != null) {
                        conn.close();
                    }
                }
                catch (IOException ex) {
                }
            }

        }

        /**
         * Controls the flow between various Canvas states depending upon the command selected.
         */

        public final void commandAction(Command c, Displayable d) {
            // Cancel empties the form and returns to the main menu. frameTask goes back to 0 here,
            // which stops the submission countdown.
            if (c == cancelCommand) {
                while (size() > 0) {
                    delete(size() - 1);
                }
                removeCommand(okCommand);
                removeCommand(retryCommand);
                attempts = 0;
                menuCanvas.state = 2;
                frameTask.state = 0;
                display.setCurrent(menuCanvas);

            }
            else if (c == okCommand) {
                // Repeated OK presses are counted, but only the first one starts the countdown and
                // shows the wait text.
                attempts++;
                if (attempts == 1) {
                    state = 1;
                    append("Submiting your score please wait...");
                }

            }
            else if (c == retryCommand) {
                attempts++;
                if (attempts == 1) {
                    state = 1;
                    // After a failure the form holds only the failure message; it is kept, and the
                    // wait text is added below it.
                    while (size() > 1) {
                        delete(size() - 1);
                    }
                    append("Submiting your score please wait...");
                }

            }

        }

        /**
         * Prepares the form before display.
         *
         * @param s Score.
         * @param n Player's name.
         */
        final void prepare(int s, String n) {
            // Resets the countdown and attempts, shows a summary of what will be sent, and adds
            // OK. NameEntryForm calls this after setting frameTask.state to 3 and before showing
            // the form.
            score = s;
            state = 0;
            attempts = 0;
            playerName = n;
            append("Name: " + n + "\nEmail: " + nameEntryForm.email +
                   "\nContrystr: " + nameEntryForm.country +
                   "\nScore: " + score + "\n");
            addCommand(okCommand);
        }
    }

    /**
     * A form for entering player's name.
     */

    final class NameEntryForm
            extends Form
            implements CommandListener {
        /**
         * email and country are also read by SubmitScoreForm when it builds its request and its
         * summary.
         */
        String email, country, playerName;
        int score;
        boolean submitOnline;
        private Command cancelCommand;
        private Command okCommand;
        /**
         * serialized and parts hold the saved label while the constructor splits it. The label is
         * the name, email and country, each followed by ::.
         */
        private String serialized;
        private String[] parts = new String[4];
        private TextField nameField;
        private TextField emailField;
        private TextField countryField;

        /**
         * Creates a NameEntryForm.
         */

        NameEntryForm() {
            super("Submit your score");
            okCommand = new Command("OK", Command.SCREEN, 1);
            cancelCommand = new Command("Cancel", Command.CANCEL, 1);
            // The text fields take at most 15, 30 and 15 characters.
            nameField = new TextField("Your name:", "", 15, TextField.ANY);
            emailField = new TextField("Email:", "", 30, TextField.ANY);
            countryField = new TextField("Country:", "", 15,
                                         TextField.ANY);

            // A stored label prefills the fields. Each pass of the loop takes the text before the
            // next :: into parts[i], so n::e::c:: gives n, e and c in three passes and leaves an
            // empty remainder.
            if (highScores.label != null && highScores.label != "") {
                serialized = highScores.label;
                int i = 0;
                //deserialize
                while (serialized.indexOf("::") != -1) {
                    parts[i] = serialized.substring(0,
                            serialized.indexOf("::"));
                    serialized = serialized.substring(serialized.indexOf(
                            "::") + 2);
                    i++;
                }
                nameField.setString(parts[0]);
                emailField.setString(parts[1]);
                email = parts[1];
                countryField.setString(parts[2]);
                country = parts[2];

            }

            addCommand(okCommand);
            addCommand(cancelCommand);
            // The fields appear in the order name, email, country, after the two commands are
            // attached.
            append(nameField);
            append(emailField);
            append(countryField);
            setCommandListener(this);
        }

        /**
         * Adds a new score at an appropriate place in the
         * sequence of scores if it qualifies.
         */
        private void insertScore() {
            // Finds the first slot whose score is below the new total, so an equal score goes
            // below the existing ones, and does nothing if no slot is lower.
            for (int i = 0;
                         i < highScores.scores.length;
                         i++) {
                // The swaps move the old entries down one place and drop the last. For scores 50,
                // 40, 30, 20, 10 and a total of 35, i is 2; the swaps give 50, 40, 20, 30, 10 and
                // then 50, 40, 10, 30, 20, and writing slot 2 gives 50, 40, 35, 30, 20. Names move
                // with their scores.
                if (highScores.scores[i] < gameCanvas.totalScore) {
                    // loop to displace old entries
                    for (int j = i;
                                 j < highScores.scores.length - 1;
                                 j++) {
                        // swap the next entry with the one at i
                        int score = highScores.scores[j + 1];
                        String name = highScores.names[j + 1];
                        highScores.scores[j + 1] =
                                highScores.scores[i];
                        highScores.names[j + 1] = highScores.names[i];
                        highScores.scores[i] = score;
                        highScores.names[i] = name;
                    }
                    // the current entry gets its contents
                    highScores.scores[i] = gameCanvas.totalScore;
                    highScores.names[i] = playerName;
                    // we have updated it so we're finished
                    return;
                }
            }
        }

        /**
         * Controls the flow between various Canvas states depending upon the command selected.
         */

        public final void commandAction(Command c, Displayable d) {
            // An empty name keeps the form open. Otherwise the entry is inserted and the label
            // rebuilt before highScores.save() runs, so both changes are part of the same save.
            if (c == okCommand) {
                if (nameField.getString().length() == 0) {
                    return;
                }
                score = gameCanvas.totalScore;
                playerName = nameField.getString();
                email = emailField.getString();
                country = countryField.getString();
                insertScore();
                // The trailing :: lets the constructor's split find all three separators, so the
                // country is picked up too.
                highScores.label = playerName + "::" + email + "::"
                                        + country + "::";
                highScores.save();
                // Online submission hands the ticks to SubmitScoreForm. The offline path returns
                // to the main menu, where frameTask.state is still 0 because this form is reached
                // from the menu canvas.
                if (submitOnline) {
                    frameTask.state = 3;
                    submitScoreForm.prepare(score, playerName);
                    display.setCurrent(submitScoreForm);
                }
                else {
                    menuCanvas.state = 2;
                    display.setCurrent(menuCanvas);
                }
            }
            else if (c == cancelCommand) {
                // Cancel leaves the score table and the label unchanged.
                menuCanvas.state = 2;
                display.setCurrent(menuCanvas);
            }
        }
    }

    /**
     * Fetches the top ten global scores over HTTP and lists them. The menu starts it by setting
     * state to 1 and routing the ticks here.
     */
    final class GlobalScoreForm extends Form implements CommandListener {
        /**
         * Up to 11 rows of name and score pairs, filled by parseScores and created again for each
         * fetch.
         */
        private String[][] rows;
        private String response;
        /**
         * Set to 1 by the menu. tick() shows the wait message at 1, counts up on each tick and
         * fetches at 10; a successful parse sets it back to 0.
         */
        int state;
        private Command backCommand;
        private Alert errorAlert;
        /**
         * Creates a GlobalScoreForm.
         */
        GlobalScoreForm() {
            super("Global Scorecard");
            backCommand = new Command("Back", Command.BACK, 1);
            // Shown for 3 seconds when a fetch fails, after which the display moves on to the
            // menu.
            errorAlert = new Alert("Connection Error");
            errorAlert.setString("Couldn't retrieve data from the server.");
            errorAlert.setType(AlertType.ERROR);
            errorAlert.setTimeout(3000);

            // No commands are added yet; Back is added only after the scores are listed.
            setCommandListener(this);

        }

        /**
         * Called periodically from <code>FrameTask.run()</code>.
         */

        public final void tick() {
            // The check for 10 comes before the count, so the fetch runs on the tick where state
            // has reached 10, nine ticks after the one that showed the wait message.
            if (state == 10) {
                fetchScores();
            }

            if (state == 1) {
                append("Please wait while retrieving online scores...");

            }
            if (state > 0) {
                state++;
            }

        }

        /**
         * Establishes the connection to retrieve the top 10 scores and fetch the response string in
         * the internal response string variable and also the 2-dimensional string array,the contents of
         * which are displayed on the screen.
         */

        private void fetchScores() {
            HttpConnection conn = null;
            InputStream in = null;
            try {
                // Each fetch starts with empty rows and an empty response.
                rows = new String[11][2];
                response = "";
                String url = "http://www.kestrelapps.example/backend/" +
                             "globalhighscore.asp?game=Press5&" +
                             "series=M2&top=10";
                conn = (HttpConnection) Connector.open(
                        url);
                in = conn.openInputStream();
                conn.getType();
                // With a known length, the body is read into one array in a loop. When getLength()
                // returns -1, it is read byte by byte until the end of the stream. Each byte
                // becomes one char of the response.
                int length = (int) conn.getLength();
                conn.getResponseCode();
                if (length > 0) {
                    byte[] data = new byte[length];
                    int received = 0;
                    // a single read may return only part of the body
                    while (received < length) {
                        int count = in.read(data, received, length - received);
                        if (count == -1) {
                            break;
                        }
                        received += count;
                    }
                    for (int i = 0; i < received; i++) {
                        response += (char) data[i];
                    }
                }
                else {
                    int ch;
                    while ( (ch = in.read()) != -1) {
                        response += (char) ch;
                    }
                }

                parseScores();
            }
            catch (Exception ex) {
                // On any failure the menu gets the ticks back, the error alert is shown first, and
                // the form is emptied.
                menuCanvas.state = 2;
                frameTask.state = 0;
                display.setCurrent(errorAlert, menuCanvas);
                while (size() > 0) {
                    delete(size() - 1);
                }
                ex.printStackTrace();

            }
            finally {
                // The stream and the connection are closed on every path, each on its own.
                try {
                    if (in != null) {
                        in.close();
                    }
                }
                catch (IOException ex) {
                }
                try {
                    if (conn != null) {
                        conn.close();
                    }
                }
                catch (IOException ex) {
                }
            }

        }

        /**
         * Parses the response string and displays the resulting scores assigned to the Canvas' internal
         * string array.
         */

        private void parseScores() {
            try {
                // Removes item 0, the wait message.
                delete(0);
                int index = 0, j = 0;
                // Fields are separated by ~~ and alternate between name and score, so A~~10~~B~~20
                // fills rows 0 and 1 with A, 10 and B, 20. Each ~~ starts the next field and moves
                // to the next row after a score.
                rows[index][j] = "";
                for (int i = 0; i < response.length(); i++) {
                    if (response.charAt(i) == '~'
                        && response.charAt(i + 1) == '~') {
                        if (j == 1) {
                            index++;
                            j = 0;

                        }
                        else {
                            j++;
                        }
                        rows[index][j] = "";
                        i++;

                    }
                    else {
                        rows[index][j] += response.charAt(i);
                    }
                }

                try {
                    while (size() > 0) {
                        delete(size() - 1);
                    }
                    append("Top 10 scores\n");
                    for (int i = 0; i < 10; i++) {
                        // Only rows with a name or a score are listed, numbered from 1.
                        if (rows[i][0] != null &&
                            (rows[i][0].length() != 0 || rows[i][1] != null)) {
                            append("" + (i + 1) + ". " + rows[i][0] +
                                   " - "
                                   + rows[i][1] + "\n");
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Back appears only once the list is shown, and state 0 stops tick() from
                // counting.
                addCommand(backCommand);
                state = 0;
            }
            catch (Exception e) {
            }

        }

        /**
         * Controls the flow between various Canvas states depending upon the command selected.
         */

        public final void commandAction(Command c, Displayable d) {
            // Back returns to the main menu, empties the form and removes itself, so the next
            // visit starts with no commands.
            if (c == backCommand) {
                menuCanvas.state = 2;
                frameTask.state = 0;
                display.setCurrent(menuCanvas);
                while (size() > 0) {
                    delete(size() - 1);
                }
                removeCommand(backCommand);

            }
        }
    }
}
