/*
 * Shows one mail message as a scrolling page and rebuilds it on each AddContents call. The page
 * holds either the address, date and subject fields or the raw header text, then attachment names,
 * attachment views, link buttons and two action buttons. Init must run first, because it measures
 * the label column that every field is aligned to. If the message or its headers are not yet
 * fetched, a request is queued and a placeholder with a progress bar is shown; a repeating timer
 * sends events that animate the bar. mAttachments keeps the views used as jump stops by
 * ScrollToEnd, and hide stops the timer and releases any header request.
 */
package apps.email;

import danger.app.AppResources;
import danger.app.Event;
import danger.app.Timer;
import danger.internal.BitmapIDs;
import danger.internal.Date;
import danger.internal.URLButton;
import danger.system.Bitmaps;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Point;
import danger.ui.ProgressBar;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.format.DateFormat;

class ReadView
extends ScrollView
	implements
		EmailCommands,
		EmailResources,
		EmailStrings,
		BitmapIDs,
		AppResources
{

	static final int LABEL_RIGHT = 34;
	/**
	 * Gap in pixels between the label column and field text; it is also added to the widest label
	 * when sizing mColumn.
	 */
	static final int COLUMN_GAP = 2;
	static final int FIELD_LEFT = LABEL_RIGHT + COLUMN_GAP;

	MailBody mMail;
	/**
	 * Label column width: labels are right-aligned to it and values start at mColumn + COLUMN_GAP.
	 */
	int mColumn;
	/**
	 * Width left for one address line after the label column; each recipient string is shortened
	 * to fit it.
	 */
	int mWidth;
	/**
	 * Content row that SetScroll brings to the top of the view.
	 */
	int mScrollTop;
	/**
	 * Non-null only while a fetch placeholder is shown; receiveEvent advances it on each animation
	 * event.
	 */
	ProgressBar mStatusBar;
	ProgressBar mFullHeaderStatusBar;
	/**
	 * Set once an attachment or link takes focus, so later views and the action buttons leave the
	 * focus alone.
	 */
	boolean mLinkFocused;
	/**
	 * Ordered jump stops for ScrollToEnd: shown attachment views plus the first link button, or
	 * the single fetch placeholder.
	 */
	View[] mAttachments;
	Timer mStatusBarTimer;
	/**
	 * True from the constructor; cleared after the first fully read build so later rebuilds do not
	 * mark the mail read again.
	 */
	boolean mMarkReadWhenDisplayed;
	Font mFont;
	/**
	 * Handle returned by RequestFullHeaders; 0 means no request has been made.
	 */
	int mFullHeaderRequestRef;

	/**
	 * Must be called before AddContents; it fixes the mail, font, label column and one-line scroll
	 * step.
	 */
	public void Init(MailBody mail)
	{
		mMail = mail;
		setBackgroundColor(mStyle.getColor(28));

		mFont = Font.findSystemFont();

		// compute the column width

		// date, from, to, cc, bcc and subject labels
		int[] ids =
		{
			106,
			107, 108, 109, 110, 111
		};

		// The column is the widest label plus COLUMN_GAP; e.g. a widest label of 30 px gives
		// mColumn 32, and with 240 px content width mWidth = 240 - 32 - 2 = 206.
		mColumn = 0;
		for (int i = 0; i < ids.length; i++)
		{
			String n = Email.GetInstance().getString(ids[i]);
			int w = mFont.getWidth(n) + COLUMN_GAP;
			if (w > mColumn)
				mColumn = w;
		}
		mWidth = getContentWidth() - mColumn - COLUMN_GAP;

		// One scroll step is a text line height plus one pixel.
		setScrollDelta(mFont.getAscent() + mFont.getDescent() + 1);
	}

	/* Handle Animation */

	public final boolean receiveEvent(Event event)
	{
		// Event -26 steps each live progress bar and redraws it, and event 4 adds a contact; both
		// are consumed, and all others go to ScrollView.
		switch (event.type)
		{
		case -26:
			if (mStatusBar != null)
			{
				mStatusBar.advanceState();
				mStatusBar.invalidate();
			}

			if (mFullHeaderStatusBar != null)
			{
				mFullHeaderStatusBar.advanceState();
				mFullHeaderStatusBar.invalidate();
			}
			return true;

		case 4:
			AddContact();
			return true;

		default:
			return super.receiveEvent(event);
		}
	}

	/**
	 * A focused, on-screen link whose URL starts with "mailto:" (any case) sends just that URL;
	 * otherwise the whole mail is sent with event 4.
	 */
	void AddContact()
	{
		View v = getFocusedChild();
		if (v != null && v instanceof URLButton && v.isOnScreen())
		{
			String url = ((URLButton)v).getString();
			if (StringUtils.startsWithIgnoreCase(url, "mailto:"))
			{
				sendEventToWindow(new Event(4, 0, 0, url));
				return;
			}
		}

		sendEventToWindow(new Event(4, 0, 0, mMail));
	}

	/**
	 * Stops the timer so it no longer posts events to this view, and gives up the header request
	 * before hiding.
	 */
	public final void hide()
	{
		if (mStatusBarTimer != null)
		{
			mStatusBarTimer.stop();
			mStatusBarTimer = null;
		}

		Email.GetInstance().UnrequestFullHeaders(mFullHeaderRequestRef);
		super.hide();
	}

	/**
	 * Each Add method takes the lowest view placed so far and returns the new lowest one, so the
	 * views stack top to bottom in call order.
	 */
	public void AddContents(boolean fullHeaders)
	{
		View v = null;
		View vb;

		// Clears the state of the previous build, so old progress bars are not advanced and focus
		// can be taken again.
		removeAllChildren();
		mScrollTop = 0;
		mLinkFocused = false;
		mStatusBar = null;
		mFullHeaderStatusBar = null;
		if (mStatusBarTimer != null)
		{
			mStatusBarTimer.stop();
			mStatusBarTimer = null;
		}

		if (fullHeaders)
		{
			if (mMail.HasHeaders())
			{
				v = AddFullHeaders(v);
			}
			else
			{
				// Only one header request is kept: the old one is released before a new one is
				// posted to the parent.
				if (mFullHeaderRequestRef != 0)
					Email.GetInstance().UnrequestFullHeaders(mFullHeaderRequestRef);

				mFullHeaderRequestRef =
					Email.GetInstance().RequestFullHeaders(
						mMail,
						getParent(),
						53, 56);

				v = AddFetchFullHeaders(v);
			}

			if (v != null)
				mScrollTop = v.getTop();
		}
		else
		{
			v = AddAddressFields(v, mMail.GetToList(), Email.GetInstance().getString(108));
			v = AddAddressFields(v, mMail.GetCCList(), Email.GetInstance().getString(109));
			v = AddAddressFields(v, mMail.GetBCCList(), Email.GetInstance().getString(110));
			// The start row is the bottom of the To, CC and BCC block, so SetScroll opens the page
			// at From and the recipients stay above it.
			if (v != null)
				mScrollTop = v.getTop() + v.getHeight();

			v = AddAddressFields(v, mMail.GetFromList(), Email.GetInstance().getString(107));
			v = AddDateField(v);
			v = AddSubjectField(v);
		}

		// AddAttachments must run before AddLinks, because AddLinks grows the mAttachments array
		// it creates.
		if (mMail.FullyRead())
		{
			if (mMail.HasAttachments())
				v = AddAttachmentNames(v);
			v = AddAttachments(v);
			v = AddLinks(v);
			vb = v;

			if (mMarkReadWhenDisplayed && mMail.IsUnread())
			{
				mMail.SetRead();
				Email.GetInstance().StateChanged(mMail);
				Email.GetInstance().SetPendingIconState(false);
			}
			// Called after any fully read build, so toggling headers later cannot mark the mail
			// read a second time.
			DontMarkReadWhenDisplayed();
		}
		else
		{
			// The parent is notified when the read finishes, and the placeholder becomes the only
			// jump stop.
			Email.GetInstance().GetMailWorker().EnqueueForRead(
				mMail, getParent(), 53);

			v = AddFetchView(v, mScrollTop);
			vb = v;

			mAttachments = new View[1];
			mAttachments[0] = v;
		}

		AddDispositionButtons(vb);
	}

	public void SetScroll()
	{
		int x, y;

		x = 0;					// don't scroll horizontally
		y = -mScrollTop;

		setOrigin(x, y);
	}

	/**
	 * Puts two buttons 2 px below vb: one right-aligned to the content edge and one 3 px to its
	 * left. The right button's label and event depend on whether the folder title is "Sent", and
	 * the left button's event depends on whether the current folder is "Trash".
	 */
	private final void AddDispositionButtons(View vb)
	{
		Button bs, bd;

		if (mMail.mFolder.getTitle().equals("Sent"))
		{
			bd = new Button(Email.GetInstance().getString(31));
			bd.setEvent(null, 43, 0, mMail);
		}
		else
		{
			bd = new Button(Email.GetInstance().getString(27));
			bd.setEvent(null, 5, 0, mMail);
			bd.setShortcut('R');
		}
		Layout.positionBelow(bd, vb, 2);
		bd.setRight(getContentWidth() - 1);

		bs = new Button(Email.GetInstance().getString(70));
		bs.setShortcut('\b');
		Layout.positionBelow(bs, vb, 2);
		Layout.positionToLeft(bs, bd, 3);

		if (mMail.GetCurrentFolder().equals("Trash"))
			bs.setEvent(getParent(), 39, 0, mMail);
		else
			bs.setEvent(getParent(), 37, 0, mMail);

		addChild(bs);
		bs.show();
		addChild(bd);
		bd.show();

		// The right button gets focus only if no attachment or link has taken it.
		if (!mLinkFocused)
			setFocusedChild(bd);
	}

	/**
	 * Returns first unchanged when the list is null or empty. Otherwise it adds a label
	 * right-aligned to mColumn, then one line per recipient indented below the previous view; the
	 * first name sits beside the label when nothing is above it.
	 */
	final View AddAddressFields(View first, Recipient[] r, String title)
	{
		String name;
		StaticText tn;
		StaticText t;
		boolean truncate = false;

		if (r == null || r.length == 0)
			return first;

		// field label

		tn = new StaticText(title);
		tn.setTransparent(true);
		tn.setStyleColor(6, mStyle.getTextColor(false, false));
		if (first == null)
		{
			tn.setRight(mColumn);
			tn.setTop(0);
		}
		else
		{
			tn.setRight(mColumn);
			Layout.positionBelow(tn, first, 1);
			tn.setRight(mColumn);
		}
		addChild(tn);
		tn.show();

		int len = r.length;
		// Shows at most 20 names; 25 recipients give 20 lines plus a button that posts event 23 to
		// the parent.
		if (len > 20)
		{
			len = 20;
			truncate = true;
		}

		for (int i = 0; i < len; i++)
		{
			name = StringUtils.makeDisplayString(r[i].ToString(), mWidth, mFont);
			t = new StaticText(name);
			if (i == 0 && first == null)
			{
				Layout.positionToRight(t, tn, 2);
				t.setTop(0);
			}
			else
			{
				Layout.positionBelow(t, first, mColumn + COLUMN_GAP, 1);
			}
			first = t;
			t.setTransparent(true);
			addChild(t);
			t.show();
		}

		if (truncate)
		{
			Button b = new Button(Email.GetInstance().getString(160));
			Layout.positionBelow(b, first, mColumn, 1);
			b.setEvent(getParent(), 23);
			addChild(b);
			b.show();
			first = b;
		}

		return first;
	}

	/**
	 * Uses the raw Date header when it is not empty; otherwise it formats GetDate as a GMT Unix
	 * time with format resource 161.
	 */
	final View AddDateField(View first)
	{
		StaticText title = new StaticText(Email.GetInstance().getString(106));
		title.setTransparent(true);
		title.setStyleColor(6, mStyle.getTextColor(false, false));
		if (first != null)
			Layout.positionBelow(title, first, 1);
		title.setRight(mColumn);
		addChild(title);
		title.show();

		StaticTextBox t = new StaticTextBox();
		t.setTransparent(true);
		if (first != null)
			Layout.positionBelow(t, first, mColumn + COLUMN_GAP, 1);
		else
			Layout.positionToRight(t, title, COLUMN_GAP);
		// Stretches the box to the right edge less the gap; auto-resize lets it grow taller when
		// the text wraps.
		t.setWidth(getContentWidth() - t.getLeft() - COLUMN_GAP);
		t.setHasBorder(false);
		t.setAutoResize(true);
		addChild(t);
		String dstr = mMail.GetDateHeader();

		if (!StringUtils.isEmpty(dstr))
		{
			t.setText(dstr);
		}
		else
		{
			Date date = new Date();

			date.setUnixTimeGMT(mMail.GetDate());
			t.setText(DateFormat.fromRsrc(161, date));
		}
		t.show();

		return t;
	}

	/**
	 * Lays out the subject the same way as the date field.
	 */
	final View AddSubjectField(View first)
	{
		StaticText title = new StaticText(Email.GetInstance().getString(111));
		title.setTransparent(true);
		title.setStyleColor(6, mStyle.getTextColor(false, false));
		if (first != null)
			Layout.positionBelow(title, first, 1);
		title.setRight(mColumn);
		addChild(title);
		title.show();

		StaticTextBox t = new StaticTextBox();
		t.setTransparent(true);
		if (first != null)
			Layout.positionBelow(t, first, mColumn + COLUMN_GAP, 1);
		else
			Layout.positionToRight(t, title, COLUMN_GAP);
		t.setWidth(getContentWidth() - t.getLeft() - COLUMN_GAP);
		t.setHasBorder(false);
		t.setAutoResize(true);
		addChild(t);
		t.setText(mMail.GetSubject());
		t.show();

		return t;
	}

	/**
	 * When the mail has no header text, nothing is added and first is returned; otherwise the text
	 * fills the width with a 3 px inset on each side.
	 */
	final View AddFullHeaders(View first)
	{
		StaticTextBox t = new StaticTextBox();
		String sp = mMail.GetHeader();

		if (sp == null)
			return first;

		t.setTransparent(true);
		if (first != null)
			Layout.positionBelow(t, first, 1);
		t.setLeft(3);
		t.setWidth(getContentWidth() - 6);
		t.setHasBorder(false);
		t.setAutoResize(true);
		addChild(t);
		t.setText(sp);
		t.show();

		return t;
	}

	/**
	 * Joins the non-empty names of attachments that are not ignored with ", "; e.g. "a.jpg", ""
	 * and "b.pdf" give "a.jpg, b.pdf". If no name is left, nothing is added.
	 */
	final View AddAttachmentNames(View first)
	{
		int na = mMail.NumAttachments();
		String names = "";

		for (int i = 0; i < na; i++)
		{
			if (!mMail.IgnoreAttachment(i))
			{
				String s = mMail.GetAttachmentName(i);
				if (!StringUtils.isEmpty(s))
				{
					if (!names.equals(""))
						names += ", ";
					names += s;
				}
			}
		}

		if (!names.equals(""))
		{
			StaticTextBox t;

			ImageView iv = new ImageView(Email.GetInstance().getBitmap(15));
			if (first != null)
				Layout.positionBelow(iv, first, 3);
			iv.setRight(mColumn);
			addChild(iv);
			iv.show();

			t = new StaticTextBox();
			t.setTransparent(true);
			if (first != null)
				Layout.positionBelow(t, first, mColumn + COLUMN_GAP, 1);
			else
				Layout.positionToRight(t, iv, -COLUMN_GAP, COLUMN_GAP);
			t.setWidth(getContentWidth() - t.getLeft() - COLUMN_GAP);
			t.setHasBorder(false);
			t.setAutoResize(true);
			addChild(t);
			t.setText(names);
			t.show();

			return t;
		}

		return first;
	}

	/**
	 * The first pass counts the attachments that are not ignored, so mAttachments is sized exactly
	 * before the second pass fills it.
	 */
	final View AddAttachments(View first)
	{
		View av;
		int w = getContentWidth();
		int na = mMail.NumAttachments();

		int j = 0;
		for (int i = 0; i < na; i++)
		{
			if (!mMail.IgnoreAttachment(i))
				j += 1;
		}
		mAttachments = new View[j]; 

		int mTop = 4;
		j = 0;

		for (int i = 0; i < na; i++)
		{
			av = Attachment.MakeDisplayView(mMail, i, w);
			if (!mMail.IgnoreAttachment(i))
			{
				if (first != null)
				{
					Layout.positionBelow(av, first, mTop);
				}
				// Only the first attachment is spaced 4 px below the view above it; the rest stack
				// flush.
				mTop = 0;

				addChild(av);
				av.show();

				if (!mLinkFocused && av.getAcceptFocus())
				{
					setFocusedChild(av);
					mLinkFocused = true;
				}

				first = av;
				mAttachments[j++] = av;
			}
		}

		return first;
	}

	/**
	 * Adds at most 30 link buttons; mailto links get a different bitmap, and each button carries
	 * its index and URL in event 29.
	 */
	final View AddLinks(View first)
	{
		int nl = mMail.NumLinks();

		Bitmap bi = Bitmaps.get(-7030);
		Bitmap ma = Email.GetInstance().getBitmap(-1005);
		Bitmap bn;

		if (nl > 30)
			nl = 30;

		for (int i = 0; i < nl; i++)
		{
			String url = mMail.GetLink(i);

			if (StringUtils.startsWithIgnoreCase(url, "mailto:"))
				bn = ma;
			else
				bn = bi;

			URLButton b = new URLButton(bn, url, getWidth() - 4);
			b.setEvent(null, 29, i, mMail.GetLink(i));
			if (first != null)
				Layout.positionBelow(b, first, 2);
			addChild(b);
			b.show();

			first = b;

			if (i == 0 && !mLinkFocused)
			{
				setFocusedChild(b);
				mLinkFocused = true;
			}

			// Only the first link is added as a jump stop, so ScrollToEnd stops at the start of
			// the link list and not at each link.
			if (i == 0)
			{
				View[] more = new View[mAttachments.length + 1];

				System.arraycopy(mAttachments, 0, more, 0, mAttachments.length);
				more[mAttachments.length] = b;
				mAttachments = more;
			}
		}

		return first;
	}

	private final void initFields()
	{
		mMarkReadWhenDisplayed = true;
		mFullHeaderRequestRef = 0;
	}

	ReadView()
	{
		super();
		initFields();
	}

	/**
	 * Sizes the placeholder to reach the bottom of the parent once scrolled by scrollTop, with a
	 * 30 px minimum; e.g. parent 200, anchor bottom 90 and scrollTop 40 give 200 - 50 - 5 = 145.
	 */
	final View AddFetchView(View first, int scrollTop)
	{
		int top;
		int h;
		FetchView fetch = new FetchView();

		fetch.setWidth(getWidth());

		top = 0;

		if (first != null)
			top = first.getTop() + first.getHeight();

		// The view will be a scrollable child, so we
		// compute it's height so as to always display
		// as scrolled to the top.

		h = getParent().getHeight() - (top - scrollTop) - 5;

		if (h < 30)
			h = 30;

		fetch.setHeight(h);

		if (first != null)
			Layout.positionBelow(fetch, first, 5);

		addChild(fetch);
		fetch.show();

		mStatusBar = new ProgressBar();
		SetupStatusBar(mStatusBar, fetch, 159);

		return fetch;
	}

	/**
	 * A fixed 30 px transparent placeholder holds the header-fetch progress bar.
	 */
	final View AddFetchFullHeaders(View first)
	{
		FetchView fetch = new FetchView();

		fetch.setTransparent(true);
		fetch.setWidth(getWidth());
		fetch.setHeight(30);

		if (first != null)
			Layout.positionBelow(fetch, first, 5);

		addChild(fetch);
		fetch.show();

		mFullHeaderStatusBar = new ProgressBar();
		SetupStatusBar(mFullHeaderStatusBar, fetch, 9);

		return fetch;
	}

	/**
	 * The bar is half the view width and centred (240 px wide gives a 120 px bar at x 60), with
	 * its bottom at vb's vertical middle; the label goes 2 px below that middle. Only one timer is
	 * made, so both bars share it.
	 */
	private final void SetupStatusBar(
		ProgressBar b, View vb, int labelID)
	{
		StaticText msg;

		b.setValue(-1);
		b.setWidth(getWidth() / 2);
		b.setPosition((getWidth() - b.getWidth()) / 2,
			vb.getTop() + vb.getHeight() / 2 - b.getHeight());

		addChild(b);
		b.show();

		msg = new StaticText(Email.GetInstance().getString(labelID));
		msg.setTransparent(true);
		msg.setPosition((getWidth() - msg.getWidth()) / 2,
			vb.getTop() + vb.getHeight() / 2 + 2);

		addChild(msg);
		msg.show();

		if (mStatusBarTimer == null)
		{
			mStatusBarTimer = new Timer(250, true, this);
			mStatusBarTimer.start();
		}
	}

	/**
	 * With modifier 2, widgets -10 and -1 jump forward on press, -8 and -6 jump with their own
	 * code, and presses on -7 and -5 are swallowed.
	 */
	public final boolean eventWidgetDown(int widget, Event event)
	{
		switch (widget)
		{
		case -10:
		case -1:
			if (event.modifiers == 2)
			{
				ScrollToEnd(-8);
				return true;
			}
			break;

		case -8:
		case -6:
			if (event.modifiers == 2)
			{
				ScrollToEnd(widget);
				return true;
			}
			break;

		case -7:
		case -5:
			return true;					// don't process the mouse down or mouse up
		}

		return super.eventWidgetDown(widget, event);
	}

	/**
	 * With modifier 2, releasing -10 or -1 jumps backward.
	 */
	public final boolean eventWidgetUp(int widget, Event event)
	{
		switch (widget)
		{
		case -10:
		case -1:
			if (event.modifiers == 2)
			{
				ScrollToEnd(-6);
				return true;
			}
			break;
		}

		return super.eventWidgetUp(widget, event);
	}

	/**
	 * Reads the key from event.data: space pages down and '@' pages up, both on repeat and on key
	 * up.
	 */
	public boolean eventKeyRepeat(char ch, Event event)
	{
		char key = (char)event.data;
		if (key == ' ')
		{
			pageDown();
			return true;
		}

		if (key == '@')
		{
			pageUp();
			return true;
		}
		return super.eventKeyRepeat(ch, event);
	}

	public boolean eventKeyUp(char ch, Event event)
	{
		char key = (char)event.data;
		if (key == ' ')
		{
			pageDown();
			return true;
		}

		if (key == '@')
		{
			pageUp();
			return true;
		}
		return super.eventKeyUp(ch, event);
	}

	/**
	 * Reads the visible top from the origin and needs mAttachments, which AddContents sets. Code
	 * -6 moves back to the last stop above that top, and any other code moves forward to the first
	 * stop below it. E.g. top 100 and stops at 50 and 180 give an offset of 50 going back and -80
	 * going forward.
	 */
	void ScrollToEnd(int widget)
	{
		int top, bottom;
		int l = mAttachments.length;
		Point p = new Point();
		View cv = null;

		getOrigin(p);
		top = -p.v;
		bottom = top + getHeight();

		if (widget == -6)
		{
			// find the last item whose top is above the visible area
			// and scroll to it

			for (int i = l - 1; i >= 0; i--)
			{
				View v = mAttachments[i];

				if (v.getTop() < top)
				{
					cv = v;
					break;
				}
			}
			if (cv == null)
			{
				offsetOriginAndSelect(top);
			}
			else
			{
				int d;
				d = top - cv.getTop();
				offsetOriginAndSelect(d);
			}
			getParent().invalidate();
		}
		else
		{
			// find the first item whose top is below the visible top
			// and scroll to it

			for (int i = 0; i < l; i++)
			{
				View v = mAttachments[i];

				if (v.getTop() > top)
				{
					cv = v;
					break;
				}
			}

			if (cv == null)
			{
				offsetOriginAndSelect(top + Integer.MIN_VALUE);
			}
			else
			{
				offsetOriginAndSelect(top - cv.getTop());
			}
			getParent().invalidate();
		}
	}

	/**
	 * Lets a caller stop the next fully read build from marking the mail read.
	 */
	public void DontMarkReadWhenDisplayed()
	{
		mMarkReadWhenDisplayed = false;
	}
}
