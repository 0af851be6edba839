package danger.ui;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Registrar;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * The windows on the device: a stack per app, the input handed to an app's top window, and the
 * painting of the front app's windows, one pass at a time under one lock.
 */
public class
WindowManager
{
    /**
     * Prints the windows shown over every app, then each running app's windows, front to back;
     * verbose adds each window's place, title and focused view.
     */
    public static void
    dumpWindowInfo(boolean verbose)
    {
        Bundle front = Registrar.currentBundle();
        System.err.println("Windows: front app " + (front == null ? "none" : front.getName()));
        Window[] over;
        synchronized (sStacks)
        {
            over = sPriority.toArray(new Window[sPriority.size()]);
        }
        if (over.length > 0)
            dump("  shown with a priority", over, verbose);
        Bundle[] list = Bundle.getList();
        for (int i = 0; i < list.length; i++)
        {
            Application app = runningApp(list[i]);
            if (app != null)
                dump("  " + list[i].getName() + (list[i] == front ? " (front)" : ""), windows(app), verbose);
        }
    }

    private static Application
    runningApp(Bundle b)
    {
        synchronized (sStacks)
        {
            for (Application app : sStacks.keySet())
                if (app != null && app.getBundle() == b)
                    return app;
        }
        return null;
    }

    private static void
    dump(String heading, Window[] list, boolean verbose)
    {
        System.err.println(heading + ": " + list.length + (list.length == 1 ? " window" : " windows"));
        for (int i = list.length - 1; i >= 0; i--)
        {
            Window w = list[i];
            StringBuilder line = new StringBuilder("    " + w.getClass().getName());
            if (verbose)
            {
                line.append(" (" + w.mLeft + "," + w.mTop + " " + w.mWidth + "x" + w.mHeight + ")");
                if (w.getTitle() != null)
                    line.append(" \"" + w.getTitle() + "\"");
                View f = w;
                while (f instanceof Container && ((Container)f).mFocusedChild != null)
                    f = ((Container)f).mFocusedChild;
                if (f != w)
                    line.append(" focus " + f.getClass().getName());
            }
            System.err.println(line);
        }
    }

    /** The app's top window, or null. */
    public static Window
    getFrontWindow(Application app)
    {
        synchronized (sStacks)
        {
            ArrayList<Window> stack = sStacks.get(app);
            return stack == null || stack.isEmpty() ? null : stack.get(stack.size() - 1);
        }
    }

    /** Whether the window is the top screen window of the app in front. */
    public static boolean
    isScreenWindowActive(ScreenWindow w)
    {
        return w.mApplication == Screen.sFrontApp && topScreenWindow(w.mApplication) == w;
    }

    public static ScreenWindow getFrontScreenWindow(Application app) { return topScreenWindow(app); }

    static ScreenWindow
    topScreenWindow(Application app)
    {
        Window[] list = windows(app);
        for (int i = list.length - 1; i >= 0; i--)
            if (list[i] instanceof ScreenWindow)
                return (ScreenWindow)list[i];
        return null;
    }

    /** The app's shown windows, bottom first. */
    static Window[]
    windows(Application app)
    {
        synchronized (sStacks)
        {
            ArrayList<Window> stack = sStacks.get(app);
            return stack == null ? new Window[0] : stack.toArray(new Window[stack.size()]);
        }
    }

    /**
     * Puts a window that an app showed with a priority over every app's windows, whichever app is
     * in front: the most urgent (the lowest priority number) on top, the latest of equals above.
     */
    static void
    pushPriority(Window w)
    {
        synchronized (sStacks)
        {
            ArrayList<Window> stack = sStacks.get(w.mApplication);
            if (stack != null)
                stack.remove(w);
            sPriority.remove(w);
            int i = 0;
            while (i < sPriority.size() && sPriority.get(i).mPriority >= w.mPriority)
                i++;
            sPriority.add(i, w);
        }
        repaintFront();
    }

    /** The top window shown with a priority; it gets the input. Null when none is up. */
    static Window
    topPriorityWindow()
    {
        synchronized (sStacks)
        {
            return sPriority.isEmpty() ? null : sPriority.get(sPriority.size() - 1);
        }
    }

    /** Puts the window on top of its app's stack. */
    static void
    push(Window w)
    {
        synchronized (sStacks)
        {
            ArrayList<Window> stack = sStacks.get(w.mApplication);
            if (stack == null)
                sStacks.put(w.mApplication, stack = new ArrayList<Window>());
            stack.remove(w);
            stack.add(w);
        }
    }

    static void
    remove(Window w)
    {
        boolean priority;
        synchronized (sStacks)
        {
            ArrayList<Window> stack = sStacks.get(w.mApplication);
            if (stack != null)
                stack.remove(w);
            priority = sPriority.remove(w);
        }
        if (priority)
            repaintFront();
    }

    /**
     * Hands an input event (keys -6 -5 -38, buttons -8 -7 -9, the pulse -37) to the app's top
     * window; the application's default receiveEvent calls this. False if no window took it.
     */
    public static boolean
    dispatch(Application app, Event e)
    {
        if (e.type != -6 && e.type != -5 && e.type != -38 && e.type != -8 && e.type != -7
            && e.type != -9 && e.type != -37)
            return false;
        Window w = topPriorityWindow();
        if (w == null || w.mApplication != app)
            w = getFrontWindow(app);
        if (w == null)
            return false;
        if (e.type == -38)
        {
            // a key still down at its first repeat is held: a view that takes the hold has its
            // release type nothing
            Object[] press = (Object[])sPresses.get(Integer.valueOf(e.what));
            if (press != null && press[2] == null)
            {
                press[2] = Boolean.valueOf(press[0] == w && w.dispatchHeld(e));
                if (press[2] == Boolean.TRUE)
                    return true;
            }
        }
        if (e.type == -5 || e.type == -7)
        {
            // a release goes where its press went: not to a window of the app that the press
            // brought up (another app, such as the phone the launcher's digits bring up, takes
            // it), and from the view that took the press
            Object[] press = (Object[])sPresses.remove(Integer.valueOf(e.what));
            if (press != null && (press[2] == Boolean.TRUE
                                  || press[0] != w.keyOwner() && ((Window)press[0]).mApplication == w.mApplication))
                return true;
            if (press != null && press[0] == w && press[1] != null && ((View)press[1]).getWindow() == w)
                return w.dispatchFrom((View)press[1], e);
        }
        Window.sTaker = null;
        boolean taken = w.dispatchEvent(e);
        // Back held ("Hold End") that no window takes turns the device off, once asked
        if (!taken && e.type == -9 && e.what == -3)
            danger.system.SysApp.showConfirmPowerOffDialog();
        // the wheel and the page keys send one edge only
        if ((e.type == -6 || e.type == -8 || e.type == -9) && e.what >= -9 && e.what != -1)
            sPresses.put(Integer.valueOf(e.what), new Object[] { w.keyOwner(), taken ? Window.sTaker : null, null });
        return taken;
    }

    /** For each key or button down: the window its press went to, the view that took it, and whether it was held. */
    private static final java.util.Hashtable sPresses = new java.util.Hashtable();

    /** Has the window's app repaint its windows on its own thread, once for many requests. */
    static void
    invalidate(Window w)
    {
        if (w != null && w.mVisible)
            repaint(w.mPriority > 0 ? Screen.sFrontApp : w.mApplication);
    }

    /** Repaints the app in front, e.g. for the title bar's clock. */
    public static void
    repaintFront()
    {
        if (Screen.sFrontApp != null)
            repaint(Screen.sFrontApp);
    }

    /** Has the app's windows painted on its thread if it is in front. */
    public static void
    repaint(Application app)
    {
        synchronized (sPending)
        {
            if (sPending.containsKey(app))
                return;
            sPending.put(app, app);
        }
        Event e = new Event(sPainter, 1, 0, 0, app);
        if (app != null)
            app.sendEvent(e);
        else
            sPainter.sendEvent(e);
    }

    /**
     * Paints the front app's windows from its top screen window up (all of them if it has
     * none), then the windows shown with a priority, into the back buffer, then shows it.
     */
    static void
    paint(Application app)
    {
        synchronized (sPending)
        {
            sPending.remove(app);
        }
        synchronized (sPaintLock)
        {
            if (app != Screen.sFrontApp || Screen.sImpl == null)
                return;
            Window[] list = windows(app);
            int first = list.length - 1;
            while (first > 0 && !list[first].covers())
                first--;
            Pen p = Screen.sImpl.createPen(0, 0);
            if (first < 0 || !list[first].covers())
            {
                p.setColor(0xffffff);
                p.fillRect(0, 0, Screen.getWidth(), Screen.getHeight());
            }
            if (first >= 0 && list[first] instanceof ScreenWindow && !((ScreenWindow)list[first]).mFullScreen)
                TitleBar.getInstance().paint(p, (ScreenWindow)list[first]);
            for (int i = Math.max(first, 0); i < list.length; i++)
            {
                Container.paintChild(p, list[i]);
                list[i].paintFrame(p);
            }
            Window[] over;
            synchronized (sStacks)
            {
                over = sPriority.toArray(new Window[sPriority.size()]);
            }
            for (Window w : over)
            {
                Container.paintChild(p, w);
                w.paintFrame(p);
            }
            Screen.sImpl.off2On();
        }
    }

    /** Has the app's windows painted once more, behind the events queued for it so far (a hidden window's last command). */
    static void
    repaintAfterQueued(Application app)
    {
        if (app != null)
            app.sendEvent(new Event(sPainter, 1, 0, 0, app));
    }

    /** Paints on the dispatcher thread of the app whose repaint it was asked for. */
    private static final Listener sPainter = new Listener()
    {
        public boolean
        receiveEvent(Event e)
        {
            paint((Application)e.argument);
            return true;
        }
    };

    /**
     * Every kPulse ms the app in front gets a pulse (-37, what = the system clock) for its focused
     * views, queued behind its other events.
     */
    static final int kPulse = 500;

    static
    {
        new java.util.Timer("pulse", true).schedule(new java.util.TimerTask()
        {
            public void
            run()
            {
                Application app = Screen.sFrontApp;
                if (app != null)
                    app.sendLowPriorityEvent(new Event(app, -37, danger.system.Hardware.getSystemTime()));
            }
        }, kPulse, kPulse);
    }

    private static final IdentityHashMap<Application, ArrayList<Window>> sStacks =
        new IdentityHashMap<Application, ArrayList<Window>>();
    /** The windows shown with a priority, bottom first. */
    private static final ArrayList<Window> sPriority = new ArrayList<Window>();
    private static final IdentityHashMap<Application, Application> sPending =
        new IdentityHashMap<Application, Application>();
    /** Held through each paint pass. */
    static final Object sPaintLock = new Object();
}
