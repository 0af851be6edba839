/*
 * Parses a comma-separated spec of five fields (server, IP, port, secure flag, redirector flag)
 * into fields. The port accepts three symbolic names or a decimal number. Unparseable parts are
 * reported on standard error and leave that field at its default value, and no exception leaves
 * the constructor.
 */
package apps.launcher;

public class MachineID
{
	public String mServer;
	public String mIP;
	public int mPort;
	public boolean mIsSecure;
	boolean mReDirector;

	// parses "server,ip,port,secure,redirector"
	public MachineID(String spec)
	{
		try {
			int serverStart = 0;
			int ipStart = spec.indexOf(44, serverStart) + 1;
			int portStart = spec.indexOf(44, ipStart) + 1;
			int secureStart = spec.indexOf(44, portStart) + 1;
			int redirectorStart = spec.indexOf(44, secureStart) + 1;

			this.mServer = spec.substring(serverStart, ipStart - 1);
			this.mIP = spec.substring(ipStart, portStart - 1);

			String port = spec.substring(portStart, secureStart - 1);

			// The three symbolic names map to fixed ports; any other text must parse as an
			// integer, else mPort stays 0 and the error is printed.
			if (port.equals("Config.GATEWAY_PORT"))
				this.mPort = 25025;
			else if (port.equals("Config.GATEWAY_SECURE_PORT"))
				this.mPort = 5012;
			else if (port.equals("Config.WEBPROXY_SECURE_PORT"))
				this.mPort = 25027;
			else try {
				this.mPort = Integer.valueOf(port).intValue();
			} catch (NumberFormatException e) {
				System.err.println(new StringBuffer().append(
							"NumberFormatException: ").
						append(spec).append(": ").append(port).
						toString());
				e.printStackTrace();
			}

			String secure = spec.substring(secureStart, redirectorStart - 1);

			// Only the exact lowercase "true" or "false" is accepted; any other text leaves
			// mIsSecure false and prints a message.
			if (secure.equals("true"))
				this.mIsSecure = true;
			else if (secure.equals("false"))
				this.mIsSecure = false;
			else System.err.println(new StringBuffer().append(spec).
						append(": not true or false: ").
						append(secure).toString());

			// The last field runs to the end of the string, so any extra commas become part of it.
			String redirector = spec.substring(redirectorStart);

			if (redirector.equals("true"))
				this.mReDirector = true;
			else if (redirector.equals("false"))
				this.mReDirector = false;
			else System.err.println(new StringBuffer().append(spec).
						append(": not true or false: ").
						append(redirector).toString());

		} catch(StringIndexOutOfBoundsException e) {
			System.err.println(new StringBuffer().append(
						"StringIndexOutOfBoundsException: ").append(
						spec).toString());
			e.printStackTrace();
		}
	}
}
