package danger.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish done by the JDK's provider: CBC from the init vector, or ECB when there is none, with
 * no padding, so lengths must be whole 8-byte blocks. Each call is a message of its own, starting
 * again from the init vector.
 */
class SimBlowfish implements SimCipher
{
    public int getBlockSize()
    {
        return 8;
    }

    public void init(byte[] key, byte[] iv)
    {
        try
        {
            SecretKeySpec spec = new SecretKeySpec(key, "Blowfish");

            if (iv != null)
            {
                mEncrypter = Cipher.getInstance("Blowfish/CBC/NoPadding");
                mDecrypter = Cipher.getInstance("Blowfish/CBC/NoPadding");
                mEncrypter.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(iv));
                mDecrypter.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(iv));
            }
            else
            {
                mEncrypter = Cipher.getInstance("Blowfish/ECB/NoPadding");
                mDecrypter = Cipher.getInstance("Blowfish/ECB/NoPadding");
                mEncrypter.init(Cipher.ENCRYPT_MODE, spec);
                mDecrypter.init(Cipher.DECRYPT_MODE, spec);
            }
        }
        catch (GeneralSecurityException e)
        {
            // A bad key or init vector length.
            throw new IllegalArgumentException(e);
        }
    }

    public void encrypt(byte[] input, int iofs, byte[] output, int oofs, int len)
    {
        run(mEncrypter, input, iofs, output, oofs, len);
    }

    public void decrypt(byte[] input, int iofs, byte[] output, int oofs, int len)
    {
        run(mDecrypter, input, iofs, output, oofs, len);
    }

    private static void run(Cipher cipher, byte[] input, int iofs, byte[] output, int oofs, int len)
    {
        try
        {
            cipher.doFinal(input, iofs, len, output, oofs);
        }
        catch (GeneralSecurityException e)
        {
            // len is not a whole number of blocks.
            throw new IllegalArgumentException(e);
        }
    }

    private Cipher mEncrypter;
    private Cipher mDecrypter;
}
