package danger.app;

/**
 * A message delivered to a provider (event -34). The provider writes its answer into the
 * message; the exchange completes when the provider's receiveEvent returns, or, after
 * setAutoComplete(false), when it calls Registrar.completeIPC.
 */
public class
IPCIncoming
{
    IPCIncoming(IPCMessage message, Bundle sender, Event reply, int token)
    {
        mMessage = message;
        mSender = sender;
        mReply = reply;
        mToken = token;
    }

    public IPCMessage getMessage() { return mMessage; }

    /** The bundle of the app that sent the message; null when it came from the system. */
    public Bundle getSender() { return mSender; }

    public void setAutoComplete(boolean auto) { mAutoComplete = auto; }

    IPCMessage mMessage;
    Bundle mSender;
    Event mReply;
    int mToken;
    boolean mAutoComplete = true;
}
