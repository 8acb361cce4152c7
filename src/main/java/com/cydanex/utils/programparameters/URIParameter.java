/*
 * Option holding a URI built by StringUtils.uriFromString; hasValue records whether a value was
 * given, because an allowed empty option stores a null URI.
 */
package com.cydanex.utils.programparameters;

import com.cydanex.utils.StringUtils;

import java.net.URI;
import java.net.URISyntaxException;

public class URIParameter extends Parameter
{
	private URI uri        = null;
	private boolean allowEmptyUri = false;
	private boolean hasValue = false;

	/**
	 * This constructor leaves allowEmptyUri false, so empty input is refused.
	 */
	public URIParameter (String key, String help, boolean required)
	{
		super (key, help, required);
	}

	public URIParameter (String key, String help, URI defaulURI, boolean allowEmptyUri)
	{
		super (key, help + " (default:~" + defaulURI + ")", false);
		uri = defaulURI;
		this.allowEmptyUri = allowEmptyUri;
		hasValue = true;
	}

	public URIParameter (String key, String help, URI defaulURI)
	{
		this (key, help, defaulURI, false);
	}

	public URI getURI ()
	{
		return uri;
	}

	@Override
	public boolean isSet ()
	{
		return hasValue;
	}

	@Override
	public String parse (String option)
	{
		// The else pairs with the outer if, so an empty option either clears uri when that is
		// allowed or returns an error.
		if (!option.isEmpty())
			try {
				uri = StringUtils.uriFromString (option);
			} catch (URISyntaxException exception) {
				// The reason from URISyntaxException becomes the error message.
				return exception.getReason ();
			} else if (allowEmptyUri)
				uri = null;
		else
			return "Empty URI not allowed";
		hasValue = true;
		return null;
	}

	@Override
	public String valueAsString ()
	{
		return uri == null ? "not set" : uri.toString();
	}
}
