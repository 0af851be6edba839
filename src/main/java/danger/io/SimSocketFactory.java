package danger.io;

/** Makes the simulator's connections on host sockets. */
public class
SimSocketFactory
{
    SocketImpl createSocketImpl() { return new SimSocketImpl(); }
}
