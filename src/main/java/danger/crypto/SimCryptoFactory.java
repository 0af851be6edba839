package danger.crypto;

/** Makes the simulator's crypto implementations, which are private to this package. */
public class
SimCryptoFactory
extends CryptoFactory
{
    CipherImpl
    createCipherImpl()
    {
        return new SimCipherImpl();
    }

    BigIntegerImpl
    createBigIntegerImpl()
    {
        return new SimBigIntegerImpl();
    }

    MD5Impl
    createMD5Impl()
    {
        return new SimMD5();
    }
}
