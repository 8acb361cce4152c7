/*
 * Empty class with no fields or methods, so it holds no data.
 */
package com.cydanex.client.data;

public class TeamGroup
{
}
