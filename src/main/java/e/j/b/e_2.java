/*
 * Picks a factory once, when the class loads, and hands lambda rendering to it.
 */
package e.j.b;

public class e_2 {
	
    private static final f a;
    
    private static final e.k.a_2[] b;
    
    static {
        f factory = null;
        try {
        	// The factory class is loaded reflectively by name. If it is absent, cannot be
        	// instantiated or is not an f, the default f is used.
        	factory = (f) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        }
        catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException ignored) {
            // Falls back to the default factory below.
        }
        a = (factory != null) ? factory : new f();
        b = new e.k.a_2[0];
    }
    
    public static String a(d_2 lambda) {
        return a.b(lambda);
    }
}
