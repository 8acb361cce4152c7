/*
 * Picks an IStoredDataProvider implementation from a URI scheme, returning null for a null URI or
 * for any scheme other than jdbc, http, file and tcp.
 */
package com.cydanex.dataflow.storeddata;

import com.cydanex.asio.IOService;
import com.cydanex.dataflow.storeddata.tcp.StoredDataProviderTCP;
import com.cydanex.dataflow.storeddata.url.StoredDataProviderUrl;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URI;

public class StoredDataProviderFactory
{
    /**
     * Loads the database provider by class name through the system class loader and its
     * no-argument constructor, so this class holds no compile-time reference to it; any failure to
     * load or build it gives null.
     */
    private static IStoredDataProvider createDatabaseProvider()
    {
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        try
        {
            return (IStoredDataProvider)loader
                    .loadClass("com.cydanex.dataflow.storeddata.database.StoredDataProviderDatabase")
                    .getConstructor()
                    .newInstance();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static IStoredDataProvider createFromUri(URI uri, IOService ioservice) throws MalformedURLException
    {
        if (uri == null)
            return null;
        String scheme = uri.getScheme();

        if ("jdbc".equals(scheme))
            return createDatabaseProvider();

        if ("http".equals(scheme))
            return new StoredDataProviderUrl(uri.toURL());

        if ("file".equals(scheme))
        {
            String path = uri.getPath();
            File f;
            // The leading slash is dropped, so file:/data/x becomes the relative path data/x,
            // which is resolved against the working directory when it is turned back into a URL.
            if (path.startsWith("/"))
                f = new File(path.substring(1));
            else
                f = new File(uri);
            return new StoredDataProviderUrl(f.toURI().toURL());
        }

        if ("tcp".equals(scheme))
            return new StoredDataProviderTCP(ioservice, new InetSocketAddress(uri.getHost(), uri.getPort()));

        return null;
    }
}
