/*
 * Reconciles a service-side list of temporary mail IDs with the device's list of mail bodies,
 * sending a service transaction for each difference. Sync stores both lists in static fields that
 * its helpers read, so the Find methods only work after Sync has run, and any syncs running at
 * once would share them. The first pass walks the proxy IDs: an ID with no local match is deleted
 * on the service, and a matched one is resolved and removed from the local vector. The second pass
 * handles the local bodies left over, moving most and resending unsent mail from Sent or Drafts.
 */
package apps.email;

import danger.io.Service;

import java.util.Vector;

// **************************************************************************************
// Class SyncManager
// **************************************************************************************
public class SyncManager implements
		EmailResources,
		EmailCommands,
		EmailStrings
{
	/**
	 * Proxy list whose mIDList and mFinal arrays are read in parallel, index i of each describing
	 * one message.
	 */
	private static TempIDList sProxy;
	/**
	 * Local mail bodies; ResolveMutualItem removes entries during the first pass.
	 */
	private static Vector sLocal;
	
    // **************************************************************************************
	public static final void Sync(TempIDList proxy, Vector local)
    // **************************************************************************************
	{
		int i, count;

		// remember the lists for the helpers
		sProxy = proxy;
		sLocal = local;
		
		// go through the proxy list
		for (i = 0; i < sProxy.mIDList.length; i++)
		{
			// A proxy ID matches a local body whose current index equals it.
			int index = SyncManager.FindInLocalList(sProxy.mIDList[i]);
			if (index == -1)
			{
				// it's in the proxy list but not the local list, so it needs to be deleted
				SyncManager.Delete(i);
			}
			else
			{
				// both have it, so we need to resolve it
				SyncManager.ResolveMutualItem(i, index);
			}
		}
		
		// go through the remaining local items
		count = sLocal.size();
		// The count is taken after the first pass, so it covers only bodies no proxy ID matched.
		for (i = 0; i < count; i++)
		{
			MailBody body = (MailBody) sLocal.elementAt(i);
			
			String folder = body.GetCurrentFolder();
			
			// Outside Sent and Drafts a leftover body is moved from its last location to its
			// current one.
			if ((!folder.equals("Sent")) && (!folder.equals("Drafts")))
			{
				// simple move op
				SyncManager.Move(body);
			}
			else
			{
				// outbox: move if already sent, otherwise resend
				if (body.GetFlag(4194304))
				{
					// Sent or Drafts mail with flag 4194304 set is moved like any other; without
					// it, Resend is tried.
					SyncManager.Move(body);
				}
				else
				{
					// attempt to resend
					SyncManager.Resend(body);
				}
			}
		}
	}
	
	// **************************************************************************************
	// Scans sProxy for an item with the supplied tempID. Returns the index found.
	// **************************************************************************************
	public static final int FindInProxyList(int tempID)
	// **************************************************************************************
	{
		int i;
		
		// Returns -1 when no ID matches.
		for (i = 0; i < sProxy.mIDList.length; i++)
			if (sProxy.mIDList[i] == tempID)
				return(i);
		
		return(-1);
	}
	
	// **************************************************************************************
	// Scans sLocal for an item with the supplied tempID. Returns the index found.
	// **************************************************************************************
	public static final int FindInLocalList(int tempID)
	// **************************************************************************************
	{
		int i;
		// Compares each body's current index; -1 when none matches.
		int count = sLocal.size();
		
		for (i = 0; i < count; i++)
			if (((MailBody) sLocal.elementAt(i)).GetCurrentIndex() == tempID)
				return (i);
		
		return(-1);
	}
	
	// **************************************************************************************
	private static final void ResolveMutualItem(int proxyIndex, int localIndex)
	// **************************************************************************************
	{
		MailBody localMB = (MailBody) sLocal.elementAt(localIndex);
		MailSpec serviceMB = sProxy.mFinal[proxyIndex];
		
		// Folder names are compared ignoring case.
		if (localMB.mFolder.getTitle().equalsIgnoreCase(serviceMB.mFolder))
		{
			// same folder, so take over the service's location
			localMB.SetLastFolder(serviceMB.mFolder);
			// Last and current folder and index all take the service's values.
			localMB.SetCurrentFolder(serviceMB.mFolder);
			localMB.SetLastIndex(serviceMB.mIndex);
			localMB.SetCurrentIndex(serviceMB.mIndex);

			// Saved here, and saved again below when the mail is marked sent.
			DataManager.TouchMail(localMB);
			
			// sent mail: drop it if the service index is 0, else mark it sent
			if (serviceMB.mFolder.equals("Sent"))
			{
				// A Sent message whose service index is 0 is removed from its folder and from
				// storage; any other index marks it sent.
				if (serviceMB.mIndex == 0)
				{
					localMB.mFolder.removeItem(localMB);
					DataManager.Remove(localMB);
				}
				else
				{
					localMB.SetSent();
					DataManager.TouchMail(localMB);
				}
			}
			
			// done with the tempID
			MailTransaction.RetireTempID(sProxy.mIDList[proxyIndex]);
		}
		else
		{
			// different folders, so request a move
			SyncManager.Move(localIndex, proxyIndex);
		}
		
		// Runs in both branches, and after Move, which reads sLocal at localIndex; removing first
		// would shift the vector and hand Move the wrong body.
		sLocal.removeElementAt(localIndex);
	}
	
	// **************************************************************************************
	private static final void Move(int localIndex, int proxyIndex)
	// **************************************************************************************
	{
		MailTransaction mt = new MailTransaction();
		MoveMessagesRec mmr = new MoveMessagesRec(1);
		MailBody localMB = (MailBody) sLocal.elementAt(localIndex);
		MailSpec serviceMB = sProxy.mFinal[proxyIndex];

		// Source is the service's folder and index, destination the local ones; the body is added
		// to the application's temp list under its current index, then the one-entry request goes
		// out as command 5.
		mmr.mFromFolder = serviceMB.mFolder;
		mmr.mToFolder = localMB.GetCurrentFolder();
		mmr.mIndices[0].mOriginalID = serviceMB.mIndex;
		mmr.mIndices[0].mDestinationID = localMB.GetCurrentIndex();
		Email.GetInstance().AddToTempList(localMB, localMB.GetCurrentIndex());

		mt.mCommand = 5;
		mt.mArgument = mmr;
		Service.send(mt);
	}

	// **************************************************************************************
	private static final void Move(MailBody mb)
	// **************************************************************************************
	{
		MailTransaction mt = new MailTransaction();
		MoveMessagesRec mmr = new MoveMessagesRec(1);
		
		// Same request as the index-based Move, but from the body's own last folder and index to
		// its current ones.
		mmr.mFromFolder = mb.GetLastFolder();
		mmr.mToFolder = mb.GetCurrentFolder();
		mmr.mIndices[0].mOriginalID = mb.GetLastIndex();
		mmr.mIndices[0].mDestinationID = mb.GetCurrentIndex();
		Email.GetInstance().AddToTempList(mb, mb.GetCurrentIndex());

		mt.mCommand = 5;
		mt.mArgument = mmr;
		Service.send(mt);
	}

	// **************************************************************************************
	private static final void Resend(MailBody mb)
	// **************************************************************************************
	{
		// nothing to do if it was already sent
		if (mb.Sent())
			return;
		
		// Command 23 carries the whole body, which is added to the temp list before sending.
		MailTransaction mt = new MailTransaction();
		
		mt.mCommand = 23;
		mt.mArgument = mb;
		Email.GetInstance().AddToTempList(mb, mb.GetCurrentIndex());

		Service.send(mt);

		// For unread mail a second transaction, command 7, sends the masked flags for the body's
		// current folder and index.
		if (mb.IsUnread())
		{
			mt = new MailTransaction();
			mt.mCommand = 7;

			MailFlagsRec mfr = new MailFlagsRec();
			mfr.mMail = new MailSpec();
			mfr.mMail.mFolder = mb.GetCurrentFolder();
			mfr.mMail.mIndex = mb.GetCurrentIndex();
			mfr.mFlags = mb.GetMaskedFlags();

			mt.mArgument = mfr;

			Service.send(mt);
		}
	}

	// **************************************************************************************
	private static final void Delete(int proxyIndex)
	// **************************************************************************************
	{
		MailTransaction mt = new MailTransaction();
		DeleteMessagesRec dmr = new DeleteMessagesRec(1);
		MailSpec serviceMB = sProxy.mFinal[proxyIndex];

		// One-entry delete for the service's folder and index, sent as command 4, after which the
		// temp ID is retired.
		dmr.mFolder = serviceMB.mFolder;
		dmr.mIndices[0] = serviceMB.mIndex;

		mt.mCommand = 4;
		mt.mArgument = dmr;
		Service.send(mt);
		
		MailTransaction.RetireTempID(sProxy.mIDList[proxyIndex]);
	}
	
	// **************************************************************************************
	private static final void DumpServiceList()
	// **************************************************************************************
	{
		int i;
		
		if (EmailUtils.GetDebugLevel() > 0)
			return;
		
		EmailUtils.Println(0, "SyncManager: Server Temp List");
		
		// Each entry prints as the temp ID, then folder:index from mFinal at the same position.
		for (i = 0; i < sProxy.mFinal.length; i++)
		{
			EmailUtils.Print(0, "" + sProxy.mIDList[i] + ", ");
			EmailUtils.Println(0, "" + sProxy.mFinal[i].mFolder + ':' + sProxy.mFinal[i].mIndex);
		}
	}
	
	// **************************************************************************************
	private static final void DumpLocalList()
	// **************************************************************************************
	{
		int i, count;
		
		if (EmailUtils.GetDebugLevel() > 0)
			return;
		
		EmailUtils.Println(0, "SyncManager: Device Temp List");
		
		count = sLocal.size();
		
		for (i = 0; i < count; i++)
		{
			MailBody mb = (MailBody) sLocal.elementAt(i);
			
			// One line per local body: folder:index - subject.
			EmailUtils.Println(0, mb.GetCurrentFolder() + ':' + mb.GetCurrentIndex() + " - " + mb.GetSubject());
		}
	}
}
