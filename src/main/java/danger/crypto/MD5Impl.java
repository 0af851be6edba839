package danger.crypto;

/** An MD5 hash made by the installed CryptoFactory. */
public abstract class
MD5Impl
{
}
