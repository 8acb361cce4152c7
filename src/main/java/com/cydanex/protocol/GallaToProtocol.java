/*
 * Builds and splits record ids. A major code fills the top byte and a type fills the low 16 bits;
 * neither getter examines bits 16 to 23.
 */
package com.cydanex.protocol;

public class GallaToProtocol {
	
	public static class Major {
		/**
		 * Each major value is a small number shifted into the top byte; for example Ack is 7 << 24
		 * = 0x07000000.
		 */
		public static final int SignIn = (1 << 24);
		public static final int Shutdown = (2 << 24);
		public static final int HandleAlias = (3 << 24);
		public static final int UTCTime = (6 << 24);
		public static final int Ack = (7 << 24);

		public static final int EventRaceWithData = (16 << 24);
		public static final int EventWithData = (17 << 24);
		public static final int HandleWithData = (18 << 24);

		public static final int StoredDataProviderTCP = (32 << 24);
		public static final int LiveDataTCP = (33 << 24);

		public static final int Lommy = (48 << 24);

		public static final int Handler = (49 << 24);
	}
	
	public static class Type {
		/**
		 * Equals 0xFFFF, the low 16 bits.
		 */
		public final static int Mask = (1 << 16) - 1;
	}
	
	public static int getMajor(int header) {
		// Masking rather than shifting keeps the major comparable directly with the Major
		// constants.
		return header & 0xFF000000;
	}
	
	public static int getType(int header) {
		return header & Type.Mask;
	}
	
	public static int getMajor(RecordInfo header) {
		return getMajor(header.getID());
	}
	
	public static int getType(RecordInfo header) {
		return getType(header.getID());
	}
	
}
