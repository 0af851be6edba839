package apps.email;

import danger.app.Event;
import danger.io.Service;
import danger.system.Strings;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.ScreenWindow;
import danger.ui.View;
import danger.util.Folder;
import danger.util.format.StringFormat;

/**
 * The main window: the mail folders and, under each open folder, its messages. Clicking a message
 * reads it; the action menu writes, answers, moves and discards mail and manages the folders.
 * New and renamed folders are asked of the service and appear when it acknowledges them.
 */
public class BrowseWindow extends ScreenWindow implements EmailResources, EmailCommands, EmailEvents
{
	MailFolderView mFolderView;
	private int mPending;		// messages waiting to be fetched

	// commands the window handles itself
	static final int CMD_NEW_FOLDER = 0x8100;
	static final int CMD_RENAME_FOLDER = 0x8101;
	static final int CMD_ASK_DISCARD_FOLDER = 0x8102;

	public BrowseWindow()
	{
		Email app = Email.GetInstance();
		setTitle(app.getString(25));
		setIcon(app.getBitmap(-1005));

		mFolderView = new MailFolderView();
		mFolderView.setPosition(0, 0);
		mFolderView.setSize(getWidth(), getHeight());
		addChild(mFolderView);
		mFolderView.show();
		setFocusedChild(mFolderView);
	}

	/** The selected message; null when a folder line is selected. */
	public MailBody SelectedMessage()
	{
		Object o = mFolderView.getSelection();
		return (o instanceof MailBody) ? (MailBody) o : null;
	}

	/** Moves the selection count messages on in its folder; false (and no move) if there are not so many. */
	public boolean AdvanceSelectedMessage(int count)
	{
		return MoveSelection(count);
	}

	public boolean ReverseSelectedMessage(int count)
	{
		return MoveSelection(-count);
	}

	private boolean MoveSelection(int delta)
	{
		int f = mFolderView.getCurrentFolderIndex();
		int i = mFolderView.getCurrentItemIndex();
		if (f < 0 || i < 0)
			return false;
		int next = i + delta;
		if (next < 0 || next >= mFolderView.getFolder(f).size())
			return false;
		mFolderView.setSelection(f, next);
		return true;
	}

	public boolean NextSelectedItemIsMessage()
	{
		int f = mFolderView.getCurrentFolderIndex();
		int i = mFolderView.getCurrentItemIndex();
		return f >= 0 && i >= 0 && i + 1 < mFolderView.getFolder(f).size();
	}

	public boolean PreviousSelectedItemIsMessage()
	{
		return mFolderView.getCurrentItemIndex() > 0;
	}

	/** Selects mail, opening its folder; false if it is in no folder here. */
	public boolean SelectMessage(MailBody mail)
	{
		if (mail == null || mail.mFolder == null)
			return false;
		if (!mail.mFolder.isOpen())
			mail.mFolder.setOpen(true);
		return mFolderView.SetSelection(mail);
	}

	/** The unread messages of every folder but Trash. */
	public int NumUnread()
	{
		int n = 0;
		for (int i = 0; i < mFolderView.folderCount(); i++) {
			MailFolder f = (MailFolder) mFolderView.getFolder(i);
			if (!f.getTitle().equals("Trash"))
				n += f.NumUnread();
		}
		return n;
	}

	/** Marks mail read; tell also tells the service. */
	public void MarkRead(MailBody mail, boolean tell)
	{
		mFolderView.MarkRead(mail);
		Changed(mail, tell);
	}

	public void MarkUnread(MailBody mail, boolean tell)
	{
		mFolderView.MarkUnread(mail);
		Changed(mail, tell);
	}

	private void Changed(MailBody mail, boolean tell)
	{
		if (tell)
			Email.GetInstance().StateChanged(mail);
		mFolderView.invalidate();
		SetSubtitle();
	}

	/** Sorts every folder's messages as the preferences say. */
	public void ResortFolderItems()
	{
		MailRecordComparator c = new MailRecordComparator();
		c.SetSortField(MailPrefs.GetSortType());
		if (MailPrefs.GetSortOrder() == 0)
			c.setDescending();
		else
			c.setAscending();
		mFolderView.sortAllFolderItems(c);
		mFolderView.invalidate();
	}

	/** The subtitle: the fetches pending, else the share of the mail quota in use. */
	public void SetSubtitle()
	{
		Email app = Email.GetInstance();
		if (mPending == 1)
			setSubTitle(app.getString(74));
		else if (mPending > 1)
			setSubTitle(StringFormat.fromRsrc(75, String.valueOf(mPending)));
		else if (app.mUserQuota > 0)
			setSubTitle(StringFormat.fromRsrc(44, String.valueOf(EmailUtils.GetUsagePercentage())));
		else
			setSubTitle(null);
	}

	/** pending messages wait to be fetched. */
	public void UpdateQueue(int pending)
	{
		mPending = pending;
		if (Email.GetInstance().mBrowseWindow == this)
			SetSubtitle();
	}

	/** The launcher's preview of the app: the unread count, or that mail is being restored. */
	public void RenderSplashScreen(View owner, Pen pen, boolean restoring)
	{
		Email app = Email.GetInstance();
		int unread = restoring ? 0 : NumUnread();
		Bitmap b = app.getBitmap(unread == 0 ? 12 : 11);
		if (b != null)
			pen.drawBitmap(0, 0, b);
		String text;
		if (restoring)
			text = app.getString(56);
		else if (unread == 0)
			text = app.getString(41);
		else if (unread == 1)
			text = app.getString(42);
		else
			text = StringFormat.fromRsrc(43, String.valueOf(unread));
		Font f = Font.findBoldSystemFont();
		pen.setFont(f);
		pen.setColor(0);
		pen.drawText(4, 4 + f.getAscent(), text);
	}

	public void paint(Pen p)
	{
		SetFolderIcons();
		super.paint(p);
	}

	/** Gives each folder without icons those of its kind. */
	private void SetFolderIcons()
	{
		Email app = Email.GetInstance();
		for (int i = 0; i < mFolderView.folderCount(); i++) {
			Folder f = mFolderView.getFolder(i);
			if (f.getOpenIcon() != null)
				continue;
			String t = f.getTitle();
			int closed = t.equals("Inbox") ? 1 : t.equals("Sent") ? 3 : t.equals("Drafts") ? 5
				: t.equals("Trash") ? 7 : 20;
			f.setClosedIcon(app.getBitmap(closed));
			f.setOpenIcon(app.getBitmap(closed == 20 ? 21 : closed + 1));
		}
	}

	public void adjustActionMenuState()
	{
		Email app = Email.GetInstance();
		Menu menu = getActionMenu();
		menu.removeAllItems();

		menu.addItem(app.getString(63), 3, 0, null, null).setShortcut('N');
		menu.addDivider();

		Object sel = mFolderView.getSelection();
		if (sel instanceof MailBody) {
			MailBody mail = (MailBody) sel;
			String folder = mail.GetCurrentFolder();
			if (folder.equals("Sent"))
				menu.addItem(app.getString(31), 43, 0, mail, null);
			else {
				menu.addItem(app.getString(27), 5, 0, mail, null).setShortcut('R');
				menu.addItem(app.getString(28), 6, 0, mail, null).setShortcut('L');
			}
			menu.addItem(app.getString(30), 7, 0, mail, null).setShortcut('J');
			menu.addDivider();
			menu.addItem(app.getString(mail.IsUnread() ? 35 : 36), 15, 0, mail, null).setShortcut('K');
			Menu move = new Menu(app.getString(34));
			mFolderView.BuildMoveMenu(move, mail, app, 0);
			MenuItem mi = menu.addItem(app.getString(33));
			mi.addSubMenu(move);
			mi.setShortcut('O');
			if (folder.equals("Trash"))
				mi = menu.addItem(app.getString(70), 38, 0, mail, null);
			else
				mi = menu.addItem(Strings.get(-9061), 8, 0, mail, null);
			mi.setShortcut((char) 8);
		} else if (sel instanceof MailFolder) {
			MailFolder f = (MailFolder) sel;
			menu.addItem(app.getString(80), CMD_NEW_FOLDER, 0, null, this);
			boolean magic = EmailUtils.IsMagicFolderName(f.getTitle());
			menu.addItem(app.getString(81), CMD_RENAME_FOLDER, 0, f, this).setEnabled(!magic);
			if (f.getTitle().equals("Trash"))
				menu.addItem(app.getString(69), 9, 0, null, null).setEnabled(f.size() > 0);
			else
				menu.addItem(app.getString(86), CMD_EMPTY_FOLDER, 0, f, this).setEnabled(f.size() > 0);
			menu.addItem(app.getString(72), CMD_ASK_DISCARD_FOLDER, 0, f, this).setEnabled(!magic);
		}
		menu.addDivider();

		Menu sort = new Menu(app.getString(169));
		AddSortItem(sort, 170, 0, SORT_DATE_RECEIVED);
		AddSortItem(sort, 171, SORT_ASCENDING, SORT_DATE_RECEIVED);
		AddSortItem(sort, 279, SORT_ASCENDING, SORT_SENDER);
		AddSortItem(sort, 280, SORT_DESCENDING, SORT_SENDER);
		AddSortItem(sort, 281, SORT_ASCENDING, SORT_SUBJECT);
		AddSortItem(sort, 282, SORT_DESCENDING, SORT_SUBJECT);
		AddSortItem(sort, 172, SORT_DESCENDING, SORT_SIZE);
		AddSortItem(sort, 173, SORT_ASCENDING, SORT_SIZE);
		menu.addItem(app.getString(169)).addSubMenu(sort);

		Menu settings = new Menu(app.getString(151));
		settings.addFromResource(app.getResources(), 151, app);
		menu.addItem(app.getString(151)).addSubMenu(settings);
	}

	private void AddSortItem(Menu sort, int string, int order, int type)
	{
		MenuItem mi = sort.addItem(Email.GetInstance().getString(string), 59, (order << 16) | type, null, null);
		mi.setMarked(MailPrefs.GetSortOrder() == order && MailPrefs.GetSortType() == type);
	}

	public boolean receiveEvent(Event e)
	{
		Email app = Email.GetInstance();
		switch (e.type) {
		// a new folder's name, from AddDialog
		case 1:
			if (e.data == 1) {
				String name = (String) e.argument;
				if (HasFolder(name) || EmailUtils.IsLocalizedMagicFolderName(name)) {
					AlertWindow a = app.getAlert(257, null);
					a.setMessageFormatText(name);
					a.show();
					return true;
				}
				FolderRec rec = new FolderRec();
				rec.mFolder = name;
				Send(1, rec);
				return true;
			}
			break;

		// a folder's new name, from EditDialog
		case 2:
			if (e.data == 1) {
				RenameFolderRec rec = (RenameFolderRec) e.argument;
				if (HasFolder(rec.mToFolder) || EmailUtils.IsLocalizedMagicFolderName(rec.mToFolder)) {
					AlertWindow a = app.getAlert(257, null);
					a.setMessageFormatText(rec.mToFolder);
					a.show();
					return true;
				}
				Send(6, rec);
				return true;
			}
			break;

		case CMD_NEW_FOLDER:
			{
				AddDialog d = (AddDialog) app.getDialog(166, this);
				d.init(this);
				d.show();
			}
			return true;

		case CMD_RENAME_FOLDER:
			{
				EditDialog d = (EditDialog) app.getDialog(165, this);
				d.init(this, ((MailFolder) e.argument).getTitle());
				d.show();
			}
			return true;

		case CMD_ASK_DISCARD_FOLDER:
			{
				MailFolder f = (MailFolder) e.argument;
				AlertWindow a = app.getAlert(152, app);
				int n = f.size();
				a.setMessageFormatText(n == 0 ? StringFormat.fromRsrc(190, f.getTitle())
					: n == 1 ? StringFormat.fromRsrc(191, f.getTitle())
					: StringFormat.fromRsrc(192, f.getTitle(), String.valueOf(n)));
				a.setEventForControlWithID(1, new Event(app, CMD_DISCARD_FOLDER, 0, 0, f));
				a.show();
			}
			return true;

		case CMD_EMPTY_FOLDER:
			{
				MailFolder f = (MailFolder) e.argument;
				AlertWindow a = app.getAlert(294, this);
				int n = f.size();
				a.setMessageFormatText(n == 1 ? StringFormat.fromRsrc(260, f.getTitle())
					: StringFormat.fromRsrc(293, f.getTitle(), String.valueOf(n)));
				a.setEventForControlWithID(1, new Event(this, CMD_DISCARD_FOLDER_CONTENTS, 0, 0, f));
				a.show();
			}
			return true;

		case CMD_DISCARD_FOLDER_CONTENTS:
			{
				FolderRec rec = new FolderRec();
				rec.mFolder = ((MailFolder) e.argument).getTitle();
				Send(3, rec);
			}
			return true;
		}
		return super.receiveEvent(e);
	}

	/** Whether a folder has the name, in any case (magic names count, made or not). */
	private boolean HasFolder(String name)
	{
		for (int i = 0; i < mFolderView.folderCount(); i++)
			if (mFolderView.getFolder(i).getTitle().equalsIgnoreCase(name))
				return true;
		return EmailUtils.IsMagicFolderName(name);
	}

	/** Backspace discards the selected message, as the menu's Discard (in the Trash: Delete) does. */
	public boolean eventKeyUp(char key, Event event)
	{
		MailBody mail = SelectedMessage();
		if (key == '\b' && mail != null) {
			if (mail.GetCurrentFolder().equals("Trash"))
				Email.GetInstance().WarnDeleteMessage(mail);
			else
				Email.GetInstance().sendEvent(new Event(8, 0, 0, mail));
			return true;
		}
		return super.eventKeyUp(key, event);
	}

	/** Back goes to the launcher, as the other apps' browse windows do. */
	public boolean eventWidgetUp(int widget, Event event)
	{
		if (widget == -3) {
			getApplication().returnToLauncher();
			return true;
		}
		return super.eventWidgetUp(widget, event);
	}

	/** Sends a folder command to the service. */
	private void Send(int command, NetObject argument)
	{
		MailTransaction t = new MailTransaction();
		t.mCommand = (short) command;
		t.mArgument = argument;
		Service.send(t);
	}

	public void show()
	{
		super.show();
		SetSubtitle();
	}
}
