package com.cydanex.client.data;

import com.cydanex.autolog.Logger;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Case-insensitive key/value store: every key is lower-cased on write and on lookup.
 */
public class ClientParameters
{
	private static final Logger logger = Logger.getLogger(ClientParameters.class);

	private HashMap<String,String> parameters = null;

	public ClientParameters(URL parameterfile)
	{
		readParametersFromFile(parameterfile);
	}
	/**
	 * Reads all key,value parameter pairs from a file. A value of a key can be redefined by
	 * repeating the key, in that case only the last value specified is valid.
	 * If a key is specified in the file with a minus ('-') as the first character of the key name
	 * then the key is removed. This is for restoring the default settings.
	 *
	 * Can be used to setup default parameters for the system and then parameters for other files
	 * can be supplied or existing parameters can be replaced.
	 * NB! Consistency with the default values must be watched since the code that uses the parameters
	 * might depend on them being set in a certain way.
	 *
	 * @param parameterfile The file to read the parameters from
	 */
	public void readParametersFromFile(URL parameterfile)
	{
		logger.debug("Reading parameters from "+parameterfile);
		// The map is created lazily, so later files add to the same map and resetParameters can
		// drop it.
		if (parameters==null) parameters = new HashMap<String,String>();
		int totalparam = 0;
		int params = 0;
		BufferedReader br = null;
		try
		{
			br = new BufferedReader(new InputStreamReader(parameterfile.openStream()));

			String readin;
			while ( (readin=br.readLine()) !=null)
			{
				String[] keyval = readin.split(":",2);
				if (keyval.length==2)
				{
					if (keyval[0].startsWith("-"))
					{
						String key2remove = keyval[0].substring(1);
						String removed = parameters.remove(key2remove.toLowerCase());
						// params counts net changes for the log only; totalparam counts every
						// line, including skipped ones.
						if (removed!=null) params--;
					}
					else
					{
						parameters.put(keyval[0].toLowerCase(), keyval[1]);
						params ++;
					}
				}
				totalparam++;
			}
		}
		catch (IOException ex)
		{
			logger.error("Cannot read parameter file " + ex.getMessage());
		}
		finally
		{
			logger.debug("Succesfully read "+totalparam+" - "+params+" parameters");
			// br is null when openStream failed; the resulting exception is swallowed here.
			try {br.close();} catch (Exception e){}
		}
	}

	public void SetupDefaultParameters(URL fromurl)
	{
		if (!isParameter("host"))
		{
			if (fromurl.getProtocol().startsWith("file"))
			{
				setParameter("host",fromurl.getProtocol()+":"+fromurl.getHost());
			}
			else
			{
				setParameter("host",fromurl.getProtocol()+"://"+fromurl.getAuthority());
			}
		}

		if (!isParameter("filebase"))
		{
			// Drops the last path segment, so "/a/b/c.txt" gives the filebase path "/a/b".
			String[] pathparts = fromurl.getPath().split("/");
			String pathstr = "";
			if (pathparts.length>1)
			{
				pathstr = pathparts[0];
			}
			for (int i=1;i<(pathparts.length-1);i++)
			{
				pathstr = pathstr+"/"+pathparts[i];
			}
			if (fromurl.getProtocol().startsWith("file"))
			{
				setParameter("filebase",fromurl.getProtocol()+":"+fromurl.getHost()+pathstr);
			}
			else
			{
				setParameter("filebase",fromurl.getProtocol()+"://"+fromurl.getAuthority()+pathstr);
			}
		}
	}

	public static URL GetURLPath(URL url)
	{
		String[] pathparts = url.getPath().split("/");
		String pathstr = "";
		if (pathparts.length>1)
		{
			pathstr = pathparts[0];
		}
		for (int i=1;i<(pathparts.length-1);i++)
		{
			pathstr = pathstr+"/"+pathparts[i];
		}
		try
		{
			if (url.getProtocol().startsWith("file"))
			{
				return new URL(url.getProtocol()+":"+url.getHost()+pathstr);
			}
			else
			{
				return new URL(url.getProtocol()+"://"+url.getAuthority()+pathstr);
			}
		}
		catch(MalformedURLException mex)
		{
			return null;
		}
	}

	/**
	 * Replaces the last path segment, e.g. "/a/b/c.txt" with "d.txt" gives "/a/b/d.txt".
	 */
	public static URL UpdateURLFileName(URL url, String newfilename)
	{
		String[] pathparts = url.getPath().split("/");
		String pathstr ="";
		if (pathparts.length==0)
			pathstr = "/"+newfilename;
		else
		{
			pathstr = pathparts[0];
			for (int i=1;i<(pathparts.length-1);i++)
			{
				pathstr = pathstr+"/"+pathparts[i];
			}
			pathstr = pathstr+"/"+newfilename;
		}
		try
		{
			if (url.getProtocol().startsWith("file"))
			{
				return new URL(url.getProtocol()+":"+url.getHost()+pathstr);
			}
			else
			{
				return new URL(url.getProtocol()+"://"+url.getAuthority()+pathstr);
			}
		}
		catch(MalformedURLException mex)
		{
			return null;
		}
	}

	/**
	 * Set the value of the parameter key. If the key already exists, the value is updated.
	 *
	 * @param param the name of the parameter
	 * @param value the value of the parameter
	 * @return If the parameter is not already present it is added and null is returned, otherwise
	 * the previous value is returned
	 */
	public String setParameter(String param, String value)
	{
		if (parameters==null) parameters = new HashMap<String,String>();
		logger.debug("Set parameter (key,value)=("+param+","+value+")");
		return parameters.put(param.toLowerCase(), value);
	}
	/**
	 * Is the specified paramater in the list of parameters
	 *
	 * @param param
	 * @return true if the parameter is present, otherwise false
	 */
	public boolean isParameter(String param)
	{
		return parameters.containsKey(param.toLowerCase());
	}
	/**
	 * Get the value of the specified parameter
	 *
	 * @param param
	 * @return the value of the specified parameter or null if the key is not in the list of keys
	 */
	public String getParameter(String param)
	{
		return parameters.get(param.toLowerCase());
	}
	/**
	 * Get the UUID of the specified parameter key.
	 * In case the value is not a valid UUID, a UUID is built from the character codes
	 * of the first characters of the value.
	 * 
	 * @param param Name of the key
	 * @return UUID of the specified key
	 */
	public UUID getParameterUUID(String param)
	{
	    // A missing key throws a NullPointerException here instead of falling back to a default.
	    String uuidstr = parameters.get(param.toLowerCase()).trim();
	    try
	    {
	        return UUID.fromString(uuidstr);
	    }
	    catch (IllegalArgumentException ex)
	    {
	    	long mostSigBits = 0;
	    	long leastSigBits =0;
	    	int i;
	    	// The first four characters are packed into mostSigBits, the next four into leastSigBits.
	    	for (i=0;i<uuidstr.length() && i<4;i++)
	    		mostSigBits = (mostSigBits<<8) + uuidstr.charAt(i);
	    	for (;i<uuidstr.length() && i<8;i++)
	    		leastSigBits = (leastSigBits<<8) + uuidstr.charAt(i);
	    	UUID retval = new UUID(mostSigBits, leastSigBits);
	    	logger.warn("Key: "+param+" is not a valid UUID, trying to recover");
	    	logger.warn("  value "+uuidstr+" becomes UUID="+retval.toString());
	    	return retval;
	    }
	}
	/**
	 * If the value string of the parameter key starts with http:// or file:// then it is assumed that it is
	 * already a proper URL, else the file base is prepended to the string and it is expected that 
	 * it is a proper URL.
	 *
	 * @param filename
	 * @return A proper URL to the value of the parameter
	 */
	public URL makeProperURL(String filename)
	{
		if (!filename.startsWith("http://") && !filename.startsWith("file://"))
		{
			if (isParameter("filebase"))
			{
				filename = getParameter("filebase")+"/"+filename;
			}
		}
		return nameToUrl(filename);
	}

	/**
	 * Get the value of the specified parameter key. The value of the parameter is assumed to
	 * be either a full URL to a file, or a partial URL which is to be appended to the standard host and filebase path.
	 *
	 * @param param Name of the parameter key
	 * @return The URL of the parameter value or null if no valid URL can be made from it
	 */
	public URL getParameterURL(String param)
	{
		String value = parameters.get(param.toLowerCase());
		return value==null ? null : makeProperURL(value.trim());
	}
	public float getParameterFloat(String param)
	{
		return getParameterFloat(param, 0.0f);
	}
	/**
	 * The typed getters return the default for a missing key, an empty value or a value that does
	 * not parse, and log an error only when parsing fails.
	 */
	public float getParameterFloat(String param, float defaultvalue)
	{
		String paramstr = parameters.get(param.toLowerCase());
		if (paramstr==null || paramstr.length()==0)
		{
			return defaultvalue;
		}
		try
		{
			return Float.parseFloat(paramstr.trim());
		}
		catch (NumberFormatException nfex)
		{
			logger.error("Cannot parse float parameter "+param+" - "+nfex.getMessage());
			return defaultvalue;
		}
	}
	public double getParameterDouble(String param)
	{
		return getParameterDouble(param, 0.0);
	}
	public double getParameterDouble(String param, double defaultvalue)
	{
		String paramstr = parameters.get(param.toLowerCase());
		if (paramstr==null || paramstr.length()==0)
		{
			return defaultvalue;
		}
		try
		{
			return Double.parseDouble(paramstr.trim());
		}
		catch (NumberFormatException nfex)
		{
			logger.error("Cannot parse double parameter "+param+" - "+nfex.getMessage());
			return defaultvalue;
		}
	}

	public int getParameterInt(String param)
	{
		return getParameterInt(param, 0);
	}
	public int getParameterInt(String param, int defaultvalue)
	{
		String paramstr = parameters.get(param.toLowerCase());
		if (paramstr==null || paramstr.length()==0)
		{
			return defaultvalue;
		}
		try
		{
			return Integer.parseInt(paramstr.trim());
		}
		catch (NumberFormatException nfex)
		{
			logger.error("Cannot parse integer parameter "+param+" - "+nfex.getMessage());
			return defaultvalue;
		}
	}

	public long getParameterLong(String param)
	{
		return getParameterLong(param, 0L);
	}
	public long getParameterLong(String param, long defaultvalue)
	{
		String paramstr = parameters.get(param.toLowerCase());
		if (paramstr==null || paramstr.length()==0)
		{
			return defaultvalue;
		}
		try
		{
			return Long.parseLong(paramstr.trim());
		}
		catch (NumberFormatException nfex)
		{
			logger.error("Cannot parse integer parameter "+param+" - "+nfex.getMessage());
			return defaultvalue;
		}
	}

	public boolean getParameterBoolean(String param)
	{
		return getParameterBoolean(param, false);
	}
	public boolean getParameterBoolean(String param, boolean defaultvalue)
	{
		String paramstr = parameters.get(param.toLowerCase());
		if (paramstr==null || paramstr.length()==0)
		{
			return defaultvalue;
		}
		try
		{
			// A boolean is read as an integer: 0 is false, any other number is true; text such as
			// "true" falls back to the default.
			if (0 == Integer.parseInt(paramstr.trim()))
			{
				return false;
			}
			return true;
		}
		catch (NumberFormatException nfex)
		{
			logger.error("Cannot parse boolean parameter "+param+" - "+nfex.getMessage());
			return defaultvalue;
		}
	}
	public <T extends Enum<T>> T getParameterEnum(Class<T> enumclass, String param)
	{
		// The default is the first declared constant of the enum.
		return getParameterEnum(enumclass, param, enumclass.getEnumConstants()[0]);
	}
	public <T extends Enum<T>> T getParameterEnum(Class<T> enumclass, String param, T defaultvalue)
	{
		String enumvalue = parameters.get(param.toLowerCase());
		if (enumvalue==null || enumvalue.length()==0)
		{
			return defaultvalue;
		}
		try
		{
			// The lookup is case-sensitive and the value is not trimmed.
			return Enum.valueOf(enumclass, enumvalue);
		}
		catch (IllegalArgumentException ex)
		{
			logger.error("Cannot parse enum parameter "+param+" - "+ex.getMessage());
			return defaultvalue;
		}
	}

	/**
	 * Get the datatime string of the parameter and returns the time (UTC) as the number of millisconds from 1970
	 *
	 * @param param
	 * @return the number of milliseconds from the 1970 (UTC)
	 */
	public long getParameterDateLong(String param)
	{
		if (parameters.containsKey(param.toLowerCase()))
		{
			try
			{
				SimpleDateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				iso8601.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date date = iso8601.parse(parameters.get(param.toLowerCase()));
				return date.getTime();
			}
			catch (ParseException ex)
			{
				logger.error("Cannot parse date parameter "+param+" - "+ex.getMessage());
				return -1L;
			}
		}
		else
		{
			return -1L;
		}
	}
	/**
	 * Get the URI of the specified key.
	 *
	 * @param param
	 * @return URI of the key. If value is "-" then null is returned.
	 */
	public URI getParameterURI(String param)
	{
		if (parameters.containsKey(param.toLowerCase()))
		{
			String val = parameters.get(param.toLowerCase());
			try
			{
				if ("-".equals(val))
				{
					return null;
				}
				if (val.indexOf(':')<0)
				{
					return getParameterURL(param).toURI();
				}
				else
				{
					if (val.startsWith("file:/"))
					{
						File f = new File(val.substring(6));
						return f.toURI();
					}
					else
					{
						return new URI(val);
					}
				}
			}
			catch (Exception ex)
			{
				logger.error("Cannot parse uri parameter "+param+" - "+ex.getMessage());
				return null;
			}
		}
		else
		{
			return null;
		}
	}
	/**
	 * Accepts "r,g,b", "r,g,b,a" or 6 or 8 hex digits, e.g. "FF8000" gives 255,128,0. A missing
	 * value gives black, while any other length gives null. Bad decimal parts or out-of-range
	 * values throw instead of falling back.
	 */
	public Color getParameterColor(String param)
	{
		String paramstr = parameters.get(param.toLowerCase());
		if (paramstr==null || paramstr.length()==0)
		{
			logger.error("Cannot parse color parameter "+param+" - empty string");
			return Color.BLACK;
		}
		else
		{
			paramstr = paramstr.trim();
			String redgreenblue[] = paramstr.split(",");
			if (redgreenblue.length==3 || redgreenblue.length==4)
			{
				int r = Integer.parseInt(redgreenblue[0]);
				int g = Integer.parseInt(redgreenblue[1]);
				int b = Integer.parseInt(redgreenblue[2]);
				if (redgreenblue.length==3)
					return new Color(r,g,b);
				else
				{
					int a = Integer.parseInt(redgreenblue[3]);
					return new Color(r,g,b,a);
				}
			}
			else if (paramstr.length()==6 || paramstr.length()==8)
			{
				// Hexadecimal value
				int r = 0, g = 0, b=0, a=0;
				r += hexDigitValue(paramstr.charAt(0));
				r = r<<4;
				r += hexDigitValue(paramstr.charAt(1));
				g += hexDigitValue(paramstr.charAt(2));
				g = g<<4;
				g += hexDigitValue(paramstr.charAt(3));
				b += hexDigitValue(paramstr.charAt(4));
				b = b<<4;
				b += hexDigitValue(paramstr.charAt(5));
				if (paramstr.length()==6)
					return new Color(r,g,b);
				a += hexDigitValue(paramstr.charAt(6));
				a = a<<4;
				a += hexDigitValue(paramstr.charAt(7));
				return new Color(r,g,b,a);
			}
			else
			{
				return null;
			}
		}
	}
	
	/**
	 * Characters other than hex digits count as 0 and are not reported.
	 */
	private static int hexDigitValue(char hexdigit)
	{
		switch (hexdigit)
		{
		case '0':
			return 0;
		case '1':
			return 1;
		case '2':
			return 2;
		case '3':
			return 3;
		case '4':
			return 4;
		case '5':
			return 5;
		case '6':
			return 6;
		case '7':
			return 7;
		case '8':
			return 8;
		case '9':
			return 9;
		case 'A':
			return 10;
		case 'B':
			return 11;
		case 'C':
			return 12;
		case 'D':
			return 13;
		case 'E':
			return 14;
		case 'F':
			return 15;
		case 'a':
			return 10;
		case 'b':
			return 11;
		case 'c':
			return 12;
		case 'd':
			return 13;
		case 'e':
			return 14;
		case 'f':
			return 15;
		default:
			return 0;
		}
	}
	public void resetParameters()
	{
		parameters = null;
	}

	/**
	 * A plain name is first tried as a local file that exists; otherwise it must already be a
	 * valid URL or null is returned.
	 */
	public static URL nameToUrl(String filename)
	{
		if (filename==null) return null;
		try
		{
	    	URL retval;
			if (filename.startsWith("http://") || filename.startsWith("file://"))
					retval = new URL(filename);
	        else
	        {
	        	File file = new File(filename);
	            if (file.exists())
	            {
	                retval = file.toURI().toURL();
	            }
	            else
	                retval  = new URL(filename);
	        }
	        return retval;
		}
    	catch (MalformedURLException ex)
    	{
    		logger.error("Parameter URL invalid : "+filename+"\nFile most likely not found\n"+ex.getMessage());
    		return null;
    	}
	}	

	
	/**
	 * Entries of cparams override existing keys of the same name.
	 */
	public void Add(ClientParameters cparams)
	{
		for (Map.Entry<String, String>entry : cparams.parameters.entrySet())
		{
			setParameter(entry.getKey(), entry.getValue());
		}
	}
}
