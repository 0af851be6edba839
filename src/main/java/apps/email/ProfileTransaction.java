/*
 * Builds, sends and decodes mail-profile commands. Each static factory (Init, Edit, Delete,
 * EditFlags, EditGeneralFlags, UpdateAll) makes an instance, sets mCommand plus the fields that
 * command needs, and hands it to Service.send or Email.SendAndHandleSIMError. writeToStream emits
 * the command code as a short, then that command's payload. readFromStream reads the code back and
 * dispatches to a reader that fills fields or pushes general settings into MailPrefs. A reply to
 * command 1 stores a version in the static sNegotiatedVersion, which getClassVersion reports; the
 * readers use classVersion to pick the profile and general-info formats.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.io.Storable;

import java.io.IOException;

public class ProfileTransaction implements Storable, EmailCommands{

    /**
     * Each known command writes mCommand first as a short, except edit, delete and edit flags,
     * which do it inside their writer; an unknown code writes nothing at all, not even the
     * command.
     */
    final public void writeToStream(ObjectOutputStream stream) throws IOException{
        EmailUtils.Println(1,"Write: "+Name());
        switch (mCommand){

            case 1:     // version preference
                stream.writeShort((short)mCommand);
                // The preferred version is a separate literal; it equals PROTOCOL_VERSION, but
                // changing one does not change the other.
                short sVersion = 4;
                stream.writeShort((short)sVersion);
                break;
            case 2:     // edit profile
                WriteEdit(stream);
                break;
            case 3:     // delete profile
                WriteDelete(stream);
                break;
            case 4:     // edit flags
                WriteEditFlags(stream);
                break;
            case 5:     // update all
                stream.writeShort((short)mCommand);
                break;
            case 6:     // edit general flags
                WriteGeneralFlags(stream);
                break;
            default:
                break;

        }

    }

    /**
     * The command is read before logging so Name() reports the incoming code; an unknown code
     * reads nothing further and leaves the rest of the payload unread.
     */
    final public void readFromStream(ObjectInputStream stream, int classVersion) throws IOException,ObjectFormatException{

        mCommand = stream.readShort();
        EmailUtils.Println(1,"Read: "+Name());
        switch (mCommand){

            case 1:
                // Stored statically, so every instance's getClassVersion returns it from now on.
                sNegotiatedVersion = stream.readShort();
                EmailUtils.Println(2,"version is "+sNegotiatedVersion);
                break;
            case 2:
                ReadEdit(stream,classVersion);
                break;
            case 3:
                ReadDelete(stream,classVersion);
                break;
            case 4:
                ReadEditFlags(stream,classVersion);
                break;
            case 5:
                ReadUpdateAll(stream,classVersion);
                break;
            case 6:
                ReadGeneralFlags(stream,classVersion);
                break;
            default:

                break;
        }

    }

/*****************
 * writers
 *****************/
    private final void WriteEdit(ObjectOutputStream stream) throws IOException{

        // mSlotNum set by Edit is not written; only the profile's own serialization follows the
        // command.
        stream.writeShort((short)mCommand);
        mArgument.writeToStream(stream);

    }

    private final void WriteDelete(ObjectOutputStream stream) throws IOException{

        stream.writeShort((short)mCommand);
        stream.writeShort((short)mSlotNum);

    }

    private final void WriteEditFlags(ObjectOutputStream stream) throws IOException{

        stream.writeShort((short)mCommand);
        // Slot and flags come from the profile at write time rather than from mSlotNum, and both
        // are narrowed to short.
        stream.writeShort((short)mArgument.GetSlot());
        stream.writeShort((short)mArgument.GetFlags());

    }

    private final void WriteGeneralFlags(ObjectOutputStream stream) throws IOException{

        // Payload order is default account slot, then general info, both taken from MailPrefs when
        // written; ReadGeneralFlags reads in the same order.
        GeneralMailInfo info = MailPrefs.GetGeneralMailInfo();
        stream.writeShort((short)mCommand);
        stream.writeShort((short)MailPrefs.GetDefaultAccountSlot());
        info.writeToStream(stream);

    }
/*****************
 * readers
 *****************/
    private final void ReadEdit(ObjectInputStream stream, int classVersion) throws IOException,ObjectFormatException{
        mArgument = new MailProfile();
        // classVersion 4 or higher selects profile format 9, otherwise 8; for example a negotiated
        // version 3 reads format 8.
        mArgument.readFromStream(stream,classVersion >= 4 ? 9 : 8);

    }

    private final void ReadDelete(ObjectInputStream stream,int classVersion) throws IOException,ObjectFormatException{

        mSlotNum = stream.readShort();

    }

    private final void ReadEditFlags(ObjectInputStream stream,int classVersion) throws IOException,ObjectFormatException{

        mSlotNum = stream.readShort();
        // The flags land in mData; mArgument is left unset for this command.
        mData = stream.readShort();

    }

    private final void ReadUpdateAll(ObjectInputStream stream,int classVersion) throws IOException,ObjectFormatException{

        // An update-all reply starts with the same general-flags block as command 6, followed by a
        // profile count and that many profiles.
        ReadGeneralFlags(stream, classVersion);

         // The count is a signed short: zero gives an empty array, and a negative value makes the
         // array allocation throw NegativeArraySizeException.
         short numProfiles = stream.readShort();
         mAll = new MailProfile[numProfiles];
         for (int i = 0; i < numProfiles; i++){

           mAll[i] = new MailProfile();
           mAll[i].readFromStream(stream,classVersion >= 4 ? 9 : 8);

         }

    }

    private final void ReadGeneralFlags(ObjectInputStream stream,int classVersion) throws IOException,ObjectFormatException{

         GeneralMailInfo info = new GeneralMailInfo();
         // The slot must be consumed before the info block to match the writer's order.
         MailPrefs.SetDefaultAccountSlot(stream.readShort(),false);

      	 // General info uses format 2 when classVersion is 4 or higher, else format 1.
      	 info.readFromStream(stream,classVersion >= 4 ? 2 : 1);
         MailPrefs.SetGeneralMailInfo(info,false);

    }


    /**
     * Until a reply to this request is read, getClassVersion falls back to PROTOCOL_VERSION.
     */
    static final void Init(){

        ProfileTransaction info = new ProfileTransaction();
        info.mCommand = 1;

        Service.send(info);

    }

    static final void Edit(MailProfile mailProfile,int slotNum){

        ProfileTransaction info = new ProfileTransaction();
        info.mCommand = 2;
        info.mSlotNum = slotNum;
        info.mArgument =mailProfile;

        // Unlike the other factories, edit goes through Email.SendAndHandleSIMError rather than
        // Service.send.
        Email.SendAndHandleSIMError(info,2);


    }

    static final void Delete(int slotNum){

        ProfileTransaction info = new ProfileTransaction();
        info.mCommand = 3;
        info.mSlotNum = slotNum;

        Service.send(info);

    }

    /**
     * mSlotNum is filled here but WriteEditFlags reads the slot from the profile again.
     */
    static final void EditFlags(MailProfile mailProfile){

        ProfileTransaction info = new ProfileTransaction();
        info.mCommand = 4;
        info.mSlotNum = mailProfile.GetSlot();
        info.mArgument =mailProfile;

    	Service.send(info);

    }

    /**
     * No fields are set; the writer pulls the current general settings from MailPrefs when the
     * object is serialized.
     */
    static final void EditGeneralFlags(){

        ProfileTransaction info = new ProfileTransaction();
        info.mCommand = 6;

        Service.send(info);

    }

    static final void UpdateAll(){

        ProfileTransaction info = new ProfileTransaction();
        info.mCommand = 5;
        Service.send(info);

    }
/************/
// fields

    int mCommand,mSlotNum,mData;
    MailProfile mArgument;
    MailProfile mAll[];

    /**
     * -1 means no version reply has been read yet; the value is shared across all instances.
     */
    private static int sNegotiatedVersion = -1;


/*******************/
    /**
     * PROTOCOL VERSION!!!!!
     */

    public static final int PROTOCOL_VERSION = 4;

// Storable Methods
    public final int getClassID()
    {
        return 9;
    }

    public final int getClassVersion()
    {
        // Before negotiation this returns 4; after a reply of 3 it returns 3.
        if (sNegotiatedVersion == -1)	/* no version negotiation?  assume favorite version */
            return ProfileTransaction.PROTOCOL_VERSION;
        return sNegotiatedVersion;
    }


    public final String Name(){

        return Name(mCommand);

    }

    /**
     * Codes 1 to 6 map to labels and any other code gives "ProfileTransaction: unknown"; here it
     * is used only in log output.
     */
    public static final String Name(int command){

        String cmd = "unknown";
        switch (command){
            case 1:
                cmd = "Version Preference";
                break;

            case 2:
                cmd = "Edit Profile";
                break;

            case 3:
                cmd = "Delete Profile";
                break;

            case 4:
                cmd = "Edit Flags";
                break;

            case 5:
                cmd = "Update All";
                break;

            case 6:
                cmd = "Edit General Flags";
                break;

            default:
                break;
        }

        return "ProfileTransaction: "+ cmd;

    }

}
