package danger.ui;

import danger.app.Event;
import danger.io.SimSocketImpl;
import danger.system.Hardware;
import danger.system.SysApp;
import danger.util.BitUtils;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.WritableRaster;

/**
 * Class to represent HipTop-displaying window.
 *
 *
 * @see danger.ui.Screen
 * @see danger.ui.SimScreen
 *
 */
class AWTScreen  extends Frame {
    
    
   //
   // Public data specific to this AWT implementation
   //
    
    /**
     * width of HipTop screen in pixels
     */
    public static final int WIDTH = Screen.sWidth;
    
    /**
     * height of HipTop screen in pixels
     */
    public static final int HEIGHT = Screen.sHeight;
    
    
   //
   // Public methods specific to this AWT implementation
   //
    
    /**
     * @see java.awt.Component#update
     */
    public void update(Graphics g) {
        // repaint() calls update() to clear off the background, but
        // we don't want to give the impression that the screen is
        // blanking out every time a region of it is updated, so
        // update() doesn't clear.
        paint(g);
    }
    
    
    /**
     * @see java.awt.Component#paint
     */
    public void paint(Graphics g) {
        // Equal to PUPPET_WIDTH. The black fill starts where the 68-pixel puppet image ends and
        // runs to the right edge of the zoomed screen width.
        final int MIN_WIDTH = 68;
        
        // The back buffer is always WIDTH x HEIGHT and is stretched here by the zoom factor, below
        // the puppet strip and inside the insets. At zoom 2, each buffer pixel covers 2x2 window
        // pixels.
        if (mBackBuffer != null)
            g.drawImage(mBackBuffer, mDeltaX, mDeltaY + PUPPET_HEIGHT, WIDTH*SimScreen.sZoomFactor, HEIGHT*SimScreen.sZoomFactor, this);
        
        if (mPuppetImage != null) {
            // Holds the image's monitor while copying it, so a writer that locks the same image
            // cannot change it mid-draw.
            synchronized (mPuppetImage) {
                g.drawImage(mPuppetImage, mDeltaX, mDeltaY, this);
            }
        }
        
        // Fill in anything left over for the buttons
        g.setColor(Color.black);
        int width = WIDTH*SimScreen.sZoomFactor;
        g.fillRect(mDeltaX + MIN_WIDTH, mDeltaY, width - MIN_WIDTH, PUPPET_HEIGHT);
        
        int labelX = 100;
        int labelY = 50;
        g.drawString("", labelX, labelY);
    }
    
    
    /**
     * @see java.awt.Component#processWindowEvent
     */
    protected void processWindowEvent(WindowEvent e) {
        // Only WINDOW_CLOSING is acted on, and the superclass is not called, so closing the frame
        // powers off the simulated hardware and window listeners are not notified.
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
            Hardware.powerOff();
    }
    
    
    /**
     * @see java.awt.Component#processKeyEvent
     */
    protected void processKeyEvent(KeyEvent e) {
        // Keys that break without assigning (such as F1 on release) leave type and arg at 0, and
        // that event is still dispatched below.
        int type = 0;
        int arg = 0;
        char ch = 0;
        int extraModifiers = 0;
        
        char unicode = e.getKeyChar();
        int virtual = e.getKeyCode();
        
        // was there a modifier key?
        int modifiers = e.getModifiers();
        int altDown = ((modifiers & KeyEvent.ALT_MASK) != 0) ? 1 : 0;
        
        int shiftDown = ((modifiers & KeyEvent.SHIFT_MASK) != 0) ? 1 : 0;
        int ctrlDown = ((modifiers & KeyEvent.CTRL_MASK) != 0) ? 1 : 0;
        int metaDown = ((modifiers & KeyEvent.META_MASK) != 0) ? 1 : 0;
        // newType stays -1 unless a released character ends a one-shot Shift or Alt, which queues
        // a second event.
        int newType = -1,
        newArg = -1;
        
        // carriage returns show up as \n in chars, even though the keycode is right
        if (unicode == '\n')
            unicode = '\r';
        
        // separate our events into whether we're waiting to get a key down
        // or a key up
        int keyUpTrue;
        // keyUpTrue is 1 for KEY_PRESSED and 0 for KEY_RELEASED. KEY_TYPED events are dropped, so
        // characters come only from pressed and released events.
        if (KeyEvent.KEY_PRESSED == e.getID())
            keyUpTrue = 1;
        else if (KeyEvent.KEY_RELEASED == e.getID())
            keyUpTrue = 0;
        else
            return; // ignore this event
        
        
        switch (virtual) {
            // Tab acts only on press and sends the same type and arg as Ctrl+Page Down, plus extra
            // modifier 0x10.
            case KeyEvent.VK_TAB:
                if (keyUpTrue != 1)
                    return;
                type = -8;
                arg = -12;
                extraModifiers |= 0x10;
                break;
                
                //
                // modifiers
                //
            case KeyEvent.VK_SHIFT:
                // Each Shift press steps sCapsBoinkCount through 1, 2, then 3 (reset to 0),
                // sending arg -2, -4, then -1. Releases are ignored. State 1 is one-shot and is
                // cleared when the next character or button is released; state 2 stays until stepped off.
                if (keyUpTrue == 1) {
                    type = -10;
                    sCapsBoinkCount++;
                    // Before the increment the counter is 0, 1 or 2, since Caps Lock only stores 0
                    // or 2, so one of these cases always sets arg.
                    switch (sCapsBoinkCount) {
                        case 1:
                            arg = -2;
                            break;
                        case 2:
                            arg = -4;
                            break;
                        case 3:
                            sCapsBoinkCount = 0;
                            arg = -1;
                            break;
                    }
                }
                else
                    return;
                break;
                
            // Ctrl alone sends nothing; its state is only read through ctrlDown when other keys
            // arrive.
            case KeyEvent.VK_CONTROL:
                return;
                
            case KeyEvent.VK_ALT:
                // Alt steps sAltBoinkCount the same way, sending -3, -5, then -1.
                if (keyUpTrue == 1) {
                    type = -10;
                    sAltBoinkCount++;
                    switch (sAltBoinkCount) {
                        case 1:
                            arg = -3;
                            break;
                        case 2:
                            arg = -5;
                            break;
                        case 3:
                            sAltBoinkCount = 0;
                            arg = -1;
                            break;
                    }
                }
                else
                    return;
                break;
                
            // Caps Lock acts on both edges. Press sets shift state 2 (arg -4) and release resets
            // it to 0 (arg -1), so the upper-casing lasts only while the key is held.
            case KeyEvent.VK_CAPS_LOCK:
                type = -10;
                arg = keyUpTrue == 1 ? -4 : -1;
                sCapsBoinkCount = keyUpTrue == 1 ? 2 : 0;
                break;
                
                //
                // press-only buttons
                //
            case KeyEvent.VK_PAGE_UP:
            case KeyEvent.VK_NUMPAD8:
            case KeyEvent.VK_F11:
                // Press only. Ctrl swaps arg -1 for -11, the same arg Ctrl+Up sends.
                if (keyUpTrue == 1)
                    type = -7;
                else
                    return;
                arg = ctrlDown == 1 ? -11 : -1;
                break;
                
            case KeyEvent.VK_PAGE_DOWN:
            case KeyEvent.VK_NUMPAD2:
            case KeyEvent.VK_F12:
                if (keyUpTrue == 1)
                    type = -8;
                else
                    return;
                arg = ctrlDown == 1 ? -12 : -1;
                break;
                
            case KeyEvent.VK_END:
            case KeyEvent.VK_NUMPAD5:
            case KeyEvent.VK_F9:
                // With Ctrl, only the press is sent, as type -9. Without Ctrl, press and release
                // go out as -8 and -7.
                if (ctrlDown == 1) {
                    if (keyUpTrue == 1)
                        type = -9;
                    else
                        return;
                }
                else
                    type = keyUpTrue == 1 ? -8 : -7;
                arg = -2;
                break;
                
            case KeyEvent.VK_HOME:
            case KeyEvent.VK_NUMPAD3:
            case KeyEvent.VK_NUMPAD9:
            case KeyEvent.VK_F10:
                // Same pattern as End, but with arg -3. Ctrl+press sends -9, Ctrl+release is
                // dropped, and otherwise -8/-7 are sent.
                if (keyUpTrue == 1 || ctrlDown == 0) {
                    if (ctrlDown == 1)
                        type = -9;
                    else
                        type = keyUpTrue == 1 ? -8 : -7;
                    arg = -3;
                }
                else
                    return;
                break;
                
                //
                // special characters: thumb arrows
                //
            case KeyEvent.VK_LEFT: 		// "arrow left"
                // Arrows send both edges. Only Up and Down change arg under Ctrl.
                type = keyUpTrue == 1 ? -8 : -7;
                arg = -5;
                break;
                
            case KeyEvent.VK_UP: 			// "arrow up"
                type = keyUpTrue == 1 ? -8 : -7;
                arg = ctrlDown == 1 ? -11 : -6;
                break;
                
            case KeyEvent.VK_RIGHT: 		// "arrow right"
                type = keyUpTrue == 1 ? -8 : -7;
                arg = -7;
                break;
                
            case KeyEvent.VK_DOWN:		// "arrow down"
                type = keyUpTrue == 1 ? -8 : -7;
                arg = ctrlDown == 1 ? -12 : -8;
                break;
                
            case KeyEvent.VK_NUMPAD1:
            case KeyEvent.VK_F8:
            case KeyEvent.VK_DELETE:
                // Arg -9 here, -4 (Insert group) and -3 (Home group) are the three args
                // updateButtonModifiers turns into held-button bits.
                type = keyUpTrue == 1 ? -8 : -7;
                arg = -9;
                break;
                
            case KeyEvent.VK_NUMPAD7:
            case KeyEvent.VK_F7:
            case KeyEvent.VK_INSERT:
                type = keyUpTrue == 1 ? -8 : -7;
                arg = -4;
                break;
                
                //
                // simulator controls
                //
            case KeyEvent.VK_F1: 		// "zoom"
                // Press cycles the zoom and sends nothing. The release falls through and is
                // dispatched with type 0.
                if (keyUpTrue == 1) {
                    cycleZoomFactor();
                    return;
                }
                break;
                
            case KeyEvent.VK_F2: 		// "diagnose windows"
                if (keyUpTrue == 1) {
                    // Ctrl+F2 passes false; plain F2 passes true.
                    WindowManager.dumpWindowInfo(ctrlDown != 1);
                    return;
                }
                break;
                
            case KeyEvent.VK_F3: 		// "radio loss"
                if (keyUpTrue == 1) {
                    // Ctrl raises the second argument from 10 to 40.
                    SimSocketImpl.simulateRadioLoss(20, ctrlDown == 1 ? 40 : 10);
                    return;
                }
                break;
                
            case KeyEvent.VK_F4: 		// space key with extra modifier
                // Sends a space with extra modifier 0x10 and marks space in the key map, so a
                // plain space pressed while F4 is held counts as a repeat.
                arg = ' ';
                ch = ' ';
                extraModifiers |= 0x10;
                if (keyUpTrue == 1) {
                    type = -6;
                    keyDown(' ');
                }
                else {
                    type = -5;
                    keyUp(' ');
                }
                break;
                
                
                // default case: just a regular character
            default:
                ch = unicode;
                if (keyUpTrue == 1) {
                    // A press for a character already marked down is an auto-repeat. It is sent as
                    // -38 and the key map is left as is. Only characters below 0x100 are ever
                    // marked.
                    if (isKeyDown((char)unicode)) {
                        type = -38;
                    }
                    else {
                        keyDown((char) unicode);
                        sPressedChars.put(Integer.valueOf(virtual), Character.valueOf(unicode));
                        type = -6;
                    }
                }
                else {
                    // Shift may be up before the key: the release is of the character pressed
                    Character pressed = (Character) sPressedChars.remove(Integer.valueOf(virtual));
                    if (pressed != null)
                        ch = unicode = pressed.charValue();
                    keyUp((char) unicode);
                    type = -5;
                }
                
                // An Escape press powers off and leaves arg at 0, and the event is still
                // dispatched afterwards. Otherwise arg is the character, upper-cased only in shift
                // state 2, not in one-shot state 1.
                if (virtual == KeyEvent.VK_ESCAPE && keyUpTrue == 1) {
                    // mimic shutdown
                    Hardware.powerOff();
                }
                else {
                    // shift capital chars automatically
                    arg = sCapsBoinkCount > 1 ? (int) Character.toUpperCase(unicode) : (int) unicode;
                }
                
                // On release, a one-shot Shift or Alt (state 1) is cleared and a -10/-1 event
                // follows. Shift is checked first, so if both are one-shot, only Shift is cleared
                // this time.
                if (type == -5) {
                    // if shift or alt depressed, send a button message too
                    if (sCapsBoinkCount == 1) {
                        newType = -10;
                        newArg = -1;
                        
                        sCapsBoinkCount = 0;
                    }
                    else if (sAltBoinkCount == 1) {
                        newType = -10;
                        newArg = -1;
                        
                        sAltBoinkCount = 0;
                    }
                }
                break;
        } // switch (keyCode)
        
        // check if a mouse button was held down
        int held = sButtonModifiersMask;
        updateButtonModifiers(type, arg);
        // the host repeats a button held down (the menu button while one types its shortcut):
        // its press goes out once
        if (type == -8 && held == sButtonModifiersMask && (arg == -9 || arg == -4 || arg == -3))
            return;
        // a one-shot Shift ends with the release of the button it applied to, as with a
        // character's (a turn of the wheel and a Ctrl click have no release)
        if (sCapsBoinkCount == 1 && (type == -7 || type == -9 || type == -8 && arg == -1)) {
            newType = -10;
            sCapsBoinkCount = 0;
        }
        // Bit values are shift 1, alt 2 and meta 0x10; meta shares 0x10 with the Tab/F4 extra
        // modifier. Held-button bits are 8, 16 and 32.
        int eventModifiers = sButtonModifiersMask | extraModifiers;
        if (altDown == 1)
            eventModifiers = eventModifiers | 2;
        if (shiftDown == 1)
            eventModifiers = eventModifiers | 1;
        if (metaDown == 1)
            eventModifiers = eventModifiers | 0x10;
            
        // Any Throwable from dispatch is printed and swallowed, so it does not propagate into the
        // AWT event thread.
        try {
            // check us out of key guard mode
            if (SysApp.inKeyGuardMode())
                Hardware.wakeupFromSleep();
            
            Event event = new Event(null, type, arg, ch, eventModifiers, Hardware.getSystemTime(), null);

            EventManager.processEvent(event);
            
            // if a second event was generated from this first event, send it too
            if (newType != -1) {
                // Built from constants, with character 0 and no modifiers.
                event = new Event(null, -10, -1, 0, 0, Hardware.getSystemTime(), null);
                EventManager.processEvent(event);
            }
        }
        catch (Throwable exc) {
            System.err.println("Exception in event dispatch: " + exc);
            exc.printStackTrace();
        }
    }
    
    
    //
    // Private methods specific to this AWT implementation
    //
    
    private final void updateButtonModifiers(int type, int arg) {
        // Only type -8 (down) and -7 (up) change the mask. Args -9, -4 and -3 map to bits 32, 16
        // and 8; any other arg gives mask 0 and changes nothing. Shift and Alt events reuse args
        // -3 and -4 but have type -10, so they never touch it.
        int mask = 0;
        switch (arg) {
            case -9:
                mask = 32;
                break;
            case -4:
                mask = 16;
                break;
            case -3:
                mask = 8;
                break;
        }
        if (type == -8)
            // button down
            sButtonModifiersMask |= mask;
        else if (type == -7)
            // button up
            sButtonModifiersMask &= ~mask;
    }
    
    
    private final void setZoomFactor(int factor) {
        Insets i = getInsets();
        // Zoom is clamped to 1..3. The frame size adds the insets and the puppet strip; at zoom 2
        // the width is left + right + 2*WIDTH.
        if (factor > 3)
            factor = 3;
        if (factor < 1)
            factor = 1;
        SimScreen.sZoomFactor = factor;
        setSize(i.left + i.right + WIDTH*SimScreen.sZoomFactor, i.top + i.bottom + HEIGHT*SimScreen.sZoomFactor + PUPPET_HEIGHT); // resize to zoomed-up factor
        mDeltaX = i.left;
        mDeltaY = i.top;
        repaint();
    }
    
    
    /**
     * Steps 1, 2, 3, then back to 1.
     */
    private final void cycleZoomFactor() {
        int new_zoom = SimScreen.sZoomFactor;
        if (++new_zoom > 3) 
            new_zoom = 1;
        setZoomFactor(new_zoom);
    }
    
    /** The character each held key was pressed with, by key code. */
    private static final java.util.Hashtable sPressedChars = new java.util.Hashtable();

    private static final void keyDown(char key) {
        // sKeyMap holds 32 bytes, one bit for each of 256 characters, so only characters below
        // 0x100 are tracked.
        if (key < 0x100)
            BitUtils.set(sKeyMap, key, true);
    }
    
    
    private static final void keyUp(char key) {
        if (key < 0x100)
            BitUtils.set(sKeyMap, key, false);
    }
    
    
    private static final boolean isKeyDown(char key) {
        return key < 0x100 && BitUtils.get(sKeyMap, key);
    }
    
    
   //
   // Constants
   //
    
    static final boolean DEBUG_KEY_EVENT = false;
    
    /**
     * PUPPET_WIDTH must stay equal to MIN_WIDTH in paint(). If it differs, the black fill either
     * overdraws the puppet image or leaves a gap beside it.
     */
    private static final int PUPPET_WIDTH = 68, PUPPET_HEIGHT = 32;
    
    
   //
   // Static class level fields
   //
    
    /**
     * bitmap of which keys were down the last time we looked
     */
    private static byte[] sKeyMap;
    
    /**
     * masks telling whether buttons were pressed
     */
    private static int sButtonModifiersMask;
    
    /**
     * the magic Caps Lock goes through three states.
     * This tells the current state
     */
    private static int sCapsBoinkCount;
    
    /**
     * the magic ALT that serves as modifier for dual-character
     * buttons
     */
    private static int sAltBoinkCount;
    
    
   //
   // Private data fields
   //
    
    /**
     * drawing surface in which to do the offscreen drawing
     * before flipping it to the screen
     */
    private Image mBackBuffer;
    /**
     * Non-null only when the back buffer is built from an int raster; on Linux and Windows it
     * stays null, so callers of getBackBufferData must allow for that. Writes to it change the
     * image directly.
     */
    private int[] mBackBufferData;
    
    /**
     * image to represent the top bar of buttons and "puppet" sprite
     */
    private Image mPuppetImage; 
    
    /**
     * location corrections for where to draw according to the
     * insets (borders) of the window
     */
    private int mDeltaX, mDeltaY;
    
    
   //
   // Accessors to private data fields
   //
    
    /**
     * gives offscreen drawing surface for this window
     */
    final Image getBackBuffer() {return mBackBuffer;}
    
    final int[] getBackBufferData() {return mBackBufferData;}
    
    /**
     * gives image for puppet 
     */
    final Image getPuppetImage() {return mPuppetImage;}
    
    
   //
   // Constructors
   //
    
    /**
     * convenience initializer gives default location
     */
    AWTScreen() {
        this(100, 50);
    }
    
    /**
     * main constructor does all the work
     */
    AWTScreen(int x, int y) {
        // sKeyMap is static, so building a new screen clears key state shared with any earlier
        // one.
        super("Danger Hiptop Simulator");
        sKeyMap = new byte[32];
        // This size ignores the insets. setZoomFactor below resizes once the frame is showing and
        // its insets are known.
        setSize(WIDTH*SimScreen.sZoomFactor, HEIGHT*SimScreen.sZoomFactor + PUPPET_HEIGHT);
        setLocation(x, y);
        
        setResizable(false);
        // Tab is a device key here, not focus traversal.
        setFocusTraversalKeysEnabled(false);
        
        // Must come before createImage, because Component.createImage returns null until the frame
        // is displayable.
        setVisible(true);
        
        // we want to be called back for key and window Events
        this.enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.WINDOW_EVENT_MASK);
        
        // puts the window at the top of the window manager's Z order
        toFront();
        
        // under Linux and Windows use a plain image; elsewhere draw directly into an int buffer
        if (System.getProperty("os.name").equals("Linux") || System.getProperty("os.name").indexOf("Windows") != -1) {
            // create back buffer
            mBackBuffer = createImage(WIDTH, HEIGHT);
            mBackBufferData = null;
        }
        else {
            // DataBufferInt.getData returns the raster's own array, so pixels written to
            // mBackBufferData appear in mBackBuffer without a copy.
            ColorModel cm = ColorModel.getRGBdefault();
            WritableRaster raster = cm.createCompatibleWritableRaster(WIDTH, HEIGHT);
            mBackBufferData = ((DataBufferInt) raster.getDataBuffer()).getData(); 
            mBackBuffer = new BufferedImage(cm, raster, false, null);
        }
        Graphics backGraphics = mBackBuffer.getGraphics();
        backGraphics.clearRect(0, 0, WIDTH, HEIGHT);
        
        // create puppet image
        mPuppetImage = createImage(PUPPET_WIDTH, PUPPET_HEIGHT);
        
        Insets i = getInsets();
        // Reapplies the current zoom now that real insets are available; this also sets mDeltaX
        // and mDeltaY.
        setZoomFactor(SimScreen.sZoomFactor);
        mDeltaX = i.left;
        mDeltaY = i.top;
    }
    
}
