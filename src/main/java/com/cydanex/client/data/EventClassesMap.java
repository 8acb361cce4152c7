/*
 * Builds class entries from numbered parameters, keyed by class UUID and kept in insertion order.
 */
package com.cydanex.client.data;

import java.util.LinkedHashMap;
import java.util.UUID;

public class EventClassesMap extends LinkedHashMap<UUID, EventClass> {

	public void readParams(ClientParameters params, String prefix) {
		// Every index from 0 to 999 is checked, so a gap in the numbering is skipped rather than
		// ending the scan.
		for (int i = 0; i < 1000; i++) {
			if (params.isParameter(prefix + "Class" + i + "UUID")) {
				UUID classId = params.getParameterUUID(prefix + "Class" + i + "UUID");
				if (params.isParameter(prefix + "Class" + i + "Name")) {
					String className = params.getParameter(prefix + "Class" + i + "Name");
					EventClass eventClass = get(classId);
					// A class is added only when both its UUID and its Name parameter exist. A
					// class already in the map keeps its existing name.
					if (eventClass == null) {
						eventClass = new EventClass(className, classId);
						put(classId, eventClass);
					}
				}
			}
		}		
	}

}
