/*
 * Defines the numeric type codes for data records, groups them into lists for event scope and race
 * scope, and classifies a code by its category nibble. Each record class returns one of these
 * codes from id(). The is*Type tests rely on each code keeping its category in bits 4 to 7.
 */
package com.cydanex.dataflow.data;

public class DataTypes {
	public static final long protocolStoredDataProviderTCP = 1;

	// The high nibble gives the category:
	// 0x10 sequence/time, 0x20 latest, 0x30 online

	public static final int SequenceTimeBytes = 0x11;
	public static final int CompetitorPositionRaw = 0x12;
	public static final int CompetitorPositionSnapped = 0x13;
	public static final int ControlPointPosition = 0x14;
	public static final int SequenceMessage = 0x15;
	public static final int CompetitorPositionOffset = 0x16;

	public static final int LatestBytes = 0x21;
	public static final int MarksPassed = 0x22;
	public static final int Route = 0x23;
	public static final int StartStopTimes = 0x24;
	public static final int LatestMessage = 0x25;

	public static final int OnlineBytes = 0x31;
	public static final int OnlineMessage = 0x32;

	/**
	 * These arrays list which latest and sequence types apply at event scope and at race scope;
	 * StartStopTimes, LatestMessage and SequenceMessage appear at both scopes.
	 */
	public static final int[] eventLatestTypes = {
		DataTypes.StartStopTimes,
		DataTypes.LatestMessage
	};

	public static final int[] eventSequenceTypes = {
		DataTypes.ControlPointPosition,
		DataTypes.SequenceMessage
	};

	public static final int[] raceLatestTypes = {
		DataTypes.StartStopTimes,
		DataTypes.MarksPassed,
		DataTypes.Route,
		DataTypes.LatestMessage
	};

	public static final int[] raceSequenceTypes = {
		DataTypes.CompetitorPositionRaw,
		DataTypes.CompetitorPositionSnapped,
		DataTypes.SequenceMessage
	};

	public static String dataTypeToString(int type) {
		switch(type) {
		case DataTypes.CompetitorPositionRaw:
			return "CompetitorPositionRaw";

		case DataTypes.CompetitorPositionSnapped:
			return "CompetitorPositionSnapped";

		case DataTypes.SequenceMessage:
			return "SequenceMessage";

		case DataTypes.SequenceTimeBytes:
			return "SequenceTimeBytes";

		case DataTypes.LatestBytes:
			return "LatestBytes";

		case DataTypes.MarksPassed:
			return "MarksPassed";

		case DataTypes.Route:
			return "Route";

		case DataTypes.StartStopTimes:
			return "StartStopTimes";

		case DataTypes.OnlineMessage:
			return "OnlineMessage";

		case DataTypes.LatestMessage:
			return "LatestMessage";

		case DataTypes.ControlPointPosition:
			return "ControlPointPosition";

		default: {
			// A code with no matching case prints in hex, so 0x40 becomes Unknown (40).
			StringBuilder sb =
					new StringBuilder("Unknown (");
			sb.append(Integer.toHexString(type));
			sb.append(')');

			return sb.toString();
		}
		}
	}

	public static boolean isSequenceTimeType(int type) {
		// The mask keeps only bits 4 to 7: 0x15 & 0xf0 is 0x10, so SequenceMessage counts as a
		// sequence/time type, and bits above 7 drop out of the test.
		return (type & 0xf0) == 0x10;
	}

	public static boolean isLatestType(int type) {
		return (type & 0xf0) == 0x20;
	}

	public static boolean isOnlineType(int type) {
		return (type & 0xf0) == 0x30;
	}
}
