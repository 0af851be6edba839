package apps.sms;

/** Resource ids under the names some code uses for them. */
final class R
{
    static final class id
    {
        /** The new-message marquee's icon: the envelope (Resources.kRsrc_EnvelopeIcon). */
        static final int sms_letter = 3;
    }
}
