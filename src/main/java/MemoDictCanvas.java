/*
 * Draws and drives the screen of a word-memorising dictionary on a MIDP canvas. Most state lives
 * in static fields of MemoDictMIDlet, and the code branches on its mode number: -1 while setting
 * up, 0 main list, 1 browse, 2 memorize, 3 review, 4 notes, 5 options, 6 help. Key presses,
 * pointer taps and the two commands go to menuAction (left soft key), handleOkAction (right soft
 * key), selectAction (centre key) and handleNavigation, which change that state and then call
 * drawWordLines, redraw and repaint. drawWordLines rebuilds the word page from the current
 * dictionary entry, redraw composes status bar, content, list, menu and bottom bar into the
 * offscreen image, and paint only copies that image to the screen. A thread started in the
 * constructor redraws the clock in the bottom bar when the minute changes, java.util.Timer tasks
 * made here handle key repeat, multi-tap typing and automatic browsing, and searches and file work
 * run on their own threads.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

public final class MemoDictCanvas extends Canvas implements Runnable, CommandListener {
    /**
     * The MIDlet that owns the canvas; most MemoDictMIDlet getters take it as an argument, and
     * menuAction uses it to end the application.
     */
    private final MemoDictMIDlet midlet;
    /**
     * The clock thread. run keeps looping only while this field still refers to the thread running
     * it, so assigning another value ends the loop after its current wait.
     */
    private Thread thread;
    /**
     * Milliseconds between clock checks in run; the constructor sets 1000, so a new minute can
     * appear up to about a second late.
     */
    private int tickInterval;
    /**
     * Scheduled time of the previous clock tick; run subtracts it from the next scheduled time to
     * get the wait.
     */
    private long lastTickTime;

    /**
     * Pen position for text on the offscreen image. drawText advances it, and drawStatusBar,
     * drawClock and redraw set it before each use, so no value carries over between them.
     */
    private int drawX;
    private int drawY;
    /**
     * True when updateLayout gave the text area the status bar and bottom bar as well;
     * drawStatusBar and drawClock then draw nothing.
     */
    private boolean inputActive;
    /**
     * Text area rectangle, refreshed by updateLayout at the start of each draw and scroll method;
     * drawText wraps and clips against it and drawWordLines sizes the word page from it.
     */
    private int areaX;
    private int areaY;
    private int areaWidth;
    private int areaHeight;

    /**
     * True from keyPressed until keyReleased; keyPressed checks it before starting a repeat timer,
     * so a key already let go gets no repeat.
     */
    boolean keyHeld;
    /**
     * Set by a keyPressed handler that moved or scrolled something. keyPressed clears it on entry
     * and, if it is set at the end while the key is held and no timer exists, schedules a repeat
     * task.
     */
    private boolean redrawPending;

    /**
     * Sets the clock interval and flags, then either goes full screen or adds the OK command with
     * this canvas as listener, and starts the clock thread last, after the fields it reads are
     * set.
     */
    public MemoDictCanvas(MemoDictMIDlet midlet) {
        this.midlet = midlet;
        this.tickInterval = 1000;
        this.drawX = 0;
        this.drawY = 0;
        this.inputActive = false;
        this.keyHeld = false;
        this.redrawPending = false;

        // The two tests are exclusive: in full-screen mode no command is added and the soft keys
        // arrive as raw key codes in keyPressed; otherwise the OK command reaches commandAction.
        if (MemoDictMIDlet.isFullScreen()) {
            setFullScreenMode(true);
        }
        if (!MemoDictMIDlet.isFullScreen()) {
            addCommand(MemoDictMIDlet.getOkCommand());
            setCommandListener(this);
        }

        // The thread starts inside the constructor, but run draws nothing while the mode is -1, so
        // the clock only appears once setup has set a mode of 0 or more.
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * Clock loop. Each pass waits one tickInterval, then, once setup is over, compares the current
     * hour and minute with the ones drawClock last stored and redraws only the bottom bar when
     * they differ.
     */
    public final void run() {
        Thread current = Thread.currentThread();
        long nextTickTime;
        long lastTime = System.currentTimeMillis();
        this.lastTickTime = lastTime;
        long waitMillis;

        while (thread == current) {
            // The next tick is counted from the previous scheduled tick. Because lastTickTime is
            // set to that same scheduled time at the end of each pass, waitMillis always equals
            // tickInterval, 1000 ms, so time spent drawing adds to the period.
            nextTickTime = lastTime + this.tickInterval;
            lastTime = nextTickTime;
            if ((waitMillis = lastTime - this.lastTickTime) > 0L) {
                // wait needs the canvas monitor, the lock held by keyPressed and the synchronized
                // draw methods; wait releases it while sleeping, so key handling and drawing are
                // not blocked. An interrupt only ends the wait early.
                synchronized (this) {
                    try {
                        this.wait(waitMillis);
                    }
                    catch (InterruptedException e) {
                    }
                }
            }
            // A mode of -1 means setup is still running and paint shows the waiting message, so
            // the clock is not drawn yet.
            if (MemoDictMIDlet.getMode() >= 0) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                cal.get(Calendar.SECOND);
                // drawClock stores the hour and minute it drew, so this test is true once per
                // minute change: from 9:59 to 10:00 both differ, from 10:00 to 10:01 only the
                // minute does.
                if (MemoDictMIDlet.getClockHour() != hour || MemoDictMIDlet.getClockMinute() != minute) {
                    drawClock();
                    // Only the bottom bar rectangle is copied to the screen, since nothing else
                    // changed.
                    repaint(MemoDictMIDlet.getBottomBarX(),
                        MemoDictMIDlet.getBottomBarY(),
                        MemoDictMIDlet.getBottomBarWidth(),
                        MemoDictMIDlet.getBottomBarHeight());
                }
            }
            this.lastTickTime = nextTickTime;
        }
    }

    /**
     * Copies the clipped part of the offscreen image to the screen. All content is drawn into that
     * image by redraw and the other draw methods, so a repaint of a region only refreshes that
     * region.
     */
    public final void paint(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();

        if (MemoDictMIDlet.getMode() == -1) { // still setting up
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(0x0000ff);
            graphics.drawString("正在进行设置,请等待...", 0, 0, Graphics.TOP | Graphics.LEFT);
            return;
        }
        // The region is copied with no transform, source and destination at the same coordinates;
        // with no offscreen image nothing is drawn.
        if (MemoDictMIDlet.getScreenBuffer() != null) {
            graphics.drawRegion(MemoDictMIDlet.getScreenBuffer(),
                clipX, clipY, clipWidth, clipHeight,
                0,
                clipX, clipY,
                Graphics.TOP | Graphics.LEFT);
        }
        return;
    }

    /**
     * Left soft key, menu command or left-half tap. It closes an open menu, backs out of the
     * current list, or, when neither applies, opens the menu for the current mode, and it ends
     * with a full redraw and repaint except when the main list ends the application.
     */
    private void menuAction() {
        ItemList current;
        boolean dealed = false;

        // Closing the menu restarts automatic browsing in memorize or review when look-up 1 is
        // set, since opening the menu stopped the timer.
        if (MemoDictMIDlet.isMenuShown()) {
            MemoDictMIDlet.setMenuShown(false);
            MemoDictMIDlet.setMenu(null);
            if ((MemoDictMIDlet.getMode() == 2 && MemoDictMIDlet.getMemorizeLookUp() == 1)
                    || (MemoDictMIDlet.getMode() == 3 && MemoDictMIDlet.getReviewLookUp() == 1)) {
                MemoDictMIDlet.getCanvas(midlet).startRepeatTimer();
            }
            dealed = true;
        }
        else if ((current = MemoDictMIDlet.getCurrentList()) != null) {
            // On the main list the left key exits: destroyApp runs before notifyDestroyed and the
            // method returns without drawing.
            if (current == MemoDictMIDlet.getMainList()) {
                midlet.destroyApp(false);
                midlet.notifyDestroyed();
                return;
            }
            else if (current == MemoDictMIDlet.getOptionList()) {
                // Leaving the options list goes back to the main list in mode 0 without reading
                // any option; options are saved only through handleOkAction.
                MemoDictMIDlet.setMode(0);
                MemoDictMIDlet.setCurrentList(MemoDictMIDlet.getMainList());
                dealed = true;
            }
            else if (current == MemoDictMIDlet.getSearchList(midlet)) {
                // Setting lists opened from a menu are closed, which shows the screen under them
                // again with the mode unchanged.
                MemoDictMIDlet.setCurrentList(null);
                dealed = true;
            }
            else if (current == MemoDictMIDlet.getDictSettingList()
                    || current == MemoDictMIDlet.getSpeedList()
                    || current == MemoDictMIDlet.getGroupList()
                    || current == MemoDictMIDlet.getFilterList()) {
                MemoDictMIDlet.setCurrentList(null);
                dealed = true;
            }
            else if (current == MemoDictMIDlet.getDirectoryList()) {
                // Directory purpose 1 was opened from the options screen, so it returns there;
                // other purposes just close the list.
                if (MemoDictMIDlet.getDirectoryPurpose() == 1) {
                    MemoDictMIDlet.setCurrentList(MemoDictMIDlet.getOptionList());
                }
                else {
                    MemoDictMIDlet.setCurrentList(null);
                }
                dealed = true;
            }
        }
        // A current list that none of the tests above matches, such as the result list or the
        // statistics list, also reaches this point, so the menu opens over it.
        if (dealed == false) {
            // Auto-browse is stopped so words do not advance under the open menu. menuAction or
            // keyReleased restarts it.
            cancelRepeatTimer();
            MemoDictMIDlet.setMenuShown(true);
            if (MemoDictMIDlet.getMode() == 1) {
                // browser
                MemoDictMIDlet.setMenu(MemoDictMIDlet.getBrowseMenu());
            }
            else if (MemoDictMIDlet.getMode() == 2) {
                // memorize
                MemoDictMIDlet.setMenu(MemoDictMIDlet.getMemorizeMenu());
            }
            else if (MemoDictMIDlet.getMode() == 3) {
                // review
                MemoDictMIDlet.setMenu(MemoDictMIDlet.getReviewMenu());
            }
            else if (MemoDictMIDlet.getMode() == 4) {
                // note
                MemoDictMIDlet.setMenu(MemoDictMIDlet.getNoteMenu());
            }
            else if (MemoDictMIDlet.getMode() == 6) {
                // help/about
                MemoDictMIDlet.setMenu(MemoDictMIDlet.getHelpMenu());
            }
            else { // main list and the rest
                // Modes 0 and 5 and any mode not tested above get the main menu.
                MemoDictMIDlet.setMenu(MemoDictMIDlet.getMainMenu());
            }
        }
        // The menu is drawn by redraw into the offscreen image, so repaint must follow to show it.
        redraw();
        repaint();
    }

    /**
     * Right soft key, OK command or right-half tap. It clears the menu and current list,
     * remembering the list, then acts on that list's result; with no matching list it leaves modes
     * 2 to 6 for the main list, and in other modes runs a history search, leaves typing or returns
     * to typing.
     */
    private void handleOkAction() {
        ItemList current;

        current = MemoDictMIDlet.getCurrentList();
        // Clearing these before the tests means each branch only sets the list it wants to show; a
        // branch that sets none returns to the screen under the list.
        MemoDictMIDlet.setMenuShown(false);
        MemoDictMIDlet.setMenu(null);
        MemoDictMIDlet.setCurrentList(null);

        if (current != null) {
            // OK on the main list or on the help list lands on the main list in mode 0.
            if (current == MemoDictMIDlet.getMainList()) {
                // from main return main list
                MemoDictMIDlet.setMode(0);
                MemoDictMIDlet.setCurrentList(MemoDictMIDlet.getMainList());
                MemoDictMIDlet.getCanvas(midlet).redraw();
                MemoDictMIDlet.getCanvas(midlet).repaint();
                return;
            }
            else if (current == MemoDictMIDlet.getHelpList()) {
                // from help return main list
                MemoDictMIDlet.setMode(0);
                MemoDictMIDlet.setCurrentList(MemoDictMIDlet.getMainList());
                MemoDictMIDlet.getCanvas(midlet).redraw();
                MemoDictMIDlet.getCanvas(midlet).repaint();
                return;
            }
            else if (current == MemoDictMIDlet.getStatList()) {
                // back from memory stat
                MemoDictMIDlet.getCanvas(midlet).redraw();
                MemoDictMIDlet.getCanvas(midlet).repaint();
                // The statistics list is read-only, so closing it only redraws and restarts
                // automatic browsing when memorize look-up is 1.
                if (MemoDictMIDlet.getMemorizeLookUp() == 1) {
                    MemoDictMIDlet.getCanvas(midlet).startRepeatTimer();
                }
                return;
            }
            else if (current == MemoDictMIDlet.getSpeedList()) {
                // back from look-up, speed and order choice
                int _t;
                // The three choice groups are read in a fixed order: look-up, speed, order. Each
                // getChoice result is a 0-based index within its group; mode 2 stores into the
                // memorize settings and every other mode into the review settings.
                _t = MemoDictMIDlet.getSpeedList().getChoice(MemoDictMIDlet.getLookUpItem());
                if (MemoDictMIDlet.getMode() == 2) {
                    MemoDictMIDlet.setMemorizeLookUp(_t);
                }
                else {
                    MemoDictMIDlet.setReviewLookUp(_t);
                }
                _t = MemoDictMIDlet.getSpeedList().getChoice(MemoDictMIDlet.getSpeedItem());
                if (MemoDictMIDlet.getMode() == 2) {
                    // Speed is stored 1-based. The third choice (index 2) becomes speed 3.
                    // selectAction resets a speed outside 1..3 to 2 before preselecting
                    // it.
                    MemoDictMIDlet.setMemorizeSpeed(_t + 1);
                }
                else {
                    MemoDictMIDlet.setReviewSpeed(_t + 1);
                }
                _t = MemoDictMIDlet.getSpeedList().getChoice(MemoDictMIDlet.getOrderItem());
                // setPromptSide is updated as well as the per-mode order, so the change applies
                // to the session now running.
                MemoDictMIDlet.setPromptSide(_t);
                if (MemoDictMIDlet.getMode() == 2) {
                    MemoDictMIDlet.setMemorizeOrder(_t);
                }
                else {
                    MemoDictMIDlet.setReviewOrder(_t);
                }
                // drawWordLines runs before redraw because a new order changes which side is
                // prompted, and redraw draws the page it built.
                MemoDictMIDlet.getCanvas(midlet).drawWordLines();
                MemoDictMIDlet.getCanvas(midlet).redraw();
                MemoDictMIDlet.getCanvas(midlet).repaint();
                // Look-up 1 is automatic browsing, so the timer starts for it and is cancelled for
                // 0, for 2 (spelling) and for 3 (multiple choice).
                if ((MemoDictMIDlet.getMode() == 2 && MemoDictMIDlet.getMemorizeLookUp() == 1)
                        || (MemoDictMIDlet.getMode() == 3 && MemoDictMIDlet.getReviewLookUp() == 1)) {
                    MemoDictMIDlet.getCanvas(midlet).startRepeatTimer();
                }
                else {
                    MemoDictMIDlet.getCanvas(midlet).cancelRepeatTimer();
                }
                return;
            }
            else if (current == MemoDictMIDlet.getDictSettingList()) {
                // back from settings
                boolean changedMemotxt = false;
                int _t;
                int count;
                _t = MemoDictMIDlet.getDictSettingList().getChoice(MemoDictMIDlet.getDictItem());
                // The dictionary number is the choice index plus one. The group mask is built
                // from it, so a change means the word list must be reloaded.
                if (_t + 1 != MemoDictMIDlet.getDictNumber()) {
                    MemoDictMIDlet.setDictNumber(_t + 1);
                    MemoDictMIDlet.setGroupMask(MemoDictMIDlet.groupMask());
                    changedMemotxt = true;
                }
                String _s;
                _s = MemoDictMIDlet.getDictSettingList().getText(MemoDictMIDlet.getGroupSizeItem());
                // An empty field, or one that is not a number, leaves the group size as it was.
                // Text is read as a decimal number, and values below 1 become 1, so the group
                // arithmetic never divides by zero.
                if (_s.length() != 0) {
                    try {
                        count = Integer.parseInt(_s);
                    } catch (NumberFormatException e) {
                        count = MemoDictMIDlet.getGroupSize();
                    }
                    if (count < 1) count = 1;
                    if (count != MemoDictMIDlet.getGroupSize()) {
                        MemoDictMIDlet.setGroupSize(count);
                        changedMemotxt = true;
                    }
                }
                /* need to reload word books */
                if (changedMemotxt) {
                    // Reload order: recountWords, then a new word index for the new dictionary and
                    // group size, position 0, and the first word of that order decoded into the
                    // word searcher so drawWordLines shows it as a fresh prompt.
                    midlet.recountWords();
                    MemoDictMIDlet.setWordOrder(null);
                    MemoDictMIDlet.setWordOrder(midlet.buildWordIndex());
                    MemoDictMIDlet.setWordPosition(0);
                    MemoDictMIDlet.setCurrentWord(MemoDictMIDlet.getWordOrder()[MemoDictMIDlet.getWordPosition()]);
                    MemoDictMIDlet.getWordSearcher(midlet).setPosition(MemoDictMIDlet.getCurrentWord());
                    DictSearcher.decodeEntryOf(MemoDictMIDlet.getWordSearcher(midlet), MemoDictMIDlet.getCurrentWord());
                    MemoDictMIDlet.setPrompting(true);
                    MemoDictMIDlet.setNewQuestion(true);
                    MemoDictMIDlet.getCanvas(midlet).drawWordLines();
                }

                // The page is redrawn whether or not anything changed, and automatic browsing
                // restarts when memorize look-up is 1.
                MemoDictMIDlet.getCanvas(midlet).redraw();
                MemoDictMIDlet.getCanvas(midlet).repaint();
                if (MemoDictMIDlet.getMemorizeLookUp() == 1) {
                    MemoDictMIDlet.getCanvas(midlet).startRepeatTimer();
                }
                return;
            }
            else if (current == MemoDictMIDlet.getGroupList()) {
                // back from group choice, jump to the chosen group
                int _i;
                // The selected row is 0-based, so the increment makes a 1-based group number
                // checked against groupCount: row 2 jumps to group 3, and a row of -1 becomes 0
                // and is rejected.
                _i = MemoDictMIDlet.getGroupList().getSelectedIndex();
                if (++_i >= 1 && _i <= MemoDictMIDlet.getGroupCount()) {
                    midlet.jumpToGroup(_i);
                    MemoDictMIDlet.setPrompting(true);
                    MemoDictMIDlet.setNewQuestion(true);
                    MemoDictMIDlet.getCanvas(midlet).drawWordLines();
                }
                MemoDictMIDlet.getCanvas(midlet).redraw();
                MemoDictMIDlet.getCanvas(midlet).repaint();
                if (MemoDictMIDlet.getMemorizeLookUp() == 1) {
                    MemoDictMIDlet.getCanvas(midlet).startRepeatTimer();
                }
                return;
            }
            else if (current == MemoDictMIDlet.getFilterList()) {
                // back from review filter
                MemoDictMIDlet.getDayFilter()[0] = false;
                // Filter checkboxes map onto fixed slots: day slot 0 is always cleared, slot 1
                // follows the first day box, slots 2 to 14 all follow the second box together, and
                // slot 15 follows the third.
                MemoDictMIDlet.getDayFilter()[1] = MemoDictMIDlet.getFilterList().isChecked(
                        MemoDictMIDlet.getDayFilterItem());

                if (MemoDictMIDlet.getFilterList().isChecked(MemoDictMIDlet.getDayFilterItem()+1)) {
                    for (int i=2;i<15;i++) {
                        MemoDictMIDlet.getDayFilter()[i] = true;
                    }
                }
                else {
                    for (int i=2;i<15;i++) {
                        MemoDictMIDlet.getDayFilter()[i] = false;
                    }
                }

                MemoDictMIDlet.getDayFilter()[15] = MemoDictMIDlet.getFilterList().isChecked(
                        MemoDictMIDlet.getDayFilterItem()+2);

                // Level slot 0 is cleared, and slots 1 to 5 follow the five level boxes that start
                // at getLevelFilterItem.
                MemoDictMIDlet.getLevelFilter()[0] = false;

                for (int i=0;i<5;i++) {
                    if (MemoDictMIDlet.getFilterList().isChecked(MemoDictMIDlet.getLevelFilterItem()+i)) {
                        MemoDictMIDlet.getLevelFilter()[i+1] = true;
                    }
                    else {
                        MemoDictMIDlet.getLevelFilter()[i+1] = false;
                    }
                }

                // The review list is rebuilt from the new filters before the count below is read.
                midlet.rebuildReviewList();

                /* nothing to review: go to main list */
                if (MemoDictMIDlet.getReviewCount() > 0) {
                    MemoDictMIDlet.setNewQuestion(true);
                    MemoDictMIDlet.getCanvas(midlet).drawWordLines();
                    MemoDictMIDlet.getCanvas(midlet).redraw();
                    MemoDictMIDlet.getCanvas(midlet).repaint();
                }
                else {
                    // With no word passing the filters, review is left for the main list and,
                    // outside full-screen mode, the menu command is removed.
                    MemoDictMIDlet.setMode(0);
                    MemoDictMIDlet.setCurrentList(MemoDictMIDlet.getMainList());
                    MemoDictMIDlet.getCanvas(midlet).redraw();
                    MemoDictMIDlet.getCanvas(midlet).repaint();
                    if (!MemoDictMIDlet.isFullScreen()) {
                        MemoDictMIDlet.getCanvas(midlet).removeCommand(MemoDictMIDlet.getMenuCommand());
                    }
                }
                return;
            }
            else if (current == MemoDictMIDlet.getDirectoryList()) {
                // back from set dir
                String _s;
                // The chosen directory is the root path followed by the current directory.
                _s = MemoDictMIDlet.getRootPath(midlet) + MemoDictMIDlet.getCurrentDir(midlet);
                if (MemoDictMIDlet.getDirectoryPurpose() == 1) {
                    // For purpose 1 the directory must end in "/memodict/" in any letter case, and
                    // only then is it stored as the base path. Either way an alert shows the
                    // outcome over the canvas and the options list comes back.
                    if (_s.toLowerCase().endsWith("/memodict/")) {
                        MemoDictMIDlet.getAlert(midlet).setString("设置MemoDict目录成功!");
                        MemoDictMIDlet.getDisplay(midlet).setCurrent(MemoDictMIDlet.getAlert(midlet),
                            MemoDictMIDlet.getCanvas(midlet));
                        MemoDictMIDlet.setBasePath(midlet, _s);
                    }
                    else {
                        MemoDictMIDlet.getAlert(midlet).setString("请进入MemoDict目录进行设置");
                        MemoDictMIDlet.getDisplay(midlet).setCurrent(MemoDictMIDlet.getAlert(midlet),
                            MemoDictMIDlet.getCanvas(midlet));
                    }
                    MemoDictMIDlet.setCurrentList(MemoDictMIDlet.getOptionList());
                }
                MemoDictMIDlet.getCanvas(midlet).redraw();
                MemoDictMIDlet.getCanvas(midlet).repaint();
                return;
            }
        }
        // With no list handled above, modes 2 to 6 all end on the main list in mode 0: the repeat
        // timer stops, and outside full-screen mode the menu command is removed.
        if (MemoDictMIDlet.getMode() == 2 ||
            MemoDictMIDlet.getMode() == 3 ||
            MemoDictMIDlet.getMode() == 4 ||
            MemoDictMIDlet.getMode() == 5 ||
            MemoDictMIDlet.getMode() == 6) {
            cancelRepeatTimer();
            if (!MemoDictMIDlet.isFullScreen()) {
                MemoDictMIDlet.getCanvas(midlet).removeCommand(MemoDictMIDlet.getMenuCommand());
            }
            // The options screen saves what the user picked on the way out. Only font size and
            // colour scheme changes are followed by buildMenus in this method.
            if (MemoDictMIDlet.getMode() == 5) {
                /* retrieve options */
                boolean changed = false;
                int newValue = 0;
                // A font size item index of 0 or less means no font size choice is read; a changed
                // size is applied at once with applyFontSize.
                if (MemoDictMIDlet.getFontSizeItem() > 0) {
                    if ((newValue =
                            MemoDictMIDlet.getOptionList().getChoice(MemoDictMIDlet.getFontSizeItem()))
                            != MemoDictMIDlet.getFontSize()) {
                        MemoDictMIDlet.setFontSize(newValue);
                        MemoDictMIDlet.applyFontSize(midlet, newValue);
                        changed = true;
                    }
                }
                // A changed colour scheme is applied to the input list at once and marks the menus
                // for rebuilding.
                if ((newValue =
                        MemoDictMIDlet.getOptionList().getChoice(MemoDictMIDlet.getColorSchemeItem()))
                        != MemoDictMIDlet.getColorScheme()) {
                    MemoDictMIDlet.setColorScheme(newValue);
                    MemoDictMIDlet.getInputList(midlet).applyTheme(MemoDictMIDlet.getColorScheme());
                    changed = true;
                }
                // Backlight 1 is applied at once; turning it off only stores 0.
                if (MemoDictMIDlet.getOptionList().isChecked(
                        MemoDictMIDlet.getBacklightItem())) {
                    MemoDictMIDlet.setBacklight(1);
                    MemoDictMIDlet.applyBacklight(midlet);
                }
                else {
                    MemoDictMIDlet.setBacklight(0);
                }
                // The five sound checkboxes sit at getSoundItem and the four slots after it, in
                // the order sound on, read word, read explanation, spell, key sound, the same
                // order selectAction uses to fill them; they are read only when sound is
                // supported, which is also the only time they are filled.
                if (MemoDictMIDlet.isSoundSupported()) {
                    if (MemoDictMIDlet.getOptionList().isChecked(
                        MemoDictMIDlet.getSoundItem())) {
                        MemoDictMIDlet.setSoundEnabled(1);
                    }
                    else {
                        MemoDictMIDlet.setSoundEnabled(0);
                    }
                    if (MemoDictMIDlet.getOptionList().isChecked(
                        MemoDictMIDlet.getSoundItem()+1)) {
                        MemoDictMIDlet.setAutoReadWord(1);
                    }
                    else {
                       MemoDictMIDlet.setAutoReadWord(0);
                    }
                    if (MemoDictMIDlet.getOptionList().isChecked(
                        MemoDictMIDlet.getSoundItem()+2)) {
                        MemoDictMIDlet.setAutoReadExplain(1);
                    }
                    else {
                        MemoDictMIDlet.setAutoReadExplain(0);
                    }
                    if (MemoDictMIDlet.getOptionList().isChecked(
                        MemoDictMIDlet.getSoundItem()+3)) {
                        MemoDictMIDlet.setAutoSpell(1);
                    }
                    else {
                        MemoDictMIDlet.setAutoSpell(0);
                    }
                    if (MemoDictMIDlet.getOptionList().isChecked(
                        MemoDictMIDlet.getSoundItem()+4)) {
                        MemoDictMIDlet.setKeySound(1);
                    }
                    else {
                        MemoDictMIDlet.setKeySound(0);
                    }
                    /* volume */
                    String _s;
                    int _tmp;
                    _s = MemoDictMIDlet.getOptionList().getText(MemoDictMIDlet.getVolumeItem());
                    // An empty volume field, text that is not a number, or a number outside
                    // 0..100, keeps the previous volume.
                    if (_s.length() != 0) {
                        try {
                            _tmp = Integer.parseInt(_s);
                        } catch (NumberFormatException e) {
                            _tmp = -1;
                        }
                        if (_tmp >= 0 && _tmp <=100) {
                            MemoDictMIDlet.volume = _tmp;
                        }
                    }
                }
                // The example option is read only when the file API is supported, matching when
                // selectAction fills it.
                if (MemoDictMIDlet.isFileApiSupported()) {
                    if (MemoDictMIDlet.getOptionList().isChecked(
                        MemoDictMIDlet.getExampleItem())) {
                        MemoDictMIDlet.setExampleOn(1);
                    }
                    else {
                        MemoDictMIDlet.setExampleOn(0);
                    }
                }
                // The lists are rebuilt only after every option has been read from them.
                if (changed) {
                    midlet.buildMenus();
                }
            }
            MemoDictMIDlet.setMode(0);
            MemoDictMIDlet.setCurrentList(MemoDictMIDlet.getMainList());
            MemoDictMIDlet.getCanvas(midlet).redraw();
            MemoDictMIDlet.getCanvas(midlet).repaint();
        }
        else {
            // OK on the search list moves the typed text to the front of the history and starts a
            // search with it.
            if (current != null && current == MemoDictMIDlet.getSearchList(midlet)) {
                // come from search/history
                boolean bFound = false;
                // index starts at the last history slot, so when the text is not found the shift
                // below moves every slot down by one and drops the last. With capacity 10 and 3
                // entries, slots 0 to 8 move to 1 to 9, the text goes to slot 0 and the count
                // becomes 4; when the text is already at slot 2, only slots 0 and 1 move and the
                // count stays.
                int index = MemoDictMIDlet.getHistoryCapacity() - 1;
                boolean bForward = true;
                int i;
                char c;
                String _s;
                _s = MemoDictMIDlet.getSearchList(midlet).getText(MemoDictMIDlet.getSearchItem());
                if (_s.length() == 0) {
                    // Empty text starts no search and only redraws.
                    MemoDictMIDlet.getCanvas(midlet).redraw();
                    repaint();
                    return;
                }
                c = _s.charAt(0);
                // A leading '*' asks for a list search: search mode 2 in list view with the '*'
                // removed, so "*ab" searches for "ab"; other text is searched as typed in mode 1
                // in the input view.
                if (c == '*') bForward = false;

                /* search word in history */
                for (i = 0; i < MemoDictMIDlet.getHistoryCount(); i++) {
                    // compareTo 0 is an exact, case-sensitive match, so "Word" and "word" are kept
                    // as two history entries.
                    if (_s.compareTo(MemoDictMIDlet.getHistory()[i]) == 0) {
                        bFound = true;
                        index = i;
                        break;
                    }
                }
                /* move the word to the top of the history */
                for (i = index; i > 0; i--) {
                    MemoDictMIDlet.getHistory()[i] = MemoDictMIDlet.getHistory()[i-1];
                }
                MemoDictMIDlet.getHistory()[0] = _s;
                /* not found and not full */
                if (!bFound && MemoDictMIDlet.getHistoryCount() < MemoDictMIDlet.getHistoryCapacity()) {
                    /* add new one */
                    MemoDictMIDlet.incrementHistoryCount();
                }
                /* search */
                MemoDictMIDlet.setInputMode(true);
                // The search itself runs in a SearchTask on its own thread so this key handler
                // returns at once.
                if (bForward == false) {
                    MemoDictMIDlet.setSearchMode(2);
                    MemoDictMIDlet.setListView(true);
                    MemoDictMIDlet.setSearchWord(_s.substring(1, _s.length()));
                }
                else {
                    MemoDictMIDlet.setSearchMode(1);
                    MemoDictMIDlet.setListView(false);
                    MemoDictMIDlet.setSearchWord(_s);
                }
                /* look up in another thread */
                new Thread(new SearchTask(this)).start();
                return;
            }
            // Right key while typing in browse mode leaves browsing for the main list. The running
            // search is cancelled and the progress bar reset first.
            if (MemoDictMIDlet.isInputMode()) { // from input
                if (!MemoDictMIDlet.isFullScreen()) {
                    MemoDictMIDlet.getCanvas(midlet).removeCommand(MemoDictMIDlet.getMenuCommand());
                }
                MemoDictMIDlet.setInputMode(false);
                MemoDictMIDlet.setSearchCancelled(true);
                MemoDictMIDlet.setProgressWidth(-1);
                MemoDictMIDlet.setMode(0);
                MemoDictMIDlet.setCurrentList(MemoDictMIDlet.getMainList());
                MemoDictMIDlet.getCanvas(midlet).redraw();
                MemoDictMIDlet.getCanvas(midlet).repaint();
                return;
            }
            // In browse outside typing, OK goes back to typing: into the result list when list
            // view is on, otherwise into the input view with multi-tap cycling reset and the caret
            // blink timer restarted.
            MemoDictMIDlet.setInputMode(true);
            if (MemoDictMIDlet.isListView()) { // from word lines ==> list
                MemoDictMIDlet.setCurrentList(MemoDictMIDlet.getResultList(midlet));
            }
            else { // from word lines ==> input
                    MemoDictMIDlet.setCycling(false);
                    midlet.startBlinkTimer();
            }
            MemoDictMIDlet.getCanvas(midlet).redraw();
            repaint();
            return;
        }
    }

    /**
     * Routes the OK command to handleOkAction and the menu command to menuAction; any other
     * command is ignored.
     */
    public final void commandAction(Command command, Displayable displayable) {
        command.getLabel();
        if (command == MemoDictMIDlet.getOkCommand()) {
            handleOkAction();
        }
        else if (command == MemoDictMIDlet.getMenuCommand()) {
            menuAction();
        }
    }

    /* pointer: 2 = previous, 1 = next, 3 = next after an answer */
    protected final void handleNavigation(int pointer) {
        // Set when the example was shown here. The sound call and the redraw at the end are then
        // skipped for this step.
        boolean exampleShown = false;
        // In notes mode this records whether the note index moved; elsewhere it holds the result
        // of movePrev or moveNext, where true only turns automatic browsing off and false goes on
        // to record the new word and prompt again.
        boolean scrolling = false;

        // Review with no words left ignores navigation.
        if (MemoDictMIDlet.getMode() == 3 &&
            MemoDictMIDlet.getReviewCount() <= 0) return;

        // Notes mode moves one note at a time, pointer 2 back and any other value forward, and
        // stops at either end without redrawing.
        if (MemoDictMIDlet.getMode() == 4) {
            scrolling = false;
            if (pointer == 2) {
                if (MemoDictMIDlet.getNoteIndex() > 0) {
                    MemoDictMIDlet.previousNote();
                    scrolling = true;
                }
            }
            else {
                if (MemoDictMIDlet.getNoteIndex() + 1 <
                        MemoDictMIDlet.getNotes().size()) {
                    MemoDictMIDlet.nextNote();
                    scrolling = true;
                }
            }
            if (scrolling) {
                MemoDictMIDlet.getCanvas(midlet).redraw();
                repaint();
            }
            return;
        }

        // In memorize and review, pointer 3 while the prompt shows reveals the answer instead of
        // moving: prompting ends, the spelled count and note are reset, and the example is shown
        // when one exists and examples are on.
        if (MemoDictMIDlet.getMode() != 1 &&
                MemoDictMIDlet.isPrompting() &&
                pointer == 3) {
            MemoDictMIDlet.setPrompting(false);
            MemoDictMIDlet.setSpelledCount(0);
            MemoDictMIDlet.setWordNote("");
            if (MemoDictMIDlet.hasSampleSentences() &&
                    MemoDictMIDlet.getExampleOn() == 1) {
                MemoDictMIDlet.getWordSearcher(midlet).showExample();
                exampleShown = true;
            }
        }
        else {
            // Browse outside typing moves the selection in whichever list is in view, then decodes
            // the entry stored in the selected row's value field into the browse searcher.
            if (MemoDictMIDlet.getMode() == 1 &&
                    !MemoDictMIDlet.isInputMode()) {
                if (pointer == 2) {
                    if (MemoDictMIDlet.isListView()) { // list view scroll up
                        MemoDictMIDlet.getResultList(midlet).moveUp();
                    }
                    else { // input area view scroll up
                        MemoDictMIDlet.inputScrollUp(midlet);
                    }
                }
                else { // down
                    if (MemoDictMIDlet.isListView()) {
                        MemoDictMIDlet.getResultList(midlet).moveDown();
                    }
                    else {
                        MemoDictMIDlet.inputScrollDown(midlet);
                    }
                }
                int pos;
                if (MemoDictMIDlet.isListView()) {
                    pos = MemoDictMIDlet.getResultList(midlet).getValueField(
                        MemoDictMIDlet.getResultList(midlet).getSelectedIndex());
                }
                else {
                    pos = MemoDictMIDlet.getInputList(midlet).getValueField(
                        MemoDictMIDlet.getInputList(midlet).getSelectedIndex());
                }
                MemoDictMIDlet.getBrowseSearcher(midlet).setPosition(pos);
                DictSearcher.decodeEntryOf(MemoDictMIDlet.getBrowseSearcher(midlet), pos);
            }
            else {
                // Pointer 2 moves the word searcher back; pointers 1 and 3 move it forward.
                if (pointer != 1 && pointer != 3) {
                    scrolling = MemoDictMIDlet.getWordSearcher(midlet).movePrev();
                }
                else {
                    scrolling = MemoDictMIDlet.getWordSearcher(midlet).moveNext();
                }
            }
            // When the move returns true while automatic browsing is on, the timer is cancelled
            // and look-up is set to 0, so keyReleased does not restart it.
            if (scrolling) {
                if (MemoDictMIDlet.getMode() == 2 &&
                        MemoDictMIDlet.getMemorizeLookUp() == 1) {
                    MemoDictMIDlet.getCanvas(midlet).cancelRepeatTimer();
                    MemoDictMIDlet.setMemorizeLookUp(0);
                }
                else if (MemoDictMIDlet.getMode() == 3 &&
                        MemoDictMIDlet.getReviewLookUp() == 1) {
                    MemoDictMIDlet.getCanvas(midlet).cancelRepeatTimer();
                    MemoDictMIDlet.setReviewLookUp(0);
                }
            }
            else {
                // A review answer given with pointer 3 updates the reviewed word's level value
                // before finishReviewWord: &= 127 clears bit 7, and if the low three bits are then
                // 0 or 5 or more, bits 3 to 6 are cleared too. 0x8D becomes 0x0D and then 0x05,
                // while 0x8A becomes 0x0A and stays.
                if (pointer == 3 &&
                    MemoDictMIDlet.getMode() == 3) {
                    MemoDictMIDlet.getLevels(midlet)[MemoDictMIDlet.getReviewWord()] &= 127;
                    int n = MemoDictMIDlet.getLevels(midlet)[MemoDictMIDlet.getReviewWord()] &
                            7;
                    if (n == 0 || n >= 5) {
                        MemoDictMIDlet.getLevels(midlet)[MemoDictMIDlet.getReviewWord()] &= 7;
                    }
                    MemoDictMIDlet.finishReviewWord();
                }
                // The searcher's new index becomes the current word in memorize or the review word
                // in review, so later screens resume from it.
                if (MemoDictMIDlet.getMode() == 2) {
                    MemoDictMIDlet.setCurrentWord(MemoDictMIDlet.getWordSearcher(midlet).currentIndex());
                }
                else if (MemoDictMIDlet.getMode() == 3) {
                    MemoDictMIDlet.setReviewWord(MemoDictMIDlet.getWordSearcher(midlet).currentIndex());
                }

                /* repaint */
                MemoDictMIDlet.setPrompting(true);
                MemoDictMIDlet.setNewQuestion(true);
                MemoDictMIDlet.setWordNote("");

                // Browse entries of kind 'D' never show their example automatically.
                if (MemoDictMIDlet.hasSampleSentences() &&
                        MemoDictMIDlet.getExampleOn() == 1 &&
                        !(MemoDictMIDlet.getMode() == 1 && MemoDictMIDlet.getBrowseSearcher(midlet).kind == 'D')) {
                    MemoDictMIDlet.getWordSearcher(midlet).showExample();
                    exampleShown = true;
                }
            }
        }

        // Browse entries of kind 'D' are drawn without sound; every other case plays the entry
        // sound before the page is rebuilt, so playEntrySound sees the prompting state set above.
        if (exampleShown == false) {
            if (MemoDictMIDlet.getMode() != 1 ||
                MemoDictMIDlet.getBrowseSearcher(midlet).kind != 'D') {
                playEntrySound();
            }
            MemoDictMIDlet.getCanvas(midlet).drawWordLines();
            MemoDictMIDlet.getCanvas(midlet).redraw();
            repaint();
        }
    }

    /**
     * Scrolls the shown text up by one line (step 0) or one page (any other step). At the top of
     * the page a step-0 press moves to the previous word, unless a scroll on this same press
     * already reached the top, in which case the repeat stops there.
     */
    private void scrollBackward(int step) {
        updateLayout();

        // While typing in browse mode the input list scrolls instead, and redrawPending lets
        // keyPressed start key repeat.
        if (MemoDictMIDlet.getMode() == 1 &&
            MemoDictMIDlet.isInputMode() == true) {
            MemoDictMIDlet.inputScrollUp(midlet);
            MemoDictMIDlet.getCanvas(midlet).redraw();
            redrawPending = true;
            return;
        }
        // Only browse, memorize and review scroll the word page; other modes ignore the key.
        if (MemoDictMIDlet.getMode() == 1 ||
            MemoDictMIDlet.getMode() == 2 ||
            MemoDictMIDlet.getMode() == 3) {
            if (MemoDictMIDlet.getWordPage(midlet).scrollOffset > 0) {
                if (step == 0) {
                    MemoDictMIDlet.getWordPage(midlet).moveUp();
                }
                else {
                    MemoDictMIDlet.getWordPage(midlet).pageUp();
                }
                redraw();
                // The flag and redrawPending are set only when no repeat task exists, that is on
                // the first press, and keyPressed then starts the repeat timer; later calls while
                // a task exists leave the flag as it is.
                if (MemoDictMIDlet.getRepeatTask(midlet) == null) {
                    MemoDictMIDlet.setPageScrolled(true);
                    redrawPending = true;
                }
            }
            else {
                // The page is at the top. If scrolling on this key press got here, the repeat
                // stops instead of leaving the word and the flag is cleared, so the next press
                // moves on; a page step never changes word.
                if (MemoDictMIDlet.isPageScrolled()) {
                    cancelRepeatTimer();
                    MemoDictMIDlet.setPageScrolled(false);
                }
                else {
                    if (step == 0) {
                        handleNavigation(2);
                    }
                }
            }
        }
    }

    /**
     * Mirror of scrollBackward for the downward direction; at the bottom a step-0 press moves to
     * the next word through handleNavigation(1).
     */
    private void scrollForward(int step) {
        updateLayout();

        if (MemoDictMIDlet.getMode() == 1 &&
            MemoDictMIDlet.isInputMode() == true) {
            MemoDictMIDlet.inputScrollDown(midlet);
            MemoDictMIDlet.getCanvas(midlet).redraw();
            redrawPending = true;
            return;
        }
        if (MemoDictMIDlet.getMode() == 1 ||
            MemoDictMIDlet.getMode() == 2 ||
            MemoDictMIDlet.getMode() == 3) {
            // More text lies below when the top offset plus the visible height is less than the
            // content height: offset 40, visible 100 and content 180 give 140 < 180, so the page
            // scrolls; at offset 80 the sum is 180, not less, and the page is at its end.
            if (MemoDictMIDlet.getWordPage(midlet).scrollOffset +
                MemoDictMIDlet.getWordPage(midlet).innerHeight <
                MemoDictMIDlet.getWordPage(midlet).contentHeight) {
                if (step == 0) {
                    MemoDictMIDlet.getWordPage(midlet).moveDown();
                }
                else {
                    MemoDictMIDlet.getWordPage(midlet).pageDown();
                }
                redraw();
                if (MemoDictMIDlet.getRepeatTask(midlet) == null) {
                    MemoDictMIDlet.setPageScrolled(true);
                    redrawPending = true;
                }
            }
            else {
                // Same stop rule as in scrollBackward: a held key that scrolled to the end stops
                // there instead of changing word.
                if (MemoDictMIDlet.isPageScrolled()) {
                    cancelRepeatTimer();
                    MemoDictMIDlet.setPageScrolled(false);
                }
                else {
                    if (step == 0) {
                        handleNavigation(1);
                    }
                }
            }
        }
    }

    /**
     * Plays the sound for the entry on screen when sound is supported and switched on. It picks
     * the side, the entry index and whether a sound is wanted, clears the one-shot force flag,
     * then either starts a spelling thread or plays the indexed clip.
     */
    protected final void playEntrySound() {
        boolean hasSound;
        boolean isJA;
        int index = 0;
        if (MemoDictMIDlet.isSoundSupported() && MemoDictMIDlet.getSoundEnabled() != 0) {
            // Browse mode always counts as side 1. Memorize and review use side 1 for the side now
            // on screen: the prompt side while prompting and the other side after. forceSpeak
            // adds side 1 once the answer is shown.
            if (MemoDictMIDlet.getMode() == 1) {
                isJA = true;
            }
            else if ((MemoDictMIDlet.isPrompting() &&
                    MemoDictMIDlet.getPromptSide() == 0) ||
                    (!MemoDictMIDlet.isPrompting() &&
                            MemoDictMIDlet.getPromptSide() == 1)) {
                isJA = true;
            }
            else if (MemoDictMIDlet.isForceSpeak() && !MemoDictMIDlet.isPrompting()) {
                isJA = true;
            }
            else {
                isJA = false;
            }
            /* retrieve parameter */
            if (MemoDictMIDlet.getMode() == 1) {
                if (MemoDictMIDlet.isListView()) {
                    index = MemoDictMIDlet.getResultList(midlet).getValueField(
                        MemoDictMIDlet.getResultList(midlet).getSelectedIndex());
                }
                else {
                    index = MemoDictMIDlet.getInputList(midlet).getValueField(
                        MemoDictMIDlet.getInputList(midlet).getSelectedIndex());
                }
            }
            else { // memorize or review
                index = MemoDictMIDlet.getWordSearcher(midlet).currentIndex();
            }
            /* is there a sound to play */
            if ((isJA && MemoDictMIDlet.getAutoReadWord() != 0) ||
                (!isJA && MemoDictMIDlet.isForceSpeak()) ||
                (!isJA && MemoDictMIDlet.getAutoReadExplain() != 0) ||
                (isJA && MemoDictMIDlet.isForceSpeak())) {
                // The four tests reduce to: side 1 with read-word on, the other side with
                // read-explanation on, or the force flag from the '*' key on either side. With
                // none of them the index becomes -1, so the clip path below plays nothing and the
                // spelling path gets state 3.
                hasSound = true;
            }
            else {
                index = -1;
                hasSound = false;
            }
            // The force flag is cleared on every call that gets this far, so one '*' press speaks
            // once.
            MemoDictMIDlet.setForceSpeak(false);
            // Auto-spell uses the word text on a new thread so the key handler is not held while
            // audio loads. Browse mode never takes this path.
            if (MemoDictMIDlet.getAutoSpell() != 0 && isJA
                    && MemoDictMIDlet.getMode() != 1) {
                String wordStr;

                wordStr = MemoDictMIDlet.getWordSearcher(midlet).getText();
                SoundPlayer snd = MemoDictMIDlet.getPlayer(midlet);
                snd.word = wordStr;
                snd.charIndex = 0;
                snd.pendingIndex = index;
                // An index above 0 selects state 5, and 0 or -1 selects state 3; whichever task is
                // chosen starts on its own thread.
                if (index > 0) {
                    snd.state = 5;
                } else {
                    snd.state = 3;
                }
                // An existing player is reused. Otherwise the task is chosen by state.
                if (snd.player != null) {
                    new Thread(new StopForSpellTask(snd)).start();
                }
                else {
                    if (snd.state == 3) {
                        new Thread(new SpellTask(snd)).start();
                    }
                    else {
                        new Thread(new PlayWordClipTask(snd)).start();
                    }
                }
            } else
            {
                if (hasSound && index != -1) {
                    // playIndex gets 1 for side 1 and 2 for the other side.
                    MemoDictMIDlet.getPlayer(midlet).playIndex(index, isJA ? 1 : 2);
                }
            }
        }
        return;
    }

    /**
     * Centre key or a tap on a row. With the menu open it runs the chosen item for the mode; with
     * a list current it opens editable rows in the text box, commits the list and acts on the
     * selection; with neither it toggles browse views, checks a multiple choice answer, or reveals
     * or advances the word.
     */
    private void selectAction() {
        String entry;
        int last;

        if (MemoDictMIDlet.isMenuShown()) {
            // The selected row is read before the menu is hidden; the menu object stays set, so
            // getMenu below still returns it.
            last = MemoDictMIDlet.getMenu().getSelectedIndex();
            MemoDictMIDlet.setMenuShown(false);
            // Menu items in modes 1, 2, 3 and 6 are told apart by the value field of the chosen
            // row, and in notes mode by the row index itself.
            switch (MemoDictMIDlet.getMode()) {
            case 1:
              /* browse case */
              switch (MemoDictMIDlet.getMenu().getValueField(last)) {
              case 1:
                // Directory purpose 2 browses dictionaries. The current directory is the base path
                // with the root path cut off the front: a 4-character root and a 13-character base
                // path leave the last 9 characters. The listing is built on its own thread and the
                // method returns without redrawing.
                MemoDictMIDlet.setDirectoryPurpose(2);
                MemoDictMIDlet.setCurrentDir(midlet,
                  MemoDictMIDlet.getBasePath(midlet).substring(
                    MemoDictMIDlet.getRootPath(midlet).length(),
                    MemoDictMIDlet.getBasePath(midlet).length()));
                new Thread(new BrowseDictionaryTask(this)).start();
                return;
              case 2:
                // The running search is cancelled and the typed input emptied before the query
                // screen opens.
                MemoDictMIDlet.setSearchCancelled(true);
                MemoDictMIDlet.setInput(new StringBuffer());

                midlet.showQueryScreen();
                return;
              default:
                break;
              }
              break;
            case 2:
              /* memorize case */
              switch (MemoDictMIDlet.getMenu().getValueField(last)) {
              case 1:
                /* dictionary and group size */
                MemoDictMIDlet.setCurrentList(MemoDictMIDlet.getDictSettingList());
                // Dictionary numbers are 1-based and the choices start at getDictItem, so
                // dictionary 3 selects the choice at getDictItem plus 2; the group size field
                // shows the current size as text.
                MemoDictMIDlet.getDictSettingList().selectChoice(
                    MemoDictMIDlet.getDictItem() + MemoDictMIDlet.getDictNumber() - 1);
                MemoDictMIDlet.getDictSettingList().setText(
                    MemoDictMIDlet.getGroupSizeItem(),
                    Integer.toString(MemoDictMIDlet.getGroupSize()));
                MemoDictMIDlet.getCanvas(midlet).redraw();
                repaint();
                break;
              case 2:
                /* jump to */
                MemoDictMIDlet.setGroupList(null);
                // The group list is built anew on each opening, with one row per current group
                // labelled "List 1" onward.
                entry = "指定分组(1~" + MemoDictMIDlet.getGroupCount() + ")";
                MemoDictMIDlet.setGroupList(new ItemList(entry,
                    MemoDictMIDlet.getOffscreenGraphics(),
                    MemoDictMIDlet.getAreaX(),
                    MemoDictMIDlet.getAreaY(),
                    MemoDictMIDlet.getAreaWidth(),
                    MemoDictMIDlet.getAreaHeight(),
                    MemoDictMIDlet.getLineHeight(),
                    MemoDictMIDlet.getColorScheme(),
                    0));
                MemoDictMIDlet.getGroupList().getItemCount();
                int _t;
                for (_t=0; _t < MemoDictMIDlet.getGroupCount(); _t++) {
                  MemoDictMIDlet.getGroupList().addChoice("List " + (_t + 1)); // append items
                }
                MemoDictMIDlet.getGroupList().setCaptions(MemoDictMIDlet.getSelectLeftLabel(),
                    MemoDictMIDlet.getSelectRightLabel());

                // The cursor starts on the group holding the current position: position 45 with
                // groups of 20 is group 3, so row 2 is selected and the list scrolled by two row
                // heights.
                int group = MemoDictMIDlet.getWordPosition() / MemoDictMIDlet.getGroupSize() + 1;
                MemoDictMIDlet.getGroupList().setCursor(group - 1);
                MemoDictMIDlet.getGroupList().scrollOffset =
                  (group - 1) * MemoDictMIDlet.getGroupList().rowHeight;
                MemoDictMIDlet.setCurrentList(MemoDictMIDlet.getGroupList());
                MemoDictMIDlet.getCanvas(midlet).redraw();
                MemoDictMIDlet.getCanvas(midlet).repaint();
                break;
              // The speed list is preset from the memorize settings: order and look-up add their
              // value to the start of their choice group, and speed, kept 1-based, adds its value
              // minus one after being reset to 2 when outside 1 to 3.
              case 3:
                /* look-up, speed and order */
                MemoDictMIDlet.getSpeedList().selectChoice(
                    MemoDictMIDlet.getOrderItem() + MemoDictMIDlet.getMemorizeOrder());
                MemoDictMIDlet.getSpeedList().selectChoice(
                    MemoDictMIDlet.getLookUpItem() + MemoDictMIDlet.getMemorizeLookUp());
                if (MemoDictMIDlet.getMemorizeSpeed() < 1 ||
                    MemoDictMIDlet.getMemorizeSpeed() > 3) {
                    MemoDictMIDlet.setMemorizeSpeed(2);
                }
                MemoDictMIDlet.getSpeedList().selectChoice(
                    MemoDictMIDlet.getSpeedItem() + MemoDictMIDlet.getMemorizeSpeed() - 1);
                MemoDictMIDlet.getSpeedList().setCursor(1);
                MemoDictMIDlet.setCurrentList(MemoDictMIDlet.getSpeedList());
                MemoDictMIDlet.getCanvas(midlet).redraw();
                MemoDictMIDlet.getCanvas(midlet).repaint();
                break;
              // Saving and loading the record file run on their own threads; the method goes on
              // without waiting for them.
              case 8:
                new Thread(new SaveRecordFileTask(this)).start();
                break;
              case 9:
                new Thread(new LoadRecordFileTask(this)).start();
                break;
              case 4:
                /* stat */
                MemoDictMIDlet.setStatList(null);
                // The statistics list is rebuilt on each opening so its counts are current:
                // dictionary name and word count, then one row for each level 0 to 5 from
                // getLevelCounts.
                MemoDictMIDlet.setStatList(new ItemList("词汇统计信息",
                    MemoDictMIDlet.getOffscreenGraphics(),
                    MemoDictMIDlet.getAreaX(),
                    MemoDictMIDlet.getAreaY(),
                    MemoDictMIDlet.getAreaWidth(),
                    MemoDictMIDlet.getAreaHeight(),
                    MemoDictMIDlet.getLineHeight(),
                    MemoDictMIDlet.getColorScheme(),
                    0));

                entry = MemoDictMIDlet.getDictNames(midlet)
                    [MemoDictMIDlet.getDictNumber()];
                entry += "总词汇: " + MemoDictMIDlet.getWordCount();
                MemoDictMIDlet.getStatList().addLabel(entry);
                entry = null;
                MemoDictMIDlet.getStatList().addLabel("记忆熟悉程度");

                entry = " " + 0 + "级(生词): " +
                    MemoDictMIDlet.getLevelCounts()[0];
                MemoDictMIDlet.getStatList().addLabel(entry);
                entry = null;

                entry = " " + 1 + "级(初学): " +
                    MemoDictMIDlet.getLevelCounts()[1];
                MemoDictMIDlet.getStatList().addLabel(entry);
                entry = null;

                entry = " " + 2 + "级(见过): " +
                    MemoDictMIDlet.getLevelCounts()[2];
                MemoDictMIDlet.getStatList().addLabel(entry);
                entry = null;

                entry = " " + 3 + "级(模糊): " +
                    MemoDictMIDlet.getLevelCounts()[3];
                MemoDictMIDlet.getStatList().addLabel(entry);
                entry = null;

                entry = " " + 4 + "级(认识): " +
                    MemoDictMIDlet.getLevelCounts()[4];
                MemoDictMIDlet.getStatList().addLabel(entry);
                entry = null;

                entry = " " + 5 + "级(掌握): " +
                    MemoDictMIDlet.getLevelCounts()[5];
                MemoDictMIDlet.getStatList().addLabel(entry);
                entry = null;

                MemoDictMIDlet.getStatList().setCaptions(
                    MemoDictMIDlet.getLeftLabel(),
                    MemoDictMIDlet.getRightLabel());
                MemoDictMIDlet.setCurrentList(MemoDictMIDlet.getStatList());
                MemoDictMIDlet.getCanvas(midlet).redraw();
                MemoDictMIDlet.getCanvas(midlet).repaint();
                break;
              default:
                break;
              }
              // This runs after every memorize menu item, including those that open a list, so
              // automatic browsing restarts whenever memorize look-up is 1.
              if (MemoDictMIDlet.getMemorizeLookUp() == 1) {
                MemoDictMIDlet.getCanvas(midlet).startRepeatTimer();
              }
              break;

            case 3:
              /* review case */
              switch (MemoDictMIDlet.getMenu().getValueField(last)) {
              case 1:
                /* test */
                midlet.showReviewScreen();
                break;
              case 2:
                /* look-up, speed and order */
                MemoDictMIDlet.getSpeedList().selectChoice(
                    MemoDictMIDlet.getOrderItem() + MemoDictMIDlet.getReviewOrder());
                // The speed list is preset from the review settings in the same way as for the
                // memorize item.
                MemoDictMIDlet.getSpeedList().selectChoice(
                    MemoDictMIDlet.getLookUpItem() + MemoDictMIDlet.getReviewLookUp());

                if (MemoDictMIDlet.getReviewSpeed() < 1 ||
                    MemoDictMIDlet.getReviewSpeed() > 3) {
                    MemoDictMIDlet.setReviewSpeed(2);
                }
                MemoDictMIDlet.getSpeedList().selectChoice(
                    MemoDictMIDlet.getSpeedItem() + MemoDictMIDlet.getReviewSpeed() - 1);
                MemoDictMIDlet.getSpeedList().setCursor(1);
                MemoDictMIDlet.setCurrentList(MemoDictMIDlet.getSpeedList());
                MemoDictMIDlet.getCanvas(midlet).redraw();
                MemoDictMIDlet.getCanvas(midlet).repaint();
                break;
              default:
                break;
              }
              // Automatic browsing restarts after every review menu item when review look-up is 1.
              if (MemoDictMIDlet.getReviewLookUp() == 1) {
                MemoDictMIDlet.getCanvas(midlet).startRepeatTimer();
              }
              break;

            case 4:
              /* notes case */
              switch (last) {
              // Adding a note opens the text box empty in insert mode 'I'.
              case 0:
                /* note add */
                MemoDictMIDlet.setEditMode('I'); //insert
                MemoDictMIDlet.getTextBox().setTitle("词条添加");
                MemoDictMIDlet.getTextBox().setString("");
                MemoDictMIDlet.getDisplay(midlet).setCurrent(MemoDictMIDlet.getTextBox());
                break;
              case 1:
                /* note edit */
                if (MemoDictMIDlet.getNotes().size() > 0) {
                  // Editing opens the box with the current note in edit mode 'E'; with no notes
                  // the item does nothing.
                  MemoDictMIDlet.setEditMode('E'); //edit
                  MemoDictMIDlet.getTextBox().setTitle("词条编辑");
                  MemoDictMIDlet.getTextBox().setString(
                    (String)MemoDictMIDlet.getNotes().elementAt(
                    MemoDictMIDlet.getNoteIndex()));
                  MemoDictMIDlet.getDisplay(midlet).setCurrent(MemoDictMIDlet.getTextBox());
                }
                break;
              // Removing deletes the note at noteIndex; the index itself is not changed here.
              case 2:
                /* note remove */
                if (MemoDictMIDlet.getNotes().size() > 0) {
                  MemoDictMIDlet.getNotes().removeElementAt(
                    MemoDictMIDlet.getNoteIndex());
                }
                MemoDictMIDlet.getCanvas(midlet).redraw();
                MemoDictMIDlet.getCanvas(midlet).repaint();
                break;
              // Moving a note up swaps it with the one before and moves the index with it, so the
              // same note stays selected: at index 2 the notes at 1 and 2 trade places and the
              // index becomes 1.
              case 3:
                /* note up */
                if (MemoDictMIDlet.getNotes().size() > 0 &&
                  MemoDictMIDlet.getNoteIndex() > 0) {
                  entry = (String)MemoDictMIDlet.getNotes().elementAt(
                    MemoDictMIDlet.getNoteIndex());
                  MemoDictMIDlet.getNotes().setElementAt(
                    MemoDictMIDlet.getNotes().elementAt(
                    MemoDictMIDlet.getNoteIndex() - 1),
                    MemoDictMIDlet.getNoteIndex());
                  MemoDictMIDlet.getNotes().setElementAt(entry,
                    MemoDictMIDlet.getNoteIndex() - 1);
                  MemoDictMIDlet.previousNote();
                }
                MemoDictMIDlet.getCanvas(midlet).redraw();
                MemoDictMIDlet.getCanvas(midlet).repaint();
                break;
              // Moving down is the mirror case and needs a note after the current one.
              case 4:
                /* note down */
                if (MemoDictMIDlet.getNotes().size() > 0 &&
                  MemoDictMIDlet.getNoteIndex() + 1 <
                  MemoDictMIDlet.getNotes().size()) {
                  entry = (String)MemoDictMIDlet.getNotes().elementAt(
                    MemoDictMIDlet.getNoteIndex());
                  MemoDictMIDlet.getNotes().setElementAt(
                    MemoDictMIDlet.getNotes().elementAt(
                    MemoDictMIDlet.getNoteIndex() + 1),
                    MemoDictMIDlet.getNoteIndex());
                  MemoDictMIDlet.getNotes().setElementAt(entry,
                    MemoDictMIDlet.getNoteIndex() + 1);
                  MemoDictMIDlet.nextNote();
                }
                MemoDictMIDlet.getCanvas(midlet).redraw();
                MemoDictMIDlet.getCanvas(midlet).repaint();
                break;
              default:
                break;
              }
              break;
            case 6:
              /* help/about case */
              switch (MemoDictMIDlet.getMenu().getValueField(last)) {
              // Value 1 shows the help list, 2 builds the system information list and 3 shows the
              // about list.
              case 1:
                MemoDictMIDlet.setCurrentList(MemoDictMIDlet.getHelpList());
                MemoDictMIDlet.getCanvas(midlet).redraw();
                MemoDictMIDlet.getCanvas(midlet).repaint();
                break;

              case 2:
                MemoDictMIDlet.setSystemInfoList(null);
                MemoDictMIDlet.setSystemInfoList(new ItemList("系统信息",
                    MemoDictMIDlet.getOffscreenGraphics(),
                    MemoDictMIDlet.getAreaX(),
                    MemoDictMIDlet.getAreaY(),
                    MemoDictMIDlet.getAreaWidth(),
                    MemoDictMIDlet.getAreaHeight(),
                    MemoDictMIDlet.getLineHeight(),
                    MemoDictMIDlet.getColorScheme(),
                    0));
                // The system information list is rebuilt each time. A garbage collection is
                // requested before total and free memory are read, and a missing system property
                // shows as "null" through string concatenation.
                Runtime runtime = Runtime.getRuntime();
                runtime.gc();
                String _s1, _s2;
                /* file... */
                _s1 = System.getProperty("microedition.io.file.FileConnection.version");
                _s2 = "文件版本: " + _s1;
                MemoDictMIDlet.getSystemInfoList().addLabel(_s2);
                /* media */
                _s1 = System.getProperty("microedition.media.version");
                _s2 = "媒体版本: " + _s1;
                MemoDictMIDlet.getSystemInfoList().addLabel(_s2);
                /* JVM */
                _s2 = "可用内存:" + runtime.totalMemory();
                MemoDictMIDlet.getSystemInfoList().addLabel(_s2);
                _s2 = "剩余内存:" + runtime.freeMemory();
                MemoDictMIDlet.getSystemInfoList().addLabel(_s2);
                _s2 = "剩余数据库空间:" + MemoDictMIDlet.getFreeStorage(midlet);
                MemoDictMIDlet.getSystemInfoList().addLabel(_s2);
                /* amr */
                String protocols[];
                _s1 = "audio/amr";
                // getSupportedProtocols lists the protocols the media system offers for the
                // content type; each is appended with spaces around it.
                protocols = Manager.getSupportedProtocols(_s1);
                _s2 = _s1 + ": ";
                for (int i = 0; i < protocols.length; i++) {
                  _s2 += " " + protocols[i] + " ";
                }
                MemoDictMIDlet.getSystemInfoList().addLabel(_s2);
                /* mp3 */
                _s1 = "audio/mp3";
                protocols = Manager.getSupportedProtocols(_s1);
                _s2 = _s1 + ": ";
                for (int i = 0; i < protocols.length; i++) {
                  _s2 += " " + protocols[i] + " ";
                }
                MemoDictMIDlet.getSystemInfoList().addLabel(_s2);

                MemoDictMIDlet.getSystemInfoList().setCaptions(
                    MemoDictMIDlet.getLeftLabel(),
                    MemoDictMIDlet.getRightLabel());
                MemoDictMIDlet.setCurrentList(MemoDictMIDlet.getSystemInfoList());
                MemoDictMIDlet.getCanvas(midlet).redraw();
                MemoDictMIDlet.getCanvas(midlet).repaint();
                break;
              case 3:
                MemoDictMIDlet.setCurrentList(MemoDictMIDlet.getAboutList());
                MemoDictMIDlet.getCanvas(midlet).redraw();
                MemoDictMIDlet.getCanvas(midlet).repaint();
                break;
              default:
                break;
              }
              break;
            }
            return;
        }

        // A current list without the menu takes the centre key.
        if (MemoDictMIDlet.getCurrentList() != null) {
            last = MemoDictMIDlet.getCurrentList().getSelectedIndex();
            int style;
            // The low 8 bits of the row style give its kind. Style 5 is an editable field: its
            // text opens in the text box in update mode 'U', titled with the text of the row just
            // before it, and the row index is kept with setEditItem.
            if ((style = MemoDictMIDlet.getCurrentList().getItemStyle(last) & 0xff) == 5) {
                /* editable item */
                MemoDictMIDlet.setEditItem(last);
                MemoDictMIDlet.getTextBox().setTitle(MemoDictMIDlet.getCurrentList().getText(last - 1));
                MemoDictMIDlet.getTextBox().setString(MemoDictMIDlet.getCurrentList().getText(last));
                MemoDictMIDlet.setEditMode('U');
                MemoDictMIDlet.getDisplay(midlet).setCurrent(MemoDictMIDlet.getTextBox());
                return;
            }
            // Rows of style 1 do nothing on the centre key.
            if (style == 1) {
                return;
            }
            // commit stores the selection before any branch reads choices or the selected row.
            MemoDictMIDlet.getCurrentList().commit();
            if (MemoDictMIDlet.getCurrentList() == MemoDictMIDlet.getDirectoryList()) {
                entry = MemoDictMIDlet.getDirectoryList().getText(last);

                // A directory row is opened on its own thread with the row's text.
                new Thread(new OpenEntryTask(this, entry)).start();
                return;
            }
            if (MemoDictMIDlet.getMode() == 0) {
                // Main list rows 0 to 2 keep their number and rows 3 and above are shifted by one,
                // so row 3 runs case 4 (options) and row 4 runs case 5 (help).
                if (last >= 3) {
                  last++;
                }

                switch (last) {
                case 0:
                    // Browse starts in typing mode with empty input and search mode 1 in the input
                    // view; the browse searcher becomes the word searcher and the caret blink
                    // timer starts.
                    MemoDictMIDlet.setMode(1);
                    MemoDictMIDlet.setCurrentList(null);
                    MemoDictMIDlet.setInputMode(true);

                    MemoDictMIDlet.setSearchMode(1);
                    MemoDictMIDlet.setListView(false);
                    MemoDictMIDlet.setInput(new StringBuffer());

                    MemoDictMIDlet.setPageScrolled(false);
                    MemoDictMIDlet.setPrompting(false);
                    if (!MemoDictMIDlet.isFullScreen()) {
                        MemoDictMIDlet.getCanvas(midlet).addCommand(MemoDictMIDlet.getMenuCommand());
                    }
                    MemoDictMIDlet.setBrowseSearcher(midlet,
                        MemoDictMIDlet.getWordSearcher(midlet));
                    MemoDictMIDlet.setCycling(false);
                    midlet.startBlinkTimer();
                    break;

                case 1:
                    // Memorize resumes at the stored current word, or at entry 0 when that word is
                    // past the end of the dictionary, with the memorize prompt side.
                    MemoDictMIDlet.setMode(2);
                    MemoDictMIDlet.setCurrentList(null);
                    /* resume at last position */
                    MemoDictMIDlet.setPageScrolled(false);
                    MemoDictMIDlet.setPrompting(true);
                    MemoDictMIDlet.setPromptSide(MemoDictMIDlet.getMemorizeOrder());
                    MemoDictMIDlet.setNewQuestion(true);
                    if (MemoDictMIDlet.getMemorizeLookUp() == 1) {
                        MemoDictMIDlet.getCanvas(midlet).startRepeatTimer();
                    }
                    if (MemoDictMIDlet.getCurrentWord()
                            >= MemoDictMIDlet.getWordSearcher(midlet).getEntryCount()) {
                        MemoDictMIDlet.setCurrentWord(0);
                    }
                    MemoDictMIDlet.getWordSearcher(midlet).setPosition(MemoDictMIDlet.getCurrentWord());
                    DictSearcher.decodeEntryOf(MemoDictMIDlet.getWordSearcher(midlet), MemoDictMIDlet.getCurrentWord());
                    MemoDictMIDlet.getCanvas(midlet).drawWordLines();
                    break;

                case 2:
                    // Review decodes its stored word only when words are left; with none, redraw
                    // shows the empty review message instead.
                    MemoDictMIDlet.setMode(3);
                    MemoDictMIDlet.setCurrentList(null);
                    /* resume review at last position */
                    MemoDictMIDlet.setPageScrolled(false);
                    MemoDictMIDlet.setPrompting(true);
                    MemoDictMIDlet.setPromptSide(MemoDictMIDlet.getReviewOrder());
                    MemoDictMIDlet.setNewQuestion(true);
                    if (MemoDictMIDlet.getReviewCount() > 0) {
                        MemoDictMIDlet.getWordSearcher(midlet).setPosition(MemoDictMIDlet.getReviewWord());
                        DictSearcher.decodeEntryOf(MemoDictMIDlet.getWordSearcher(midlet), MemoDictMIDlet.getReviewWord());
                        MemoDictMIDlet.getCanvas(midlet).drawWordLines();

                        if (MemoDictMIDlet.getReviewLookUp() == 1) {
                            MemoDictMIDlet.getCanvas(midlet).startRepeatTimer();
                        }
                    }
                    break;

                case 3:
                    // Notes mode decodes no entry; redraw draws the current note text.
                    MemoDictMIDlet.setMode(4);
                    MemoDictMIDlet.setCurrentList(null);
                    MemoDictMIDlet.setPageScrolled(false);
                    MemoDictMIDlet.setPrompting(true);
                    MemoDictMIDlet.setPromptSide(MemoDictMIDlet.getReviewOrder());
                    break;

                case 4:
                    // The options list is preset from the current settings: the colour scheme and,
                    // when offered, font size choices add their value to the start of their group,
                    // the five sound boxes and volume are filled only with sound support, and the
                    // example box only with the file API, matching what handleOkAction reads back.
                    MemoDictMIDlet.setMode(5);
                    MemoDictMIDlet.setCurrentList(MemoDictMIDlet.getOptionList());
                    MemoDictMIDlet.getOptionList().selectChoice(
                        MemoDictMIDlet.getColorSchemeItem() + MemoDictMIDlet.getColorScheme());
                    if (MemoDictMIDlet.hasFontSizeOption(midlet)) {
                        MemoDictMIDlet.getOptionList().selectChoice(
                            MemoDictMIDlet.getFontSizeItem() + MemoDictMIDlet.getFontSize());
                    }
                    /* sound */
                    if (MemoDictMIDlet.isSoundSupported()) {
                        MemoDictMIDlet.getOptionList().setChecked(
                            MemoDictMIDlet.getSoundItem(),
                                    (MemoDictMIDlet.getSoundEnabled() != 0));
                        MemoDictMIDlet.getOptionList().setChecked(
                            MemoDictMIDlet.getSoundItem()+1,
                                    (MemoDictMIDlet.getAutoReadWord() != 0));
                        MemoDictMIDlet.getOptionList().setChecked(
                            MemoDictMIDlet.getSoundItem()+2,
                                    (MemoDictMIDlet.getAutoReadExplain() != 0));
                        MemoDictMIDlet.getOptionList().setChecked(
                            MemoDictMIDlet.getSoundItem()+3,
                                    (MemoDictMIDlet.getAutoSpell() != 0));
                        MemoDictMIDlet.getOptionList().setChecked(
                            MemoDictMIDlet.getSoundItem()+4,
                                    (MemoDictMIDlet.getKeySound() != 0));
                        /* volume */
                        MemoDictMIDlet.getOptionList().setText(
                        MemoDictMIDlet.getVolumeItem(),
                        Integer.toString(MemoDictMIDlet.volume));
                    }
                    if (MemoDictMIDlet.isFileApiSupported()) {
                        MemoDictMIDlet.getOptionList().setChecked(
                            MemoDictMIDlet.getExampleItem(),
                                    (MemoDictMIDlet.getExampleOn() != 0));
                    }
                    break;

                case 5:
                    MemoDictMIDlet.setMode(6);
                    MemoDictMIDlet.setCurrentList(MemoDictMIDlet.getAboutList());
                    break;
                default:
                    break;
                }
            }
            else if (MemoDictMIDlet.getMode() == 1) {
                if (MemoDictMIDlet.getCurrentList() == MemoDictMIDlet.getSearchList(midlet)) {

                    // On the search list the search button opens the query screen from offset 0,
                    // and a history row copies its stored text into the search field; row r holds
                    // history entry r minus getHistoryStartItem.
                    if (last == MemoDictMIDlet.getSearchButtonItem()) {
                        /* search */
                        MemoDictMIDlet.setSearchOffset(0);
                        midlet.showQueryScreen();
                    }
                    else if (last >= MemoDictMIDlet.getHistoryStartItem()){
                        MemoDictMIDlet.getSearchList(midlet).setText(
                            MemoDictMIDlet.getSearchItem(),
                            MemoDictMIDlet.getHistory()[last-MemoDictMIDlet.getHistoryStartItem()]);
                    }
                }
                else {
                    // The centre key on the result list shows the chosen entry. When its example
                    // is shown, the redraw is left to the example's task.
                    if (MemoDictMIDlet.isListView() && MemoDictMIDlet.isInputMode()) { // from list view => word lines
                        MemoDictMIDlet.setCurrentList(null);
                        MemoDictMIDlet.setInputMode(false);
                        MemoDictMIDlet.setWordNote("");
                        int pos;
                        pos = MemoDictMIDlet.getResultList(midlet).getValueField(
                            MemoDictMIDlet.getResultList(midlet).getSelectedIndex());
                        MemoDictMIDlet.getBrowseSearcher(midlet).setPosition(pos);
                        DictSearcher.decodeEntryOf(MemoDictMIDlet.getBrowseSearcher(midlet), pos);
                        if ((MemoDictMIDlet.hasSampleSentences() &&
                                MemoDictMIDlet.getExampleOn() == 1 &&
                                MemoDictMIDlet.getBrowseSearcher(midlet).kind == 'J')) {
                            MemoDictMIDlet.getBrowseSearcher(midlet).showExample();
                            return;
                        }
                        MemoDictMIDlet.getCanvas(midlet).drawWordLines();
                        MemoDictMIDlet.getCanvas(midlet).redraw();
                        repaint();
                        return;
                    }
                }
            }
            else if (MemoDictMIDlet.getMode() == 2) {
                if (MemoDictMIDlet.getCurrentList() == MemoDictMIDlet.getGroupList()) {
                    handleOkAction(); // chosen group
                    return;
                }
            }
            else if (MemoDictMIDlet.getMode() == 5 &&
                MemoDictMIDlet.getSwitchDictItem() == MemoDictMIDlet.getOptionList().getSelectedIndex()) {
                // switch dictionary
                MemoDictMIDlet.setDirectoryPurpose(1);
                new Thread(new BrowseDataDirTask(this)).start();
                return;
            }
            // Any other list selection only redraws.
            MemoDictMIDlet.getCanvas(midlet).redraw();
            repaint();
        }
        else {
            // Browse mode with no list: the centre key cycles between views.
            if (MemoDictMIDlet.getMode() == 1) {
                // In list view the centre key reopens the result list in typing mode.
                if (MemoDictMIDlet.isListView()) {
                    MemoDictMIDlet.setCurrentList(MemoDictMIDlet.getResultList(midlet));
                    MemoDictMIDlet.setInputMode(true);
                    MemoDictMIDlet.getCanvas(midlet).redraw();
                    repaint();
                    return;
                }
                else if (!MemoDictMIDlet.isInputMode()) {
                    // In the word view it returns to typing in the input view.
                    MemoDictMIDlet.setInputMode(true);
                    MemoDictMIDlet.setCycling(false);
                    midlet.startBlinkTimer();
                    MemoDictMIDlet.getCanvas(midlet).redraw();
                    repaint();
                    return;
                }
                else {
                    // While typing in the input view it ends typing and shows the selected entry;
                    // for a kind 'J' entry with examples on, the example is shown instead of the
                    // page.
                    MemoDictMIDlet.setInputMode(false);
                    MemoDictMIDlet.setWordNote("");
                    int pos;
                    if (MemoDictMIDlet.isListView()) {
                        pos = MemoDictMIDlet.getResultList(midlet).getValueField(
                            MemoDictMIDlet.getResultList(midlet).getSelectedIndex());
                    }
                    else {
                        pos = MemoDictMIDlet.getInputList(midlet).getValueField(
                            MemoDictMIDlet.getInputList(midlet).getSelectedIndex());
                    }
                    MemoDictMIDlet.getBrowseSearcher(midlet).setPosition(pos);
                    DictSearcher.decodeEntryOf(MemoDictMIDlet.getBrowseSearcher(midlet), pos);
                    /* show the example on its own when that option is on */
                    if (!(MemoDictMIDlet.hasSampleSentences() &&
                            MemoDictMIDlet.getExampleOn() == 1 &&
                            MemoDictMIDlet.getBrowseSearcher(midlet).kind == 'J')) {
                        // When the example is not shown, a 'J' entry still gets its sound through
                        // playEntrySound before the redraw.
                        if (MemoDictMIDlet.getBrowseSearcher(midlet).kind == 'J') {
                            playEntrySound();
                        }
                        MemoDictMIDlet.getCanvas(midlet).drawWordLines();
                        MemoDictMIDlet.getCanvas(midlet).redraw();
                        repaint();
                        return;
                    }
                    else {
                        MemoDictMIDlet.getBrowseSearcher(midlet).showExample();
                    }
                }
            } else if (((MemoDictMIDlet.getMode() == 2 &&
                    MemoDictMIDlet.getMemorizeLookUp() == 3) ||
                    (MemoDictMIDlet.getMode() == 3 &&
                     MemoDictMIDlet.getReviewLookUp() == 3))
                    && MemoDictMIDlet.isPrompting()) {
                // Multiple choice (look-up 3) while the prompt shows; commit stores the row under
                // the cursor as the selection.
                MemoDictMIDlet.getWordPage(midlet).commit();
                // The chosen option is the selected row minus the first answer row: with answers
                // starting at row 3, row 5 is option 2.
                last = MemoDictMIDlet.getWordPage(midlet).getSelectedIndex();
                int index = (last - MemoDictMIDlet.getAnswerStartLine());
                // A right answer plays the click sound when sound and key sounds are on, paints
                // the page at once with serviceRepaints and holds it for 200 ms so the choice
                // shows, then handleNavigation(3) reveals the answer.
                if (index == MemoDictMIDlet.getCorrectAnswer()) {
                    /* right answer */
                    if (MemoDictMIDlet.getSoundEnabled() != 0 && MemoDictMIDlet.getKeySound() != 0) {
                        MemoDictMIDlet.getPlayer(midlet).playFile(
                                "sound/click.wav");
                    }
                    MemoDictMIDlet.getCanvas(midlet).redraw();
                    repaint();
                    MemoDictMIDlet.getCanvas(midlet).serviceRepaints();

                    try {
                        Thread.sleep(200);
                    }
                    catch (Exception e) {
                        MemoDictMIDlet.logException(e);
                    }
                    handleNavigation(3);
                }
                else {
                    /* wrong answer: flip the line between word and meaning */
                    if (MemoDictMIDlet.getAnswerFlipped()[index] == false) {
                        // A wrong answer flips that option between its word and its meaning, and
                        // the wrong sound plays when enabled.
                        MemoDictMIDlet.getAnswerFlipped()[index] = true;
                    }
                    else {

                        MemoDictMIDlet.getAnswerFlipped()[index] = false;
                    }
                    // drawWordLines builds a new page, so the selection and cursor are put back on
                    // the chosen row afterwards.
                    MemoDictMIDlet.getCanvas(midlet).drawWordLines();
                    MemoDictMIDlet.getWordPage(midlet).selectChoice(last);
                    MemoDictMIDlet.getWordPage(midlet).setCursor(last);
                    MemoDictMIDlet.getCanvas(midlet).redraw();
                    repaint();
                    if (MemoDictMIDlet.getSoundEnabled() != 0 && MemoDictMIDlet.getKeySound() != 0) {
                        MemoDictMIDlet.getPlayer(midlet).playFile(
                                "sound/wrong.wav");
                    }
                    return;
                }
            } else if (MemoDictMIDlet.getMode() == 2 ||
                       MemoDictMIDlet.getMode() == 3) {
                // Other centre presses in memorize and review reveal the answer or, once it shows,
                // move to the next word.
                handleNavigation(3);
            }
            return;
        }
    }

    /**
     * Passes the lowercased input to the look-up thread. A running thread only has its word
     * replaced and its search cancelled, so it runs again. A finished one is dropped and a new one
     * is started.
     */
    final void lookUpInput() {
        // The search mode and a cleared cancel flag are set before the thread check, and the input
        // is lowercased so look-ups ignore case.
        MemoDictMIDlet.setSearchMode(1);
        MemoDictMIDlet.setSearchCancelled(false);

        String text= MemoDictMIDlet.getInput().toString().toLowerCase();

        if (MemoDictMIDlet.getLookupThread() != null) {
            if (MemoDictMIDlet.getLookupThread().running == true) {
                MemoDictMIDlet.getLookupThread().key = text;
                MemoDictMIDlet.setSearchCancelled(true);
            }
            else {
                MemoDictMIDlet.setLookupThread(null);
            }
        }
        // A new look-up thread works on the browse searcher and starts with the cancel flag clear.
        if (MemoDictMIDlet.getLookupThread()==null) {
            MemoDictMIDlet.setSearchCancelled(false);
            MemoDictMIDlet.setLookupThread(new LookupThread(midlet,
                MemoDictMIDlet.getBrowseSearcher(midlet)));
            MemoDictMIDlet.getLookupThread().key = text;
            MemoDictMIDlet.getLookupThread().start();
        }
        return;
    }

    /**
     * Held keys are repeated by Timer tasks started in keyPressed, so platform repeat events are
     * ignored.
     */
    protected final void keyRepeated(int keyCode) {
        return;
    }

    /**
     * Ends a key press: clears keyHeld and the page-scrolled flag. While typing in browse mode it
     * looks up the input after keys that changed the text, keeps a pending kind 3 task and
     * restarts the caret blink; elsewhere it stops any repeat task and restarts automatic browsing
     * when allowed.
     */
    protected final void keyReleased(int keyCode) {
        keyHeld = false;
        MemoDictMIDlet.setPageScrolled(false);
        if (MemoDictMIDlet.getMode() == 1 &&
            MemoDictMIDlet.getCurrentList() == null &&
            MemoDictMIDlet.isInputMode() &&
            MemoDictMIDlet.getSearchMode() == 1) {
            // Looks up after '*' (42) and codes 8 and -8, which delete, and after any code 32 or
            // above other than '1' to '9' (49 to 57); the digit keys do not look up here.
            if (keyCode == 42 || keyCode == 8 || keyCode == -8 ||
                (keyCode >= 32 && (keyCode < 49 || keyCode > 57))) {
                lookUpInput();
            }
            // A kind 3 task is left running and the method returns before the blink timer starts;
            // any other task, such as the kind 1 delete repeat, stops on release.
            if (MemoDictMIDlet.getRepeatTask(midlet) != null) {
                if (MemoDictMIDlet.getRepeatTask(midlet).getKind() == 3) {
                    return;
                }
                cancelRepeatTimer();
            }
            midlet.startBlinkTimer();
            return;
        }
        // Outside typing, release stops any repeat task.
        cancelRepeatTimer();
        // automatic browsing resumes when nothing else is shown
        if (((MemoDictMIDlet.getMode() == 2 &&
                MemoDictMIDlet.getMemorizeLookUp() == 1) ||
             (MemoDictMIDlet.getMode() == 3 &&
              MemoDictMIDlet.getReviewLookUp() == 1)) &&
                MemoDictMIDlet.isMenuShown() == false &&
                MemoDictMIDlet.getCurrentList() == null) {
            startRepeatTimer();
        }
    }

    /**
     * Runs in order: text entry while typing in browse, cancelling a pending kind 3 task, the
     * spelling check, the '*', '#' and '0' keys, then mapping the key to a game action and running
     * its handler; it ends by starting a repeat timer when a handler marked a redraw and the key
     * is still held. It is synchronized on the canvas like the draw methods, so another thread
     * cannot draw while a key is handled.
     */
    protected final synchronized void keyPressed(int keyCode) {
        int gameAction = 0;
        keyHeld = true;
        redrawPending = false;
        // Typing applies only in browse mode with no list, in typing mode and search mode 1.
        if (MemoDictMIDlet.getMode() == 1 &&
            MemoDictMIDlet.getCurrentList() == null &&
            MemoDictMIDlet.isInputMode() &&
            MemoDictMIDlet.getSearchMode() == 1) {
            boolean redraw = false;
            boolean repeat = false;
            // Keys '1' to '9' (49 to 57) are multi-tap: value 0 to 8 selects a string from
            // getKeyLetters. The same key again while cycling replaces the last typed letter with
            // the key's next letter, wrapping to the first, so on a 3-letter key index 2 goes back
            // to 0; another key appends its first letter and starts a new cycle.
            if (keyCode >= 49 && keyCode <= 57) {
                int value = keyCode - 49;

                if (MemoDictMIDlet.getRepeatTask(midlet) != null) {
                    cancelRepeatTimer();
                }
                if (value == MemoDictMIDlet.getLastKey() && MemoDictMIDlet.isCycling()) {
                    int index;
                    char _c;
                    /* cycle */
                    if ((index = MemoDictMIDlet.getCycleIndex()) < 0) {
                        index = 0;
                    }
                    else {
                        if (++index >= MemoDictMIDlet.getKeyLetters(midlet)[value].length()) {
                            index = 0;
                        }
                    }
                    _c = MemoDictMIDlet.getKeyLetters(midlet)[value].charAt(index);
                    MemoDictMIDlet.getInput().setCharAt(MemoDictMIDlet.getInput().length() - 1, _c);
                    MemoDictMIDlet.setCycleIndex(index);
                }
                else {
                    /* press first character */
                    MemoDictMIDlet.setLastKey(value);
                    MemoDictMIDlet.setCycleIndex(0);
                    char _c = MemoDictMIDlet.getKeyLetters(midlet)[value].charAt(0);
                    MemoDictMIDlet.getInput().append(_c);
                }
                redraw = true;
                MemoDictMIDlet.setCycling(true);
                MemoDictMIDlet.setCaretVisible(false);
            }
            else {
                // Delete: '*' (42) and codes 8 and -8 remove the last character; with empty input
                // the key does nothing and no timer starts.
                if (keyCode == 42 || keyCode == 8 || keyCode == -8) {
                    /* delete one character */
                    if (MemoDictMIDlet.getInput().length() <= 0) {
                        return;
                    }
                    MemoDictMIDlet.getInput().deleteCharAt(MemoDictMIDlet.getInput().length() - 1);
                    // A pending kind 3 task is stopped. A running kind 1 task means the delete was
                    // already repeating, so repeat is set and the new timer below fires after 100
                    // ms instead of 500.
                    if (MemoDictMIDlet.getRepeatTask(midlet) != null) {
                        if (MemoDictMIDlet.getRepeatTask(midlet).getKind() == 3) {
                            cancelRepeatTimer();
                        }
                        else if (MemoDictMIDlet.getRepeatTask(midlet).getKind() == 1) {
                            repeat = true;
                            MemoDictMIDlet.logMessage(" have key");
                            cancelRepeatTimer();
                        }
                    }
                    redraw = true;
                    MemoDictMIDlet.setCycling(false);
                    MemoDictMIDlet.setCaretVisible(true);
                }
                else {
                    // Any other code 32 or above except '#' (35) and '0' (48) is appended as that
                    // character; lastKey -1 ends the multi-tap cycle so the next digit starts a
                    // new letter.
                    if (keyCode != 35 && keyCode != 48 &&
                        keyCode >= 32) {
                        cancelRepeatTimer();

                        MemoDictMIDlet.setLastKey(-1);
                        MemoDictMIDlet.setCycleIndex(0);
                        MemoDictMIDlet.getInput().append((char)keyCode);

                        redraw = true;
                        MemoDictMIDlet.setCycling(false);
                        MemoDictMIDlet.setCaretVisible(true);
                    }
                }
            }
            // Only the status bar, where the typed text is shown, is redrawn and repainted.
            if (redraw == true) {
                MemoDictMIDlet.setSearchMode(1);
                MemoDictMIDlet.setSearchCancelled(false);
                drawStatusBar();
                repaint(MemoDictMIDlet.getStatusBarX(),
                        MemoDictMIDlet.getStatusBarY(),
                        MemoDictMIDlet.getStatusBarWidth(),
                        MemoDictMIDlet.getStatusBarHeight());
                // No new timer starts while one exists.
                if (MemoDictMIDlet.getRepeatTask(midlet) != null ||
                        MemoDictMIDlet.getRepeatTimer(midlet) != null) return;
                // A held delete repeats as a kind 1 task after 500 ms, or 100 ms when it was
                // already repeating, then every 100 ms. A delete already released, and every typed
                // letter, schedule a kind 3 task after 600 ms and then every 500 ms, which
                // keyReleased leaves running while typing.
                if (keyCode == 42 || keyCode == 8 || keyCode == -8) {
                    if (keyHeld) {
                        MemoDictMIDlet.setRepeatTimer(midlet, new Timer());
                        MemoDictMIDlet.setRepeatTask(midlet, new ScheduledTask(midlet, 1, keyCode));
                        if (repeat == false) {
                            MemoDictMIDlet.getRepeatTimer(midlet).schedule(MemoDictMIDlet.getRepeatTask(midlet), 500, 100);
                        }
                        else {
                            MemoDictMIDlet.getRepeatTimer(midlet).schedule(MemoDictMIDlet.getRepeatTask(midlet), 100, 100);
                        }
                    }
                    else {
                        MemoDictMIDlet.logMessage(" HAVE REALEASED!!!");
                        MemoDictMIDlet.setRepeatTimer(midlet, new Timer());
                        MemoDictMIDlet.setRepeatTask(midlet, new ScheduledTask(midlet, 3, keyCode));
                        MemoDictMIDlet.getRepeatTimer(midlet).schedule(MemoDictMIDlet.getRepeatTask(midlet), 600, 500);
                    }
                }
                else {
                    MemoDictMIDlet.setRepeatTimer(midlet, new Timer());
                    MemoDictMIDlet.setRepeatTask(midlet, new ScheduledTask(midlet, 3, keyCode));
                    MemoDictMIDlet.getRepeatTimer(midlet).schedule(MemoDictMIDlet.getRepeatTask(midlet), 600, 500);
                }
                return;
            }
        }
        // Outside typing, a pending kind 3 task is stopped by any key.
        if (MemoDictMIDlet.getRepeatTask(midlet) != null &&
            MemoDictMIDlet.getRepeatTask(midlet).getKind() == 3) {
            cancelRepeatTimer();
        }

        // automatic browsing stops on a key
        if (((MemoDictMIDlet.getMode() == 2 &&
                MemoDictMIDlet.getMemorizeLookUp() == 1) ||
             (MemoDictMIDlet.getMode() == 3 &&
              MemoDictMIDlet.getReviewLookUp() == 1)) &&
                MemoDictMIDlet.getRepeatTask(midlet) != null &&
                MemoDictMIDlet.getRepeatTask(midlet).getKind() == 2) {
            cancelRepeatTimer();
        }

        // spelling the word letter by letter
        if (((MemoDictMIDlet.getMode() == 2 &&
              MemoDictMIDlet.getMemorizeLookUp() == 2) ||
             (MemoDictMIDlet.getMode() == 3 &&
              MemoDictMIDlet.getReviewLookUp() == 2)) &&
                DictSearcher.lenOf(MemoDictMIDlet.getWordSearcher(midlet)) > MemoDictMIDlet.getSpelledCount() &&
                !MemoDictMIDlet.isPrompting()) {

            // The next letter to spell is at offset getSpelledCount in the decoded word and is
            // compared in lower case. Spelling takes every digit key and every code 32 or above
            // except '#', '*' and '0', so those keys do not navigate while spelling; arrow and
            // soft keys have other codes and go on below.
            char temp = DictSearcher.bufferOf(MemoDictMIDlet.getWordSearcher(midlet))[0 + MemoDictMIDlet.getSpelledCount()];
            char lower = Character.toLowerCase(temp);
            /* numeric keys: any letter on the key matches */
            if (keyCode >= 49 && keyCode <= 57) {
                // A digit key matches when the expected letter is one of that key's letters.
                if (MemoDictMIDlet.getKeyLetters(midlet)[keyCode - 49].indexOf(lower) >= 0) {
                    MemoDictMIDlet.incrementSpelledCount();
                    drawWordLines();
                    redraw();
                    repaint();
                    // A correct letter plays the whole word when it completes the word, and
                    // otherwise that letter's clip: 'c' minus 97 ('a') gives clip 2 of kind 0.
                    if (MemoDictMIDlet.isSoundSupported() && MemoDictMIDlet.getSoundEnabled() != 0 && MemoDictMIDlet.getKeySound() != 0) {
                        if (DictSearcher.lenOf(MemoDictMIDlet.getWordSearcher(midlet)) ==
                                MemoDictMIDlet.getSpelledCount()) {
                            MemoDictMIDlet.getPlayer(midlet).playWord("" + lower,
                                MemoDictMIDlet.getWordSearcher(midlet).currentIndex());
                            return;
                        }
                        if (lower >= 'a' && lower <= 'z') {
                            MemoDictMIDlet.getPlayer(midlet).playIndex(
                                    lower - 97, 0);
                        }
                    }
                    return;
                }
                // A wrong key plays the wrong sound and changes nothing.
                if (MemoDictMIDlet.getSoundEnabled() != 0 && MemoDictMIDlet.getKeySound() != 0) {
                    MemoDictMIDlet.getPlayer(midlet).playFile(
                            "sound/wrong.wav");
                }
                return;
            }
            // A character key must equal the expected letter, ignoring case.
            if (keyCode != 35 && keyCode != 42 && keyCode != 48 && keyCode >= 32) {
                /* character keys */
                if (Character.toLowerCase((char)keyCode) == lower) {
                    MemoDictMIDlet.incrementSpelledCount();
                    drawWordLines();
                    redraw();
                    repaint();
                    if (MemoDictMIDlet.isSoundSupported() && MemoDictMIDlet.getSoundEnabled() != 0 && MemoDictMIDlet.getKeySound() != 0) {
                        if (DictSearcher.lenOf(MemoDictMIDlet.getWordSearcher(midlet)) ==
                                MemoDictMIDlet.getSpelledCount()) {
                            MemoDictMIDlet.getPlayer(midlet).playWord("" + lower,
                                MemoDictMIDlet.getWordSearcher(midlet).currentIndex());
                            return;
                        }
                        if (lower >= 'a' && lower <= 'z') {
                            MemoDictMIDlet.getPlayer(midlet).playIndex(
                                    lower - 97, 0);
                        }
                    }
                    return;
                }
                if (MemoDictMIDlet.getSoundEnabled() != 0 && MemoDictMIDlet.getKeySound() != 0) {
                    MemoDictMIDlet.getPlayer(midlet).playFile(
                            "sound/wrong.wav");
                }
                return;
            }
        }

        // * BUTTON
        if (keyCode == 42) {
            // '*' forces speech once through playEntrySound, in memorize and review or on a kind
            // 'J' browse entry; the key is used up in every mode.
            if ((MemoDictMIDlet.getMode() == 1 &&
                 MemoDictMIDlet.getBrowseSearcher(midlet).kind == 'J') ||
                (MemoDictMIDlet.getMode() == 2 ||
                 MemoDictMIDlet.getMode() == 3)) {
                MemoDictMIDlet.setForceSpeak(true);
                playEntrySound();
            }
            return;
        }
        // #
        if (keyCode == 35) {
            // '#' is ignored.
            return;
        }
        // 0 toggles the expanded view
        if (keyCode == 48) {
            if (MemoDictMIDlet.getCurrentList() == null && (
                (MemoDictMIDlet.getMode() == 1 &&
                    !MemoDictMIDlet.isInputMode()) ||
                MemoDictMIDlet.getMode() == 2 ||
                MemoDictMIDlet.getMode() == 3)
            ) {

                // expandedView is a static MemoDictMIDlet field read by updateLayout; the page is
                // rebuilt so its size follows the new layout.
                if (MemoDictMIDlet.expandedView == 0) {
                    MemoDictMIDlet.expandedView = 1;
                } else {
                    MemoDictMIDlet.expandedView = 0;
                }

                drawWordLines();
                redraw();
                repaint();
            }
            return;
        }

        gameAction = 0;

        // Game actions come first; codes the platform does not map fall back to raw codes. Codes
        // -6, -21 and -1 act as the left soft key and -7, -22 and -4 as the right, and the digits
        // form a keypad: 2 and 8 up and down, 4 and 6 left and right, 5 centre, 7 and 9 the soft
        // keys, 1 lowers and 3 raises the memory level.
        switch (getGameAction(keyCode)) {
        case Canvas.FIRE:
            gameAction = 5; // center
            break;
        case Canvas.UP:
            gameAction = 1; // up
            break;
        case Canvas.DOWN:
            gameAction = 2; // down
            break;
        case Canvas.LEFT:
            gameAction = 3; // left
            break;
        case Canvas.RIGHT:
            gameAction = 4; // right
            break;
        default:
            switch (keyCode) {
            case -22:
                gameAction = 7; // right soft key
                break;
            case -21:
                gameAction = 6; // left soft key
                break;
            case -7:
                gameAction = 7;
                break;
            case -6:
                gameAction = 6;
                break;
            case -4:
                gameAction = 7;
                break;
            case -1:
                gameAction = 6;
                break;
            case 49:
                gameAction = 10;
                break;
            case 50:
                gameAction = 1; // up
                break;
            case 51:
                gameAction = 11;
                break;
            case 52:
                gameAction = 3; // left
                break;
            case 53:
                gameAction = 5; // center
                break;
            case 54:
                gameAction = 4; // right
                break;
            case 55:
                gameAction = 6;
                break;
            case 56:
                gameAction = 2; // down
                break;
            case 57:
                gameAction = 7;
                break;
            }
            break;
        }
        switch (gameAction) {
        case 1: // up
            // Cursor mode moves a cursor over the area by getCursorStep and scrolls the page when
            // the step would leave the top. Otherwise up goes, by priority, to an open menu, a
            // current list, the answer rows of a multiple choice prompt, and finally
            // scrollBackward.
            if (MemoDictMIDlet.isCursorMode()) {
                if (MemoDictMIDlet.getCursorY()
                        - MemoDictMIDlet.getCursorStep() >= 0) {
                    MemoDictMIDlet.moveCursorUp(MemoDictMIDlet.getCursorStep());
                    redraw();
                    redrawPending = true;
                }
                else {
                    scrollBackward(0);
                }
            }
            else if (MemoDictMIDlet.isMenuShown() == true) {
                MemoDictMIDlet.getMenu().moveUp();
                MemoDictMIDlet.getCanvas(midlet).redraw();
                redrawPending = true;
            }
            else if (MemoDictMIDlet.getCurrentList() != null) {
                MemoDictMIDlet.getCurrentList().moveUp();
                MemoDictMIDlet.getCanvas(midlet).redraw();
                redrawPending = true;
            }
            else if (((MemoDictMIDlet.getMode() == 2 &&
                    MemoDictMIDlet.getMemorizeLookUp() == 3) ||
                    (MemoDictMIDlet.getMode() == 3 &&
                    MemoDictMIDlet.getReviewLookUp() == 3))
                    && MemoDictMIDlet.isPrompting()) {
                MemoDictMIDlet.getWordPage(midlet).moveUp();
                MemoDictMIDlet.getCanvas(midlet).redraw();
                redrawPending = true;
            }
            else {
                scrollBackward(0);
            }
            repaint();
            break;

        // Down mirrors up, with the cursor's bottom limit at getAreaHeight.
        case 2: // down
            if (MemoDictMIDlet.isCursorMode()) {
                if (MemoDictMIDlet.getCursorY() + MemoDictMIDlet.getCursorStep() <
                        MemoDictMIDlet.getAreaHeight()) {
                    MemoDictMIDlet.moveCursorDown(MemoDictMIDlet.getCursorStep());
                    redraw();
                    redrawPending = true;
                }
                else {
                    scrollForward(0);
                }
            }
            else if (MemoDictMIDlet.isMenuShown() == true) {
                MemoDictMIDlet.getMenu().moveDown();
                MemoDictMIDlet.getCanvas(midlet).redraw();
                redrawPending = true;
            }
            else if (MemoDictMIDlet.getCurrentList() != null) {
                MemoDictMIDlet.getCurrentList().moveDown();
                MemoDictMIDlet.getCanvas(midlet).redraw();
                redrawPending = true;
            }
            else if (((MemoDictMIDlet.getMode() == 2 &&
                    MemoDictMIDlet.getMemorizeLookUp() == 3) ||
                    (MemoDictMIDlet.getMode() == 3 &&
                    MemoDictMIDlet.getReviewLookUp() == 3))
                    && MemoDictMIDlet.isPrompting()) {
                MemoDictMIDlet.getWordPage(midlet).moveDown();
                MemoDictMIDlet.getCanvas(midlet).redraw();
                redrawPending = true;
            }
            else {
                scrollForward(0);
            }
            repaint();
            break;

        // Left: the cursor stops at the left edge without scrolling; an open menu closes without
        // setting redrawPending, so it does not repeat; a list pages up; the word views scroll
        // back a page; typing moves left in the input list.
        case 3: // left
            if (MemoDictMIDlet.isCursorMode()) {
                if (MemoDictMIDlet.getCursorX() - MemoDictMIDlet.getCursorStep() >= 0) {
                    MemoDictMIDlet.moveCursorLeft(MemoDictMIDlet.getCursorStep());
                    redraw();
                    redrawPending = true;
                }
            }
            else if (MemoDictMIDlet.isMenuShown() == true) {
                MemoDictMIDlet.setMenuShown(false);
                MemoDictMIDlet.setMenu(null);
                MemoDictMIDlet.getCanvas(midlet).redraw();
            }
            else if (MemoDictMIDlet.getCurrentList() != null) {
                MemoDictMIDlet.getCurrentList().pageUp();
                MemoDictMIDlet.getCanvas(midlet).redraw();
                redrawPending = true;
            }
            else if (MemoDictMIDlet.getMode() == 2 ||
                    MemoDictMIDlet.getMode() == 3 ||
                    (MemoDictMIDlet.getMode() == 1 &&
                     !MemoDictMIDlet.isInputMode()))
            {
                scrollBackward(1);
            }
            else if (MemoDictMIDlet.getMode() == 1 &&
                    MemoDictMIDlet.isInputMode()) {
                MemoDictMIDlet.inputLeft(midlet);
                MemoDictMIDlet.getCanvas(midlet).redraw();
                redrawPending = true;
            }
            repaint();
            break;

        // Right mirrors left, with the cursor limit at getAreaWidth and paging down.
        case 4: // right
            if (MemoDictMIDlet.isCursorMode()) {
                if (MemoDictMIDlet.getCursorX() + MemoDictMIDlet.getCursorStep() <
                        MemoDictMIDlet.getAreaWidth()) {
                    MemoDictMIDlet.moveCursorRight(MemoDictMIDlet.getCursorStep());
                    redraw();
                    redrawPending = true;
                }
            }
            else if (MemoDictMIDlet.isMenuShown() == true) {
                MemoDictMIDlet.setMenuShown(false);
                MemoDictMIDlet.setMenu(null);
                MemoDictMIDlet.getCanvas(midlet).redraw();
            }
            else if (MemoDictMIDlet.getCurrentList() != null) {
                MemoDictMIDlet.getCurrentList().pageDown();
                MemoDictMIDlet.getCanvas(midlet).redraw();
                redrawPending = true;
            }
            else if (MemoDictMIDlet.getMode() == 2 ||
                    MemoDictMIDlet.getMode() == 3 ||
                    (MemoDictMIDlet.getMode() == 1 &&
                     !MemoDictMIDlet.isInputMode()))
            {
                scrollForward(1);
            }
            else if (MemoDictMIDlet.getMode() == 1 &&
                     MemoDictMIDlet.isInputMode()) {
                MemoDictMIDlet.inputRight(midlet);
                MemoDictMIDlet.getCanvas(midlet).redraw();
                redrawPending = true;
            }
            repaint();
            break;

        case 5:
            /* menu */
            selectAction();
            break;

        case 6:
            /* left command */
            menuAction();
            break;

        case 7:
            /* right command */
            handleOkAction();
            break;

        case 10:
            /* lower the memory level */
            if (MemoDictMIDlet.isMenuShown() == false &&
                MemoDictMIDlet.getCurrentList() == null) {
                // The level cannot change while a multiple choice prompt is shown.
                if (((MemoDictMIDlet.getMode() == 2 &&
                    MemoDictMIDlet.getMemorizeLookUp() == 3) ||
                    (MemoDictMIDlet.getMode() == 3 &&
                    MemoDictMIDlet.getReviewLookUp() == 3))
                    && MemoDictMIDlet.isPrompting()) {
                    break;
                }
                // The level changes in memorize, in review, or in browse when the browse searcher
                // is the word searcher, and always for the word searcher's current entry;
                // prompting ends so the answer shows.
                if (MemoDictMIDlet.getMode() == 2 ||
                    MemoDictMIDlet.getMode() == 3 ||
                    (MemoDictMIDlet.getMode() == 1 &&
                     !MemoDictMIDlet.isInputMode() &&
                     MemoDictMIDlet.getBrowseSearcher(midlet) == MemoDictMIDlet.getWordSearcher(
                     midlet)))
                {
                    int level;
                    int last = MemoDictMIDlet.getWordSearcher(midlet).currentIndex();
                    // The low three bits hold the level 0 to 5. Since the level is at least 1
                    // inside the test, decrementing the whole value changes only those bits. The
                    // level counts and markLevelDown are updated only when the word belongs to the
                    // current group mask.
                    level = MemoDictMIDlet.getLevels(midlet)[last] & 7;
                    if ((MemoDictMIDlet.getMode() == 2
                            || MemoDictMIDlet.getMode() == 3)
                            && MemoDictMIDlet.isPrompting()) {
                        MemoDictMIDlet.setPrompting(false);
                    }
                    if (level > 0) {
                        MemoDictMIDlet.getLevels(midlet)[last]--;
                        if ((MemoDictMIDlet.getGroupMask()
                                & MemoDictMIDlet.getWordSearcher(midlet).data.rawData[last])
                                != 0) {
                            MemoDictMIDlet.getLevelCounts()[level]--;
                            MemoDictMIDlet.getLevelCounts()[level - 1]++;
                            MemoDictMIDlet.markLevelDown(2);
                        }
                        redrawPending = true;
                    }

                    // Bits 3 to 6 (0x78) are reset to 0001 when all clear or all set, keeping bit
                    // 7 and the level. A non-zero value then gets bit 7 and the review count is
                    // refreshed; with no words under review, this word becomes the review word.
                    // Example: 0x03 is lowered to 0x02, then becomes 0x0A and finally 0x8A.
                    int check;
                    check = MemoDictMIDlet.getLevels(midlet)[last] & 0x78;
                    if (check == 0 || check == 120) {
                        MemoDictMIDlet.getLevels(midlet)[last] &= 0x87;
                        MemoDictMIDlet.getLevels(midlet)[last] |= 0x08;
                    }
                    if (MemoDictMIDlet.getLevels(midlet)[last] > 0) {
                        MemoDictMIDlet.getLevels(midlet)[last] |= 0x80;
                        if (MemoDictMIDlet.getReviewCount() == 0) {
                            MemoDictMIDlet.setReviewWord(last);
                        }
                        MemoDictMIDlet.updateReviewCount();
                    }
                }
                else if (MemoDictMIDlet.getMode() == 1 &&
                         !MemoDictMIDlet.isInputMode()) {
                    // In browse on a different searcher the key does nothing and nothing is
                    // redrawn.
                    break;
                }
            }
            // In every other case, including an open menu or list or typing in browse, the page is
            // rebuilt and redrawn.
            MemoDictMIDlet.getCanvas(midlet).drawWordLines();
            MemoDictMIDlet.getCanvas(midlet).redraw();
            repaint();
            break;

        case 11:
            /* raise the memory level */
            if (MemoDictMIDlet.isMenuShown() == false &&
                MemoDictMIDlet.getCurrentList() == null) {
                if (((MemoDictMIDlet.getMode() == 2 &&
                    MemoDictMIDlet.getMemorizeLookUp() == 3) ||
                    (MemoDictMIDlet.getMode() == 3 &&
                    MemoDictMIDlet.getReviewLookUp() == 3))
                    && MemoDictMIDlet.isPrompting()) {
                    break;
                }
                if (MemoDictMIDlet.getMode() == 2 ||
                    MemoDictMIDlet.getMode() == 3 ||
                    (MemoDictMIDlet.getMode() == 1 &&
                     !MemoDictMIDlet.isInputMode() &&
                     MemoDictMIDlet.getBrowseSearcher(midlet) == MemoDictMIDlet.getWordSearcher(midlet))) {
                    int level;
                    int last = MemoDictMIDlet.getWordSearcher(midlet).currentIndex();
                    level = MemoDictMIDlet.getLevels(midlet)[last] & 7;
                    if ((MemoDictMIDlet.getMode() == 2
                            || MemoDictMIDlet.getMode() == 3)
                            && MemoDictMIDlet.isPrompting()) {
                        MemoDictMIDlet.setPrompting(false);
                    }
                    // Raising stops at level 5: 0x04 becomes 0x05, then 0x0D after the bits 3 to 6
                    // reset, then 0x8D.
                    if (level < 5) {
                        MemoDictMIDlet.getLevels(midlet)[last]++;
                        if ((MemoDictMIDlet.getGroupMask()
                                & MemoDictMIDlet.getWordSearcher(midlet).data.rawData[last])
                                != 0) {
                            MemoDictMIDlet.getLevelCounts()[level]--;
                            MemoDictMIDlet.getLevelCounts()[level + 1]++;
                            MemoDictMIDlet.markLevelUp(2);
                        }
                        redrawPending = true;
                    }

                    int check;
                    check = MemoDictMIDlet.getLevels(midlet)[last] & 0x78;
                    if (check == 0 || check == 120) {
                        MemoDictMIDlet.getLevels(midlet)[last] &= 0x87;
                        MemoDictMIDlet.getLevels(midlet)[last] |= 0x08;
                    }
                    if (MemoDictMIDlet.getLevels(midlet)[last] > 0) {
                        MemoDictMIDlet.getLevels(midlet)[last] |= 0x80;
                        if (MemoDictMIDlet.getReviewCount() == 0) {
                            MemoDictMIDlet.setReviewWord(last);
                        }
                        MemoDictMIDlet.updateReviewCount();
                    }
                }
                else if (MemoDictMIDlet.getMode() == 1 &&
                         !MemoDictMIDlet.isInputMode()) {
                    break;
                }
            }
            MemoDictMIDlet.getCanvas(midlet).drawWordLines();
            MemoDictMIDlet.getCanvas(midlet).redraw();
            repaint();
            break;

        default:
            break;
        }
        // A handler that changed the screen while the key is still held, with no timer running,
        // starts a kind 1 repeat task with this key code, first after 500 ms and then every 100
        // ms; keyReleased stops it.
        if (redrawPending == true && keyHeld == true &&
                MemoDictMIDlet.getRepeatTask(midlet) == null &&
                MemoDictMIDlet.getRepeatTimer(midlet) == null) {
            MemoDictMIDlet.setRepeatTimer(midlet, new Timer());
            MemoDictMIDlet.setRepeatTask(midlet, new ScheduledTask(midlet, 1, keyCode));
            MemoDictMIDlet.getRepeatTimer(midlet).schedule(MemoDictMIDlet.getRepeatTask(midlet), 500, 100);
        }
    }

    /**
     * Starts automatic browsing with a task kind taken from the speed of the current mode: speeds
     * 1, 2 and 3 give kinds 3, 4 and 5 and any other speed kind 4. Mode 2 uses the memorize speed
     * and every other mode the review speed; the task first runs after 100 ms and then every 100
     * ms.
     */
    private void startRepeatTimer() {
        int value;
        if (MemoDictMIDlet.getMode() == 2) {
            value = MemoDictMIDlet.getMemorizeSpeed();
        }
        else {
            value = MemoDictMIDlet.getReviewSpeed();
        }
        int timer;
        switch (value) {
        case 1:
            timer = 3;
            break;
        case 2:
            timer = 4;
            break;
        case 3:
            timer = 5;
            break;
        default:
            timer = 4;
            break;
        }

        // A timer still running is cancelled first, so only one ever advances the words.
        cancelRepeatTimer();
        MemoDictMIDlet.setRepeatTimer(midlet, new Timer());
        MemoDictMIDlet.setRepeatTask(midlet, new ScheduledTask(midlet, timer));
        MemoDictMIDlet.getRepeatTimer(midlet).schedule(MemoDictMIDlet.getRepeatTask(midlet), 100, 100);
    }

    /**
     * Cancels and clears both the timer and its task. The rest of the class tests these two fields
     * for null to know whether a repeat is active, so both are nulled here.
     */
    private void cancelRepeatTimer() {
        if (MemoDictMIDlet.getRepeatTimer(midlet) != null) {
            MemoDictMIDlet.getRepeatTimer(midlet).cancel();
            MemoDictMIDlet.setRepeatTimer(midlet, null);
        }
        if (MemoDictMIDlet.getRepeatTask(midlet) != null) {
            MemoDictMIDlet.getRepeatTask(midlet).cancel();
            MemoDictMIDlet.setRepeatTask(midlet, null);
        }
    }

    /**
     * A tap on the bottom bar acts as a soft key: left of the bar's middle, below 120 on a
     * 240-wide bar at x 0, runs menuAction and the rest handleOkAction. A tap at or below the area
     * top selects the hit row of the open menu, the current list or the browse input list and runs
     * selectAction; taps above the area and taps that hit no row are ignored.
     */
    protected final void pointerPressed(int pointerX, int pointerY) {
        int value;
        if (pointerY >= MemoDictMIDlet.getBottomBarY()) {
            if (pointerX < MemoDictMIDlet.getBottomBarX()
                + (MemoDictMIDlet.getBottomBarWidth() / 2)) {
                // left
                menuAction();
            }
            else {
                handleOkAction();
            }
            return;
        }
        if (pointerY >= MemoDictMIDlet.getAreaY()) {
            if (MemoDictMIDlet.isMenuShown() == true) {
                value = MemoDictMIDlet.getMenu().hitTest(pointerX, pointerY);
                if (value >= 0) {
                    MemoDictMIDlet.getMenu().setCursor(value);
                    selectAction();
                }
            }
            else if (MemoDictMIDlet.getCurrentList() != null) {
                value = MemoDictMIDlet.getCurrentList().hitTest(pointerX, pointerY);
                if (value >= 0) {
                    MemoDictMIDlet.getCurrentList().setCursor(value);
                    selectAction();
                }
            }
            else {
                if (MemoDictMIDlet.getMode() == 1) { // browse
                    value = MemoDictMIDlet.getInputList(midlet).hitTest(pointerX, pointerY);
                    if (value >= 0) {
                        MemoDictMIDlet.getInputList(midlet).setCursor(value);
                        selectAction();
                    }
                }
            }
        }
    }

    /**
     * Release and drag events are not used.
     */
    protected final void pointerReleased(int pointerX, int pointerY) {}

    protected final void pointerDragged(int pointerX, int pointerY) {}

    /**
     * Fills rows y1 to y2-1 with horizontal lines, each colour channel moving linearly from the
     * first colour at y1 toward the second with integer division: from y1 10 to y2 20 with red 0
     * to 0x44 (68), row 15 gets 0 + 5 * 68 / 10 = 34. The last row stops one step short of the
     * second colour.
     */
    private static void fillGradient(Graphics graphics, int x1, int y1,
      int x2, int y2, int r1, int g1, int b1, int r2, int g2, int b2) {
        int r, g, b;
        for (int y = y1; y < y2; y++) {
          if (y1 == y2) {
            r = r1;
            g = g1;
            b = b1;
          }
          else {
            r = r1 + (y - y1) * (r2 - r1) / (y2 - y1);
            g = g1 + (y - y1) * (g2 - g1) / (y2 - y1);
            b = b1 + (y - y1) * (b2 - b1) / (y2 - y1);
          }
          graphics.setColor(r, g, b);
          graphics.drawLine(x1, y, x2, y);
        }
    }

    /**
     * Draws text one character at a time at drawX and drawY, which the caller sets first, wrapping
     * to a new line when a character would pass the area's right edge. Lines outside the area are
     * skipped but still advance the pen: with line height 16 and area height 100, the seventh line
     * at offset 96 is drawn and the eighth at 112 is not. Newlines get no special treatment.
     */
    private void drawText(String text) {
        MemoDictCanvas me = this;
        Graphics graphics;
        int index;
        int charWidth;
        char c;
        for (index = 0; index < text.length(); index++) {
            c = text.charAt(index);
            graphics = MemoDictMIDlet.getOffscreenGraphics();
            charWidth = MemoDictMIDlet.getFont().charWidth(c);

            if (me.drawX + charWidth >
                me.areaX + me.areaWidth) {
                me.drawX = me.areaX;
                me.drawY += MemoDictMIDlet.getLineHeight();
            }
            if (me.drawY >= me.areaY &&
                me.drawY < me.areaY + me.areaHeight) {
                graphics.drawChar(c, me.drawX, me.drawY,
                    Graphics.TOP | Graphics.LEFT);
            }
            me.drawX += charWidth;
        }
    }

    /**
     * Sets the text area for the next draw. In the expanded view of a word screen (browse outside
     * typing, memorize or review, with no list) it runs from the status bar to the bottom of the
     * bottom bar and sets inputActive so the bars are not drawn; otherwise it is the normal area.
     * A 20-pixel status bar, 260-pixel area and 20-pixel bottom bar give an expanded height of
     * 300.
     */
    private void updateLayout() {
        boolean needInputBox = false;
        if (MemoDictMIDlet.expandedView == 1 &&
            MemoDictMIDlet.getCurrentList() == null &&
            ((MemoDictMIDlet.getMode() == 1 &&
              !MemoDictMIDlet.isInputMode()) ||
              MemoDictMIDlet.getMode() == 2 ||
              MemoDictMIDlet.getMode() == 3)
            ) {
                needInputBox = true;
        }
        if (needInputBox == true) {
            // text area also covers the status and bottom bars
            inputActive = true;
            areaX = MemoDictMIDlet.getAreaX();
            areaY = MemoDictMIDlet.getStatusBarY();
            areaWidth = MemoDictMIDlet.getAreaWidth();
            areaHeight = MemoDictMIDlet.getStatusBarHeight() + MemoDictMIDlet.getAreaHeight() +
                    MemoDictMIDlet.getBottomBarHeight();
        }
        else {
            inputActive = false;
            areaX = MemoDictMIDlet.getAreaX();
            areaY = MemoDictMIDlet.getAreaY();
            areaWidth = MemoDictMIDlet.getAreaWidth();
            areaHeight = MemoDictMIDlet.getAreaHeight();
        }
    }

    /**
     * Draws the top bar into the offscreen image: a gradient between two black border lines, a red
     * progress bar while a search reports progress, then a title and, in memorize and review, a
     * score and counter. Nothing is drawn while inputActive is set.
     */
    public final synchronized void drawStatusBar() {
        Graphics graphics;
        DictSearcher searcher;
        String _s = "";
        String title;
        int half4;

        graphics = MemoDictMIDlet.getOffscreenGraphics();

        // Browse describes the browse searcher and the other modes the word searcher.
        if (MemoDictMIDlet.getMode() == 1) {
            searcher = MemoDictMIDlet.getBrowseSearcher(midlet);
        }
        else {
            searcher = MemoDictMIDlet.getWordSearcher(midlet);
        }

        if (inputActive == false) {
            fillGradient(graphics,
                MemoDictMIDlet.getStatusBarX(), MemoDictMIDlet.getStatusBarY() + 1,
                MemoDictMIDlet.getStatusBarX() + MemoDictMIDlet.getStatusBarWidth(),
                MemoDictMIDlet.getStatusBarY() + MemoDictMIDlet.getStatusBarHeight() - 1,
                0x00, 0x44, 0x77, 0x44, 0x88, 0xbb);
            graphics.setColor(0x000000);

            graphics.drawLine(MemoDictMIDlet.getStatusBarX(),
                MemoDictMIDlet.getStatusBarY(),
                MemoDictMIDlet.getStatusBarX()+MemoDictMIDlet.getStatusBarWidth(),
                MemoDictMIDlet.getStatusBarY());

            graphics.drawLine(MemoDictMIDlet.getStatusBarX(),
                MemoDictMIDlet.getStatusBarY()+MemoDictMIDlet.getStatusBarHeight()-1,
                MemoDictMIDlet.getStatusBarX()+MemoDictMIDlet.getStatusBarWidth(),
                MemoDictMIDlet.getStatusBarY()+MemoDictMIDlet.getStatusBarHeight()-1);

            // A width of 0 or less hides the progress bar; leaving typing sets it to -1.
            if (MemoDictMIDlet.getProgressWidth() > 0) {
                graphics.setColor(0xff0000);
                graphics.fillRect(MemoDictMIDlet.getStatusBarX(),
                    MemoDictMIDlet.getStatusBarY(),
                    MemoDictMIDlet.getStatusBarX()+MemoDictMIDlet.getProgressWidth()+1,
                    MemoDictMIDlet.getStatusBarHeight());
            }

            /* whether the title is drawn */
            boolean isPrompt=true;
            // Text sits at y 0 when the title has an offset and at y 2 otherwise.
            if (MemoDictMIDlet.getTitleOffset() > 0) {
                drawY = 0;
            }
            else {
                drawY = 2;
            }

            // A current list's own title wins. Without one, notes and browse get fixed titles,
            // browse adding the typed input while typing, and kind 'M' entries are titled
            // differently from other entries in browse and memorize.
            title = null;
            if (MemoDictMIDlet.getCurrentList() != null) {
                title = MemoDictMIDlet.getCurrentList().getTitle();
            }
            if (title == null) {
            if (MemoDictMIDlet.getMode() != 2 &&
                MemoDictMIDlet.getMode() != 3) {
                if (MemoDictMIDlet.getMode() == 4) {
                    title = "笔记";
                }
                else if (MemoDictMIDlet.getMode() == 1) {
                    if (searcher.kind == 'M') {
                        title = "浏览";
                    }
                    else {
                        title = "词典";
                        if (MemoDictMIDlet.getCurrentList() == null && MemoDictMIDlet.isInputMode()) {
                            title = "词典 " + MemoDictMIDlet.getInput();
                        }
                    }
                }
            }
            else {
                // Memorize and review lay out from the right: drawX starts 4 pixels from the right
                // edge, and memorize draws the score divided by 10 in red just left of it, so a
                // score of 1234 shows 123.
                drawX = MemoDictMIDlet.getScreenWidth() - 4;
                if (MemoDictMIDlet.getMode() == 2) {
                    graphics.setColor(0xff0000);
                    String score = Integer.toString(
                            MemoDictMIDlet.getScore() / 10);
                    drawX -= MemoDictMIDlet.getFont().stringWidth(score);
                    graphics.drawString(score, drawX, drawY,
                        Graphics.TOP | Graphics.LEFT);
                }

                if (MemoDictMIDlet.getMode() == 3)
                {
                    title = "复习";
                }
                else {
                    if (searcher.kind == 'M') {
                        title = "记忆";
                    } else {
                        title = MemoDictMIDlet.getDictNames(midlet)[
                            MemoDictMIDlet.getDictNumber()];
                    }
                }
                if (MemoDictMIDlet.getMode() == 2) {
                    if (MemoDictMIDlet.getGroupSize() != 1) {
                        // The counter shows group/groupCount and then position in group/size of
                        // the group. The last group holds the words left over, a whole group when
                        // groupSize divides wordCount. Position 45, size 20, 3 groups and 50 words
                        // gives "3/3组 6/10".
                        _s = (MemoDictMIDlet.getWordPosition() /
                                MemoDictMIDlet.getGroupSize() + 1) + "/" +
                                MemoDictMIDlet.getGroupCount() + "组 " +
                                (MemoDictMIDlet.getWordPosition() %
                                MemoDictMIDlet.getGroupSize() + 1) + "/" +
                                (((MemoDictMIDlet.getWordPosition() /
                                MemoDictMIDlet.getGroupSize() + 1) ==
                                MemoDictMIDlet.getGroupCount()) ? ((MemoDictMIDlet.getWordCount() - 1) %
                                MemoDictMIDlet.getGroupSize() + 1) : MemoDictMIDlet.getGroupSize());
                    }
                    else {
                        _s = (MemoDictMIDlet.getWordPosition() + 1) + "/" +
                                MemoDictMIDlet.getGroupCount();
                    }
                }
                else if (MemoDictMIDlet.getMode() == 3) {
                    // Review shows the number of words left, or nothing when none are.
                    if (MemoDictMIDlet.getReviewCount() <= 0) {
                        _s = "";
                    }
                    else {
                        _s = (MemoDictMIDlet.getReviewCount()) + "";
                    }
                }

                // The counter goes 10 pixels (4 + 6) after the title when title, gap and counter
                // fit left of drawX and the title has no offset, so a 30-pixel title puts it at x
                // 40. Otherwise the counter goes at x 4 and the title is not drawn.
                int len1, len2;
                len1 = MemoDictMIDlet.getFont().stringWidth(title);
                half4 = 4;
                len2 = 6;
                if (len1 + half4 + len2 + MemoDictMIDlet
                        .getFont().stringWidth(_s) <
                        drawX && MemoDictMIDlet.getTitleOffset() == 0) {
                    drawX = len1 + half4 + len2;
                }
                else {
                    drawX = 4;
                    isPrompt = false;
                }
                graphics.setColor(0xffffff);
                graphics.drawString(_s, drawX, drawY,
                    Graphics.TOP | Graphics.LEFT);
            }
            }
            graphics.setColor(0xffffff);
            drawX = 4;

            // In browse list view the title becomes the searched word, drawn 18 pixels in, after
            // the search icon.
            if (MemoDictMIDlet.getMode() == 1 &&
                MemoDictMIDlet.isListView()) {
                title = MemoDictMIDlet.getSearchWord();
                graphics.drawImage(MemoDictMIDlet.searchIcon, drawX, drawY,
                    Graphics.TOP | Graphics.LEFT);
                drawX += 18;
            }

            if (isPrompt) {
                graphics.drawString(title, drawX, drawY,
                    Graphics.TOP | Graphics.LEFT);
            }

            if (MemoDictMIDlet.getMode() == 1 &&
                !MemoDictMIDlet.isListView() &&
                MemoDictMIDlet.isInputMode()) {

                if (MemoDictMIDlet.getCurrentList() == null) {
                    // The caret is drawn only when no letter is being cycled and the blink has it
                    // visible, one pixel after the title, which ends with the typed input.
                    if (!MemoDictMIDlet.isCycling() && MemoDictMIDlet.isCaretVisible()) {
                        /* caret after the typed text */
                        drawX += MemoDictMIDlet.getFont().stringWidth(title) + 1;
                        graphics.drawLine(drawX, MemoDictMIDlet.getStatusBarY() + 1,
                            drawX,
                            MemoDictMIDlet.getStatusBarY() + MemoDictMIDlet.getStatusBarHeight() - 2);
                    }
                }
            }
            else if (MemoDictMIDlet.getMode() == 4 &&
                MemoDictMIDlet.getNotes().size() > 0) {
                // Notes mode shows the note number out of the total at the right edge, for example
                // "2/5".
                _s = (MemoDictMIDlet.getNoteIndex() + 1) + "/" +
                    MemoDictMIDlet.getNotes().size();
                drawX = MemoDictMIDlet.getScreenWidth() - 4 -
                    MemoDictMIDlet.getFont().stringWidth(_s);
                graphics.drawString(_s, drawX, drawY,
                    Graphics.TOP | Graphics.LEFT);
            }
        } // if (!inputActive)
    }

    /**
     * Rebuilds the word page from the decoded entry of the mode's searcher: word, phonetic text in
     * brackets and meaning lines as the flags allow, then the four multiple choice rows, browse
     * dictionary tags and the word note where they apply. The old page is replaced, so its
     * selection and scroll are lost and callers that need them set them again.
     */
    public final synchronized void drawWordLines() {
        int flags;
        ItemList item;
        DictSearcher searcher;

        if (MemoDictMIDlet.getMode() == 1) {
            searcher = MemoDictMIDlet.getBrowseSearcher(midlet);
        }
        else {
            searcher = MemoDictMIDlet.getWordSearcher(midlet);
        }

        /* 1: word, 2: phonetic, 4: meaning */
        if ((MemoDictMIDlet.getMode() == 2 ||
                MemoDictMIDlet.getMode() == 3) &&
                MemoDictMIDlet.isPrompting()) {
            // While prompting, side 0 shows word and phonetic (flags 3) and any other side the
            // meaning only (flags 4); all other cases show all three (flags 7).
            if (MemoDictMIDlet.getPromptSide() == 0) {
                flags = 3;
            }
            else {
                flags = 4;
            }
        }
        else {
            flags = 7;
        }

        if (flags == 0) flags = 7;

        // While a word is still being spelled the phonetic is hidden, as it is for browse entries
        // of kind 'D'; 0xfd clears bit 2.
        if (((MemoDictMIDlet.getMode() == 2 &&
                MemoDictMIDlet.getMemorizeLookUp() == 2) ||
            (MemoDictMIDlet.getMode() == 3 &&
            MemoDictMIDlet.getReviewLookUp() == 2)) &&
                DictSearcher.lenOf(searcher) >
                MemoDictMIDlet.getSpelledCount() && !MemoDictMIDlet.isPrompting()) {
            /* no phonetic while spelling */
            flags &= 0xfd;
        }
        else if (MemoDictMIDlet.getMode() == 1 &&
            MemoDictMIDlet.getBrowseSearcher(midlet).kind == 'D'
        ) {
            flags &= 0xfd;
        }

        // updateLayout runs first so the new page gets the current area.
        updateLayout();

        MemoDictMIDlet.setWordPage(midlet, null);
        MemoDictMIDlet.setWordPage(midlet, new ItemList("",
            MemoDictMIDlet.getOffscreenGraphics(),
            areaX,
            areaY,
            areaWidth,
            areaHeight,
            MemoDictMIDlet.getLineHeight(),
            MemoDictMIDlet.getColorScheme(),
            0));
        item = MemoDictMIDlet.getWordPage(midlet);

        if ((flags & 1) != 0) {
            int youAttr = 0;
            // For kind 'J' entries the word row's attribute carries the word's level from its low
            // three bits together with 0x70. In spelling look-up after the prompt, bits 24 to 31
            // hold the spelled count plus one: level 2 with 3 letters spelled gives 0x04000072.
            if (searcher.kind == 'J') {
                youAttr = MemoDictMIDlet.getLevels(midlet)[DictSearcher.indexOf2(searcher)] & 7;
                youAttr = youAttr | 0x70;
            }
            if (((MemoDictMIDlet.getMode() == 2 &&
                    MemoDictMIDlet.getMemorizeLookUp() == 2) ||
                (MemoDictMIDlet.getMode() == 3 &&
                MemoDictMIDlet.getReviewLookUp() == 2)) &&
                    !MemoDictMIDlet.isPrompting()) {
                /* bit 24 .. 31: number of letters shown */
                youAttr |= (MemoDictMIDlet.getSpelledCount() + 1) << 24;
            }

            item.addLabel(new String(DictSearcher.bufferOf(searcher), 0,
                DictSearcher.lenOf(searcher)), youAttr);
        }
        if ((flags & 2) != 0) {
            // The phonetic text starts at firstLenOf in the buffer and runs secondLenOf
            // characters; empty phonetic text adds no row.
            String phoneSymbol = new String(
                    DictSearcher.bufferOf(searcher),
                    DictSearcher.firstLenOf(searcher),
                    DictSearcher.secondLenOf(searcher));
            if (phoneSymbol.length() > 0) {
                item.addLabel("[" + phoneSymbol + "]");
            }
        }

        if ((flags & 4) != 0) {
            // Each newline ends a row and is skipped, and text after the last newline forms a
            // final row: "a\nb" gives rows "a" and "b", "a\n" gives only "a", and two newlines in
            // a row give an empty row.
            int i = DictSearcher.thirdStartOf(searcher);
            int j;
            for (j=DictSearcher.thirdStartOf(searcher); j<DictSearcher.thirdStartOf(searcher)+DictSearcher.thirdLenOf(searcher);j++) {
                if (DictSearcher.bufferOf(searcher)[j] == '\n') {
                    item.addLabel(new String(DictSearcher.bufferOf(searcher), i, j-i));
                    i = j + 1; // skip '\n'
                }
            }
            if (i < DictSearcher.thirdStartOf(searcher)+DictSearcher.thirdLenOf(searcher)) {
                item.addLabel(new String(DictSearcher.bufferOf(searcher),
                    i, DictSearcher.thirdStartOf(searcher)+DictSearcher.thirdLenOf(searcher)-i));
            }
        }
        if (((MemoDictMIDlet.getMode() == 2 &&
                MemoDictMIDlet.getMemorizeLookUp() == 3) ||
            (MemoDictMIDlet.getMode() == 3 &&
             MemoDictMIDlet.getReviewLookUp() == 3))
            && MemoDictMIDlet.isPrompting()) {
            // The answer rows follow the rows added so far, so getAnswerStartLine is the index of
            // the first of them.
            MemoDictMIDlet.setAnswerStartLine(MemoDictMIDlet.getWordPage(midlet).getItemCount());
            int index = 0;
            /* build a new multiple choice question */
            if (MemoDictMIDlet.isNewQuestion()) {
                // A question is built only when a new one is flagged; otherwise, for example after
                // a wrong answer flips a row, the stored four options are shown again.
                int pos=0;
                if (MemoDictMIDlet.getMode() == 2) {
                    pos = MemoDictMIDlet.getMemorizeOrder();
                }
                else {
                    pos = MemoDictMIDlet.getReviewOrder();
                }
                int _j, _i;
                // All four slots are cleared, then Math.abs(nextInt() % 4) picks slot 0 to 3 for
                // the correct answer, since the remainder lies in -3 to 3. The correct word and
                // meaning are copied from the word searcher, which must already hold the current
                // word.
                for (_j=0;_j<4;_j++) {
                    MemoDictMIDlet.getAnswerWords()[_j] = -1;
                    MemoDictMIDlet.getAnswerTexts()[_j] = null;
                    MemoDictMIDlet.getAnswerMeanings()[_j] = null;
                }
                /* the correct one */
                index = Math.abs(MemoDictMIDlet.getRandom().nextInt() % 4);
                if (MemoDictMIDlet.getMode() == 2) {
                    MemoDictMIDlet.getAnswerWords()[index] = MemoDictMIDlet.getWordOrder()[MemoDictMIDlet
                        .getWordPosition()];
                }
                else {
                    MemoDictMIDlet.getAnswerWords()[index] = MemoDictMIDlet.getReviewWord();
                }

                /* keep correct one position */
                MemoDictMIDlet.setCorrectAnswer(index);
                MemoDictMIDlet.getAnswerTexts()[index] = new String(
                        DictSearcher.bufferOf(MemoDictMIDlet.getWordSearcher(midlet)), 0,
                        DictSearcher.lenOf(MemoDictMIDlet.getWordSearcher(midlet)));
                MemoDictMIDlet.getAnswerMeanings()[index] = new String(
                        DictSearcher.bufferOf(MemoDictMIDlet.getWordSearcher(midlet)), DictSearcher.thirdStartOf(MemoDictMIDlet.getWordSearcher(midlet)),
                        DictSearcher.thirdLenOf(MemoDictMIDlet.getWordSearcher(midlet)));

                /* the wrong ones, picked at random */
                for (_j=0;_j<4;_j++) {
                    // Each other slot gets a random word from the first getWordCount positions of
                    // the current order. Decoding it moves the word searcher, which is why the
                    // current word is decoded again at the end.
                    if (MemoDictMIDlet.getAnswerWords()[_j] < 0) {
                        _i = Math.abs(MemoDictMIDlet.getRandom().nextInt() %
                                MemoDictMIDlet.getWordCount());
                        short word = MemoDictMIDlet.getWordOrder()[_i];
                        MemoDictMIDlet.getAnswerWords()[_j] = word;
                        MemoDictMIDlet.getWordSearcher(midlet).setPosition(word);
                        DictSearcher.decodeEntryOf(MemoDictMIDlet.getWordSearcher(midlet), word);
                        MemoDictMIDlet.getAnswerTexts()[_j] = new String(
                        DictSearcher.bufferOf(MemoDictMIDlet.getWordSearcher(midlet)), 0,
                        DictSearcher.lenOf(MemoDictMIDlet.getWordSearcher(midlet)));
                        MemoDictMIDlet.getAnswerMeanings()[_j] = new String(
                        DictSearcher.bufferOf(MemoDictMIDlet.getWordSearcher(midlet)), DictSearcher.thirdStartOf(MemoDictMIDlet.getWordSearcher(midlet)),
                        DictSearcher.thirdLenOf(MemoDictMIDlet.getWordSearcher(midlet)));

                    }
                    // pos still holds the order here: with order 0 every option starts as its
                    // meaning, otherwise as its word.
                    if (pos == 0) {
                        MemoDictMIDlet.getAnswerFlipped()[_j] = true;
                    }
                    else {
                        MemoDictMIDlet.getAnswerFlipped()[_j] = false;
                    }
                }
                /* back to the current word */
                if (MemoDictMIDlet.getMode() == 2) {
                    // pos is reused for the current word's index before the searcher is moved
                    // back.
                    pos = MemoDictMIDlet.getWordOrder()[MemoDictMIDlet.getWordPosition()];
                }
                else {
                    pos = MemoDictMIDlet.getReviewWord();
                }
                MemoDictMIDlet.getWordSearcher(midlet).setPosition(pos);
                DictSearcher.decodeEntryOf(MemoDictMIDlet.getWordSearcher(midlet), pos);
            }
            /* show answer */

            for (int i=0;i<4;i++) {
                // Each slot shows its meaning when flipped and its word otherwise, as radio rows.
                if (MemoDictMIDlet.getAnswerFlipped()[i] == true) {
                    MemoDictMIDlet.getWordPage(midlet).addRadio(MemoDictMIDlet.getAnswerMeanings()[i]);
                }
                else {
                    MemoDictMIDlet.getWordPage(midlet).addRadio(MemoDictMIDlet.getAnswerTexts()[i]);
                }
            }

            // The cursor is put on the first answer only for a new question.
            if (MemoDictMIDlet.isNewQuestion()) {
                MemoDictMIDlet.setNewQuestion(false);
                MemoDictMIDlet.getWordPage(midlet).setCursor(MemoDictMIDlet.getAnswerStartLine());
            }
        }

        /* set tags in Word lines */
        if (MemoDictMIDlet.getMode() == 1 &&
            MemoDictMIDlet.getBrowseSearcher(midlet) == MemoDictMIDlet.getWordSearcher(midlet)) {
            // In browse on the word searcher, bits 0 to 6 of the entry's raw data name the
            // dictionaries 1 to 7 that hold it: bits 0 and 2 set give the names of dictionaries 1
            // and 3 in brackets, separated by a space, and no bits add no row.
            String tags = "";
            int bitMask = MemoDictMIDlet.getWordSearcher(midlet).data.rawData[DictSearcher.indexOf2(searcher)];
            int mask = 0;
            for (mask = 0; mask < 7; mask++) {
                if ((bitMask & 1) != 0) {
                    if (tags.length() == 0) {
                        tags += "[";
                    }
                    else {
                        tags += " ";
                    }
                    tags += MemoDictMIDlet.getDictNames(midlet)[mask+1];
                }
                bitMask >>= 1;
            }
            if (tags.length() > 0) {
                drawX = areaX;
                drawY += MemoDictMIDlet.getLineHeight();
                tags += "]";
                MemoDictMIDlet.getWordPage(midlet).addLabel(tags);
            }
        }

        /* show note */
        if ((((MemoDictMIDlet.getMode() == 2 || MemoDictMIDlet.getMode() == 3) && !MemoDictMIDlet.isPrompting()) ||
             (MemoDictMIDlet.getMode() == 1 && !MemoDictMIDlet.isInputMode())
        ) && MemoDictMIDlet.getWordNote().length() > 0) {
            // The word note is shown after the answer in memorize and review and in browse outside
            // typing, split on newlines the same way as the meaning.
            int lastPos = 0;
            for (int i = 0;i<MemoDictMIDlet.getWordNote().length();i++) {
                if (MemoDictMIDlet.getWordNote().charAt(i) == '\n') {
                    MemoDictMIDlet.getWordPage(midlet).addLabel(
                        MemoDictMIDlet.getWordNote().substring(lastPos, i));
                    lastPos = i + 1;
                }
            }
            if (lastPos < MemoDictMIDlet.getWordNote().length()) {
                MemoDictMIDlet.getWordPage(midlet).addLabel(
                    MemoDictMIDlet.getWordNote().substring(lastPos, MemoDictMIDlet.getWordNote().length()));
            }
        }
    }

    /**
     * Draws the bottom bar: a gradient in the reverse colours of the status bar between black
     * border lines, the left and right labels, and the time in the middle. Labels come from the
     * current list's caption and footer, or the default left and right labels. While inputActive
     * is set nothing is drawn and the stored hour and minute are not updated.
     */
    private synchronized void drawClock() {
        Graphics graphics = MemoDictMIDlet.getOffscreenGraphics();

        updateLayout();

        if (inputActive == false) {
            fillGradient(graphics,
                MemoDictMIDlet.getBottomBarX(), MemoDictMIDlet.getBottomBarY() + 1,
                MemoDictMIDlet.getBottomBarX() + MemoDictMIDlet.getBottomBarWidth(),
                MemoDictMIDlet.getBottomBarY() + MemoDictMIDlet.getBottomBarHeight() - 1,
                0x44, 0x88, 0xbb, 0x00, 0x44, 0x77);
            graphics.setColor(0x000000);
            graphics.drawLine(MemoDictMIDlet.getBottomBarX(),
                MemoDictMIDlet.getBottomBarY(),
                MemoDictMIDlet.getBottomBarX()+MemoDictMIDlet.getBottomBarWidth(),
                MemoDictMIDlet.getBottomBarY());

            graphics.drawLine(MemoDictMIDlet.getBottomBarX(),
                MemoDictMIDlet.getBottomBarY()+MemoDictMIDlet.getBottomBarHeight()-1,
                MemoDictMIDlet.getBottomBarX()+MemoDictMIDlet.getBottomBarWidth(),
                MemoDictMIDlet.getBottomBarY()+MemoDictMIDlet.getBottomBarHeight()-1);

            String _s;
            String _t;
            String _u;

            if (MemoDictMIDlet.getCurrentList() != null) {
                _s = MemoDictMIDlet.getCurrentList().caption;
                _t = MemoDictMIDlet.getCurrentList().footer;
            }
            else {
                _s = MemoDictMIDlet.getLeftLabel();
                _t = MemoDictMIDlet.getRightLabel();
            }

            _u = _s;
            drawX = 4;
            drawY = MemoDictMIDlet.getBottomBarY() + 1;
            graphics.setColor(0xffffff);
            graphics.drawString(_u, drawX, drawY,
                    Graphics.TOP | Graphics.LEFT);

            _u = _t;
            drawX = MemoDictMIDlet.getBottomBarX() +
                MemoDictMIDlet.getBottomBarWidth() -
                4 - MemoDictMIDlet.getFont().stringWidth(_u);
            graphics.drawString(_u, drawX, drawY,
                    Graphics.TOP | Graphics.LEFT);

            _s = null;
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());

            // The hour and minute are stored so run can tell when the minute changes.
            MemoDictMIDlet.setClockHour(cal.get(Calendar.HOUR_OF_DAY));
            MemoDictMIDlet.setClockMinute(cal.get(Calendar.MINUTE));
            cal.get(Calendar.SECOND);

            // The minute is padded to two digits and the hour is not, giving 9:05 or 14:30,
            // centred on the screen width.
            _s = MemoDictMIDlet.getClockHour() + ":";
            _u = MemoDictMIDlet.getClockMinute() < 10 ? _s + "0" +
                    MemoDictMIDlet.getClockMinute() : _s +
                    MemoDictMIDlet.getClockMinute();

            drawX = (MemoDictMIDlet.getScreenWidth() - MemoDictMIDlet.getFont().stringWidth(
                    _u)) / 2;

            graphics.drawString(_u, drawX, drawY,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Composes the whole screen into the offscreen image; callers repaint afterwards to show it.
     * It lays out the area, draws the status bar, clears the area with the theme background, draws
     * the content for the mode, then any current list over it, the open menu over that, the cursor
     * cross, and the bottom bar last.
     */
    public final synchronized void redraw() {
        Graphics graphics;
        String _s;
        int id;
        int bkcolor;
        int fore;
        boolean repainted = false;

        graphics = MemoDictMIDlet.getOffscreenGraphics();
        bkcolor = ItemList.themeBackColor(MemoDictMIDlet.getColorScheme());
        fore = ItemList.themeTextColor(MemoDictMIDlet.getColorScheme());

        updateLayout();
        drawStatusBar();

        graphics.setColor(bkcolor);
        graphics.fillRect(0,
            areaY,
            MemoDictMIDlet.getScreenWidth(),
            areaHeight);

        // Typing in browse draws the result list in list view and the input list otherwise.
        if (MemoDictMIDlet.getMode() == 1 &&
            MemoDictMIDlet.isInputMode()) { // input
            if (MemoDictMIDlet.isListView()) { // list view
                MemoDictMIDlet.getResultList(midlet).draw();
            }
            else { // input view
                MemoDictMIDlet.getInputList(midlet).draw();
            }
            repainted = true;
        }
        else if (MemoDictMIDlet.getMode() == 4) {
            if (MemoDictMIDlet.getNotes().size() > 0) {
                _s = (String)MemoDictMIDlet.getNotes().elementAt(
                    MemoDictMIDlet.getNoteIndex());
            }
            else {
                _s = "笔记本没有内容";
            }
            // draw text
            graphics.setColor(fore);
            // The note, or the empty notebook message, is drawn with drawText from the top left of
            // the area.
            drawX = areaX;
            drawY = areaY;
            drawText(_s);
            // draw ruled lines
            graphics.setStrokeStyle(Graphics.DOTTED);
            graphics.setColor(0xcccccc);
            id = 0;
            // One dotted rule under each text line, counted with rounding up: area height 100 and
            // line height 16 give (100 + 15) / 16 = 7 rules at areaY + 15, + 31 and so on. bkcolor
            // is reused to hold each rule's y.
            for (id = 0; id < (areaHeight + MemoDictMIDlet.getLineHeight() - 1) /
                    MemoDictMIDlet.getLineHeight(); id++) {
              bkcolor = (areaY + (id + 1) * MemoDictMIDlet.getLineHeight() - 1);
              graphics.drawLine(areaX + 1,
                                bkcolor,
                                areaX + MemoDictMIDlet.getAreaWidth() - 1,
                                bkcolor);
            }
            graphics.setStrokeStyle(Graphics.SOLID);

            repainted = true;
        }
        else if (MemoDictMIDlet.getMode() == 3 &&
            MemoDictMIDlet.getReviewCount() <= 0) {
            // Review with no words left shows a message and sets the remaining count to 0.
            MemoDictMIDlet.setRemainingCount(0);
            graphics.setColor(fore);
            drawX = areaX;
            drawY = areaY;
            drawText("当前没有需要复习的词汇");
            repainted = true;
        }
        if (MemoDictMIDlet.getCurrentList() != null) {
            MemoDictMIDlet.getCurrentList().draw();
            repainted = true;
        }
        // The word page is drawn only when nothing above drew the content, so drawWordLines must
        // have built one before.
        if (repainted == false) {
            if (MemoDictMIDlet.getWordPage(midlet) == null) {
                MemoDictMIDlet.logMessage(" NO wordPage ");
            }
            MemoDictMIDlet.getWordPage(midlet).draw();
        }

        if (MemoDictMIDlet.isMenuShown()) {
            MemoDictMIDlet.getMenu().draw();
        }

        if (MemoDictMIDlet.isCursorMode()) {
            // cross at the cursor position
            graphics.setColor(0x800000);
            int rx, ry;
            rx = MemoDictMIDlet.getAreaX() +
                 MemoDictMIDlet.getCursorX();
            ry = MemoDictMIDlet.getAreaY() +
                 MemoDictMIDlet.getCursorY();
            // Each cross arm reaches a quarter of the cursor step: a step of 16 gives 4-pixel
            // arms.
            id = MemoDictMIDlet.getCursorStep() >> 2;
            graphics.drawLine(rx - id, ry, rx + id, ry);
            graphics.drawLine(rx, ry - id, rx, ry + id);
        }

        // The bottom bar is drawn last, so it sits above the content.
        drawClock();
    }

    /**
     * Gives code that holds only a canvas access to its MIDlet.
     */
    static MemoDictMIDlet getMidlet(MemoDictCanvas canvas) {
        return canvas.midlet;
    }
}
