package apps.launcher;

import danger.SystemStrings;
import danger.app.AppResources;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.HotKeyManager;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.Timer;
import danger.audio.Meta;
import danger.internal.BitmapIDs;
import danger.io.Service;
import danger.system.Authentication;
import danger.system.Bitmaps;
import danger.system.Config;
import danger.system.GSMSecurity;
import danger.system.Hardware;
import danger.system.Settings;
import danger.system.SoundControlsWindow;
import danger.system.Strings;
import danger.system.SysApp;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.BitmapSprite;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.ImmutableBitmap;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Point;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.TitleBar;
import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.VectorUtils;

import java.util.Vector;

class LauncherWindow extends ScreenWindow implements LauncherCommands,
                                                     LauncherResources,
                                                     BitmapIDs,
                                                     AppResources,
                                                     SystemStrings 
{
    private static final int    NUM_GALLERY_SLOTS = 6;
    
    private static final int    RING_COLOR_LIGHT = 0x00CCD1EB;  
    private static final int    RING_COLOR_MEDIUM = 0x0099A3D6;
    private static final int    RING_COLOR_DARK = 0x006675C2;

    private static final int 	NUM_ICON_STEPS = 6;
    private static final int	NUM_RING_STEPS = 3;
    
    private static final int 	SPLASH_VIEW_WIDTH = 90;

    private static final String DEFAULT_DEFAULT_APP_NAME = "apps.telephone";  //$NON-NLS-1$
        
    private static final int    QUICK_SCROLL_PAGE_SIZE = 7;
    
    private static final int RING_COLORS[] = { RING_COLOR_DARK,
                                               RING_COLOR_MEDIUM,
                                               RING_COLOR_LIGHT,
                                               RING_COLOR_LIGHT,
                                               RING_COLOR_LIGHT,
                                               RING_COLOR_LIGHT,
                                               RING_COLOR_LIGHT };
    
    static private Vector   sGalleryApps = new Vector();
    static private Font     sAppNameFont;
    static private Bitmap   sLeftSideBitmap;

    static private String   sDefaultAppName = DEFAULT_DEFAULT_APP_NAME;

    static private Vector   sRingApps = new Vector();
    static private Vector   sMenuApps = new Vector();       // chooser menu apps
    
    private Menu            m_controlsSubMenu;
    private Menu            m_prefsSubMenu;
    private boolean         m_launcherShortcutPending;
    private Bundle          mPreviousSelectedApp;
    private Bundle          mSelectedApp;
    private Bundle          mCurrentApp;         // app currently on the screen
    
    ///////////////////// Chooser tooling
    
    static boolean sWithAnimation = true;
    static boolean sWithCrossFade = false;
    static boolean sWithLeftSide = true;
    static boolean sWithRingFade = true;
    static boolean sWithReorderOnlyGallery = true;
    
    ///////////////////// Icon ring animation state
    
    // 
    // mFirstIconIndex is the first ring app shown, mRingIndex is the visible slot
    // (0..6) of the hilite. Both are derived from mSelectedApp in recalcLayout().
    // 
    
    private int mFirstIconIndex;  // the first icon index displayed
    private int mRingIndex;       // the icons index where the hilite + big face goes

    private Point 	mTopOffscreen;
    private Point	mBottomOffscreen;
    
    // contains a bunch of list entries that provide the X Y that the ring
    // icons are drawn
    private Point	mIconPositions[][];
    
    // this is animation delta per frame.
    private Point	mAnimDeltas[];
    
    // positions of ring during the single-app animation.
    private Point	mRingPositions[];
    
    // use to animate 'sliding' of icons up and down (for a shift in hilite)
    private BitmapSprite    mSprites[];
    
    private Timer			mAnimTimer;
    
    
    private int				mIconFrame;
    private int				mRingFrame;
    private int				mNewPos;
    
    ///////////////////// misc.
    
    private boolean         mFlashlight;
    // the last digit pressed, or '\0' if the last key down was not a digit
    private char            mLastDigitDown;
    private String          mPhoneNumberBuffer;
    private boolean         mAutoBootChecked;
    
    private Rect			mSplashBounds;     // viewable bounds for active splash bitmap
    
    private int             mUpdateSelectedIndex;
    
    // ask ring apps with a dirty splash screen to regenerate it
    void paintSplashScreens()
    {
        int size = sRingApps.size();
        for(int i = 0; i < size; i++)
        {
            Bundle app = (Bundle) sRingApps.elementAt(i);
            if(app.isDirty())
            {
                app.sysSendEvent(new Event(-34069));
            }
        }
    }
    
    void appListChanged()
    {
        sRingApps = Registrar.getChooserRingApps();
        sMenuApps = Registrar.getChooserMenuApps();

        if (mUpdateSelectedIndex != -1) {
            mUpdateSelectedIndex = Math.min(mUpdateSelectedIndex, sRingApps.size() - 1);
            mSelectedApp = (Bundle)sRingApps.elementAt(mUpdateSelectedIndex);
            
            mUpdateSelectedIndex = -1;
        }
       
        resetAnimationFrames();
        recalcLayout(false);
    }
    
    void invalidateSplashScreen()
    {
        invalidate();
    }

    ///////////////////// key events and related methods

    public boolean eventWidgetDown(int widgetID, Event event)
    {
        if (mReorderApp != null && event.isMenuEvent()) {
            return true;
        }

        switch (widgetID) {
            case -10:
            case -8:
            case -1:
                advanceHilite(event.getWheelCount());
                return true;
            
            case -6:
                reverseHilite(1);
                return true;
                
            // scroll a page at a time
            case -12:
                advanceHilite(event.getWheelCount() * QUICK_SCROLL_PAGE_SIZE);
                return true;
        }
        
        cancelAnimation();
        
        return super.eventWidgetDown(widgetID, event);
    }
    
    public boolean eventWidgetUp(int widgetID, Event event) {

        if (mReorderApp != null && event.isMenuEvent()) {
            return true;
        }

        switch (widgetID) {
            case -10:
            case -1:
                reverseHilite(event.getWheelCount());
                return true;
                
            case -11:
                reverseHilite(event.getWheelCount() * QUICK_SCROLL_PAGE_SIZE);
                return true;
                
            case -9:
                if (mReorderApp != null) {
                    reorderCancel();
                } else {
                    selectDefaultApp(true);
                }
                return true;
                
            case -3:
                if (mReorderApp != null) {
                    reorderCancel();
                }
                return true;
                
            case -2:
                activate(false);
                return true;
        }
        
        return super.eventWidgetUp(widgetID, event);
    }
    
	public boolean eventWidgetHeld(int widgetID, Event event) {

        if (mReorderApp != null) {
            return true;
        }

		if (widgetID == -2) {
            IPCMessage imsg = new IPCMessage();
            imsg.addItem("action", "query-speed-dial-and-recent"); //$NON-NLS-1$ //$NON-NLS-2$
            Registrar.sendMessage("telephone", imsg, new Event(this, 2000)); //$NON-NLS-1$
			return true; 
		}
		
		return super.eventWidgetHeld(widgetID, event);
	}    
    
    public boolean eventKeyDown(char key, Event event) {

        if (mReorderApp != null) {
            return true;
        }

        char c = (char)event.data;
        
        char lastDigit = '\0';
        if (Character.isDigit(c)) {
			lastDigit = c;
        }
        mLastDigitDown = lastDigit;
        
        return true;
    }
    
    public boolean eventKeyRepeat(char key, Event event)
    {
        return true;
    }

    public boolean eventKeyUp(char key, Event event) 
    {
		if (key < 1) {
			return false;
		}

        if (mReorderApp != null && StringUtils.isActivateChar(key)) {
            activate(false);
            return true;
        }

        char c = (char)event.data;
        
        if (Character.isDigit(c) && mLastDigitDown != '\0') {
            
            IPCMessage imsg = new IPCMessage();
            imsg.addItem("action", "show-from-chooser"); //$NON-NLS-1$ //$NON-NLS-2$

            if (mPhoneNumberBuffer == null)
                mPhoneNumberBuffer = "";
            
            mPhoneNumberBuffer += c;
            imsg.addItem("number", mPhoneNumberBuffer);
            Registrar.sendMessage("telephone", imsg, null);
            
            return true;
        }
        
        if (StringUtils.isActivateChar(c)) {
            activate(false);
            return true;
        }
        
        Bundle app = HotKeyManager.appForHotKey(c);
        if (app != null) {
            switchToApp(app);
            Meta.play(1879048248);
        } else {
            // Let the underlying window decide.
            if (!super.eventKeyUp(key, event)) {
                Meta.play(1879048194);
            }
        }
        return true;
    }
    
	private final void activate(boolean withSound) {
		
        if (mReorderApp != null) {
            reorderEnd();
            return;
        }

		switchToApp(mSelectedApp);
		if (withSound) {
			Meta.play(1879048195);
		}
	}
    
    void clearPhoneNumberBuffer() {
        mPhoneNumberBuffer = null;
    }
    
    public boolean eventKeyHeld(char key, Event event) {

        if (mReorderApp != null) {
            return true;
        }

		 if (Character.isDigit(key)) {
			 mLastDigitDown = '\0';
			 handleSpeedDialShortcut(key);
			 return true;
		 }

		 return false;
	}   
	
	private final void handleSpeedDialShortcut(char key) {
		// user sees 0-9
		 final int iSpeedDialNum = key - '0';
		 final IPCMessage imsg = new IPCMessage();
		 imsg.addItem("action", "speed-dial"); //$NON-NLS-1$ //$NON-NLS-2$
		 imsg.addItem("speed-dial-entry", iSpeedDialNum); //$NON-NLS-1$
		 Registrar.sendMessage("telephone", imsg, null); //$NON-NLS-1$
	}
    
    public boolean eventShortcut(char key, Event event)
    {
        if(key < 1)
        {
            return false;
        }

        if (mReorderApp != null) {
            return true;
        }
        
        // see if the base class handles it
        if(super.eventShortcut(key, event))
        {
            return true;
        }
        
        switch(key)
        {
            case 'f':
                if (!mFlashlight) {
                    Hardware.setLEDRGB(0xFF, 0xFF, 0xFF);
                    mFlashlight = true;
                } else {
                    Hardware.setLEDRGB(0, 0, 0);
                    mFlashlight = false;
                }
                return true;
            case 'M':
                (new Mirror()).show();
                return true;
            case 'T':
                TitleBar.getInstance().setTabPill( ! TitleBar.getInstance().getTabPill());
                return true;
            default:
                break;
        }

        mSelectedApp.sysSendEvent(new Event(-34070, key));
        
        m_launcherShortcutPending = true;
        
        return true;
    }
    
    protected void onShortcutConsumed(char key, boolean shortcutModeEntered) {
        
        // While a shortcut passed on to the selected app is pending, the app
        // decides by calling setLauncherShortcutHandled().
        
        if (!m_launcherShortcutPending) {
            super.onShortcutConsumed(key,shortcutModeEntered);
        }
    }
    
    void setLauncherShortcutHandled(boolean handledAtAll) {
        m_launcherShortcutPending = false;
        // Then let the base class decide what happens next.
        super.onShortcutConsumed('\0',handledAtAll);
    }

    ///////////////////// Menu and menu-ish ops
 
    public boolean receiveEvent(danger.app.Event event) 
    {
        switch(event.type) 
        {
        	case -26: 
        	{
        		invalidate();
        		return true;
        	}
            case 2000: 
            {
                IPCMessage imsg = (IPCMessage)event.argument;
                IPCMessage[] responses = imsg.findMessageArray("results");
                
                if (responses == null || responses.length != 2) {
                    DEBUG.p("Invalid or malformed phone ipc response."); //$NON-NLS-1$
                    return true;
                }
                
                String[] speedDialLabels = responses[0].findStringArray("speedDialLabels"); //$NON-NLS-1$
                int[]    speedDialShortcuts = responses[0].findIntArray("speedDialShortcuts"); //$NON-NLS-1$
                int[]    speedDialIcons = responses[0].findIntArray("speedDialIcons"); //$NON-NLS-1$
                
                int count = 0;
                
                if (speedDialLabels != null)
                    count = speedDialLabels.length;

                int speedDialCount = count;              
                String[] recentLabels = responses[1].findStringArray("recentLabels"); //$NON-NLS-1$
                String[] recentNumbers = responses[1].findStringArray("recentNumbers"); //$NON-NLS-1$
                int[] recentIcons = responses[1].findIntArray("recentIcons"); //$NON-NLS-1$

    			count = 0; 
                if (recentLabels != null)
                    count = recentLabels.length;

    			int recentCount = count;
                              
                int i, preSelectIndex = -1;
                
                Menu menu = new Menu("");  //$NON-NLS-1$
                                
                if (speedDialCount > 0 || recentCount > 0) 
                {
                    for (i = 0; i < speedDialCount; i++) {
                        MenuItem item = menu.addItem(speedDialLabels[i], 3000, speedDialShortcuts[i] - '0', null, this);
                        item.setShortcut((char)speedDialShortcuts[i]);
                        if (speedDialIcons[i] != 0) {
                            item.setIcon(Bitmaps.get(speedDialIcons[i]));
                        }
                    }
                    preSelectIndex = i; // select "all" item by default
                    if (speedDialCount > 0) {
                        menu.addDivider();
                        preSelectIndex++;
                    }
                    
                    menu.addItem(getApplication().getString(3), 5000, 0, null, this);

                    if (recentCount > 0) {
                        menu.addDivider();
                        preSelectIndex++;
                    } else {
                        preSelectIndex = -1;
                    }
                    
                    for (i = 0; i < recentCount; i++) {
                        MenuItem item = menu.addItem(recentLabels[i], 
                                                            4000,
                                                            0,
                                                            recentNumbers[i],
                                                            this);
                        
                        if (recentIcons[i] != 0) {
                            item.setIcon(Bitmaps.get(recentIcons[i]));
                        }
                    }
                    menu.addDivider();
                    menu.addItem(getApplication().getString(4), 6000, 0, null, this);
                    
                    menu.setWindow(this);
                    menu.enterMenu(true);
                    
                    menu.centerOnScreen();

                    if (preSelectIndex != -1) {
                        menu.selectItem(preSelectIndex);
                    }
                }                

                return true;
            }
            case 4000:
            {
                final IPCMessage imsg = new IPCMessage();
                imsg.addItem("action", "dial"); //$NON-NLS-1$ //$NON-NLS-2$
                imsg.addItem("number", (String)event.argument); //$NON-NLS-1$
                Registrar.sendMessage("telephone", imsg, null); //$NON-NLS-1$
                return true;
            }
            
            case 3000:
            {
                final IPCMessage imsg = new IPCMessage();
                imsg.addItem("action", "speed-dial");
                imsg.addItem("speed-dial-entry", event.data);
                Registrar.sendMessage("telephone", imsg, null);
                return true;
            }
            
            case 6000:
            {
                final IPCMessage imsg = new IPCMessage();
                imsg.addItem("action", "call-log"); //$NON-NLS-1$ //$NON-NLS-2$
                Registrar.sendMessage("telephone", imsg, null); //$NON-NLS-1$
                return true;
            }
            case 5000:
            {
                final IPCMessage imsg = new IPCMessage();
                imsg.addItem("action", "lookup"); //$NON-NLS-1$ //$NON-NLS-2$
                Registrar.sendMessage("telephone", imsg, null); //$NON-NLS-1$
                return true;
            }

            default:
                return super.receiveEvent(event);
        }
    }
    
	private final void rebuildActionMenu() {

		final Menu actionMenu = getActionMenu();
		final Application app = getApplication();	
		boolean isDebugging = Config.SYSLOG_MENU_ENABLED();
		
		actionMenu.removeAllItems();
		
        // Authentication (passcode login or unlock sim)
        
        int simStatus = GSMSecurity.getSIMStatus();
        if (GSMSecurity.isPINEnabled() && (simStatus != 1)) {
            if (Hardware.isRadioEnabled()) {
                actionMenu.addItem(app.getString(15), 8001, 0, null, null);
                actionMenu.addDivider();
            }
        } else if ((simStatus != 26) &&
            (Authentication.missingPassword() || Service.waitingForLogin())) {
            actionMenu.addItem(app.getString(14), 8000, 0, null, null);
            actionMenu.addDivider();
        }

		actionMenu.addItem(app.getString(5)).addSubMenu(m_prefsSubMenu);
		
		actionMenu.addItem(app.getString(6)).addSubMenu(m_controlsSubMenu);
		
		actionMenu.addItem(app.getString(10), 130, 0, null, null);
        
        // Application configuration items
        
        boolean showAppMenuItems = (mSelectedApp != null &&
        		((!sWithReorderOnlyGallery || Registrar.isAppInGallery(mSelectedApp)) ||
                isDebugging));
        
        if (showAppMenuItems) {
            
            // user options
            if (mSelectedApp != null &&
            		(!sWithReorderOnlyGallery || Registrar.isAppInGallery(mSelectedApp))) {
                actionMenu.addDivider();
                MenuItem item;
                
                item = actionMenu.addItem(app.getString(83), 200, 0, null, null);
                   item.setEnabled(!sWithReorderOnlyGallery || Registrar.getGalleryAppCount() > 1);
                   
                item = actionMenu.addItem(app.getString(110), 210, 0, null, null);
                item.setShortcut('\b');
            }
            
            // debug/adhoc options           
            if (isDebugging) {
                Menu adhocMenu = new Menu(null);
                if (mSelectedApp != null &&
                		(!sWithReorderOnlyGallery || Registrar.isAppInGallery(mSelectedApp))) {
                    adhocMenu.addDivider();
                }
                
                MenuItem item = adhocMenu.addItem("Clear auto boot app",
                            240, 0, null, null);
                item.setEnabled(!StringUtils.isEmpty(Settings.getStringValue(
                                        "chooser_auto_boot_app")));
                
                item = adhocMenu.addItem("Clear default jump app",
                            260, 0, null, null);
                item.setEnabled(!StringUtils.isEmpty(Settings.getStringValue(
                                        "chooser_default_ring_app")));
                
                adhocMenu.addDivider();

                adhocMenu.addItem("Set default jump app",
                            220, 0, null, null);
                adhocMenu.addItem("Set auto launch on boot app",
                        230, 0, null, null);
                adhocMenu.addItem("Toggle chooser ring animation",
                            250, 0, null, null);
                
                actionMenu.addItem(app.getString(16), 
                        0, 0, null, null).addSubMenu(adhocMenu);
            }
        
        }
        
        actionMenu.addDivider();
        
        // Battery consumption
        
        actionMenu.addItem(app.getString(9),
                    150, 0, null, null);
        actionMenu.addDivider();
        
        // add mirror
        
        actionMenu.addItem(app.getString(8),
                        100, 0,null,null)
                        .setShortcut('\u0001',
                                Strings.get(-9187));
        
        // add zoom
        
        MenuItem item = actionMenu.addItem(app.getString(7),
                110, 0,null,null);

        item.setShortcut('\u0001',
            Strings.get(-9360));
        item.setShortcutColor(0x0000ff00);
        
        // add any chooser toolz
        
        if (sMenuApps != null) {
            final int size = sMenuApps.size();
            int idx = 0;
            
            for (; idx < size; idx++) {
                Bundle bundle = (Bundle)sMenuApps.elementAt(idx);
                if (!(bundle.isDebuggingTool())) {
                    actionMenu.addItem(bundle.getDisplayName(),
                                           120, 0, bundle, null);
                } 
            }
            
            if (isDebugging) {
                boolean headered = false;
                for (idx = 0; idx < size; idx++) {
                    Bundle bundle = (Bundle)sMenuApps.elementAt(idx);
                    if (bundle.isDebuggingTool()) {
                        
                        if (!headered) {
                            headered = true;
                            actionMenu.addDivider();
                        }
                        
                        actionMenu.addItem(bundle.getDisplayName(),
                                               120, 0, bundle, null);
                    }
                }
            }
        }

        actionMenu.setIgnoreBackButtonShortcut(true);
	}
	
	public final void adjustActionMenuState()
    {
		rebuildActionMenu(); 
    }
    
    /**
     * switch to this app.
     * @param app app to switch into
     */
    void switchToApp(Bundle app) {
        
        cancelAnimation();
    
        mCurrentApp = app;
        
        // Always bring the application to foreground, even if current
        // app is the same.
        
        Registrar.bringToForeground(app);
    }

	final Bundle getSelectedApp() {
		return mSelectedApp;
	}
    
	private final void crossFadeSplashScreen(Pen pen, int startAlpha, int endAlpha) {
		
		if (!sWithCrossFade) return; 
 
		if (mSelectedApp == null || mPreviousSelectedApp == null) return;
       
		final Bitmap oldImage = mPreviousSelectedApp.getPreviewScreen();
		final Bitmap newImage = mSelectedApp.getPreviewScreen();

		if (oldImage == null || newImage == null) {
			return;
		}
		
       	pen.drawBitmap(SPLASH_VIEW_WIDTH, 0, oldImage, startAlpha, newImage, endAlpha);  
	}

	private final Rect getSplashBounds() {

		if (mSplashBounds == null) {
		    mSplashBounds = getBounds();
			mSplashBounds.left = SPLASH_VIEW_WIDTH;
		}
		return mSplashBounds;
	}

	/**
	 * if the app has a preview screen bitmap, draw it;
	 * otherwise draw the app name.
	 * @param pen
	 */
	private final void drawSplashScreen(Pen pen) {
		
		if (mSelectedApp == null) {
			return;
		}
		
		final Bitmap splashScreen = mSelectedApp.getPreviewScreen();
		final Rect bounds = getSplashBounds();
		
		if (splashScreen == null) {
			pen.setColor(getBackgroundColor());
			pen.fillRect(bounds); 
		
			if (sAppNameFont == null) {
				sAppNameFont = Font.findBoldSystemFont();
			}
			
			final String label = mSelectedApp.getDisplayName();
			final int w = bounds.getWidth(); 
			final int x = bounds.left + (w - sAppNameFont.getWidth(label)) / 2;
			
			pen.setFont(sAppNameFont);
			pen.setColor(mStyle.getLabelColor(true, false)); // hasFocus, isHilited
			pen.drawText(x, 50, label);
		} else {
			pen.drawBitmap(bounds.left, bounds.top, splashScreen);
		}
	}
	
	private final void drawBackground(Pen pen, Rect bounds) {

		if (sLeftSideBitmap == null) {
			sLeftSideBitmap = Bitmaps.get(-7605); 
		}
		
		if (sWithLeftSide) {
		    pen.drawBitmap(0, 0, sLeftSideBitmap);
		} else {
		    pen.setColor(getBackgroundColor());
			pen.fillRect(bounds);
		}
	}
	
	public void paint(Pen pen) {

		final Rect bounds = getBounds();
		
		if (sLeftSideBitmap == null ) {
			sLeftSideBitmap = Bitmaps.get(-7605); 
		}
		
		/* while an icon slide or ring move is animating, only the left
		 * ring area is redrawn, one frame per timer tick.
		 */
		if (mIconFrame > -1) {
			final Rect splashBounds = bounds;
			splashBounds.right = SPLASH_VIEW_WIDTH;

			drawBackground(pen, splashBounds); 
			drawAppRings(pen, /*insel */false, mFirstIconIndex);

			for (int i = 0; i < NUM_ICON_STEPS+2; i++) {
				mSprites[i].paint(pen);
				mSprites[i].advance();
			}
			
			if (mIconFrame == 3) {
				crossFadeSplashScreen(pen, 128, 128); 
			}
			
			mIconFrame++;

			if (mIconFrame == NUM_ICON_STEPS) {
				resetAnimationFrames();
				mAnimTimer.stop();
				getBounds(bounds); // get back to full width
			} else {
				return;
			}
		} else if (mRingFrame > -1) {
			final Rect temp = new Rect();
			final Rect splashBounds = bounds;
			splashBounds.right = SPLASH_VIEW_WIDTH;

			drawBackground(pen, splashBounds); 

			// big ring at the current animation position
			temp.left = 0;
		    temp.top = 0;
			temp.right = 44;
			temp.bottom = 44;
			temp.translate(mRingPositions[mRingFrame].h - 22, mRingPositions[mRingFrame].v - 22);
			pen.setColor(mStyle.getColor(55));
			pen.fillOval(temp);

			drawAppRings(pen, /*insel */ true, mFirstIconIndex);			
			drawAppIcons(pen, mFirstIconIndex, mNewPos); 
			
			if (mRingFrame == 1) {
				crossFadeSplashScreen(pen, 128, 128); 
			}
			
			mRingFrame++;
			if (mRingFrame == NUM_RING_STEPS) {
				resetAnimationFrames();
				mAnimTimer.stop();
				getBounds(bounds);

			} else {
				return;
			}
		}
		
		drawBackground(pen, bounds);
		drawAppRings(pen, false, mFirstIconIndex);
		drawAppIcons(pen, mFirstIconIndex, mRingIndex);
		drawSplashScreen(pen);
		
		paintChildren(pen);
	}
	
	private MoveInstructions mMoveInstructions;

	private final void setMoveInstructionsVisible(boolean visible) {
		
		if (!visible && mMoveInstructions != null) {
		    mMoveInstructions.hide();
			return;
		}
		
		if (mMoveInstructions == null) {
			mMoveInstructions = new MoveInstructions();
			addChild(mMoveInstructions);
			
			final Rect r = getSplashBounds();
			mMoveInstructions.setFrame(r);
		}
		
		mMoveInstructions.show();
	}
	
    private Bundle mReorderApp;
    private int    mReorderAppOriginalPosition;
	
	void reorderStart() {
		mReorderApp = mSelectedApp;
		mReorderAppOriginalPosition = VectorUtils.eqIndexOf(sRingApps, mReorderApp);
		
		setMoveInstructionsVisible(true);
	}
	
	void reorderConfirm() {
	    AlertWindow alertWindow = getApplication().getAlert(187, Launcher.sMe);
	    alertWindow.setMessageFormatText(mReorderApp.getDisplayName());
	    alertWindow.show();
	}
	
	void reorderEnd() {
	    Bundle movedApp = mReorderApp;
		mReorderApp = null;
		
		setMoveInstructionsVisible(false);		
        Registrar.moveChooserRingApp(movedApp, sRingApps.indexOf(movedApp));
	}

	void reorderCancel() {
		mSelectedApp = mReorderApp;
		mReorderApp = null;
		
		setMoveInstructionsVisible(false);
		
		int toIndex = VectorUtils.eqIndexOf(sRingApps, mSelectedApp);
		int fromIndex = mReorderAppOriginalPosition;
		swapRingElements(toIndex,fromIndex);
		recalcLayout(false);
	}
	
	void discardSelectedApp() {
	    Bundle app = mSelectedApp;
	    
	    mUpdateSelectedIndex = Math.max(sRingApps.indexOf(mSelectedApp) - 1, 0);
        mPreviousSelectedApp = null;
	    mSelectedApp = getDefaultApp();
	    
	    Registrar.discardApp(app, true);
	}

	void discardApp(Bundle app) {
    	int err = Hardware.removeBundleFromFlash(app);
    	if (err != 0) {
    	    DEBUG.p("Failed to remove '" + app.getName() + "' from flash.");
    	}
	}
    
	///////////////////// Window management
    public void show() {
        
        if (Screen.isScreenWindowActive(this)) {
            return;
        }

        resetAnimationFrames();
        
        super.show();
        
        Service.enforceLockedBuild(true);
        
        if (mCurrentApp != null) {
            mCurrentApp.suspend();
        }
        
        if (SoundControlsWindow.isActive()) {
            SysApp.bringSoundControlsToFront();
        }
        
        if (!mAutoBootChecked) {
            mAutoBootChecked = true;
            
            // check for auto boot from Config
            
            String autoBootApp = Config.BOOT_APP();
            
            if (autoBootApp != null) {
                
                Bundle autoBootBundle = Bundle.findByName(autoBootApp);
                
                if (autoBootBundle == null) {
                    System.err.print("Launcher: cannot find '" + autoBootApp + '\'');
                    
                } else {
                    
                    System.err.print("Launcher: autoboot '" + autoBootApp + '\'');
                    
                    switchToApp(autoBootBundle);
                }

            } else {
                
                // Check for auto boot from Settings
                
                autoBootApp = Settings.getStringValue("chooser_auto_boot_app");
                if (!StringUtils.isEmpty(autoBootApp)) {
                    Bundle autoBootBundle = Bundle.findByName(autoBootApp);
                    if (autoBootBundle != null) {
                        switchToApp(autoBootBundle);
                    }
                }
            }
        }
    }
    
    ///////////////////// Drawing methods
    
    private final void drawAppRings(Pen pen, boolean insel, 
    		int firstIndex) {
    	final Rect bounds = new Rect(0,0,24,24);
    	final Bundle defaultApp = getDefaultApp();
    	int selIndex = VectorUtils.eqIndexOf(sRingApps, mSelectedApp);
    	
    	for(int iCount = 0; iCount < NUM_GALLERY_SLOTS+1; iCount++) {
        	int elementIndex = iCount + firstIndex;
        	Bundle app = (Bundle)sRingApps.elementAt(elementIndex);
        	
            final boolean dimmed = sWithReorderOnlyGallery && 
                mReorderApp != null && !Registrar.isAppInGallery(app);

            bounds.left = 0;
            bounds.top = 0;
            bounds.right = 24;
            bounds.bottom = 24;

        	Point pt = mIconPositions[mRingIndex][iCount];
        	if (iCount == mRingIndex) {
        		if (insel)
        			continue;
        		bounds.right = 44;
        		bounds.bottom = 44;
        		pen.setColor(mStyle.getColor(55));
                bounds.translate(pt.h - 22, pt.v - 22);
        	} else {
        		if (sWithRingFade) {
                    pen.setColor(RING_COLORS[Math.abs(selIndex - elementIndex) - 1]);
        		} else {
        			pen.setColor(mStyle.getColor(54));
        		}
                bounds.translate(pt.h - 12, pt.v - 12);
            }
            
            if (!dimmed && app == defaultApp) {
            	bounds.right--;  
            	bounds.bottom--;
                pen.setSize(2, 2);
                pen.drawOval(bounds);
                pen.setSize(1, 1);
            }
            else {
                if (dimmed) {
                    pen.setColor(RING_COLOR_LIGHT);
                }
                pen.fillOval(bounds);
            }
        }
    }
    
    private final void drawAppIcons(Pen pen, int firstIndex, int rings) {
    	
        for(int iCount = 0; iCount < NUM_GALLERY_SLOTS+1; iCount++) {
        	Bundle app = (Bundle)sRingApps.elementAt(iCount + firstIndex);
            if (sWithReorderOnlyGallery &&
                    mReorderApp != null && 
                    !Registrar.isAppInGallery(app))
            {
                continue;
            }
            
            Bitmap icon = null;
            if (app == mSelectedApp) {
                
                icon = app.getLargeIcon();
                
            } else {
                
                icon = app.getSmallIcon();
            }

            if (icon != null) {
                Point pt[] = mIconPositions[rings];
                final int x = pt[iCount].h;
                final int y = pt[iCount].v;

                pen.drawBitmap(x - (icon.getWidth() / 2),
                               y - (icon.getHeight() / 2), icon);
            }
        }
    }
    
    ///////////////////// Internal state change methods
    
	private final void swapRingElements(int idx1, int idx2) {
		Bundle b1 = (Bundle)sRingApps.elementAt(idx1);
		sRingApps.setElementAt(sRingApps.elementAt(idx2), idx1);
		sRingApps.setElementAt(b1, idx2);
	}
	
    private final void moveApp(int fromIndex, int toIndex) {

        if (fromIndex == toIndex) {
            Meta.play(1879048202);
            return;
        }
        swapRingElements(fromIndex,toIndex);
        mSelectedApp = mReorderApp;
        recalcLayout(false);
    }
    
    private final int getMaxGallerySlotIndex() {
        return sWithReorderOnlyGallery ?
           Registrar.getMaxGallerySlotIndex() : sRingApps.size() - 1;
    }
    
    private final int getMinGallerySlotIndex() {
        int i = 0;
        if (sWithReorderOnlyGallery) {
            i = Registrar.getMinGallerySlotIndex();
        }
        return i;
    }
    
    private final void reorderAdvanceHilite(int count) {
        int fromIndex = VectorUtils.eqIndexOf(sRingApps, mReorderApp);
        int toIndex = Math.min(fromIndex + count, Math.min(
                getMaxGallerySlotIndex(), sRingApps.size() - 1));
        moveApp(fromIndex, toIndex);
    }
    
    private final void reorderReverseHilite(int count) {
        int fromIndex = VectorUtils.eqIndexOf(sRingApps, mReorderApp);
        int toIndex = Math.max(fromIndex - count, getMinGallerySlotIndex());
        moveApp(fromIndex,toIndex);
    }

	private final void advanceHilite(int deltaIndex) {
		
        final int selIndex = VectorUtils.eqIndexOf(sRingApps, mSelectedApp);

        if (mReorderApp != null) {
            reorderAdvanceHilite(deltaIndex);
        } else if (selIndex < sRingApps.size() - 1) {
            mPreviousSelectedApp = mSelectedApp;
            int newIndex = Math.min(selIndex + deltaIndex, sRingApps.size() - 1);
            mSelectedApp = (Bundle)sRingApps.elementAt(newIndex);
			recalcLayout(true);
		} else {
            Meta.play(1879048202);
        }
	}
	
	private final void reverseHilite(int deltaIndex) {
        final int selIndex = VectorUtils.eqIndexOf(sRingApps, mSelectedApp);

        if (mReorderApp != null) {
            reorderReverseHilite(deltaIndex);
        } else if (selIndex > 0) {
            int newIndex = Math.max(selIndex - deltaIndex, 0);
            mPreviousSelectedApp = mSelectedApp;
			mSelectedApp = (Bundle)sRingApps.elementAt(newIndex);
			recalcLayout(true);
        } else {
            Meta.play(1879048202);
		}
	}
	
	void selectDefaultApp(boolean animate) {
		mSelectedApp = getDefaultApp();
		recalcLayout(animate);
	}
	
	private final Bundle getDefaultApp() {
		Bundle app = Bundle.findByName(sDefaultAppName);
		if (app != null) {
			// good default app, so return it
			return app;
		}
		
		// bad application name, so fall back to the builtin default
        Settings.setStringValue("chooser_default_ring_app",
                        DEFAULT_DEFAULT_APP_NAME);
		sDefaultAppName = DEFAULT_DEFAULT_APP_NAME;
        return Bundle.findByName(sDefaultAppName);
	}

	void selectApp(Bundle app) {
		if (VectorUtils.eqIndexOf(sRingApps, app) == -1)
			return;
		
		mSelectedApp = app;
		recalcLayout(false);
	}
	
	/**
     * move around the ring by adjusting mRingIndex as well as mFirstIconIndex.
     */
	private final void recalcLayout(boolean animated) {
    	final int oldFirstIconIndex = mFirstIconIndex;
    	final int oldRingIndex = mRingIndex;
    	
    	final int nDialysisGallerySize = sRingApps.size();
    	
    	final int selIndex = VectorUtils.eqIndexOf(sRingApps, mSelectedApp);
		if (selIndex <= NUM_RING_STEPS) {
			mFirstIconIndex = 0;
			mRingIndex = selIndex;
		} else if (selIndex >= nDialysisGallerySize-NUM_RING_STEPS) {
			mFirstIconIndex = nDialysisGallerySize - NUM_GALLERY_SLOTS-1;
            mRingIndex = NUM_GALLERY_SLOTS -
                (nDialysisGallerySize - 1 - selIndex);
        } else {
            mFirstIconIndex = selIndex - NUM_RING_STEPS;
            mRingIndex = NUM_RING_STEPS;
        }

        if (sWithAnimation && animated) {
            if (oldFirstIconIndex != mFirstIconIndex) {
                animateIcons(oldFirstIconIndex,mFirstIconIndex);
            } else if (oldRingIndex != mRingIndex) {
                animateRing(oldRingIndex,mRingIndex);
            }
		}

        invalidate();
	}
	
	private final void cancelAnimation() {
		if (sWithAnimation) {
			mAnimTimer.stop();
	        
			if (mIconFrame >= 0 || mRingFrame >= 0) {
		        invalidate();
		    }
		
		    resetAnimationFrames();
		}
	}
	
	private final void resetAnimationFrames() {
	    mRingFrame = -1;
	    mIconFrame = -1;
	}
	
	/**
	 * animate sliding the icons by one position along the ring
	 * @param srcIndex old first icon index
	 * @param dstIndex new first icon index
	 */
	private final void animateIcons(int srcIndex, int dstIndex) {

		final boolean backwards;
		final int startindex;
		if (srcIndex < dstIndex) {
			startindex = srcIndex;
			backwards = false;
		} else {
			startindex = dstIndex;
			backwards = true;
		}
		
		final int loopmax = startindex + 8;
		int dial_i = startindex;
		int sprite_i = 0;
		
		for (/**/; dial_i < loopmax; dial_i++, sprite_i++) {
			Bundle app = (Bundle)sRingApps.elementAt(dial_i);
			ImmutableBitmap bmp = app.getSmallIcon();
			mSprites[sprite_i].setBitmap(bmp);
		}
		
		// set delta velocities
		for (sprite_i=0; sprite_i < NUM_ICON_STEPS+2; sprite_i++) {
			if (backwards) {
				mSprites[sprite_i].setVelocity(mAnimDeltas[sprite_i].h, mAnimDeltas[sprite_i].v);
			} else {
				mSprites[sprite_i].setVelocity(-mAnimDeltas[sprite_i].h, -mAnimDeltas[sprite_i].v);
			}
		}
		
		int lowIndex;
		int highIndex;
		
		if (backwards) {
			lowIndex = 1;  // keep sprite 0 for the one coming in
			highIndex = NUM_ICON_STEPS+2;

			mSprites[0].setPosition(mTopOffscreen);
			for (int i = lowIndex-1; i < highIndex-1; i++) {
				mSprites[i+1].setPosition(mIconPositions[NUM_RING_STEPS][i]);
			}
		} else {
			lowIndex = 0;
			highIndex = NUM_ICON_STEPS+1;
			
			for (int i = lowIndex; i < highIndex; i++) {
				mSprites[i].setPosition(mIconPositions[NUM_RING_STEPS][i]);
			}
			mSprites[highIndex].setPosition(mBottomOffscreen);
		}
		
		mIconFrame = 0;
		mAnimTimer.start();
	}
	
	/**
	 * animate the ring to the new position
	 * intermediate positions are computed by linear interpolation
	 * @param oldPos
	 * @param newPos
	 */
	private final void animateRing(int oldPos, int newPos) {

		mNewPos = newPos;
		
		int lowPos;
		int highPos;
		
		if (newPos > oldPos) {
			lowPos = oldPos;
			highPos = newPos;
		} else {
			lowPos = newPos;
			highPos = oldPos;
		}			

		// frames including the endpoints
		final int HACK_FRAMES = NUM_RING_STEPS + 2;
		
		int canidiate_selected;
		int canidiate_frame;
		int fract;
		
		for (int i = 1; i < HACK_FRAMES - 1; i++) {
			// straight linear interpolation
			canidiate_selected = lowPos + ((highPos-lowPos)*i)/HACK_FRAMES;
			
			// computes the fraction of the frame should be between canidates n and n+1 
			fract = ((highPos-lowPos)*i)%HACK_FRAMES;

			// copy out the icon position for mRingIndex = canidiate_selected
			mRingPositions[i-1].h = mIconPositions[canidiate_selected][canidiate_selected].h;
			mRingPositions[i-1].v = mIconPositions[canidiate_selected][canidiate_selected].v;
			
			if (fract != 0) {
				// update position with linear interpolation
				mRingPositions[i-1].h += 
					((mIconPositions[canidiate_selected+1][canidiate_selected+1].h -
							mIconPositions[canidiate_selected][canidiate_selected].h)*fract)/HACK_FRAMES;
				mRingPositions[i-1].v += 
					((mIconPositions[canidiate_selected+1][canidiate_selected+1].v -
							mIconPositions[canidiate_selected][canidiate_selected].v)*fract)/HACK_FRAMES;
			}			
		}
		
		if (oldPos > newPos) {
			// swap order
			for (int i = 0; i < NUM_RING_STEPS/2; i++) {
				int oldh = mRingPositions[i].h;
				int oldv = mRingPositions[i].v;
				
				mRingPositions[i].h = mRingPositions[NUM_RING_STEPS-i-1].h;
				mRingPositions[i].v = mRingPositions[NUM_RING_STEPS-i-1].v;

				mRingPositions[NUM_RING_STEPS-i-1].h = oldh;
				mRingPositions[NUM_RING_STEPS-i-1].v = oldv;
			}
		}

		mRingFrame = 0;
		mAnimTimer.start();
	}
	
	/**
	 * initialize the animation tables
	 */
	
	private final void buildAnimTables() {
		// hand entered because the ring doesn't lay out in any regular pattern;
		// indexed by hilite position, then by visible slot.
		mIconPositions = new Point[NUM_GALLERY_SLOTS+1][NUM_GALLERY_SLOTS+1];
		mIconPositions[0][0] = new Point(23, 22);
		mIconPositions[0][1] = new Point(57, 32);
		mIconPositions[0][2] = new Point(72, 53);
		mIconPositions[0][3] = new Point(73, 80);
		mIconPositions[0][4] = new Point(59, 102);
		mIconPositions[0][5] = new Point(38, 116);
		mIconPositions[0][6] = new Point(13, 121);

		mIconPositions[1][0] = new Point(13, 15);
		mIconPositions[1][1] = new Point(45, 30);
		mIconPositions[1][2] = new Point(72, 53);
		mIconPositions[1][3] = new Point(73, 80);
		mIconPositions[1][4] = new Point(59, 102);
		mIconPositions[1][5] = new Point(38, 116);
		mIconPositions[1][6] = new Point(13, 121);

		mIconPositions[2][0] = new Point(13, 15);
		mIconPositions[2][1] = new Point(38, 20);
		mIconPositions[2][2] = new Point(63, 46);
		mIconPositions[2][3] = new Point(73, 80);
		mIconPositions[2][4] = new Point(59, 102);
		mIconPositions[2][5] = new Point(38, 116);
		mIconPositions[2][6] = new Point(13, 121);

		mIconPositions[3][0] = new Point(13, 15);
		mIconPositions[3][1] = new Point(38, 20);
		mIconPositions[3][2] = new Point(59, 34);
		mIconPositions[3][3] = new Point(68, 68);
		mIconPositions[3][4] = new Point(59, 102);
		mIconPositions[3][5] = new Point(38, 116);
		mIconPositions[3][6] = new Point(13, 121);

		mIconPositions[4][0] = new Point(13, 15);
		mIconPositions[4][1] = new Point(38, 20);
		mIconPositions[4][2] = new Point(59, 34);
		mIconPositions[4][3] = new Point(73, 56);
		mIconPositions[4][4] = new Point(63, 90);
		mIconPositions[4][5] = new Point(38, 116);
		mIconPositions[4][6] = new Point(13, 121);

		mIconPositions[5][0] = new Point(13, 15);
		mIconPositions[5][1] = new Point(38, 20);
		mIconPositions[5][2] = new Point(59, 34);
		mIconPositions[5][3] = new Point(73, 56);
		mIconPositions[5][4] = new Point(72, 83);
		mIconPositions[5][5] = new Point(45, 106);
		mIconPositions[5][6] = new Point(13, 121);

		mIconPositions[6][0] = new Point(13, 15);
		mIconPositions[6][1] = new Point(38, 20);
		mIconPositions[6][2] = new Point(59, 34);
		mIconPositions[6][3] = new Point(73, 56);
		mIconPositions[6][4] = new Point(72, 83);
		mIconPositions[6][5] = new Point(58, 104);
		mIconPositions[6][6] = new Point(23, 113);
		
		mTopOffscreen = new Point(mIconPositions[3][0]);
		mTopOffscreen.h -= 20;

		mBottomOffscreen = new Point(mIconPositions[3][6]);
		mBottomOffscreen.h -= 20;

		mAnimDeltas = new Point[NUM_ICON_STEPS+2];

		// per-frame deltas in 16.16 fixed point
		
		// point deltas in the 7 posn.
		for (int i = 1; i < NUM_GALLERY_SLOTS+1; i++) {
			mAnimDeltas[i] = new Point();
			mAnimDeltas[i].h = mIconPositions[NUM_RING_STEPS][i].h - mIconPositions[NUM_RING_STEPS][i-1].h;
			mAnimDeltas[i].h <<= 16;
			mAnimDeltas[i].h /= NUM_ICON_STEPS;

			mAnimDeltas[i].v = mIconPositions[NUM_RING_STEPS][i].v - mIconPositions[NUM_RING_STEPS][i-1].v;
			mAnimDeltas[i].v <<= 16;
			mAnimDeltas[i].v /= NUM_ICON_STEPS;
		}
		
		// first (incoming)
		mAnimDeltas[0] = new Point();
		mAnimDeltas[0].h = mIconPositions[NUM_RING_STEPS][0].h - mTopOffscreen.h;
		mAnimDeltas[0].h <<= 16;
		mAnimDeltas[0].h /= NUM_ICON_STEPS;

		mAnimDeltas[0].v = mIconPositions[NUM_RING_STEPS][0].v - mTopOffscreen.v;
		mAnimDeltas[0].v <<= 16;
		mAnimDeltas[0].v /= NUM_ICON_STEPS;
		
		// last (leaving)
		mAnimDeltas[NUM_GALLERY_SLOTS+1] = new Point();
		mAnimDeltas[NUM_GALLERY_SLOTS+1].h = mBottomOffscreen.h - mIconPositions[NUM_RING_STEPS][6].h;
		mAnimDeltas[NUM_GALLERY_SLOTS+1].h <<= 16;
		mAnimDeltas[NUM_GALLERY_SLOTS+1].h /= NUM_ICON_STEPS;

		mAnimDeltas[NUM_GALLERY_SLOTS+1].v = mBottomOffscreen.v - mIconPositions[NUM_RING_STEPS][6].v;
		mAnimDeltas[NUM_GALLERY_SLOTS+1].v <<= 16;
		mAnimDeltas[NUM_GALLERY_SLOTS+1].v /= NUM_ICON_STEPS;
		
		// ring positions for the hilite animation
		mRingPositions = new Point[NUM_RING_STEPS];
		for (int i = 0; i < NUM_RING_STEPS; i++) {
			mRingPositions[i] = new Point();
		}
	}
    
    ///////////////////// Config level calls
    
    protected static void setDefaultRingApp(String defApp) {
        sDefaultAppName = defApp;
    }

    Menu getPrefsMenu() {
        return m_prefsSubMenu;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //                      C O N S T R U C T O R                             //
    ////////////////////////////////////////////////////////////////////////////
    
    private final void initState() {
    	mIconFrame = -1;
    	mRingFrame = -1;
    	mUpdateSelectedIndex = -1;
    }
    
	public LauncherWindow() {

		initState();
		
        setTitle("");
        setIcon(Bitmaps.get(-7100));
        
        buildAnimTables();
		
		mAnimTimer = new Timer(30 /*timespan*/, true /*repeats */, this);
		mSprites = new BitmapSprite[NUM_ICON_STEPS+2];
		for(int i = 0; i < NUM_ICON_STEPS+2; i++) {
			mSprites[i] = new BitmapSprite();
		}
		
        recalcLayout(false);
        
        // init base application menu
        
        m_controlsSubMenu = Launcher.sMe.getResources().getMenu(
            152,Launcher.sMe);
        
        m_controlsSubMenu.getItemWithID(1).setShortcut(
            '\u0001',Strings.get(-9358));
        
        m_controlsSubMenu.getItemWithID(2).setShortcut(
            '\u0001',Strings.get(-9359));
            
            m_prefsSubMenu = Launcher.sMe.getResources().getMenu(
            153,Launcher.sMe);

            if (Config.NO_SERVICE_PANEL()) {
                m_prefsSubMenu.removeItemWithID(10);
            }
            
            m_prefsSubMenu.enablePrefixHilite(true);                                                        

        // build the action menu
        
        rebuildActionMenu();
	}
	
	private static final class Mirror extends ScreenWindow {

		public final boolean eventWidgetUp(int widgetID, Event event) 
        {
    		switch(widgetID) 
    		{
        		case -3:
        		    hide();
        		    return true;
    		}
    		return super.eventWidgetUp(widgetID, event);
        }
        
    	Mirror() {
    		super(true);
    		setBackgroundColor(0x00000000);
    	}
    }
	
    private static final class MoveInstructions extends Container
    {                
        private final static int WHEEL_GRAPHIC_X        = 81;
        private final static int WHEEL_GRAPHIC_CENTER_Y = 104;
        private final static int TEXT_BORDER = 5;

        private Bitmap mBitmap;
        
        private StaticTextBox mInstructionsText;
        private StaticText mPressText;
        
        MoveInstructions() 
        {
            mBitmap = Launcher.sMe.getBitmap(17);
            
            mInstructionsText = new StaticTextBox();
            
            mInstructionsText.setPosition(TEXT_BORDER, TEXT_BORDER);
            mInstructionsText.setTransparent(true);
            mInstructionsText.setHasBorder(false);
            mInstructionsText.setText(Launcher.sMe.getString(102));
            mInstructionsText.setFont(Font.findBoldOutlineSystemFont());
            mInstructionsText.show();
            addChild(mInstructionsText);

            mPressText = new StaticText();
            mPressText.setTransparent(true);
            mPressText.setHasBorder(false);
            mPressText.setText(Launcher.sMe.getString(155));
            mPressText.setFont(Font.findBoldOutlineSystemFont());
            mPressText.calcSizeToFit();
            mPressText.setPosition(WHEEL_GRAPHIC_X - mPressText.getWidth(),
                                       WHEEL_GRAPHIC_CENTER_Y - mPressText.getHeight() / 2);
            mPressText.show();
            addChild(mPressText);
        }

        public final void setSize(int width, int height)
        {
            super.setSize(width,height);
            mInstructionsText.setWidth(getWidth() - (2 * TEXT_BORDER));
            
            mInstructionsText.setAutoResize(true);
        }
        
        public final void paint(Pen pen)
        {
            pen.drawBitmap(0, 0, mBitmap);
            paintChildren(pen);
        }           
    }
}
