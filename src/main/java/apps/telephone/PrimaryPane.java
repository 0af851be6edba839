/*
 * Builds and drives the top pane of the phone screen: a formatted dialed number, a favorites and
 * recent-calls popup, a call status view, a dial pad and context buttons, switched among pane
 * states held in mState (1 idle, 2 entering digits, 3 showing a call, 6 redial after a call whose
 * state is 4). Most mutators change mDialedNumber, mState or mShowDialPad and then call
 * StateChanged, which rereads registration and SIM status and shows, hides, resizes and refocuses
 * children to match. Buttons and menu items post the kEvent codes back to receiveEvent, which
 * dials through PhoneController, toggles the dial pad, holds or resumes, or rebuilds the menu.
 * Call updates arrive through ShowStatusForCall.
 */
package apps.telephone;

import danger.app.Event;
import danger.internal.BitmapIDs;
import danger.sleep.Sleep;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.system.SysApp;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.PopupMenu;
import danger.ui.Screen;
import danger.ui.StaticText;
import danger.ui.View;
import danger.util.StringUtils;

import java.util.Vector;

class PrimaryPane extends Container implements Resources, BitmapIDs
{

  /**
   * Event type codes; the constructor's setEvent calls and UpdateRecentMenu post these values, and
   * receiveEvent switches on the same numbers written as literals.
   */
  static final int kEventSendEnd = 1;
  static final int kEventLookUp = 2;
  static final int kEventShowDialPad = 3;
  static final int kEventHoldResume = 4;
  static final int kEventFavoritesChanged = 5;
  static final int kEventCallLogChanged = 6;
  static final int kEventUnlock = 7;
  static final int kEventShowCallLog = 8;
  static final int kEventFavSelected = 10;
  static final int kEventRecentItemSelected = 11;
  static final int kEventCallVM = 12;

  /**
   * Pane states as stored in mState; the last one works out to 3 + 3 = 6, the value
   * ShowStatusForCall sets and StateChanged handles as the redial state.
   */
  static final int kPP_Initial = 1;
  static final int kPP_Entry = kPP_Initial + 1;
  static final int kPP_StatusDisplay = kPP_Entry + 1;
  static final int kPP_CallEnded_State_Unused = kPP_StatusDisplay + 3;

  /**
   * Same limit AppendDialChar enforces; it counts the formatted string, so separator characters
   * added by the formatter use up room too.
   */
  static final int kMaxDigits = 28;

  static final int kButtonsPadRight = 7;
  static final int kIconWellPadLeft = 4;
  static final int kButtonsPadLeft = 12;
  static final int kPad = 2;
  static final int kPaneHeight = 96;
  static final int kHorizontalRuleXOffset = 12;
  static final int kHorizontalRuleYOffset = 24;
  static final int kEntryFieldHeight = 44;
  static final int kEntryFieldWidth = 165;
  static final int kEntryFieldShortWidth = 154;
  static final int kEntryFieldPadRight = 4;

  static final int kRecentSpeedPad = 5;

  static final int kPopupMenuPadWidth = 20;

  static final int kStatusViewOffsetX = 88;
  static final int kDialPadOffsetX = 6;

  static final int kContactIconOffsetX = 3;
  static final int kContactIconOffsetY = 15;
  static final int kContactIconWidth = 64;
  static final int kContactIconHeight = 64;
  
  
  

  Bitmap mBkrnd;
  Button mLookup;
  VolumeButton mVolume;
  Button mUnlock;
  MySendEndButton mSendEnd;
  
  Button mShowDialPadButton,mResumeButton;
  CheatingPopupMenu mRecentMenu;
  EntryField mEntryField;
  StatusView mStatusView;
  DialPad mDialPad;
  StaticText mTextOpenScreen,mTextNoService,mTextEmergencyOnly;
  IconWell mContactIcon;

  /**
   * Holds the formatter's output, not the raw keys; init sets it to "" so length checks never see
   * null.
   */
  String mDialedNumber;
  /**
   * One of 1, 2, 3 or 6; StateChanged has no case for other values and then only refreshes the two
   * content views.
   */
  int mState;
  CallInfo mCallInfo;
  /**
   * Passed to the status view with the call info; UpdateEchoedDTMF changes it without a full
   * StateChanged.
   */
  String mEchoedDTMF;
  boolean mDTMFFeedback;
  PhoneController mPhoneController;
  /**
   * User choice to show the dial pad; a voicemail call shows the pad in state 3 whatever this
   * holds.
   */
  boolean mShowDialPad;

  
  void SetPhoneNumber(String paramString)
  {
    // Ignored during a call (state 3); an empty formatted result is ignored too, so a bad number
    // leaves the pane unchanged.
    if ((this.mState == 1) || (this.mState == 2) || (this.mState == 6))
    {
      String str = danger.internal.PhoneNumberFormatter.formatPhoneNumber(paramString);
      if (str.length() > 0)
      {
        this.mDialedNumber = str;
        this.mState = 2;
        StateChanged();
        SetFocusSendEnd();
      }
    }
  }

  void ShowDialPad()
  {
    this.mShowDialPad = true;
    StateChanged();
    // The second argument is passed so focus lands inside the pad as soon as it appears.
    setFocusedChild(this.mDialPad,true);
  }

  void ToggleDialPad()
  {
    boolean bool = this.mShowDialPad;
    this.mShowDialPad = (bool ^ true);
    StateChanged();
    // Focus only moves when the pad becomes visible; hiding it leaves focus to StateChanged's
    // stray-focus check.
    if (this.mShowDialPad)
      setFocusedChild(this.mDialPad,true);
  }

  boolean IsDialPadShown()
  {
    // Mirrors StateChanged's state-3 branch, which shows the pad for any voicemail call.
    return (this.mShowDialPad) || ((this.mCallInfo != null) && (this.mCallInfo.mIsVoiceMail));
  }

  void OnAppResume()
  {
    SetDefaultFocus();
  }

  void ShowStatusForCall(CallInfo paramCallInfo)
  {
    this.mCallInfo = paramCallInfo;
    // A null call only resets from the call states 3 and 6; in states 1 and 2 the typed number
    // survives and the views are just refreshed.
    if (this.mCallInfo == null)
    {
      if ((this.mState == 6) || (this.mState == 3))
      {
        ResetState();
        return;
      }
    }
    else if (this.mCallInfo.mCallState == 4)
      this.mState = 6;
    else
      this.mState = 3;
   
    StateChanged();
  }

  void ResetState()
  {
    this.mDialedNumber = "";
    this.mState = 1;
    this.mShowDialPad = false;
    StateChanged();
  }

  String GetEntryFieldContents()
  {
    return this.mDialedNumber;
  }

  void CallDialedNumber()
  {
    if (this.mDialedNumber.length() == 0)
      return;
    
    // A null result from InitiateCall drops the typed number and returns to idle; on success the
    // pane waits for ShowStatusForCall.
    if (this.mPhoneController.InitiateCall(this.mDialedNumber) == null)
      ResetState();
  }

  public boolean ParentKeyHeld(char c, Event event)
  {
	  // Long-press handling: backspace clears the whole number and held digits go to KeyHeld;
	  // other keys return false so the parent keeps handling them.
	  if (c == '\b')
	  {
      DelHeld();
      return true;
	  }
    else if ((c >= '0') && (c <= '9'))
    {
      KeyHeld(c);
      return true;
    }

	  return false;
  }


  
  public void SpeedDial(int paramInt)
  {
    SpeedDialInfo[] arrayOfSpeedDialInfo = SpeedDialInfo.GetInfos();
    try
    {
      // Slot numbers are one-based, so holding '3' reads element 2; a number past the array end
      // lands in the empty catch below and does nothing.
      if (arrayOfSpeedDialInfo[(paramInt - 1)] == null)
        return;
    
      if (arrayOfSpeedDialInfo[(paramInt - 1)].IsVoiceMailEntry())
      {
        // Voicemail slots post kEventCallVM and other slots post kEventFavSelected carrying the
        // number; both are addressed to this pane, so receiveEvent does the dialing.
        Event localEvent2 = new Event(this,12);
        localEvent2.sendToTarget();
      }
      else
      {
        Event localEvent1 = new Event(this,10,0,0,arrayOfSpeedDialInfo[(paramInt - 1)].GetPhoneNumber());
        localEvent1.sendToTarget();
      }
    }
    catch (ArrayIndexOutOfBoundsException localArrayIndexOutOfBoundsException)
    {
    }
  }

  void SetFocusSendEnd()
  {
    if (this.mSendEnd.isEnabled())
      setFocusedChild(this.mSendEnd);
  }

  void SetDefaultFocus()
  {
	  // Focus priority: resume (held call), then send/end if enabled, then the recent menu, then
	  // volume as the fallback.
	  if (mResumeButton.isVisible())
      setFocusedChild(this.mResumeButton);
	  else if (this.mSendEnd.isEnabled())
      setFocusedChild(this.mSendEnd);
	  else if (this.mRecentMenu.isVisible())
      setFocusedChild(this.mRecentMenu);
	  else
      setFocusedChild(this.mVolume);
  }

  void UpdateEchoedDTMF(String paramString)
  {
    this.mEchoedDTMF = paramString;
    // Only the status view is refreshed, leaving visibility and focus untouched.
    this.mStatusView.SetContents(this.mCallInfo, this.mEchoedDTMF);
  }

  void StateChanged()
  {
	  mEntryField.SetContents(this.mDialedNumber);
	  mStatusView.SetContents(this.mCallInfo,this.mEchoedDTMF);
	  // Read on every refresh, so each state change reflects the current radio and SIM status.
	  int registrationStatus = Hardware.getPhoneInterface().getRegistrationStatus();
	  int simStatus = danger.system.GSMSecurity.getSIMStatus();
    
	  switch (this.mState)
	   {
	    case 1:
	    {
	      // Leaving the call states drops the change-event registration before the reference is
	      // cleared.
	      if (this.mCallInfo != null)
	      {
	    	  this.mCallInfo.UnregisterForChangedEvent(this);
	      }
	      this.mCallInfo = null;
	      this.mUnlock.hide();
	      this.mLookup.show();
	      this.mVolume.hide();
	      this.mRecentMenu.show();
	      this.mStatusView.hide();
	      this.mResumeButton.hide();
	     
	      mShowDialPadButton.show();
	      // Idle shows the send button in send mode but disabled, since there is no number to
	      // dial.
	      mSendEnd.SetSendMode();
	      mSendEnd.disable();

    	  if (mShowDialPad)
    	  {    	   
    		  // With the dial pad on the left the entry field narrows from 165 to 154 and stays 4
    		  // pixels from the right edge.
    		  mEntryField.setWidth(154);
    		  mEntryField.setRight(getWidth() - 4);
    		  mContactIcon.hide();
    		  mDialPad.show();
    	  } else
          {
    		  mEntryField.setWidth(165);
    		  mEntryField.setRight(getWidth() - 4);
    		  mContactIcon.show();
    		  mDialPad.hide();
    		  // The placeholder bitmap depends on whether the hinge is open.
    		  if (Hardware.isHingeOpen())
    			  mContactIcon.SetBitmap(PhoneBitmaps.Get(10));
    		  else
    			  mContactIcon.SetBitmap(PhoneBitmaps.Get(9));
    	  }       
      
    	  // Registration status 2, 0 or -1, or SIM status other than 1, replaces the entry area
    	  // with a message; -1 is checked first, then the SIM, then the generic string.
    	  if ((registrationStatus == 2) || (registrationStatus == 0) || (registrationStatus == -1) || (simStatus != 1))
    	  {
    		  if (registrationStatus == -1) {
    	          mTextNoService.setText(Telephone.sMe.getString(113));
    	      } else if (simStatus != 1) {
    	          mTextNoService.setText(Telephone.sMe.getString(112));
    	      } else {
    	          mTextNoService.setText(Telephone.sMe.getString(111));
    	      }
    		  mTextNoService.show();
    		  mTextOpenScreen.hide();
    		  mTextEmergencyOnly.hide();
    		  mEntryField.hide();
    	  }else{
    		  this.mTextNoService.hide();
    		  // With the hinge closed and no dial pad there is no way to type, so the prompt
    		  // string replaces the entry field.
    		  if (!Hardware.isHingeOpen() && !mShowDialPad){
    			  this.mEntryField.hide();
    			  this.mTextOpenScreen.show();
    		  }else{
    			  this.mEntryField.show();
    			  this.mTextOpenScreen.hide();
    		  }
    	  }
	     

	      // Hiding children may have hidden the focused one; focus then moves to the recent menu,
	      // which this state always shows.
	      if (IsBogusFocused())
	    	 setFocusedChild(this.mRecentMenu);

	      break;
	    }
	    case 2:
	    {
	      if (this.mCallInfo != null)
	    	  this.mCallInfo.UnregisterForChangedEvent(this);
	      this.mCallInfo = null;
	      this.mLookup.show();
	      this.mVolume.hide();
	      this.mUnlock.hide();
	      this.mRecentMenu.show();

	      this.mEntryField.show();
	      this.mTextNoService.hide();
	      this.mTextOpenScreen.hide();
	      //For emergency call
	      if (registrationStatus == 3) {
              this.mTextEmergencyOnly.show();
          } else {
              this.mTextEmergencyOnly.hide();            
          }
	      
	      this.mStatusView.hide();
	      this.mResumeButton.hide();

	      mShowDialPadButton.show();

	      mSendEnd.SetSendMode();
	      // A typed number exists in this state, so send is enabled.
	      mSendEnd.enable();

	      if (mShowDialPad)
	      {
	    	  mEntryField.setWidth(154);
	    	  mEntryField.setRight(-4 + getWidth());
	    	  mContactIcon.hide();
	    	  mDialPad.show();
	      } else
	      {
	        	  mEntryField.setWidth(165);
	        	  mEntryField.setRight(-4 + getWidth());
	        	  mContactIcon.show();
	        	  mDialPad.hide();
	        	  if (Hardware.isHingeOpen())
	        		  mContactIcon.SetBitmap(PhoneBitmaps.Get(10));
	        	  else
	        		  mContactIcon.SetBitmap(PhoneBitmaps.Get(9));
	        }

	      this.mEntryField.show();
	      this.mTextOpenScreen.hide();

	      if (IsBogusFocused())
	      setFocusedChild(this.mRecentMenu);

	      break;
	    }
	    case 3:
	    {
	      // Any typed number is discarded once a call is displayed.
	      this.mDialedNumber = "";
	      this.mLookup.hide();
	      // True only when volume was hidden before, so the focus move below happens once on
	      // entering this state, not on every refresh during the call.
	      boolean bool = !this.mVolume.isVisible();
	      this.mVolume.show();
	      // On a locked device an unlock button appears in the top row beside volume.
	      if (Sleep.isDeviceLocked())
	    	  this.mUnlock.show();
	      else
	    	  this.mUnlock.hide();
	      this.mRecentMenu.hide();
	      this.mEntryField.hide();
	      this.mStatusView.show();

	      this.mTextNoService.hide();
	      this.mTextOpenScreen.hide();
	      this.mTextEmergencyOnly.hide();

	      // Call state 3 is the one HoldResume resumes from, so the resume button takes the
	      // dial-pad button's place.
	      if (this.mCallInfo.IsCallState(3))
	      {
	    	  this.mResumeButton.show();
	    	  mShowDialPadButton.hide();
	      }
	    
	      else
	        if (this.mCallInfo.mIsVoiceMail)
	          mShowDialPadButton.hide();
	        else
	        {
	          this.mResumeButton.hide();
	          mShowDialPadButton.show();
	        }

	      this.mSendEnd.SetEndBackMode();
	      this.mSendEnd.enable();

	      if ((mShowDialPad) || (this.mCallInfo.mIsVoiceMail))
	      {
	          mContactIcon.hide();
	          mDialPad.show();
	        
	      }
	      else {
	      
	        // Uses the contact's large icon when the call has one, else a default bitmap.
	        if (this.mCallInfo.mIconLarge != null)
	        {
	          mContactIcon.show();
	          mDialPad.hide();
	          this.mContactIcon.SetBitmap(this.mCallInfo.mIconLarge);
	        }
	        else
	        {
	          mContactIcon.show();
	          mDialPad.hide();
	          this.mContactIcon.SetBitmap(PhoneBitmaps.Get(11));
	        }
	      }

	      if (bool)
	      {
	        // Voicemail calls focus the dial pad so digits can be keyed at once; other calls focus
	        // volume.
	        if (this.mCallInfo.mIsVoiceMail)
	          setFocusedChild(this.mDialPad,true);
	        else
	        	setFocusedChild(this.mVolume);
	      }
	      if (IsBogusFocused())
	      {
	        // Stray focus goes to resume for a call in state 3, else to end.
	        if (this.mCallInfo.IsCallState(3))
	          setFocusedChild(this.mResumeButton);
	        else
	          setFocusedChild(this.mSendEnd);
	      }

	      break;
	    }
	    case 6:
	    {
	      this.mLookup.show();
	      this.mVolume.hide();
	      this.mUnlock.hide();
	      this.mRecentMenu.show();

	      this.mEntryField.hide();
	      this.mStatusView.show();

	      this.mTextNoService.hide();
	      this.mTextOpenScreen.hide();
	      this.mTextEmergencyOnly.hide();

	      this.mResumeButton.hide();
	      mShowDialPadButton.show();

	      // Send/end becomes redial here, while the number entry stays hidden.
	      this.mSendEnd.SetRedialMode();
	      this.mSendEnd.enable();

	      
    	  if (Hardware.isHingeOpen())
    		  mContactIcon.SetBitmap(PhoneBitmaps.Get(10));
    	  else
    		  mContactIcon.SetBitmap(PhoneBitmaps.Get(9));
	      

	      if (IsBogusFocused())
	        setFocusedChild(this.mSendEnd);
	    }
	    
	    
	   }
	  
	  // Requests a redraw once all child changes are made.
	  invalidate();
  }

  
  private final boolean DelHeld()
  {
    // Any held key first leaves redial, which resets state 6 to idle before the state check.
    LeaveRedialMode();
    if (this.mState == 2)
    {
      EraseDialedNumber();
      return true;
    }

    return false;
  }


  boolean KeyHeld(char c)
  {
    LeaveRedialMode();
    if (c == '0')
    {
      // Holding '0' with exactly one character entered replaces the number with "+".
      if ((this.mState == 2) && (this.mDialedNumber.length() == 1))
      {
        this.mDialedNumber = "+";
        StateChanged();
        return true;
      }
    }
    else if (((this.mState == 2) || (this.mState == 1)) && (c >= '1') && (c <= '9'))
    {
      // Digits 1 to 9 held while idle or typing speed-dial the matching slot; '0' is never a
      // speed-dial key.
      SpeedDial(c - '0');
      return true;
    }

    return false;
  }
  
  private final void SendEnd()
  {
    // Send dials in state 2 and end hangs up in state 3; in other states, including 6, this does
    // nothing.
    if (this.mState == 2)
    {
      CallDialedNumber();
    }
    else if (this.mState == 3)
      this.mCallInfo.Hangup();
  }

  private final void HoldResume()
  {
    // Call state 3 resumes; any other call state puts the call on hold.
    if (this.mCallInfo.mCallState == 3)
      this.mCallInfo.Resume();
    else
      this.mCallInfo.Hold();
  }

  private final void showMiniPhoneBook() {
	  // Opens the mini phone book empty or prefilled with the typed number.
	  if (StringUtils.isEmpty(this.mDialedNumber)) {
	      Telephone.displayMiniPhoneBook();
	  } else {
	      Telephone.displayMiniPhoneBook(this.mDialedNumber);
	  }
  }

  private final boolean IsBogusFocused()
  {
	  View focusedChild = getFocusedChild();
    // True when the pane has focus but no child or an unfocusable one holds it, as happens after
    // StateChanged hides the focused child.
    return (isFocused()) && ((focusedChild == null) || (focusedChild.isFocusable() == false));
  }

  private final void LeaveRedialMode()
  {
	  // The window is told first, then the pane drops its own redial state.
	  Telephone.sMe.mPhoneWindow.LeaveRedialMode();
    if (this.mState == 6)
      ResetState();
  }
 
  boolean AppendDialChar(char c)
  {
    // Refuses input once the formatted number reaches 28 characters; false tells the caller the
    // key was not taken.
    if (this.mDialedNumber.length() >= 28)
      return false;
    
    // The raw character is appended to the formatted string and the result reformatted.
    this.mDialedNumber = danger.internal.PhoneNumberFormatter.formatPhoneNumber(this.mDialedNumber + c);

    if (this.mState == 1)
      this.mState = 2;
    
    StateChanged();
    return true;
  }

  void DeleteDialChar()
  {
	  // Needs a non-empty number, since an empty one gives a substring end of -1. The last
	  // character is dropped and the rest reformatted; reaching empty while typing returns to
	  // idle.
	  this.mDialedNumber = danger.internal.PhoneNumberFormatter.formatPhoneNumber(this.mDialedNumber.substring(0, -1 + this.mDialedNumber.length()));
	  if ((this.mDialedNumber.length() == 0) && (this.mState == 2))
		  this.mState = 1;
	  
    StateChanged();
  }

  private final void EraseDialedNumber()
  {
    this.mDialedNumber = "";
    // Only the typing state falls back to idle; in other states only the number is cleared.
    if (this.mState == 2)
      this.mState = 1;
    StateChanged();
  }

  private final boolean StateCallActiveOrConnecting()
  {
    boolean bool = true;
    if (this.mState != 3) {
        return false;
    }
    if (this.mCallInfo == null) {
        return false;
    }
    // True only in state 3 with a call in call state 1 or 2.
    if (this.mCallInfo.IsCallState(2) || this.mCallInfo.IsCallState(1)) {
        return bool;
    }
    return false;
  }

  private final void UpdateRecentMenu() {
      MenuItem item;
      SpeedDialInfo infos[] = null;
      // Rebuilt from scratch each time, so favorites and recents are never duplicated.
      this.mRecentMenu.removeAllItems();
      int numFav = 0;
      infos = SpeedDialInfo.GetInfos();
      for (int i = 0; i < infos.length; i++) {
          if (infos[i]==null)
              continue;
          if (infos[i].IsVoiceMailEntry()) {
              // Voicemail favorites post kEventCallVM with no argument and a fixed icon; others
              // carry their number for kEventFavSelected.
              item = this.mRecentMenu.addItem(infos[i].mFavoriteLabel, 12, 0, null, this);
              item.setIcon(Bitmaps.get(-5030));
          } else {
              item = this.mRecentMenu.addItem(infos[i].mFavoriteLabel, 10, 0, infos[i].GetPhoneNumber(), this);
          }
          numFav = numFav + 1;
          item.setShortcut(infos[i].mShortcut);
      }
      Vector _recentCalls2 = new Vector();
      Vector _recentLabels = new Vector();
      Vector _callTypes2 = new Vector();
      // Fills three parallel vectors; index i of each describes the same recent call.
      CallLog.GetUniqueRecentCalls(_recentCalls2, _recentLabels, _callTypes2);
      if ((_recentCalls2 != null) && (_recentLabels != null) && (_callTypes2 != null)) {
          if ((_recentCalls2 != null) && ((_recentLabels != null) || (_callTypes2 != null))) {
              // Sizes must match or a RuntimeException is thrown, since element i is read from all
              // three.
              if ((_recentCalls2.size() == _recentLabels.size()) && (_recentLabels.size() == _callTypes2.size())) {
                  if (_recentCalls2.size() > 0) {
                      this.mRecentMenu.addDivider();
                      // Skips the favorites and the divider, so with 3 favorites the menu opens on
                      // item 4, the first recent call.
                      this.mRecentMenu.SetInitialSelection(numFav + 1);
                  }
                  int _size = _recentCalls2.size();
                  for (int i2 = 0; i2 < _size; i2++) {
                      String _callType = (String) _recentCalls2.elementAt(i2);
                      String _callName = (String) _recentLabels.elementAt(i2);
                      Integer _icon = (Integer) _callTypes2.elementAt(i2);
                      // The first vector's element is the item text and the second's the event
                      // argument, which receiveEvent passes to InitiateCall.
                      MenuItem item2 = this.mRecentMenu.addItem(_callType, 11, 0, _callName, this);
                      if (_icon != null) {
                          item2.setIcon(Bitmaps.get(_icon.intValue()));
                      }
                  }
              } else {
                  throw new RuntimeException("Invalid recent call data.");
              }
          } else {
              throw new RuntimeException("Invalid recent call data.");
          }
      }
      this.mRecentMenu.addDivider();
      // A final item opens the call log window through kEventShowCallLog.
      this.mRecentMenu.addItem(Telephone.sMe.getString(182), 8, 0, null, this);
  }
  

    
  public boolean eventShortcut(char c, Event event) {
      // While the menu is usable, shortcut keys go only to it, matching the favorites' shortcuts,
      // and never reach the superclass.
      if (this.mRecentMenu.isVisible() && this.mRecentMenu.isEnabled()) {
          return this.mRecentMenu.matchAndDispatchShortcut(c, event);
      }
      return super.eventShortcut(c, event);
  }


    public boolean receiveEvent(Event event) {
        switch (event.type) {
        	case -39:
                // Forwarded to volume, then also passed on to the superclass via the break.
                this.mVolume.receiveEvent(event);
                break;
            case -33:
                StateChanged();
                break;
            case 1:
                SendEnd();
                return true;
            case 2:
                showMiniPhoneBook();
                return true;
            case 3:
                ToggleDialPad();
                return true;
            case 4:
                HoldResume();
                return true;
            case 5:
            // Favorites-changed and call-log-changed both rebuild the menu; the constructor
            // registers both codes.
            case 6:
                UpdateRecentMenu();
                return true;
            case 7:
                SysApp.enterLockMode();
                return true;
            case 8:
                new CallLogWindow().show();
                return true;
            case 10:
            // Favorites and recent items both carry the number to dial as the event argument.
            case 11:
                this.mPhoneController.InitiateCall((String) event.argument);
                return true;
            case 12:
                this.mPhoneController.InitiateVMCall();
                return true;
        }
        return super.receiveEvent(event);
    }
    
    
public boolean eventPeriodicPulse(int whatever)
{
  int i = 0;
  while (true)
  {
    // Pulses every child in order until getChildAt returns null, and always reports the pulse
    // handled.
    View localView = getChildAt(i);
    if (localView == null)
      return true;
    localView.eventPeriodicPulse(whatever);
    i++;
  }
}

public void clear(Pen p)
{
  // Clears by drawing the background bitmap over the pane instead of filling it.
  p.drawBitmap(0, 0, this.mBkrnd,false);  
}


private final void init()
{
  // Must run before any other setup, since StateChanged and the formatters read mDialedNumber.
  this.mDialedNumber = "";
  this.mState = 1;
  this.mEchoedDTMF = null;
  this.mDTMFFeedback = true;
}



PrimaryPane(PhoneWindow phoneWindow) {
    init();
    this.mPhoneController = PhoneController.GetPhoneController();
    setWidth(Screen.getWidth());
    setHeight(96);
    this.mBkrnd = PhoneBitmaps.Get(1);
    this.mUnlock = new Button(PhoneBitmaps.Get(77), Telephone.sMe.getString(84));
    addChild(this.mUnlock);
    this.mUnlock.setBitmapInvertOnHighlight(true);
    this.mUnlock.setEvent(this, 7);
    this.mUnlock.setHasFrame(false);
    this.mLookup = new Button(PhoneBitmaps.Get(8), Telephone.sMe.getString(89));
    addChild(this.mLookup);
    this.mLookup.setBitmapInvertOnHighlight(true);
    // Centers lookup in the 24-pixel top row.
    this.mLookup.setTop((24 - this.mLookup.getHeight()) / 2);
    this.mLookup.setEvent(this, 2);
    this.mLookup.setHasFrame(false);
    this.mVolume = new VolumeButton();
    addChild(this.mVolume);
    this.mVolume.setHasFrame(false);
    this.mRecentMenu = new CheatingPopupMenu(this, Telephone.sMe.getString(90));
    addChild(this.mRecentMenu);
    this.mRecentMenu.setHasFrame(false);
    this.mDialPad = new DialPad(phoneWindow);
    addChild(this.mDialPad);
    this.mShowDialPadButton = new Button(PhoneBitmaps.Get(7));
    this.mShowDialPadButton.setBitmapInvertOnHighlight(true);
    addChild(this.mShowDialPadButton);
    this.mShowDialPadButton.setEvent(this, 3);
    this.mShowDialPadButton.show();
    this.mShowDialPadButton.setHasFrame(false);
    this.mResumeButton = new Button(Telephone.sMe.getString(92));
    addChild(this.mResumeButton);
    this.mResumeButton.setEvent(this, 4);
    this.mResumeButton.setBitmap(PhoneBitmaps.Get(73));
    this.mResumeButton.setBitmapInvertOnHighlight(true);
    this.mResumeButton.setHasFrame(false);
    this.mSendEnd = new MySendEndButton();
    addChild(this.mSendEnd);
    this.mSendEnd.setRight(getWidth() - 7);
    // Send/end takes lookup's height and is centered in the bottom 24-pixel band: 96 - 24 = 72, so
    // a 20-pixel button gets top (24 - 20) / 2 + 72 = 74.
    this.mSendEnd.ForceSetSize(this.mSendEnd.getWidth(), this.mLookup.getHeight());
    this.mSendEnd.setTop((24 - this.mSendEnd.getHeight()) / 2 + 72);
    this.mSendEnd.setBitmapInvertOnHighlight(true);
    this.mSendEnd.setEvent(this, 1);
    this.mSendEnd.show();
    this.mSendEnd.setHasFrame(false);
    // Volume and the recent menu share send/end's width and right edge, so they occupy one slot;
    // StateChanged shows one at a time.
    this.mRecentMenu.setWidth(this.mSendEnd.getWidth());
    this.mVolume.setWidth(this.mSendEnd.getWidth());
    this.mVolume.setRight(getWidth() - 7);
    this.mRecentMenu.setRight(getWidth() - 7);
    // Lookup and unlock both sit 2 pixels left of volume in the same top-row slot.
    Layout.positionToLeft(this.mLookup, this.mVolume, 2);
    Layout.positionToLeft(this.mUnlock, this.mVolume, 2);
    this.mUnlock.setTop(this.mLookup.getTop());
    this.mUnlock.setHeight(this.mLookup.getHeight());
    this.mVolume.setTop(this.mLookup.getTop());
    this.mVolume.setHeight(this.mLookup.getHeight());
    this.mRecentMenu.setTop(this.mLookup.getTop());
    this.mRecentMenu.setHeight(this.mLookup.getHeight());
    this.mShowDialPadButton.setHeight(this.mSendEnd.getHeight());
    // Dial-pad and resume buttons share the slot left of send/end, and states show at most one.
    Layout.positionToLeft(this.mShowDialPadButton, this.mSendEnd, 2);
    this.mShowDialPadButton.setTop(this.mSendEnd.getTop());
    this.mResumeButton.setHeight(this.mSendEnd.getHeight());
    Layout.positionToLeft(this.mResumeButton, this.mSendEnd, 2);
    this.mResumeButton.setTop(this.mSendEnd.getTop());
    this.mEntryField = new EntryField();
    addChild(this.mEntryField);
    this.mEntryField.setTop(26);
    this.mEntryField.setWidth(165);
    this.mEntryField.setRight(getWidth() - 4);
    this.mEntryField.setHeight(44);
    this.mContactIcon = new IconWell();
    addChild(this.mContactIcon);
    this.mContactIcon.setLeft(3);
    this.mContactIcon.setTop(15);
    this.mContactIcon.setWidth(64);
    this.mContactIcon.setHeight(64);
    this.mContactIcon.setTransparent(true);
    this.mContactIcon.show();
    // Centers the dial pad vertically, one pixel lower, 6 pixels from the left.
    this.mDialPad.setTop((getHeight() - this.mDialPad.getHeight()) / 2 + 1);
    this.mDialPad.setLeft(6);
    this.mTextOpenScreen = new StaticText(Telephone.sMe.getString(110), Font.findSystemFont());
    this.mTextOpenScreen.setTransparent(true);
    this.mTextOpenScreen.setStyleColor(6, mStyle.getLabelColor(true, false));
    this.mTextOpenScreen.setTransparent(true);
    Layout.alignVertical(this.mTextOpenScreen, this.mEntryField);
    Layout.alignHorizontal(this.mTextOpenScreen, this.mEntryField);
    addChild(this.mTextOpenScreen);
    this.mTextNoService = new StaticText(Telephone.sMe.getString(111), Font.findFont("BortBold12"));
    this.mTextNoService.setTransparent(true);
    this.mTextNoService.setTransparent(true);
    this.mTextNoService.setAlignment(2);
    Layout.alignVertical(this.mTextNoService, this.mEntryField);
    Layout.alignHorizontal(this.mTextNoService, this.mEntryField);
    addChild(this.mTextNoService);
    this.mTextEmergencyOnly = new StaticText(Telephone.sMe.getString(114), Font.findBoldSystemFont());
    this.mTextEmergencyOnly.setTransparent(true);
    this.mTextEmergencyOnly.setTransparent(true);
    Layout.alignHorizontal(this.mTextEmergencyOnly, this.mEntryField);
    // Sits 2 pixels above the bottom band: 96 - 24 - 2 = 70.
    this.mTextEmergencyOnly.setBottom((getHeight() - 24) - 2);
    addChild(this.mTextEmergencyOnly);
    this.mStatusView = new StatusView();
    addChild(this.mStatusView);
    this.mStatusView.setLeft(88);
    // Status view spans from x = 88 to the right edge, leaving room for the contact icon.
    this.mStatusView.setWidth(getWidth() - 88);
    Layout.alignVertical(this.mStatusView, this);
    this.mStatusView.setTransparent(true);
    setFocusedChild(this.mRecentMenu);
    // Registers for the codes receiveEvent uses to rebuild the menu, then builds it once.
    SpeedDialInfo.SetEventFavoritesChanged(new Event(this, 5));
    PhoneController.GetPhoneController().RegisterForCallLogChangedEvent(this, 6);
    UpdateRecentMenu();
}

    
    /**
     * Popup whose highlighted item on opening is preset by SetInitialSelection instead of kept
     * from the last choice.
     */
    private static class CheatingPopupMenu extends PopupMenu
            implements Resources {
        int mSelection;

        final PrimaryPane mPane;

        public void SetInitialSelection(int x0) {
            this.mSelection = x0;
        }

        protected void onEnter() {
            // Opening the menu highlights the preset item, such as the first recent call.
            this.mValue = this.mSelection;
        }

        protected void onExit() {
            this.mValue = -1;
            super.onExit();
        }

        public void drawClosedMenu(Pen gp) {
            int oldValue = this.mValue;
            // The closed menu is drawn with no selected value, and the saved value is restored
            // afterwards.
            this.mValue = -1;
            super.drawClosedMenu(gp);
            this.mValue = oldValue;
        }

        private final void init() {
            this.mSelection = 0;
        }

        CheatingPopupMenu(PrimaryPane pane, String label) {
            super(label);
            this.mPane = pane;
            init();
        }
    }

}
