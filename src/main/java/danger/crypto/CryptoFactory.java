package danger.crypto;

/** Makes the crypto implementations; Boot installs the simulator's one. */
public abstract class
CryptoFactory
{
    public static void
    installFactory(CryptoFactory factory)
    {
        sFactory = factory;
    }

    abstract CipherImpl createCipherImpl();
    abstract BigIntegerImpl createBigIntegerImpl();
    abstract MD5Impl createMD5Impl();

    static CryptoFactory sFactory;
}
