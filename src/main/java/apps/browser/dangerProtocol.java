/*
 * Holds the request and response flag bits and the protocol version numbers for the binary
 * protocol. Request flags are OR'd into a 16-bit field, and kRequestFlag_Authenticate and
 * kRequestFlag_NoUserID share bit 0x01.
 */
package apps.browser;

class dangerProtocol {
    static final int kRequestFlag_Authenticate = 0x01;
    static final int kRequestFlag_NoUserID = 0x01;
    static final int kRequestFlag_DoCompression = 0x02;
    static final int kRequestFlag_NoCaching = 0x04;
    static final int kRequestFlag_NoImage = 0x08;

    static final int kRequestFlag_SendLocale = 0x0010;
    static final int kRequestFlag_SendCharset = 0x0020;

	// response flags:
	static final int kResponseFlag_ServerError = 0x0001;
	static final int kResponseFlag_DoCompression = 0x0002;
	static final int kResponseFlag_NoCaching = 0x0004;
	static final int kResponseFlag_MultiChunkData = 0x0008;
    static final int kResponseFlag_CheckTotalSize = 0x0010;
    static final int kResponseFlag_AuthFailed = 0x0020;
	
    // protocol version: 
    static final int kVersion1 = 1;
    static final int kVersion2 = 2;
    /**
     * readHeader accepts a response only when both of its version bytes equal this value.
     */
    static final int CURRENT_VERSION = kVersion2;
}
