/*
 * Picks a live data provider from the scheme of a URI. A "tcp" URI yields a TCP provider connected
 * to the URI's host and port with the given credentials. A "file" URI yields an ASCII provider
 * reading that file. Any other input yields null.
 */
package com.cydanex.dataflow.livedata.provider;

import com.cydanex.asio.IOService;
import com.cydanex.dataflow.livedata.ascii.LiveDataProviderAscii;
import com.cydanex.dataflow.livedata.tcp.provider.LiveDataProviderTCP;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.net.URI;

public class LiveDataProviderFactory
{
    public static ILiveDataProvider createFromUri(URI providerUri,
            IOService ioService, String username, String password)
            throws FileNotFoundException
    {
        // A null URI or an unknown scheme falls through to return null. For "tcp", a URI without a
        // port gives getPort() as -1, which InetSocketAddress rejects with an
        // IllegalArgumentException. The username and password are used only on the tcp path.
        if (providerUri != null)
            if ("tcp".equals(providerUri.getScheme()))
                return new LiveDataProviderTCP(ioService, new InetSocketAddress(
                        providerUri.getHost(), providerUri.getPort()), true,
                        username, password);
            else if ("file".equals(providerUri.getScheme()))
                return new LiveDataProviderAscii(ioService, new File(
                        providerUri));
        // Callers must check for null, because no exception signals an unsupported scheme.
        return null;
    }
}
