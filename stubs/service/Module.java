// Stand-in for the service (see Gateway): one part of it.
package service;

import java.io.IOException;

/** One part of the service: gets the objects of the class IDs it is registered for. */
public interface Module {
    void receive(Session from, int classID, int version, byte[] payload) throws IOException;
}
