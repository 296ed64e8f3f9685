/*
 * Lazily creates one process-wide instance of this BluetoothRegistry subclass using double-checked
 * locking on BluetoothRegistry.lock. The volatile field makes the published instance visible to
 * other threads.
 */
package unnamed;

import android.content.Context;

public final class DatabaseInstanceHolder extends BluetoothRegistry {

    public static volatile DatabaseInstanceHolder instance;

    public DatabaseInstanceHolder(Context context) {
        super(context);
    }

    public static DatabaseInstanceHolder getInstance(Context context) {
        DatabaseInstanceHolder db = instance;
        if (db == null) {
            synchronized (BluetoothRegistry.lock) {
                db = instance;
                if (db == null) {
                    // Only the application context is passed on, so the singleton does not hold
                    // the caller's context.
                    db = new DatabaseInstanceHolder(context.getApplicationContext());
                    instance = db;
                }
            }
        }
        return db;
    }
}
