package danger.crypto;

/* The Cipher class represents a simple symmetric cipher.
 */
class SimCipherImpl extends CipherImpl
{
    /* Returns a Cipher object that implements the specified cipher algorithm.
     */
    public boolean getInstance(String name)
    {
        // Only the exact lowercase name "blowfish" is accepted. Any other name clears mCipher and
        // returns false.
        if (name.equals("blowfish"))
            mCipher = new SimBlowfish();
        else
            mCipher = null;

        return (mCipher != null);
    }
  
    /* Returns the block size (in bytes) of this Cipher object.
     */
    public int getBlockSize()
    {
        return (mCipher != null) ? mCipher.getBlockSize() :0;
    }

    /* Initializes this Cipher object with a key and/or init vector.
     */
    public void init(byte[] key, byte[] iv)
    {
        // Precondition: getInstance must have returned true, otherwise mCipher is null.
        mCipher.init(key, iv);
    }
    
    /* Encrypts src byte array and returns the result in a new byte array.
     */
    public byte[] encrypt(byte[] src)
    {
        // Locking on the cipher keeps concurrent calls on one instance from interleaving its
        // state. The output is the same length as the input and no padding is added.
        synchronized(mCipher)
        {
        	byte[] dest = new byte[src.length];
        
        	mCipher.encrypt(src, 0, dest, 0, src.length);
            return dest;
        }
    }
    
    /* Decrypts src byte array and returns the result in a new byte array.
     */
    public byte[] decrypt(byte[] src)
    {
        synchronized(mCipher)
        {
        	byte[] dest = new byte[src.length];

        	mCipher.decrypt(src, 0, dest, 0, src.length);
            return dest;
        }
    }
    
    /* Encrypts src byte array and stores the result into dest.  The caller
     * must ensure that src and dest do not overlap, and that there is room
     * for at least len bytes in src and dest.
     */
    public void encrypt(byte[] src, int soff, byte[] dest, int doff, int len)
    {
        synchronized(mCipher)
        {
        	mCipher.encrypt(src, soff, dest, doff, len);
        }
    }
    
    /* Decrypts src byte array and stores the result into dest.  The caller
     * must ensure that src and dest do not overlap, and that there is room
     * for at least len bytes in src and dest.
     */
    public void decrypt(byte[] src, int soff, byte[] dest, int doff, int len)
    {
        synchronized(mCipher)
        {
        	mCipher.decrypt(src, soff, dest, doff, len);
        }
    }
    
    // ------------------------------------------------------------------------
    // Private

    private final void initialize()
    {
    	mCipher = null;
    }
  
    SimCipherImpl()
    {
        initialize();
    }
  
    private SimCipher mCipher;
}
