package com.obrotia.api.callback;

/**
 * The Interface RequestTracker - tracks web requests with messages and events
 */
public interface RequestTracker {

   /**
    * Formats a message.
    *
    * @param type A type id to assign to the message
    * @param name name of the concept
    * @param value value associated with the name
    * @return the message string
    */
   public String formatMessage(int type, String name, String value);

   /**
    * Sets a numeric status on the tracker; its meaning is up to the implementation.
    */
   public void setStatus(int status);

   /**
    * Sets a free-text message on the tracker.
    */
   public void setMessage(String message);

   /**
    * Adds an event to the tracker.
    *
    * @param type   The event-type
    * @param name name of the concept to track
    * @param value value associated with the name
    */
   public void recordEvent(int type, String name, String value);

}
