/*
 * Holds a team's UUID, name, type and member competitors, read from client parameters whose keys
 * share one prefix. readParams resolves each listed competitor UUID through a CompetitorMap,
 * appends the competitor to the member list and links the competitor back to this team.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.swing.ImageIcon;

public class Team
{
	private static final Logger logger = Logger.getLogger(Team.class);

	private UUID uuid;
	private String name = "";
	protected String nameShort = "";
	protected String type = "";

	//this iterator is guaranteed to run through in the order of insertion
	private List<Competitor> competitors = new LinkedList<Competitor>();
	
	protected ImageIcon teamImage = null;
	protected ImageIcon teamIcon = null;

	public List<Competitor> getTeamCompetitors()
	{
		// Returns the list itself, so changes made by callers change the team.
		return competitors;
	}
	
	public void readParams(ClientParameters params, String teamSTR, CompetitorMap compMap)
	{
		logger.debug("Team reading: " + teamSTR);
		
		uuid = params.getParameterUUID(teamSTR + "UUID");
		
		// Name and type keep their current values, initially empty strings, when their keys are
		// absent.
		if (params.isParameter(teamSTR + "name"))
			name =  params.getParameter(teamSTR + "name");

		if (params.isParameter(teamSTR + "type"))
			type =  params.getParameter(teamSTR + "type");		
		
		Competitor comp;
		// Every index from 0 to 999 is probed, so gaps in numbering are allowed; a UUID not found
		// in the map is skipped, and each call appends without clearing earlier members.
		for (int i=0 ; i<1000 ; ++i)
		{
			if (params.isParameter(teamSTR + "comp" + i + "uuid"))
			{
				if ((comp=compMap.get(params.getParameterUUID(teamSTR + "comp" + i + "uuid"))) != null)
				{
					competitors.add(comp);
					comp.setTeam(this);
					logger.debug("Team competitor added: " + teamSTR + " " + comp.getUUID());
				}
			}
		}
	}
	
	public UUID getUUID() 
	{
		return uuid;
	}
	
	public void setUUID(UUID uuid)
	{
		this.uuid = uuid;
	}
	
	public String getType()
	{
		return type;
	}

	public String getName() 
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
