package app.tasks;

import java.io.Closeable;

import runtime.Intrinsics;

/**
 * The base key check runs once, when this class initializes.
 */
public abstract class KeyedResource extends KeyedBase implements Closeable {

    // Fails early if the base key has not been set up.
    static {
        Intrinsics.checkNotNullParameter(KeyedBase.KEY, "baseKey");
    }

}
