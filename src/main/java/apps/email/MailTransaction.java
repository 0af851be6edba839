/*
 * Carries one mail command to or from the mail service as a storable object: a short command code,
 * plus either a typed record in mArgument or an int in mData. writeToStream writes the code and
 * then the payload that code calls for. readFromStream reads the code, then picks the record type
 * to build and fill from the stream. Name turns codes and other queued objects into log labels. An
 * unreadable command is dumped to standard error in hex, and static helpers build and send common
 * requests through Service.
 */
package apps.email;

import danger.io.ConnectionStatus;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.io.Storable;
import danger.util.StringUtils;

import java.io.IOException;

public class MailTransaction implements Storable, EmailCommands {
 boolean    mLastWasChar;
  short     mCommand;
  Object    mArgument;
  int       mData;
  
  
  /**
   * Maps a command code to a log label. Any code not listed, such as 18, gives "unknown", and the
   * prefix is added in every case.
   */
  static String Name( int i ) {
    String    s = "unknown";
  
    switch( i ) {
      case 1:
        s = "Create Folder";
        break;
      case 2:
        s = "Delete Folder";
        break;
      case 3:
        s = "Delete Folder Contents";
        break;
      case 4:
        s = "Delete Messages";
        break;
      case 5:
        s = "Move Messages";
        break;
      case 6:
        s = "Rename Folder";
        break;
      case 7:
        s = "Set Flags";
        break;
      case 9:
        s = "Mset Flags";
        break;
      case 8:
        s = "Mail Quota";
        break;
      case 17:
        s = "Delete Temporary ID";
        break;
      case 19:
        s = "Pop Fetch";
        break;
      case 20:
        s = "Get Messages";
        break;
      case 21:
        s = "Get New Mail";
        break;
      case 22:
        s = "Get Temporary ID List";
        break;
      case 23:
        s = "Send Message";
        break;
      case 24:
        s = "Ping";
        break;
      case 26:
        s = "Request Full Header";
        break;
      case 25:
        s = "Message List";
        break;
        
      case 33:
        s = "New Mail Alert";
        break;
      case 65:
        s = "Full Header";
        break;
      case 66:
        s = "Mail Message";
        break;
      case 70:
        s = "Sent Message";
        break;
      case 71:
        s = "Temporary ID List";
        break;
      case 67:
        s = "Message Header";
        break;
      case 68:
        s = "Moved Messages";
        break;
      case 69:
        s = "New Mail Response";
        break;
      case 64:
        s = "Attachment";
        break;
    }
    return "MailTransaction: "+s;
  }
  
  
  /**
   * Labels any object passed through the service. Profile transactions name themselves, connection
   * status reads "up" only for status 1, and mail transactions use the code lookup.
   */
  public static String Name( Object o ) {
    if( o instanceof ProfileTransaction )
      return ((ProfileTransaction)o).Name();
    else if( o instanceof ConnectionStatus ) {
      if( ((ConnectionStatus)o).mConnectionStatus == 1 )
        return "ConnectionStatus: connection up";
      else
        return "ConnectionStatus: connection down";
    }
    else if( o instanceof MailTransaction )
      return Name( ((MailTransaction)o).mCommand );
    else
      return "Object: unknown";
  }



 /*
  * WriteToStream
  */
  public void writeToStream( ObjectOutputStream o) throws IOException {
    // The command code always comes first, so the reader can choose the payload type before
    // reading further. Codes with no case below, such as 22 and 24, are written as the code alone.
    o.writeShort( mCommand );
    // Get Messages is logged below, together with its first spec.
    if( mCommand != 20 )
      EmailUtils.Println( 1, "Write: " + Name( mCommand ) );
    switch( mCommand ) {
      case 25:
        ((MessageList)mArgument).WriteToStream( o );
        break;
        
      case 1:
        ((FolderRec)mArgument).WriteToStream( o );
        break;
        
      case 2:
        ((FolderRec)mArgument).WriteToStream( o );
        break;
        
      case 3:
        ((FolderRec)mArgument).WriteToStream( o );
        break;
        
      case 4:
        ((DeleteMessagesRec)mArgument).WriteToStream( o );
        break;
        
      case 6:
        ((RenameFolderRec)mArgument).WriteToStream( o );
        break;
        
      case 7:
        ((MailFlagsRec)mArgument).WriteToStream( o );
        break;
        
      case 9:
        ((MailMultiFlagsRec)mArgument).WriteToStream( o );
        break;
        
      case 5:
        ((MoveMessagesRec)mArgument).WriteToStream( o );
        break;
        
      // Delete Temporary ID sends the id from mData instead of an object.
      case 17:
        o.writeInt( mData );
        break;
        
      case 20: {
       MailSpec[]     specs;
      
        // Needs at least one spec, because the log line reads specs[0] before the array is
        // written.
        specs = (MailSpec[])mArgument;
        EmailUtils.Println( 1, "Write: " + Name( mCommand )
                    +' '+specs[0].mFolder+':'+specs[0].mIndex );
        MailSpec.WriteArrayToStream( o, (MailSpec[])mArgument );
        }
        break;
        
      case 21:
        MailSpec.WriteArrayToStream( o, (MailSpec[])mArgument );
        break;
        
      case 23:
        ((MailBody)mArgument).WriteToStream( o );
        break;
        
      case 26:
        ((RequestFullHeader)mArgument).WriteToStream( o );
        break;
    }
  }



 /*
  * ReadFromStream
  */
  public void readFromStream( ObjectInputStream i, int version ) throws IOException, ObjectFormatException {
    NetObject    object;

    object = null;
    // Each case creates an empty record of the type that code carries, and the record then reads
    // its own fields from the stream below.
    mCommand = i.readShort();
    EmailUtils.Println( 1, "Read: " + Name( mCommand ) );
    switch( mCommand ) {
      case 1:
        object = new FolderRec();
        break;
        
      case 2:
        object = new FolderRec();
        break;
        
      case 3:
        object = new FolderRec();
        break;
        
      case 4:
        object = new DeleteMessagesRec();
        break;
        
      case 6:
        object = new RenameFolderRec();
        break;
        
      case 7:
        object = new MailFlagsRec();
        break;
        
      case 8:
        object = new QuotaRec();
        break;
        
      case 5:
        object = new MoveMessagesRec();
        break;
        
      case 33:
        object = new NewMailRec();
        break;
      case 65:
        object = new FullHeader();
        break;
      case 67:
        object = new MessageHeader();
        break;
      case 66:
        object = new Message();
        break;
      case 70:
        object = new SentMessageResponse();
        break;
      // Moved Messages uses the same record type as an outgoing move.
      case 68:
        object = new MoveMessagesRec();
        break;
        
      case 71:
        object = new TempIDList();
        break;
        
      case 69:
        object = new MailResponse();
        break;
        
      // Ping and Attachment leave mArgument unchanged.
      case 24:
        // No data to read
        break;
      case 64:
        break;
        
      // For an unknown code the rest of the stream is consumed into a dump and mCommand becomes 0,
      // which Name reports as unknown. mArgument is not set.
      default:
        EmailUtils.Println( 0, "MailTransaction - unknown command: "+mCommand );
        DumpBadObject( i, version );
        object = null;
        mCommand = 0;
        break;
    }
    if( object != null ) {
      object.ReadFromStream( i, version );
      mArgument = object;
    }
  }
  
  
  /**
   * Class id and version reported to the storable framework for this type.
   */
  public int getClassID() {
    return 4;
  }
  public int getClassVersion() {
    return 8;
  }
  
 private final void DumpBadObject( ObjectInputStream stream, int version ) {
  
    System.err.println( "+----- Start of Dump -----+" );
    // Reads bytes until the stream throws, normally at its end, so every remaining byte is
    // printed. The exception only ends the dump.
    try {
      while( true )
        DumpChar( (char)stream.readByte() );
    } catch( Exception x ) {
      System.err.println( " " );
      System.err.println( "+----- End of Dump -----+" );
    }
  }
  
  
 /**
  * Prints printable characters as they are and other characters as two hex digits followed by a
  * space. mLastWasChar adds a space when the output switches from text to hex. Example: byte 0x1F
  * gives msb 1, printed as '1', and lsb 15, printed as 'F', so "1F ". Because of the masks only
  * the low eight bits are shown, so a sign-extended negative byte still prints as two digits.
  */
 private final void DumpChar( char c ) {
  int    msb;
  int    lsb;
  
  
    if( StringUtils.isPrintable( c ) ) {
      System.err.print( c );
      mLastWasChar = true;
    } else {
      if( mLastWasChar )
        System.err.print( " " );
      msb = ((c >>> 4) & 0x000f);
      lsb = (c & 0x000f);
      switch( msb ) {
        case 10:
          System.err.print( "A" );
          break;
        case 11:
          System.err.print( "B" );
          break;
        case 12:
          System.err.print( "C" );
          break;
        case 13:
          System.err.print( "D" );
          break;
        case 14:
          System.err.print( "E" );
          break;
        case 15:
          System.err.print( "F" );
          break;
        default:
          System.err.print( (char)('0'+msb) );
          break;
      }
      switch( lsb ) {
        case 10:
          System.err.print( "A" );
          break;
        case 11:
          System.err.print( "B" );
          break;
        case 12:
          System.err.print( "C" );
          break;
        case 13:
          System.err.print( "D" );
          break;
        case 14:
          System.err.print( "E" );
          break;
        case 15:
          System.err.print( "F" );
          break;
        default:
          System.err.print( (char)('0'+lsb) );
          break;
      }
      System.err.print( " " );
      mLastWasChar = false;
    }
  }
  
  
 /*
  * RequestTempIDList()
  */
  public static final void RequestTempIDList() {
   MailTransaction   mail;
  
    mail = new MailTransaction();
    // Sent with no payload, because writeToStream has no case for code 22.
    mail.mCommand = 22;
    Service.send( mail );
  }
  
  
 /*
  * RetireTempID( int )
  */
  public static final void RetireTempID( int id ) {
   MailTransaction   mail;
  
    mail = new MailTransaction();
    mail.mCommand = 17;
    // The id goes in mData, which writeToStream writes as an int.
    mail.mData = id;
    Service.send( mail );
  }
  
  
  /**
   * SendMessageList()
   */
   public static final void SendMessageList() {
    MailTransaction   mail;
    
    mail = new MailTransaction();
    mail.mCommand = 25;
    // writeToStream casts mArgument to MessageList for code 25, so the payload must be of this
    // type.
    mail.mArgument = new MessageList();
    Service.send( mail );
  }
  
  
  private final void initialize() {
    // A dump starts with no pending separator.
    mLastWasChar = false;
  }



  public MailTransaction() {
    super();
    initialize();
  }

}
