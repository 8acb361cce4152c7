package com.cydanex.data.grib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cydanex.utils.TimeUtils;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;

public class GribReaderTest {

	private static GeoDataTimeSlices slices(Main main, String name) throws Exception {
		// The slices are private fields of Main, so they are read by reflection.
		Field field = Main.class.getDeclaredField(name);
		field.setAccessible(true);
		return (GeoDataTimeSlices)field.get(main);
	}

	/**
	 * data/grib/sample.grb: 4 x 3 points from 10.0 E, 60.5 N every 0.5 degree, point k = row * 4 +
	 * column; at 12Z pressure 101000 + 10k, wind U 4 + k, wind V k - 6, at 18Z 100800 + 10k, 8 + k,
	 * k - 2. The point 10.5 E, 60.0 N is k = 5.
	 */
	@Test(timeout = 10000)
	public void sampleFileIsSortedByParameterAndInterpolatedInTime() throws Exception {
		Main main = new Main();
		GribReader.get(new File("data/grib/sample.grb").toURI().toURL(), main);
		long t12 = TimeUtils.getUTCDateLong(2024, 6, 1, 12, 0, 0);
		long hour = 60 * 60 * 1000L;
		String[] names = { "pressureSlices", "windUSlices", "windVSlices" };
		// At k = 5, pressure is 101050 at 12Z and 100850 at 18Z. It is interpolated linearly in
		// time, so +3h gives 100950. Likewise U 9/11/13 and V -1/1/3.
		float[][] expected = { { 101050, 100950, 100850 }, { 9, 11, 13 }, { -1, 1, 3 } };
		for (int i = 0; i < names.length; i++) {
			GeoDataTimeSlices slices = slices(main, names[i]);
			for (int h = 0; h <= 2; h++)
				assertEquals(names[i] + " +" + 3 * h + "h", expected[i][h], slices.getDataAt(t12 + 3 * h * hour).getData(10.5, 60.0), 0);
			// 20 min before the first slice gives the first slice, but 7 h after 12Z, past the 18Z
			// slice, gives null.
			assertEquals(t12, slices.getDataAt(t12 - 20 * 60 * 1000L).getTime());
			assertNull(slices.getDataAt(t12 + 7 * hour));
		}
	}

}
