package danger.crypto;

/** An arbitrary-precision integer made by the installed CryptoFactory. */
public abstract class
BigIntegerImpl
{
}
