/*
 * Checks ClientParameters read from a temporary UTF-8 file of key:value lines: ids that are not
 * UUIDs still map to distinct UUIDs, and relative URL values resolve against the parameter file's
 * own URL.
 */
package com.cydanex.client.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

public class ClientParametersTest {

	private static ClientParameters read(String text) throws Exception {
		File file = File.createTempFile("params", ".txt");
		// The file is only needed while the constructor reads it, so it is removed when the JVM
		// exits.
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return new ClientParameters(file.toURI().toURL());
	}

	@Test
	public void idsThatAreNoUuidsStayApart() throws Exception {
		ClientParameters params = read("Comp1UUID:boat1\nComp2UUID:boat2\n");
		// Neither "boat1" nor "boat2" parses as a UUID, yet the two must not collapse into the
		// same value.
		assertNotEquals(params.getParameterUUID("Comp1UUID"), params.getParameterUUID("Comp2UUID"));
	}

	@Test
	public void relativeUrlsKeepTheParameterFilesServer() throws Exception {
		ClientParameters params = read("Logo:logo.png\n");
		params.SetupDefaultParameters(new URL("http://127.0.0.1:8080/race/params.txt"));
		// "logo.png" replaces the last path segment "params.txt", so the host, the port and /race/
		// are kept.
		assertEquals("http://127.0.0.1:8080/race/logo.png", params.getParameterURL("Logo").toString());
		assertNull(params.getParameterURL("Missing"));
		// When the path ends in "/", there is no file name to replace and the name is appended.
		assertEquals("http://127.0.0.1:8080/logo.png", ClientParameters.UpdateURLFileName(new URL("http://127.0.0.1:8080/"), "logo.png").toString());
	}
}
