/**
 * Stand-in for Java 8's system class loader, which was a URLClassLoader: from Java 9 on it is
 * not, and Utils.extendSystemClasspath casts it to one to add folders at run time. Set it with
 * -Djava.system.class.loader=StubSystemClassLoader (and --add-opens java.base/java.net=ALL-UNNAMED
 * for the reflective addURL call). The JVM passes the default application loader as parent; every
 * class is asked of it first, and only then of the folders added with addURL.
 */
import java.net.URL;
import java.net.URLClassLoader;

public class StubSystemClassLoader extends URLClassLoader {
    static {
        ClassLoader.registerAsParallelCapable();
    }

    public StubSystemClassLoader(ClassLoader parent) {
        // Starts with no URLs, unlike Java 8's loader, which held the class path itself; here
        // those classes come from the parent.
        super(new URL[0], parent);
    }
}
