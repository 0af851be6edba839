package danger.app;

import danger.util.ByteArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class
SimLoader
{
    /* Magic bytes for an .app bundle, and embedded resource chunk type */
    private final static byte[] kBundleMagic = {'B','N','D','L'};
    private final static byte[] kRsrcMagic = {'J','4','F','F'};
    private final static byte[] kRsrcSig = {'R','S','R','C'};
    private final static byte[] kLZSSSig = {'L','Z','S','S'};
    private final static byte[] kNoneSig = {'N','O','N','E'};

    /* Offsets into the header */
    private final static int kBundleLengthOffset = 8;
    /**
     * Offsets are from the bundle start. The length int is at 8, and the name takes 64 bytes from
     * 48 to 112. The origin takes 24 bytes from 112, followed by ten ints from 136 to 176, and the
     * section table starts at 176. Section data begins after the 256-byte header.
     */
    private final static int kBundleVersionOffset = 112;
    private final static int kBundleNameOffset = 48;
    private final static int kBundleHeaderSize = 256;
    private final static int kJSectionOffset = 176;

    private final static int kBundleNameLength = 64;
    private final static int kBundleOriginLength = 24;

    public static final void loadBundleData(byte[] buffer)
    {
        int index = 0;

        while (index < buffer.length)    /* for each bundle in the buffer */
        {
            /* verify the bundle header (assumes big-endian) */
            if (ByteArray.compareTo(kBundleMagic, 0, 4, buffer, index, 4) != 0)
                break;

            /* read the length; it must at least cover the header */
            int len = ByteArray.readInt(buffer, index + kBundleLengthOffset);
            // Requiring at least the header size makes index advance by 256 or more each round.
            // The scan ends at the first bundle that fails this check or the magic check.
            if (len < kBundleHeaderSize)
                break;

            /* extract bundle name */
            int i = kBundleNameOffset;
            // The name ends at the first zero byte or after 64 bytes, whichever comes first.
            while (i < kBundleNameOffset + kBundleNameLength
                       && buffer[index + i] != 0)
                ++i;

            String bundleName = new String(buffer, index + kBundleNameOffset,
                                           i - kBundleNameOffset);

            /* extract the resource chain (contained in a JSection) */
            SimRsrcDatabase rsrcChain = makeRsrcChain (buffer, index, len);

            /* extract the version information */
            ComponentVersion version = loadVersionInfo (buffer,
                                                        index,
                                                        bundleName);

            if (null != rsrcChain)
            {
                /* store the new resource chain for later */
                if (ResourceDatabase.sSystemDB == null)
                    ResourceDatabase.sSystemDB = rsrcChain;

                // Bundles are queued in buffer order and nextBundle hands them out oldest first.
                // The first bundle with resources also becomes the system database.
                sResChains.addElement(new BundleEntry(rsrcChain, bundleName, 
                                                      version));
            }

            /* advance to the next bundle */
            index = index + len;
        }
    }

    /**
     * Reads the origin, then ten big-endian ints in fixed order. For example, mBuildNumber sits at
     * 112 + 24 + 32 = 168.
     */
    private final static ComponentVersion loadVersionInfo(byte[] buffer,
                                                          int index,
                                                          String bundleName)
    {
        ComponentVersion version = new ComponentVersion (bundleName);

        /* read the origin */
        int offset = index + kBundleVersionOffset;

        int i = offset;
        while (i < offset + kBundleOriginLength && buffer[i] != 0)
            ++i;
        version.mOrigin = new String (buffer, offset, i - offset);
        offset += kBundleOriginLength;

        /* read the published version */
        version.mPubFlags = ByteArray.readInt (buffer, offset);
        offset += 4;
        version.mPubPartner = ByteArray.readInt (buffer, offset);
        offset += 4;
        version.mPubMajor = ByteArray.readInt (buffer, offset);
        offset += 4;
        version.mPubMinor = ByteArray.readInt (buffer, offset);
        offset += 4;

        /* read the required version */
        version.mReqFlags = ByteArray.readInt (buffer, offset);
        offset += 4;
        version.mReqPartner = ByteArray.readInt (buffer, offset);
        offset += 4;
        version.mReqMajor = ByteArray.readInt (buffer, offset);
        offset += 4;
        version.mReqMinor = ByteArray.readInt (buffer, offset);
        offset += 4;

        /* read the build number and timestamp */
        version.mBuildNumber = ByteArray.readInt (buffer, offset);
        offset += 4;

        version.mTimestamp = ByteArray.readInt (buffer, offset);
        offset += 4;

        return version;
    }

    /* Given a bytebuffer containing a bundle, return the resource chain.
       Returns null if the bundle has no resource section */

    static final SimRsrcDatabase makeRsrcChain(byte[] buffer,
                                               int index,
                                               int length)
    {
        /* scan the JSections for a resource chain by comparing the sigs */

        int offset = findJSectionOffset(kRsrcSig, buffer, index, length);
        int end = offset + findJSectionLength(kRsrcSig, buffer, index, length);

        if (-1 == offset)
            return null;

        SimRsrcDatabase chain = null, rsrc;

        /* for each resource in the record */
        while (offset < end)
        {
            // Each resource stores its own length at byte 8, and resources follow back to back up
            // to the section end.
            int rsrcLength = findResourceLength(buffer, offset);

            byte[] tempBuffer = new byte[rsrcLength];
            System.arraycopy(buffer, offset, tempBuffer, 0, rsrcLength);

            /* the database keeps its own copy of the resource bytes */
            rsrc = new SimRsrcDatabase(tempBuffer);

            if (null == chain)
            {
                /* first resource */
                chain = rsrc;
            }
            else
            {
                /* not first; add it as a child of the chain */
                chain.addChild(rsrc);
            }

            offset = offset + rsrcLength;
        }

        if (null == chain)
            return null;

        // The first resource heads the chain and the rest are its children. The chain is replaced
        // by what sort() returns.
        chain = (SimRsrcDatabase)chain.sort();
        return chain;
    }

    /* given a section sig and a buffer holding a bundle at offset,
     * return the offset of the section location */
    static final int
    findJSectionOffset (byte[] sig, byte[] buffer, int offset, int length)
    {
        /* start of the section table */
        int i = offset + kJSectionOffset;

        // Section data is packed after the header in table order, so each skipped entry's length
        // moves loc to the next section.
        int loc = offset + kBundleHeaderSize;

        /* scan the sigs */
        for (int j = 0; j < 4; ++j)
        {
            // The table has four 16-byte entries, each a 4-byte signature followed by the section
            // length at +4. If the first entry has length 1000 and the second matches, the section
            // starts at 256 + 1000. Returns -1 when no entry matches.
            if (ByteArray.compareTo (sig, 0, sig.length, buffer, i, 4) == 0)
            {
                /* matched! */
                return loc;
            }
            else
            {
                /* not it; advance to the next section */
                loc = loc + ByteArray.readInt (buffer, i + 4);
                i = i + 16;
            }
        }
        return -1;
    }

    /* given a section sig and a buffer holding a bundle at offset,
     * return the length of the section. */
    static final int
    findJSectionLength (byte[] sig, byte[] buffer, int offset, int length)
    {
        /* start of the section table */
        int i = offset + kJSectionOffset;

        /* scan the sigs */
        for (int j = 0; j < 4; ++j)
        {
            if (ByteArray.compareTo (sig, 0, sig.length, buffer, i, 4) == 0)
            {
                /* matched! */
                return ByteArray.readInt (buffer, i + 4);
            }
            else
            {
                /* not it; advance to the next section */
                i = i + 16;
            }
        }
        // -1 when no entry matches.
        return -1;
    }

    /* given a buffer starting with a resource, return its length */
    static final int
    findResourceLength (byte[] buffer, int offset)
    {
        return ByteArray.readInt (buffer, offset + 8);
    }


    private static final int kIOBufferSize = (64 * 1024);
    
    /* read the entire contents of an inputstream into a byte buffer */
    public static final byte[] getStreamBytes (InputStream is)
    {
        try {
            byte[] buf = new byte[kIOBufferSize];
            ByteArrayOutputStream os
                = new ByteArrayOutputStream(kIOBufferSize);
            
            // Reads until end of stream. The stream is not closed here; callers close it.
            for (int r; (r = is.read(buf)) >= 0; )
                os.write(buf, 0, r);

            return os.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // An empty array leaves loadBundleData's loop with nothing to do.
            return new byte[0];
        }
    }
    
    
    private static String[] BUNDLE_SIZES = 
    { "apps.browser:81920",
      "apps.im:106496",
      "apps.email:94208",
      "apps.telephone:98304",
      "apps.sms:65536",
      "apps.contacts:57344",
      "apps.calendar:69632",
      "apps.todo:32768",
      "apps.notes:24576",
      "apps.camera:12288",
      "apps.rocks:253952",
      "apps.gallery:61440",
      "apps.registration:20480",
      "apps.diags:8192",
      "apps.launcher:81920",
      "apps.syslog:8192",
      "apps.resetlog:12288",
      "apps.colorama:69632",
      "apps.zruntime:122880",
      "apps.terminal:40960",
      "apps.football:522880",
      "apps.calculator:122880",
      "apps.livejournal:790000",
      "apps.cards:106496",
      "apps.train:16384"
      };

    
    /**
     * The first entry that starts with the name wins, so a name that is a prefix of another entry
     * matches that entry. An unknown name gives 0.
     */
    private final static int getBundleSize(String name)
    {
        for (int i=0; i<BUNDLE_SIZES.length; i++)
            if (BUNDLE_SIZES[i].startsWith(name)) {
                return Integer.parseInt(
                           BUNDLE_SIZES[i].substring(
                               BUNDLE_SIZES[i].indexOf(':')+1));
            }    
        return 0;
    }
    

    public static final Bundle nextBundle()
    {
        synchronized (sResChains)
        {
            if (sResChains.isEmpty())
                return null;

            // Only the first bundle handed out gets true as its last constructor argument.
            BundleEntry  chain = (BundleEntry)sResChains.elementAt(0);
            sResChains.removeElementAt(0);

            Bundle bundle;
            if (sFirstBundle)
            {
                bundle = new Bundle (chain.name, chain.r, chain.v, true);
                sFirstBundle = false;
            }
            else
            {
                bundle = new Bundle (chain.name, chain.r, chain.v, false);
            }
            
            bundle.mSize = getBundleSize(bundle.mName);
            return bundle;
        }
    }

    private static Vector sResChains = new Vector();
    
    private static boolean sFirstBundle = true;

    private SimLoader() {}
}
