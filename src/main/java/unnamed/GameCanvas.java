/*
 * Drives the midlet's pre-game screens on one full-screen canvas: a loading bar, an intro, the
 * main menu, the in-game submenu and several text pages. The current screen is the string in
 * state. paint draws whatever state names, and keyPressed and keyReleased change state, so all
 * three must use exactly the same state strings. Every image except the logo is loaded by run on
 * its own thread, which the first loading paint starts and which sets loaded when it ends. Menu
 * choices write into the midlet's chopperGame fields and switch screens through AppManager. The
 * progress, frameCounter and scroll values move once per paint call, and nothing in this class
 * calls repaint.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import engine.AppManager;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas
  extends FullCanvas
  implements Runnable
{
  /**
   * Read once in the constructor from getWidth and getHeight. No code here updates width or height
   * afterwards, and all layout below is computed from them.
   */
  public int width;
  public int height;
  public template midlet;
  /**
   * Starts as the loading state. paint compares it with equals, so a string no branch knows draws
   * only the white background.
   */
  public String state = "加载中";
  /**
   * run fills only indices 1 to 3, so this class leaves index 0 null.
   */
  public Image[] levelImages;
  public Image logoImage;
  public Image introImage;
  public Image menuBackgroundImage;
  public Image selectionImage;
  public Image joystickImage;
  public Image menu_btn;
  public Image menubtn_selected;
  /**
   * Row index shared by the main menu and the submenu. keyPressed wraps it within the list on
   * screen, and only the submenu's main-menu entry resets it to 0.
   */
  public int selected = 0;
  public String[] mainMenuItems;
  public String[] submenuItems;
  public String[] objectiveLines;
  public String[] instructionLines;
  public String[] aboutLines;
  /**
   * Pixel offset added to each text row's y on the scrolling pages. It is 0 or negative, and paint
   * moves it 5 px per frame while scrollDirection is set. Only the instructions entry resets it to
   * 0.
   */
  public int scrollOffset;
  public Image arrowUp;
  public Image arrowDown;
  /**
   * Counts every paint. The scroll arrows are drawn only when frameCounter % 8 != 0, so they blink
   * off one frame in every eight.
   */
  public int frameCounter = 0;
  /**
   * 0 means no scrolling, 1 moves the text down toward offset 0, and 2 moves it up. keyPressed
   * sets it and keyReleased clears it, so the text keeps scrolling while the key is held.
   */
  public int scrollDirection;

  /**
   * Loads only the logo here, so the loading screen can draw it before run has finished. If the
   * load fails, the error is printed and logoImage stays null.
   */
  public GameCanvas(template midlet) {
    this.levelImages = new Image[4];
    // progress must start at 0, because the loading branch of paint uses 0 to know it is on its
    // first frame.
    this.progress = 0;
    this.scrollOffset = 0;
    this.scrollDirection = 0;
    this.mainMenuItems = new String[] { "开始游戏", "操作指南", "声音(开)", "最高得分", "全球得分榜", "相关说明", "退出游戏" };
    this.submenuItems = new String[] { "继续", "新游戏", "主菜单", "退出游戏" };
    this.aboutLines = new String[] { "你可知道Lumo公司", "出品的游戏都是精品!", "现在就来体验一下", "这同样激动人心", "而又美味的游戏.", "更多资源请访问:", "www.games.example", "Kite汉化组荣誉出品", "mapleleaf汉化" };

    this.objectiveLines = new String[] { "awwaedaw edwew", "wqewqewqewqewqe", "wqewqewqewqewq", "wqewqewqewqewq", "wqewqewqewqewq", "wqewqewqewqewq", "wqewqewqewqewq", "wqewqewqewqewq", "wqewqewqewqewq" };

    this.instructionLines = new String[] { "在这些摩托党", "靠近运钞车之前", "干掉他们.使用", "左/4 -右/6 -上/2", "-下/8 按键来 ", "锁定并瞄准目标后", "中心键/5用于射击.", "小心那伙摩托党", "成员开枪射击你.", "第一时间发动攻击", "才能幸免于枪战." };

    this.midlet = midlet;

    this.width = getWidth();
    this.height = getHeight();

    try { this.logoImage = Image.createImage("/fuguLogo.png"); }
    catch (Exception e) { System.out.println("lumologo exception" + e);
    }
  }

  /**
   * Runs on the thread that the first loading paint starts. All loads share one try, so the first
   * failure skips every image after it and leaves those images null. loaded is still set at the
   * end, so the loading bar can finish either way.
   */
  public final void run() {
    try {
      this.introImage = Image.createImage("/intro.png");
      this.menuBackgroundImage = Image.createImage("/menu.png");
      this.selectionImage = Image.createImage("/btnselection.png");
      this.joystickImage = Image.createImage("/joy.png");

      // Loads levelscreen1.png to levelscreen3.png into indices 1 to 3.
      for (int i = 1; i < 4; ++i) this.levelImages[i] = Image.createImage("/levelscreen" + i + ".png");

      this.arrowUp = Image.createImage("/arrup.png");
      this.arrowDown = Image.createImage("/arrdown.png");

      this.menu_btn = Image.createImage("/menu_btn.png");
      this.menubtn_selected = Image.createImage("/menubtn_selected.png");
      System.out.println("images loaded");
    } catch (Exception e) {
      System.out.println("Exception caught " + e);
    }
    this.loaded = true;
  }
  /**
   * Used as the loading bar's width in pixels (0 to 105), then reused by the intro as a blink
   * counter.
   */
  public int progress;
  /** Set by run once the images are loaded or the loading has failed. */
  public volatile boolean loaded;
  /**
   * Clears the screen to white and counts the frame, then draws only the branch for the current
   * state.
   */
  public final void paint(Graphics g) {
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, this.width, this.height);
    ++this.frameCounter;
    if (this.state.equals("加载中")) {
      // the first loading frame starts the image loader thread
      if (this.progress == 0) {
        new Thread(this).start();
      }
      // Anchor 3 is HCENTER | VCENTER, so the logo is centred on the screen.
      g.drawImage(this.logoImage, this.width / 2, this.height / 2, 3);
      g.setColor(0, 0, 0);
      // The bar is 105 px wide at x=39 and grows 5 px per frame, so the intro starts after 21
      // paints (21 * 5 = 105) at the soonest. The last step waits for the loader thread.
      g.fillRect(39, 192, 105, 8);
      g.setColor(255, 0, 0);
      g.fillRect(39, 192, this.progress, 8);
      // The first paint moves progress from 0 to 5 right after starting the loader thread, so the
      // thread starts only once.
      if (this.progress < 100 || this.loaded) this.progress += 5;
      if (this.progress >= 105) {
        // progress is left at 105 here. The intro branch resets it to 0 on its first frame, since
        // 106 > 10.
        this.state = "intro";
        try
        {
          // Starts the intro sound once, on the switch to the intro. Any exception, including one
          // from a null player, is only printed.
          this.midlet.introPlayer.start();
        }
        catch (Exception e) {
          System.out.println("exception caught");
        }
      }
    }
    else if (this.state.equals("intro")) {
      // After the first reset, progress runs 1 to 11 and then goes back to 0, an 11-frame cycle.
      // In each cycle the joystick image is hidden at 5 and 10, the values divisible by 5.
      ++this.progress;
      g.drawImage(this.introImage, 0, 0, 20);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      if ((this.progress % 5) != 0) {
        g.drawImage(this.joystickImage, this.width / 2, this.height - 15, 17);
      }
      if (this.progress > 10)
        this.progress = 0;
    }
    else if (this.state.equals("submenu")) {
      // Rows are 20 px apart from y=60. Each row draws a button image with the label centred over
      // it. Anchor 17 is TOP | HCENTER.
      g.drawImage(this.menuBackgroundImage, 0, 0, 20);
      g.setColor(150, 45, 150);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      for (int i = 0; i < this.submenuItems.length; ++i) {
        if (i == this.selected) {
          // The selected row swaps in the highlighted button and adds the selection marker 60 px
          // left of centre. The marker sits 2 px higher than the button.
          g.drawImage(this.menubtn_selected, this.width / 2, 60 + i * 20 - 1, 17);
          g.drawImage(this.selectionImage, this.width / 2 - 60, 60 + i * 20 - 3, 17);
        } else {
          g.drawImage(this.menu_btn, this.width / 2, 60 + i * 20 - 1, 17);
        }
        g.drawString(this.submenuItems[i], this.width / 2, 60 + i * 20, 17);
      }
    }

    else if (this.state.equals("menu")) {
      try {
        // Runs on every menu frame, not only on arrival, so stop is called again each paint.
        // Errors are printed and drawing goes on.
        this.midlet.introPlayer.stop();
      }
      catch (Exception soundException)
      {
        System.out.println("Exception in Playing Intro Sound " + soundException);
      }
      g.drawImage(this.menuBackgroundImage, 0, 0, 20);
      g.setColor(150, 45, 150);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      g.drawImage(this.menuBackgroundImage, 0, 0, 20);
      // The first entry's label follows the game screen's flags: gameStarted 1 with
      // scoreSubmitted 0 shows continue, and gameStarted 1 with scoreSubmitted 1 shows play
      // again. No branch here sets it back.
      if ((this.midlet.chopperGame.gameStarted == 1) && (this.midlet.chopperGame.scoreSubmitted == 0)) {
        this.mainMenuItems[0] = "继续";
      } else if ((this.midlet.chopperGame.gameStarted == 1) && (this.midlet.chopperGame.scoreSubmitted == 1)) {
        this.mainMenuItems[0] = "再玩一次";
      }
      // Seven entries from y=52 put the last row at 52 + 6 * 20 = 172.
      for (int i = 0; i < this.mainMenuItems.length; ++i) {
        if (i == this.selected) {
          g.drawImage(this.menubtn_selected, this.width / 2, 52 + i * 20 - 1, 17);
          g.drawImage(this.selectionImage, this.width / 2 - 60, 52 + i * 20 - 3, 17);
        } else {
          g.drawImage(this.menu_btn, this.width / 2, 52 + i * 20 - 1, 17);
        }

        g.drawString(this.mainMenuItems[i], this.width / 2, 52 + i * 20, 17);
      }
    }
    else if (this.state.equals("objective")) {
      g.drawImage(this.menuBackgroundImage, 0, 0, 20);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      g.setColor(0, 0, 0);
      g.drawString("Objective", this.width / 2, 5, 17);
      // Clips the text to the band between 25 px from the top and 25 px from the bottom. Scrolled
      // rows are cut off at those edges.
      g.setClip(0, 25, this.width, this.height - 50);
      for (int i = 0; i < this.objectiveLines.length; ++i) {
        g.drawString(this.objectiveLines[i], 5, 25 + i * 15 + this.scrollOffset, 20);
      }
      // Scrolling and arrows apply only when the text's bottom edge, 25 + rows * 15, is below
      // height - 25. For example, 9 rows end at 160, which overflows a 180 px screen, since 160 >
      // 155.
      if (25 + this.objectiveLines.length * 15 > this.height - 25) {
        if ((this.scrollOffset < 0) && (this.frameCounter % 8 != 0)) {
          g.drawImage(this.arrowUp, this.width / 2, 20, 17);
        }
        if ((25 + this.objectiveLines.length * 15 + this.scrollOffset > this.height - 25) && (this.frameCounter % 8 != 0)) {
          g.drawImage(this.arrowDown, this.width / 2, this.height - 20, 33);
        }
        // Up adds 5 until the offset reaches 0. Down subtracts 5 while the text still ends below
        // the band. On the 180 px example this goes 0, -5, then stops, because 160 - 5 = 155 is no
        // longer > 155.
        if (this.scrollDirection == 1) {
          if (this.scrollOffset < 0) this.scrollOffset += 5;
        } else if ((this.scrollDirection == 2) && (25 + this.objectiveLines.length * 15 + this.scrollOffset > this.height - 25)) this.scrollOffset -= 5;
      }

      // Restores the full clip so the back label at the bottom-right corner is not cut off. Anchor
      // 40 is BOTTOM | RIGHT.
      g.setClip(0, 0, this.width, this.height);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      g.drawString("返回", this.width, this.height, 40);
    }
    else if (this.state.equals("instruction")) {
      g.drawImage(this.menuBackgroundImage, 0, 0, 20);
      g.setColor(0, 0, 0);
      g.fillRect(50, 3, 90, 50);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      g.setColor(255, 255, 255);
      this.midlet.chopperGame.drawOutlinedText(g, "操作指南", this.width / 2, 5, 255, 102, 0, 255, 255, 0);
      // This page leaves a 40 px margin top and bottom. Its arrows are drawn in that margin after
      // the clip is reset.
      g.setClip(0, 40, this.width, this.height - 80);
      for (int i = 0; i < this.instructionLines.length; ++i) {
        this.midlet.chopperGame.drawOutlinedText(g, this.instructionLines[i], 90, 40 + i * 15 + this.scrollOffset, 255, 102, 0, 255, 255, 0);
      }

      // Eleven rows end at 40 + 165 = 205. On a 208 px screen the limit is 168, so scrolling down
      // stops at offset -40: at -35 the text ends at 170, which is still > 168, and at -40 it ends
      // at 165.
      if (40 + this.instructionLines.length * 15 > this.height - 40) {
        if (this.scrollDirection == 1) {
          if (this.scrollOffset < 0) this.scrollOffset += 5;
        } else if ((this.scrollDirection == 2) && (40 + this.instructionLines.length * 15 + this.scrollOffset > this.height - 40)) this.scrollOffset -= 5;
      }

      g.setClip(0, 0, this.width, this.height);
      if ((this.scrollOffset < 0) && (this.frameCounter % 8 != 0)) {
        // Anchor 24 is TOP | RIGHT, so the arrow's right edge sits at the screen's centre, 27 px
        // from the top.
        g.drawImage(this.arrowUp, this.width / 2, 27, 24);
      }
      if ((40 + this.instructionLines.length * 15 + this.scrollOffset > this.height - 40) && (this.frameCounter % 8 != 0))
      {
        // Anchor 40 is BOTTOM | RIGHT at height - 27, inside the bottom margin.
        g.drawImage(this.arrowDown, this.width / 2, this.height - 40 + 13, 40);
      }
      g.setColor(0, 0, 0);
      // A 30 x 15 black box in the bottom-right corner keeps the white back label readable over
      // the background.
      g.fillRect(this.width - 30, this.height - 15, 30, 15);
      g.setColor(255, 255, 255);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      g.drawString("返回", this.width, this.height, 40);
    }
    else if (this.state.equals("topscore")) {
      g.drawImage(this.menuBackgroundImage, 0, 0, 20);
      g.setColor(0, 0, 0);
      g.fillRect(50, 3, 90, 50);
      g.setColor(255, 255, 255);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      this.midlet.chopperGame.drawOutlinedText(g, "最高得分", this.width / 2, 20, 255, 102, 0, 255, 255, 0);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      // ScoreStore.sort is called on the shared name and score arrays on every frame, before any
      // row is read.
      ScoreStore.sort(ScoreStore.names, ScoreStore.scores);
      g.setColor(255, 255, 255);
      // Draws scores.length - 1 rows. Each row sits 5 px below its grid line, with names at x=50
      // and scores at x=120.
      for (int i = 0; i < ScoreStore.scores.length - 1; ++i) {
        g.drawString("" + ScoreStore.names[i], 50, i * 20 + 50, 20);
        g.drawString("" + ScoreStore.scores[i], 120, i * 20 + 50, 20);
      }

      // One horizontal line per entry of scores, 20 px apart from y=45. These lines bound the rows
      // drawn above.
      for (int i = 0; i < ScoreStore.scores.length; ++i) {
        g.drawLine(15, 45 + i * 20, this.width - 15, 45 + i * 20);
      }

      // The three vertical lines fall at x = 15, width / 2 and width - 15. For example, on a 176
      // px screen that is 15 + i * 73, so 15, 88 and 161. They run from y=45 to the last
      // horizontal line.
      for (int i = 0; i < 3; ++i) {
        g.drawLine(15 + i * (this.width / 2 - 15), 45, 15 + i * (this.width / 2 - 15), 45 + (ScoreStore.scores.length - 1) * 20);
      }

      g.setColor(0, 0, 0);
      g.fillRect(this.width - 30, this.height - 15, 30, 15);
      g.setColor(255, 255, 255);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      g.drawString("返回", this.width, this.height, 40);
    }
    else if (this.state.equals("wannacompete")) {
      g.drawImage(this.menuBackgroundImage, 0, 0, 20);
      g.setColor(0, 0, 0);
      g.fillRect(50, 3, 90, 50);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      // The prompt text is centred in 15 px rows from y=60 to y=150. The left soft key (-6) opens
      // ScoreSubmitForm, and the right one (-7) returns to the menu.
      this.midlet.chopperGame.drawOutlinedText(g, "上传你的得分", this.width / 2, 60, 255, 102, 0, 255, 255, 0);
      this.midlet.chopperGame.drawOutlinedText(g, "和全球的游戏玩家", this.width / 2, 75, 255, 102, 0, 255, 255, 0);
      this.midlet.chopperGame.drawOutlinedText(g, "参与竞争.", this.width / 2, 90, 255, 102, 0, 255, 255, 0);
      this.midlet.chopperGame.drawOutlinedText(g, "(This feature will", this.width / 2, 105, 255, 102, 0, 255, 255, 0);
      this.midlet.chopperGame.drawOutlinedText(g, "取决于", this.width / 2, 120, 255, 102, 0, 255, 255, 0);
      this.midlet.chopperGame.drawOutlinedText(g, "网络运营商", this.width / 2, 135, 255, 102, 0, 255, 255, 0);
      this.midlet.chopperGame.drawOutlinedText(g, "以及手机兼容性)", this.width / 2, 150, 255, 102, 0, 255, 255, 0);
      g.setClip(0, 0, this.width, this.height);
      g.setColor(0, 0, 0);
      // Draws a black box for each soft-key label, left at x=0 and right at width - 20, so the
      // white text shows over the background.
      g.fillRect(0, this.height - 15, 25, 15);
      g.setColor(255, 255, 255);
      g.drawString("是", 5, this.height - 12, 20);
      g.setClip(0, 0, this.width, this.height);
      g.setColor(0, 0, 0);
      g.fillRect(this.width - 20, this.height - 15, 20, 15);
      g.setColor(255, 255, 255);
      g.drawString("否", this.width - 15, this.height - 12, 20);
      try {
        // Stops the intro sound on every frame of this page, as the menu branch does.
        this.midlet.introPlayer.stop();
      } catch (Exception soundException) {
        System.out.println("Exception in Playing Intro Sound " + soundException);
      }
    }
    else if (this.state.equals("about")) {
      g.drawImage(this.menuBackgroundImage, 0, 0, 20);
      g.setColor(0, 0, 0);
      g.fillRect(50, 3, 90, 50);
      g.setColor(255, 255, 255);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      this.midlet.chopperGame.drawOutlinedText(g, "相关说明", this.width / 2, 10, 255, 102, 0, 255, 255, 0);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

      // The about text is centred in 15 px rows from y=40. Nine lines put the last row at 160, and
      // this page does not scroll.
      for (int i = 0; i < this.aboutLines.length; ++i) {
        this.midlet.chopperGame.drawOutlinedText(g, this.aboutLines[i], this.width / 2, 40 + i * 15, 255, 102, 0, 255, 255, 0);
      }

      g.setClip(0, 0, this.width, this.height);
      g.setColor(0, 0, 0);
      g.fillRect(this.width - 30, this.height - 15, 30, 15);
      g.setColor(255, 255, 255);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      g.drawString("返回", this.width, this.height, 40);
    }
    else if (this.state.equals("HOF")) {
      // Pressing the left soft key (-6) on this page builds a new HighScoreCanvas. The right soft
      // key (-7) returns to the menu.
      g.drawImage(this.menuBackgroundImage, 0, 0, 20);
      g.setColor(0, 0, 0);
      g.fillRect(50, 3, 90, 50);
      g.setColor(255, 255, 255);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      this.midlet.chopperGame.drawOutlinedText(g, "全球得分榜", this.width / 2, 25, 255, 102, 0, 255, 255, 0);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      this.midlet.chopperGame.drawOutlinedText(g, "列出前 10 强玩家", this.width / 2, 70, 255, 102, 0, 255, 255, 0);
      this.midlet.chopperGame.drawOutlinedText(g, "他们的得分.", this.width / 2, 85, 255, 102, 0, 255, 255, 0);
      this.midlet.chopperGame.drawOutlinedText(g, "下载数据", this.width / 2, 100, 255, 102, 0, 255, 255, 0);
      this.midlet.chopperGame.drawOutlinedText(g, "可能需要一些时间.", this.width / 2, 115, 255, 102, 0, 255, 255, 0);
      g.setClip(0, 0, this.width, this.height);
      g.setColor(0, 0, 0);
      g.fillRect(this.width - 30, this.height - 15, 30, 15);
      g.setColor(255, 255, 255);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      // Anchor 24 is TOP | RIGHT, so the label ends 2 px inside the right edge and starts 12 px
      // above the bottom.
      g.drawString("返回", this.width - 2, this.height - 12, 24);
      g.setColor(0, 0, 0);
      g.fillRect(0, this.height - 15, 55, 15);
      g.setColor(255, 255, 255);
      // The left soft-key label goes in a 55 px box at the bottom-left corner, and anchor 20 is
      // TOP | LEFT.
      g.drawString("继续", 2, this.height - 12, 20);
    }
  }

  /**
   * -5 and the 5 key select, -1 and the 2 key go up, -2 and the 8 key go down, -6 and -7 are
   * the left and right soft keys. Left and right do nothing.
   */
  public final void keyPressed(int key)
  {
    switch (key)
    {
    case -5:
    case Canvas.KEY_NUM5:
      // Select on the intro only moves to the menu, and the early return skips the rest of this
      // case.
      if (this.state.equals("intro")) {
        this.state = "menu";
        return;
      }
      if (this.state.equals("menu"))
      {
        // Entry 0 marks the game as started. When scoreSubmitted is 1 it clears score and level
        // before showing the game screen.
        if (this.selected == 0) {
          this.midlet.chopperGame.gameStarted = 1;
          if (this.midlet.chopperGame.scoreSubmitted == 1) {
            this.midlet.chopperGame.score = 0;
            this.midlet.chopperGame.resetLevel();
            this.midlet.chopperGame.scoreSubmitted = 0;
          }
          AppManager.setScreen(this.midlet.chopperGame);
        } else if (this.selected == 1) {
          this.scrollOffset = 0;
          this.state = "instruction";
        } else if (this.selected == 2) {
          // The label text itself stores the sound setting. Each press flips it between the two
          // labels and sets chopperGame.snd to match. Any other text in that entry leaves both
          // unchanged.
          if (this.mainMenuItems[this.selected].equals("声音(开)")) {
            this.mainMenuItems[this.selected] = "声音(关)";
            this.midlet.chopperGame.snd = false;
          } else if (this.mainMenuItems[this.selected].equals("声音(关)")) {
            this.mainMenuItems[this.selected] = "声音(开)";
            this.midlet.chopperGame.snd = true;
          }
        } else if (this.selected == 3)
          this.state = "topscore";
        else if (this.selected == 4)
          this.state = "HOF";
        else if (this.selected == 5)
          this.state = "about";
        else if (this.selected == 6) {
          exitGame();
        }
        break;
      }
      // Entry 0 returns to the game without touching its fields. Entry 1 resets lives to 3, clears
      // the counters and score, sets levelSelect to 1 and calls resetLevel, then shows the game.
      if (this.state.equals("submenu"))
      {
        if (this.selected == 0) {
          AppManager.setScreen(this.midlet.chopperGame);
        } else if (this.selected == 1) {
          this.midlet.chopperGame.lives = 3;
          this.midlet.chopperGame.awaitingExit = 0;
          this.midlet.chopperGame.action = 0;
          this.midlet.chopperGame.result = 0;
          this.midlet.chopperGame.score = 0;
          this.midlet.chopperGame.showMenu = 1;
          this.midlet.chopperGame.levelSelect = 1;
          this.midlet.chopperGame.resetLevel();
          this.midlet.chopperGame.scoreSubmitted = 0;
          AppManager.setScreen(this.midlet.chopperGame);
        } else if (this.selected == 2) {
          this.state = "menu";
          // Resetting selected here keeps the highlight inside the main menu's seven rows on
          // return.
          this.selected = 0;
        } else if (this.selected == 3) {
          exitGame();
        }
      }
      break;
    // Left and right have their own cases so those key codes stop here and never reach the
    // soft-key checks in default.
    case -4:
    case Canvas.KEY_NUM6:
      break;
    case -3:
    case Canvas.KEY_NUM4:
      break;
    case -2:
    case Canvas.KEY_NUM8:
      if (this.state.equals("menu")) {
        ++this.selected;
        // Wraps down from the last row to 0. On the main menu, row 6 goes to row 0.
        if (this.selected > this.mainMenuItems.length - 1) this.selected = 0;
        break;
      }

      if (this.state.equals("submenu")) {
        ++this.selected;
        if (this.selected > this.submenuItems.length - 1) this.selected = 0;
        break;
      }

      // Only starts scrolling. paint moves scrollOffset on each frame until keyReleased sets
      // scrollDirection back to 0.
      if ((this.state.equals("objective")) || (this.state.equals("instruction"))) {
        this.scrollDirection = 2;
      }
      break;
    case -1:
    case Canvas.KEY_NUM2:
      if (this.state.equals("menu")) {
        --this.selected;
        // Wraps up from 0 to the last row. On the main menu that is row 6.
        if (this.selected < 0) this.selected = (this.mainMenuItems.length - 1);
        break;
      }

      if (this.state.equals("submenu")) {
        --this.selected;
        if (this.selected < 0) this.selected = (this.submenuItems.length - 1);
        break;
      }

      if ((this.state.equals("objective")) || (this.state.equals("instruction"))) {
        this.scrollDirection = 1;
      }
      break;
    default:
      if (key == -6) {
        if (this.state.equals("HOF")) {
          // A new HighScoreCanvas is built on every press and stored on the midlet before it is
          // shown.
          this.midlet.highScoreCanvas = new HighScoreCanvas(this.midlet);
          AppManager.setScreen(this.midlet.highScoreCanvas);
        }
        else if (this.state.equals("wannacompete")) {
          // Likewise, a new ScoreSubmitForm replaces the one the midlet held before.
          this.midlet.scoreSubmitForm = new ScoreSubmitForm(this.midlet);
          AppManager.setScreen(this.midlet.scoreSubmitForm);
        }
        break;
      }
      if (key == -7) {
        // Works in every state, loading and intro included. It does not reset selected or
        // scrollOffset.
        this.state = "menu";
      }
      break;
    }
  }

  /**
   * Clears scrollDirection only on the two scrolling pages, and only for the up and down keys.
   * Other keys never change it.
   */
  public final void keyReleased(int key) {
    switch (key) {
    case -1:
    case Canvas.KEY_NUM2:
      if ((this.state.equals("objective")) || (this.state.equals("instruction"))) {
        this.scrollDirection = 0;
      }
      break;
    case -2:
    case Canvas.KEY_NUM8:
      if ((this.state.equals("objective")) || (this.state.equals("instruction")))
        this.scrollDirection = 0;
      break;
    }
  }

  /**
   * Raises ScoreStore.bestLevel to the current levelType if that is higher, then calls
   * ScoreStore.save before AppManager.showTopScores(4). Both the menu and the submenu exit entries
   * come here.
   */
  public final void exitGame()
  {
    if (ScoreStore.bestLevel < this.midlet.chopperGame.levelType) {
      ScoreStore.bestLevel = this.midlet.chopperGame.levelType;
    }
    ScoreStore.save();
    AppManager.showTopScores(4);
  }
}
