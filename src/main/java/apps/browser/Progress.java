/*
 * Drives the browser's status view while a page loads. Show resets and displays the view once,
 * then starts or restarts a repeating timer. Update maps the network state to status text,
 * throbber, progress bar and the next state. CheckProgress either stops a download that has timed
 * out or calls Update. In the final phase the bar joins the progress already shown with the
 * parser's progress. The constructor records itself as the singleton and takes the Parser
 * instance, so Parser.Init must run first.
 */
package apps.browser;

import danger.app.Timer;
import danger.net.URL;

public class Progress {

    /*
        Singleton
    */

    static Progress sMe;

    public static final int	kMaxNetworkProgressPercent = 90;
    
    /**
     * Delay handed to the Timer when it is created and when it is restarted.
     */
    static final int		kProgressTimer = 300;

    static final boolean    DEBUG_PARSING_PROGRESS = false;

    Parser	                mParser;
    Timer				    mTimer;
    /**
     * Bar value captured on entering state 7; parser progress then fills the rest of the bar up to
     * 100.
     */
    int                     mParserProgressStart;
    /**
     * Shortened URL set by SetURL and written to the status view by Show and Update.
     */
    String                  mDisplayURL;
    
    void Show()
    {
        Browser b = Browser.mMe;
        Network n = b.mNetwork;
        BrowserWindow w = b.GetBrowseWindow();
        StatusView s = w.GetStatus();
        
        // Works only while the status view is hidden, so calling Show again does not reset a load
        // already on screen.
        if (!s.isVisible()) {
            // URL
            mParserProgressStart = 0; // Reset parser progress
            s.Reset();
            if (mDisplayURL != null)
                s.SetProgressText(mDisplayURL);
            
            // Text/Mode
            int messageID;
            int mode;
            
            // State 8 is tested before the connection check, and state 1 after it; each case picks
            // a message ID and a display mode.
            if (n.GetState() == 8) {
                messageID = 8;
                mode = 1;
            }
            else if (n.IsConnected()) {
                messageID = 4;
                mode = 0;
            }
            else if (n.GetState() == 1) {
                messageID = 1;
                mode = 2;
            }
            else {
                messageID = 2;
                mode = 0;
            }
            
            s.UpdateStatusText(messageID);
            w.ShowStatus(mode);

            // Timer
            if (mTimer == null) {
                mTimer = new Timer(kProgressTimer, true, b, s);
                mTimer.start();
            }
            else
                mTimer.resetDelay(kProgressTimer);
        }
    }
    
    void Hide()
    {
        try {
            mTimer.stop();
            Browser.mMe.GetBrowseWindow().HideStatus();
        } catch (Exception e) { }
    }
    
    public void SetNetworkProgress(int percentage)
    {
        StatusView s = Browser.mMe.GetBrowseWindow().GetStatus();

        // Only a changed value updates the bar and sends event 30.
        if (percentage != s.mProgress.getValue()) {
            s.SetProgress(percentage);
            Browser.mMe.sendEvent(30, 0, 0, null);
        }
    }

    void SetURL(String url, boolean makePretty)
    {
        if (url != null && url.startsWith("http://")) {
            if (makePretty) {
                // Rebuilt from its parts: the host, then "/" and the path if there is one, then
                // "#" and the anchor if there is one. A protocol prefix is added only when
                // getProtocol is not "http:".
                URL newurl = new URL(url);
                
                newurl.getSpec();
                String protocol = newurl.getProtocol();
                String path = newurl.getFile();
                String anchor = newurl.getRef();
                
                // Format URL (Strip off protocol)
                mDisplayURL = "";
                if (!protocol.equals("http:"))
                    mDisplayURL += protocol + "//";
                mDisplayURL += newurl.getHost();
                
                if (path != null && path.length() > 0) {
                    mDisplayURL += "/" + path;
                }
                if (anchor != null && anchor.length() > 0) {
                    mDisplayURL += "#" + anchor;
                }
            } else {
                final int kURLPrefixLength = "http://".length();
                mDisplayURL = url.substring(kURLPrefixLength);
            }
        } else
            mDisplayURL = url;
    }
    
    void Update()
    {
        Browser b = Browser.mMe;
        Network n = b.mNetwork;
        
        // Does nothing once the state reaches 10.
        if (n.GetState() < 10) {
            BrowserWindow w = b.GetBrowseWindow();
            StatusView s = w.GetStatus();

            switch (n.GetState()) {
                case 1:
                    w.UpdateStatus(2);
                    break;

                // State 2 moves to 3 and then falls through into state 3's work; states 4 to 5 and
                // 7 to 8 do the same.
                case 2:
                    w.UpdateStatus(0);
                    s.UpdateStatusText(2);
                    n.SetState(3);
                case 3:
                    w.UpdateStatus(0);
                    s.AdvanceThrobber();
                    s.UpdateProgress();
                    break;

                case 4:
                    w.UpdateStatus(0);
                    s.Reset();
                    
                    if (mDisplayURL != null)
                        s.SetProgressText(mDisplayURL);

                    s.UpdateStatusText(4);
                    s.invalidate();
                    n.SetState(5);
                case 5:
                    s.AdvanceThrobber();
                    s.UpdateProgress();
                    break;
                
                case 6:
                    w.UpdateStatus(1);
                    s.UpdateStatusText(6);
                    s.UpdateProgress();
                    break;
                
                case 7:
                    s.UpdateStatusText(7);
                    // Fixes the start point that state 8 scales the parser's progress from.
                    mParserProgressStart = s.GetProgress();
                    if (n.GetState() < 8)
                        n.SetState(8);
                case 8:
                    int progressStart = mParserProgressStart;
                    w.UpdateStatus(1);
                    s.UpdateStatusText(8);
                    
                    // Parser progress fills what is left of the bar; for example, a start of 40
                    // and parser progress of 50 give 40+50*60/100=70. Once the bar reaches 100 the
                    // state becomes 10.
                    int v = progressStart + (mParser.GetProgress() * (100 - progressStart) / 100);
                    s.SetProgress(v);
                    
                    s.UpdateProgress();
                    
                    // Rendering
                    if (v == 100)
                        n.SetState(10);
                    break;
            }
        }
    }
    
    void CheckProgress()
    {
        Browser b = Browser.mMe;
        Network n = b.mNetwork;

        if (n.GetState() < 10) {
            int	current_state = n.GetState();
            // Timeouts are checked only in states other than 1 and below 6. On a timeout the
            // download is stopped, status -6 and event 3 are sent, and the status view is hidden.
            if (current_state != 1 && 
                current_state < 6 &&
                n.TimedOut()) {
                b.StopPendingDownLoad();
                BrowserStatus.SetStatus(-6);
                b.sendEvent(3,0,0, null);
                Hide();
            } else {
                Update();
            }
        }
    }

    Progress()
    {
        sMe = this;
        // Needs Parser.Init to have run, or mParser is null.
        mParser = Parser.GetInstance();
    }

}
