/*
 * Implemented by objects that can read and write their own configuration.
 */
package com.cydanex.client.data;

public interface IConfigurable
{
  public void readConfigs();
  public void writeConfigs();
}
