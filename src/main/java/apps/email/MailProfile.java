/*
 * Holds one mail account's settings and serializes them through the Storable stream interface.
 * Strings and the port are plain fields, while the suspended, remove-mail, valid, save-copy,
 * verifying, send-copies and blind states are bits in one flags int. Slot 0 is handled specially:
 * assigning it sets the valid bit, and its login and display name come from the system user name
 * and default mail domain rather than from the stored login. Display helpers build account and
 * address labels, consulting MailPrefs to see whether another profile has the same from address.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.system.ServiceInfo;
import danger.system.Settings;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.io.IOException;

public class MailProfile implements Storable, EmailResources, EmailStrings {

	private static final int SUSPENDED = 0x01;
	private static final int REMOVE_MAIL = 0x02;  
	private static final int VALID = 0x04;  
	private static final int SAVE_COPY = 0x08;
	private static final int VERIFYING = 0x10;    // need to verify complete settings
	private static final int SEND_COPIES = 0x20;
	private static final int BLIND = 0x40;

	private int mSlot;
	private int mFlags;
	private String mServer;
	private int mPort;
	private String mProtocol;
	private String mLogin;
	private String mPassword;
	private String mFromName;
	private String mFromAddress;	
	private String mReplyToName;
	private String mReplyToAddress;
	private String mSignature;
	private String mFolder;
	private String mCopyAddress;
	
	/**
	 * Slot 0 forces the VALID bit on; other slots leave the flags unchanged.
	 */
	public final void SetSlot(int flags) {
		mSlot = flags;
		if( mSlot == 0 )
			SetValid(true);
	}
	
	public final int GetSlot() { return mSlot; }
	
	public final void SetServer(String server) { 
		mServer = server; 
	}
	public final String GetServer() { return mServer; }
	
	public final void SetPort(int port) { 
		mPort = port; 
	}
	public final int GetPort() { return mPort; }
	
	public final void SetProtocol(String protocol) { 
		mProtocol = protocol; 
	}
	public final String GetProtocol() { return mProtocol; }
	
	public final void SetLogin(String login) { 
		mLogin = login; 
	}
	public final String GetLogin() { 
		// For slot 0 the stored mLogin is ignored and the system user name is returned, or an
		// empty string when none is set.
		if( mSlot == 0 ) { 
			String login = Settings.getUserName(); 
			if( StringUtils.isEmpty(login))
				return "";
			else
				return login;
		} else {  
			return mLogin; 
		} 
	}
	
	public final void SetPassword(String password) { 
		mPassword = password; 
	}
	public final String GetPassword() { return mPassword; }
	
	public final void SetFromName(String fromName) { 
		mFromName = fromName; 
	}
	public final String GetFromName() { return mFromName; }
	
	public final void SetFromAddress(String fromAddress) { 
		mFromAddress = fromAddress; 
	}
	public final String GetFromAddress() { return mFromAddress; }
	
	public final void SetReplyToName(String replyToName) { 
		mReplyToName = replyToName; 
	}
	public final String GetReplyToName() { return mReplyToName; }
	
	public final void SetReplyToAddress(String replyToAddress) { 
		mReplyToAddress = replyToAddress; 
	}
	public final String GetReplyToAddress() { return mReplyToAddress; }
	
	public final void SetSignature(String sig) { 
		mSignature = sig; 
	}
	public final String GetSignature() { return mSignature; }
	
	public final String GetFolder() { return mFolder; }
	public final void SetFolder(String folder) { 
		mFolder = folder; 
	}
	
	public final boolean GetSendCopies()
	{
		return ((mFlags & SEND_COPIES) != 0);
	}
		
	public final void SetSendCopies(boolean sendCopies)
	{
		if (sendCopies)
		{
			mFlags |= SEND_COPIES;
		}
		else
		{
			mFlags &= ~SEND_COPIES;
		}
	}
	
	public final boolean GetBlind()
	{
		return ((mFlags & BLIND) != 0);
	}
	
	public final void SetBlind(boolean sendCopies)
	{
		if (sendCopies)
		{
			mFlags |= BLIND;
		}
		else
		{
			mFlags &= ~BLIND;
		}
	}

	public final String GetCopyAddress()
	{
		return mCopyAddress;		
	}
	
	public final String DefaultingGetCopyAddress()
	{
		// Falls back in order: the copy address, then the from address, then the account display
		// string.
		if (!StringUtils.isEmpty(mCopyAddress))
		{
			return mCopyAddress;
		}
		else if (!StringUtils.isEmpty(mFromAddress))
		{
			return mFromAddress;
		}
		else
		{
			return GetDisplayString();
		}
	}
	
	public final void SetCopyAddress(String copyAddress)
	{
		mCopyAddress = copyAddress;		
	}
		
	// name that identifies the account, login@domain
	public final String GetDisplayString() { 
		String displayString;
		if( mSlot == 0 ) {
			// With no default domain the string is only "@", which the length check below detects
			// to return the login alone; otherwise the result is login, "@" and domain joined.
			displayString = "@" + ServiceInfo.getDefaultMailDomain();
			if (StringUtils.isEmpty(GetLogin()))  // no user name yet
				return Email.GetInstance().getString(47);
			else if(displayString.length()==1) // no domain 
				return GetLogin();
			else
				return GetLogin() + displayString;
		}
		else 
		{
			// Other slots show login@server, or the from address when no login is set.
			if (StringUtils.isEmpty(mLogin))
				return mFromAddress;
			else
				return mLogin + '@' + mServer;
		}
	}	

	public final boolean IsSuspended() {
		return ((mFlags & SUSPENDED) != 0);
	}
	
	public final void SetSuspended(boolean suspended) {
		if(suspended)
			mFlags |= SUSPENDED;
		else
			mFlags &= ~SUSPENDED;
	}

	public final boolean RemoveRetrievedMail() {
		return ((mFlags & REMOVE_MAIL) != 0);
	}
	
	public final void SetRemoveRetrievedMail(boolean removeMail) {
		if(removeMail)
			mFlags |= REMOVE_MAIL;
		else
			mFlags &= ~REMOVE_MAIL;
	}

	public final boolean IsVerifying() {
		return ((mFlags & VERIFYING) != 0);
	}
	
	public final void SetVerifying() {
		mFlags |= VERIFYING;
	}
					
	public final boolean IsValid() {
		return ((mFlags & VALID) != 0);
	}
	
	public final void SetValid(boolean valid) {
		if(valid)
			mFlags |= VALID;
		else
			mFlags &= ~VALID;
	}

	public final int GetFlags() { return mFlags; }	
	/**
	 * Replaces every bit at once, unlike the single-bit setters; with inTransaction the whole
	 * profile is handed to ProfileTransaction.EditFlags.
	 */
	public final void SetFlags(int flags, boolean inTransaction) { 
		mFlags = flags; 
		if (inTransaction)
			ProfileTransaction.EditFlags(this);
	}

	public final void writeToStream( ObjectOutputStream out ) 
		throws IOException {

		int classVersion = getClassVersion();

		// Field order here must match readFromStream exactly. Slot and flags are narrowed to
		// short, which holds every flag bit defined above. The login goes through GetLogin, so
		// slot 0 stores the system user name, and the password passes through StringUtils.obscure
		// both here and on reading.
		out.writeShort((short)mSlot);
		out.writeShort((short)mFlags);
		out.writeString(mServer);
		out.writeInt(mPort);
		out.writeString(GetLogin());
		out.writeString(StringUtils.obscure(mPassword));
		out.writeString(mFolder);
		out.writeString(mFromName);
		out.writeString(mFromAddress);
		out.writeString(mReplyToName);
		out.writeString(mReplyToAddress);
		out.writeString(mSignature);
		if (classVersion >= 9)
		{
			out.writeString(mCopyAddress);
			out.writeString(mProtocol);
		}
	}
		
	public final void readFromStream( ObjectInputStream in, int version ) 
		throws IOException, ObjectFormatException {

		if (version >= 2) // older versions are not read
		{
			mSlot = in.readShort();
			mFlags = in.readShort();
			mServer = in.readString();
			mPort = in.readInt();
			mLogin = in.readString();
			mPassword = StringUtils.obscure(in.readString());
			mFolder = in.readString();
			mFromName = in.readString();
			mFromAddress = in.readString();
			mReplyToName = in.readString();
			mReplyToAddress = in.readString();
			mSignature = in.readString();
			// Streams older than version 9 lack copy address and protocol, which keep the
			// constructor's empty defaults; streams below version 2 leave every field at its
			// default.
			if (version >= 9)
			{
				mCopyAddress = in.readString();
				mProtocol = in.readString();
			}
		}
	}
		
	public final int getClassID() {
		return 39;
	}
	
	public final int getClassVersion() {
		int subStorableVersion = (new ProfileTransaction().getClassVersion());
		// Follows ProfileTransaction's version: 4 or above gives 9 and anything lower gives 8, so
		// with a lower version profiles are written without the copy address and protocol.
		int classVersion = (subStorableVersion >= 4) ? 9 : 8;
			
		return classVersion;
	}

	public final MailProfile Clone()
	{
		// Copies every field one by one, flags included, so a clone keeps its VALID and VERIFYING
		// bits.
		MailProfile profile = new MailProfile();
		profile.mSlot = mSlot;
		profile.mFlags = mFlags;
		profile.mServer = mServer;
		profile.mPort = mPort;
		profile.mProtocol = mProtocol;
		profile.mLogin = mLogin;
		profile.mPassword = mPassword;
		profile.mFromName = mFromName;
		profile.mFromAddress = mFromAddress;
		profile.mReplyToName = mReplyToName;
		profile.mReplyToAddress = mReplyToAddress;
		profile.mSignature = mSignature;
		profile.mFolder = mFolder;	
		profile.mCopyAddress = mCopyAddress;
		return profile;
	}
	
	public final String GetAddressDisplayString()
	{
		String display;
		// An empty from address uses the account display string; a from address that no other slot
		// uses is shown bare; a shared one is formatted with resource 104 for slot 0, or resource
		// 105 with the server for other slots.
		if(StringUtils.isEmpty(mFromAddress))
			display = GetDisplayString();
		else if (IsUniqueFromAddress())
			display = mFromAddress;
		else if (mSlot == 0)
			display=StringFormat.fromRsrc(104,mFromAddress);
		else
			display=StringFormat.fromRsrc(105,mFromAddress,mServer);

		return display;
	}

	private final boolean IsUniqueFromAddress()
	{
		for(int index = 0; index < MailPrefs.MaxProfiles(); index++)
		{
			MailProfile profile = MailPrefs.GetProfile(index);
			// Compares case-insensitively against every filled slot in MailPrefs, skipping any
			// profile with this profile's own slot number.
			if(profile != null && profile.GetSlot() != mSlot && profile.GetFromAddress().equalsIgnoreCase(mFromAddress))
				return false;
		}
		return true;
	}
		
	private final void initFields()
	{
		// A slot of -1 marks a profile not yet placed in a slot until SetSlot assigns one.
		mSlot=-1;
		mFlags=0;
		mServer="";
		mPort=110;
		mProtocol="";
		mLogin="";
		mPassword="";
		mFromName="";
		mFromAddress="";
		mReplyToName="";
		mReplyToAddress="";
		mSignature="";
		mCopyAddress="";
	}
			
	public MailProfile() {
		initFields();
				
		// The default folder name is Inbox; MailPrefs.ProcessFolderNameChange updates it if that
		// folder is renamed.
		mFolder = "Inbox";
	}

}
