package danger.crypto;

/* Common interface for all the Simulator Cipher implementations
 *
 */
public interface SimCipher
{
  /**
   * Block size in bytes. SimCipherImpl serialises each encrypt and decrypt call on the instance.
   */
  public int getBlockSize();
  
  public void init(byte[] key, byte[] iv);

  public void encrypt(byte[] input, int iofs,
                      byte[] output, int oofs, int len);

  public void decrypt(byte[] input, int iofs,
                      byte[] output, int oofs, int len);
}
