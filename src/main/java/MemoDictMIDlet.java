/*
 * Runs a vocabulary-study MIDlet. startApp checks for file and audio support and loads the
 * dictionary through DictSearcher. It then restores options, one study byte per word and the
 * search history from a three-record RecordStore, indexes the words of the chosen group, lays out
 * fonts on an offscreen image and builds every ItemList screen before showing the main menu.
 * Almost all state sits in static fields that the canvas, timer task and sound player reach
 * through the accessors at the end. destroyApp writes the same three records back, so its byte
 * offsets must match loadOptions and loadSearchHistory.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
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
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 单词学习工具界面
 */
public class MemoDictMIDlet extends MIDlet implements CommandListener {

	/**
	 * 日志缓冲区
	 */
	private static String logBuffer = "";

	public static IndexedDataFile dictFile = null;

	public static IndexedDataFile voiceData = null;

	private static boolean pendingFlag = false;

	/**
	 * Half of contentWidth as computed by layoutForFont; other classes can move it afterwards
	 * through moveCursorRight and moveCursorLeft.
	 */
	private static int centerX;

	/**
	 * Half of contentHeight as computed by layoutForFont, adjustable through moveCursorDown and
	 * moveCursorUp.
	 */
	private static int centerY;

	/**
	 * Copied from fontHeight at the end of layoutForFont, so it already includes the 16-pixel
	 * minimum and the small-screen reduction.
	 */
	private static int lineHeight;

	/**
	 * Buffer handed between classes only through setInput and getInput; this class never
	 * writes into it.
	 */
	private static StringBuffer input;

	/**
	 * Starts at -1 and changes only through setLastKey; cycleIndex below follows the same
	 * pattern.
	 */
	private static int lastKey = -1;

	private static int cycleIndex = -1;

	private static boolean cycling = false;

	/**
	 * Set to true by startBlinkTimer before the timer is scheduled; other classes read and clear
	 * it through isCaretVisible and setCaretVisible.
	 */
	private static boolean caretVisible = true;

	/**
	 * The ItemList the canvas draws. Every screen builder assigns it before calling redraw and
	 * repaint, and commandAction writes edited text into it for input mode 'U'.
	 */
	private static ItemList currentMenu = null;

	/**
	 * Counter driven from outside through incrementSpelledCount and setSpelledCount.
	 */
	private static int spelledCount = 0;

	/**
	 * Letter groups in phone-keypad order, one string per digit key, read by other classes through
	 * getKeyLetters.
	 */
	private final String[] keyLetters = { ".- ", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz" };

	public static int expandedView = 0;

	/**
	 * 音量大小(0-100)
	 */
	public static int volume = 100;

	private static boolean forceSpeak = false;

	/**
	 * 音量设置项的索引
	 */
	private static int volumeIdx;

	/**
	 * 清除历史查询按钮的索引
	 */
	private static int lastQueryIdx;

	/**
	 * Initialised to true and never assigned again in this class; other classes read it through
	 * isFullScreen.
	 */
	private static boolean fullScreen = true;

	/**
	 * 是否支持文件连接API
	 */
	private static boolean fileApiSupported = false;

	/**
	 * Set in startApp when the platform lists "file" or "http" as a protocol for audioMime
	 * (audio/mpeg).
	 */
	private static boolean fileProtocol = false;

	/**
	 * Set in startApp when the platform lists "file" or "http" as a protocol for audio/amr; audio
	 * stays enabled if either this flag or fileProtocol is true.
	 */
	private static boolean httpProtocol = false;

	/**
	 * 是否支持例句
	 */
	private static boolean sampleSentences = true;

	/**
	 * 是否支持声音
	 */
	private static boolean audioSupported = true;

	/**
	 * 词库名称列表
	 */
	private String[] dictNames = { "全部", "高中", "四级", "六级", "考研", "托福", "雅思", "GRE" };

	private String rootUrl = "file:///";

	/**
	 * 数据文件目录
	 */
	private String basePath = "file:///b/MemoDict/";

	/**
	 * MIME type used both to probe supported protocols at startup and, through getMp3Mime, by
	 * other classes.
	 */
	private String audioMime = "audio/mpeg";

	/**
	 * Guards startApp so that initialisation runs once even though the platform may call startApp
	 * again after a pause.
	 */
	private boolean firstRun;

	/**
	 * Soft-key captions: they label the Command objects made in startApp and are passed to
	 * ItemList.setCaptions for each screen.
	 */
	private static String menuLabel = "菜单";

	private static String okLabel = "确认";

	private static String backLabel = "返回";

	private static String cancelLabel = "取消";

	private static String exitLabel = "退出";

	private static String searchLabel = "查词";

	/**
	 * Created in startApp and attached to editBox. commandAction tells commands apart by object
	 * identity, not by label or type.
	 */
	private static Command okCmd;

	private static Command backCmd;

	private static Command cancelCmd;

	private static Command menuCmd;

	/**
	 * Reused for every error: showAlert replaces its text and shows it for 3000 ms.
	 */
	private Alert errorAlert;

	/**
	 * Information alert with a 3000 ms timeout, shown only by other classes through getAlert.
	 */
	private Alert infoAlert;

	/**
	 * 数据库
	 */
	private RecordStore recordStore;

	/**
	 * Free bytes reported by the record store right after it is opened; stays 0 if opening failed.
	 */
	private int freeStorage;

	/**
	 * Position in dictMenu of the first group radio. The radios follow dictNames from index 1, so
	 * the radio at dictChoiceIdx + k shows dictNames[k + 1].
	 */
	private static int dictChoiceIdx;

	/**
	 * Position in dictMenu of the text item holding wordsPerGroup.
	 */
	private static int perGroupIdx;

	/**
	 * -1 when all three system font sizes have the same height; settingsMenu then has no font-size
	 * section and this index must not be used.
	 */
	private static int fontSizeIdx;

	/**
	 * These settings indexes are taken from getItemCount just before each section's first item is
	 * added. Item code can therefore find an item even when an optional font, audio or file
	 * section was left out.
	 */
	private static int colorSchemeIdx;

	private static int backlightIdx;

	private static int soundIdx;

	private static int exampleIdx;

	private static int dirIdx;

	/**
	 * Single TextBox shared by every edit action. commandAction decides what to do with its text
	 * from editMode.
	 */
	private static TextBox editBox;

	/**
	 * 'U' writes the edited text into item editIdx of currentMenu, 'E' replaces note userWordIdx,
	 * and any other value inserts a new note after the current one.
	 */
	private static char editMode = ' ';

	/**
	 * First of the two prompt-direction radios in browseSettingsMenu.
	 */
	private static int orderIdx;

	/**
	 * First of the four browse-mode radios in browseSettingsMenu.
	 */
	private static int browseIdx;

	/**
	 * First of the three auto-browse speed radios in browseSettingsMenu.
	 */
	private static int speedIdx;

	/**
	 * Rebuilt from scratch each time showQueryScreen runs, so indexes into it (queryIdx,
	 * historyIdx, lastQueryIdx) are only valid for the newest instance.
	 */
	private ItemList queryMenu;

	private static ItemList mainMenu;

	/**
	 * Position of the first of three checkboxes in reviewMenu that select words by day count.
	 */
	private static int dayFilterIdx;

	/**
	 * Position of the first of five checkboxes in reviewMenu that select words by familiarity
	 * level 1-5.
	 */
	private static int levelFilterIdx;

	private static ItemList reviewMenu;

	private static ItemList settingsMenu;

	private static ItemList dictMenu;

	private static ItemList aboutMenu;

	private static ItemList browseSettingsMenu;

	private static ItemList statList;

	private static ItemList systemInfoList;

	/**
	 * Form holding a please-wait message, built once in startApp.
	 */
	private static Form waitForm;

	private static ItemList groupList;

	/**
	 * The one canvas every screen is drawn on. Screen changes always call redraw before repaint so
	 * the offscreen image is refreshed first.
	 */
	private MemoDictCanvas canvas;

	private static ItemList helpMenu;

	/**
	 * Position of the query input field in queryMenu; it is always 1, right after the heading
	 * label.
	 */
	private static int queryIdx;

	/**
	 * 历史记录的起始索引
	 */
	private static int historyIdx;

	/**
	 * Display of this MIDlet, fetched in the constructor.
	 */
	private Display display;

	/**
	 * Dictionary loaded from "dict/dat" in startApp. Its entry count sets the length of wordFlags
	 * and the size of the bitmap in record 2.
	 */
	private DictSearcher wordList;

	/**
	 * Data source for list paging and searching. It starts as wordList and can be swapped through
	 * setBrowseSearcher; fillListPage, scrolling and runSearch all read from it.
	 */
	private DictSearcher listData;

	/**
	 * Page of listData rows. Each row's value field is an entry index, and -1 marks an empty row
	 * beyond the last entry.
	 */
	private ItemList inputList;

	/**
	 * Replaced with a fresh list by every full-result search in runSearch.
	 */
	private ItemList searchResults;

	private ItemList wordPage;

	/**
	 * Created anew by each startBlinkTimer call, which schedules blinkTask on it.
	 */
	private Timer timer;

	private ScheduledTask blinkTask;

	/**
	 * Screen state: -1 while startApp runs and 0 once the main menu is shown. runSearch does its
	 * work only when the state is 1.
	 */
	private static int appState;

	private static boolean inputMode;

	/**
	 * 为true时列出全部匹配结果, 为false时在列表中定位
	 */
	private static boolean listView;

	private static LookupThread lookupThread;

	private static String searchWord;

	/**
	 * 匹配到的单词索引
	 */
	private static int matchIndex;

	/**
	 * Entry index at which fillListPage starts the page after a locating search; set from outside
	 * through setScrollPos.
	 */
	private static int scrollPos;

	/**
	 * 匹配结果后附加的文本
	 */
	private static String searchSuffix;

	/**
	 * Number of dictionary entries per pixel column of listWidth, computed by runSearch for the
	 * progress display.
	 */
	private static int matchCount;

	private static boolean prompting;

	private static int promptSide;

	/**
	 * Byte 0 of the options record. Values below 4 mean byte 19 holds no volume, which then
	 * defaults to 100.
	 */
	private static int versionByte;

	/**
	 * Byte 1 of the options record. 0 means record 2 stores one raw byte per word and record 3 is
	 * not read; 1 or more means record 2 holds a bitmap followed by 4-byte entries.
	 */
	private static int recordVersion;

	/**
	 * 当前词库
	 */
	private static int dictGroupCode;

	/**
	 * 当前词库的掩码
	 */
	private static int groupMask;

	/**
	 * 当前词库中单词的索引
	 */
	private static short[] wordIndexes;

	/**
	 * 分组词数
	 */
	private static int wordsPerGroup;

	/**
	 * 单词组数(页数)
	 */
	private static int pageCount;

	/**
	 * 当前单词在索引表中的位置
	 */
	private static int wordPos;

	/**
	 * 显示文字大小
	 */
	private static int fontSize = 0;

	/**
	 * memorizeLookUp, memorizeSpeed and memorizeOrder are stored as single bytes at offsets 10, 11 and 12
	 * of the options record.
	 */
	private static int memorizeLookUp = 0;

	private static int memorizeSpeed = 2;

	private static int memorizeOrder = 0;

	/**
	 * reviewLookUp, reviewSpeed and reviewOrder are stored as single bytes at offsets 16, 17 and 18.
	 */
	private static int reviewLookUp = 0;

	private static int reviewSpeed = 2;

	private static int reviewOrder = 0;

	/**
	 * Stored at options offset 13; settingsMenu shows it as checked when it is nonzero.
	 */
	private static int pronounceOn = 1;

	/**
	 * 是否自动播放单词读音
	 */
	private static int autoReadWord = 1;

	/**
	 * 是否自动播放解释读音
	 */
	private static int autoReadExplain = 1;

	/**
	 * 是否自动拼读
	 */
	private static int autoSpell = 0;

	/**
	 * Bit 3 of options byte 14; autoReadWord, autoReadExplain and autoSpell use bits 0, 1 and 2 of
	 * the same byte.
	 */
	private static int soundEffects = 0;

	/**
	 * Stored at options offset 28 and shown in settingsMenu only when the file API exists.
	 */
	private static int exampleOn = 1;

	/**
	 * 是否开启背光长亮
	 */
	private static int backlightOn;

	private static int cacheA = 0;

	/**
	 * Dictionary entry index of the current word, kept equal to wordIndexes[wordPos] by startApp
	 * and jumpToGroup.
	 */
	private static int currentWord = 0;

	/**
	 * Entry index of the selected row in inputList, refreshed after every scroll or search and
	 * saved as two bytes at offsets 46-47.
	 */
	private static int scrollIndex = 0;

	/**
	 * Saved at options offset 44 and passed to every ItemList constructor.
	 */
	private static int fontStyle = 0;

	/**
	 * Set to 1 by layoutForFont when the screen is 128 pixels tall or less and the font is at
	 * least 20 pixels high. It drops the 2-pixel padding of title and footer.
	 */
	private static int smallScreen = 0;

	/**
	 * Public table filled in startApp and read by other classes.
	 */
	public static int[] glyphData;

	/**
	 * Screen-sized image that all drawing goes to. graphics is taken from it, so it must exist
	 * before layoutForFont or any ItemList is created.
	 */
	private static Image offscreenImage;

	/**
	 * Icons are all loaded inside one try block in startApp, so if one image fails, the icons
	 * after it stay null.
	 */
	public static Image searchIcon;

	public static Image dictIcon;

	public static Image optionIcon;

	public static Image memoIcon;

	public static Image reviewIcon;

	public static Image noteIcon;

	public static Image aboutIcon;

	/**
	 * 屏幕的宽度
	 */
	private static int screenWidth;

	/**
	 * 屏幕的高度
	 */
	private static int screenHeight;

	/**
	 * Graphics of offscreenImage. layoutForFont sets its font and every ItemList receives it.
	 */
	private static Graphics graphics;

	/**
	 * Font actually chosen by the platform in layoutForFont; its height may be smaller than
	 * fontHeight.
	 */
	private static Font font;

	/**
	 * 文字行高
	 */
	private static int fontHeight;

	/**
	 * listTop, listLeft and listX are set to 0 by layoutForFont, and their getters return the
	 * constant 0.
	 */
	private static int listTop;

	private static int listLeft;

	private static int listWidth;

	private static int titleHeight;

	private static int listX;

	/**
	 * Y coordinate where the footer starts: screenHeight minus footerHeight.
	 */
	private static int bottomY;

	private static int rightX;

	private static int footerHeight;

	/**
	 * marginX and marginY are the origin of every ItemList: 2 pixels from the left edge, directly
	 * below the title bar.
	 */
	private static int marginX;

	private static int marginY;

	/**
	 * Screen width minus the 2-pixel left margin.
	 */
	private static int contentWidth;

	/**
	 * Space between title and footer. With a 208-pixel screen and an 18-pixel title and footer it
	 * is 172.
	 */
	private static int contentHeight;

	private String appTitle = "记忆宝背单词";

	/**
	 * 所有单词的学习状态: 最高位为待复习标记, 3-6位为遗忘曲线天数, 低3位为熟悉程度
	 */
	private byte[] wordFlags;

	/**
	 * 当前词库的各级计数
	 */
	private static int[] levelCounts = new int[6];

	/**
	 * 全部单词的各级计数
	 */
	private static int[] levelCountsCopy = new int[6];

	/**
	 * Weighted progress score: each word in the current group adds twice its familiarity level, so
	 * a level-5 word counts 10. Saved at offset 30.
	 */
	private static int studyTotal;

	/**
	 * Number of words in the current group at any level. It sets the length of wordIndexes and,
	 * with wordsPerGroup, the value of pageCount.
	 */
	private static int wordTotal;

	private SoundPlayer player;

	private static String wordNote = "";

	private static int searchMode;

	/**
	 * Capacity of historyItems. loadOptions raises it to at least 10, and it is saved as one byte
	 * at offset 45.
	 */
	private static int historyMax = 10;

	/**
	 * Number of used slots in historyItems, always between 0 and historyMax after
	 * loadSearchHistory.
	 */
	private static int historySize;

	private static String[] historyItems;

	/**
	 * Sixteen flags indexed by the day-count bits of a word's flag byte; rebuildReviewList treats
	 * a word as due when its day count is flagged here.
	 */
	private static boolean[] dayFilter;

	/**
	 * Flags indexed by familiarity level (low 3 bits); a word with a flagged level is also treated
	 * as due by rebuildReviewList.
	 */
	private static boolean[] levelFilter;

	/**
	 * Per-day-count word totals (0-15), refilled by showReviewScreen each time the review menu is
	 * built.
	 */
	private static int[] levelHist;

	/**
	 * 复习计数
	 */
	private static int dueCount;

	/**
	 * 复习起始单词的索引
	 */
	private static int lastWordIdx;

	/**
	 * Sixteen entries indexed by day count; a nonzero entry makes words with that count due in
	 * applyDecay. Initially only counts 1, 2, 4, 8 and 15 are marked.
	 */
	private static int[] dueBuckets;

	/**
	 * Taken in the constructor and saved as this launch's date at options offsets 20-27.
	 */
	private Date startDate;

	/**
	 * Launch date restored from the options record. applyDecay compares it with startDate to age
	 * the day counts.
	 */
	private Date lastStudyDate;

	/**
	 * Read and written through isPageScrolled and setPageScrolled.
	 */
	private static boolean pageScrolled = false;

	/**
	 * 用户笔记
	 */
	private static Vector userWords = new Vector();

	/**
	 * Position of the current note in userWords; a new note from editBox is inserted just after
	 * it.
	 */
	private static int userWordIdx = 0;

	/**
	 * The popup menus below are built in buildMenus with list style 1, the same colours, and a
	 * label array paired with an id array.
	 */
	private static ItemList menuMain;

	private static ItemList menuStudy;

	private static ItemList menuReview;

	private static ItemList menuSettings;

	private static ItemList menuOptions;

	private static ItemList menuHelp;

	private static ItemList menuNote;

	/**
	 * Set and read only through setMenu and getMenu.
	 */
	private static ItemList shownMenu = null;

	/**
	 * Item of currentMenu that an edit in input mode 'U' overwrites.
	 */
	private static int editIdx;

	/**
	 * Labels paired by position with mainIds; both arrays go to addOptions for menuMain.
	 */
	private String[] mainLabels = { "词典", "学习", "复习", "笔记", "设置", "关于", "退出" };

	/**
	 * Ids returned for the matching entry of mainLabels; the two arrays must stay the same length.
	 */
	private int[] mainIds = { 1, 2050, 3, 4, 5, 2054, 7 };

	private String[] studyLabels = { "打开词典", "查词" };

	/**
	 * startApp sets the first id to 0 before buildMenus passes this array to menuStudy.
	 */
	private int[] studyIds = { 1, 2 };

	private String[] reviewLabels = { "选择词库", "指定分组", "浏览设置", "统计信息" };

	private int[] reviewIds = { 1, 2, 3, 4 };

	/**
	 * Passed to menuSettings, paired with queryIds.
	 */
	private String[] queryLabels = { "选择复习", "浏览设置" };

	private int[] queryIds = { 1, 2 };

	/**
	 * Passed to menuOptions, paired with noteIds.
	 */
	private String[] noteLabels = { "添加 >", "编辑", "删除", "上移", "下移" };

	private int[] noteIds = { 1, 2, 3, 4, 5 };

	private String[] helpLabels = { "帮助", "系统信息", "关于" };

	private int[] helpIds = { 1, 2, 3 };

	/**
	 * Passed to menuNote, paired with settingsIds.
	 */
	private String[] settingsLabels = { "清除当前查询记录", "清除全部查询记录" };

	private int[] settingsIds = { 1, 2 };

	/**
	 * Whether shownMenu, the popup menu, is open.
	 */
	private static boolean menuShown = false;

	/**
	 * "/" means the list of file-system roots. Any other value is a path relative to rootUrl that
	 * ends in '/', for example "e:/music/".
	 */
	private String currentDir = "/";

	public static Image dirIcon;

	public static Image fileIcon;

	private static ItemList browseMenuCurrent;

	private static int directoryPurpose;

	private static int clockHour;

	private static int clockMinute;

	/**
	 * -1 when no search is running. During a full search in runSearch it holds the progress
	 * position scaled to listWidth pixels.
	 */
	private static int searchPos = -1;

	private static boolean searchCancelled;

	/**
	 * Four-slot caches filled and read by other classes through getAnswerWords, getAnswerFlipped,
	 * getAnswerTexts and getAnswerMeanings.
	 */
	private static int[] answerWords = new int[4];

	private static boolean[] answerFlipped = new boolean[4];

	private static String[] answerTexts = new String[4];

	private static String[] answerMeanings = new String[4];

	/**
	 * correctAnswer and answerStartLine are only set and read through their accessors.
	 */
	private static int correctAnswer;

	private static int answerStartLine;

	private static boolean newQuestion;

	/**
	 * One shared generator handed out through getRandom.
	 */
	private static Random random = new Random();

	/**
	 * 遍历文件
	 */
	private Vector listDirectory() {
		// Stays null while the root list is shown, so only a real directory connection is closed
		// below.
		Enumeration e = null;
		FileConnection fc = null;
		final Vector entries = new Vector();
		// Count of leading entries that are ".." or a directory; each new directory is inserted at
		// this position so all directories stay ahead of the files.
		int pos = 0;
		try {
			// At "/", the platform's roots are listed. Anywhere else the directory itself is
			// listed and ".." is added first so the user can go up.
			if ("/".equals(currentDir)) {
				e = FileSystemRegistry.listRoots();
			} else {
				fc = (FileConnection) Connector.open(rootUrl + currentDir);
				e = fc.list();
				entries.addElement("..");
				pos = 1;
			}
			while (e.hasMoreElements()) {
				final String fileName = ((String) e.nextElement());
				// A trailing '/' marks a directory. For a listing of a.txt, x/, y/ the result is
				// "..", "x/", "y/", "a.txt": directories keep their order, ahead of the files.
				if (fileName.charAt(fileName.length() - 1) == '/') {
					// 是目录: 放在文件前
					if (pos >= entries.size())
						entries.addElement(fileName);
					else
						entries.insertElementAt(fileName, pos);
					pos++;
				} else {
					// 是文件: 放在文件列表后
					entries.addElement(fileName);
				}
			}
		} catch (final IOException ex) {
			// Errors are only printed, and the caller gets whatever entries were gathered before
			// the failure, possibly none.
			ex.printStackTrace();
		}
		try {
			if (fc != null)
				fc.close();
		} catch (final IOException ex) {
			ex.printStackTrace();
		}
		return entries;
	}

	/**
	 * 创建文件列表
	 */
	final void buildFileList() {
		// Each call lists the directory again and builds a new ItemList titled with currentDir,
		// which becomes currentMenu.
		final Vector entries = listDirectory();
		Enumeration e = entries.elements();
		browseMenuCurrent = null;
		browseMenuCurrent = new ItemList(currentDir, graphics, marginX, marginY, contentWidth, contentHeight,
				fontHeight, fontStyle, 0);
		while (e.hasMoreElements()) {
			final String fileName = (String) e.nextElement();
			// ".." and directory names get style 1 and files get style 2.
			if (fileName.compareTo("..") == 0) {
				browseMenuCurrent.addStyledLink(fileName, 1);
			} else if (fileName.charAt(fileName.length() - 1) == '/') {
				browseMenuCurrent.addStyledLink(fileName, 1);
			} else {
				browseMenuCurrent.addStyledLink(fileName, 2);
			}
		}
		// Cancel and OK captions for the browse screen.
		browseMenuCurrent.setCaptions(cancelLabel, okLabel);
		currentMenu = browseMenuCurrent;
		canvas.redraw();
		canvas.repaint();
	}

	/**
	 * 改变当前目录
	 * 
	 * @param dirName
	 *            String
	 */
	final void changeDirectory(final String dirName) {
		// At the root the picked name is a root such as "e:/", which becomes the whole path; ".."
		// is ignored there because there is nothing above.
		if (currentDir.equals("/")) {
			if (dirName.equals(".."))
				return; // 无效操作

			currentDir = dirName;
		} else if (dirName.equals("..")) {// 转到上一级目录
			// The search starts before the trailing '/', so the slash at the end is skipped.
			// "e:/music/" becomes "e:/", and "e:/" finds no earlier slash and goes back to "/".
			final int last = currentDir.lastIndexOf('/', currentDir.length() - 2);
			if (last != -1)
				currentDir = currentDir.substring(0, last + 1);
			else
				currentDir = "/";
		} else {// 转到子目录
			// dirName ends with '/', so the path keeps its trailing slash for the next append.
			currentDir += dirName;
		}
		buildFileList();
	}

	/**
	 * startDate is taken at construction; applyDecay and destroyApp treat it as the date of this
	 * launch.
	 */
	public MemoDictMIDlet() {
		display = Display.getDisplay(this);
		firstRun = true;
		startDate = new Date();
	}

	/**
	 * The body runs only on the first call; a later call after pauseApp changes nothing.
	 */
	public void startApp() {
		if (firstRun) {
			studyIds[0] = 0;
			// State -1 marks startup until the main menu is shown at the end.
			appState = -1;
			canvas = new MemoDictCanvas(this);
			// The canvas is painted once and shown before the slow loading below starts.
			canvas.repaint();
			canvas.serviceRepaints();
			display.setCurrent(canvas);
			// 指定系统命令
			menuCmd = new Command(menuLabel, Command.CANCEL, 1);
			okCmd = new Command(okLabel, Command.CANCEL, 1);
			backCmd = new Command(backLabel, Command.OK, 1);
			cancelCmd = new Command(cancelLabel, Command.OK, 1);
			errorAlert = new Alert("错误");
			errorAlert.setType(AlertType.ERROR);
			errorAlert.setTimeout(3000);
			infoAlert = new Alert("提示");
			infoAlert.setType(AlertType.INFO);
			infoAlert.setTimeout(3000);
			player = new SoundPlayer(this);
			waitForm = new Form("提示信息");
			waitForm.append(new StringItem("", "正在设置词汇表,请稍候\n"));

			// 检测是否支持扩展文件API
			final String fileVersion = System.getProperty("microedition.io.file.FileConnection.version");
			// The FileConnection version property is defined only when the platform has the file
			// API, so a non-null value enables file features.
			if (fileVersion != null)
				fileApiSupported = true;
			// getSupportedProtocols returns the protocols that can play the given MIME type;
			// finding either "file" or "http" is enough.
			final String[] mpegProtocols = Manager.getSupportedProtocols(audioMime);
			for (int i = 0; i < mpegProtocols.length; i++) {
				if ((mpegProtocols[i].compareTo("file") == 0) || (mpegProtocols[i].compareTo("http") == 0)) {
					fileProtocol = true;
					break;
				}
			}
			final String[] amrProtocols = Manager.getSupportedProtocols("audio/amr");
			for (int i = 0; i < amrProtocols.length; i++) {
				if ((amrProtocols[i].compareTo("file") == 0) || (amrProtocols[i].compareTo("http") == 0)) {
					httpProtocol = true;
					break;
				}
			}
			// Audio needs the file API plus support for at least one of the two formats; otherwise
			// the audio section of settingsMenu is left out.
			if (!fileApiSupported || (!fileProtocol && !httpProtocol))
				audioSupported = false;
			// Example sentences also depend on the file API, so without it they are turned off no
			// matter what was saved.
			if (!fileApiSupported)
				sampleSentences = false;
			// 准备示例笔记
			userWords.addElement("abc123测试");
			userWords.addElement("asfasdfvzxcvbsdfg");
			// The dictionary must be loaded before wordFlags is allocated and before the record
			// store is read, since both use its entry count.
			wordList = new DictSearcher(this, "dict/dat", true, true);
			// One byte per entry, all zero (never studied) until loadSearchHistory overlays the
			// saved flags.
			wordFlags = new byte[DictSearcher.entryCountOf(wordList)];
			try {
				// The table is assigned before the image loads in the same try block, so a failed
				// icon does not leave it null.
				glyphData = new int[] { 6, 0, 0, 0, 30, 51, 15, 27, 51, 51, 31, 0, 0, 0, 6, 48, 48, 48, 62, 51, 51,
						51, 51, 51, 62, 0, 0, 0, 6, 0, 0, 0, 30, 51, 3, 3, 3, 51, 30, 0, 0, 0, 6, 3, 3, 3, 31, 51, 51,
						51, 51, 51, 31, 0, 0, 0, 6, 0, 0, 0, 30, 51, 63, 48, 48, 51, 30, 0, 0, 0, 4, 3, 6, 6, 15, 6, 6,
						6, 6, 6, 6, 0, 0, 0, 6, 0, 0, 0, 31, 51, 51, 51, 51, 51, 31, 3, 51, 30, 6, 48, 48, 48, 62, 51,
						51, 51, 51, 51, 51, 0, 0, 0, 2, 3, 3, 0, 3, 3, 3, 3, 3, 3, 3, 0, 0, 0, 3, 3, 3, 0, 3, 3, 3, 3,
						3, 3, 3, 3, 3, 6, 6, 48, 48, 48, 51, 54, 60, 56, 60, 54, 51, 0, 0, 0, 2, 3, 3, 3, 3, 3, 3, 3, 3,
						3, 3, 0, 0, 0, 10, 0, 0, 0, 1022, 819, 819, 819, 819, 819, 819, 0, 0, 0, 6, 0, 0, 0, 62, 51, 51,
						51, 51, 51, 51, 0, 0, 0, 6, 0, 0, 0, 30, 51, 3, 63, 51, 51, 30, 0, 0, 0, 6, 0, 0, 0, 62, 51, 51,
						51, 51, 51, 62, 48, 48, 48, 6, 30, 18, 51, 51, 63, 51, 51, 51, 18, 30, 0, 0, 0, 4, 0, 0, 0, 15,
						14, 12, 12, 12, 12, 12, 0, 0, 0, 6, 0, 0, 0, 30, 51, 48, 30, 3, 51, 30, 0, 0, 0, 4, 0, 6, 6, 15,
						6, 6, 6, 6, 6, 3, 0, 0, 0, 6, 0, 0, 0, 51, 51, 51, 51, 51, 51, 31, 0, 0, 0, 7, 0, 0, 0, 99, 99,
						119, 54, 54, 28, 28, 0, 0, 0, 10, 0, 0, 0, 771, 819, 438, 438, 510, 204, 204, 0, 0, 0, 3, 3, 6,
						6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 3, 3, 6, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 6, 6, 0, 0, 0, 63, 3, 6,
						12, 24, 48, 63, 0, 0, 0, 10, 0, 0, 0, 478, 819, 51, 254, 816, 819, 494, 0, 0, 0, 7, 0, 0, 0, 28,
						28, 54, 54, 119, 99, 99, 0, 0, 0, 6, 0, 0, 0, 30, 51, 48, 28, 48, 51, 30, 0, 0, 0, 6, 54, 30,
						12, 30, 54, 51, 3, 31, 51, 51, 51, 51, 30, 4, 3, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 12, 6, 0, 0,
						0, 63, 3, 6, 12, 24, 6, 3, 51, 51, 30, 6, 0, 0, 0, 62, 51, 51, 51, 51, 51, 51, 3, 3, 31, 6, 0,
						0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 3, 3, 3, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0,
						0, 0, 0, 3, 3, 6, 0, 0, 3, 0, 0, 6, 6, 0, 0, 0, 0, 6, 6, 0, 0, 0, 3, 0, 0, 3, 3, 0, 0, 0, 0, 3,
						3, 6, 0, 0, 4, 0, 0, 0, 0, 0, 15, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 3, 3 };
				searchIcon = Image.createImage("/icon/search.PNG");
				dictIcon = Image.createImage("/icon/dict.PNG");
				memoIcon = Image.createImage("/icon/memo.PNG");
				reviewIcon = Image.createImage("/icon/review.PNG");
				optionIcon = Image.createImage("/icon/option.PNG");
				noteIcon = Image.createImage("/icon/note.PNG");
				aboutIcon = Image.createImage("/icon/about.PNG");
				dirIcon = Image.createImage("/icon/dir.PNG");
				fileIcon = Image.createImage("/icon/file.PNG");
			} catch (final Exception ex) {
				logException(ex);
			}
			// 打开记录文件
			try {
				// The store is created if it is absent. On a first run none of records 1-3 exists
				// yet, and loadOptions falls back to defaults.
				recordStore = RecordStore.openRecordStore("MemoStore", true /* create if necessary */
				);
				freeStorage = recordStore.getSizeAvailable();
			} catch (final RecordStoreException ex) {
				// With no record store, nothing is loaded and nothing is saved on exit.
				showAlert("不能访问数据库");
				recordStore = null;
			}
			// loadOptions must run first: it sets recordVersion and historyMax, which
			// loadSearchHistory uses to choose the record format and size historyItems.
			loadOptions();
			loadSearchHistory();
			// 重新统计
			listData = wordList;
			// recountWords sets wordTotal, which sizes the array buildWordIndex fills, so the two
			// must run in this order.
			recountWords();
			wordIndexes = buildWordIndex();
			// A saved position beyond the current group is reset, for example wordPos 500 in a
			// group of 300 words becomes 0.
			if (wordPos >= wordTotal)
				wordPos = 0;
			currentWord = wordIndexes[wordPos];
			if (backlightOn != 0)
				flashBacklight();
			// 等待画布初始化完成
			while (!canvas.isShown()) {
			}
			// The size is read only after the wait loop above sees the canvas shown; it sets the
			// offscreen buffer and all layout.
			screenWidth = canvas.getWidth();
			screenHeight = canvas.getHeight();
			// 创建虚拟图像以实现双缓冲(初始化)
			try {
				// Every later drawing goes to this buffer through graphics, so a failure here
				// leaves graphics null for layoutForFont.
				offscreenImage = Image.createImage(screenWidth, screenHeight);
				graphics = offscreenImage.getGraphics();
			} catch (final Exception ex) {
				logException(ex);
			}

			// fontSize holds the saved font choice: 0 large, 1 medium, anything else small.
			layoutForFont(fontSize);

			// 创建菜单
			buildMenus();

			// 屏显主菜单
			appState = 0;
			// The main menu becomes the first screen once state 0 is set.
			currentMenu = mainMenu;
			canvas.redraw();
			canvas.repaint();
			display.setCurrent(canvas);

			// Aging runs after the flags are loaded and lastStudyDate is restored, so day counts
			// move forward by the days since the last launch.
			applyDecay();
			// Cleared last, so any exception above lets the next startApp call run the
			// initialisation again.
			firstRun = false;
		}
	}

	/**
	 * Recreates every ItemList from the current layout values and settings, so it must run after
	 * layoutForFont and again after any font change. The item indexes saved here belong only to
	 * these new instances.
	 */
	public final void buildMenus() {
		mainMenu = null;
		mainMenu = new ItemList(appTitle, graphics, marginX, marginY, contentWidth, contentHeight, fontHeight,
				fontStyle, 0);
		// 设置列表选项
		if (wordList.kind == 'J') {
			mainMenu.addStyledLink("英汉词典", 3);
		} else {
			mainMenu.addStyledLink("浏览词汇", 3);
		}
		// 增加学习,复习等命令
		mainMenu.addStyledLink("学习词汇", 4);
		mainMenu.addStyledLink("复习词汇", 5);
		mainMenu.addStyledLink("软件设置", 7);
		mainMenu.addStyledLink("关于软件", 8);
		mainMenu.setCaptions(exitLabel, "");

		inputList = null;
		inputList = new ItemList(null, graphics, marginX, marginY, contentWidth, contentHeight, fontHeight, fontStyle,
				3);

		searchResults = null;
		searchResults = new ItemList(null, graphics, marginX, marginY, contentWidth, contentHeight, fontHeight,
				fontStyle, 0);

		aboutMenu = null;
		aboutMenu = new ItemList("关于", graphics, marginX, marginY, contentWidth, contentHeight, fontHeight,
				fontStyle, 0);
		aboutMenu.addLabel(appTitle, 8192);
		aboutMenu.addLabel("版本: 0.6.5", 8192);
		aboutMenu.addLabel("版权所有(C)2008", 8192);
		aboutMenu.addLabel("示例网络", 8192);
		aboutMenu.addLabel("http://www.memo-vendor.example", 8192);
		aboutMenu.setCaptions(menuLabel, backLabel);

		helpMenu = null;
		helpMenu = new ItemList("软件帮助", graphics, marginX, marginY, contentWidth, contentHeight, fontHeight,
				fontStyle, 0);
		helpMenu.addLabel("欢迎使用记忆宝背单词", 8192);
		helpMenu.addLabel("[按键说明]");
		helpMenu.addLabel("1键 -- 单词降级");
		helpMenu.addLabel("3键 -- 单词升级");
		helpMenu.addLabel("*键 -- 朗读");
		helpMenu.addLabel("0键 -- 全屏切换");
		helpMenu.addLabel("左软键/7 -- 菜单(或取消)");
		helpMenu.addLabel("右软键/9 -- 返回(或确认)");
		helpMenu.addLabel("确认键/5 -- 确定当前选择");
		helpMenu.addLabel("上键/2 -- 向上移动");
		helpMenu.addLabel("下键/8 -- 向下移动");
		helpMenu.addLabel("左键/4 -- 向上翻页");
		helpMenu.addLabel("右键/6 -- 向下翻页");
		helpMenu.addLabel("");
		helpMenu.addLabel("更多信息请访问示例网络", 8192);
		helpMenu.addLabel("http://www.memo-vendor.example", 8192);
		helpMenu.setCaptions(menuLabel, backLabel);

		browseSettingsMenu = null;
		browseSettingsMenu = new ItemList("浏览方式设置", graphics, marginX, marginY, contentWidth, contentHeight,
				fontHeight, fontStyle, 0);
		browseSettingsMenu.addLabel("浏览方式");

		// Each section index is captured just before that section's radios are added, so later
		// code can read them as a block, for example the browse modes at browseIdx to browseIdx+3.
		browseIdx = browseSettingsMenu.getItemCount();
		browseSettingsMenu.addRadio("手动");
		browseSettingsMenu.addRadio("自动");
		browseSettingsMenu.addRadio("拼写");
		browseSettingsMenu.addRadio("测试");
		browseSettingsMenu.addLabel("背单词提示方式");
		orderIdx = browseSettingsMenu.getItemCount();
		browseSettingsMenu.addRadio("英-汉");
		browseSettingsMenu.addRadio("汉-英");
		browseSettingsMenu.addLabel("自动浏览速度");
		speedIdx = browseSettingsMenu.getItemCount();
		browseSettingsMenu.addRadio("快速");
		browseSettingsMenu.addRadio("正常");
		browseSettingsMenu.addRadio("慢速");
		browseSettingsMenu.setCaptions(cancelLabel, okLabel);

		dictMenu = null;
		dictMenu = new ItemList("选择词库", graphics, marginX, marginY, contentWidth, contentHeight, fontHeight,
				fontStyle, 0);
		dictMenu.addLabel("选择词库");
		dictChoiceIdx = dictMenu.getItemCount();
		// Starts at 1, so the first entry of dictNames gets no radio here.
		for (int i = 1; i < dictNames.length; i++) {
			dictMenu.addRadio(dictNames[i]);
		}
		dictMenu.addLabel("每组单词数");
		perGroupIdx = dictMenu.getItemCount();
		// The text item is filled from wordsPerGroup as a decimal string.
		dictMenu.addField(Integer.toString(wordsPerGroup));
		dictMenu.setCaptions(cancelLabel, okLabel);
		// Index 0 is the heading label, so selection starts on the first radio.
		dictMenu.setCursor(1);

		settingsMenu = null;
		settingsMenu = new ItemList("设置", graphics, marginX, marginY, contentWidth, contentHeight, fontHeight,
				fontStyle, 0);
		settingsMenu.addLabel("屏幕配色方案");
		colorSchemeIdx = settingsMenu.getItemCount();
		settingsMenu.addRadio("默认");
		settingsMenu.addRadio("护眼");
		settingsMenu.addRadio("夜间");
		// Font-size radios are added only when the platform really has different sizes; otherwise
		// fontSizeIdx stays -1.
		if (hasDistinctFontSizes()) {
			settingsMenu.addLabel("显示文字大小");
			fontSizeIdx = settingsMenu.getItemCount();
			settingsMenu.addRadio("大字体");
			settingsMenu.addRadio("中字体");
			settingsMenu.addRadio("小字体");
		} else {
			fontSizeIdx = -1;
		}
		settingsMenu.addLabel("屏幕设置");
		backlightIdx = settingsMenu.getItemCount();
		settingsMenu.addCheck("开启背光长亮");
		settingsMenu.setChecked(backlightIdx, backlightOn != 0);
		// The five audio checkboxes sit at soundIdx to soundIdx+4, and the volume value comes
		// right after its label.
		if (audioSupported) {
			settingsMenu.addLabel("语音设置");
			soundIdx = settingsMenu.getItemCount();
			settingsMenu.addCheck("开启声音");
			settingsMenu.setChecked(soundIdx, pronounceOn != 0);
			settingsMenu.addCheck("自动朗读单词");
			settingsMenu.setChecked(soundIdx + 1, autoReadWord != 0);
			settingsMenu.addCheck("自动朗读解释");
			settingsMenu.setChecked(soundIdx + 2, autoReadExplain != 0);
			settingsMenu.addCheck("自动拼读");
			settingsMenu.setChecked(soundIdx + 3, autoSpell != 0);
			settingsMenu.addCheck("开启音效(拼写测试)");
			settingsMenu.setChecked(soundIdx + 4, soundEffects != 0);
			// The volume item is filled from the volume, which is stored at options offset 19.
			settingsMenu.addLabel("音量大小(0-100)");
			volumeIdx = settingsMenu.getItemCount();
			settingsMenu.addField(Integer.toString(volume));
		}
		// Example sentences and the data directory button exist only when the file API was
		// detected.
		if (fileApiSupported) {
			settingsMenu.addLabel("扩展设置");
			exampleIdx = settingsMenu.getItemCount();
			settingsMenu.addCheck("显示例句");
			settingsMenu.setChecked(exampleIdx, exampleOn != 0);
			dirIdx = settingsMenu.getItemCount();
			settingsMenu.addButton("设置文件目录");
		}
		settingsMenu.setCaptions(cancelLabel, okLabel);
		settingsMenu.setCursor(1);

		// 文本编辑窗口
		editBox = new TextBox("编辑", "", 255, TextField.ANY);
		editBox.addCommand(cancelCmd);
		editBox.addCommand(okCmd);
		editBox.setCommandListener(this);

		// The popup menus share one colour set, and relayout is called after their options are
		// added.
		menuMain = new ItemList(null, graphics, marginX, marginY, contentWidth, contentHeight, fontHeight, fontStyle,
				1);
		menuMain.setColors(0xffffee, 0, 0xc0, 0xffffff);
		menuMain.addOptions(mainLabels, mainIds);
		menuMain.relayout();

		menuStudy = new ItemList(null, graphics, marginX, marginY, contentWidth, contentHeight, fontHeight, fontStyle,
				1);
		menuStudy.setColors(0xffffee, 0, 0xc0, 0xffffff);
		menuStudy.addOptions(studyLabels, studyIds);
		menuStudy.relayout();

		menuReview = new ItemList(null, graphics, marginX, marginY, contentWidth, contentHeight, fontHeight, fontStyle,
				1);
		menuReview.setColors(0xffffee, 0, 0xc0, 0xffffff);
		menuReview.addOptions(reviewLabels, reviewIds);
		menuReview.relayout();

		menuSettings = new ItemList(null, graphics, marginX, marginY, contentWidth, contentHeight, fontHeight,
				fontStyle, 1);
		menuSettings.setColors(0xffffee, 0, 0xc0, 0xffffff);
		menuSettings.addOptions(queryLabels, queryIds);
		menuSettings.relayout();

		menuOptions = new ItemList(null, graphics, marginX, marginY, contentWidth, contentHeight, fontHeight, fontStyle,
				1);
		menuOptions.setColors(0xffffee, 0, 0xc0, 0xffffff);
		menuOptions.addOptions(noteLabels, noteIds);
		menuOptions.relayout();

		menuHelp = new ItemList(null, graphics, marginX, marginY, contentWidth, contentHeight, fontHeight, fontStyle,
				1);
		menuHelp.setColors(0xffffee, 0, 0xc0, 0xffffff);
		menuHelp.addOptions(helpLabels, helpIds);
		menuHelp.relayout();

		menuNote = new ItemList(null, graphics, marginX, marginY, contentWidth, contentHeight, fontHeight, fontStyle,
				1);
		menuNote.setColors(0xffffee, 0, 0xc0, 0xffffff);
		menuNote.addOptions(settingsLabels, settingsIds);
		menuNote.relayout();
	}

	public void pauseApp() {
	}

	/**
	 * Saves three records in order: 1 holds the 64-byte options, 2 the study flags, 3 the data
	 * directory and search history. Each is replaced if present or added otherwise.
	 */
	public void destroyApp(final boolean unconditional) {
		if (recordStore != null) {
			final byte[] record = new byte[64];
			// Byte 0 is 4, so the next loadOptions reads volume from byte 19.
			record[0] = 4;
			// Byte 1 is 1, so the next loadSearchHistory expects the bitmap format for record 2
			// and also reads record 3.
			record[1] = 1; // minor
			record[2] = 0; // reserved
			record[3] = 0; // reserved
			record[4] = 0; // reserved
			record[5] = 0; // reserved
			record[6] = 0; // reserved
			record[7] = 0; // reserved

			record[8] = (byte) dictGroupCode;
			record[9] = (byte) fontSize;
			record[10] = (byte) memorizeLookUp;
			record[11] = (byte) memorizeSpeed;
			record[12] = (byte) memorizeOrder;
			record[13] = (byte) pronounceOn;
			// Packs four 0/1 settings into one byte: word 1, explain 1, spell 0, effects 1 gives
			// 1|2|0|8 = 11.
			record[14] = (byte) ((autoReadWord) | (autoReadExplain << 1) | (autoSpell << 2) | (soundEffects << 3));
			record[15] = 0; // future
			record[16] = (byte) reviewLookUp;
			record[17] = (byte) reviewSpeed;
			record[18] = (byte) reviewOrder;
			record[19] = (byte) volume;
			// 20..27 本次启动的日期
			long l = startDate.getTime();
			// Writes the launch time as 8 bytes, least significant first; loadOptions rebuilds it
			// from byte 27 down to 20.
			for (int i = 0; i < 8; i++) {
				int v = (int) (l & 0xff);
				if (v > 128)
					v -= 256;
				record[20 + i] = (byte) v;
				l >>= 8;
			}

			record[28] = (byte) exampleOn;
			record[29] = (byte) backlightOn;
			// Two-byte values use writeShortAt (low byte first), so each must fit in 0-65535 to
			// survive the round trip through readShortAt.
			writeShortAt(record, 30, studyTotal);
			writeShortAt(record, 32, levelCounts[0]);
			writeShortAt(record, 34, levelCounts[1]);
			writeShortAt(record, 36, levelCounts[2]);
			writeShortAt(record, 38, levelCounts[3]);
			writeShortAt(record, 40, levelCounts[4]);
			writeShortAt(record, 42, levelCounts[5]);
			record[44] = (byte) fontStyle;
			// historyMax is kept in one byte; loadOptions raises anything below 10 to 10.
			record[45] = (byte) historyMax;
			// scrollIndex is written byte by byte, in the same low-then-high order readShortAt
			// uses.
			record[46] = (byte) scrollIndex;
			record[47] = (byte) (scrollIndex >> 8);
			writeShortAt(record, 48, currentWord);
			writeShortAt(record, 50, wordsPerGroup);
			writeShortAt(record, 52, pageCount);
			writeShortAt(record, 54, wordPos);
			// Bytes 56 and 57 are not written and stay zero.
			writeShortAt(record, 58, dueCount);
			writeShortAt(record, 60, 0);
			writeShortAt(record, 62, lastWordIdx);
			try {
				// setRecord throws InvalidRecordIDException when the record does not exist yet.
				// The fallback addRecord then creates it, and on an empty store RMS assigns ids 1,
				// 2, 3 in order of addition.
				recordStore.setRecord(1, record, 0, record.length);
			} catch (final InvalidRecordIDException ex) {
				try {
					recordStore.addRecord(record, 0, record.length);
				} catch (final RecordStoreException ex2) {
					showAlert("Could not add options record");
				}
			} catch (final RecordStoreException ex) {
				showAlert("不能保存数据");
			}
		}
		if (recordStore != null) {
			// 统计所有本次学习的数据
			final int cb = (DictSearcher.entryCountOf(wordList) + 7) / 8;
			// Counts flagged words whose byte is not exactly 0x05 (level 5 with no day count or
			// due mark); each needs a 4-byte entry after the bitmap.
			int m = 0;
			for (int i = 0; i < DictSearcher.entryCountOf(wordList); i++) {
				final byte v = wordFlags[i];
				if (v != 0) {
					// A byte of exactly 0x05 is stored as one bit instead of an entry.
					if (v != 0x05) {
						m++;
					}
				}
			}
			// Layout: a bitmap of (entries + 7) / 8 bytes, one bit per word set when the byte is
			// 0x05, then 4-byte entries of index (low, high), flag byte and a zero.
			final byte[] record = new byte[cb + (m << 2)];
			int p = 0;
			int k = 0;
			// d is where the next 4-byte entry goes. With 20 words the bitmap is 3 bytes, and a
			// word 12 with flag 0x0A writes 12, 0, 0x0A, 0 at offsets 3-6.
			int d = cb;
			for (int i = 0; i < DictSearcher.entryCountOf(wordList); i++) {
				if (wordFlags[i] != 0) {
					// Word i goes to bit k of byte p, so word 9 with 0x05 sets bit 1 of byte 1.
					if (wordFlags[i] == 0x05) {
						record[p] |= (1 << k);
					} else {
						writeShortAt(record, d, i);
						record[d + 2] = wordFlags[i];
						record[d + 3] = 0;
						d += 4;
					}
				}
				// Moves to the next bitmap byte after eight words.
				k++;
				if (k > 7) {
					k = 0;
					p++;
				}
			}
			try {
				// d now equals the full array length, since every entry slot counted above has
				// been filled.
				recordStore.setRecord(2, record, 0, d);
			} catch (final InvalidRecordIDException ex) {
				try {
					recordStore.addRecord(record, 0, record.length);
				} catch (final RecordStoreException ex2) {
					showAlert("不能添加数据记录");
				}
			} catch (final RecordStoreException ex) {
				showAlert("不能保存数据");
			}
			// 保存查询记录
			final ByteArrayOutputStream s = new ByteArrayOutputStream();
			// Record 3 is written as UTF basePath, then a short count, then each history string as
			// UTF, the exact order loadSearchHistory reads.
			final DataOutputStream dos = new DataOutputStream(s);
			try {
				// Saving basePath here lets a directory chosen in settings replace the default on
				// the next launch.
				dos.writeUTF(basePath);
				dos.writeShort(historySize);
				for (int i = 0; i < historySize; i++) {
					dos.writeUTF(historyItems[i]);
				}
				dos.flush();
				dos.close();
			} catch (final Exception ex) {
				logException(ex);
			}
			final byte[] out = s.toByteArray();
			try {
				recordStore.setRecord(3, out, 0, out.length);
			} catch (final InvalidRecordIDException ex) {
				try {
					recordStore.addRecord(out, 0, out.length);
				} catch (final RecordStoreException ex2) {
					showAlert("不能添加搜索记录");
				}
			} catch (final RecordStoreException ex) {
				showAlert("不能保存数据");
			}
		}
		// Closed last, after all three records are written; recordStore is cleared only if the
		// close succeeds.
		if (recordStore != null) {
			try {
				recordStore.closeRecordStore();
				recordStore = null;
			} catch (final RecordStoreException ex) {
				showAlert("不能关闭数据库");
			}
		}
	}

	/**
	 * 开启背光长亮
	 */
	private void flashBacklight() {
		// 36,000,000 ms is ten hours, which keeps the backlight lit for the whole session.
		display.flashBacklight(36000000);
	}

	/**
	 * 切换字体大小
	 * 
	 * @param fontIdx
	 *            int
	 */
	private static void layoutForFont(int fontIdx) {
		// Sets the font on the offscreen graphics and derives every layout value from its height
		// and the screen size, so any font change must call this and then rebuild the lists.
		switch (fontIdx) {
		case 0:
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
			break;
		case 1:
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
			break;
		default:
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			break;
		}
		font = graphics.getFont();
		// Rows are at least 16 pixels tall even when the platform font is shorter.
		final int minimumFontHeight = 16;
		final int deviceFontHeight = font.getHeight();
		if (deviceFontHeight < minimumFontHeight) {
			fontHeight = minimumFontHeight;
		} else {
			fontHeight = deviceFontHeight;
		}
		listTop = 0;
		listLeft = 0;
		listWidth = screenWidth;
		listX = 0;
		rightX = screenWidth;
		// Small-screen layout applies only when the screen is 128 pixels tall or less and the row
		// height is 20 or more.
		if ((screenHeight > 128) || (fontHeight < 20)) {
			smallScreen = 0;
		} else {
			smallScreen = 1;
		}
		if (smallScreen == 0) {
			titleHeight = fontHeight + 2;
			footerHeight = fontHeight + 2;
			contentHeight = screenHeight - titleHeight;
		} else {
			// On small screens one pixel is taken from the row height and title and footer get no
			// 2-pixel padding.
			--fontHeight;
			titleHeight = fontHeight;
			footerHeight = fontHeight;
		}
		// Example with a 176x208 screen and a 14-pixel font: fontHeight 16, title and footer 18,
		// bottomY 190, contentHeight 172, contentWidth 174, centerX 87, centerY 86.
		bottomY = screenHeight - footerHeight;
		marginX = 2;
		marginY = titleHeight;
		contentWidth = screenWidth - marginX;
		contentHeight = screenHeight - titleHeight - footerHeight;

		// The centre values are relative to the content area, not to the whole screen.
		centerX = contentWidth >> 1;
		centerY = contentHeight >> 1;
		lineHeight = fontHeight;
	}

	/**
	 * 检测平台是否有不同的字体大小
	 */
	private static boolean hasDistinctFontSizes() {
		// Compares the pixel heights of the three system sizes; it returns true as soon as any two
		// differ.
		final int hl = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE).getHeight();
		final int hm = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight();
		final int hs = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
		if ((hl != hm) || (hm != hs))
			return true;
		return false;
	}

	/**
	 * Only handles commands from editBox; all canvas input goes elsewhere.
	 */
	public void commandAction(final Command c, final Displayable d) {
		c.getLabel();
		if (d == editBox) {
			if (c == okCmd) {
				final String w = editBox.getString();
				// For a new note, an empty list just gets the text; otherwise it is placed right
				// after the current note and becomes current. With notes [a, b, c] and index 1,
				// the text goes to position 2 and the index becomes 2.
				if (editMode == 'U') {
					currentMenu.setText(editIdx, w);
				} else if (editMode == 'E') {
					userWords.setElementAt(w, userWordIdx);
				} else {
					if (userWords.size() == 0) {
						userWords.addElement(w);
					} else if (userWordIdx + 1 == userWords.size()) {
						userWords.addElement(w);
						userWordIdx++;
					} else {
						userWords.insertElementAt(w, userWordIdx + 1);
						userWordIdx++;
					}
				}
				display.setCurrent(canvas);
				// The canvas goes back to full-screen mode after the system TextBox, and is
				// redrawn before it repaints.
				canvas.setFullScreenMode(true);
				canvas.redraw();
				canvas.repaint();
			} else if (c == cancelCmd) {
				display.setCurrent(canvas);
				canvas.setFullScreenMode(true);
				canvas.redraw();
				canvas.repaint();
			}
		}
	}

	/**
	 * 填充列表页
	 * 
	 * @param position
	 *            int
	 */
	private void fillListPage(final int position) {
		// Row i shows entry position+i. With 3 rows, 10 entries and position 8, the rows hold 8, 9
		// and an empty row with value -1.
		for (int i = 0; i < inputList.getItemCount(); i++) {
			final int index = position + i;
			if (index < DictSearcher.entryCountOf(listData)) {
				DictSearcher.decodeKeyOf(listData, index);
				inputList.setItem(i, index, listData.getText());
			} else {
				// Rows beyond the last entry get value -1, which inputScrollDown and the value
				// readers will see.
				inputList.setItem(i, -1, "");
			}
		}
		// The data source is moved to the page's first entry, and the first row is selected.
		listData.setPosition(position);
		inputList.setCursor(0);
	}

	/**
	 * Builds a new query screen: heading, input field, then if there is history a heading, one
	 * radio per past query and a clear button.
	 */
	public final void showQueryScreen() {
		queryMenu = null;
		queryMenu = new ItemList("词典", graphics, marginX, marginY, contentWidth, contentHeight, fontHeight, fontStyle,
				0);
		queryMenu.addLabel("输入查询单词");
		// The input field always lands at index 1, which setCursor(1) below focuses.
		queryIdx = queryMenu.getItemCount();
		queryMenu.addField("");
		if (historySize > 0) {
			queryMenu.addLabel("最近查询单词");
			historyIdx = queryMenu.getItemCount();
			for (int i = 0; i < historySize; i++) {
				queryMenu.addRadio(historyItems[i]);
			}
			// The clear button comes after the history radios; it and historyIdx exist only when
			// history is present.
			lastQueryIdx = queryMenu.getItemCount();
			queryMenu.addButton("清除历史查询");
		}
		queryMenu.setCaptions(backLabel, searchLabel);
		queryMenu.setCursor(1);
		currentMenu = queryMenu;
		canvas.redraw();
		canvas.repaint();
	}

	/**
	 * Counts words by day count and by familiarity level and shows the totals as checkboxes.
	 */
	public final void showReviewScreen() {
		reviewMenu = null;
		reviewMenu = new ItemList("选择复习", graphics, marginX, marginY, contentWidth, contentHeight, fontHeight,
				fontStyle, 0);
		reviewMenu.addLabel("根据遗忘曲线复习");
		dayFilterIdx = reviewMenu.getItemCount();
		// All 16 buckets are cleared first, since the histogram is kept between calls.
		for (int i = 0; i < 16; i++) {
			levelHist[i] = 0;
		}
		for (int i = 0; i < wordFlags.length; i++) {
			// The & 0x0f keeps bits 3-6 even when the due bit makes the byte negative; for example
			// 0x19 gives day count 3.
			final int level = (wordFlags[i] >> 3) & 0x0f;
			if (level != 0)
				levelHist[level]++;
		}
		Calendar.getInstance();
		startDate.getTime();
		// 设置分类
		int x = 0;
		// Day counts 2 to 14 are summed into one total; count 1 and count 15 get their own
		// checkboxes, and count 0 is not shown.
		for (int i = 2; i < 15; i++) {
			x += levelHist[i];
		}
		reviewMenu.addCheck("最近新学的词(" + levelHist[1] + ")");
		reviewMenu.addCheck("已到时间的词(" + x + ")");
		reviewMenu.addCheck("总记不住的词(" + levelHist[15] + ")");
		reviewMenu.addLabel("选择熟悉程度复习");
		levelFilterIdx = reviewMenu.getItemCount();
		// Level totals here cover all words, not just the current group, because countLevels
		// ignores groupMask.
		countLevels();
		reviewMenu.addCheck("1级初学的词(" + levelCountsCopy[1] + ")");
		reviewMenu.addCheck("2级见过的词(" + levelCountsCopy[2] + ")");
		reviewMenu.addCheck("3级模糊的词(" + levelCountsCopy[3] + ")");
		reviewMenu.addCheck("4级认识的词(" + levelCountsCopy[4] + ")");
		reviewMenu.addCheck("5级掌握的词(" + levelCountsCopy[5] + ")");
		reviewMenu.setCaptions(cancelLabel, okLabel);
		reviewMenu.setCursor(1);
		currentMenu = reviewMenu;
		canvas.redraw();
		canvas.repaint();
	}

	/**
	 * 从文件中载入学习记录
	 */
	public final void loadRecordFile() {
		// Reads the study flags from rec_new.dat in basePath, over the current wordFlags. A
		// missing file leaves them as they are.
		FileConnection fc = null;
		InputStream is = null;
		try {
			fc = (FileConnection) Connector.open(basePath + "rec_new.dat");
			if (fc.exists()) {
				is = fc.openInputStream();
				final int size = wordList.getEntryCount();
				// Reads at most one byte per dictionary entry into wordFlags from the start of the
				// file, however many reads that takes.
				int done = 0, got;
				while (done < size && (got = is.read(wordFlags, done, size - done)) > 0)
					done += got;
			}
		} catch (Exception ex) {
			logException(ex);
		}
		try {
			if (is != null)
				is.close();
			if (fc != null)
				fc.close();
		} catch (Exception ex) {
			logException(ex);
		}
	}

	/**
	 * 将学习记录保存到文件
	 */
	public final void saveRecordFile() {
		// Writes the study flags to rec_old.dat in basePath, creating the file first if needed.
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(basePath + "rec_old.dat");
			if (!fc.exists()) {
				fc.create();
			}
			// Writing starts at offset 0, so one byte per entry is written from the start of the
			// file.
			final OutputStream os = fc.openOutputStream(0L);
			final int size = wordList.getEntryCount();
			os.write(wordFlags, 0, size);
			os.close();
		} catch (Exception ex) {
			logException(ex);
		}
		try {
			if (fc != null)
				fc.close();
		} catch (Exception ex) {
			logException(ex);
		}

	}

	/**
	 * 手动写短整数
	 * 
	 * @param dat
	 *            byte[]
	 * @param i
	 *            int
	 * @param s
	 *            int
	 */
	private static void writeShortAt(byte[] dat, int i, int s) {
		// Stores s low byte first: s = 0x1234 puts 0x34 at i and 0x12 at i+1.
		int v = s & 0xff;
		if (v > 128) {
			v -= 256;
		}
		dat[i++] = (byte) v;
		v = (s >> 8) & 0xff;
		if (v > 128) {
			v -= 256;
		}
		dat[i] = (byte) v;
	}

	/**
	 * 读取短整数
	 * 
	 * @param dat
	 *            byte[]
	 * @param i
	 *            int
	 * @return int
	 */
	private static int readShortAt(byte[] dat, int i) {
		// Reverses writeShortAt: bytes 0x34 then 0x12 give 0x1234 = 4660. Signed bytes are first
		// lifted to 0-255, so the result is always 0-65535.
		int lo = dat[i++];
		if (lo < 0)
			lo += 256;
		int hi = dat[i];
		if (hi < 0)
			hi += 256;
		return (hi << 8) | lo;
	}

	/**
	 * Restores settings from record 1 only if it is exactly 64 bytes; a record of any other size
	 * leaves every field as it was.
	 */
	private void loadOptions() {
		if (recordStore == null) {
			logMessage("NULL!!");
			return;
		}
		try {
			byte[] record = recordStore.getRecord(1);
			// Single-byte fields are read as signed bytes, so a stored value above 127 comes back
			// negative.
			if (record.length == 64) {
				versionByte = record[0];
				recordVersion = record[1];
				dictGroupCode = record[8];
				// The mask is derived right after the group code, since recountWords and
				// buildWordIndex depend on it.
				groupMask = groupMask();
				fontSize = record[9];
				memorizeLookUp = record[10];
				memorizeSpeed = record[11];
				memorizeOrder = record[12];
				pronounceOn = record[13];
				// Unpacks the four audio switches from byte 14 in the bit order destroyApp used.
				autoReadWord = record[14] & 0x01;
				autoReadExplain = (record[14] >> 1) & 0x01;
				autoSpell = (record[14] >> 2) & 0x01;
				soundEffects = (record[14] >> 3) & 0x01;
				reviewLookUp = record[16];
				reviewSpeed = record[17];
				reviewOrder = record[18];

				// Records older than version 4 have no value at byte 19.
				if (versionByte < 4)
					volume = 100;
				else
					volume = record[19];

				// 读取上次启动的日期
				long l = 0;
				// Rebuilds the 64-bit time from the most significant byte (27) down to the least
				// (20).
				for (int i = 7; i >= 0; i--) {
					int v = record[i + 20];
					if (v < 0)
						v += 256;
					l = (l << 8) | v;
				}
				lastStudyDate = new Date(l);
				exampleOn = record[28];
				backlightOn = record[29];
				studyTotal = readShortAt(record, 30);
				levelCounts[0] = readShortAt(record, 32);
				levelCounts[1] = readShortAt(record, 34);
				levelCounts[2] = readShortAt(record, 36);
				levelCounts[3] = readShortAt(record, 38);
				levelCounts[4] = readShortAt(record, 40);
				levelCounts[5] = readShortAt(record, 42);
				wordTotal = 0;
				for (int i = 0; i < 6; i++) {
					wordTotal += levelCounts[i];
				}
				// Saved two-byte values come back in the range 0-65535.
				scrollIndex = readShortAt(record, 46);
				currentWord = readShortAt(record, 48);
				fontStyle = record[44];
				historyMax = record[45];
				// Any stored capacity below 10, including a negative byte, becomes 10.
				if (historyMax < 10)
					historyMax = 10;
				wordsPerGroup = readShortAt(record, 50);
				pageCount = readShortAt(record, 52);
				wordPos = readShortAt(record, 54);
				dueCount = readShortAt(record, 58);
				lastWordIdx = readShortAt(record, 62);
			}
		} catch (final RecordStoreException e) {
			// Reached when record 1 cannot be read, for example on the first run; the defaults
			// include group 1 and 100 words per group.
			dictGroupCode = 1;
			groupMask = groupMask();
			wordsPerGroup = 100;
			memorizeLookUp = 0;
			memorizeSpeed = 2;
			memorizeOrder = 0;
			reviewLookUp = 0;
			reviewSpeed = 2;
			reviewOrder = 0;
			fontSize = 0;
			pronounceOn = 1;
			autoReadWord = 1;
			autoReadExplain = 1;
			autoSpell = 0;
			soundEffects = 1;
			volume = 100;
			exampleOn = 1;
			backlightOn = 0;
			scrollIndex = 0;
			lastStudyDate = new Date(startDate.getTime());
			studyTotal = 0;
			for (int i = 0; i < 6; i++) {
				levelCounts[i] = 0;
			}
			currentWord = 0;
			fontStyle = 0;
			historyMax = 10;
			dueCount = 0;
		}
	}

	/**
	 * 载入学习记录和查询历史
	 */
	private void loadSearchHistory() {
		// The arrays are allocated before the store check so review code can use them even when
		// nothing was loaded.
		levelHist = new int[16];
		dayFilter = new boolean[16];
		levelFilter = new boolean[6];
		// Marks day counts 1, 2, 4, 8 and 15 as due; applyDecay adds more marks after several days
		// away.
		dueBuckets = new int[] { 0, 1, 1, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1 };
		// Sized from historyMax, so loadOptions must have run already.
		historyItems = new String[historyMax];
		if (recordStore == null)
			return;
		// 读取掩码
		try {
			final byte[] record = recordStore.getRecord(2);
			// Format 0 is a straight copy of one byte per word, used only when the length matches
			// the dictionary.
			if (recordVersion == 0) {
				if (record.length == wordList.getEntryCount()) {
					for (int i = 0; i < record.length; i++) {
						wordFlags[i] = record[i];
					}
				}
			} else if (recordVersion >= 1) {
				// Format 1 and above: each set bit in the bitmap marks a word as 0x05. For example
				// a first byte 0x05 marks words 0 and 2.
				final int cb = (DictSearcher.entryCountOf(wordList) + 7) / 8;
				int p = 0;
				for (int i = 0; i < cb; i++) {
					// The byte is read unsigned so bit 7 tests correctly when it is set.
					final int v = unsignedByte(record[i]);
					if (v != 0) {
						int m = 1;
						for (int k = 0; k < 8; k++) {
							if ((v & m) != 0)
								wordFlags[p + k] = 0x05;
							m <<= 1;
						}
					}
					p += 8;
				}
				// The 4-byte entries after the bitmap carry the index (two bytes) and the flag
				// byte of every other studied word.
				for (int i = cb; i < record.length; i += 4) {
					int index = readShortAt(record, i);
					wordFlags[index] = record[i + 2];
				}
			}
		} catch (final RecordStoreException ex) {
		}
		// Format 0 has no history record, so the list starts empty.
		if (recordVersion == 0) {
			historySize = 0;
			return;
		}
		try {
			final byte[] record = recordStore.getRecord(3);
			final ByteArrayInputStream s = new ByteArrayInputStream(record);
			final DataInputStream dis = new DataInputStream(s);
			// The stored directory replaces the default basePath.
			basePath = dis.readUTF();
			historySize = dis.readShort();
			// A count outside 0 to historyMax is treated as broken and the list is emptied.
			if ((historySize < 0) || (historySize > historyMax)) {
				historySize = 0;
				return;
			}
			for (int i = 0; i < historySize; i++) {
				historyItems[i] = dis.readUTF();
			}
		} catch (final Exception ex) {
			historySize = 0;
			return;
		}
	}

	/**
	 * Maps group code 0 to 0x7f (all seven group bits) and codes 1-7 to one bit each, 1 << (code -
	 * 1); code 3 gives 0x04. Any other code gives 0, which matches no word.
	 */
	static int groupMask() {
		if (dictGroupCode == 0)
			return 0x7f;
		else if (dictGroupCode == 1)
			return 0x01;
		else if (dictGroupCode == 2)
			return 0x02;
		else if (dictGroupCode == 3)
			return 0x04;
		else if (dictGroupCode == 4)
			return 0x08;
		else if (dictGroupCode == 5)
			return 0x10;
		else if (dictGroupCode == 6)
			return 0x20;
		else if (dictGroupCode == 7)
			return 0x40;
		else
			return 0x00;
	}

	/**
	 * Only words whose group bits overlap groupMask are counted. Unstudied words and flags with
	 * low bits 6 or 7 count as level 0.
	 */
	final void recountWords() {
		for (int i = 0; i < 6; i++)
			levelCounts[i] = 0;
		studyTotal = 0;
		// 各级分组
		for (int i = 0; i < wordFlags.length; i++) {
			// Runs over wordFlags.length, which equals the dictionary entry count, so every
			// rawData entry is checked.
			final int mask = wordList.data.rawData[i];
			if ((groupMask & mask) != 0) {
				// 统计各级单词
				switch (wordFlags[i] & 0x07) {
				// Each level adds twice its number to studyTotal: a level-3 word adds 6.
				case 0x01:
					levelCounts[1]++;
					studyTotal += 2;
					break;
				case 0x02:
					levelCounts[2]++;
					studyTotal += 4;
					break;
				case 0x03:
					levelCounts[3]++;
					studyTotal += 6;
					break;
				case 0x04:
					levelCounts[4]++;
					studyTotal += 8;
					break;
				case 0x05:
					levelCounts[5]++;
					studyTotal += 10;
					break;
				default:
					levelCounts[0]++;
				}
			}
		}
		wordTotal = 0;
		for (int i = 0; i < 6; i++) {
			wordTotal += levelCounts[i];
		}
		// Rounds up: 250 words at 100 per group gives 3 pages. wordsPerGroup must be nonzero here.
		pageCount = (wordTotal + wordsPerGroup - 1) / wordsPerGroup;
	}

	/**
	 * 统计所有
	 */
	private void countLevels() {
		// Same level count as recountWords but over every word, regardless of group, and without
		// touching studyTotal.
		for (int i = 0; i < 6; i++)
			levelCountsCopy[i] = 0;
		for (int i = 0; i < wordFlags.length; i++) {
			switch (wordFlags[i] & 0x07) {
			case 0x01:
				levelCountsCopy[1]++;
				break;
			case 0x02:
				levelCountsCopy[2]++;
				break;
			case 0x03:
				levelCountsCopy[3]++;
				break;
			case 0x04:
				levelCountsCopy[4]++;
				break;
			case 0x05:
				levelCountsCopy[5]++;
				break;
			default:
				levelCountsCopy[0]++;
			}
		}
	}

	/**
	 * Groups are numbered from 1: group 2 at 100 words per group starts at wordPos 100. The word
	 * is then decoded so it can be shown.
	 */
	final void jumpToGroup(final int group) {
		wordPos = (group - 1) * wordsPerGroup;
		currentWord = wordIndexes[wordPos];
		wordList.setPosition(currentWord);
		DictSearcher.decodeEntryOf(wordList, currentWord);
	}

	/**
	 * Lists, in dictionary order, the entries whose group bits overlap groupMask. The array is
	 * sized by wordTotal, so recountWords must have just run with the same mask.
	 */
	final short[] buildWordIndex() {
		final short[] wi = new short[wordTotal];
		int p = 0;
		for (int i = 0; i < DictSearcher.entryCountOf(wordList); i++) {
			final int mask = wordList.data.rawData[i];
			if ((groupMask & mask) != 0) {
				// Indexes are stored as short, so they hold entry numbers up to 32767.
				wi[p++] = (short) i;
			}
		}
		return wi;
	}

	/**
	 * 根据距上次启动的天数更新遗忘曲线级别
	 */
	private void applyDecay() {
		// Ages the day count of every word at levels 1 to 4 by the whole days since the last
		// launch, then marks as due the words whose new count has a marked bucket.
		Calendar c = Calendar.getInstance();
		c.setTime(startDate);
		final int startYear = c.get(Calendar.YEAR);
		final int startMonth = c.get(Calendar.MONTH);
		final int startDay = c.get(Calendar.DAY_OF_MONTH);
		c = Calendar.getInstance();
		c.setTime(lastStudyDate);
		final int lastYear = c.get(Calendar.YEAR);
		final int lastMonth = c.get(Calendar.MONTH);
		final int lastDay = c.get(Calendar.DAY_OF_MONTH);
		// 按1天为长度
		final int dayDiff = (int) ((startDate.getTime() / 86400000L) - (lastStudyDate.getTime() / 86400000L));
		// A launch on the same day or earlier changes nothing.
		if (dayDiff <= 0)
			return; // 无需衰减
		// 有间隔, 按分级填充
		if (dayDiff > 1) {
			// After more than one day away, each marked bucket i also marks the buckets up to i +
			// dayDiff - 1, at most 15. With dayDiff 3 and bucket 2 marked, buckets 3 and 4 are
			// raised.
			for (int i = 14; i >= 1; i--) {
				if (dueBuckets[i] == 0)
					continue;
				// A target above 15 is set to 16 so the marking loop stops at bucket 15.
				int desDay = i + dayDiff;
				if (desDay > 15) {
					desDay = 16;
				}
				for (int k = i + 1; k < desDay; k++) {
					dueBuckets[k]++;
				}
			}
		}
		for (int i = 0; i < wordFlags.length; i++) {
			final int mask = (wordFlags[i]) & 0x07;
			if ((mask != 0) && (mask < 5)) {
				int level = (wordFlags[i] >> 3) & 0x0f;
				// Counts 0 and 15 stay as they are; others move forward and stop at 15, so count
				// 12 after 5 days becomes 15.
				if ((level != 0) && (level != 15)) {
					if ((level + dayDiff) < 15)
						level += dayDiff;
					else
						level = 15;
				}
				// 0x87 keeps the due bit and the level bits and clears the old day count before
				// the new one is put in.
				wordFlags[i] &= 0x87; // 清除过去的日期
				wordFlags[i] |= (level << 3);
				// 确定是否需要复习
				if ((wordFlags[i] > 0) && (dueBuckets[level] != 0)) {
					// Only positive bytes are counted: a byte already marked due is negative and
					// is skipped, and so is a zero byte.
					wordFlags[i] |= 0x80;
					dueCount++;
				}
			}
		}
	}

	/**
	 * 收集要复习的单词
	 */
	final void rebuildReviewList() {
		// Marks as due every word whose day count is flagged in dayFilter or whose level is
		// flagged in levelFilter, and clears the mark from all others.
		int first = -1;
		dueCount = 0;
		for (int i = 0; i < wordFlags.length; i++) {
			final int day = (wordFlags[i] >> 3) & 0x0f;
			final int mask = wordFlags[i] & 0x07;
			// A word with neither flag loses its due bit; the test reads it through the sign of
			// the byte.
			if (!dayFilter[day] && !levelFilter[mask]) {
				if (wordFlags[i] < 0)
					wordFlags[i] &= 0x7f;
			} else {
				// Only bytes without the due bit get it set, but every matching word is counted in
				// dueCount.
				if (wordFlags[i] > 0)
					wordFlags[i] |= 0x80;
				dueCount++;
				if (first < 0)
					first = i;
			}
		}
		// The first matching word becomes the review start and is decoded and drawn; with no match
		// the previous start is kept.
		if (first >= 0) {
			lastWordIdx = first;
			wordList.setPosition(lastWordIdx);
			DictSearcher.decodeEntryOf(wordList, lastWordIdx);
			canvas.drawWordLines();
			canvas.redraw();
		}
	}

	/**
	 * Each call creates a new Timer, so the caller must cancel the old one first or two will run.
	 */
	final void startBlinkTimer() {
		caretVisible = true;
		timer = new Timer();
		blinkTask = new ScheduledTask(this, 3, 0);
		// First run after 500 ms, then every 500 ms.
		timer.schedule(blinkTask, 500, 500); // per 500ms
	}

	static void logMessage(final String msg) {
		// Messages are appended to logBuffer as well as printed, so the buffer keeps growing for
		// the whole session.
		logBuffer += msg + "\n";
		System.out.println(msg);
	}

	static void logException(final Exception ex) {
		logMessage(" *" + ex.toString());
	}

	static void sleepFor(final int ms) {
		try {
			Thread.sleep(ms);
		} catch (final InterruptedException ex) {
		}
	}

	private void showAlert(final String message) {
		// Showing an Alert returns to the previous screen when its 3000 ms timeout ends.
		errorAlert.setString(message);
		display.setCurrent(errorAlert);
	}

	/**
	 * 读取无符号字节
	 * 
	 * @param i
	 *            byte
	 * @return int
	 */
	static int unsignedByte(final byte i) {
		// Lifts a signed byte to 0-255: -1 becomes 255.
		if (i >= 0)
			return i;
		else
			return (256 + i);
	}

	/**
	 * 读取字节为正
	 * 
	 * @param i
	 *            int
	 * @return int
	 */
	private static int unsignedInt(final int i) {
		// Used on InputStream.read results, so a -1 end-of-stream value also becomes 255.
		if (i >= 0)
			return i;
		else
			return (256 + i);
	}

	/**
	 * 读取32位整数
	 * 
	 * @param is
	 *            InputStream
	 * @return int
	 */
	static int readInt32(final InputStream is) {
		// Reads four bytes, least significant first: 01 02 00 00 gives 513. Any exception gives 0.
		try {
			final int i0 = unsignedInt(is.read());
			final int i1 = unsignedInt(is.read());
			final int i2 = unsignedInt(is.read());
			final int i3 = unsignedInt(is.read());
			final int r = i0 | (i1 << 8) | (i2 << 16) | (i3 << 24);
			return r;
		} catch (final Exception ex) {
			logMessage(ex.toString());
			return 0;
		}
	}

	/**
	 * 读取16位整数
	 * 
	 * @param is
	 *            InputStream
	 * @return int
	 */
	static int readInt16(final InputStream is) {
		// Two bytes, least significant first: 2C 01 gives 300. Any exception gives 0.
		try {
			final int i0 = unsignedInt(is.read());
			final int i1 = unsignedInt(is.read());
			final int r = i0 | (i1 << 8);
			return r;
		} catch (final Exception ex) {
			logMessage(ex.toString());
			return 0;
		}
	}

	/**
	 * 从字节数组中读取32位整数
	 * 
	 * @param dat
	 *            byte[]
	 * @param p
	 *            int
	 * @return int
	 */
	static int readIntAt(final byte[] dat, int p) {
		// Reads the same little-endian layout as readInt32, but from an array at offset p; p must
		// leave room for four bytes.
		int i0 = unsignedByte(dat[p++]);
		int i1 = unsignedByte(dat[p++]);
		int i2 = unsignedByte(dat[p++]);
		int i3 = unsignedByte(dat[p]);
		final int r = i0 | (i1 << 8) | (i2 << 16) | (i3 << 24);
		return r;
	}

	/**
	 * Two little-endian bytes from the array, result 0-65535.
	 */
	static int readUnsignedShort(final byte[] dat, int p) {
		int i0 = unsignedByte(dat[p++]);
		int i1 = unsignedByte(dat[p]);
		final int r = i0 | (i1 << 8);
		return r;
	}

	static boolean isFullScreen() {
		return fullScreen;
	}

	static Command getOkCommand() {
		return backCmd;
	}

	/**
	 * 获取当前屏显状态
	 * 
	 * @return int
	 */
	static int getMode() {
		return appState;
	}

	static int getClockHour() {
		return clockHour;
	}

	static int getClockMinute() {
		return clockMinute;
	}

	/**
	 * Returns the constant 0 rather than the listX field; getStatusBarX and getStatusBarY do the same.
	 */
	static int getBottomBarX() {
		return 0;
	}

	static int getBottomBarY() {
		return bottomY;
	}

	static int getBottomBarWidth() {
		return rightX;
	}

	static int getBottomBarHeight() {
		return footerHeight;
	}

	static Image getScreenBuffer() {
		return offscreenImage;
	}

	static boolean isMenuShown() {
		return menuShown;
	}

	static boolean setMenuShown(boolean menuShown) {
		MemoDictMIDlet.menuShown = menuShown;
		return menuShown;
	}

	static ItemList setMenu(ItemList shownMenu) {
		MemoDictMIDlet.shownMenu = shownMenu;
		return shownMenu;
	}

	static int getMemorizeLookUp() {
		return memorizeLookUp;
	}

	static int getReviewLookUp() {
		return reviewLookUp;
	}

	static MemoDictCanvas getCanvas(MemoDictMIDlet m) {
		return m.canvas;
	}

	static ItemList getCurrentList() {
		return currentMenu;
	}

	static ItemList getMainList() {
		return mainMenu;
	}

	static ItemList getOptionList() {
		return settingsMenu;
	}

	static int setMode(int appState) {
		MemoDictMIDlet.appState = appState;
		return appState;
	}

	static ItemList setCurrentList(ItemList currentMenu) {
		MemoDictMIDlet.currentMenu = currentMenu;
		return currentMenu;
	}

	static ItemList getSearchList(MemoDictMIDlet m) {
		return m.queryMenu;
	}

	static ItemList getDictSettingList() {
		return dictMenu;
	}

	static ItemList getSpeedList() {
		return browseSettingsMenu;
	}

	static ItemList getGroupList() {
		return groupList;
	}

	static ItemList getFilterList() {
		return reviewMenu;
	}

	static ItemList getDirectoryList() {
		return browseMenuCurrent;
	}

	static int getDirectoryPurpose() {
		return directoryPurpose;
	}

	static ItemList getBrowseMenu() {
		return menuStudy;
	}

	static ItemList getMemorizeMenu() {
		return menuReview;
	}

	static ItemList getReviewMenu() {
		return menuSettings;
	}

	static ItemList getNoteMenu() {
		return menuOptions;
	}

	static ItemList getHelpMenu() {
		return menuHelp;
	}

	static ItemList getMainMenu() {
		return menuMain;
	}

	static ItemList getHelpList() {
		return helpMenu;
	}

	static ItemList getStatList() {
		return statList;
	}

	static int getLookUpItem() {
		return browseIdx;
	}

	static int setMemorizeLookUp(int memorizeLookUp) {
		MemoDictMIDlet.memorizeLookUp = memorizeLookUp;
		return memorizeLookUp;
	}

	static int setReviewLookUp(int reviewLookUp) {
		MemoDictMIDlet.reviewLookUp = reviewLookUp;
		return reviewLookUp;
	}

	static int getSpeedItem() {
		return speedIdx;
	}

	static int setMemorizeSpeed(int memorizeSpeed) {
		MemoDictMIDlet.memorizeSpeed = memorizeSpeed;
		return memorizeSpeed;
	}

	static int setReviewSpeed(int reviewSpeed) {
		MemoDictMIDlet.reviewSpeed = reviewSpeed;
		return reviewSpeed;
	}

	static int getOrderItem() {
		return orderIdx;
	}

	static int setPromptSide(int promptSide) {
		MemoDictMIDlet.promptSide = promptSide;
		return promptSide;
	}

	static int setMemorizeOrder(int memorizeOrder) {
		MemoDictMIDlet.memorizeOrder = memorizeOrder;
		return memorizeOrder;
	}

	static int setReviewOrder(int reviewOrder) {
		MemoDictMIDlet.reviewOrder = reviewOrder;
		return reviewOrder;
	}

	static int getDictItem() {
		return dictChoiceIdx;
	}

	static int getDictNumber() {
		return dictGroupCode;
	}

	static int setDictNumber(int dictGroupCode) {
		MemoDictMIDlet.dictGroupCode = dictGroupCode;
		return dictGroupCode;
	}

	static int setGroupMask(int groupMask) {
		MemoDictMIDlet.groupMask = groupMask;
		return groupMask;
	}

	static int getGroupSizeItem() {
		return perGroupIdx;
	}

	static int getGroupSize() {
		return wordsPerGroup;
	}

	static int setGroupSize(int wordsPerGroup) {
		MemoDictMIDlet.wordsPerGroup = wordsPerGroup;
		return wordsPerGroup;
	}

	static short[] setWordOrder(short[] wordIndexes) {
		MemoDictMIDlet.wordIndexes = wordIndexes;
		return wordIndexes;
	}

	static int setWordPosition(int wordPos) {
		MemoDictMIDlet.wordPos = wordPos;
		return wordPos;
	}

	static int setCurrentWord(int currentWord) {
		MemoDictMIDlet.currentWord = currentWord;
		return currentWord;
	}

	static short[] getWordOrder() {
		return wordIndexes;
	}

	static int getWordPosition() {
		return wordPos;
	}

	static int getCurrentWord() {
		return currentWord;
	}

	static DictSearcher getWordSearcher(MemoDictMIDlet m) {
		return m.wordList;
	}

	static boolean setNewQuestion(boolean newQuestion) {
		MemoDictMIDlet.newQuestion = newQuestion;
		return newQuestion;
	}

	static int getGroupCount() {
		return pageCount;
	}

	static boolean[] getDayFilter() {
		return dayFilter;
	}

	static int getDayFilterItem() {
		return dayFilterIdx;
	}

	static boolean[] getLevelFilter() {
		return levelFilter;
	}

	static int getLevelFilterItem() {
		return levelFilterIdx;
	}

	static int getReviewCount() {
		return dueCount;
	}

	static Command getMenuCommand() {
		return menuCmd;
	}

	static String getRootPath(MemoDictMIDlet m) {
		return m.rootUrl;
	}

	static String getCurrentDir(MemoDictMIDlet m) {
		return m.currentDir;
	}

	static Alert getAlert(MemoDictMIDlet m) {
		return m.infoAlert;
	}

	static Display getDisplay(MemoDictMIDlet m) {
		return m.display;
	}

	static String setBasePath(MemoDictMIDlet m, String basePath) {
		m.basePath = basePath;
		return basePath;
	}

	static int getFontSizeItem() {
		return fontSizeIdx;
	}

	static int getFontSize() {
		return fontSize;
	}

	static int setFontSize(int fontSize) {
		MemoDictMIDlet.fontSize = fontSize;
		return fontSize;
	}

	/**
	 * Only recomputes the layout for the new font; the caller must rebuild the lists and redraw.
	 */
	static void applyFontSize(MemoDictMIDlet m, int fontIdx) {
		layoutForFont(fontIdx);
	}

	static int getColorSchemeItem() {
		return colorSchemeIdx;
	}

	static int getColorScheme() {
		return fontStyle;
	}

	static int setColorScheme(int fontStyle) {
		MemoDictMIDlet.fontStyle = fontStyle;
		return fontStyle;
	}

	static ItemList getInputList(MemoDictMIDlet m) {
		return m.inputList;
	}

	static int getBacklightItem() {
		return backlightIdx;
	}

	static int setBacklight(int backlightOn) {
		MemoDictMIDlet.backlightOn = backlightOn;
		return backlightOn;
	}

	static void applyBacklight(MemoDictMIDlet m) {
		m.flashBacklight();
	}

	static boolean isSoundSupported() {
		return audioSupported;
	}

	static int getSoundItem() {
		return soundIdx;
	}

	static int setSoundEnabled(int pronounceOn) {
		MemoDictMIDlet.pronounceOn = pronounceOn;
		return pronounceOn;
	}

	static int setAutoReadWord(int autoReadWord) {
		MemoDictMIDlet.autoReadWord = autoReadWord;
		return autoReadWord;
	}

	static int setAutoReadExplain(int autoReadExplain) {
		MemoDictMIDlet.autoReadExplain = autoReadExplain;
		return autoReadExplain;
	}

	static int setAutoSpell(int autoSpell) {
		MemoDictMIDlet.autoSpell = autoSpell;
		return autoSpell;
	}

	static int setKeySound(int soundEffects) {
		MemoDictMIDlet.soundEffects = soundEffects;
		return soundEffects;
	}

	static int getVolumeItem() {
		return volumeIdx;
	}

	static boolean isFileApiSupported() {
		return fileApiSupported;
	}

	static int getExampleItem() {
		return exampleIdx;
	}

	static int setExampleOn(int exampleOn) {
		MemoDictMIDlet.exampleOn = exampleOn;
		return exampleOn;
	}

	static int getSearchItem() {
		return queryIdx;
	}

	static int getHistoryCapacity() {
		return historyMax;
	}

	static int getHistoryCount() {
		return historySize;
	}

	static String[] getHistory() {
		return historyItems;
	}

	/**
	 * Returns the size before the increment, so a caller can use it as the slot for the new entry.
	 */
	static int incrementHistoryCount() {
		return historySize++;
	}

	static int setSearchMode(int searchMode) {
		MemoDictMIDlet.searchMode = searchMode;
		return searchMode;
	}

	static boolean setListView(boolean listView) {
		MemoDictMIDlet.listView = listView;
		return listView;
	}

	static boolean setInputMode(boolean inputMode) {
		MemoDictMIDlet.inputMode = inputMode;
		return inputMode;
	}

	static String setSearchWord(String searchWord) {
		MemoDictMIDlet.searchWord = searchWord;
		return searchWord;
	}

	static String getSearchWord() {
		return searchWord;
	}

	/**
	 * 执行查词
	 * 
	 * @param m
	 *            MemoDictMIDlet
	 * @param key
	 *            String
	 */
	static void runSearch(MemoDictMIDlet m, String key) {
		// Searches listData for the lower-cased key. In full-result mode it collects up to 100
		// matches into a new list and repaints after each one; otherwise it moves the list page to
		// the match.
		searchCancelled = false;
		// Outside state 1 no search is done; the word area is only redrawn.
		if (appState == 1) {
			if (listView) {
				int index = 0;
				matchIndex = 0;
				m.searchResults = null;
				m.searchResults = new ItemList(null, graphics, marginX, marginY, contentWidth, contentHeight,
						fontHeight, fontStyle, 0);
				m.searchResults.setCaptions(menuLabel, backLabel);
				// Entries per pixel column: 20000 entries on a 176-pixel-wide list give 113.
				matchCount = DictSearcher.entryCountOf(m.listData) / listWidth;
				searchPos = -1;
				currentMenu = m.searchResults;
				m.canvas.redraw();
				m.canvas.repaint();
				m.canvas.serviceRepaints();
				while (true) {
					// Apart from the 100-result cap, the loop stops only when matchIndex turns
					// negative, which outside this method can happen only through setMatchIndex.
					m.listData.search(key.toLowerCase());
					if (matchIndex < 0)
						break;
					m.searchResults.addLinkWithValue(m.listData.getText() + " " + searchSuffix, matchIndex);
					// Maps the match to a pixel column: match 10000 of 20000 on 176 pixels gives
					// 88.
					searchPos = matchIndex * listWidth / DictSearcher.entryCountOf(m.listData);
					m.canvas.redraw();
					m.canvas.repaint();
					m.canvas.serviceRepaints();
					if (++index >= 100)
						break;
					// The next search starts one entry after the last match, so the same entry is
					// never added twice.
					matchIndex++;
				}
				searchPos = -1;
			} else {
				// Locate mode shows the page starting at scrollPos, which must be set before this
				// call, and takes the selected row's entry as scrollIndex.
				m.listData.search(key.toLowerCase());
				m.fillListPage(scrollPos);
				scrollIndex = m.inputList.getValueField(m.inputList.getSelectedIndex());
			}
		}
		m.canvas.drawWordLines();
		m.canvas.redraw();
		m.canvas.repaint();
	}

	static boolean isInputMode() {
		return inputMode;
	}

	static boolean setSearchCancelled(boolean searchCancelled) {
		MemoDictMIDlet.searchCancelled = searchCancelled;
		return searchCancelled;
	}

	static int setProgressWidth(int searchPos) {
		MemoDictMIDlet.searchPos = searchPos;
		return searchPos;
	}

	static boolean isListView() {
		return listView;
	}

	static ItemList getResultList(MemoDictMIDlet m) {
		return m.searchResults;
	}

	static boolean setCycling(boolean flagW) {
		MemoDictMIDlet.cycling = flagW;
		return flagW;
	}

	static int getNoteIndex() {
		return userWordIdx;
	}

	/**
	 * Returns the index before the decrement.
	 */
	static int previousNote() {
		return userWordIdx--;
	}

	static Vector getNotes() {
		return userWords;
	}

	static int nextNote() {
		return userWordIdx++;
	}

	static DictSearcher getBrowseSearcher(MemoDictMIDlet m) {
		return m.listData;
	}

	static boolean isPrompting() {
		return prompting;
	}

	static boolean setPrompting(boolean prompting) {
		MemoDictMIDlet.prompting = prompting;
		return prompting;
	}

	/**
	 * Always sets the counter to 0; the argument has no effect.
	 */
	static int setSpelledCount(int zero) {
		return spelledCount = 0;
	}

	static String setWordNote(String wordNote) {
		MemoDictMIDlet.wordNote = wordNote;
		return wordNote;
	}

	static boolean hasSampleSentences() {
		return sampleSentences;
	}

	static int getExampleOn() {
		return exampleOn;
	}

	/**
	 * Scrolls up one row. On the top row the data source is placed at that row's entry and asked
	 * to step back.
	 */
	static void inputScrollUp(MemoDictMIDlet m) {
		if (m.inputList.isFirst()) {
			m.listData.setPosition(m.inputList.getValueField(0));
			// A false result from movePrev shifts the rows down and puts the data source's current
			// entry in row 0.
			if (!m.listData.movePrev()) {
				m.inputList.shiftValuesDown();
				m.inputList.setItem(0, m.listData.currentIndex(), m.listData.getText());
			}
		} else {
			m.inputList.moveUp();
		}
		scrollIndex = m.inputList.getValueField(m.inputList.getSelectedIndex());
	}

	/**
	 * Scrolls down one row. On the last row the data source is asked to step forward from the
	 * selected entry.
	 */
	static void inputScrollDown(MemoDictMIDlet m) {
		int s = m.inputList.getSelectedIndex();
		int i = m.inputList.getValueField(s);
		// Nothing happens once the selected entry is the last one in the data source.
		if (i + 1 < DictSearcher.entryCountOf(m.listData)) {
			if (m.inputList.isLast()) {
				m.listData.setPosition(i);
				if (!m.listData.moveNext()) {
					m.inputList.shiftValuesUp();
					m.inputList.setItem(s, m.listData.currentIndex(), m.listData.getText());
				}
			} else
				m.inputList.moveDown();
			scrollIndex = m.inputList.getValueField(m.inputList.getSelectedIndex());
		}
	}

	static byte[] getLevels(MemoDictMIDlet m) {
		return m.wordFlags;
	}

	static int getReviewWord() {
		return lastWordIdx;
	}

	static int finishReviewWord() {
		return dueCount--;
	}

	static int setReviewWord(int lastWordIdx) {
		MemoDictMIDlet.lastWordIdx = lastWordIdx;
		return lastWordIdx;
	}

	static ItemList getWordPage(MemoDictMIDlet m) {
		return m.wordPage;
	}

	static ScheduledTask getRepeatTask(MemoDictMIDlet m) {
		return m.blinkTask;
	}

	/**
	 * Sets pageScrolled and returns the new value.
	 */
	static boolean setPageScrolled(boolean b) {
		return MemoDictMIDlet.pageScrolled = b;
	}

	static boolean isPageScrolled() {
		return pageScrolled;
	}

	static int getSoundEnabled() {
		return pronounceOn;
	}

	static int getPromptSide() {
		return promptSide;
	}

	static boolean isForceSpeak() {
		return forceSpeak;
	}

	static int getAutoReadWord() {
		return autoReadWord;
	}

	static int getAutoReadExplain() {
		return autoReadExplain;
	}

	static boolean setForceSpeak(boolean b) {
		return MemoDictMIDlet.forceSpeak = b;
	}

	static int getAutoSpell() {
		return autoSpell;
	}

	static SoundPlayer getPlayer(MemoDictMIDlet m) {
		return m.player;
	}

	static ItemList getMenu() {
		return shownMenu;
	}

	static int setDirectoryPurpose(int directoryPurpose) {
		MemoDictMIDlet.directoryPurpose = directoryPurpose;
		return directoryPurpose;
	}

	static String setCurrentDir(MemoDictMIDlet m, String dir) {
		m.currentDir = dir;
		return dir;
	}

	static String getBasePath(MemoDictMIDlet m) {
		return m.basePath;
	}

	static StringBuffer setInput(StringBuffer input) {
		MemoDictMIDlet.input = input;
		return input;
	}

	static int getMemorizeOrder() {
		return memorizeOrder;
	}

	static int getMemorizeSpeed() {
		return memorizeSpeed;
	}

	static ItemList setGroupList(ItemList history) {
		MemoDictMIDlet.groupList = history;
		return history;
	}

	static Graphics getOffscreenGraphics() {
		return graphics;
	}

	static int getAreaX() {
		return marginX;
	}

	static int getAreaY() {
		return marginY;
	}

	static int getAreaWidth() {
		return contentWidth;
	}

	static int getAreaHeight() {
		return contentHeight;
	}

	static int getLineHeight() {
		return fontHeight;
	}

	static String getSelectLeftLabel() {
		return cancelLabel;
	}

	static String getSelectRightLabel() {
		return okLabel;
	}

	static ItemList setStatList(ItemList list) {
		MemoDictMIDlet.statList = list;
		return list;
	}

	static String[] getDictNames(MemoDictMIDlet m) {
		return m.dictNames;
	}

	static int getWordCount() {
		return wordTotal;
	}

	static int[] getLevelCounts() {
		return levelCounts;
	}

	static String getLeftLabel() {
		return menuLabel;
	}

	static String getRightLabel() {
		return backLabel;
	}

	static int getReviewOrder() {
		return reviewOrder;
	}

	static int getReviewSpeed() {
		return reviewSpeed;
	}

	static char setEditMode(char editMode) {
		MemoDictMIDlet.editMode = editMode;
		return editMode;
	}

	static TextBox getTextBox() {
		return editBox;
	}

	static ItemList setSystemInfoList(ItemList list) {
		MemoDictMIDlet.systemInfoList = list;
		return list;
	}

	static ItemList getSystemInfoList() {
		return systemInfoList;
	}

	static int getFreeStorage(MemoDictMIDlet m) {
		return m.freeStorage;
	}

	static ItemList getAboutList() {
		return aboutMenu;
	}

	static int setEditItem(int editIdx) {
		MemoDictMIDlet.editIdx = editIdx;
		return editIdx;
	}

	static DictSearcher setBrowseSearcher(MemoDictMIDlet m, DictSearcher wl) {
		m.listData = wl;
		return wl;
	}

	static int setScrollIndex(int scrollIndex) {
		MemoDictMIDlet.scrollIndex = scrollIndex;
		return scrollIndex;
	}

	static int getScrollIndex() {
		return scrollIndex;
	}

	static void showListPage(MemoDictMIDlet m, int i) {
		m.fillListPage(i);
	}

	static boolean hasFontSizeOption(MemoDictMIDlet m) {
		return hasDistinctFontSizes();
	}

	static int getKeySound() {
		return soundEffects;
	}

	static int getSearchButtonItem() {
		return lastQueryIdx;
	}

	/**
	 * Always empties the history; the argument has no effect.
	 */
	static int setSearchOffset(int size) {
		historySize = 0;
		return 0;
	}

	static int getHistoryStartItem() {
		return historyIdx;
	}

	static int getSwitchDictItem() {
		return dirIdx;
	}

	static int getAnswerStartLine() {
		return answerStartLine;
	}

	static int getCorrectAnswer() {
		return correctAnswer;
	}

	static boolean[] getAnswerFlipped() {
		return answerFlipped;
	}

	static StringBuffer getInput() {
		return input;
	}

	static LookupThread getLookupThread() {
		return lookupThread;
	}

	static LookupThread setLookupThread(LookupThread state) {
		MemoDictMIDlet.lookupThread = state;
		return state;
	}

	static int getSearchMode() {
		return searchMode;
	}

	static int getLastKey() {
		return lastKey;
	}

	static boolean isCycling() {
		return cycling;
	}

	static int getCycleIndex() {
		return cycleIndex;
	}

	static String[] getKeyLetters(MemoDictMIDlet m) {
		return m.keyLetters;
	}

	static int setCycleIndex(int cycleIndex) {
		return MemoDictMIDlet.cycleIndex = cycleIndex;
	}

	static int setLastKey(int lastKey) {
		return MemoDictMIDlet.lastKey = lastKey;
	}

	static boolean setCaretVisible(boolean b) {
		return caretVisible = b;
	}

	/**
	 * Constant 0, whatever layoutForFont stored in listTop.
	 */
	static int getStatusBarX() {
		return 0;
	}

	static int getStatusBarY() {
		return 0;
	}

	static int getStatusBarWidth() {
		return listWidth;
	}

	static int getStatusBarHeight() {
		return titleHeight;
	}

	static Timer getRepeatTimer(MemoDictMIDlet m) {
		return m.timer;
	}

	static Timer setRepeatTimer(MemoDictMIDlet m, Timer timer) {
		return m.timer = timer;
	}

	static ScheduledTask setRepeatTask(MemoDictMIDlet m, ScheduledTask task) {
		return m.blinkTask = task;
	}

	static int getSpelledCount() {
		return spelledCount;
	}

	static int incrementSpelledCount() {
		return spelledCount++;
	}

	static boolean isCursorMode() {
		return false;
	}

	static int getCursorY() {
		return centerY;
	}

	static int getCursorStep() {
		return lineHeight;
	}

	static int moveCursorUp(int amount) {
		return centerY -= amount;
	}

	static int moveCursorDown(int amount) {
		return centerY += amount;
	}

	static int getCursorX() {
		return centerX;
	}

	static int moveCursorLeft(int amount) {
		return centerX -= amount;
	}

	/**
	 * Moves back one page: with 8 rows and a first row at entry 20 the page starts at 12. A first
	 * row at entry 5 goes to 0 instead of a negative start.
	 */
	static void inputLeft(MemoDictMIDlet m) {
		final int size = m.inputList.getItemCount();
		final int scroll = m.inputList.getValueField(0);
		if (scroll - size >= 0) {
			m.fillListPage(scroll - size);
		} else {
			m.fillListPage(0);
		}
		scrollIndex = m.inputList.getValueField(m.inputList.getSelectedIndex());
	}

	static int moveCursorRight(int amount) {
		return centerX += amount;
	}

	/**
	 * Moves forward one page only while the next start is still within the data source; otherwise
	 * the page stays.
	 */
	static void inputRight(MemoDictMIDlet m) {
		final int size = m.inputList.getItemCount();
		final int scroll = m.inputList.getValueField(0);
		if (scroll + size < m.listData.getEntryCount()) {
			m.fillListPage(scroll + size);
		}
		scrollIndex = m.inputList.getValueField(m.inputList.getSelectedIndex());
	}

	static int getGroupMask() {
		return groupMask;
	}

	/**
	 * Subtracts 2, one level step in the recountWords weighting, whatever the argument.
	 */
	static int markLevelDown(int amount) {
		return studyTotal -= 2;
	}

	static int updateReviewCount() {
		return dueCount++;
	}

	/**
	 * Adds 2, one level step in the recountWords weighting, whatever the argument.
	 */
	static int markLevelUp(int amount) {
		return studyTotal += 2;
	}

	static Font getFont() {
		return font;
	}

	static int getProgressWidth() {
		return searchPos;
	}

	static int getTitleOffset() {
		return smallScreen;
	}

	static int getScreenWidth() {
		return screenWidth;
	}

	static int getScore() {
		return studyTotal;
	}

	static boolean isCaretVisible() {
		return caretVisible;
	}

	static ItemList setWordPage(MemoDictMIDlet m, ItemList list) {
		return m.wordPage = list;
	}

	static int setAnswerStartLine(int value) {
		return answerStartLine = value;
	}

	static boolean isNewQuestion() {
		return newQuestion;
	}

	static int[] getAnswerWords() {
		return answerWords;
	}

	static String[] getAnswerTexts() {
		return answerTexts;
	}

	static String[] getAnswerMeanings() {
		return answerMeanings;
	}

	static Random getRandom() {
		return random;
	}

	static int setCorrectAnswer(int value) {
		return correctAnswer = value;
	}

	static String getWordNote() {
		return wordNote;
	}

	static int setClockHour(int value) {
		return clockHour = value;
	}

	static int setClockMinute(int value) {
		return clockMinute = value;
	}

	/**
	 * Always sets dueCount to 0; the argument has no effect.
	 */
	static int setRemainingCount(int count) {
		MemoDictMIDlet.dueCount = 0;
		return 0;
	}

	static int getSearchStart() {
		return matchIndex;
	}

	static boolean isSearchCancelled() {
		return searchCancelled;
	}

	static int setScrollPos(int i) {
		return MemoDictMIDlet.scrollPos = i;
	}

	static int setMatchIndex(int matchIndex) {
		return MemoDictMIDlet.matchIndex = matchIndex;
	}

	static int getProgressInterval() {
		return matchCount;
	}

	static String setMatchText(String suffix) {
		return MemoDictMIDlet.searchSuffix = suffix;
	}

	/**
	 * Returns wordPos before the increment; the caller must keep it below wordTotal before
	 * indexing wordIndexes.
	 */
	static int incrementWordPosition() {
		return MemoDictMIDlet.wordPos++;
	}

	static int getIncludeMastered() {
		return 0;
	}

	static int decrementWordPosition() {
		return MemoDictMIDlet.wordPos--;
	}

	static int getScrollPos() {
		return scrollPos;
	}

	static String getMp3Mime(MemoDictMIDlet m) {
		return m.audioMime;
	}

}
