/*
 * Reports facts about the running process: a random identifier made once at class load, the host
 * name, and revision text read from the manifest of the jar holding a given class.
 */
package com.cydanex.utils;

import java.net.InetAddress;
import java.net.URL;
import java.util.UUID;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class SystemUtils {
    public static final UUID globalUUID = UUID.randomUUID();
    
    public static String getHostName() {
        String hostName;
        try {
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (Exception ex) {
            // A failed lookup gives unknown instead of an exception.
            hostName = "unknown";
        }
        
        return hostName;
    }
        
    public static String getRevisionInfo(Class classType) {
        String repRev;
        String commitRev;
        String commitDate;
        repRev = commitRev = commitDate = null;
        
        String classPath = classType.getSimpleName() + ".class";
        String pathToClass = classType.getResource(classPath).toString();
        if (pathToClass.startsWith("jar")) {
            // A class inside a jar resolves to a jar URL with a ! after the jar location. Keeping
            // the text up to that ! and appending the manifest path addresses the manifest in the
            // same jar.
            String pathToManifest = pathToClass.substring(0, pathToClass.lastIndexOf("!") + 1) + "/META-INF/MANIFEST.MF";        
            try {
                Manifest manifest = new Manifest(new URL(pathToManifest).openStream());
                Attributes attr = manifest.getMainAttributes();
                repRev       = attr.getValue("RepRev");
                commitRev    = attr.getValue("CommitRev");
                commitDate   = attr.getValue("CommitDate");
            } catch (Exception ex) {
            }
        }
        
        // Missing attributes, classes outside a jar and swallowed read errors all become ?, so the
        // result keeps the shape rep / commit @ date.
        if (repRev == null)
            repRev = "?";
        
        if (commitRev == null)
            commitRev = "?";

        if (commitDate == null)
            commitDate = "?";
        
        return repRev + " / " + commitRev + " @ " + commitDate;
    }
}
