/*
 * Lets any thread record events without blocking by offering entries to one static unbounded
 * queue. A single EventDispatcher thread started by start() takes the entries in order and logs
 * each one. Only client events are passed on to SuClientEventTracker.trackEvent, and every other
 * type is only logged.
 */
package com.obrotia.android.app.util.tracking;

import com.obrotia.android.app.util.SuLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SuEventLog {
  private static final String logTag = SuEventLog.class.getSimpleName();
  
  /**
   * Set when this class loads, through the tracker's lazy getInstance.
   */
  private static SuClientEventTracker clientEventTracker = SuClientEventTracker.getInstance();

  private static final BlockingQueue<EventLogEntry> eventQueue = new LinkedBlockingQueue<SuEventLog.EventLogEntry>();
  private static final EventDispatcher dispatcher = new EventDispatcher();
  
  public static void start() {
    // The one dispatcher starts on the first call; a later Application in the same process
    // (a new test) finds it running. Until it starts, entries collect in the unbounded queue.
    if (dispatcher.getState() == Thread.State.NEW) {
      dispatcher.start();
    }
  }
  
  public static void logHandledException(Throwable e) {
    EventLogEntry logEntry = new EventLogEntry();
    logEntry.type = EventLogType.EventLogTypeHandledException;
    logEntry.throwable = e;
    
    // offer on this unbounded queue adds the entry without blocking the caller.
    eventQueue.offer(logEntry);
  }
  
  public static void logEvent(String category, String action, String label, int value) {
    EventLogEntry logEntry = new EventLogEntry();
    logEntry.type = EventLogType.EventLogTypeEvent;
    logEntry.category = category;
    logEntry.label = label;
    logEntry.action = action;
    logEntry.value = value;
    
    eventQueue.offer(logEntry);
  }
  
  public static void logClientEvent(String screen, String elementName) {
    EventLogEntry logEntry = new EventLogEntry();
    logEntry.type = EventLogType.EventLogTypeSuClientEvent;
    // The screen is stored in page and the element name in action; the dispatcher passes them back
    // to trackEvent in that order.
    logEntry.page = screen;
    logEntry.action = elementName;
    
    eventQueue.offer(logEntry);
  }
  
  private enum EventLogType {
    EventLogTypePageView,
    EventLogTypeEvent,
    EventLogTypeStumbleUrl,
    EventLogTypeHandledException,
    EventLogTypeSuClientEvent
  }
  
  private static class EventLogEntry {
    EventLogType type;
    String category;
    String action;
    String label;
    String url;
    String page;
    int value;
    Throwable throwable;
  }
  
  private static class EventDispatcher extends Thread {
    @Override
    public void run() {
      while (true) {
        try {
          // take blocks until an entry arrives.
          EventLogEntry entry = eventQueue.take();
            SuLog.logFormatted(logTag, "Event handled: "
                + "(type: %s. cat: %s, action: %s, label: %s, value: %s, page: %s, url: %s",
                entry.type + "", entry.category + "", entry.action + "", entry.label + "",
                entry.value + "", entry.page + "", entry.url + "");
          // Only client events leave this thread.
          switch (entry.type) {
          case EventLogTypeSuClientEvent:
            clientEventTracker.trackEvent(entry.page, entry.action);
            break;
          default:
            break;
          }
        } catch (InterruptedException e) {
          // An interrupt is printed and the loop keeps running, so the thread does not end.
          e.printStackTrace();
        }
      }
    }
  }
}
