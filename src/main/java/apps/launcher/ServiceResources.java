package apps.launcher;

public interface ServiceResources {

    // Constants for resource ids
    static final int kRsrc_ServiceList = 1001;
    static final int kRsrc_WebProxyList = 1002;
    /**
     * Resource ids must stay distinct; they are not declared in numeric order.
     */
    static final int kServiceScreen = 1004;
    static final int kSwitchServiceAlert = 1003;

    // Constants for control ids within each resource
    static final int kID_ServiceHostText = 1;
    static final int kID_ServiceMenu = 2;
    static final int kID_WebProxyMenu = 3;
    static final int kID_PacketTracingBox = 4;

}
