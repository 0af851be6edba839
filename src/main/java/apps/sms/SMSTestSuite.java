/*
 * Implements a single on-device screen that runs numbered SMS tests against the radio and shows
 * each command, its expected reply and the pass/fail result. Choosing a menu item posts a select
 * event that only loads that test's strings into the screen, and the Run Test button posts a run
 * event that creates a fresh TestSuiteWorker. The worker runs on its own thread so that it can
 * block waiting for input dialogs, whose replies reach its receiveEvent and wake it through a
 * shared lock object. The worker reads and writes the suite's widgets directly (output log, result
 * field, barber pole, timer, Run Test button), and it restores them when the run ends.
 */
package apps.sms;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.system.ATDriver;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.EditText;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.Pen;
import danger.ui.ProgressBar;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;
import danger.ui.TextInputAlertWindow;
import danger.util.StringUtils;

/*
File:         SMSTestSuite.java

Contains:     This class provides driver-level access to the device via
              AT commands supported by the device.  The basic operations that
              can be performed are defined as commands 0 - 15, which can be
              either viewed or run by selecting the corresponding menu item.

              The basic flow of the test suite is as follows:
              1. The SMSTestSuite instance is created lazily the first time
                 SMSTestSuite.Instance() is called.
              2. When a user selects an item from the menu, a kCmd_SelectTest
                 event is posted.  This event informs the application
                 which test the user has selected, but does not actually
                 run the selected test.
              3. When a user clicks the 'Run Test' button, a kCmd_RunTest
                 event is posted.  This event signals the application to
                 execute the currently selected test.
              4. For each test run, the SMSTestSuite creates a TestSuiteWorker
                 instance which does the actual work.  This worker
                 obtains the SMS radio to send/receive commands/responses.
              5. If the test being run needs input, the TestSuiteWorker shows
                 a dialog and waits until the dialog posts its values back
                 before continuing with the test.
              6. The result of the test is output to the screen, and to 'd2'.
*/

class SMSTestSuite
  extends ScreenWindow
  implements SMSConstants, ResourceIDs
{

  // ****************************************************************** //
  // Static Vars
  // ****************************************************************** //
  
  private final static int kCmd_QueryMessageService              = 0;
  private final static int kCmd_SelectMessageService             = 1;
  private final static int kCmd_QueryPreferredStorage            = 2;
  private final static int kCmd_SelectPreferredStorage           = 3;
  private final static int kCmd_QueryMessageFormat               = 4;
  private final static int kCmd_SelectMessageFormat              = 5;
  private final static int kCmd_ListMessages                     = 6;
  private final static int kCmd_ReadMessageInSlot                = 7;
  private final static int kCmd_DeleteMessageInSlot              = 8;
  private final static int kCmd_SendMessage                      = 9;
  private final static int kCmd_SendMessageInSlot                = 10;
  private final static int kCmd_SaveMessageToSIM                 = 11;
  private final static int kCmd_StressSendMessage                = 12;
  private final static int kCmd_StressSaveMessage                = 13;
  private final static int kCmd_Test7BitAlphabet                 = 14;
  /**
   * TestAll must stay the highest test number, because run() treats every smaller number as a test
   * to run in sequence, and both the string tables and the menu offsets are indexed by these
   * values.
   */
  private final static int kCmd_TestAll                          = 15;
  
  
  /**
   * Event types for the menu and the buttons, kept apart from the test numbers; a SelectTest event
   * carries the chosen test number in its data field.
   */
  private final static int kCmd_SelectTest                       = 100;
  private final static int kCmd_RunTest                          = 101;
  private final static int kCmd_Clear                            = 102;
  private final static int kCmd_CancelDialog                     = 103;
  
  /**
   * Each dialog-reply event equals its test number plus 1000, because doTest gives every dialog's
   * OK button the event code i + 1000 (for example, test 7 posts 1007).
   */
  private final static int kCmd_DoReadMessageInSlot              = 1007;
  private final static int kCmd_DoDeleteMessageInSlot            = 1008;
  private final static int kCmd_DoSendMessage                    = 1009;
  private final static int kCmd_DoSendMessageInSlot              = 1010;
  private final static int kCmd_DoSaveMessageToSIM               = 1011;
  private final static int kCmd_DoStressSendMessage              = 1012;
  private final static int kCmd_DoStressSaveMessage              = 1013;
  private final static int kCmd_DoTest7BitAlphabet               = 1014;
  
  /**
   * Values passed to setResult; any other value leaves the result field untouched.
   */
  private final static int kFailed = 0;
  private final static int kPassed = 1;
  
  /**
   * The three tables are indexed by test number, so each needs one entry per test 0..15, in the
   * same order as the constants; initTest reads the command and expected strings, and doTest
   * prints the description.
   */
  private final static String[] kCommandStrings = 
  {  "AT+CSMS=?",
     "AT+CSMS=0",
     "AT+CPMS=?",
     "AT+CPMS=\"SM\",\"SM\",\"SM\"",
     "AT+CMGF=?",
     "AT+CMGF=0",
     "AT+CMGL=4",
     "AT+CMGR=<slot>",
     "AT+CMGD=<slot>",
     "AT+CMGS=<length><cr><pdu><ctrl-z>",
     "AT+CMSS=<slot>",
     "AT+CMGW=<length><cr><pdu><ctrl-z>",
     "AT+CMGS=<length><cr><pdu><ctrl-z>",
     "AT+CMGW=<length><cr><pdu><ctrl-z>",
     "Sends entire 7 bit alphabet message.",
     "All commands will be run."
  };
     
     
  private final static String[] kDescriptionStrings =
  {  "Query the available message services.",
     "Select a message service.",
     "Query the available storages.",
     "Set the preferred message storage.",
     "Query the available message formats.",
     "Set the message format.",
     "List all messages.",
     "Read a message in a slot.",
     "Delete a message in a slot.",
     "Send a message.",
     "Send a message in a slot.",
     "Save a message to the SIM.",
     "Stress test send message.",
     "Stress test save message.",
     "The message should be properly displayed",
     "Run all of the tests at once."
  };
  
  private final static String[] kExpectedStrings =
  {  "+CSMS: list of supported <services>",
     "+CSMS: <mt>,<mo>,<bm>",
     "+CPMS: <mem1>, <mem2>, <mem3>",
     "+CPMS: <u1>,<t1>,<u2>,<t2>,<u3>,<t3>",
     "+CMGF: list of supported <mode>s",
     "OK",
     "+CMGL: <ix>,<st>,[<a>],<ln><CRLF><pdu>",
     "+CMGR: <st>,[<a>],<ln><CRLF><pdu>",
     "OK",
     "+CMGS: <mr>[,<ackpdu>]",
     "+CMSS: <mr>[,<scts>]",
     "+CMGW: <index>",
     "+CMGS: <mr>[,<ackpdu>]",
     "+CMGW: <index>",
     "The message should be properly displayed",
     "That all tests pass."
  };
   
  /**
   * Lazily created by Instance(); the private constructor makes this the only way to get the
   * screen.
   */
  private static SMSTestSuite sInstance = null;
  
  /**
   * The first call builds the whole window, including its widgets, timer and menu; every later
   * call returns that same object.
   */
  public static SMSTestSuite Instance()
  {
    if (sInstance == null)
    {
      sInstance = new SMSTestSuite();
    }
    
    return sInstance;
  }



  // ****************************************************************** //
  // Implementation
  // ****************************************************************** //

  private int mCurrentTest;

  private StaticText              mCommandField;
  private StaticText              mExpectedField;
  private StaticText              mResultField;
  /**
   * The barber pole is hidden while idle and is animated by mTimer ticks only while a test is
   * running; the stress tests temporarily turn it into a determinate progress bar.
   */
  private ProgressBar             mBarberPole;
  private Timer                   mTimer;
  private Button                  mTestButton;
  private Button                  mClearButton;
  private EditText                mOutput;
  
  /**
   * Handles the timer tick and the three UI commands on the event thread; any other event goes to
   * the superclass.
   */
  public boolean receiveEvent(Event e)
  {
    switch (e.type)
    {
      case -26:
        // timer tick: animate the barber pole
        mBarberPole.advanceState();
        mBarberPole.invalidate();
        return true;
      case kCmd_SelectTest:
        // Only loads the test's strings and clears the log; nothing is sent to the radio until Run
        // Test is pressed.
        initTest(e.data, true);
        return true;
      case kCmd_RunTest:
        // A new worker is built per run, with the current selection captured at that moment; the
        // suite is passed both as the UI target and as the object registered with SMSDebug.
        TestSuiteWorker worker = 
          new TestSuiteWorker(this, mCurrentTest, this);
        
        worker.runTest();
        return true;
      case kCmd_Clear:
        mOutput.clear();
        mOutput.invalidate();
        return true;
    }
    
    return super.receiveEvent(e);
  }
  
  public boolean eventWidgetUp(int command, Event e)
  {
    switch (command)
    {
      case -3:
        hide();
        return true;
    }
    
    return super.eventWidgetUp(command, e);
  }
  
  public void paint(Pen p)
  {
    // White background first, then the child widgets on top of it.
    p.setColor(0xffffff);
    p.fillRect(getBounds());

    paintChildren(p);
  }
  
  /**
   * Marks the menu item for mCurrentTest; the item index is the test number plus the count of
   * dividers before its group, matching the order built in buildActionMenu. For example, test 8
   * (delete in slot) follows three dividers, so item 11 is marked. When mCurrentTest is -1, no
   * case matches and nothing is marked.
   */
  public void adjustActionMenuState()
  {
    Menu actionMenu = getActionMenu();
    actionMenu.unmarkAll();
    
    // Offsets skip the dividers between the menu groups.
    switch (mCurrentTest)
    {
      case kCmd_QueryMessageService:
      case kCmd_SelectMessageService:
        actionMenu.getItem(mCurrentTest).mark();
        break;
      case kCmd_QueryPreferredStorage:
      case kCmd_SelectPreferredStorage:
        actionMenu.getItem(mCurrentTest + 1).mark();
        break;
      case kCmd_QueryMessageFormat:
      case kCmd_SelectMessageFormat:
        actionMenu.getItem(mCurrentTest + 2).mark();
        break;
      case kCmd_ListMessages:
      case kCmd_ReadMessageInSlot:
      case kCmd_DeleteMessageInSlot:
        actionMenu.getItem(mCurrentTest + 3).mark();
        break;
      case kCmd_SendMessage:
      case kCmd_SendMessageInSlot:
      case kCmd_SaveMessageToSIM:
        actionMenu.getItem(mCurrentTest + 4).mark();
        break;
      case kCmd_StressSendMessage:
      case kCmd_StressSaveMessage:
        actionMenu.getItem(mCurrentTest + 5).mark();
        break;
      case kCmd_Test7BitAlphabet:
        actionMenu.getItem(mCurrentTest + 6).mark();
        break;
      case kCmd_TestAll:
        actionMenu.getItem(mCurrentTest + 7).mark();
        break;
      default:
        break;
    }
  }
  
  /**
   * Turns two fixed hex strings into byte arrays with ATDriver, converts them from packed 8-bit to
   * 7-bit strings, and shows the two results as the title and text of an alert. Any exception from
   * decoding or from the alert is swallowed, and the argument is returned unchanged in every case.
   */
  static String decodeUsingCommonEncodingExtension(String ignored)
  {
    try
    {
      String s = "D3E61424CE83A8E5701B340CBBC3E4B0CBE502";
      String s2 = "222A3A3D07B5C36E507A0ECABFEB7290599E2EBBC92E05B20C32A7CF68FA1C647ECB416679B94C7EB75D2285C2E7030DC3EE30391D762B9643D770E8220E5DC1A14B397531872EA810";
      
      String o = ATDriver.decode8BitTo7BitString(
        ATDriver.hexStringToByteArray(s, 0, s.length()), 0, s.length());
      
      String t = ATDriver.decode8BitTo7BitString(
        ATDriver.hexStringToByteArray(s2, 0, s2.length()), 0, s2.length());
      
      AlertWindow w = new AlertWindow(o, t, false, 1);
      w.show();
    }
    catch (Exception e)
    {
    }
    
    return ignored;
  }
  
  /**
   * Appends one line to the read-only log with a "* " prefix and a trailing newline, then
   * repaints; a caller that passes its own trailing "\n" therefore gets an extra blank line.
   */
  public void print(String line)
  {
    mOutput.insert("* " + line + '\n');
    mOutput.invalidate();
  } 
  
  /**
   * Each item posts kCmd_SelectTest to this window with the test number as data. Dividers separate
   * the groups, and adjustActionMenuState relies on this exact order and divider count, so adding
   * or moving an item means changing its offsets too. Only the first nine items have number-key
   * shortcuts.
   */
  private final void buildActionMenu()
  {
    Menu actionMenu = getActionMenu();
    
    
      actionMenu.addItem("Query Message Service", kCmd_SelectTest,
        kCmd_QueryMessageService, null, this).setShortcut('1');
      actionMenu.addItem("Select Message Service", kCmd_SelectTest,
        kCmd_SelectMessageService, null, this).setShortcut('2');
      actionMenu.addDivider();
      
      actionMenu.addItem("Query Preferred Storage", kCmd_SelectTest,
        kCmd_QueryPreferredStorage, null, this).setShortcut('3');
      actionMenu.addItem("Select Preferred Storage", kCmd_SelectTest,
        kCmd_SelectPreferredStorage, null, this).setShortcut('4');
      actionMenu.addDivider();
    
      actionMenu.addItem("Query Message Format", kCmd_SelectTest,
        kCmd_QueryMessageFormat, null, this).setShortcut('5');
      actionMenu.addItem("Select Message Format", kCmd_SelectTest,
        kCmd_SelectMessageFormat, null, this).setShortcut('6');
      actionMenu.addDivider();
    
      actionMenu.addItem("List Messages", kCmd_SelectTest,
        kCmd_ListMessages, null, this).setShortcut('7');
      actionMenu.addItem("Read Message In Slot", kCmd_SelectTest,
        kCmd_ReadMessageInSlot, null, this).setShortcut('8');
      actionMenu.addItem("Delete Message In Slot", kCmd_SelectTest,
        kCmd_DeleteMessageInSlot, null, this).setShortcut('9');
        actionMenu.addDivider();
    
      actionMenu.addItem("Send Message", kCmd_SelectTest,
        kCmd_SendMessage, null, this);
      actionMenu.addItem("Send Message In Slot", kCmd_SelectTest,
        kCmd_SendMessageInSlot, null, this);
      actionMenu.addItem("Save Message In Slot", kCmd_SelectTest,
        kCmd_SaveMessageToSIM, null, this);
        actionMenu.addDivider();
    
      actionMenu.addItem("Stress Send Message", kCmd_SelectTest,
        kCmd_StressSendMessage, null, this);
      actionMenu.addItem("Stress Save Message", kCmd_SelectTest,
        kCmd_StressSaveMessage, null, this);
        actionMenu.addDivider();
    
      actionMenu.addItem("Test 7Bit Alphabet", kCmd_SelectTest,
        kCmd_Test7BitAlphabet, null, this);
      actionMenu.addDivider();
    
      actionMenu.addItem("Run all tests", kCmd_SelectTest,
        kCmd_TestAll, null, this);
  }
  
  /**
   * Loads test i into the command/expected fields, clears the result, and optionally clears the
   * log; doTest passes false so that the log from earlier tests survives a Run All. An index
   * outside 0..15 throws on the array access, and the catch then resets to the empty state with
   * mCurrentTest = -1, the Run Test button disabled and focus on Clear. The constructor calls it
   * with -1 on purpose to reach that state.
   */
  private final void initTest(int i, boolean initOutput)
  {
    try
    {
      mCommandField.setText(kCommandStrings[i]);
      mExpectedField.setText(kExpectedStrings[i]);
      mResultField.setText("");
      if (initOutput)
        mOutput.clear();
      // Set only after both lookups succeed, so a bad index never becomes the current test.
      mCurrentTest = i;
      
      mTestButton.enable();
      setFocusedChild(mTestButton);
    }
    catch (Exception e)
    {
      mCommandField.setText("");
      mExpectedField.setText("");
      mResultField.setText("");
      mOutput.clear();
      mCurrentTest = -1;
      
      mTestButton.disable();
      setFocusedChild(mClearButton);
    }
  }
  
  /**
   * The Failed case also pops an alert, so a failure inside Run All is reported once, at the end
   * of run().
   */
  private final void setResult(int result)
  {
    switch (result)
    {
      case kPassed:
        mResultField.setText("Passed");
        break;
      case kFailed:
        mResultField.setText("Failed");
        (new AlertWindow("Test Failed.\n" +
                         "Check the output below or the output " +
                         "in 'd2' for more info.")).show();
        break;
    }
  }
  
  /**
   * Builds three label/value rows, then the buttons, the barber pole and the log, each placed
   * relative to the widget above it; the order matters because every position reads the frame of
   * an earlier widget.
   */
  private SMSTestSuite()
  {
    super(true);
    
    // Style color 28 is taken as given from the style object; labels and value fields use the
    // frame color.
    setBackgroundColor(mStyle.getColor(28));
    
    StaticText text = new StaticText("Command:");
    text.setTop(4);
    text.setRight(50);
    text.setAlignment(1);
    text.setBackgroundColor(mStyle.getFrameColor(true, false));
    text.show();
    addChild(text);
    
    mCommandField = new StaticText("");
    mCommandField.setWidth(186);
    mCommandField.setBackgroundColor(mStyle.getFrameColor(true, false));
    mCommandField.show();
    addChild(mCommandField);
    Layout.alignTop(mCommandField, text);
    Layout.positionToRight(mCommandField, text, 2);
    
    text = new StaticText("Expected:");
    text.setRight(50);
    text.setAlignment(1);
    text.setBackgroundColor(mStyle.getFrameColor(true, false));
    text.show();
    addChild(text);
    Layout.positionBelow(text, mCommandField, 4);
    
    mExpectedField = new StaticText("");
    mExpectedField.setWidth(186);
    mExpectedField.setBackgroundColor(mStyle.getFrameColor(true, false));
    mExpectedField.show();
    addChild(mExpectedField);
    Layout.alignTop(mExpectedField, text);
    Layout.positionToRight(mExpectedField, text, 2);
    
    text = new StaticText("Result:");
    text.setRight(50);
    text.setAlignment(1);
    text.setBackgroundColor(mStyle.getFrameColor(true, false));
    text.show();
    addChild(text);
    Layout.positionBelow(text, mExpectedField, 4);
    
    mResultField = new StaticText("");
    mResultField.setWidth(186);
    mResultField.setBackgroundColor(mStyle.getFrameColor(true, false));
    mResultField.show();
    addChild(mResultField);
    Layout.alignTop(mResultField, text);
    Layout.positionToRight(mResultField, text, 2);
    
    
    mTestButton = new Button("Run Test");
    mTestButton.setEvent(this, kCmd_RunTest);
    // Run Test is positioned first, 2 pixels from the right edge, because Clear is placed 4 pixels
    // to its left using its frame; it is added as a child only later.
    mTestButton.setRight(getWidth() - 2);
    mTestButton.show();
    Layout.positionBelow(mTestButton, mResultField, 4);
    
    mClearButton = new Button("Clear");
    mClearButton.setEvent(this, kCmd_Clear);
    mClearButton.setRight(mTestButton.getFrame().left - 4);
    mClearButton.show();
    addChild(mClearButton);
    Layout.alignTop(mClearButton, mTestButton);
    
    addChild(mTestButton);
    
    // Starts with the same min, value and max (0, -1, 100) that the stress tests restore
    // afterwards, and it is hidden until a run begins.
    mBarberPole = new ProgressBar(0, -1, 100);
    // Fills the gap left of Clear, from about x = 50 up to 4 pixels before the button.
    mBarberPole.setWidth(mClearButton.getFrame().left - 50 - 4);
    mBarberPole.setRight(mClearButton.getFrame().left - 4);
    mBarberPole.setTop(mClearButton.getFrame().top + 2);
    mBarberPole.hide();
    addChild(mBarberPole);
    
    // The log fills the rest of the window below the buttons, and it can take focus so that it can
    // be scrolled even though it is read-only.
    mOutput = new EditText();
    mOutput.setPosition(2, mClearButton.getFrame().bottom + 2);
    mOutput.setWidth(getWidth() - 4);
    mOutput.setHeight(getHeight() - mClearButton.getFrame().bottom - 2);
    mOutput.setAutoResize(false);
    mOutput.setEditable(false);
    mOutput.setAcceptFocus(true);
    mOutput.insert("Welcome to SMS Debugging\n");
    mOutput.show();
    addChild(mOutput);
    
    // Fires every 250 ms at this window; run() starts it and stops it, and receiveEvent advances
    // the pole on each tick.
    mTimer = new Timer(250, true, this);
    
    buildActionMenu();
    
    // Index -1 deliberately takes initTest's catch path, so the screen opens with no test selected
    // and Run Test disabled.
    initTest(-1, true);
  }
  
  
  
  // ****************************************************************** //
  //   An inner class whose job it is to perform the tests.
  // ****************************************************************** //
  
  static class TestSuiteWorker
    extends Listener
    implements Runnable
  {
    /**
     * mDriver is obtained fresh in each run; mTest is the test number fixed when the worker is
     * created, and mTestSuite is used only to register with SMSDebug.
     */
    private SMSRadio     mDriver;
    private int          mTest;
    private int          mIterations;
    private SMSTestSuite mTestSuite;
    private boolean      mUserCanceled;
    /**
     * Lock used as a hand-off: the worker thread waits on it after showing a dialog, and
     * receiveEvent notifies it once the dialog's values have been stored in the fields below.
     */
    private Object       mIWishWeHadModelDialogs;
    
    // Values used by worker thread to store information
    private int          mSlot;
    /**
     * Filled in from the dialog replies by receiveEvent on the event thread, then read by the
     * worker thread after it wakes.
     */
    private String       mAddress;
    private String       mBody;
    
    /**
     * The window whose widgets the worker updates and whose print() receives all output.
     */
    final SMSTestSuite mSuite;
    
    /**
     * Receives the OK or Cancel event from the dialog that doTest shows. It copies the dialog
     * fields into mSlot, mAddress, mBody or mIterations, matching the fields doTest added in the
     * order textfield1, textfield2, textfield3, and then notifies the lock so the waiting worker
     * continues. Because the writes happen before the notify and the worker re-acquires the same
     * monitor, the worker sees the new values.
     */
    public boolean receiveEvent(Event event)
    {
      IPCMessage msg = null;

      switch (event.type)
      {
        case kCmd_DoReadMessageInSlot:
        case kCmd_DoDeleteMessageInSlot:
        case kCmd_DoSendMessageInSlot:
          msg = (IPCMessage)(event.argument);
          // The slot text is converted with StringUtils.toInt before the wake-up.
          mSlot = StringUtils.toInt(msg.findString("textfield1"));
          
          synchronized(mIWishWeHadModelDialogs)
          {
            mIWishWeHadModelDialogs.notify();
          }
          return true;
        case kCmd_DoSendMessage:
        case kCmd_DoSaveMessageToSIM:
          msg = (IPCMessage)(event.argument);
          mAddress = msg.findString("textfield1");
          mBody = msg.findString("textfield2");
          
          synchronized(mIWishWeHadModelDialogs)
          {
            mIWishWeHadModelDialogs.notify();
          }
          
          return true;
        case kCmd_DoStressSendMessage:
        case kCmd_DoStressSaveMessage:
          msg = (IPCMessage)(event.argument);
          mAddress = msg.findString("textfield1");
          mBody = msg.findString("textfield2");
          // Iterations comes from the third field, which doTest adds only for the two stress
          // tests.
          mIterations = StringUtils.toInt(msg.findString("textfield3"));
          
          synchronized(mIWishWeHadModelDialogs)
          {
            mIWishWeHadModelDialogs.notify();
          }
          
          return true;
        case kCmd_DoTest7BitAlphabet:
          msg = (IPCMessage)(event.argument);
          mAddress = msg.findString("textfield1");
          
          synchronized(mIWishWeHadModelDialogs)
          {
            mIWishWeHadModelDialogs.notify();
          }
          
          return true;
        case kCmd_CancelDialog:
          // The flag is set before the notify, so that when the worker wakes, its check finds the
          // cancel and it skips the test.
          mUserCanceled = true;
          synchronized(mIWishWeHadModelDialogs)
          {
            mIWishWeHadModelDialogs.notify();
          }
          
          return true;
      }
    
      return super.receiveEvent(event);
    }

    /**
     * doTest blocks while it waits for dialog replies that arrive through receiveEvent, so the
     * test body runs on its own new thread instead of the caller's.
     */
    public void runTest()
    {
      Thread thread = new Thread(this, "SMS Test Suite Worker");
      thread.start();
    }
    
    /**
     * Sets up the busy UI, registers the suite with SMSDebug, gets the radio, runs one test or all
     * tests, then reports the result and always restores the UI and unregisters, whether or not
     * the radio was available.
     */
    public void run()
    {
      boolean success = false;
      int i;
      
      mSuite.mBarberPole.show();
      mSuite.mTimer.start();
      mSuite.mTestButton.disable();
      
      // The suite is registered here and cleared with null at the end of run(), bracketing the
      // whole run.
      SMSDebug.SetTestSuite(mTestSuite, 4);
      mDriver = SMSWorkerThread.Instance().getSMSRadio();
      
      if (mDriver != null)
      {
        if (mTest == kCmd_TestAll)
        {
          // Run All goes through tests 0..14 in order and stops at the first failure, so success
          // reflects the last test run. Every test that needs input still shows its dialog, and a
          // cancel counts as a failure that ends the loop.
          for (i = kCmd_QueryMessageService; 
               i < kCmd_TestAll;
               ++i)
          {
            success = doTest(i);
            
            if (!success)
            {
              break;
            }

            // The separator is printed only after a passing test.
            mSuite.print("---------------------\n");
          }
        }
        else
        {
          success = doTest(mTest);
        }
      }
      else
      {
        mSuite.print("Could not open SMS channel.");
        mSuite.print("Test could not be completed.");
      }
      
      // With no radio, success stays false, so a missing SMS channel is reported as Failed.
      mSuite.setResult(success ? kPassed : kFailed);
      mSuite.mTimer.stop();
      mSuite.mBarberPole.hide();
      mSuite.mTestButton.enable();
      mSuite.print("End of test.");
    
      SMSDebug.SetTestSuite(null, 0);      
    }
    
    /**
     * Shows test i on the screen, gathers any needed input through a dialog, then calls the
     * matching test method. A cancelled dialog or an unknown number leaves success false.
     */
    private final boolean doTest(int i)
    {
      //Print out the text for a test.
      //Except for a select few methods, call the proper function calls.
      boolean success = false;
      String source = "Please specify a valid SIM slot.";
      // These are reset for every test, so a cancel or an iteration count from an earlier test in
      // Run All does not carry over.
      mUserCanceled = false;
      mIterations = 1;
      
      // false keeps the log, so the output of earlier tests in Run All stays visible.
      mSuite.initTest(i, false);
      mSuite.mResultField.setText("Running...");
      mSuite.mResultField.invalidate();
      mSuite.print("Running test...");
      mSuite.print(kDescriptionStrings[i] + '\n');
      
      switch (i)
      {
        case kCmd_QueryMessageService:
          success = testQueryMessageService();
          break;
        case kCmd_SelectMessageService:
          success = testSelectMessageService();
          break;
        case kCmd_QueryPreferredStorage:
          success = testQueryPreferredStorage();
          break;
        case kCmd_SelectPreferredStorage:
          success = testSelectPreferredStorage();
          break;
        case kCmd_QueryMessageFormat:
          success = testQueryMessageFormat();
          break;
        case kCmd_SelectMessageFormat:
          success = testSelectMessageFormat();
          break;
        case kCmd_ListMessages:
          success = testListMessages();
          break;
        case kCmd_ReadMessageInSlot:
        case kCmd_DeleteMessageInSlot:
        case kCmd_SendMessageInSlot:
          // Use TextInputAlertWindow to get an input
          TextInputAlertWindow  dialog;
          
          dialog = new TextInputAlertWindow(0, source, false);
          dialog.setListener(this);
          dialog.addTextField("Slot:", "", 2, false);
          // OK posts i + 1000, which receiveEvent maps to a kCmd_Do* case; Cancel posts
          // kCmd_CancelDialog. The dialog reports to this worker through setListener.
          dialog.addBottomFrameButton("OK", i + 1000, 0, null, '\0');
          dialog.addBottomFrameButton("Cancel", kCmd_CancelDialog, 0, null, '\0');
          dialog.show();
          
          synchronized(mIWishWeHadModelDialogs)
          {
            try
            {
              // Blocks the worker thread until receiveEvent calls notify for OK or Cancel. An
              // interrupt is ignored, and the test then proceeds with whatever slot value was last
              // stored.
              mIWishWeHadModelDialogs.wait();

              if (mUserCanceled)
              {
                mSuite.print("Test aborted by user.");
                // This break leaves the outer switch, so no radio call is made and success stays
                // false.
                break;
              }
            }
            catch (InterruptedException h)
            {
            }
          }
          
          // Read, delete and send-from-slot share one dialog, and the test number picks which call
          // gets the slot.
          if (i == kCmd_ReadMessageInSlot)
          {
            success = testReadMessageInSlot(mSlot);
          }
          else if (i == kCmd_DeleteMessageInSlot)
          {
            success = testDeleteMessageInSlot(mSlot);
          }
          else if (i == kCmd_SendMessageInSlot)
          {
            success = testSendMessageInSlot(mSlot);
          }
          break;
        case kCmd_SendMessage:
          // fall thru
        case kCmd_SaveMessageToSIM:
          // fall thru
        case kCmd_StressSendMessage:
          // fall thru
        case kCmd_StressSaveMessage:
          // Use a TextInputAlertWindow to get address and body
          source = "Please give an address and message body.";
          
          dialog = new TextInputAlertWindow(0, source, false);
          dialog.setListener(this);
          dialog.addTextField("Address:", "", 256, false);
          dialog.addTextField("Body:", "", 256, false);
          
          // If this is a stress test, addTextField iterations
          if (i == kCmd_StressSendMessage || i == kCmd_StressSaveMessage)
          {
            // Only the stress variants ask for a count; it defaults to "1" in the dialog, and
            // mIterations stays 1 for the others.
            dialog.addTextField("Iterations", "1", 256, false);
          }
          
          dialog.addBottomFrameButton("OK", i + 1000, 0, null, '\0');
          dialog.addBottomFrameButton("Cancel", kCmd_CancelDialog, 0, null, '\0');
          dialog.show();
          
          synchronized(mIWishWeHadModelDialogs)
          {
            try
            {
              mIWishWeHadModelDialogs.wait();

              if (mUserCanceled)
              {
                mSuite.print("Test aborted by user.");
                // As above, the break exits the outer switch before the inner dispatch, so a
                // cancel skips the send or save.
                break;
              }
            }
            catch (InterruptedException h)
            {
            }
          }
      
          // The same test number picks among the four address/body operations after the shared
          // dialog.
          switch (i)
          {
            case kCmd_SendMessage:
              success = testSendMessage(mAddress, mBody);
              break;
            case kCmd_SaveMessageToSIM:
              success = testSaveMessageToSIM(mAddress, mBody);
              break;
            case kCmd_StressSendMessage:
              success = testStressSendMessage(mAddress, mBody);
              break;
            case kCmd_StressSaveMessage:
              success = testStressSaveMessage(mAddress, mBody);
              break;
          }
     
          break;
        case kCmd_Test7BitAlphabet:
          source = "Please specify a destination address.";
          
          dialog = new TextInputAlertWindow(0, source, false);
          dialog.setListener(this);
          dialog.addTextField("Address:", "", 256, false);
          dialog.addBottomFrameButton("OK", i + 1000, 0, null, '\0');
          dialog.addBottomFrameButton("Cancel", kCmd_CancelDialog, 0, null, '\0');
          dialog.show();
          
          synchronized(mIWishWeHadModelDialogs)
          {
            try
            {
              mIWishWeHadModelDialogs.wait();

              if (mUserCanceled)
              {
                mSuite.print("Test aborted by user.");
                break;
              }
            }
            catch (InterruptedException h)
            {
            }
          }
      
          // Reached only when the dialog was confirmed, because the cancel break leaves the outer
          // switch first.
          success = test7BitAlphabet(mAddress);
          
          break;
      }
      
      return success;
    }

    /**
     * Pattern shared by the simple tests below: a result of 1 counts as a pass; any other result
     * prints the container's error string and fails; any exception is printed to the log and to
     * the stack trace and fails.
     */
    private final boolean testQueryMessageService()
    {
      try
      {
        SMSResponseContainer response =
          mDriver.getAvailableMessageServices();
      
        if (response.getResult() == 1)
        {
          return true;
        }
        else
        {
          mSuite.print(response.getErrorString());
          return false;
        }
      }
      catch (Exception e)
      {
        mSuite.print("Caught exception: " + e);
        e.printStackTrace();
        return false;
      }
    }
  
    private final boolean testSelectMessageService()
    {
      try
      {
        // Always selects service 0, matching the AT+CSMS=0 command shown for this test.
        SMSResponseContainer response =
          mDriver.selectMessageService(0);
      
        if (response.getResult() == 1)
        {
          return true;
        }
        else
        {
          mSuite.print(response.getErrorString());
          return false;
        }
      }
      catch (Exception e)
      {
        mSuite.print("Caught exception: " + e);
        e.printStackTrace();
        return false;
      }
    }

    private final boolean testQueryPreferredStorage()
    {
      try
      {
        SMSResponseContainer response =
          mDriver.getAvailableMessageStorage();
      
        if (response.getResult() == 1)
        {
          return true;
        }
        else
        {
          mSuite.print(response.getErrorString());
          return false;
        }
      }
      catch (Exception e)
      {
        mSuite.print("Caught exception: " + e);
        e.printStackTrace();
        return false;
      }
    }

    /**
     * Sets storage "SM", and then passes only if the reply also has at least six integer tokens
     * with at least one non-zero. For example, tokens 0,30,0,30,0,30 pass, while six zeros fail
     * without printing anything.
     */
    private final boolean testSelectPreferredStorage()
    {
      try
      {
        SMSResponseContainer response =
          mDriver.setPreferredMessageStorage("SM");
      
        if (response.getResult() != 1)
        {
          mSuite.print(response.getErrorString());
          return false;
        }

        // Succeeds if any of the first six response tokens
        // (used/total slot counts) is non-zero.
          
        boolean valid = false;
        int result;
        int j;
        
        // Fewer than six tokens fails silently, with no error printed.
        if (response.getTokens().size() < 6)
        {
          return false;
        }
        
        for (j = 0; j < 6; ++j)
        {
          // Tokens are cast to Integer; a token of another type throws ClassCastException, which
          // the catch below reports as a failure.
          result = ((Integer)response.tokenAt(j)).intValue();
          
          if (result != 0)
          {
            valid = true;
          }
        }
        
        return valid;
      }
      catch (Exception e)
      {
        mSuite.print("Caught exception: " + e);
        e.printStackTrace();
        return false;
      }
    }

    private final boolean testQueryMessageFormat()
    {
      try
      {
        SMSResponseContainer response =
          mDriver.getAvailableMessageFormats();
      
        if (response.getResult() == 1)
        {
          return true;
        }
        else
        {
          mSuite.print(response.getErrorString());
          return false;
        }
      }
      catch (Exception e)
      {
        mSuite.print("Caught exception: " + e);
        e.printStackTrace();
        return false;
      }
    }

    private final boolean testSelectMessageFormat()
    {
      try
      {
        // Always selects format 0, the mode this suite uses with PDU-encoded messages.
        SMSResponseContainer response =
          mDriver.setMessageFormat(0);
      
        if (response.getResult() == 1)
        {
          return true;
        }
        else
        {
          mSuite.print(response.getErrorString());
          return false;
        }
      }
      catch (Exception e)
      {
        mSuite.print("Caught exception: " + e);
        e.printStackTrace();
        return false;
      }
    }
  
    private final boolean testListMessages()
    {
      try
      {
        SMSResponseContainer response =
          mDriver.listSmsMessages();
      
        if (response.getResult() == 1)
        {
          return true;
        }
        else
        {
          mSuite.print(response.getErrorString());
          return false;
        }
      }
      catch (Exception e)
      {
        mSuite.print("Caught exception: " + e);
        e.printStackTrace();
        return false;
      }
    }
  
    private final boolean testReadMessageInSlot(int slot)
    {
      try
      {
        SMSResponseContainer response =
          mDriver.readMessageInSlot(slot);
      
        if (response.getResult() == 1)
        {
          return true;
        }
        else
        {
          mSuite.print(response.getErrorString());
          return false;
        }
      }
      catch (Exception e)
      {
        mSuite.print("Caught exception: " + e);
        e.printStackTrace();
        return false;
      }
    }
  
    private final boolean testDeleteMessageInSlot(int slot)
    {
      try
      {
        SMSResponseContainer response =
          mDriver.deleteMessageInSlot(slot);
      
        if (response.getResult() == 1)
        {
          return true;
        }
        else
        {
          mSuite.print(response.getErrorString());
          return false;
        }
      }
      catch (Exception e)
      {
        mSuite.print("Caught exception: " + e);
        e.printStackTrace();
        return false;
      }
    }

    /**
     * Encodes the address and text into a PDU hex string with SMSPDUEncoder, sends it with
     * sendPDUMessage, and judges the reply by the usual result == 1 rule. Encoder errors land in
     * the same catch as radio errors.
     */
    private final boolean testSendMessage(String address, String messageText)
    {
      try
      {
        SMSResponseContainer response; 
        SMSPDUEncoder encoder = new SMSPDUEncoder();
        String           pdu;
        
        encoder.setDestinationAddress(address);
        encoder.setUserData(messageText);
        
        pdu = encoder.getEncodedString();
        
        response = mDriver.sendPDUMessage(pdu);
        
        if (response.getResult() == 1)
        {
          return true;
        }
        else
        {
          mSuite.print(response.getErrorString());
          return false;
        }
      }
      catch (Exception e)
      {
        mSuite.print("Caught exception: " + e);
        e.printStackTrace();
        return false;
      }
    }
  
    /**
     * Sends whatever is already stored in the slot; there is no encoding step.
     */
    private final boolean testSendMessageInSlot(int slot)
    {
      try
      {
        SMSResponseContainer response =
          mDriver.sendMessageInSlot(slot);
      
        if (response.getResult() == 1)
        {
          return true;
        }
        else
        {
          mSuite.print(response.getErrorString());
          return false;
        }
      }
      catch (Exception e)
      {
        mSuite.print("Caught exception: " + e);
        e.printStackTrace();
        return false;
      }
    }

    /**
     * Same encoding as testSendMessage, but the PDU is stored with storePDUMessage instead of
     * being sent.
     */
    private final boolean testSaveMessageToSIM(String address, String messageText)
    {
      try
      {
        SMSResponseContainer response;
        SMSPDUEncoder encoder = new SMSPDUEncoder();
        String           pdu;
        
        encoder.setDestinationAddress(address);
        encoder.setUserData(messageText);
        
        pdu = encoder.getEncodedString();
        
        response = mDriver.storePDUMessage(pdu);
        if (response.getResult() == 1)
        {
          return true;
        }
        else
        {
          mSuite.print(response.getErrorString());
          return false;
        }
      }
      catch (Exception e)
      {
        mSuite.print("Caught exception: " + e);
        e.printStackTrace();
        return false;
      }
    }

    /**
     * Sends mIterations messages, each tagged with its run number, and stops at the first failure.
     * For a count of 0 or less the loop never runs and the result is a pass.
     */
    private final boolean testStressSendMessage(String address, String messageText)
    {
      boolean success = true;
      
      // The animation timer is paused so that the pole can act as a determinate bar from 0 to
      // mIterations.
      mSuite.mTimer.stop();
      mSuite.mBarberPole.setMinValue(0);
      mSuite.mBarberPole.setValue(0);
      mSuite.mBarberPole.setMaxValue(mIterations);
      
      for (int i = 0; i < mIterations; ++i)
      {
        mSuite.mBarberPole.setValue(i + 1);
        mSuite.mBarberPole.invalidate();
        
        // The text gets a space and a 1-based counter, so body "hi" with 3 iterations sends "hi
        // 1", "hi 2" and "hi 3".
        success = testSendMessage(address, messageText + ' ' + (i + 1));
        
        if (!success)
        {
          break;
        }
        
        try
        {
          // A 2-second pause follows every successful send, including the last one, so a run of n
          // sends takes at least 2n seconds.
          Thread.sleep(2000);
        }
        catch (InterruptedException h)
        {
        }
        
      }
      
      
      // Restores the timer and the constructor's pole settings (0, -1, 100), so run() can hide the
      // pole as usual afterwards.
      mSuite.mTimer.start();
      mSuite.mBarberPole.setMinValue(0);
      mSuite.mBarberPole.setValue(-1);
      mSuite.mBarberPole.setMaxValue(100);
      
      return success;
    }

    /**
     * Same loop and progress handling as the send stress test, but each numbered copy is stored
     * with no pause between iterations.
     */
    private final boolean testStressSaveMessage(String address, String messageText)
    {
      boolean success = true;
      
      mSuite.mTimer.stop();
      mSuite.mBarberPole.setMinValue(0);
      mSuite.mBarberPole.setValue(0);
      mSuite.mBarberPole.setMaxValue(mIterations);
      
      for (int i = 0; i < mIterations; ++i)
      {
        mSuite.mBarberPole.setValue(i + 1);
        mSuite.mBarberPole.invalidate();
        
        success = testSaveMessageToSIM(address, messageText + ' ' + (i + 1));
        
        if (!success)
        {
          break;
        }
      }
      
      
      mSuite.mTimer.start();
      mSuite.mBarberPole.setMinValue(0);
      mSuite.mBarberPole.setValue(-1);
      mSuite.mBarberPole.setMaxValue(100);
      
      return success;
    }

    /**
     * Sends one PDU whose user data is a fixed string containing letters, digits, punctuation,
     * accented and Greek characters, and the control characters \n, \r and \0. The test passes on
     * result 1, and the description asks the tester to check the received text by eye.
     */
    private final boolean test7BitAlphabet(String address)
    {
      try
      {
        final String allGsmChars = 
          "@£$¥èéùìòÇ\nØø\rÅåΔ_ΦΓΛΩΠΨΣΘΞ\0ÆæßÉ !\"#¤%&\'()*+,-./0123456789:;<=>?" +
          "¡ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÑÜ§¿abcdefghijklmnopqrstuvwxyzäöñüà";
        SMSResponseContainer response; 
        SMSPDUEncoder encoder = new SMSPDUEncoder();
        String           pdu;
        
        encoder.setDestinationAddress(address);
        encoder.setUserData(allGsmChars);
        pdu = encoder.getEncodedString();
        
        response = mDriver.sendPDUMessage(pdu);
        
        if (response.getResult() == 1)
        {
          return true;
        }
        else
        {
          mSuite.print(response.getErrorString());
          return false;
        }
      }
      catch (Exception e)
      {
        mSuite.print("Caught exception: " + e);
        e.printStackTrace();
        return false;
      }
    }

    /**
     * suite and inTestSuite are both the calling window. The defaults only matter if a test reads
     * a field before any dialog has filled it in.
     */
    public TestSuiteWorker(SMSTestSuite suite, int test, SMSTestSuite inTestSuite)
    {
      mSuite = suite;
      mTest = test;
      mTestSuite = inTestSuite;
      mIterations = 1;
      // A lock created per worker, so waits and notifies never cross between runs.
      mIWishWeHadModelDialogs = new Object();
      mUserCanceled = false;
      
      mSlot = 0;
      mAddress = "";
      mBody = "Test SMS Message";
    }
  }
}
