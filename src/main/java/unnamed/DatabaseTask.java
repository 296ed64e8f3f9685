/*
 * Subclasses supply the work, and run wraps it; the database must be set, through the constructor
 * or setDatabase, before run is called.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * Runs executeInTransaction inside one transaction on its database; work that throws is rolled
 * back and the exception goes on to the caller.
 */
public abstract class DatabaseTask {
    public SQLiteDatabase database;

    public DatabaseTask(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public abstract void executeInTransaction(SQLiteDatabase db);

    /**
     * The transaction is marked successful only after the work returns, and endTransaction in
     * finally commits when it is marked and rolls back otherwise.
     */
    public void run() {
        database.beginTransaction();
        try {
            executeInTransaction(database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
