package com.cydanex.utils.programparameters;

import com.cydanex.utils.StringUtils;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ProgramParameters
{
	private final List<String> keys;
	private final Map<String, Parameter> parameters;
	private final String helpArgument;

	public ProgramParameters (String helpArgument, Parameter ... parameters)
	{
		// keys keeps declaration order for settings and usage output; the map gives lookup by key.
		keys = new LinkedList<> ();
		this.parameters = new HashMap<> ();
		this.helpArgument = helpArgument;
		for (Parameter parameter : parameters) {
			keys.add (parameter.getKey ());
			// A duplicate key replaces the earlier parameter in the map but stays twice in keys.
			this.parameters.put (parameter.getKey (), parameter);
		}
	}

	// Analyse program arguments, return error string or null if all is well
	public String parse (String[] args)
	{
		// First parse the key=value arguments
		int indexOf;
		for (String arg : args) {
			// Returning helpArgument itself lets the caller tell a help request apart from an
			// error.
			if (arg.equals (helpArgument))
				return helpArgument;
			// The value is split at the first '=', so "a=b=c" gives key "a" and value "b=c"; an
			// empty key is rejected.
			if ((indexOf = arg.indexOf ('=')) <= 0)
				return "Argument must have form key=value: " + arg;
			String key   = arg.substring (0,        indexOf);
			String value = arg.substring (indexOf + 1);
			// Retrieve option for key
			Parameter parameter = parameters.get (key);
			if (parameter == null)
				return "Unknown option: " + key;
			// Parse value; return error if present
			String error = parameter.parse (value);
			if (error != null)
				return "Error for option '" + key + "': " + error;
		}

		// Check that all required options are set
		int missingCount = 0;
		String errMsg = new String();
		// HashMap iteration order is unspecified, so missing keys may be listed in any order.
		for (Parameter parameter : parameters.values()) {
			if (parameter.isRequired() && !parameter.isSet()) {
				if (missingCount != 0)
					errMsg += ",";
				errMsg += parameter.getKey();
				missingCount++;
			}
		}
		return missingCount != 0 ? "Required option" + (missingCount == 1 ? ": " : "s: ") + errMsg : null;
	}

	// Get a list of <key>=<value> strings of input arguments
	public List<String> getSettings ()
	{
		List<String> list = new ArrayList<> (keys.size ());
		for (String key : keys)
			list.add (parameters.get (key).toString ());
		return list;
	}

	private static List<String> wrapText (String lines, int width, String indentation)
	{
		List<String> strings = new LinkedList<> ();
		while (lines.length () > width) {
			int index;
			// Searches back from column width for a space to break at; with none, index reaches the
			// start of the text after any indentation and the line is cut after its first character.
			for (index = width; index > (strings.isEmpty () ? 0 : indentation.length ()) && lines.charAt (index) != ' '; index--);
			strings.add (StringUtils.tailTrim (lines.substring (0, index + 1)).replace ('~', ' '));
			// Continuation lines get the indentation prefix so help text lines up under the first
			// line.
			lines = indentation + lines.substring (index + 1);
		}
		strings.add (StringUtils.tailTrim (lines).replace ('~', ' '));
		return strings;
	}

	private static void printLines (PrintStream stream, List<String> lines)
	{
		for (String line : lines)
			stream.println (line);
	}

	public void showUsage (PrintStream stream, int usageWidth, String argumentPrefix, int keyWidth, String helpPrefix)
	{
		for (String key : keys) {
			Parameter parameter = parameters.get (key);
			printLines (stream, wrapText (argumentPrefix + StringUtils.rightPad (parameter.getKey (), keyWidth) + parameter.getHelp (), usageWidth, helpPrefix));
		}
	}

	public void showUsage (PrintStream stream, int usageWidth)
	{
		int maxKeyLength = 0;
		for (Parameter parameter : parameters.values()) {
			int length = parameter.getKey().length();
			if (length > maxKeyLength)
				maxKeyLength = length;
		}
		// The key column is the longest key plus two spaces; the continuation indent of
		// maxKeyLength+4 adds the two-space argument prefix.
		showUsage (stream, usageWidth, "  ", maxKeyLength + 2, StringUtils.spaces (maxKeyLength + 4));
	}
}
