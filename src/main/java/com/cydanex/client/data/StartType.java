/*
 * Lists the two start modes: one mass start, or individual starts.
 */
package com.cydanex.client.data;

public enum StartType
{
	Mass,
	Individual
}
