/*
 * Writes an indented text summary of an event through a caller-supplied line sink. The event name
 * comes first, then races, competitors, competitor classes, control points and routes, each as a
 * count header followed by one line per item.
 */
package com.gallato.clientmodule.setup;

import com.gallato.clientmodule.Competitor;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.details.IdBaseNamed;

import java.util.Collection;

public class Info {

	public interface LineWriter {
		void println(String line);
	}

	private static void printSection(String sectionName, Collection<? extends IdBaseNamed> items, LineWriter wr) {
		// Header lines get two spaces, e.g. "  Routes: 3", and each item four, so nesting shows in
		// plain text.
		wr.println("  " + sectionName + ": " + items.size());
		for (IdBaseNamed item : items)
			wr.println("    " + item.getName());
	}

	private static void printCompetitors(Collection<Competitor> competitors, LineWriter wr) {
		wr.println("  Competitors: " + competitors.size());
		for (Competitor comp : competitors)
			wr.println("    " + comp.getName() + " (" + comp.getShortName() + ", " + comp.getNationality() + ")");
	}

	public static void showEventInfo(Event event, LineWriter wr) {
		wr.println("Event name: " + event.getName());
		printSection("Races", event.getRaceList(), wr);
		printCompetitors(event.getCompetitorList(), wr);
		printSection("Competitor classes", event.getCompetitorClassList(), wr);
		printSection("Control points", event.getControlPointList(), wr);
		printSection("Routes", event.getRouteList(), wr);
	}

}
