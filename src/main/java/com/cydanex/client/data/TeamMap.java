/*
 * Builds a map of teams keyed by UUID from client parameters, probing numbered team entries under
 * a group prefix and reading each one that exists.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;

import java.util.HashMap;
import java.util.UUID;

public class TeamMap extends HashMap<UUID, Team> {
	private static final Logger log = Logger.getLogger(TeamMap.class);
	
	public void readParams(ClientParameters params, String groupName, CompetitorMap compMap) {
		log.debug("TeamMap reading: " + groupName);
		// Teams are numbered from 1
		for (int i = 1; i < 1000; i++) {
			// Indices 1 to 999 are each probed, so a gap in the numbering does not stop the scan.
			if (params.isParameter(groupName + "Team"+(i)+"UUID")) {
				Team t = new Team();
				t.readParams(params, groupName+ "team"+ i, compMap);
				// A team whose UUID is already a key replaces the earlier entry.
				this.put(t.getUUID(), t);
			}
		}
	}
}
