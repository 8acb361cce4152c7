package com.cydanex.client.data;

import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ClientParametersTest {

	@Test
	public void idsThatAreNoUuidsStayApart() throws Exception {
		File file = File.createTempFile("params", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), "Comp1UUID:boat1\nComp2UUID:boat2\n".getBytes("UTF-8"));
		ClientParameters params = new ClientParameters(file.toURI().toURL());
		assertNotEquals(params.getParameterUUID("Comp1UUID"), params.getParameterUUID("Comp2UUID"));
	}
}
