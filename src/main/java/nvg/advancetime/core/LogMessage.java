/*
 * Prints fixed-format progress lines to standard output for each stage of class transformation,
 * all with the same transformer prefix; the methods keep no state and can be called in any order.
 */
package nvg.advancetime.core;

public class LogMessage
{
	public static void AttemptToModify(String nameClass)
	{
		System.out.println("[AdvanceTime Transformer] Attempting to modify '" + nameClass + "'");
	}
	
	public static void MethodFound(String nameMethod)
	{
		System.out.println(String.format("[AdvanceTime Transformer] Method found '%s'", nameMethod));
	}
	
	public static void CreateByteCode(String nameClass)
	{
		System.out.println("[AdvanceTime Transformer] Creating byte code for '" + nameClass + "'");
	}
	
	public static void UsingOriginalByteCode(String nameClass)
	{
		System.out.println("[AdvanceTime Transformer] Using original byte code for '" + nameClass + "'");
	}
	
	public static void Exception(Exception e)
	{
		// Only the exception's message is printed, not its type or stack trace, so an exception
		// with no message prints as null.
		System.out.println(String.format("[AdvanceTime Transformer] Exception: %s", e.getMessage()));
	}
	
	public static void TransformComplete(String nameClass)
	{
		System.out.println(String.format("[AdvanceTime Transformer] Transformation Complete '%s'", nameClass));
	}
	
	public static void TransformFailed(String nameClass)
	{
		System.out.println(String.format("[AdvanceTime Transformer] Transformation Failed '%s'", nameClass));
	}
	
	public static void TransformingMethod(String nameMethod)
	{
		System.out.println(String.format("[AdvanceTime Transformer] Transforming method '%s'", nameMethod));
	}
}
