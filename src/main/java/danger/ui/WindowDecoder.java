/*
 * Turns resource text into a live menu or window in two steps: parse reads the indented lines into
 * a tree of Nodes, then a decode method walks the top-level nodes and builds the matching objects.
 * Window classes, view classes and the setters a view line asks for are found by reflection at run
 * time, so a class that cannot be loaded fails only when its resource is decoded, while a missing
 * setter is skipped. build sets the listener on every window but a screen, falls back to the
 * current app when none is given, and ends by calling onDecoded across the finished view tree.
 */
package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds menus, alerts, dialogs and screens from the text of their resources (the syntax is in
 * src/build/PackResources.java). Each line is a keyword, then name=value attributes, then text to
 * the end of the line; lines indented under a line belong to it. Once a window is built, each
 * of its views, children first, gets onDecoded().
 */
public class
WindowDecoder
{
    /** A line of the resource and the lines under it. */
    static class
    Node
    {
        /**
         * The first word of the line, which decides what the line builds, such as item, view or
         * bounds.
         */
        String key;
        /**
         * Set only on view lines: the class name that follows the keyword.
         */
        String cls;
        /**
         * The name=value words after the keyword, values already unescaped; a repeated name keeps
         * its last value.
         */
        HashMap<String, String> attrs = new HashMap<String, String>();
        /**
         * The rest of the line after the attributes, its words joined by single spaces, or null if
         * nothing follows.
         */
        String text;
        ArrayList<Node> kids = new ArrayList<Node>();

        /**
         * Reads a decimal int; a missing attribute gives dflt, but a present value that is not a
         * number, even an empty one, throws NumberFormatException.
         */
        int
        attr(String name, int dflt)
        {
            String v = attrs.get(name);
            return v == null ? dflt : Integer.parseInt(v);
        }
    }

    /**
     * A line becomes a child of the nearest earlier line with a smaller indent, a tab counting as
     * one space; e.g. "a", "  b", " c", "d" puts b and c under a, and d under the root, whose
     * indent of -1 keeps it from ever being popped.
     */
    static Node
    parse(String text)
    {
        Node root = new Node();
        ArrayList<Node> stack = new ArrayList<Node>();
        ArrayList<Integer> indents = new ArrayList<Integer>();
        stack.add(root);
        indents.add(Integer.valueOf(-1));
        for (String line : text.split("\n"))
        {
            // Skipping blank lines also lets the indent scan below always meet a non-space
            // character before the end.
            if (line.isBlank())
                continue;
            int indent = 0;
            while (line.charAt(indent) == ' ' || line.charAt(indent) == '\t')
                indent++;
            // Pops every open line indented as deep or deeper; what remains on top is the parent.
            while (indents.get(indents.size() - 1).intValue() >= indent)
            {
                stack.remove(stack.size() - 1);
                indents.remove(indents.size() - 1);
            }
            Node n = parseLine(line.substring(indent));
            stack.get(stack.size() - 1).kids.add(n);
            stack.add(n);
            indents.add(Integer.valueOf(indent));
        }
        return root;
    }

    private static Node
    parseLine(String line)
    {
        Node n = new Node();
        // A limit of -1 keeps empty words, so two spaces in a row end the attributes: "item id=3
        // Open" gives the text " Open".
        String[] w = line.split(" ", -1);
        n.key = w[0];
        int i = 1;
        if (n.key.equals("view") && w.length > 1)
            n.cls = w[i++];
        // Attributes are read only until the first word that does not look like one; later words
        // are text even with an =, so "item id=3 Open a=b" has the text "Open a=b".
        for (; i < w.length && w[i].matches("[a-z]+=.*"); i++)
        {
            int eq = w[i].indexOf('=');
            n.attrs.put(w[i].substring(0, eq), unescape(w[i].substring(eq + 1)));
        }
        if (i < w.length)
            n.text = unescape(String.join(" ", java.util.Arrays.copyOfRange(w, i, w.length)));
        return n;
    }

    /** \n a line break, \\ a backslash, \\uXXXX a character. */
    static String
    unescape(String s)
    {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // A backslash as the last character is kept; any other escaped character stands for
            // itself, so \t gives t, not a tab.
            if (c == '\\' && i + 1 < s.length())
            {
                char d = s.charAt(++i);
                if (d == 'n')
                    c = '\n';
                else if (d == 'u' && i + 4 < s.length())
                {
                    // Needs four characters after the u; with fewer the u stands for itself, and
                    // four that are not hex digits throw NumberFormatException.
                    c = (char)Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                }
                else
                    c = d;
            }
            b.append(c);
        }
        return b.toString();
    }

    // ---- menus

    public static Menu
    decodeMenu(String text, Listener l)
    {
        Node root = parse(text);
        // The menu has no title unless a title line gives one; with several, the last wins.
        Menu m = new Menu(null);
        for (Node n : root.kids)
            if (n.key.equals("title"))
                m.setTitle(n.text);
        // Only item and divider lines become entries; other keys at this level are ignored.
        addItems(m, root, l);
        return m;
    }

    /** Adds the item and divider lines under n to m; an item with lines under it has a submenu. */
    static void
    addItems(Menu m, Node n, Listener l)
    {
        for (Node k : n.kids)
        {
            if (k.key.equals("divider"))
            {
                MenuItem d = MenuItem.newDivider();
                d.mID = k.attr("id", 0);
                m.addItem(d);
            }
            else if (k.key.equals("item"))
            {
                MenuItem item = new MenuItem(k.text);
                // An item sends only with an event attribute; what defaults to 0 and the event
                // goes to l.
                if (k.attrs.containsKey("event"))
                    item.setEvent(l, k.attr("event", 0), k.attr("what", 0), null);
                item.mID = k.attr("id", 0);
                // Only the first character of the value is used; an empty value throws.
                if (k.attrs.containsKey("shortcut"))
                    item.setShortcut(k.attrs.get("shortcut").charAt(0));
                if (k.attr("disabled", 0) != 0)
                    item.disable();
                // A submenu takes the item's text as its title and the same listener, built
                // recursively.
                if (!k.kids.isEmpty())
                {
                    Menu sub = new Menu(k.text);
                    addItems(sub, k, l);
                    item.addSubMenu(sub);
                }
                m.addItem(item);
            }
        }
    }

    // ---- windows

    public static AlertWindow
    decodeAlert(String text, Listener l, ResourceDatabase r, boolean textInput)
    {
        Node root = parse(text);
        String message = null;
        // The last message line wins; with none the alert gets a null message.
        for (Node n : root.kids)
            if (n.key.equals("message"))
                message = n.text;
        AlertWindow a = textInput ? new TextInputAlertWindow(0, message, false)
                                  : new AlertWindow(null, message);
        build(a, root, l, r);
        return a;
    }

    public static DialogWindow
    decodeDialog(String text, Listener l, ResourceDatabase r)
    {
        Node root = parse(text);
        // A class line may name a subclass, built with its no-argument constructor; a class that
        // is not a DialogWindow throws ClassCastException here.
        DialogWindow d = (DialogWindow)make(root, "danger.ui.DialogWindow");
        build(d, root, l, r);
        return d;
    }

    public static ScreenWindow
    decodeScreen(String text, ResourceDatabase r)
    {
        Node root = parse(text);
        ScreenWindow s = (ScreenWindow)make(root, "danger.ui.ScreenWindow");
        // Though build falls back to the current app, a screen never gets setListener, so its
        // getListener still answers its own app.
        build(s, root, null, r);
        return s;
    }

    /** The window of the class the resource names, else of the default class. */
    private static Window
    make(Node root, String dflt)
    {
        String cls = dflt;
        for (Node n : root.kids)
            if (n.key.equals("class"))
                cls = n.text;
        return (Window)newView(cls, null);
    }

    private static void
    build(Window w, Node root, Listener l, ResourceDatabase r)
    {
        boolean sized = false;
        if (l == null)
            l = Application.getCurrentApp();
        if (!(w instanceof ScreenWindow))
            w.setListener(l);
        // Lines apply in order, so a later title or bounds line overrides an earlier one; unknown
        // keys, such as message and class, are skipped.
        for (Node n : root.kids)
        {
            switch (n.key)
            {
            case "title":
                w.setTitle(n.text);
                break;
            case "bounds":
                // Each missing attribute keeps the window's current value, so "bounds w=200"
                // changes the width alone.
                w.setPosition(n.attr("x", w.getLeft()), n.attr("y", w.getTop()));
                w.setSize(n.attr("w", w.getWidth()), n.attr("h", w.getHeight()));
                sized = true;
                break;
            case "icon":
                if (w instanceof ScreenWindow)
                    ((ScreenWindow)w).setIcon(r.getBitmap(n.attr("id", 0)));
                else if (w instanceof AlertWindow)
                    ((AlertWindow)w).setBitmap(r.getBitmap(n.attr("id", 0)));
                break;
            case "menu":
                ((ScreenWindow)w).getActionMenu().addFromResource(r, n.attr("id", 0), commands(w));
                break;
            case "field":
                // The field's own id is replaced only when the line gives one.
                View t = ((TextInputAlertWindow)w).addTextField(n.text, n.attrs.get("value"), n.attr("max", 0), n.attr("password", 0) != 0);
                t.mID = n.attr("id", t.mID);
                break;
            case "button":
            {
                String sc = n.attrs.get("shortcut");
                // frame buttons without a listener send through the dialog to its listener, with
                // the dialog as the argument (its fields are read from there)
                Button b = ((DialogWindow)w).addBottomFrameButton(n.text, n.attr("event", 0),
                    n.attr("what", 0), (Object)w, sc == null ? 0 : sc.charAt(0));
                if (!n.attrs.containsKey("event"))
                    b.setEvent(null);
                b.mID = n.attr("id", b.mID);
                if (n.attr("cancel", 0) != 0)
                    ((DialogWindow)w).mCancelButton = b;
                break;
            }
            case "view":
                w.addChild(decodeView(n, l));
                break;
            }
        }
        // A screen's top-level item and divider lines join its action menu after all views are
        // built, sending through commands(w) rather than l.
        if (w instanceof ScreenWindow)
            addItems(((ScreenWindow)w).getActionMenu(), root, commands(w));
        // A plain dialog with children and no bounds line is fitted to them with a margin of 5 on
        // each side.
        if (!sized && w instanceof DialogWindow && !(w instanceof AlertWindow) && w.childCount() > 0)
            w.snapToChildren(5, 5, 5, 5);
        decoded(w);
    }

    /**
     * Where a screen's own menu items send: the view in focus (a panel that takes them), else
     * the window, else the window's listener (the app).
     */
    private static Listener
    commands(final Window w)
    {
        return new Listener()
        {
            public boolean
            receiveEvent(Event e)
            {
                View f = w.getFocusedChild();
                // && binds tighter than ||, so the tries run in order and stop at the first taker;
                // the last runs only with no listener set, since Window.receiveEvent already
                // passes commands of type above 0 to a set one.
                return f != null && f.receiveEvent(e) || w.receiveEvent(e) || w.mListener == null && w.getListener().receiveEvent(e);
            }
        };
    }

    /** A view line: the class made by name, its attributes, and the lines under it. */
    private static View
    decodeView(Node n, Listener l)
    {
        View v = newView(n.cls, n.text);
        // Unlike buttons and fields, a view without an id attribute gets 0.
        v.mID = n.attr("id", 0);
        v.setPosition(n.attr("x", v.getLeft()), n.attr("y", v.getTop()));
        v.setSize(n.attr("w", v.getWidth()), n.attr("h", v.getHeight()));
        // The event names no listener here; an ancestor line with owner set may fill one in
        // through own.
        if (n.attrs.containsKey("event") && v instanceof Control)
            ((Control)v).setEvent(null, n.attr("event", 0), n.attr("what", 0), 0, null);
        // Applied only if the class has a public method taking an int; otherwise the attribute is
        // dropped.
        if (n.attrs.containsKey("value"))
            call(v, "setValue", int.class, Integer.valueOf(n.attr("value", 0)));
        if (n.attrs.containsKey("filter"))
            call(v, "setGroupFilter", int.class, Integer.valueOf(n.attr("filter", 0)));
        // A child with a nonzero title attribute becomes the check box of this view, which must be
        // a GroupBox while the child must be a CheckBox; other child views are dropped unless this
        // view is a Container.
        for (Node k : n.kids)
            if (k.key.equals("view") && k.attr("title", 0) != 0)
                ((GroupBox)v).setCheckBox((CheckBox)decodeView(k, l));
            else if (k.key.equals("view") && v instanceof Container)
                ((Container)v).addChild(decodeView(k, l));
        if (v instanceof Menu)
            addItems((Menu)v, n, null);
        // Runs after every child line is built, so it reaches controls at any depth.
        if (n.attr("owner", 0) != 0)
            own((Container)v, v);
        if (n.attr("hidden", 0) == 0)
            v.show();
        return v;
    }

    /** The controls under c that send their events to the window send them to owner instead. */
    private static void
    own(Container c, View owner)
    {
        // Only controls whose event names no listener change; one with its own listener, or with
        // no event, is left alone.
        for (View k : c.mChildren)
        {
            if (k instanceof Control && ((Control)k).getEvent() != null
                && ((Control)k).getEvent().getListener() == null)
                ((Control)k).getEvent().setListener(owner);
            if (k instanceof Container)
                own((Container)k, owner);
        }
    }

    /** A view of the class: made with its text if it takes a String, else with none and given it. */
    private static View
    newView(String cls, String text)
    {
        try
        {
            // Needs the fully qualified name, as in make's default.
            Class<?> c = Class.forName(cls);
            if (text != null)
            {
                try
                {
                    // Declared constructors are used even if not public, through setAccessible.
                    Constructor<?> k = c.getDeclaredConstructor(String.class);
                    k.setAccessible(true);
                    return (View)k.newInstance(text);
                }
                catch (NoSuchMethodException e)
                {
                }
            }
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            View v = (View)k.newInstance();
            // Without a public setText(String) the text goes to setTitle; if neither exists it is
            // dropped.
            if (text != null && !call(v, "setText", String.class, text))
                call(v, "setTitle", String.class, text);
            return v;
        }
        catch (ReflectiveOperationException e)
        {
            // A missing class or constructor and any exception thrown by a constructor end here,
            // with the class name in the message.
            throw new RuntimeException("cannot make " + cls + " for a resource", e);
        }
    }

    /** Calls the public one-argument method if the view has it; false if it has not. */
    private static boolean
    call(View v, String name, Class<?> type, Object arg)
    {
        try
        {
            // getMethod sees only public methods, inherited ones included, and the parameter type
            // must match exactly, so a setValue(Integer) would not match int.
            Method m = v.getClass().getMethod(name, type);
            m.setAccessible(true);
            m.invoke(v, arg);
            return true;
        }
        catch (NoSuchMethodException e)
        {
            return false;
        }
        catch (ReflectiveOperationException e)
        {
            // An exception thrown by the method itself arrives wrapped in
            // InvocationTargetException and is rethrown here.
            throw new RuntimeException(e);
        }
    }

    /** onDecoded for the views under v, then for v. */
    private static void
    decoded(View v)
    {
        // Children go first, recursively, so each view's onDecoded runs after those of all views
        // below it.
        if (v instanceof Container)
            for (View c : ((Container)v).mChildren)
                decoded(c);
        v.onDecoded();
    }
}
