/*
 * Checks for null and throws NullPointerException with the helper's own frames cut from the stack
 * trace, so the trace starts at the calling code. c names the calling method and parameter, b uses
 * the given text, and a gives no message.
 */
package e.j.b;

import java.util.Arrays;

public class c_2 {
	
    private c_2() {}
	
    public static void a(Object object) {
        if (object == null) {
            g();
        }
    }
    
    public static void b(Object object, String message) {
        if (object == null) {
            throw e(new NullPointerException(message + " must not be null"));
        }
    }
    
    public static void c(Object object, String parameterName) {
        if (object == null) {
            h(parameterName);
        }
    }
    
    // Frame 4 is the method whose parameter was null.
    private static String d(String parameterName) {
        // The frames are getStackTrace, d, h, c and then the method that called c, which is index
        // 4. Reaching d by any other path shifts this index.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        return "Parameter specified as non-null is null:"
        + " method " + caller.getClassName() + "." + caller.getMethodName()
        + ", parameter " + parameterName;
    }
    
    private static <T extends Throwable> T e(T throwable) {
        return f(throwable, c_2.class.getName());
    }
    
    // Drops the frames up to the last one of the given class.
    static <T extends Throwable> T f(T throwable, String classNameToDrop) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        int size = stackTrace.length;
        
        int lastIndex = -1;
        for (int i = 0; i < size; i++) {
            if (classNameToDrop.equals(stackTrace[i].getClassName())) {
                lastIndex = i;
            }
        }
        
        // Example: if frames 0 to 2 belong to the class, the trace keeps frame 3 onward. With no
        // match, start is 0 and the trace is unchanged.
        int start = lastIndex + 1;
        throwable.setStackTrace(Arrays.copyOfRange(stackTrace, start, size));
        
        return throwable;
    }
    
    public static void g() {
        throw e(new NullPointerException());
    }
    
    private static void h(String parameterName) {
        throw e(new NullPointerException(d(parameterName)));
    }
}
