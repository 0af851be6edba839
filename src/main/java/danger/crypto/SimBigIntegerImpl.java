package danger.crypto;

import java.security.SecureRandom;

/* This class represents an arbitrary-precision integer backed by
 * java.math.BigInteger.
 */
class SimBigIntegerImpl extends BigIntegerImpl
{
    /* Sets this BigInteger to the big-endian two's-complement value in source.
     */
    public void set(byte[] source, int offset, int len)
    {
        // The whole array is passed directly. Otherwise the slice is copied first. A zero-length
        // slice throws NumberFormatException.
        if (offset == 0 && len == source.length)
        {
            mBigInteger = new java.math.BigInteger(source);
        }
        else
        {
            byte[] buf = new byte[len];
            System.arraycopy(source, offset, buf, 0, len);
            mBigInteger = new java.math.BigInteger(buf);
        }
    }
    
    /* Sets this BigInteger to the value represented by the 32-bit integer.
     */
    public void set(int i)
    {
        mBigInteger = java.math.BigInteger.valueOf((long) i);
    }  

    /* Sets this BigInteger to the value represented by the 64-bit integer.
     */
    public void set(long i)
    {
        mBigInteger = java.math.BigInteger.valueOf((long) i);
    }  

    /* Sets this BigInteger to the number in the given radix represented by
     * the string, ignoring spaces.
     */
    public void set(String s, int radix)
    {
        // Only spaces are stripped, so "ff 00" in radix 16 parses as 65280. Tabs or other
        // separators make the constructor throw NumberFormatException.
        StringBuffer sb = new StringBuffer();

        for (int i=0, l=s.length(); i<l; i++)
        {
            char c = s.charAt(i);
            
            if (c != ' ')
                sb.append(c);
        }

        mBigInteger = new java.math.BigInteger(sb.toString(), radix);
    }  

    /* Returns a BigInteger numerically equal to this BigInteger plus v.
     */
    public BigIntegerImpl add(BigIntegerImpl v)
    {
        // Operands must be SimBigIntegerImpl. Any other BigIntegerImpl throws ClassCastException.
        return new SimBigIntegerImpl(
            mBigInteger.add(((SimBigIntegerImpl) v).mBigInteger));
    }
    
    /* Returns a BigInteger numerically equal to this BigInteger minus v.
     */
    public BigIntegerImpl subtract(BigIntegerImpl v)
    {
        return new SimBigIntegerImpl(
            mBigInteger.subtract(((SimBigIntegerImpl) v).mBigInteger));
    }
    
    /* Returns a BigInteger numerically equal to this BigInteger times v.
     */
    public BigIntegerImpl multiply(BigIntegerImpl v)
    {
        return new SimBigIntegerImpl(
            mBigInteger.multiply(((SimBigIntegerImpl) v).mBigInteger));
    }
    
    /* Returns a BigInteger numerically equal to this BigInteger divided by v.
     */
    public BigIntegerImpl divide(BigIntegerImpl v)
    {
        // The quotient truncates toward zero, and a zero divisor throws ArithmeticException.
        return new SimBigIntegerImpl(
            mBigInteger.divide(((SimBigIntegerImpl) v).mBigInteger));
    }
    
    /* Returns a BigInteger numerically equal to the remainder of this
     * BigInteger divided by v.
     */
    public BigIntegerImpl mod(BigIntegerImpl v)
    {
        // This uses remainder, not BigInteger.mod, so the sign follows the dividend: -7 mod 3
        // gives -1. A zero divisor throws ArithmeticException.
        return new SimBigIntegerImpl(
            mBigInteger.remainder(((SimBigIntegerImpl) v).mBigInteger));
    }
    
    /* Returns the multiplicative inverse of this BigInteger modulo v.
     */
    public BigIntegerImpl modInverse(BigIntegerImpl v)
    {
        // Throws ArithmeticException when v is not positive or no inverse exists.
        return new SimBigIntegerImpl(
            mBigInteger.modInverse(((SimBigIntegerImpl) v).mBigInteger));
    }
    
    /* Compare this BigInteger to otherBigInteger
     */
    public int compareTo(BigIntegerImpl v)
    {
        return mBigInteger.compareTo(((SimBigIntegerImpl) v).mBigInteger);
    }
    
    /* Returns the hash code
     */
    public int hashCode()
    {
        return mBigInteger.hashCode();
    }
  
    /* Returns the number of significant bits in this BigInteger.
     */
    public int bitLength()
    {
        return mBigInteger.bitLength();
    }      
  
    /* Returns a big-endian two's-complement byte array representing this
     * BigInteger.
     */
    public byte[] toByteArray()
    {
        // A leading sign byte may be added, so 255 yields {0x00, 0xFF}.
        return mBigInteger.toByteArray();
    }
  
    /* Returns the integer value of this BigInteger.  If this BigInteger cannot
     * be represented by an integer, then only the least significant 32
     * bits will be returned.
     */
    public int toInteger()
    {
        // The value is truncated to the low 32 bits, so 2^32 + 5 yields 5.
        return mBigInteger.intValue();
    }
  
    /* Convert this BigInteger to a string of the given radix.
     */
    public String toString(int radix)
    {
        return mBigInteger.toString(radix);
    }
  
    /* Returns a BigInteger numerically equal to this BigInteger to the power
     * exp modulo m.
     */
    public BigIntegerImpl modPow(BigIntegerImpl expImpl, BigIntegerImpl mImpl)
    {
        SimBigIntegerImpl exp = (SimBigIntegerImpl) expImpl;
        SimBigIntegerImpl m = (SimBigIntegerImpl) mImpl;

        return new SimBigIntegerImpl(
            mBigInteger.modPow(exp.mBigInteger, m.mBigInteger));
    }
    
    /* Returns true if all primality tests succeed; otherwise false.
     */
    public boolean isProbablePrime(int certainty)
    {
        return mBigInteger.isProbablePrime(certainty);
    }
  
    /* Returns a new BigInteger of the specified bitLength that probably is
     * prime, or null if generation failed.
     */
    public BigIntegerImpl generateProbablePrime(int bitLength)
    {
        BigIntegerImpl v = new SimBigIntegerImpl();
        
        try
        {
            ((SimBigIntegerImpl) v).mBigInteger = java.math.BigInteger.probablePrime(
                bitLength, new SecureRandom());
        }
        catch (ArithmeticException ae)
        {
            v = null;
        }
        
        return v;
    }
  
    /* Returns a new BigInteger of the specified bitLength that is likely
     * prime, or null if generation failed.  You should perform your
     * own primality tests on the result before using it.
     */
    public BigIntegerImpl generatePrimeCandidate(int bitLength)
    {
        BigIntegerImpl v = new SimBigIntegerImpl();
        
        try
        {
            ((SimBigIntegerImpl) v).mBigInteger = new java.math.BigInteger(
                bitLength, new SecureRandom());
            ((SimBigIntegerImpl) v).mBigInteger = ((SimBigIntegerImpl) v).mBigInteger.setBit(0);
            ((SimBigIntegerImpl) v).mBigInteger = ((SimBigIntegerImpl) v).mBigInteger.setBit(
                bitLength - 1);
        }
        catch (ArithmeticException ae)
        {
            v = null;
        }
        
        return v;
    }
    
    // ------------------------------------------------------------------------
    // Private
    
    private SimBigIntegerImpl(java.math.BigInteger i)
    {
        mBigInteger = i;
    }

    public SimBigIntegerImpl()
    {
        // Defaults to zero.
        mBigInteger = java.math.BigInteger.valueOf(0);
    }

  
    private java.math.BigInteger mBigInteger;
}
