/*
 * Listener with a single newConfigs callback, taking no arguments and returning nothing.
 */
package com.cydanex.client.data;

public interface IConfigHandler
{
  public void newConfigs();
}
