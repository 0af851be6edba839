package apps.email;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;
import danger.io.Service;

import java.util.Vector;

/**
 * Worker thread that fetches message bodies one at a time. All three queues are circular doubly
 * linked lists whose sentinel head points at itself when empty. A node sits on mDispatched while
 * its request is outstanding.
 */
public class MailWorker
	extends Listener
	implements Runnable, EmailCommands, EmailResources, EmailStrings
{
	/*
	 *	We have the following queues:
	 *
	 *   mUnfetched                 --   Mail that we haven't received yet
	 *   mLookAside                 --   Mail that is called for until it arrives
	 *   mDispatched                --   Mail that we've sent to the service
	 *
	 */

	public void run()
	{
		// The thread never exits. A failure in one pass is logged and the loop carries on with the
		// next node.
		for (;;)	{
			try	{
				synchronized (mUnfetched)	{
					QueueNode cur = NextMessage();

					if (cur == null)	{
						mUnfetched.wait();
						continue;
					}

					// True means a request went out. The thread then sleeps until Retire,
					// ReceivePing or an enqueue notifies mUnfetched.
					if (Dispatch(cur))
						mUnfetched.wait();
				}
			}
			catch (Throwable e)
			{
				EmailUtils.Println(0, "MailWorker: caught exception " + e);
				e.printStackTrace();
			}
		}
	}

	private final QueueNode NextMessage()
	{
		QueueNode	node;

		// While suspended, entries stay queued until ReceivePing resumes dispatching.
		if (mNumEntries == 0 || mState == SUSPENDED)
			return null;

		/*
		 *	Pick the entry with the lowest uncaching age.
		 */

		 node = mUnfetched.mNext;

		 // The time is sampled once so every entry is aged against the same moment. Only a
		 // strictly lower age replaces the pick, so ties keep the earliest-queued node.
		 if (mNumEntries > 1)	{
			 int		now = EmailUtils.GetUnixTime();
			 int		bestAge = MailRecordComparator.GetUncachingAge(node.mMail,now);
			 QueueNode	cur;
			 int		curAge;

			 for (cur = node.mNext; cur != mUnfetched; cur = cur.mNext)	{
				curAge = MailRecordComparator.GetUncachingAge(cur.mMail,now);
				if (curAge < bestAge)	{
					bestAge = curAge;
					node = cur;
				}
			}
		 }

		 /* Remove from queue */
		 node.mNext.mPrev = node.mPrev;
		 node.mPrev.mNext = node.mNext;
		 // The count must follow every unlink, since the browse view shows it.
		 mNumEntries--;

		 mBrowseView.UpdateQueue(mNumEntries);

		 return node;
	}

	/*
	 *	Return true if the thread should go back to sleep.
	 */
	private final boolean Dispatch(QueueNode current)
	{
		/*
		 * If the mMail field has been cleared, drop the node and move on
		 * to the next one.
		 */
		if (current.mMail == null)
			return false;

		// Action 0 is a plain fetch, and fetches for Trash are dropped. Reads of Trash messages
		// still proceed.
		if (current.mAction == 0 && current.mMail.GetCurrentFolder().equalsIgnoreCase("Trash"))
			return false;

		/*
		 *	Check to see if the message is already here. If it is, then fire
		 *	the listener and return immediately
		 */

		if (current.mMail.FullyRead())	{
			// The body is already here, so a read answers its listener at once and a fetch has
			// nothing left to do.
			switch (current.mAction)	{
			case 0:
				break;
			case 1:
				if (current.mMail.IsValid()){	//make sure the message still exists
					ReadNode readN = (ReadNode)current;

					readN.mApp.sendEvent( new Event(readN.mListener, readN.mCommand, 0, 0, current.mMail) );
				}

				break;
			}

			/* Message's already here -- no need to sleep */
			return false;
		}

		/*
		 * If we're over the storage limit, skip this message when it would be
		 * uncached before the best candidate already stored.
		 */

		if (DataManager.TotalAllocationSize() >= MemoryManager.GetStorageLimit())	{
			// This only applies when no full header can be dropped instead.
			if (MemoryManager.FindFullHeaderToUncache() == null)	{
				MailDataRecord	uncache = MemoryManager.FindMailToUncache();
				int				time = EmailUtils.GetUnixTime();

				if (uncache != null)	{
					int		recordShouldGo = MailRecordComparator.GetUncachingAge(uncache,time);
					int		askedShouldGo = MailRecordComparator.GetUncachingAge(current.mMail,time);

					// A higher uncaching age means uncached sooner. A message that would go before
					// the current best candidate is marked not to fetch rather than fetched and
					// then dropped.
					if (askedShouldGo > recordShouldGo)	{
						EmailUtils.Println(1, "MailWorker: Skipping " + current.mMail.GetCurrentFolder() + ':' +
									current.mMail.GetCurrentIndex() + " to keep under memory limits");
						current.mMail.DontFetch();
						return false;
					}
				}
			}
		}

		// Queued before sending so that Retire can find the node by message ID when the reply
		// arrives.
		PushAction(current);

		MailSpec[] specs;
		// Folder and index are read under the mail's lock, so the spec and the lookaside entry
		// name the same location.
		synchronized (current.mMail) {
            /* Build the spec for the fetch */
            specs = new MailSpec[1];
            specs[0] = new MailSpec();
            specs[0].mFolder = current.mMail.GetCurrentFolder();
            specs[0].mIndex = current.mMail.GetCurrentIndex();
            PushLookAside(current.mMail);
        }

		MailTransaction transact = new MailTransaction();

		transact.mCommand = 20;
		transact.mArgument = specs;

		/* Make sure it ends up being resent if it gets stranded */
		if (mRetryTimer != null)
			mRetryTimer.stop();
		mRetryTimer = new Timer(60000, false, this, current);
		mRetryTimer.start();

		Email email = Email.GetInstance();

		/* Fetches go out with priority 0, reads with priority 1. */

		int priority = MailWorker.NORMAL;

		 if (current.mAction == 1)
			priority = 1;

		sendLowPriorityEvent(new Event(email, 71, priority, 0, transact));

		return true;
	}

	public boolean receiveEvent(Event evt)
	{
		// Timer expiries are told apart by argument: null comes from the ping timer, and a
		// QueueNode comes from the retry timer.
		if (evt.type == -26)	{
			if (evt.argument == null)	{
				/* The ping timer expired. Send a ping. */
				SendPing();
			}
			else	{
				/* The retry timer expired for this node */
				QueueNode	sentQueue = (QueueNode)evt.argument;

				// A stranded read only pings. A stranded fetch suspends dispatching until
				// ReceivePing resets the queues.
				if (sentQueue.mAction == 1)	{
					SendPing();
					return true;
				}

				mState = SUSPENDED;

				// and send a ping despite the SUSPENDED state.
				SendPing();
			}
		}

		return true;
	}

	/*
	 *	Enqueue for a read
	 */

	public final void EnqueueForRead(MailBody mail,Listener listener,int command)
	{
		/*
		 *	This might get put on the LookAside queue, but
		 *	for that, we don't care -- it's not going to
		 *	follow the regular path anyway.
		 */

		synchronized (mUnfetched)	{
			// Reads bypass the picker and are dispatched immediately under the unfetched lock. The
			// current application is kept so the reply is sent to the caller's app.
			ReadNode	node = new ReadNode();

			/* Any earlier requests to get this message must be revoked */
			RemoveDuplicatesFromUnfetched(mail);

			/* Initialize */
			node.mAction = 1;
			node.mApp = Application.getCurrentApp();
			node.mListener = listener;
			node.mCommand = command;
			node.mMail = mail;

			/* Try it */
			Dispatch(node);
		}
	}

	/*
	 *	Enqueue for a fetch
	 */

	public final void EnqueueForFetch(MailBody mail)
	{
		if (mail == null)
			return;

		/* Trash folder is special */
		if (mail.GetCurrentFolder().equalsIgnoreCase("Trash"))
			return;

		/*
		 *	No need to do the lookaside if we're queueing
		 *	it for a fetch.
		 */

		synchronized (mUnfetched)	{
			QueueNode	node = new QueueNode();

			/* Only one entry per message in queue permitted */
			RemoveDuplicatesFromUnfetched(mail);

			/* Initialize */
			node.mMail = mail;

			/* Put it in the queue */
			node.mPrev = mUnfetched.mPrev;
			// Append at the tail, just before the sentinel.
			node.mNext = mUnfetched;
			mUnfetched.mPrev.mNext = node;
			mUnfetched.mPrev = node;

			++ mNumEntries;
			mBrowseView.UpdateQueue(mNumEntries);

			// Only notifies when nothing is outstanding.
			WakeIfIdle();
		}
	}

	public final void Retire(MailBody mail)
	{
		Retire(mail,0);
	}

	/**
	 * Called when a reply for mail arrives. Every dispatched node with the same message ID is
	 * removed. Each read is answered with its own command when event is 0, otherwise with event.
	 * The retry timer is stopped whichever node it was armed for.
	 */
	public final void Retire(MailBody mail,int event)
	{
		if (mail == null)
			return;

		synchronized (mUnfetched)	{
			QueueNode	cur = PopAction(mail);

			if (mRetryTimer != null)
				mRetryTimer.stop();

			while (cur != null)	{
				if (cur.mAction == 1)	{
					ReadNode	readN = (ReadNode)cur;

					if (event == 0)	{
						/*
						 *	If the message is totally wiped away, it won't
						 *	be valid, so we don't want to respond to it.
						 */

						if (mail.IsValid())	{
							readN.mApp.sendEvent( new Event(readN.mListener, readN.mCommand, 0, 0, mail) );
						}
					}
					else	{
						readN.mApp.sendEvent( new Event(readN.mListener, event, 0, 0, mail) );
					}
				}

				cur = PopAction(mail);
			}

			// The lookaside entry is found through mail.mSpec, which is then cleared.
			PopLookAside(mail.mSpec);
			mail.mSpec = null;
		}

		/* Start right back up */
		synchronized (mUnfetched)	{
			// Wakes the worker even if nothing was dispatched for this mail.
			mUnfetched.notify();
		}
	}

	public final void Dequeue(MailBody mail)
	{
		// Fully read messages are never on the unfetched queue, so there is nothing to remove.
		if (mail.FullyRead())
			return;

		synchronized (mUnfetched)	{
			RemoveDuplicatesFromUnfetched(mail);
		}
	}

	/* INTERNAL -- unfetched lock must be held over call */
	private final void RemoveDuplicatesFromUnfetched(MailBody mail)
	{
		QueueNode	cur,post;

		cur = mUnfetched.mNext;

		while (cur != mUnfetched)	{
			if (mail == cur.mMail)	{
				post = cur.mPrev;
				cur.mNext.mPrev = cur.mPrev;
				cur.mPrev.mNext = cur.mNext;

				// After unlinking, step back to the predecessor so the advance lands on the
				// successor. Every match is removed.
				cur = post;
				-- mNumEntries;
			}

			cur = cur.mNext;
		}

		mBrowseView.UpdateQueue(mNumEntries);
	}

	/*
	 *	LookAside manipulators
	 */

	public final void PushLookAside(MailBody mail)
	{
		synchronized (mLookAside)	{
			LookAsideNode	cur = new LookAsideNode();

			cur.mMail = mail;
			// A copy of the location at push time, so later moves of the mail do not change what
			// matches.
			cur.mSpec = new MailSpec();
			cur.mSpec.mFolder = mail.GetCurrentFolder();
			cur.mSpec.mIndex = mail.GetCurrentIndex();

			/* Stick it at the end */

			cur.mPrev = mLookAside.mPrev;
			cur.mNext = mLookAside;
			mLookAside.mPrev.mNext = cur;
			mLookAside.mPrev = cur;
		}
	}

	public final MailBody PeekLookAside(MailSpec spec)
	{
		LookAsideNode	cur;

		synchronized (mLookAside)	{
			cur = mLookAside.mNext;

			while (cur != mLookAside)	{
				// The first match wins.
				if (cur.mSpec.Equals(spec))
					return cur.mMail;

				cur = cur.mNext;
			}
		}

		return null;
	}

	public final void PopLookAside(MailSpec spec)
	{
		LookAsideNode	cur;

		synchronized (mLookAside)	{
			cur = mLookAside.mNext;

			while (cur != mLookAside)	{
				// Every matching entry is unlinked. The unlinked node's mNext still leads into the
				// list, so the walk continues.
				if (cur.mSpec.Equals(spec))	{
					cur.mNext.mPrev = cur.mPrev;
					cur.mPrev.mNext = cur.mNext;
				}

				cur = cur.mNext;
			}
		}
	}

	private final void ResetTimers()
	{
		mPingQuanta = MailWorker.MIN_PING_QUANTUM;
	}

	private final void ResetLookAsideQueue()
	{
		mLookAside.mNext = mLookAside;
		mLookAside.mPrev = mLookAside;
	}

	/**
	 * Called with mUnfetched held. Fetch nodes go back onto the unfetched queue. Read nodes are
	 * collected and re-dispatched only after the list is emptied, because Dispatch pushes
	 * onto mDispatched and would otherwise extend the list being walked.
	 */
	private final void ResetDispatchedQueue()
	{
		/*
		 *	If we've just come back from a hiatus, we need to re-enqueue
		 *	everything on the dispatched queue, and possibly re-read ones,
		 *	too.
		 */

		QueueNode	cur;
		Vector		newReads = new Vector();

		cur = mDispatched.mNext;

		while (cur != mDispatched)	{
			if (cur instanceof ReadNode)	{
				newReads.addElement(cur);
			}
			else	{
				EnqueueForFetch(cur.mMail);
			}

			cur = cur.mNext;
		}

		mDispatched.mNext = mDispatched;
		mDispatched.mPrev = mDispatched;

		/*
		 *	Now, we want to dispatch all the read nodes
		 */

		int			numNodes = newReads.size(),
					i;
		ReadNode	curNode;

		for (i = 0; i < numNodes; ++i)	{
			curNode = (ReadNode)newReads.elementAt(i);

			RemoveDuplicatesFromUnfetched(curNode.mMail);
			Dispatch(curNode);
		}
	}

	private final void PushAction(QueueNode node)
	{
		synchronized (mDispatched)	{
			node.mPrev = mDispatched.mPrev;
			node.mNext = mDispatched;
			mDispatched.mPrev.mNext = node;
			mDispatched.mPrev = node;
		}
	}

	private final QueueNode PopAction(MailBody mail)
	{
		synchronized (mDispatched)	{
			QueueNode	cur = mDispatched.mNext;

			while (cur != mDispatched)	{
				// Matched by message ID, not identity. Only the first match is returned, so
				// callers loop until null.
				if (cur.mMail.GetMessageID().equals(mail.GetMessageID()))	{
					/* Remove it. We found it. */
					cur.mNext.mPrev = cur.mPrev;
					cur.mPrev.mNext = cur.mNext;
					return cur;
				}

				cur = cur.mNext;
			}
		}

		return null;
	}

	/*
	 *	WakeIfIdle()
	 *
	 *	Assumes that it holds the lock on mUnfetched.
	 *
	 *	If our dispatched queue is empty, and we're not suspended, then
	 *	wake the worker thread. If the dispatched queue is not empty,
	 *	then we'll get our shot when the mail request comes back, so
	 *	leave us alone.
	 */

	private final void WakeIfIdle()
	{
		if (mState == SUSPENDED)
			return;

		synchronized (mDispatched)	{
			// An empty dispatched queue means the sentinel points at itself.
			if (mDispatched.mNext == mDispatched)	{
				synchronized (mUnfetched)	{
					mUnfetched.notify();
				}
			}
		}
	}

	/*
	 *	Ping timer
	 */

	public final void ReceivePing()
	{
		if (mPingTimer != null)
			mPingTimer.stop();

		ResetTimers();

		// Queues are reset before returning to NORMAL so the woken worker sees the re-queued
		// entries.
		if (mState == SUSPENDED)	{
			synchronized (mUnfetched)	{
				ResetLookAsideQueue();
				ResetDispatchedQueue();
				mState = NORMAL;
				mUnfetched.notify();
			}
		}
	}

	private final void SendPing()
	{
		MailTransaction transact = new MailTransaction();

		transact.mCommand = 24;

		Service.send( transact );

		if (mPingTimer != null)
			mPingTimer.stop();

		mPingTimer = new Timer(mPingQuanta, false, this, null);
		mPingTimer.start();

		// The interval doubles on each send: 15000, 30000, 60000 ms and so on. The seventh
		// doubling, 1920000, is clamped to 1800000. ReceivePing restores 15000.
		mPingQuanta <<= 1;

		if (mPingQuanta > MailWorker.MAX_PING_QUANTUM)
			mPingQuanta = MailWorker.MAX_PING_QUANTUM;
	}

	private static final int	NORMAL = 0,
								SUSPENDED = 1;

	/* 15000 is a 15-second wait, 1800000 is a 30-minute wait */
	private static final int	MIN_PING_QUANTUM = 15000,
								MAX_PING_QUANTUM = 1800000;

	private LookAsideNode		mLookAside;
	private QueueNode			mDispatched,
								mUnfetched;
	private BrowseWindow		mBrowseView;
	private int					mNumEntries;
	private Timer				mRetryTimer;
	private Timer				mPingTimer;
	private int					mState;
	private int					mPingQuanta;
	private MailRecordComparator	sComparator;

	final void Dump()
	{
		QueueNode	cur;

		EmailUtils.Println(1, "*----------  MailWorker Dump  ----------*");

		synchronized (mDispatched)	{
			EmailUtils.Println(1, "*----------  Dispatched Queue");

			for (cur = mDispatched.mNext; cur != mDispatched; cur = cur.mNext)
				cur.Dump();
		}

		synchronized (mUnfetched)	{
			EmailUtils.Println(1, "*----------  Unfetched Queue");

			for (cur = mUnfetched.mNext; cur != mUnfetched; cur = cur.mNext)
				cur.Dump();
		}

		EmailUtils.Println(1, "");
		EmailUtils.Println(1, "mNumEntries == " + mNumEntries);
		EmailUtils.Println(1, "mState == " + mState);
		EmailUtils.Println(1, "*----------  MailWorker Dump  ----------*");
	}

	public MailWorker(BrowseWindow p)
	{
		mUnfetched = new QueueNode();
		mUnfetched.mNext = mUnfetched;
		mUnfetched.mPrev = mUnfetched;

		mLookAside = new LookAsideNode();
		mLookAside.mNext = mLookAside;
		mLookAside.mPrev = mLookAside;

		mDispatched = new QueueNode();
		mDispatched.mNext = mDispatched;
		mDispatched.mPrev = mDispatched;

		mBrowseView = p;
		mBrowseView.UpdateQueue(0);

		sComparator = new MailRecordComparator();

		ResetTimers();

		Thread th = new Thread(this, "MailWorker");

		th.start();
	}

}
