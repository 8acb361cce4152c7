/*
 * Callback receiving newly arrived messages as a single string.
 */
package com.cydanex.client.data;

public interface IMessageHandler
{
  public void newMessages(String newMessages);
}
