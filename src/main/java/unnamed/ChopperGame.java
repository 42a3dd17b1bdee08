/*
 * Runs a side-scrolling shooting game on a full-screen canvas, where the player moves an aim over
 * a road, shoots bikers and must spare civilian traffic. The constructor loads images and builds
 * the bikers and traffic. keyPressed and keyReleased turn keys into an action code, and each paint
 * call both advances the game one step and draws it. While showMenu is 1, paint hands over to
 * drawScreen for the level list and story. resetLevel restores start values between runs, and
 * close passes the score to ScoreStore and switches screens. State is kept in public int fields
 * used as flags and counters.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import engine.AppManager;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game state sits in the public fields below. paint, the key handlers and resetLevel read and
 * write them, and the canvas is also handed to Enemy and TrafficCars, so a field written between
 * frames takes effect on the next repaint.
 */
public final class ChopperGame extends FullCanvas {

    /**
     * Owner object: the code reads its gameCanvas images and state, its sound player and its
     * nameEntryForm field, so it must be set before the first paint or key event.
     */
    public template midlet;

    public int screenWidth;
    public int screenHeight;
    /**
     * While true, paint skips the whole game step and draws the pause box, so scroll, aim and
     * banner counters stand still. Key -7 toggles it during play.
     */
    public boolean paused = false;
    /**
     * When false, the end sound is never started; stopSound still runs on the result screens.
     */
    public boolean snd = true;
    /**
     * Goes up 20 for each biker hit and down 20 for each civilian hit while above 0. Since it only
     * moves in steps of 20 from 0, those drops never take it below 0. close compares it with the
     * stored table.
     */
    public int score = 0;
    public int gameStarted = 0;
    public int scoreSubmitted = 0;
    /**
     * Set to 1 once startSound has run in an end sequence, so the sound starts once per run;
     * keyPressed clears it after close.
     */
    public int soundStarted;
    /**
     * Each backdrop has two copies 264 pixels wide that leapfrog each other. Screen x is the
     * stored value plus offset, so only the stored value changes when a copy wraps.
     */
    public int bgX1;
    public int bgX2;
    public int bgY;
    public int treeX1;
    public int treeX2;
    public int treeY;
    public int signX;
    public int signY;
    /**
     * 1 while a roadside sign is out; it blocks any new sign spawn until the sign has moved more
     * than 100 pixels past the left edge.
     */
    public int signActive;
    public int tokyoX1;
    public int tokyoX2;
    public int tokyoY;
    public int flyoverX;
    public int flyoverY;
    /**
     * 1 while a flyover is scrolling in level type 2; paint draws it only while this is 1.
     */
    public int flyoverActive;
    public int hamX1;
    public int hamX2;
    public int hamY;
    public int roadStripX1;
    public int roadStripX2;
    public int roadStripY;
    public int roadX1;
    public int roadX2;
    public int roadY;
    /**
     * Backdrop scroll, lowered by 8 each game frame. The road, traffic and bikers use distance,
     * lowered by 20, so the backdrop moves at two fifths of the road's speed.
     */
    public int offset;
    /**
     * World position of the run: 0 at the start and more negative as it goes. Play continues while
     * distance >= -(levelLength - 40). The truck, flyover, road tiles and hit boxes add it to
     * their stored x to get a screen x.
     */
    public int distance;
    /**
     * 1, 2 or 3: chooses the backdrop (city and trees, the tokyo image with flyovers, or the
     * hamburg image), the story text and the enemy count range in resetLevel.
     */
    public int levelType;
    /**
     * Length in distance units. The constructor sets 30000, and progressStep is picked from it so
     * the bar marker moves 42 steps over a level.
     */
    public int levelLength;
    /**
     * barStart is the x of the 42-pixel yellow progress line and barMarker the x of its red
     * marker. barEnd and barDivisor hold the run-out split that paint works out when the last life
     * goes.
     */
    public int barStart;
    public int barMarker;
    public int progressStep;
    public int barEnd;
    public int barDivisor;
    /**
     * Zero-based row in the level list. keyPressed turns it into levelType = selectedLevel + 1 and
     * into levelKey, and wraps it within the unlocked levels.
     */
    public int selectedLevel = 0;
    /**
     * The truck's stored x is in world units and gets distance added when drawn. The exception is
     * the sequence after the last life, where paint sets it and draws it as a plain screen x.
     */
    public int truckX;
    public int truckY;
    /**
     * Labels for the level list; its length sets how many buttons drawScreen draws, one every 22
     * pixels from y 60.
     */
    public String[] levels = {"\u5173\u5361 1", "\u5173\u5361 2", "\u5173\u5361 3"};
    /**
     * 1 while the level list or a story is on screen; paint runs the game only when it is 0 and
     * the game is not paused.
     */
    public int showMenu = 1;
    /**
     * 0 in play, 1 for the failed screen and 2 for the screen after the last level. paint shows
     * either screen only while lives is not 0.
     */
    public int result;
    /**
     * -1 after a level end or a final press. Direction keys are then ignored and keyReleased
     * leaves action alone, so a 5 or 8 set by the press survives. resetLevel sets it back to 0.
     */
    public int inputLock;
    /**
     * 1 shows the level list and 0 shows the story chosen by levelKey. The first confirm press on
     * the list sets it to 0.
     */
    public int levelSelect = 1;
    /**
     * Story text offset, lowered by 2 on each menu paint. drawScreen ends a story only when it
     * equals -400 or -230 exactly, so it must start at an even value; resetLevel and the exit path
     * put it at 0.
     */
    public int storyScroll = 0;
    /**
     * Holds level1, level2 or level3. drawScreen calls equals on it, so it must be set before a
     * story is drawn; keyPressed sets it in the same press that sets levelSelect to 0.
     */
    public String levelKey;
    /**
     * Each banner (lost, fire, warning) has an on flag, a phase (1 grows, 2 shrinks), a height in
     * pixels and a hold count. paint runs the same state machine for all three.
     */
    public int lostBanner = 0;
    public int lostBannerPhase = 1;
    public int lostBannerHeight = 0;
    public int fireBanner = 0;
    public int fireBannerPhase = 1;
    public int fireBannerHeight = 0;
    public int lostBannerHold;
    public int fireBannerHold;
    public int warningBannerHold;
    /**
     * Frames of run-out scroll left after the last life, counting down from 50 to 0. The value 50
     * also tells paint that the progress bar split is not yet worked out, and flyovers spawn only
     * while it is at least 50.
     */
    public int endFrames = 50;
    /**
     * Toggled by confirm presses once the run-out is over: 1 shows the fail text, and the press
     * that clears it sets action 5 to show the score card.
     */
    public int showFailText;
    public int warningBanner = 0;
    public int warningBannerPhase = 1;
    public int warningBannerHeight = 0;
    /**
     * Shared by every blinking prompt: the joystick image is skipped when the counter is a
     * multiple of 5, and the counter wraps to 0 after passing 10. Some screens increment it twice
     * per frame, so the blink rate differs between screens.
     */
    public int blinkCounter;
    /**
     * Story lines, one per 13 pixels from y 125 plus storyScroll. With 21 lines and an end at
     * -400, the last line sits at 125 + 260 - 400 = -15 when the story ends.
     */
    public String[] story1 = {"\u6709\u7740\u7ebd\u7ea6\u5e02\u66fc\u54c8\u987f",
            "\u4e1c\u533a\u7c97\u91ce\u8840\u7edf\u7684", "\u6469\u6258\u515a\u5982\u4eca\u662f\u4e00",
            "\u4e2a\u5236\u9020\u4e3b\u8981\u52ab\u6848", "\u7684\u5168\u7403\u6027\u72af\u7f6a\u7ec4\u7ec7",
            "\u6709\u6d88\u606f\u8bf4\u4ed6\u4eec", "\u51c6\u5907\u62a2\u52ab\u4e00\u8f86\u8f7d\u6709",
            "\u4ef7\u503c\u4e00\u767e\u4e07\u7f8e\u91d1", "\u548c\u503a\u5238\u7684\u8fd0\u949e\u8f66.",
            "\u4f5c\u4e3a\u4e00\u4e2a\u6700\u597d\u7684", "\u76f4\u5347\u673a\u7a81\u51fb\u90e8\u961f",
            "\u4f60\u88ab\u59d4\u6258", "\u4e0d\u60dc\u4efb\u4f55\u4ee3\u4ef7\u7684", "\u53bb\u963b\u6b62\u4ed6\u4eec.",
            "\u65f6\u95f4\u7d27\u8feb,", "\u7f6a\u72af\u53c8\u662f\u51fa\u540d\u7684",
            "\u65e0\u60c5\u548c\u6b8b\u9177.", "\u4f60\u5fc5\u987b\u7aed\u5c3d\u5168\u529b",
            "\u5e76\u6740\u5149\u4ed6\u4eec!", "                  ", "                    "};
    /**
     * The two shorter stories end at -230, when their ninth line is at 125 + 104 - 230 = -1.
     */
    public String[] story2 = {"\u6469\u6258\u515a\u7684\u52bf\u5934", "\u521a\u88ab\u904f\u5236\u4f4f,\u4e0d\u5de7",
            "\u53c8\u9762\u4e34\u65b0\u7684\u5a01\u80c1:", "\u94f6\u884c\u5c06\u8f6c\u8fd0\u4e00\u767e",
            "\u4e07\u5230\u5b83\u7684\u4e2d\u592e", "\u91d1\u5e93.\u90a3\u4e9b\u6469\u6258\u515a",
            "\u53c8\u91cd\u65b0\u96c6\u7ed3\u8d77\u6765", "\u51c6\u5907\u518d\u6b21\u8fdb\u884c", "\u62a2\u52ab."};
    public String[] story3 = {"\u4f60\u867d\u7136\u5df2\u7ecf\u963b\u6b62", "\u4e86\u6469\u6258\u515a\u7684\u884c\u52a8",
            "\u4f46\u8fd9\u4e00\u5207\u8fd8\u6ca1\u6709", "\u7ed3\u675f,\u7f8e\u4e3d\u534e\u8d4c\u573a",
            "\u5c06\u4f1a\u7528\u88c5\u7532\u8f66", "\u8f6c\u8fd0\u6bcf\u5468\u7684\u6536\u5165.",
            "\u4f46\u4ed6\u4eec\u7684\u4fdd\u5b89", "\u63aa\u65bd\u975e\u5e38\u5f31.", "                      "};
    /**
     * resetLevel draws it as 6 or 7, 5 or 6, or 4 or 5 for level types 1, 2 and 3; enemyCountStart
     * keeps the starting value.
     */
    public int enemyCount;
    public int lostEffectFrame;
    public int fireEffectFrame;
    public int endEffectFrame;
    /**
     * Bikers shot in this run. Reaching killsNeeded (20) by the level's end wins the level and
     * unlocks the next one.
     */
    public int kills;
    public int killsNeeded;
    /**
     * 1 once the level has ended with enough kills. While it is 1, keyReleased stops clearing the
     * action; a confirm press during play sets it back to 0.
     */
    public int missionComplete;
    public int enemyCountStart;
    /**
     * Bottom-left anchor point for the smoke frames in the hit effects.
     */
    public int smokeX;
    public int smokeY;
    /**
     * Civilian bike and car hits in this run. Each counts once per clearing of the target's hidden
     * flag, and both lower the final total.
     */
    public int bikeHits;
    public int carHits;
    /**
     * Final tally, worked out again each time a score card is drawn.
     */
    public int total;
    /**
     * Top-left of the aim image. Keys move it 10 pixels a frame from its start at (100, 100); aimX
     * stays within 0 to 163 and aimY within 0 to 180.
     */
    public int aimX;
    public int aimY;
    /**
     * Input action: 0 none, 1 up, 2 down, 3 left, 4 right, 5 fire or confirm, 8 advance after a
     * won level. paint reads it every frame, so a held key keeps repeating its move until
     * keyReleased clears it.
     */
    public int action;
    /**
     * Red bar rectangle, drawn only while no result screen is up.
     */
    public int barX;
    public int barY;
    public int barWidth;
    public int barHeight;
    /**
     * Lives left, starting at 3. At 0 the run-out and the lost ending begin, and the exit press
     * restores it to 3.
     */
    public int lives;
    /**
     * Every image array is filled from index 1 up and index 0 stays null. All draw code uses
     * indexes of 1 or more, such as frameCount % 2 + 1.
     */
    public Image[] bikeImages = new Image[5];
    public Image[] riderImages = new Image[5];
    public Image[] dirtImages = new Image[3];
    public Image[] sparkImages = new Image[3];
    public Image[] smokeImages = new Image[4];
    public Image[] plateShootImages = new Image[4];
    public Image[] fallingBike2Images = new Image[5];
    public Image[] fallingBike3Images = new Image[5];
    public Image[] fallingBike4Images = new Image[5];
    public Image[] fallingBike5Images = new Image[5];
    public Image[] fallingRider2Images = new Image[5];
    public Image[] fallingRider3Images = new Image[5];
    public Image[] fallingRider4Images = new Image[5];
    public Image[] bikerShootImages = new Image[5];
    public Image fallingBike30Image;
    public Image fallingBike50Image;
    public Image fallingRider30Image;
    public Image fallingRider40Image;
    public Image[] bikeShadowImages = new Image[5];
    public Image[] fallingRiderShadowImages = new Image[3];
    public Image gun1Image;
    public Image gun2Image;
    public Image roadStripImage;
    public Image roadImage;
    public Image tarrImage;
    public Image truckImage;
    public Image unitImage;
    public Image lifeImage;
    public Image aimImage;
    public Image shotSparkImage;
    public Image gunFireImage;
    public Image chopperFireImage;
    public Image vegasCityImage;
    public Image vegasTreeImage;
    public Image[] bigSignImages = new Image[3];
    public Image[] signImages = new Image[3];
    public Image[] newSignImages = new Image[3];
    public Image tokyoImage;
    public Image flyoverImage;
    public Image flyoverShadowImage;
    public Image hamburgImage;
    public int signType;
    /**
     * Counts game frames; its parity alternates the sign frames, the shot spark and the muzzle
     * flash.
     */
    public int frameCount;
    /**
     * Set to 1 by paint while a result screen or the lost-life score card is up. The next confirm
     * press then restores lives, picks the menu and calls close.
     */
    public int awaitingExit;
    /**
     * The four bikers; paint draws each one every frame and tests it against the shot while fire
     * is held.
     */
    public Enemy[] bikers = new Enemy[4];
    /**
     * Drawn at the civilian bike's position after that bike is shot.
     */
    public Enemy fallingSprite;
    /**
     * Civilian bike and car with their lanes, x positions and hidden flags; paint reads and tests
     * them and resetLevel puts them back.
     */
    public TrafficCars traffic;
    /**
     * One source for the sign and flyover spawn draws and for the enemy count.
     */
    public Random random;


    /**
     * Builds the canvas in a fixed level-1 state: layout numbers, bikers, traffic and images. The
     * menu shows first because showMenu starts at 1.
     */
    public ChopperGame(template midlet) {
        this.midlet = midlet;
        // Read once. Later layout mixes these with fixed numbers such as the 176-wide road tiles.
        screenWidth = getWidth();
        screenHeight = getHeight();

        random = new Random();

        for (int j = 0; j < 4; j++) {
            // The bikers get 60, 100, 140, 180 and 8 to 11 as their first two arguments, plus this
            // canvas.
            bikers[j] = new Enemy(60 + j * 40, 8 + j, this);
        }

        traffic = new TrafficCars();

        // Must come after TrafficCars is built, because it reads traffic.bikeLane.
        fallingSprite = new Enemy(traffic.bikeLane, 0, this);

        levelType = 1;
        // Fixed at 30000 here, so only the 700 branch below applies; the other branches cover
        // lengths of 10000, 40000 and 50000.
        levelLength = 30000;
        killsNeeded = 20;
        barStart = 108;
        barMarker = barStart;
        barEnd = barStart;
        // progressStep makes the marker cover the 42-pixel bar. For 30000, distance falls 20 a
        // frame and stops at -29980, so -distance meets multiples of 700 at 700, 1400 and so on up
        // to 29400. That is 42 steps, taking the marker from 108 to 150. For any other length
        // progressStep stays 0, and the modulo in paint throws and is caught.
        if (levelLength == 10000) {
            progressStep = 240;
        } else if (levelLength == 30000) {
            progressStep = 700;
        } else if (levelLength == 40000) {
            progressStep = 940;
        } else if (levelLength == 50000) {
            progressStep = 1180;
        }

        // The same start layout as resetLevel; the second copy of each strip starts one tile width
        // to the right.
        bgX1 = 0;
        bgX2 = 264;
        bgY = 0;

        treeX1 = 0;
        treeX2 = 264;
        treeY = 0;

        tokyoX1 = 0;
        tokyoX2 = 264;
        tokyoY = 0;

        hamX1 = 0;
        hamX2 = 264;
        hamY = 0;

        roadStripX1 = 0;
        roadStripX2 = 176;
        roadStripY = 93;

        roadX1 = 0;
        roadX2 = 176;
        roadY = 48;

        offset = 0;
        distance = 0;

        smokeX = 0;
        smokeY = 195;
        // 30070 world units, so on screen the truck sits at 30070 + distance: off screen during
        // play and at x 90 when distance stops at -29980.
        truckX = levelLength + 70;
        truckY = 60;

        aimX = 100;
        aimY = 100;
        action = 0;
        // These values are only ever set back to the same ones, so the red bar keeps a fixed place
        // and size.
        barX = 49;
        barY = 201;
        barWidth = 54;
        barHeight = 5;
        lives = 3;
        // Math.abs of nextInt() % 2 is 0 or 1, giving 6 or 7; resetLevel draws it again for each
        // level.
        enemyCount = Math.abs(random.nextInt() % 2) + 6;
        enemyCountStart = enemyCount;
        // All the loads share one try, so the first load that fails skips the rest and leaves
        // those fields null.
        try {
            roadImage = Image.createImage("/png/road.png");
            roadStripImage = Image.createImage("/png/roadstrip.png");
            unitImage = Image.createImage("/png/unit.png");
            aimImage = Image.createImage("/png/aim.png");
            shotSparkImage = Image.createImage("/png/shot_spark.png");
            gunFireImage = Image.createImage("/png/gun_fire.png");
            gun1Image = Image.createImage("/png/gun1.png");
            gun2Image = Image.createImage("/png/gun2.png");
            chopperFireImage = Image.createImage("/png/chopper_fire.png");
            lifeImage = Image.createImage("/png/life.png");
            truckImage = Image.createImage("/png/truck.png");
            vegasCityImage = Image.createImage("/png/vegascity.png");
            vegasTreeImage = Image.createImage("/png/vegastree.png");
            tokyoImage = Image.createImage("/png/tokyo.png");
            flyoverImage = Image.createImage("/png/flyover.png");
            flyoverShadowImage = Image.createImage("/png/flyovershado.png");
            hamburgImage = Image.createImage("/png/hamburg.png");
            // Loaded from the jar root rather than the /png folder.
            tarrImage = Image.createImage("/tarr.png");

            // The loops start at 1 to match the frame indexes used when drawing; with i < 3 each
            // of these arrays gets images 1 and 2.
            for (int i = 1; i < 3; i++) {
                bigSignImages[i] = Image.createImage("/png/bigsign" + i + ".png");
                signImages[i] = Image.createImage("/png/sign" + i + ".png");
                newSignImages[i] = Image.createImage("/png/signnew" + i + ".png");
            }

            // Smoke and plate-shoot frames 1 to 3.
            for (int i = 1; i < 4; i++) {
                smokeImages[i] = Image.createImage("/png/smok" + i + ".png");
                plateShootImages[i] = Image.createImage("/png/plateshoot" + i + ".png");
            }

            // Frames 1 to 4 for each biker image set.
            for (int j = 1; j < 5; j++) {
                bikeImages[j] = Image.createImage("/png/bikes1" + j + ".png");
                riderImages[j] = Image.createImage("/png/rider" + j + ".png");
                fallingBike2Images[j] = Image.createImage("/png/falling_bik2" + j + ".png");
                fallingBike3Images[j] = Image.createImage("/png/falling_bik3" + j + ".png");
                fallingBike4Images[j] = Image.createImage("/png/falling_bik4" + j + ".png");
                fallingBike5Images[j] = Image.createImage("/png/falling_bik5" + j + ".png");
                bikerShootImages[j] = Image.createImage("/png/bikershoot" + j + ".png");
                bikeShadowImages[j] = Image.createImage("/png/bikshado" + j + ".png");
            }

            fallingBike30Image = Image.createImage("/png/falling_bik30.png");
            fallingBike50Image = Image.createImage("/png/falling_bik50.png");

            for (int k = 1; k < 5; k++) {
                fallingRider2Images[k] = Image.createImage("/png/falling_rider2" + k + ".png");
                fallingRider3Images[k] = Image.createImage("/png/falling_rider3" + k + ".png");
                fallingRider4Images[k] = Image.createImage("/png/falling_rider4" + k + ".png");
            }

            fallingRider30Image = Image.createImage("/png/falling_rider30.png");
            fallingRider40Image = Image.createImage("/png/falling_rider40.png");

            // Frames 1 and 2 for rider shadows, dirt and sparks.
            for (int g = 1; g < 3; g++) {
                fallingRiderShadowImages[g] = Image.createImage("/png/falling_ridershado" + g + ".png");
                dirtImages[g] = Image.createImage("/png/dirt" + g + ".png");
                sparkImages[g] = Image.createImage("/png/spark" + g + ".png");
            }

            System.out.println("Image Found");

        } catch (Exception exp) {
            System.out.println("Exception Catch" + exp);
        }
    }

    // True when a corner or the centre of the second rectangle lies inside the first one
    public final boolean overlaps(Graphics g, int x, int y, int width, int height, int x2, int y2, int width2, int height2) {
        // The tests are strict, so a point on an edge counts as outside. Example: with a first box
        // of (0, 0, 20, 18) and an aim box of (15, 10, 10, 10), the top-left (15, 10) is inside,
        // so the result is true. Moved to (20, 10), every test fails because 20 < 20 is false.
        boolean inside;
        if (x2 > x && x2 < x + width && y2 > y && y2 < y + height) {
            inside = true; // Top-left corner inside
        } else if (x2 + width2 > x && x2 + width2 < x + width && y2 > y && y2 < y + height) {
            inside = true; // Top-right corner inside
        } else if (x2 + width2 > x && x2 + width2 < x + width && y2 + height2 > y && y2 + height2 < y + height) {
            inside = true; // Bottom-right corner inside
        } else if (x2 > x && x2 < x + width && y2 + height2 > y && y2 + height2 < y + height) {
            inside = true; // Bottom-left corner inside
        } else if (x2 + width2 / 2 > x && x2 + width2 / 2 < x + width && y2 + height2 / 2 > y && y2 + height2 / 2 < y + height) {
            inside = true; // Center point inside
        } else {
            inside = false;
        }
        return inside;
    }

    /**
     * One call is one game step plus its drawing. In this class, scrolling, aim movement, banners
     * and hit tests advance only here, so game speed follows how often the canvas is repainted.
     */
    public final void paint(Graphics g) {
        // The game runs only when not paused and no menu is up; every other case falls through to
        // the pause box or drawScreen at the bottom.
        if (!paused && showMenu == 0) {
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);

            // A grey fill clears the whole screen each frame before the road and backdrop tiles
            // are drawn.
            g.setColor(0x545454);
            g.fillRect(0, 0, screenWidth, screenHeight);

            // Update distance and frame counter
            if (distance >= -(levelLength - 40) && lives > 0) {
                // Main scrolling
                offset -= 8;
                // Each frame of play moves the road 20 and the backdrop 8. Over the 30000 level
                // this gives 1499 frames, with distance going from 0 to -29980, the first value
                // below -29960.
                distance -= 20;
                frameCount++;
            } else if (lives == 0) {
                // Run-out scrolling after the last life is lost
                if (endFrames == 50) {
                    System.out.println("br0 " + barEnd);
                    // Worked out once, on the first run-out frame while endFrames is still 50:
                    // barEnd becomes the pixels between the marker and the bar's right end.
                    // Example: a marker at 130 gives 108 + 42 - 130 = 20, then barDivisor = 50 /
                    // 20 = 2, so the marker steps on even values of endFrames.
                    barEnd = barEnd + 42 - barMarker;
                    System.out.println("br1 " + barEnd);
                    try {
                        // Integer division. A marker already at 150 gives a barEnd of 0, so the
                        // division throws and the catch leaves barDivisor as it was.
                        barDivisor = Math.abs(endFrames / barEnd);
                    } catch (Exception exp) {
                        System.out.println("br1 " + exp);
                    }
                }

                // Fifty more frames of scrolling after the last life, so the road keeps moving
                // while the truck drives off.
                if (endFrames > 0) {
                    offset -= 8;
                    distance -= 20;
                    frameCount++;
                    endFrames--;
                }

                try {
                    // Runs on every run-out frame, and still after endFrames reaches 0. Since 0 is
                    // a multiple of any divisor, the marker then moves every frame until it hits
                    // the 150 cap at the bar's right end. A barDivisor of 0 throws and skips the
                    // step.
                    if (endFrames % barDivisor == 0 && barMarker < 150) {
                        barMarker++;
                    }
                } catch (Exception exp) {
                    System.out.println("bar1 " + exp);
                }
            }

            // Progress bar marker
            try {
                // Counted only while a life is left; during the run-out the block above moves the
                // marker instead.
                if (-distance % progressStep == 0 && lives > 0) {
                    barMarker++;
                }
            } catch (Exception exp) {
                System.out.println("RSPAN2 " + exp);
            }

            // Warning banner trigger near the end of the level
            if (distance == -(levelLength - 5000)) {
                // Fires once: distance steps by 20 and 25000 is a multiple of 20, so it lands on
                // -25000 exactly, about 250 frames before the end of a 30000 level.
                warningBanner = 1;
            }

            // Sign spawn logic
            if (Math.abs(random.nextInt() % 50) == 25 && signActive == 0) {
                // Three separate draws per frame, each matching on roughly one frame in fifty. The
                // first to match sets signActive, which blocks the other two. The sign starts at
                // screen x 276 (signX + offset) and scrolls in with the backdrop.
                signType = 1;
                signX = -offset + 176 + 100;
                signY = -10;
                signActive = 1;
            }
            if (Math.abs(random.nextInt() % 50) == 30 && signActive == 0) {
                signType = 2;
                signX = -offset + 176 + 100;
                signY = 0;
                signActive = 1;
            }
            if (Math.abs(random.nextInt() % 50) == 10 && signActive == 0) {
                signType = 3;
                signX = -offset + 176 + 100;
                signY = -5;
                signActive = 1;
            }

            // Sign despawn
            if (signX + offset < -100) {
                // Cleared once the sign's screen x is below -100; signType 0 stops it from being
                // drawn.
                signActive = 0;
                signType = 0;
            }

            // Background scroll logic
            if (bgX1 + offset <= -264) {
                // A copy whose screen x has reached -264 is fully off the left, so it jumps to one
                // tile right of its partner. Example: at an offset of -264, bgX1 shows at -264, so
                // bgX1 becomes 264 + 264 = 528 and shows at 264.
                bgX1 = bgX2 + 264;
            }
            if (bgX2 + offset <= -264) {
                bgX2 = bgX1 + 264;
            }
            if (treeX1 + offset <= -264) {
                treeX1 = treeX2 + 264;
            }
            if (treeX2 + offset <= -264) {
                treeX2 = treeX1 + 264;
            }
            if (tokyoX1 + offset <= -264) {
                tokyoX1 = tokyoX2 + 264;
            }
            if (tokyoX2 + offset <= -264) {
                tokyoX2 = tokyoX1 + 264;
            }
            if (hamX1 + offset <= -264) {
                hamX1 = hamX2 + 264;
            }
            if (hamX2 + offset <= -264) {
                hamX2 = hamX1 + 264;
            }

            // Road scroll logic
            if (roadStripX1 + distance <= -176) {
                // The same leapfrog for the 176-wide road strips, measured with distance so they
                // match the road speed.
                roadStripX1 = roadStripX2 + 176;
            }
            if (roadStripX2 + distance <= -176) {
                roadStripX2 = roadStripX1 + 176;
            }
            if (roadX1 + distance <= -176) {
                roadX1 = roadStripX2 + 176;
            }
            if (roadX2 + distance <= -176) {
                roadX2 = roadStripX1 + 176;
            }

            // Draw road image tiles
            g.drawImage(roadImage, roadX1 + distance, roadY, 20);
            // Anchor 20 is TOP | LEFT. The road is built from rows at roadY plus 0, 15, 30, 72, 87
            // and 129, with the two strip rows at y 93 and 150 between them.
            g.drawImage(roadImage, roadX2 + distance, roadY, 20);
            g.drawImage(roadImage, roadX1 + distance, roadY + 15, 20);
            g.drawImage(roadImage, roadX2 + distance, roadY + 15, 20);
            g.drawImage(roadImage, roadX1 + distance, roadY + 30, 20);
            g.drawImage(roadImage, roadX2 + distance, roadY + 30, 20);

            // Draw road strip tiles
            g.drawImage(roadStripImage, roadStripX1 + distance, roadStripY, 20);
            g.drawImage(roadStripImage, roadStripX2 + distance, roadStripY, 20);
            g.drawImage(roadImage, roadX1 + distance, roadY + 72, 20);
            g.drawImage(roadImage, roadX2 + distance, roadY + 72, 20);
            g.drawImage(roadImage, roadX1 + distance, roadY + 87, 20);
            g.drawImage(roadImage, roadX2 + distance, roadY + 87, 20);
            g.drawImage(roadStripImage, roadStripX1 + distance, roadStripY + 57, 20);
            g.drawImage(roadStripImage, roadStripX2 + distance, roadStripY + 57, 20);

            // Final two rows
            g.drawImage(roadImage, roadX1 + distance, roadY + 129, 20);
            g.drawImage(roadImage, roadX2 + distance, roadY + 129, 20);

            // Level-specific background and signs
            if (levelType == 1) {
                // Level type 1 draws two city copies and two tree copies. Any sign is drawn after
                // them, so it sits in front.
                g.drawImage(vegasCityImage, bgX1 + offset, bgY, 20);
                g.drawImage(vegasCityImage, bgX2 + offset, bgY, 20);
                g.drawImage(vegasTreeImage, treeX1 + offset, treeY, 20);
                g.drawImage(vegasTreeImage, treeX2 + offset, treeY, 20);

                if (signType == 1) {
                    // frameCount % 2 + 1 alternates images 1 and 2 on every frame.
                    g.drawImage(bigSignImages[frameCount % 2 + 1], signX + offset, signY, 20);
                }
                if (signType == 2) {
                    g.drawImage(signImages[frameCount % 2 + 1], signX + offset, signY, 20);
                }
                if (signType == 3) {
                    g.drawImage(newSignImages[frameCount % 2 + 1], signX + offset, signY, 20);
                }

            } else if (levelType == 2) {
                // Flyovers spawn only in level type 2, on roughly one frame in 75 once the other
                // conditions hold. They never spawn in the last 500 units or during the run-out.
                // flyoverX is set so the flyover enters at screen x 276.
                if (tokyoX1 + distance < -240 && Math.abs(random.nextInt() % 75) == 25 && flyoverActive == 0
                        && distance > -(levelLength - 500) && endFrames >= 50) {
                    flyoverActive = 1;
                    flyoverX = -distance + 176 + 100;
                    flyoverY = 0;
                }
                // The flyover itself is drawn later, after the bikers and traffic, so it covers
                // them.
                g.drawImage(tokyoImage, tokyoX1 + offset, tokyoY, 20);
                g.drawImage(tokyoImage, tokyoX2 + offset, tokyoY, 20);

            } else if (levelType == 3) {
                // Level type 3 draws only the two hamburg copies.
                g.drawImage(hamburgImage, hamX1 + offset, hamY, 20);
                g.drawImage(hamburgImage, hamX2 + offset, hamY, 20);
            }

            // Move the aim while the level is running
            if (distance >= -(levelLength - 40) && lives > 0) {
                // The aim moves only during play; outside it the action is kept but the aim stays
                // put. Moving up from 100 goes 90, 80 and so on to 0, then stops because 0 >= 10
                // fails.
                if (action == 1 && aimY >= 10) {
                    aimY -= 10;
                }
                // Moving down from 100 goes 110 up to 170 and then 180, where 180 <= 175 fails, so
                // 180 is the lowest position.
                if (action == 2 && aimY <= 175) {
                    aimY += 10;
                }
                // Left snaps to 0 at the end: from 13 the step gives 3, and the check below turns
                // any value of 10 or less into 0.
                if (action == 3) {
                    if (aimX >= 10) {
                        aimX -= 10;
                    }
                    if (aimX <= 10) {
                        aimX = 0;
                    }
                }
                // Right snaps to 163: from 150 the step gives 160, and the check turns 160 or more
                // into 163.
                if (action == 4) {
                    if (aimX <= 160) {
                        aimX += 10;
                    }
                    if (aimX >= 160) {
                        aimX = 163;
                    }
                }
            }

            // Enemy bike logic and drawing
            for (int i = 0; i < 4; i++) {
                // Every biker is drawn every frame, hit or not; only the shot test below is
                // skipped once a biker is hit.
                bikers[i].draw(g, distance);

                // A shot blocked by the flyover does not hit the bikers
                if (action == 5 && lives != 0
                        && !overlaps(g, flyoverX + distance - 10, flyoverY + 50, 90, 150, aimX + 1, aimY + 1, 10, 10)
                        && !bikers[i].hit) {
                    // The test runs only while action is 5, and this code does not retest a biker
                    // whose hit is true, so one hit adds to kills once until hit is cleared. The
                    // biker box is 20 by 18 at spriteX + distance - 13 and spriteY - 25. The aim
                    // box is 10 by 10, one pixel inside the aim image's corner.
                    bikers[i].hit = overlaps(g, bikers[i].spriteX + distance - 13, bikers[i].spriteY - 25, 20, 18,
                            aimX + 1, aimY + 1, 10, 10);
                    // A hit with worldX at or past levelLength still sets the flag but adds no
                    // kill and no score.
                    if (bikers[i].hit && bikers[i].worldX < levelLength) {
                        kills++;
                        score += 20;
                        bikers[i].hitTimer = 8;
                    }
                }
            }

            // Traffic is drawn after the bikers, so the civilians appear over them.
            traffic.draw(g, distance, this);

            // bikeHidden is not retested while it is true, so bikeHits grows at most once per
            // clearing of the flag; resetLevel clears it.
            if (action == 5 && lives != 0 && !traffic.bikeHidden) {
                // The civilian bike box is 20 by 18, at bikeX + distance + bikeOffset - 12 and 24
                // pixels above its lane's y.
                traffic.bikeHidden = overlaps(g, traffic.bikeX + distance + traffic.bikeOffset - 12,
                        traffic.bikeYs[traffic.bikeLane] - 24, 20, 18, aimX + 1, aimY + 1, 10, 10);
                if (traffic.bikeHidden) {
                    bikeHits++;
                    if (score > 0) {
                        // The score drops only while it is above 0.
                        score -= 20;
                        System.out.println("score " + score);
                    }
                }
            }
            // After the bike is shot, the falling sprite is drawn at the bike's position
            // every frame until bikeHidden is cleared.
            if (traffic.bikeHidden) {
                fallingSprite.drawAt(g, distance, 0, traffic.bikeX + traffic.bikeOffset, traffic.bikeYs[traffic.bikeLane]);
            }
            if (action == 5 && lives != 0 && !traffic.carHidden) {
                // The car box is 50 by 20, 22 pixels left of carX + distance + carOffset and 30
                // pixels above its lane's y. As with the bike, carHidden is not retested while it
                // is true, so it counts one hit per clearing.
                traffic.carHidden = overlaps(g, traffic.carX + distance + traffic.carOffset - 22,
                        traffic.carYs[traffic.carLane] - 30, 50, 20, aimX + 1, aimY + 1, 10, 10);
                if (traffic.carHidden) {
                    carHits++;
                    if (score > 0) {
                        score -= 20;
                        System.out.println("score " + score);
                    }
                }
            }

            // Flyover logic (tokyo level)
            if (flyoverActive == 1 && levelType == 2) {
                // Cleared once its screen x drops below -100, though it is still drawn on this
                // frame. The shadow goes first so the flyover sits on top of it.
                if (flyoverX + distance < -100) {
                    flyoverActive = 0;
                }
                g.drawImage(flyoverShadowImage, flyoverX + distance - 20, flyoverY + 48, 20);
                g.drawImage(flyoverImage, flyoverX + distance, flyoverY, 20);
            }

            // Show truck if not yet hit enough
            if (kills < killsNeeded) {
                // During play the truck is drawn in world units until kills reach killsNeeded; the
                // lives-0 block below draws it again at a screen x.
                g.drawImage(truckImage, truckX + distance, truckY, 20);
            }

            // Draw aiming reticle
            g.drawImage(aimImage, aimX, aimY, 20);

            // While fire is held, the spark shows on even frames at (aimX - 5, aimY - 10).
            if (action == 5 && frameCount % 2 == 0) {
                g.drawImage(shotSparkImage, aimX - 5, aimY - 10, 20);
            }

            // Left gun
            if (aimX > -10 && aimX <= screenWidth / 2 - 30) {
                // The gun image follows the aim. The left image is used up to screenWidth / 2 -
                // 30, the centre image up to screenWidth / 2 + 20, and the mirrored image beyond
                // that up to screenWidth + 10.
                g.drawImage(gun1Image, screenWidth / 2, screenHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);

                if (action == 5) {
                    if (frameCount % 2 == 0) {
                        g.drawImage(chopperFireImage, 60, screenHeight - 45, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    // Firing draws the gun twice more, shifted 2 pixels each way, so it appears to
                    // shake; the muzzle flash at x 60 shows on even frames.
                    g.drawImage(gun1Image, screenWidth / 2 - 2, screenHeight - 15 - 2, Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawImage(gun1Image, screenWidth / 2 + 2, screenHeight - 15 + 2, Graphics.BOTTOM | Graphics.HCENTER);
                }
            }

            // Center gun
            if (aimX > screenWidth / 2 - 30 && aimX <= screenWidth / 2 + 20) {
                g.drawImage(gun2Image, screenWidth / 2, screenHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);

                if (action == 5) {
                    if (frameCount % 2 == 0) {
                        g.drawImage(chopperFireImage, screenWidth / 2, screenHeight - 45, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    g.drawImage(gun2Image, screenWidth / 2, screenHeight - 15 - 2, Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawImage(gun2Image, screenWidth / 2, screenHeight - 15 + 2, Graphics.BOTTOM | Graphics.HCENTER);
                }
            }

            // Right gun (mirrored)
            if (aimX > screenWidth / 2 + 20 && aimX <= screenWidth + 10) {
                // The right-side gun reuses gun1Image, flipped with
                // DirectGraphics.FLIP_HORIZONTAL, and its flash sits at x 115.
                dg.drawImage(gun1Image, screenWidth / 2, screenHeight - 15, Graphics.BOTTOM | Graphics.HCENTER, DirectGraphics.FLIP_HORIZONTAL);

                if (action == 5) {
                    if (frameCount % 2 == 0) {
                        g.drawImage(chopperFireImage, 115, screenHeight - 45, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    dg.drawImage(gun1Image, screenWidth / 2 + 2, screenHeight - 15 - 2, Graphics.BOTTOM | Graphics.HCENTER, DirectGraphics.FLIP_HORIZONTAL);
                    dg.drawImage(gun1Image, screenWidth / 2 - 2, screenHeight - 15 + 2, Graphics.BOTTOM | Graphics.HCENTER, DirectGraphics.FLIP_HORIZONTAL);
                }
            }

            // Display kills, progress and lives
            if (lives >= 0 && levelType <= 3) {
                // The HUD shows the kill count beside the unit icon, the progress bar, and a life
                // icon with x3, x2 or x1; nothing is drawn for lives at 0. The try reports any
                // drawing exception and skips the rest of the HUD for that frame.
                try {
                    g.drawImage(unitImage, 0, screenHeight - 20, 20);
                    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    g.setColor(0xff0000);
                    g.drawString(String.valueOf(kills), 25, screenHeight - 12, Graphics.TOP | Graphics.HCENTER);

                    // Progress bar
                    g.setColor(0xffff00);
                    // A yellow line runs from barStart to barStart + 42 on rows 200 and 201; the
                    // red marker is 3 pixels wide.
                    g.drawLine(barStart, 200, barStart + 42, 200);
                    g.drawLine(barStart, 201, barStart + 42, 201);
                    g.setColor(0xff0000);
                    g.drawLine(barMarker, 200, barMarker + 2, 200);
                    g.drawLine(barMarker, 201, barMarker + 2, 201);

                    // Lives
                    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    g.setColor(0x000000);
                    if (lives == 3) {
                        g.drawImage(lifeImage, screenWidth - 40, 0, 20);
                        g.drawString("x3", screenWidth - 20, 3, 20);
                    }
                    if (lives == 2) {
                        g.drawImage(lifeImage, screenWidth - 40, 0, 20);
                        g.drawString("x2", screenWidth - 20, 3, 20);
                    }
                    if (lives == 1) {
                        g.drawImage(lifeImage, screenWidth - 40, 0, 20);
                        g.drawString("x1", screenWidth - 20, 3, 20);
                    }
                } catch (Exception exp) {
                    System.out.println(" Unit error " + exp);
                }
            }

            // === Status Banner: life lost
            if (lostBanner == 1) {
                // Grow, hold, shrink: the height rises 1 per frame to 40 (40 frames) and holds for
                // 5 frames. The phase switches on the next frame, then the height falls 1 per
                // frame until it passes below 0 (41 frames). One more frame resets the flags, so a
                // full banner takes about 88 frames.
                if (lostBannerPhase == 1) {
                    if (lostBannerHeight <= 40 && lostBannerHold < 5) {
                        if (lostBannerHeight < 40) {
                            lostBannerHeight++;
                        } else {
                            lostBannerHold++;
                        }
                    } else {
                        lostBannerPhase = 2;
                    }
                } else if (lostBannerPhase == 2) {
                    if (lostBannerHeight >= 0) {
                        lostBannerHeight--;
                    } else {
                        lostBannerPhase = 1;
                        lostBanner = 0;
                        lostBannerHold = 0;
                    }
                }
                g.setColor(0xffffff);
                // A white border 2 pixels wide on the left, right and bottom, with an orange fill
                // inside. fillRect draws nothing for a height of zero or less, so the banner
                // vanishes as it shrinks.
                g.fillRect(20, 0, screenWidth - 40, lostBannerHeight);
                g.setColor(200, 115, 15);
                g.fillRect(22, 0, screenWidth - 44, lostBannerHeight - 2);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL));
                g.setColor(0x000000);
                // The text is anchored at the bottom relative to the banner height, so it slides
                // down and up with the banner.
                g.drawString("\u4f60\u5931\u53bb\u4e86", screenWidth - screenWidth / 2, lostBannerHeight - 20, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString("\u4e00\u4e2a\u6709\u8d85\u5f3a", screenWidth - screenWidth / 2, lostBannerHeight - 5, Graphics.BOTTOM | Graphics.HCENTER);

                // Hit effect: plate-shoot frames for counts 0 to 10, then the three smoke frames
                // for counts 11 to 19. This block stops advancing the count at 20, and resetLevel
                // sets it back to 0.
                if (lostEffectFrame < 20) {
                    if (lostEffectFrame <= 2) {
                        g.drawImage(plateShootImages[1], 25, screenHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                    } else if (lostEffectFrame <= 4) {
                        g.drawImage(plateShootImages[2], 15, screenHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                    } else if (lostEffectFrame <= 6) {
                        g.drawImage(plateShootImages[1], 25, screenHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                    } else if (lostEffectFrame <= 8) {
                        g.drawImage(plateShootImages[1], 25, screenHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                    } else if (lostEffectFrame <= 10) {
                        g.drawImage(plateShootImages[3], 25, screenHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
                    } else if (lostEffectFrame <= 13) {
                        g.drawImage(smokeImages[1], smokeX, smokeY, Graphics.BOTTOM | Graphics.LEFT);
                    } else if (lostEffectFrame <= 16) {
                        g.drawImage(smokeImages[2], smokeX, smokeY, Graphics.BOTTOM | Graphics.LEFT);
                    } else if (lostEffectFrame <= 19) {
                        g.drawImage(smokeImages[3], smokeX, smokeY, Graphics.BOTTOM | Graphics.LEFT);
                    }
                    lostEffectFrame++;
                }
                if (lostEffectFrame > 20) {
                    lostEffectFrame = 0;
                }
            }

            // === Status Banner: under fire
            if (fireBanner == 1) {
                if (fireBannerPhase == 1) {
                    // The same grow, hold and shrink as the lost-life banner, with its own
                    // counters, so both can run at once.
                    if (fireBannerHeight <= 40 && fireBannerHold < 5) {
                        if (fireBannerHeight < 40) {
                            fireBannerHeight++;
                        } else {
                            fireBannerHold++;
                        }
                    } else {
                        fireBannerPhase = 2;
                    }
                } else if (fireBannerPhase == 2) {
                    if (fireBannerHeight >= 0) {
                        fireBannerHeight--;
                    } else {
                        fireBannerPhase = 1;
                        fireBanner = 0;
                        fireBannerHold = 0;
                    }
                }
                g.setColor(0xffffff);
                g.fillRect(20, 0, screenWidth - 40, fireBannerHeight);
                g.setColor(200, 115, 15);
                g.fillRect(22, 0, screenWidth - 44, fireBannerHeight - 2);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL));
                g.setColor(0x000000);
                g.drawString("\u706b\u529b\u7684\u4eba.", screenWidth - screenWidth / 2, fireBannerHeight - 27, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString("\u4f60\u7684\u76f4\u5347\u673a", screenWidth - screenWidth / 2, fireBannerHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString("\u906d\u5230\u6301\u7eed\u7684", screenWidth - screenWidth / 2, fireBannerHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);

                // The same frame table as the lost-life effect, with its own counter.
                if (fireEffectFrame < 20) {
                    if (fireEffectFrame <= 2) {
                        g.drawImage(plateShootImages[1], 25, screenHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                    } else if (fireEffectFrame <= 4) {
                        g.drawImage(plateShootImages[2], 15, screenHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                    } else if (fireEffectFrame <= 6) {
                        g.drawImage(plateShootImages[1], 25, screenHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                    } else if (fireEffectFrame <= 8) {
                        g.drawImage(plateShootImages[1], 25, screenHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                    } else if (fireEffectFrame <= 10) {
                        g.drawImage(plateShootImages[3], 25, screenHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
                    } else if (fireEffectFrame <= 13) {
                        g.drawImage(smokeImages[1], smokeX, smokeY, Graphics.BOTTOM | Graphics.LEFT);
                    } else if (fireEffectFrame <= 16) {
                        g.drawImage(smokeImages[2], smokeX, smokeY, Graphics.BOTTOM | Graphics.LEFT);
                    } else if (fireEffectFrame <= 19) {
                        g.drawImage(smokeImages[3], smokeX, smokeY, Graphics.BOTTOM | Graphics.LEFT);
                    }
                    fireEffectFrame++;
                }
                if (fireEffectFrame > 20) {
                    fireEffectFrame = 0;
                }
            }

            // === Status Banner: bikers near the armoured truck
            if (warningBanner == 1 && kills < killsNeeded - 2) {
                // Shown only while kills are below killsNeeded - 2, which is 18 with killsNeeded
                // at 20. If kills reach 18 mid-banner, its counters stop where they are until
                // resetLevel clears warningBanner.
                if (warningBannerPhase == 1) {
                    if (warningBannerHeight <= 40 && warningBannerHold < 5) {
                        if (warningBannerHeight < 40) {
                            warningBannerHeight++;
                        } else {
                            warningBannerHold++;
                        }
                    } else {
                        warningBannerPhase = 2;
                    }
                } else if (warningBannerPhase == 2) {
                    if (warningBannerHeight >= 0) {
                        warningBannerHeight--;
                    } else {
                        warningBannerPhase = 1;
                        warningBanner = 0;
                        warningBannerHold = 0;
                    }
                }
                g.setColor(0xffffff);
                g.fillRect(20, 0, screenWidth - 40, warningBannerHeight);
                g.setColor(200, 115, 15);
                g.fillRect(22, 0, screenWidth - 44, warningBannerHeight - 2);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL));
                g.setColor(0x000000);
                g.drawString("\u7834\u574f.\u90a3\u4e9b\u9a91", screenWidth - screenWidth / 2, warningBannerHeight - 27, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString("\u9a91\u6469\u6258\u8f66\u7684\u4eba\u5df2", screenWidth - screenWidth / 2, warningBannerHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString("\u63a5\u8fd1\u88c5\u7532\u8f66\u4e86.", screenWidth - screenWidth / 2, warningBannerHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
            }

            // === All lives lost: the truck drives off
            if (lives == 0) {
                // Final sequence: when endFrames reaches 4 the truck jumps to screen x 176, then
                // moves 20 left on each of the next three frames to 116 and stays there.
                if (endFrames == 4) {
                    truckX = 176;
                } else if (endFrames <= 4 && endFrames > 0) {
                    truckX -= 20;
                }

                // Drawn at a plain screen x here, without distance. Until endFrames reaches 4,
                // truckX still holds the world value, so this draw lands off screen.
                g.drawImage(truckImage, truckX, truckY, 20);

                // soundStarted makes this start once; keyPressed resets it after close.
                if (snd && soundStarted == 0) {
                    startSound();
                    soundStarted = 1;
                }

                // The fail text covers the game with the menu background, and keyPressed sets
                // showFailText. stopSound runs on every frame it is shown.
                if (showFailText == 1) {
                    g.drawImage(midlet.gameCanvas.menuBackgroundImage, 0, 0, 20);
                    g.setColor(0x000000);
                    g.fillRect(50, 3, 90, 50);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    drawOutlinedText(g, "\u7531\u4e8e\u6469\u6258\u515a\u4e00\u5411", screenWidth / 2, 60, 255, 102, 0, 255, 255, 0);
                    drawOutlinedText(g, "\u7684\u60ef\u4f8b,\u4ed6\u4eec\u5e26\u7740", screenWidth / 2, 75, 255, 102, 0, 255, 255, 0);
                    drawOutlinedText(g, "\u4e00\u767e\u4e07\u6f5c\u9003\u4e86.", screenWidth / 2, 90, 255, 102, 0, 255, 255, 0);
                    drawOutlinedText(g, "\u6574\u4e2a\u57ce\u5e02\u5c06\u8857\u4e0a", screenWidth / 2, 105, 255, 102, 0, 255, 255, 0);
                    drawOutlinedText(g, "\u6240\u53d1\u751f\u7684\u4e00\u5207\u90fd", screenWidth / 2, 120, 255, 102, 0, 255, 255, 0);
                    drawOutlinedText(g, "\u5f52\u548e\u4e8e\u4f60\u7684\u5c0f\u7ec4.", screenWidth / 2, 135, 255, 102, 0, 255, 255, 0);

                    blinkCounter++;
                    if (blinkCounter % 5 != 0) {
                        g.drawImage(midlet.gameCanvas.joystickImage, screenWidth / 2, screenHeight - 30, Graphics.TOP | Graphics.HCENTER);
                    }
                    if (blinkCounter > 10) {
                        blinkCounter = 0;
                    }
                    stopSound();
                }

                // The same frame table again, for the hit that cost the last life.
                if (endEffectFrame < 20) {
                    if (endEffectFrame <= 2) {
                        g.drawImage(plateShootImages[1], 25, screenHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                    } else if (endEffectFrame <= 4) {
                        g.drawImage(plateShootImages[2], 15, screenHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                    } else if (endEffectFrame <= 6) {
                        g.drawImage(plateShootImages[1], 25, screenHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                    } else if (endEffectFrame <= 8) {
                        g.drawImage(plateShootImages[1], 25, screenHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                    } else if (endEffectFrame <= 10) {
                        g.drawImage(plateShootImages[3], 25, screenHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
                    } else if (endEffectFrame <= 13) {
                        g.drawImage(smokeImages[1], smokeX, smokeY, Graphics.BOTTOM | Graphics.LEFT);
                    } else if (endEffectFrame <= 16) {
                        g.drawImage(smokeImages[2], smokeX, smokeY, Graphics.BOTTOM | Graphics.LEFT);
                    } else if (endEffectFrame <= 19) {
                        g.drawImage(smokeImages[3], smokeX, smokeY, Graphics.BOTTOM | Graphics.LEFT);
                    }
                    endEffectFrame++;
                }
                if (endEffectFrame > 20) {
                    endEffectFrame = 0;
                }

            } else if (result == 1) {
                // === Result: mission failed
                g.drawImage(midlet.gameCanvas.menuBackgroundImage, 0, 0, 20);
                // Drawn only while lives is not 0 and result is 1. The failure press in keyPressed
                // sets result to 1 just before resetLevel, and awaitingExit makes the next confirm
                // press leave.
                g.setColor(0x000000);
                g.fillRect(50, 3, 90, 50);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                drawOutlinedText(g, "\u7531\u4e8e\u6469\u6258\u515a\u4e00\u5411", screenWidth / 2, 60, 255, 102, 0, 255, 255, 0);
                drawOutlinedText(g, "\u7684\u60ef\u4f8b,\u4ed6\u4eec\u5e26\u7740", screenWidth / 2, 75, 255, 102, 0, 255, 255, 0);
                drawOutlinedText(g, "\u4e00\u767e\u4e07\u6f5c\u9003\u4e86.", screenWidth / 2, 90, 255, 102, 0, 255, 255, 0);
                drawOutlinedText(g, "\u6574\u4e2a\u57ce\u5e02\u5c06\u8857\u4e0a", screenWidth / 2, 105, 255, 102, 0, 255, 255, 0);
                drawOutlinedText(g, "\u6240\u53d1\u751f\u7684\u4e00\u5207\u90fd", screenWidth / 2, 120, 255, 102, 0, 255, 255, 0);
                drawOutlinedText(g, "\u5f52\u548e\u4e8e\u4f60\u7684\u5c0f\u7ec4.", screenWidth / 2, 135, 255, 102, 0, 255, 255, 0);

                blinkCounter++;
                if (blinkCounter % 5 != 0) {
                    g.drawImage(midlet.gameCanvas.joystickImage, screenWidth / 2, screenHeight - 30, Graphics.TOP | Graphics.HCENTER);
                }
                if (blinkCounter > 10) {
                    blinkCounter = 0;
                }
                stopSound();
                awaitingExit = 1;

            } else if (result == 2) {
                // === Result: all levels completed
                g.drawImage(midlet.gameCanvas.menuBackgroundImage, 0, 0, 20);
                // Shown after the last level is won, once keyPressed has set result to 2 and
                // zeroed kills; the next confirm press exits through close.
                g.setColor(0x000000);
                g.fillRect(50, 3, 90, 50);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                drawOutlinedText(g, "\u6469\u6258\u515a\u5df2\u7ecf", screenWidth / 2, 60, 255, 102, 0, 255, 255, 0);
                drawOutlinedText(g, "\u906d\u5230\u81f4\u547d\u7684\u6253\u51fb", screenWidth / 2, 75, 255, 102, 0, 255, 255, 0);
                drawOutlinedText(g, "\u4eca\u540e\u90fd\u4e0d\u53ef\u80fd", screenWidth / 2, 90, 255, 102, 0, 255, 255, 0);
                drawOutlinedText(g, "\u6062\u590d\u5143\u6c14\u4e86.", screenWidth / 2, 105, 255, 102, 0, 255, 255, 0);
                drawOutlinedText(g, "\u4f60\u7684\u5c0f\u7ec4\u56e0\u6b64", screenWidth / 2, 120, 255, 102, 0, 255, 255, 0);
                drawOutlinedText(g, "\u53d7\u5230\u603b\u7edf\u7684\u8868\u5f70.", screenWidth / 2, 135, 255, 102, 0, 255, 255, 0);

                blinkCounter++;
                if (blinkCounter % 5 != 0) {
                    g.drawImage(midlet.gameCanvas.joystickImage, screenWidth / 2, screenHeight - 30, Graphics.TOP | Graphics.HCENTER);
                }
                if (blinkCounter > 10) {
                    blinkCounter = 0;
                }
                stopSound();
                awaitingExit = 1;

            } else {
                // With no end screen up, the red bar is drawn at (barX, barY).
                g.setColor(0xff0000);
                g.fillRect(barX, barY, barWidth, barHeight);
            }

            // === Score card after the truck has gone
            if (lives == 0 && endFrames == 0) {
                // Score card after the run-out, shown once action is 5, which the second confirm
                // press sets. The method returns here either way, so the level-end code below
                // never runs while lives is 0.
                blinkCounter++;
                if (blinkCounter % 5 != 0) {
                    g.drawImage(midlet.gameCanvas.joystickImage, screenWidth / 2, screenHeight - 30, Graphics.TOP | Graphics.HCENTER);
                }
                if (blinkCounter > 10) {
                    blinkCounter = 0;
                }

                if (action == 5) {
                    g.drawImage(midlet.gameCanvas.menuBackgroundImage, 0, 0, 20);
                    g.setColor(0x000000);
                    g.fillRect(50, 3, 90, 50);
                    g.setColor(0xffffff);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    drawOutlinedText(g, "\u8bb0\u5206\u5361", screenWidth - screenWidth / 2, 15, 255, 102, 0, 255, 255, 0);

                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

                    // Final tally: kills minus lives lost minus civilians hit, floored at 0.
                    // Example: 22 kills, 1 life left and 3 civilians hit gives 22 - (2 + 3) = 17.
                    total = kills - (3 - lives + (bikeHits + carHits));
                    if (total < 0) {
                        total = 0;
                    }

                    g.setColor(0xffffff);
                    g.drawString("\u6740\u6b7b: ", 20, 52, 20);
                    g.drawString("\u51fb\u4f24: ", 20, 72, 20);
                    g.drawString("\u5e73\u6c11\u4f24\u4ea1: ", 20, 92, 20);
                    g.drawString("\u5408\u8ba1: ", 20, 112, 20);

                    g.drawString(String.valueOf(kills), 135, 52, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(String.valueOf(3 - lives), 135, 72, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(String.valueOf(bikeHits + carHits), 135, 92, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(String.valueOf(total), 135, 112, Graphics.TOP | Graphics.HCENTER);

                    // Table lines
                    for (int i = 0; i < 5; i++) {
                        // The grid has five rows 20 pixels apart from y 45 to 125 and column lines
                        // at x 15, 120 and 161.
                        g.drawLine(15, 45 + i * 20, screenWidth - 15, 45 + i * 20);
                    }
                    g.drawLine(15, 45, 15, 125);
                    g.drawLine(120, 45, 120, 125);
                    g.drawLine(161, 45, 161, 125);

                    blinkCounter++;
                    if (blinkCounter % 5 != 0) {
                        g.drawImage(midlet.gameCanvas.joystickImage, screenWidth / 2, screenHeight - 30, Graphics.TOP | Graphics.HCENTER);
                    }
                    if (blinkCounter > 10) {
                        blinkCounter = 0;
                    }
                    // Lets the next confirm press restore lives and call close.
                    awaitingExit = 1;
                    return;
                }
                return;
            }

            // === End of the level reached
            if (distance < -(levelLength - 40)) {
                // Level end with enough kills: the prompt blinks until the confirm press sets
                // action 8, then the score card shows. This branch always returns.
                if (kills >= killsNeeded) {
                    g.setColor(200, 200, 20);
                    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_SMALL));
                    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_SMALL));

                    blinkCounter++;
                    if (blinkCounter % 5 != 0) {
                        g.drawImage(midlet.gameCanvas.joystickImage, screenWidth / 2, screenHeight - 30, Graphics.TOP | Graphics.HCENTER);
                    }
                    if (blinkCounter > 10) {
                        blinkCounter = 0;
                    }

                    if (action == 8) {
                        g.drawImage(midlet.gameCanvas.menuBackgroundImage, 0, 0, 20);
                        g.setColor(0x000000);
                        g.fillRect(50, 3, 90, 50);
                        g.setColor(0xffffff);
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                        drawOutlinedText(g, "\u8bb0\u5206\u5361", screenWidth - screenWidth / 2, 15, 255, 102, 0, 255, 255, 0);

                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

                        // The same total as the lost-life card; see the worked example there.
                        total = kills - (3 - lives + (bikeHits + carHits));
                        if (total < 0) {
                            total = 0;
                        }

                        g.setColor(0xffffff);
                        g.drawString("\u6740\u6b7b: ", 20, 52, 20);
                        g.drawString("\u51fb\u4f24: ", 20, 72, 20);
                        g.drawString("\u5e73\u6c11\u4f24\u4ea1: ", 20, 92, 20);
                        g.drawString("\u5408\u8ba1: ", 20, 112, 20);

                        g.drawString(String.valueOf(kills), 135, 52, Graphics.TOP | Graphics.HCENTER);
                        g.drawString(String.valueOf(3 - lives), 135, 72, Graphics.TOP | Graphics.HCENTER);
                        g.drawString(String.valueOf(bikeHits + carHits), 135, 92, Graphics.TOP | Graphics.HCENTER);
                        g.drawString(String.valueOf(total), 135, 112, Graphics.TOP | Graphics.HCENTER);

                        for (int i = 0; i < 5; i++) {
                            g.drawLine(15, 45 + i * 20, screenWidth - 15, 45 + i * 20);
                        }
                        g.drawLine(15, 45, 15, 125);
                        g.drawLine(120, 45, 120, 125);
                        g.drawLine(161, 45, 161, 125);

                        blinkCounter++;
                        if (blinkCounter % 5 != 0) {
                            g.drawImage(midlet.gameCanvas.joystickImage, screenWidth / 2, screenHeight - 30, Graphics.TOP | Graphics.HCENTER);
                        }
                        if (blinkCounter > 10) {
                            blinkCounter = 0;
                            return;
                        }
                        return;
                    }
                    return;
                }

                // Level end without enough kills: the sound starts once, and the first confirm
                // press sets action 5 to show the score card. awaitingExit is not set here, so the
                // next press takes the failure path in keyPressed.
                if (snd && soundStarted == 0) {
                    System.out.println("sdlgkldhfgkdhfgkhdfkgh ");
                    startSound();
                    soundStarted = 1;
                }

                blinkCounter++;
                if (blinkCounter % 5 != 0) {
                    g.drawImage(midlet.gameCanvas.joystickImage, screenWidth / 2, screenHeight - 30, Graphics.TOP | Graphics.HCENTER);
                }
                if (blinkCounter > 10) {
                    blinkCounter = 0;
                }

                if (action == 5) {
                    g.drawImage(midlet.gameCanvas.menuBackgroundImage, 0, 0, 20);
                    g.setColor(0x000000);
                    g.fillRect(50, 3, 90, 50);
                    g.setColor(0xffffff);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    drawOutlinedText(g, "\u8bb0\u5206\u5361", screenWidth - screenWidth / 2, 15, 255, 102, 0, 255, 255, 0);

                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

                    total = kills - (3 - lives + (bikeHits + carHits));
                    if (total < 0) {
                        total = 0;
                    }

                    g.setColor(0xffffff);
                    g.drawString("\u6740\u6b7b: ", 20, 52, 20);
                    g.drawString("\u51fb\u4f24: ", 20, 72, 20);
                    g.drawString("\u5e73\u6c11\u4f24\u4ea1: ", 20, 92, 20);
                    g.drawString("\u5408\u8ba1: ", 20, 112, 20);

                    g.drawString(String.valueOf(kills), 135, 52, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(String.valueOf(3 - lives), 135, 72, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(String.valueOf(bikeHits + carHits), 135, 92, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(String.valueOf(total), 135, 112, Graphics.TOP | Graphics.HCENTER);

                    for (int i = 0; i < 5; i++) {
                        g.drawLine(15, 45 + i * 20, screenWidth - 15, 45 + i * 20);
                    }
                    g.drawLine(15, 45, 15, 125);
                    g.drawLine(120, 45, 120, 125);
                    g.drawLine(161, 45, 161, 125);

                    blinkCounter++;
                    if (blinkCounter % 5 != 0) {
                        g.drawImage(midlet.gameCanvas.joystickImage, screenWidth / 2, screenHeight - 30, Graphics.TOP | Graphics.HCENTER);
                    }
                    if (blinkCounter > 10) {
                        blinkCounter = 0;
                        return;
                    }
                    return;
                }
            }
            // Every game frame ends here or at one of the returns above; the code below serves
            // only the paused and menu states.
            return;
        }
        // Reached when paused or when a menu is up. With showMenu and levelSelect both 0, this
        // draws the pause box without clearing the screen first, with the resume label at the
        // bottom right.
        if (showMenu != 1 && levelSelect != 1) {
            // Pause box
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            g.setColor(0xffffff);
            g.fillRoundRect(5, screenHeight / 2 - 10, screenWidth - 10, 20, 10, 10);
            g.setColor(0x000000);
            g.drawString("\u6682\u505c", screenWidth / 2, screenHeight / 2 - 5, Graphics.TOP | Graphics.HCENTER);
            g.drawString("\u7ee7\u7eed", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            if (levelSelect == 1 && showMenu == 1) {
                // Entering the level list zeroes kills that did not exceed killsNeeded, so a new
                // run counts from 0.
                if (levelType <= 3 && kills <= killsNeeded) {
                    kills = 0;
                }
                drawScreen(g);
                return;
            }
            if (showMenu == 1) {
                drawScreen(g);
                return;
            }
        }
    }

    /**
     * Draws the text four times, shifted one pixel left, right, down and up, in the outline
     * colour, then once in the fill colour on top. The TOP | HCENTER anchor makes x the centre of
     * the text.
     */
    public final void drawOutlinedText(Graphics g, String text, int x, int y, int outlineRed, int outlineGreen,
                                       int outlineBlue, int fillRed, int fillGreen, int fillBlue) {
        g.setColor(outlineRed, outlineGreen, outlineBlue);
        g.drawString(text, x - 1, y, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, x + 1, y, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, x, y + 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, x, y - 1, Graphics.TOP | Graphics.HCENTER);
        g.setColor(fillRed, fillGreen, fillBlue);
        g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
    }


    /**
     * Any exception from the sound player, including the NullPointerException from a null player,
     * is printed and dropped, so callers need no checks.
     */
    public final void startSound() {
        try {
            midlet.sound.start();
        } catch (Exception e) {
            System.out.println("exception caught");
        }
    }


    /**
     * Called on every frame of the result screens; any exception is printed and dropped.
     */
    public final void stopSound() {
        try {
            midlet.sound.stop();
        } catch (Exception e) {
            System.out.println("exception caught");
        }
    }


    /**
     * Menu painter: the level list while levelSelect is 1, otherwise the story picked by levelKey.
     * Each story call also moves the scroll, so story speed follows the repaint rate. When a story
     * ends, showMenu 0 hands the next paint to the game.
     */
    public final void drawScreen(Graphics g) {

        g.drawImage(midlet.gameCanvas.menuBackgroundImage, 0, 0, 20);

        // Level selection list
        if (levelSelect == 1) {
            // Buttons start at y 60 and sit 22 pixels apart; anchor 17 is TOP | HCENTER.
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

            for (int i = 0; i < levels.length; i++) {
                if (i == selectedLevel) {
                    g.drawImage(midlet.gameCanvas.menubtn_selected, screenWidth / 2, 60 + i * 22 - 1, 17); // highlight selected button
                    // The selected row gets the highlighted button and an arrow 60 pixels left of
                    // centre.
                    g.drawImage(midlet.gameCanvas.selectionImage, screenWidth / 2 - 60, 60 + i * 22 - 3, 17);   // draw selection arrow
                } else {
                    g.drawImage(midlet.gameCanvas.menu_btn, screenWidth / 2, 60 + i * 22 - 1, 17);
                }

                g.setColor(0x000000);
                g.drawString(levels[i], screenWidth / 2, 60 + i * 22 + 3, 17);
            }

            return;
        }

        // Level 1 story, scrolled until it has passed
        if (levelKey.equals("level1")) {
            // levelType is taken from the story shown, so play after this story uses the matching
            // level type whichever way levelKey was set.
            levelType = 1;

            g.drawImage(midlet.gameCanvas.levelImages[1], 0, 0, 20);
            // Clipped to a window over the top half of the level image so the scrolling lines stay
            // inside it; the full clip is restored before returning.
            g.setClip(10, 10, screenWidth - 20, screenHeight - screenHeight / 2);

            storyScroll -= 2;
            // storyScroll starts at 0 and falls by 2, so -400 is reached after 200 paints.
            if (storyScroll == -400) {
                showMenu = 0;
            }

            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.setColor(0xffffff);

            for (int i = 0; i < story1.length; i++) {
                // Line i is drawn at y = 125 + 13i + storyScroll.
                drawOutlinedText(g, story1[i], screenWidth / 2, 125 + i * 13 + storyScroll, 255, 102, 0, 255, 255, 0);
            }

            g.setClip(0, 0, screenWidth, screenHeight);
            return;
        }

        // Level 2 story
        if (levelKey.equals("level2")) {
            levelType = 2;

            g.drawImage(midlet.gameCanvas.levelImages[2], 0, 0, 20);
            g.setClip(10, 10, screenWidth - 20, screenHeight - screenHeight / 2);

            storyScroll -= 2;
            // Ends after 115 paints.
            if (storyScroll == -230) {
                showMenu = 0;
            }

            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.setColor(0xffffff);

            for (int i = 0; i < story2.length; i++) {
                drawOutlinedText(g, story2[i], screenWidth / 2, 125 + i * 13 + storyScroll, 255, 102, 0, 255, 255, 0);
            }

            g.setClip(0, 0, screenWidth, screenHeight);
            return;
        }

        // Level 3 story
        if (levelKey.equals("level3")) {
            levelType = 3;

            g.drawImage(midlet.gameCanvas.levelImages[3], 0, 0, 20);
            // Level 3 clips from (20, 20) rather than (10, 10).
            g.setClip(20, 20, screenWidth - 20, screenHeight - screenHeight / 2);

            storyScroll -= 2;
            if (storyScroll == -230) {
                showMenu = 0;
            }

            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.setColor(0xffffff);

            for (int i = 0; i < story3.length; i++) {
                drawOutlinedText(g, story3[i], screenWidth / 2, 125 + i * 13 + storyScroll, 255, 102, 0, 255, 255, 0);
            }

            g.setClip(0, 0, screenWidth, screenHeight);
            return;
        }
    }

    /**
     * Puts scroll, banners, traffic, bikers and aim back at their start values. Call it only
     * once levelType holds the new level, since levelKey and enemyCount are taken from it. A level
     * left with kills at or above killsNeeded returns to the menu with kills zeroed.
     */
    public final void resetLevel() {
        // reset background image X positions
        bgX1 = 0;
        bgX2 = 264;
        bgY = 0;

        treeX1 = 0;
        treeX2 = 264;
        treeY = 0;

        tokyoX1 = 0;
        tokyoX2 = 264;
        tokyoY = 0;

        hamX1 = 0;
        hamX2 = 264;
        hamY = 0;

        roadStripX1 = 0;
        roadStripX2 = 176;
        roadStripY = 93;

        roadX1 = 0;
        roadX2 = 176;
        roadY = 48;

        offset = 0;
        distance = 0;
        // Resetting to 0 lets the next story start at the top and reach its exact end value.
        storyScroll = 0;

        // A sign or flyover left from the last run would keep its place from that run.
        signActive = 0;
        signType = 0;
        flyoverActive = 0;

        // The truck goes back to its world value; the lost ending had overwritten truckX with a
        // screen x.
        truckX = levelLength + 70;
        // endFrames at 50 re-arms the run-out and the bar split in paint.
        endFrames = 50;
        barMarker = barStart;
        barEnd = barStart;

        lostBanner = 0;
        fireBanner = 0;
        warningBanner = 0;
        lostBannerHold = 0;
        fireBannerHold = 0;
        warningBannerHold = 0;
        lostEffectFrame = 0;
        fireEffectFrame = 0;
        endEffectFrame = 0;
        blinkCounter = 0;

        // Level completed: back to the menu
        if (levelType <= 3 && kills >= killsNeeded) {
            // kills are zeroed here only for a won level. A failed run keeps its count until paint
            // reaches the level list.
            showMenu = 1;
            storyScroll = 0;
            kills = 0;
        }

        // The civilians go back to their start x and become visible, which turns their hit tests
        // back on.
        traffic.carX = 200;
        traffic.bikeX = 275;
        traffic.carOffset = 15;
        traffic.bikeOffset = 15;
        traffic.bikeHidden = false;
        traffic.carHidden = false;

        // Civilian hits and the tally start from 0 on every run.
        bikeHits = 0;
        carHits = 0;
        total = 0;
        // inputLock 0 turns the direction keys back on and lets keyReleased clear the action
        // again.
        inputLock = 0;

        for (int i = 0; i < 4; i++) {
            // Each biker goes back to WAITING with hit cleared and frame 0, so it can be shot and
            // counted again.
            bikers[i].hitTimer = 8;
            bikers[i].worldX = -30; // enemies start off-screen left
            bikers[i].hit = false;
            bikers[i].hitTimer = 8;
            bikers[i].state = Enemy.WAITING;
            bikers[i].frame = 0;
        }

        if (levelType == 1) {
            levelKey = "level1";
            // For a levelType outside 1 to 3, none of these blocks runs, and levelKey and
            // enemyCount keep their old values.
            enemyCount = Math.abs(random.nextInt() % 2) + 6;
            enemyCountStart = enemyCount;
        }

        if (levelType == 2) {
            levelKey = "level2";
            enemyCount = Math.abs(random.nextInt() % 2) + 5;
            enemyCountStart = enemyCount;
        }

        if (levelType == 3) {
            levelKey = "level3";
            enemyCount = Math.abs(random.nextInt() % 2) + 4;
            enemyCountStart = enemyCount;
        }

        // Reset player aim and the red bar
        aimX = 100;
        aimY = 100;
        // Lives, score and result are not touched here; the exit press in keyPressed restores
        // lives to 3.
        barX = 49;
        barY = 201;
        barWidth = 54;
        barHeight = 5;
    }

    public final void close() {
        // Marks the score as submitted and calls ScoreStore.update before the comparison below
        // reads ScoreStore.scores.
        scoreSubmitted = 1;
        ScoreStore.update(ScoreStore.names, ScoreStore.scores);
        // Assumes at least five stored scores. If the score is no higher than any of them, the
        // canvas is shown in state "wannacompete"; otherwise a new NameEntryForm is shown.
        if (score <= ScoreStore.scores[0] && score <= ScoreStore.scores[1] && score <= ScoreStore.scores[2]
                && score <= ScoreStore.scores[3] && score <= ScoreStore.scores[4]) {
            // awaitingExit is cleared on both paths, so the next confirm press does not call close
            // again.
            awaitingExit = 0;
            midlet.gameCanvas.state = "wannacompete";
            AppManager.setScreen(midlet.gameCanvas);
            return;
        }

        awaitingExit = 0;
        // A new form is built on each call.
        midlet.nameEntryForm = new NameEntryForm(midlet);
        AppManager.setScreen(midlet.nameEntryForm);
    }

    public final void keyReleased(int keyCode) {
        // && binds tighter than ||. The action clears when it is a move, or while the level still
        // runs with no mission complete, so after the level ends a fire (5) or advance (8) action
        // survives the release. With inputLock at -1 nothing is cleared.
        if (action == 1 || action == 2 || action == 3 || action == 4 || distance >= -(levelLength - 40) && missionComplete == 0) {
            if (inputLock == -1) {
                return;
            }
            action = 0;
        }
    }

    /**
     * Key codes -1 to -5 share their cases with number keys 2, 8, 4, 6 and 5; -6 and -7 go to the
     * default case.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -5:
            case Canvas.KEY_NUM5: {
                // On the level list the first confirm opens the story; on a story the next confirm
                // skips it and starts play with levelType taken from selectedLevel.
                if (showMenu == 1 && levelSelect == 1) {
                    levelSelect = 0;
                } else if (showMenu == 1 && levelSelect == 0) {
                    showMenu = 0;
                    levelType = selectedLevel + 1;
                }

                // levelKey follows selectedLevel on every confirm press, which covers the story
                // just opened.
                if (selectedLevel == 0) {
                    levelKey = "level1";
                } else if (selectedLevel == 1) {
                    levelKey = "level2";
                } else if (selectedLevel == 2) {
                    levelKey = "level3";
                }

                // These checks read the action left by the previous press, so they must stay ahead
                // of the block below that sets a new one. After a failed level end, the first
                // press sets action 5 and locks input. The next press arrives here with action 5
                // and inputLock -1 and resets the level; a fire action left from play is not a
                // failure.
                if (action == 5 && inputLock == -1) {
                    result = 1;
                    resetLevel();
                }

                // After a won level's score card, the next level's type and row are set and
                // resetLevel runs, which sends the completed level back to the menu to show the
                // next story. After level 3 the final screen shows instead, with kills zeroed so
                // resetLevel leaves the game running.
                if (action == 8) {
                    if (levelType < 3) {
                        levelType++;
                        selectedLevel++;
                        resetLevel();
                    } else if (levelType == 3) {
                        result = 2;
                        kills = 0;
                        resetLevel();
                    }

                    // The unlocked level only ever grows, and ScoreStore.save runs after every
                    // advance.
                    if (ScoreStore.unlockedLevel < levelType) {
                        ScoreStore.unlockedLevel = levelType;
                    }
                    ScoreStore.save();
                }

                // After the run-out, the first press shows the fail text. The second hides it and
                // sets action 5 with input locked, which brings up the score card. The third press
                // passes the failure check above and then the exit below.
                if (lives == 0 && endFrames == 0) {
                    if (showFailText == 1) {
                        action = 5;
                        inputLock = -1;
                        showFailText = 0;
                    } else {
                        showFailText = 1;
                    }
                } else if (distance < -(levelLength - 40)) {
                    // At the level's end, a press either confirms the win (action 8) or shows the
                    // failed score card (action 5), and locks input in both cases.
                    if (kills >= killsNeeded) {
                        // Mission complete
                        missionComplete = 1;
                        action = 8;
                        inputLock = -1;
                    } else {
                        action = 5;
                        inputLock = -1;
                    }
                } else if (distance >= -(levelLength - 40)) {
                    // During play the press fires; missionComplete 0 lets keyReleased clear the
                    // action again.
                    action = 5;
                    missionComplete = 0;
                }

                // Exit after a result screen or the lost-life score card: lives go back to 3 and
                // the menu is chosen before close passes the score on.
                if (awaitingExit == 1) {
                    result = 0;
                    lives = 3;

                    // The final screen (kills zeroed) and any run whose kills differ from
                    // killsNeeded return to the level list; kills equal to killsNeeded match
                    // neither branch.
                    if (levelType == 3 && kills == 0) {
                        showMenu = 1;
                        levelSelect = 1;
                    } else if (levelType <= 3 && kills != killsNeeded) {
                        showMenu = 1;
                        levelSelect = 1;
                        storyScroll = 0;
                    }

                    // soundStarted 0 lets the next end sequence start the sound again.
                    action = 0;
                    close();
                    soundStarted = 0;
                    return;
                }
                break;
            }

            case -4:
            case Canvas.KEY_NUM6: {
                // Movement is ignored while input is locked, and these cases return before the
                // switch ends.
                if (inputLock == -1) {
                    return;
                }
                action = 4;
                return;
            }

            case -3:
            case Canvas.KEY_NUM4: {
                if (inputLock == -1) {
                    return;
                }
                action = 3;
                return;
            }

            case -2:
            case Canvas.KEY_NUM8: {
                // On a menu, down moves the highlight and wraps past the last unlocked row.
                // Example with unlockedLevel 2: row 0 goes to row 1, and row 1 wraps to row 0.
                if (showMenu == 1) {
                    selectedLevel++;
                    if (selectedLevel > ScoreStore.unlockedLevel - 1) {
                        selectedLevel = 0;
                        return;
                    }
                    break;
                }
                if (inputLock == -1) {
                    return;
                }
                action = 2;
                return;
            }

            case -1:
            case Canvas.KEY_NUM2: {
                if (showMenu == 1) {
                    // Up wraps the other way, from row 0 to unlockedLevel - 1.
                    selectedLevel--;
                    if (selectedLevel < 0) {
                        selectedLevel = ScoreStore.unlockedLevel - 1;
                        return;
                    }
                    break;
                }
                if (inputLock == -1) {
                    return;
                }
                action = 1;
                return;
            }

            default: {
                // During play, -6 leaves for the canvas's submenu state with its first item
                // selected; on menus it does nothing.
                if (keyCode == -6) {
                    if (showMenu == 0) {
                        midlet.gameCanvas.selected = 0;
                        midlet.gameCanvas.state = "submenu";
                        AppManager.setScreen(midlet.gameCanvas);
                        return;
                    }
                    break;
                }
                if (keyCode == -7 && showMenu == 0) {
                    // Toggle pause
                    if (paused) {
                        // During play, -7 toggles pause, and paint then shows the pause box in
                        // place of game frames.
                        paused = false;
                        return;
                    }
                    if (!paused) {
                        paused = true;
                    }
                }
                break;
            }
        }
    }
}
