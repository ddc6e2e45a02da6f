/*
 * Checked exception whose public code, message and subCode fields carry the error. The Throwable
 * message is never set, so getMessage() returns null.
 */
package com.obrotia.api.exceptions;

public class SuException extends Exception
{
   public int subCode = 0;
   public int code = 0;
   public String message = "";

   public SuException()
   {
   }

   public SuException(int code, String message)
   {
      super();
      this.code = code;
      this.message = message;
   }

   public SuException(int code, String message, int subCode)
   {
      super();
      this.code = code;
      this.message = message;
      this.subCode = subCode;
   }

}
