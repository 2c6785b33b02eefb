/*
 * Declares a checked exception that may carry a detail message.
 */
package norritia.webclient;

public class ValidationException extends java.lang.Exception
{

  public ValidationException()
  {
    super();
  }

  /**
   * The text becomes what getMessage returns.
   */
  public ValidationException(String s)
  {
    super(s);
  }

}
