/*
 * Parses the dumper's parameters, builds the list of type descriptors to dump, and passes it to
 * StoredDataDumper.start with the source URI, the dump file, the per-request limit and the
 * restrictor choice. When the types parameter is set it takes precedence over event and race. With
 * neither types nor event set, main logs an error and stops. Any exception from parsing the types
 * or from starting the dumper is logged by its message alone.
 */
package com.cydanex.dataflow.storeddata.stream;

import com.cydanex.autolog.Configurator;
import com.cydanex.autolog.Level;
import com.cydanex.autolog.Logger;
import com.cydanex.autolog.PrintStreamLogger;
import com.cydanex.dataflow.data.DataTypes;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.protocol.GallaToDefaults;
import com.cydanex.utils.programparameters.ChoiceParameter;
import com.cydanex.utils.programparameters.IntParameter;
import com.cydanex.utils.programparameters.StringParameter;
import com.cydanex.utils.programparameters.UUIDParameter;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Runs the dumper: writes the stored data of an event and race, or of the given types, to a block
 * file.
 */
public class Main {

	public static final Logger logger;

	static {
		// Logging goes to standard out at DEBUG level; the logger is created only after this.
		Configurator.init(Level.DEBUG, PrintStreamLogger.STDOUT);
		logger = Logger.getLogger(Main.class);
	}

	/**
	 * Adds one descriptor per type code, all sharing the same event and race; main passes a null
	 * race for the event's own types.
	 */
	private static void add(List<TypeDescriptor> eligible, UUID event, UUID race, int[] types) {
		for (int type : types)
			eligible.add(new TypeDescriptor(event, race, type));
	}

	public static void main(String[] args) {
		StringParameter source = new StringParameter("source", "stored data: tcp://host:port of a stored data server, file:/<block file> (relative to the working directory) or http://<block file>", false, true);
		StringParameter dump = new StringParameter("dump", "block file to write", false, true);
		UUIDParameter event = new UUIDParameter("event", "event whose types are dumped", false);
		UUIDParameter race = new UUIDParameter("race", "race of the event whose types are dumped too", false);
		StringParameter types = new StringParameter("types", "types to dump instead, as event[,race]|hex type, separated by ';'", false, false);
		IntParameter limit = new IntParameter("limit", "most sequence records per request", 1, Integer.MAX_VALUE, 1024);
		ChoiceParameter restrictor = new ChoiceParameter("restrictor", "bound the event's sequence types by the race's start and stop times", "off", "on");
		if (!GallaToDefaults.parseParameters(args, source, dump, event, race, types, limit, restrictor))
			return;

		List<TypeDescriptor> eligible = new ArrayList<TypeDescriptor>();
		try {
			if (types.isSet())
				for (String type : types.getString().split(";")) {
					// Each entry is trimmed, then split at the event/type separator, which is
					// given a backslash prefix for the regex split; the part after it is the type
					// in hex, so "1f" parses to 31.
					String[] eventType = type.trim().split("\\" + GallaToDefaults.event_type_seperator);
					// The event part may carry a race after the event/race separator; without one,
					// the descriptor gets a null race.
					String[] eventRace = eventType[0].split(GallaToDefaults.event_race_seperator);
					// split drops trailing empty entries, but a malformed entry throws here, and
					// the catch below ends main before any dump starts.
					eligible.add(new TypeDescriptor(UUID.fromString(eventRace[0]), eventRace.length > 1 ? UUID.fromString(eventRace[1]) : null,
							Integer.parseInt(eventType[1], 16)));
				}
			else if (event.isSet()) {
				add(eligible, event.getUUID(), null, DataTypes.eventLatestTypes);
				add(eligible, event.getUUID(), null, DataTypes.eventSequenceTypes);
				// Race types are added only together with an event, after the event's own types.
				if (race.isSet()) {
					add(eligible, event.getUUID(), race.getUUID(), DataTypes.raceLatestTypes);
					add(eligible, event.getUUID(), race.getUUID(), DataTypes.raceSequenceTypes);
				}
			} else {
				logger.error("Give event (and race) or types");
				return;
			}
			// Choice 1, the second listed value "on", turns the restrictor on.
			StoredDataDumper.start(new URI(source.getString()), dump.getString(), eligible, limit.getInt(), restrictor.getChoice() == 1);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

}
