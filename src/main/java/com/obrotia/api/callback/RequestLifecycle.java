package com.obrotia.api.callback;

/**
 * The Interface RequestLifecycle - callbacks for the start and the end of a web request.
 */
public interface RequestLifecycle
{
   /**
    * Called when a web request starts.
    */
   public void onStart();

   /**
    * Called when a web request finishes.
    */
   public void onFinish();
}
