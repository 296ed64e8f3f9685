/*
 * Creates and rebuilds the app's SQLite tables under SQLiteOpenHelper. Each statement comes from
 * an AppConfig SQL template filled by String.format with a table name and column names, so every
 * template must consume its arguments in the order given here. onCreate builds all ten tables in
 * one DatabaseTask. onUpgrade runs the configured drop statement on each table and recreates it
 * through createTableByName. runTask supplies a writable database to any task that lacks one and
 * then runs it.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public final Context context;

    public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        // Name and version come from AppConfig. A version higher than the one stored in the file
        // makes SQLiteOpenHelper call onUpgrade on next open.
        super(context, AppConfig.INSTANCE.getDatabaseName(), factory, AppConfig.INSTANCE.getDatabaseVersion());
        this.context = context;
    }

    /**
     * Static forwarders used by the switch in createTableByName.
     */
    public static void createSignalsTableFor(DatabaseHelper helper, SQLiteDatabase database) {
        helper.createSignalsTable(database);
    }

    public static void createErrorsTableFor(DatabaseHelper helper, SQLiteDatabase database) {
        helper.createErrorsTable(database);
    }

    public static void createSessionsTableFor(DatabaseHelper helper, SQLiteDatabase database) {
        helper.createSessionsTable(database);
    }

    /**
     * Creates the table named by getRssiTable from an eight-argument template (table name,
     * then seven columns), then its index.
     */
    public void createSignalTables(SQLiteDatabase database) {
        AppConfig config = AppConfig.INSTANCE;
        String key = config.getSignalTablesSql();
        Object[] args = new Object[] {
                config.getRssiTable(),
                config.getIdColumn(),
                config.getTimeColumn(),
                config.getValueColumn(),
                config.getTypeColumn(),
                config.getCreatedColumn(),
                config.getFlagColumn(),
                config.getDataColumn()
        };
        String createSql = String.format(key, args);
        database.execSQL(createSql);
        // The index template takes the same table name plus the value and created columns. It must
        // run after the table above exists.
        String indexKey = config.getSignalIndexSql();
        Object[] indexArgs = new Object[] {
                config.getRssiTable(),
                config.getValueColumn(),
                config.getCreatedColumn()
        };
        String indexSql = String.format(indexKey, indexArgs);
        database.execSQL(indexSql);
    }

    public void createOverflowSrTable(SQLiteDatabase database) {
        AppConfig config = AppConfig.INSTANCE;
        String key = config.getOverflowSql();
        String name = config.getOverflowTable();
        Object idColumn = config.getIdColumn();
        Object timeColumn = config.getTimeColumn();
        Object valueColumn = config.getValueColumn();
        Object typeColumn = config.getTypeColumn();
        Object dataColumn = config.getDataColumn();
        Object lastIdColumn = config.getLastIdColumn();
        // Follows the createSignalsTable pattern with a seventh argument, the last-id column,
        // placed last.
        Object[] values = new Object[] {name, idColumn, timeColumn, valueColumn, typeColumn, dataColumn, lastIdColumn};
        String sql = String.format(key, values);
        database.execSQL(sql);
    }

    public final void createSignalsTable(SQLiteDatabase database) {
        AppConfig config = AppConfig.INSTANCE;
        String key = config.getSignalsSql();
        String name = config.getSignalsTable();
        Object idColumn = config.getIdColumn();
        Object timeColumn = config.getTimeColumn();
        Object valueColumn = config.getValueColumn();
        Object typeColumn = config.getTypeColumn();
        Object dataColumn = config.getDataColumn();
        Object[] values = new Object[] {name, idColumn, timeColumn, valueColumn, typeColumn, dataColumn};
        String sql = String.format(key, values);
        config.logStatement();
        database.execSQL(sql);
    }

    /**
     * Sends each of ten names through createTableByName. Each name is dropped and recreated in its
     * own task, and an exception stops the remaining names.
     */
    public void rebuildAllTables(SQLiteDatabase database) {
        AppConfig config = AppConfig.INSTANCE;
        String key = config.getTableNameA();
        this.createTableByName(database, key);
        key = config.getTableNameB();
        this.createTableByName(database, key);
        key = config.getTableNameC();
        this.createTableByName(database, key);
        key = config.getTableNameD();
        this.createTableByName(database, key);
        key = config.getSignalsTable();
        this.createTableByName(database, key);
        key = config.getMicroTable();
        this.createTableByName(database, key);
        key = config.getRssiTable();
        this.createTableByName(database, key);
        key = config.getOverflowTable();
        this.createTableByName(database, key);
        key = config.getErrorsTable();
        this.createTableByName(database, key);
        key = config.getSessionsTable();
        this.createTableByName(database, key);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // All ten tables are created in one task on the database SQLiteOpenHelper passes in, so
        // runTask does not open another one.
        DatabaseTask task = new DatabaseTask(database) {
            @Override
            public void executeInTransaction(SQLiteDatabase db) {
                DatabaseHelper.this.createNamedTable(db, AppConfig.INSTANCE.getTableNameA());
                DatabaseHelper.this.createNamedTable(db, AppConfig.INSTANCE.getTableNameB());
                DatabaseHelper.this.createNamedTable(db, AppConfig.INSTANCE.getTableNameC());
                DatabaseHelper.this.createNamedTable(db, AppConfig.INSTANCE.getTableNameD());
                DatabaseHelper.this.createSignalsTable(db);
                DatabaseHelper.this.createErrorsTable(db);
                DatabaseHelper.this.createOverflowSrTable(db);
                DatabaseHelper.this.createMicroInteractionTable(db);
                DatabaseHelper.this.createSignalTables(db);
                DatabaseHelper.this.createSessionsTable(db);
            }
        };
        this.runTask(task);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Both version numbers are ignored; every upgrade runs the full drop-and-recreate in
        // rebuildAllTables.
        this.rebuildAllTables(database);
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * The errors table name is passed into buildFormattedSql as its first placeholder.
     */
    public final void createErrorsTable(SQLiteDatabase database) {
        AppConfig config = AppConfig.INSTANCE;
        // The errors table shares the small four-placeholder template with the sessions table
        // instead of using its own SQL.
        String key = config.getErrorsTable();
        String formatted = this.buildFormattedSql(key);
        database.execSQL(formatted);
    }

    public void createMicroInteractionTable(SQLiteDatabase database) {
        AppConfig config = AppConfig.INSTANCE;
        String key = config.getMicroSql();
        String name = config.getMicroTable();
        Object idColumn = config.getIdColumn();
        Object timeColumn = config.getTimeColumn();
        Object valueColumn = config.getValueColumn();
        Object typeColumn = config.getTypeColumn();
        Object intervalColumn = config.getIntervalColumn();
        Object dataColumn = config.getDataColumn();
        Object[] values = new Object[] {name, idColumn, timeColumn, valueColumn, typeColumn, intervalColumn, dataColumn};
        String sql = String.format(key, values);
        database.execSQL(sql);

        // The index takes the micro table and its value column, so it runs only after the table is
        // created above.
        String indexKey = config.getMicroIndexSql();
        Object indexTable = config.getMicroTable();
        Object indexValueColumn = config.getValueColumn();
        Object[] indexValues = new Object[] {indexTable, indexValueColumn};
        String indexSql = String.format(indexKey, indexValues);
        database.execSQL(indexSql);
    }

    /**
     * Fills in a writable database only when the task has none. getWritableDatabase may itself
     * create or upgrade the file first, calling onCreate or onUpgrade.
     */
    public void runTask(DatabaseTask task) {
        SQLiteDatabase database = task.getDatabase();
        if (database == null) {
            task.setDatabase(this.getWritableDatabase());
        }

        task.run();
    }

    public void createTableByName(SQLiteDatabase database, String tableName) {
        DatabaseTask task = new DatabaseTask(database) {
            @Override
            public void executeInTransaction(SQLiteDatabase db) {
                AppConfig config = AppConfig.INSTANCE;
                String key = config.getDropTableSql();
                // The drop template receives only the table name.
                String formatted = String.format(key, tableName);
                db.execSQL(formatted);

                // Matching is on these literal names, so a special builder is used only when a
                // configured name equals one of them. Any other name gets the generic table from
                // createNamedTable.
                switch (tableName) {
                    case "signals_sent":
                        DatabaseHelper.createSignalsTableFor(DatabaseHelper.this, db);
                        break;
                    case "errors":
                        DatabaseHelper.createErrorsTableFor(DatabaseHelper.this, db);
                        break;
                    case "overflow_sr":
                        DatabaseHelper.this.createOverflowSrTable(db);
                        break;
                    case "micro_interaction":
                        DatabaseHelper.this.createMicroInteractionTable(db);
                        break;
                    case "micro_interaction_RSSI":
                        DatabaseHelper.this.createSignalTables(db);
                        break;
                    case "click_events_kpi":
                        DatabaseHelper.createSessionsTableFor(DatabaseHelper.this, db);
                        break;
                    default:
                        DatabaseHelper.this.createNamedTable(db, tableName);
                }
            }
        };
        this.runTask(task);
    }

    /**
     * Uses the same four-placeholder template as createErrorsTable, differing only in the table
     * name.
     */
    public final void createSessionsTable(SQLiteDatabase database) {
        AppConfig config = AppConfig.INSTANCE;
        String key = config.getSessionsTable();
        String formatted = this.buildFormattedSql(key);
        database.execSQL(formatted);
    }

    /**
     * The given table name fills the first placeholder, followed by the id, time and type column
     * names.
     */
    public final String buildFormattedSql(String tableName) {
        AppConfig config = AppConfig.INSTANCE;
        String key = config.getCreateSmallTableSql();
        Object[] values = new Object[] {
                tableName,
                config.getIdColumn(),
                config.getTimeColumn(),
                config.getTypeColumn()
        };
        String formatted = String.format(key, values);
        return formatted;
    }

    /**
     * Generic table: name, then the id, time, value, type and data columns in that order. It is
     * used for the four lettered tables and as the fallback in createTableByName.
     */
    public void createNamedTable(SQLiteDatabase database, String tableName) {
        AppConfig config = AppConfig.INSTANCE;
        String key = config.getCreateTableSql();
        Object[] values = new Object[] {
                tableName,
                config.getIdColumn(),
                config.getTimeColumn(),
                config.getValueColumn(),
                config.getTypeColumn(),
                config.getDataColumn()
        };
        String formatted = String.format(key, values);
        config.logStatement();
        database.execSQL(formatted);
    }
}
