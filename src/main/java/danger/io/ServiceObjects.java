package danger.io;

import java.io.IOException;

/** The objects of the service link itself. */
public class
ServiceObjects
{
    /** What a new account is made of; the link adds the device and SIM IDs. */
    public static class
    CreateAccountInfo
    {
        public String getUsername() { return mUsername; }
        public void setUsername(String s) { mUsername = s; }
        public String getPassword() { return mPassword; }
        public void setPassword(String s) { mPassword = s; }
        public String getFirstName() { return mFirstName; }
        public void setFirstName(String s) { mFirstName = s; }
        public String getLastName() { return mLastName; }
        public void setLastName(String s) { mLastName = s; }
        public void setSecretQuestion(String s) { mSecretQuestion = s; }
        public String getSecretQuestionAnswer() { return mSecretQuestionAnswer; }
        public void setSecretQuestionAnswer(String s) { mSecretQuestionAnswer = s; }
        public int getTimeZoneID() { return mTimeZoneID; }
        public void setTimeZoneID(int id) { mTimeZoneID = id; }

        void
        writeToStream(ObjectOutputStream out, String deviceID, String simID)
            throws IOException
        {
            String[] s = { mUsername, mPassword, mFirstName, mLastName, mSecretQuestion,
                           mSecretQuestionAnswer, Integer.toString(mTimeZoneID), deviceID, simID };
            for (int i = 0; i < s.length; i++)
                out.writeString(s[i]);
        }

        private String mUsername, mPassword, mFirstName, mLastName;
        private String mSecretQuestion, mSecretQuestionAnswer;
        /** The device's zone until the user picks one. */
        private int mTimeZoneID = danger.internal.TimeZone.getDefault().getID();
    }

    /** The service's answer: a result code and, for a taken or reserved name, free ones. */
    public static class
    CreateAccountResult
    {
        public int GetResult() { return mResult; }

        /** Comma-separated, as the suggestion panel takes them. */
        public String GetSuggestedUsernames() { return mSuggestedUsernames; }

        void
        readFromStream(ObjectInputStream in)
            throws IOException
        {
            mResult = in.readInt();
            StringBuffer names = new StringBuffer();
            for (int n = in.readInt(); n > 0; n--)
                names.append(in.readString()).append(n > 1 ? "," : "");
            mSuggestedUsernames = names.toString();
        }

        int mResult;
        private String mSuggestedUsernames = "";
    }
}
