/*
 * Builds a scrolling page of device facts and software versions, laid out as name-and-value rows
 * in two group boxes. onAddedToParent creates both boxes, putting the software box below the
 * device box, and fills them. Each box keeps a running y position that AddPair advances by the
 * height of each value box. ToggleMode switches to advanced mode and rebuilds only the software
 * box, which then adds hidden bundles and each version's origin and timestamp.
 */
package apps.launcher;

import danger.SystemStrings;
import danger.app.Bundle;
import danger.app.ComponentVersion;
import danger.app.Event;
import danger.app.Registrar;
import danger.system.Authentication;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.Settings;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.util.Collections;

import java.util.Vector;

class SystemInfoView extends ScrollView
  implements LauncherResources, PreferenceConstants, SystemStrings
{

  private static final int kNameColumnWidth = 110;
  private static final int kValueColumnXPos = 120;

  private static final Font sNormalFont =
    Font.findSystemFont();
  private static final Font sBoldFont =
    Font.findBoldSystemFont();
  
  // private fields
  private SystemInfoGroupBox mDeviceInfoGroup;
  private SystemInfoGroupBox mSoftwareVersionGroup;
  private boolean mInAdvancedMode;
    
  public SystemInfoView()
  {
      mInAdvancedMode = false;
    }

    /**
     * Space pages down and character 64 pages up; every other key goes to ScrollView.
     */
    public boolean eventKeyDown(char theChar, danger.app.Event event){
        switch(theChar){
            case ' ':
                pageDown();
                return true;
            case 64: // char for KEY_UP
                pageUp();
                return true;
        }
        return super.eventKeyDown(theChar, event);
    }

    public void onAddedToParent() {
    
    // The software box's position comes from Layout, placed 8 pixels below the device box and
    // aligned to its left edge.
    setHasScrollbar (true);
    // Device Info
    mDeviceInfoGroup = new SystemInfoGroupBox(this);
    mDeviceInfoGroup.setPosition(5, 5);
    mDeviceInfoGroup.setWidth(getWidth() - 5 - 5);
    mDeviceInfoGroup.setAutoResize (true);
    mDeviceInfoGroup.show();
    addChild(mDeviceInfoGroup);
    populateDeviceInfoGroup();

    // Software Versions
    mSoftwareVersionGroup = new SystemInfoGroupBox(this);
    mSoftwareVersionGroup.setWidth(getWidth() - 5 - 5);
    mSoftwareVersionGroup.setAutoResize (true);
    mSoftwareVersionGroup.show();
    addChild(mSoftwareVersionGroup);
    Layout.alignLeft(mSoftwareVersionGroup, mDeviceInfoGroup);
    Layout.positionBelow(mSoftwareVersionGroup, mDeviceInfoGroup, 8);
    populateSoftwareVersionsGroup();
  }

  /**
   * Clears the software box and resets its y position to 5, the constructor's start, so the new
   * rows are not added below the old ones. The device box is not rebuilt.
   */
  public void ToggleMode(){
      mInAdvancedMode = !mInAdvancedMode;
      mSoftwareVersionGroup.removeAllChildren();
      mSoftwareVersionGroup.mYLoc = 5;
      populateSoftwareVersionsGroup();
  }
  
  private final void populateDeviceInfoGroup()
  {
    mDeviceInfoGroup.AddPair(Launcher.sMe.getString(161), Settings.getUserName());
    mDeviceInfoGroup.AddPair(Launcher.sMe.getString(160),  Hardware.getPhoneInterface().getPrimaryPhoneNumber());
    mDeviceInfoGroup.AddPair(Launcher.sMe.getString(157),  Authentication.getSIMID());
    mDeviceInfoGroup.AddPair(Launcher.sMe.getString(156),  Hardware.getDeviceID());

  }

  private final void populateSoftwareVersionsGroup()
  {
    // go through all the software versions and installed apps
    ComponentVersion version = new ComponentVersion("");


    mSoftwareVersionGroup.AddVersionInfo(Launcher.sMe.getString(163), "OS");
    mSoftwareVersionGroup.AddVersionInfo(Launcher.sMe.getString(158), "radio");
    String imeisv = Hardware.getPhoneInterface().getIMEISV();
    // The IMEISV row is left out entirely when null, instead of showing AddPair's "Not Available".
    if (imeisv != null)
      mSoftwareVersionGroup.AddPair(Launcher.sMe.getString(107), imeisv);
    mSoftwareVersionGroup.AddVersionInfo(Launcher.sMe.getString(164), "recovery");
    mSoftwareVersionGroup.AddVersionInfo(Launcher.sMe.getString(162), "libs");
    mSoftwareVersionGroup.AddPair(Launcher.sMe.getString(165), Config.BUILD_NAME());

    // An empty row separates the system components from the list of installed bundles.
    mSoftwareVersionGroup.AddPair("", "");

    Bundle[] bundles = Bundle.getList();
    Vector vec = new Vector();

    // The bundle array is copied into a Vector so it can be sorted by AppNameComparator.
    for (Bundle bundle: bundles) vec.addElement(bundle);
    Collections.sort(vec, new AppNameComparator());
    int nmemb = vec.size();
    for (int i = 0; i < nmemb; ++i) {
      Bundle bundle = (Bundle)vec.elementAt(i);
      bundle.getComponentVersion(version);
      // Bundles hidden from the user are listed only in advanced mode.
      if (mInAdvancedMode || !bundle.invisibleToUser())
        mSoftwareVersionGroup.AddVersionInfo(bundle.getDisplayName(), version);
    }
  }
  
  static class SystemInfoGroupBox extends GroupBox
  {
      public SystemInfoGroupBox(SystemInfoView theSystemInfoView)
      {
          mSystemInfoView = theSystemInfoView;
          mYLoc = 5; // start 5 pixels from the top
      }
    /**
     * Lays the name out in a fixed 110-pixel column at x = 5 and the bold value at x = 120. The
     * value box resizes to fit its text, and mYLoc then moves down by its height.
     */
    void AddPair(String theName, String theValue)
    {
          StaticText staticText = new StaticText(theName, sNormalFont);
          staticText.setAlignment(1);
        staticText.setPosition(5, mYLoc); // start from an X-offset of 5 pixels
        staticText.setWidth (kNameColumnWidth);
        staticText.show();
        addChild(staticText);
        // for NULL data, just say we are Not Available
        if (theValue == null)
          theValue = "Not Available";
        StaticTextBox staticTextBox = new StaticTextBox("");
        staticTextBox.setHasBorder(false);
        staticTextBox.setFont(sBoldFont);
        staticTextBox.setPosition(kValueColumnXPos, mYLoc);
        staticTextBox.setWidth(getWidth() - 5 - kValueColumnXPos);
        staticTextBox.setAutoResize (true);
        staticTextBox.setText(theValue);
        staticTextBox.show();
        addChild(staticTextBox);
        mYLoc += staticTextBox.getHeight();
    }
    
      /**
       * Any exception during the lookup or the row build gives an "unknown" row. A null version
       * from the registrar also ends up there, because the nested call throws NullPointerException
       * when it calls getVersionString.
       */
      void AddVersionInfo(String theName, String theTypeString)
      {
          String versionStr = "unknown";
          ComponentVersion version = null;
          try{
              version = Registrar.findComponentVersionByName(theTypeString);
              AddVersionInfo(theName, version);
          }catch(Exception e){
              AddPair(theName, versionStr);
          }
      }

    public void AddVersionInfo(String theName, ComponentVersion theVersion)
    {
      AddPair(theName, theVersion.getVersionString(mSystemInfoView.mInAdvancedMode));
      // Advanced mode adds a second row holding the origin and timestamp, plus a 3-pixel gap
      // before the next entry.
      if (mSystemInfoView.mInAdvancedMode) {
        AddPair(theVersion.mOrigin, theVersion.getTimeStamp());
        mYLoc += 3;
      }
    }
    
    /**
     * Next row's y position in this box; it starts at 5 and is reset to 5 by ToggleMode.
     */
    public int mYLoc;
    final SystemInfoView mSystemInfoView;
    
    }
  }
