/*
 * Option holding a host and a port written as host:port; a null host means not set.
 */
package com.cydanex.utils.programparameters;

public class HostPortParameter extends Parameter
{
	private String host;
	private int port;

	public HostPortParameter (String key, String help)
	{
		// Without a default, the parameter is always required.
		super (key, help, true);
		host = null;
		port = 0;
	}


	public HostPortParameter (String key, String help, String defaultHost, int defaultPort)
	{
		super (key, help + " (default:~" + defaultHost + ":" + defaultPort + ")", false);
		host = defaultHost;
		port = defaultPort;
	}

	public String getHost ()
	{
		return host;
	}

	public int getPort ()
	{
		return port;
	}

	@Override
	public boolean isSet ()
	{
		return host != null;
	}

	@Override
	public String parse (String value)
	{
		int indexOf;
		// Rejects text with no colon, a leading colon or a trailing colon; indexOf finds the first
		// colon, so 'a:b:80' gives host 'a' and port text 'b:80', which then fails to parse.
		if ((indexOf = value.indexOf (':')) <= 0 || indexOf == value.length() - 1)
			return "Must have format 'host:port'";
		host = value.substring (0, indexOf);
		try {
			port = Integer.parseInt (value.substring (indexOf + 1));
		} catch (NumberFormatException err) {
			return "Illegal port number " + value.substring (indexOf + 1);
		}
		// Ports below 1024 are refused as well as those above 65535.
		if (port < 1024 || port > 65535)
			return "Illegal port number " + port;
		return null;
	}

	@Override
	public String valueAsString ()

	{
		return host + ":" + port;
	}
}
