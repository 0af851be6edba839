package danger.crypto;

/** A symmetric cipher made by the installed CryptoFactory. */
public abstract class
CipherImpl
{
}
