/*
 * Holds app-wide settings as static fields of one class: mode switches, game result codes,
 * timeouts, menu item ids, server and download addresses, and drawable ids for list and chat row
 * backgrounds. Final fields are fixed when the app is built. The non-final ones can be reassigned
 * while the app runs by any code that references the class.
 */
package baseapp.gphone.config;

import android.view.Menu;

import baseapp.gphone.main.R;

public class BaseConfig {
    /*****************************************************
     * Mode setting
     ****************************************************/
    public static final boolean DEV_SERVER = false;
    /**
     * These are static final booleans, so code that branches on them is fixed at build time.
     * Turning one on means changing the literal and rebuilding.
     */
    public static final boolean ENABLE_BOT = false;
    public static final boolean ENABLE_TEST_DC = false;
    public static final boolean ENABLE_NET_LOG = false;
    /**
     * Unlike the flags above, these fields are not final and can be switched at runtime. They are
     * plain statics, so the language gives no guarantee that a write on one thread is seen by
     * another.
     */
    public static boolean WEB_AVATAR_ENABLED = false;
    public static boolean WEB_EMO_ENABLED = false;
    public static String ADS_MODE = "{}";
    /**
     * Volatile makes a write on one thread visible to reads on other threads. SHOW_INDICATOR and
     * SHOW_GAME_ROOM are ints that start at 1 rather than booleans.
     */
    public static volatile boolean GAME_SOUND = false;
    public static volatile int SHOW_INDICATOR = 1;
    public static volatile int SHOW_GAME_ROOM = 1;

    /*****************************************************
     * Game & account relevant
     ****************************************************/
    public static final int CHAT_INTERVAL_SEC = 5;
    
    /**
     * The result codes run from 0 to 4 and are all distinct, so a stored or received int maps back
     * to exactly one outcome. A new code needs a value not already taken.
     */
    public static final int QUIT = 0;
    public static final int WIN  = 1;
    public static final int LOSE = 2;
    public static final int TIE  = 3;
    public static final int QUICK_WIN = 4;
    
    /**
     * These timeouts are plain ints, and the code that reads them decides their unit.
     */
    public static final int POKE_TIME_OUT = 20;
    public static final int RESTART_TIME_OUT = 15;
    
    /*****************************************************
     * Menu setting
     ****************************************************/
    public static final int MENU_ROOM           = Menu.FIRST + 0;
    /**
     * Item ids are offsets from Menu.FIRST, Android's base id for menu items. The options menu
     * uses offsets 0 to 4.
     */
    public static final int MENU_PRIVATE_CHAT   = Menu.FIRST + 1;
    public static final int MENU_MAIL           = Menu.FIRST + 2;
    public static final int MENU_MORE_GAME      = Menu.FIRST + 3;
    public static final int MENU_HELP           = Menu.FIRST + 4;
    
    /*****************************************************
     * Context Menu
     ****************************************************/
    public static final int MENU_DONATE         = Menu.FIRST + 5;
    /**
     * Context menu offsets start at 5 but are listed out of order. Across both groups the offsets
     * are 0 to 8 and 15 to 20, all distinct. A new item must take an unused offset so that
     * handlers can tell items apart by id.
     */
    public static final int MENU_GAME_OPP       = Menu.FIRST + 6;
    public static final int MENU_GAME_ADD_FRIEND= Menu.FIRST + 7;
    public static final int MENU_GAME_LOBBY     = Menu.FIRST + 8;
    public static final int MENU_CHAT_ROOM      = Menu.FIRST + 18;
    public static final int MENU_BUY_VIP        = Menu.FIRST + 20;
    public static final int MENU_BLOCK_PUBLIC_CHAT = Menu.FIRST + 16;
    public static final int MENU_GAME_PREFERENCE= Menu.FIRST + 17;
    public static final int MENU_GAME_HELP      = Menu.FIRST + 15;
    public static final int MENU_GAME_PRACTICE  = Menu.FIRST + 19;
    
    /*****************************************************
     * Timer Task Setting
     ****************************************************/
    public static final int MAX_EMO_SHOWN               = 5;
    /**
     * The two list refresh periods are equal at 10000, in whatever unit the timer code uses.
     */
    public static final int MAX_CHAT_RECORDS            = 100;
    public static final int UPDATE_CHAT_ROOM_LIST_TIMER = 10000;
    public static final int UPDATE_GAME_ROOM_LIST_TIMER = 10000; 
    
    
    /*****************************************************
     * Config settings for games club
     ****************************************************/
    public static final String SERVER_URL             = "game.server.example";
    /**
     * SERVER_URL holds only a host name. The game and info services use separate, neighbouring
     * port numbers.
     */
    public static final int GAME_SERVER_PORT          = 13304;
    public static final int INFO_SERVER_PORT          = 13305;
    public static final int CYPHER_DELTA              = 128;
    public static final int DC_RECONNECT_WAIT_TIME    = 5;
    /**
     * For user avatar download
     */
    public static final String USER_AVATAR_URL        = "http://files.example/app/";
    /**
     * The base URL and the folder name both end with a slash.
     */
    public static final String AVATAR_FOLDER          = "a/";
    public static final String AVATAR_SERVER_UPLOAD   = "http://files.example/app/upload_new.php";
    /**
     * For update 
     */
    public static final String DOWNLOAD_UPDATE_FILE_URL = "http://files.example/app/bin/";
    /**
     * The suffix is the Android package file extension.
     */
    public static final String DOWNLOAD_UPDATE_FILE_POSTFIX = ".apk";
    
    
    /*****************************************************
     * Common backgrounds for user interface
     ****************************************************/
    public static final int BG_SINGLE_FUNCTION      = R.drawable.dialog_bar_main;
    /**
     * Many roles point at the same drawable, but each role keeps its own constant, so one can be
     * restyled without affecting the others. The grey bar marks read mail, offline users and full
     * rooms; the alt bar marks the user's own rank and a highlighted room.
     */
    public static final int BG_SINGLE_GAME_STATS_ME = R.drawable.dialog_bar_main;
    public static final int BG_SINGLE_GAME_STATS_OTHER = R.drawable.dialog_bar_main;
    public static final int BG_SINGLE_EMAIL_UNREAD  = R.drawable.dialog_bar_main;
    public static final int BG_SINGLE_EMAIL_READ    = R.drawable.dialog_bar_grey;
    public static final int BG_SINGLE_USER_ONLINE_BOSS = R.drawable.dialog_bar_main;
    public static final int BG_SINGLE_USER_ONLINE_POWER_OFFICER = R.drawable.dialog_bar_main;
    public static final int BG_SINGLE_USER_ONLINE_OFFICER = R.drawable.dialog_bar_main;
    public static final int BG_SINGLE_USER_ONLINE_VIP  = R.drawable.dialog_bar_main;
    public static final int BG_SINGLE_USER_ONLINE_USER  = R.drawable.dialog_bar_main;
    public static final int BG_SINGLE_USER_OFFLINE  = R.drawable.dialog_bar_grey;
    public static final int BG_SINGLE_RANK_ME       = R.drawable.dialog_bar_alt;
    public static final int BG_SINGLE_RANK_OTHER    = R.drawable.dialog_bar_main;
    public static final int BG_SINGLE_ROOM_AVAILABLE= R.drawable.dialog_bar_main;
    public static final int BG_SINGLE_ROOM_FULL     = R.drawable.dialog_bar_grey;
    public static final int BG_SINGLE_ROOM_HIGHLIGHT= R.drawable.dialog_bar_alt;
    public static final int BG_SINGLE_CONSOLE       = R.drawable.console_bar_main;
    public static final int BG_SINGLE_EMO           = R.drawable.console_bar_main;
    /**
     * Boss and both officer ranks share the officer chat bar. VIP and ordinary users each get
     * their own bar.
     */
    public static final int BG_SINGLE_CHAT_BOSS          = R.drawable.chat_bar_officer;
    public static final int BG_SINGLE_CHAT_POWER_OFFICER = R.drawable.chat_bar_officer;
    public static final int BG_SINGLE_CHAT_OFFICER  = R.drawable.chat_bar_officer;
    public static final int BG_SINGLE_CHAT_VIP      = R.drawable.chat_bar_vip;
    public static final int BG_SINGLE_CHAT_USER     = R.drawable.chat_bar_user;
    public static final int BG_DIALOG               = R.drawable.dialog_bar_main;
}
