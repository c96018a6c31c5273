/*
 * Checked data transport exception whose three constructors pass an existing exception, a message
 * enum with arguments, or a cause plus message enum straight to DataTransportException.
 */
package com.valmeto.pcsf.datatransport;

import com.valmeto.core.exception.InfaException;
import com.valmeto.messages.InfaMessageEnum;

public class DTFAuthenticatorNotAvailableException extends DataTransportException
{
  public DTFAuthenticatorNotAvailableException(InfaException exception)
  {
    super(exception);
  }

  public DTFAuthenticatorNotAvailableException(InfaMessageEnum msgEnum, Object... arguments)
  {
    super(msgEnum, arguments);
  }

  public DTFAuthenticatorNotAvailableException(Throwable cause, InfaMessageEnum msgEnum, Object... arguments)
  {
    super(cause, msgEnum, arguments);
  }
}
