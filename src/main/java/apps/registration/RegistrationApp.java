package apps.registration;

import danger.PartnerStrings;
import danger.SystemStrings;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.Timer;
import danger.internal.DangerLicenseWindow;
import danger.internal.TimeZone;
import danger.io.NoServiceException;
import danger.io.Service;
import danger.io.ServiceObjects.CreateAccountInfo;
import danger.io.ServiceObjects.CreateAccountResult;
import danger.system.Authentication;
import danger.system.Clock;
import danger.system.Hardware;
import danger.system.Settings;
import danger.system.SysApp;
import danger.ui.AlertWindow;

import java.io.IOException;

/**
 * Owns the registration window, handles commands forwarded by panels, and runs account creation on
 * a worker thread whose result is posted back as an event.
 */
public class RegistrationApp extends Application implements RegistrationCommands,
        RegistrationStates, RegistrationResources,
        Runnable, SystemStrings, PartnerStrings
{
    /**
     * sInstance must be set first, because panels, run() and getAppString reach the app only
     * through it.
     */
    public RegistrationApp()
    {
        // save off our application instance pointer so that
        // all panels and other windows can easily find us.

        sInstance = this;

        // create the registration window.
        // this registration window can have many states and cycle through
        // them until the user is registered.

        mWindow = (RegistrationWindow) getResources().getScreen(47);
    }

    /**
     * A license window in front is shown again instead of the registration window. The
     * in-registration flag is set on resume and cleared on suspend.
     */
    public void resume()
    {
        if (getFrontWindow() instanceof DangerLicenseWindow)
            getFrontWindow().show();
        else
            mWindow.show();

        SysApp.setInRegistration(true);
    }

    public void suspend()
    {
        SysApp.setInRegistration(false);
    }

    /**
     * doNotify additionally opens the hints window after returning to the launcher.
     */
    public void exit(boolean doNotify)
    {
        mWindow.hide();

        returnToLauncher();

        if (doNotify)
            Registrar.showHintsWindow();
    }

    public boolean receiveEvent(Event event)
    {
        boolean stopProcessing = false;

        switch (event.type)
        {
            case kCreateAccountResult:
                handleCreateAccountResult(event);
                stopProcessing = true;
                break;

            case kCmd_CreateAccount:
                // the panel currently knows the information.  Start 
                // a thread to create the account
                createAccount((CreateAccountInfo) event.argument);
                stopProcessing = true;
                break;

            case kCmd_FinishWithRoamingCheck:
                finishWithRoamingCheck();
                stopProcessing = true;
                break;

            case kCmd_FinishRegistration:
                finishRegistration();
                stopProcessing = true;
                break;

            case kCmd_ReturnToRegistration:
                Bundle bundle = Registrar.getRegistrationBundle();

                Application.launchApp(bundle);
                bundle.resume(); // must be explicitly resumed.
                stopProcessing = true;
                break;

            case -26:
                Service.cancelCreateAccount();
                stopProcessing = true;
                break;

            default:
                stopProcessing = super.receiveEvent(event);
                break;
        }

        return stopProcessing;
    }

    // RegistrationApp Methods

    public void handleCreateAccountResult(Event event)
    {
        // event.what holds the code from run(). event.argument holds a CreateAccountResult only
        // when the service call returned, which is the case for the suggestion codes.
        switch (event.what)
        {
            case kUsernameReserved:
            case kUsernameExists:
                // Account creation unsuccessful but we have a list of names
                // to suggest to the user
                mWindow.setState(10);

                // The panel is fetched after setState(10), so the list goes to the suggestion
                // panel.
                SuggestUsernamePanel curPanel = (SuggestUsernamePanel) mWindow.GetCurrentPanel();
                CreateAccountResult result = (CreateAccountResult) event.argument;

                curPanel.setUsernameList(result.GetSuggestedUsernames());
                break;

            case kSuccess:
                // write registration information into the settings
                Settings.setUserName(mAccountInfo.getUsername());
                Settings.setPassword(mAccountInfo.getPassword());

                // also write the first and last names in the settings
                Settings.setUserFirstName(mAccountInfo.getFirstName());
                Settings.setUserLastName(mAccountInfo.getLastName());

                // The user's registration was successful. 
                mWindow.setState(11);
                break;

            // Stores the same settings as kSuccess; only the final state differs.
            case kUserHasAccount:
                // write registration information into the settings
                Settings.setUserName(mAccountInfo.getUsername());
                Settings.setPassword(mAccountInfo.getPassword());

                // also write the first and last names in the settings
                Settings.setUserFirstName(mAccountInfo.getFirstName());
                Settings.setUserLastName(mAccountInfo.getLastName());
                // The user already has an account.
                mWindow.setState(13);
                break;

            // These cases fall through to default. Every code not handled above ends in state 14,
            // with FailurePanel choosing the explanation.
            case kUsernameInvalidChar:
            case kUsernameToShort:
            case kUsernameToLong:
            case kUsernameStartAlpha:
            case kNoServiceExceptionFailure:
            case kIOExceptionFailure:
            case kGeneralExceptionFailure:
            case kCreationTimedOutFailure:

            case kDeviceAlreadyRegistered:
            case kSIMIDInvalid:
            case kSIMIDAlreadyExists:
            case kMSISDNAlreadyInUse:

            default:
                // create account was not successful. Give the reason so that
                // the user will know what to fix.
                mWindow.setState(14);

                ((FailurePanel) mWindow.GetCurrentPanel()).setErrorCode(
                        event.what);
                break;
        }
    }

    /**
     * Marks registration finished, applies the account's time zone and refreshes the clock before
     * leaving with hints shown.
     */
    public void finishRegistration()
    {
        Authentication.registrationFinished();

        TimeZone.setDefault(mAccountInfo.getTimeZoneID());

        Clock.update();

        exit(true);
    }

    public void finishWithRoamingCheck()
    {
        boolean isRoaming;

        isRoaming = Hardware.getPhoneInterface().isRoaming();

        // when roaming, warn the user that they may be charged for roaming;
        // otherwise finish the registration process.

        if (isRoaming)
        {
            AlertWindow alert = (AlertWindow) getResources().getAlert(91, this);
            alert.setMessageFormatText(ResourceDatabase.getSysString(-9750));
            alert.show();
        }
        else
            finishRegistration();
    }

    /**
     * One worker at a time. A request while mThread is set replaces mAccountInfo but starts no new
     * thread.
     */
    public void createAccount(CreateAccountInfo infoPtr)
    {
        // for now just one global account info screen
        mAccountInfo = infoPtr;

        if (mThread == null)
        {
            mThread = new Thread(this, "RegistrationWorker");
            mThread.start();
        }
    }

    /**
     * Worker body. The event starts as kSuccess and is overwritten by the service result or by the
     * exception category; any other Exception maps to kGeneralExceptionFailure.
     */
    public void run()
    {
        Event event = null;

        mTimeoutTimer = new Timer(300000);
        mTimeoutTimer.start();

        event = new Event(sInstance, kCreateAccountResult, kSuccess);

        try
        {
            CreateAccountResult result = new CreateAccountResult();
            Service.createAccount(mAccountInfo, result);

            event.what = result.GetResult();
            event.argument = result;
        }
        catch (NoServiceException e)
        {
            event.what = kNoServiceExceptionFailure;
        }
        catch (IOException e)
        {
            event.what = kIOExceptionFailure;
        }
        catch (Exception e)
        {
            event.what = kGeneralExceptionFailure;
        }

        mTimeoutTimer.stop();
        mTimeoutTimer = null;

        mThread = null;  // allow another one to be started

        sInstance.sendEvent(event);  // marshal back to the main application thread.
    }

    /**
     * Uses sLocale when it is set; otherwise uses the app's current locale.
     */
    public static String getAppString(int resid)
    {
        if (sLocale == null)
            return sInstance.getString(resid);
        else
            return sInstance.getLocaleString(sLocale, resid);
    }

    static RegistrationApp sInstance;
    static private String sLocale;
    private RegistrationWindow mWindow;
    private CreateAccountInfo mAccountInfo;
    private Thread mThread;
    private Timer mTimeoutTimer;
}
