package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Single helper for boxlog.db, version 1. Tables are created by NoteStore rather than in onCreate.
 */
public class BoxDatabaseHelper extends SQLiteOpenHelper
{
    private static BoxDatabaseHelper	instance;
    private SQLiteDatabase			readDatabase;
    private SQLiteDatabase			writeDatabase;
    private AtomicInteger			readCount	= new AtomicInteger();
    private AtomicInteger			writeCount	= new AtomicInteger();

    protected BoxDatabaseHelper(Context context, String name, int version)
    {
        super(context, name, null, version);
    }

    /**
     * Must be called before getInstance, which throws otherwise. Repeated calls keep the first
     * context.
     */
    public static synchronized void initialize(Context context)
    {
        if (instance == null)
        {
            instance = new BoxDatabaseHelper(context);
        }
    }

    public static synchronized BoxDatabaseHelper getInstance()
    {
        if (instance == null)
        {
            throw new IllegalStateException(
                    BoxDatabaseHelper.class.getSimpleName()
                            + " is not initialized, call initialize(..) method first.");
        }
        return instance;
    }

    protected BoxDatabaseHelper(Context context)
    {
        this(context, "boxlog.db", 1);
    }

    @Override
	public void onCreate(SQLiteDatabase db)
    {
    	
    }

    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    	
    }

    public synchronized SQLiteDatabase openReadDatabase(String label)
    {

        BoxLogger.trace("dblog", label + " read begin");
        // Only the first caller opens the database; later callers reuse the cached handle. The
        // counts are never decremented. If the first open fails, this returns null from then on.
        if (readCount.incrementAndGet() == 1)
        {
            try
            {
                readDatabase = getReadableDatabase();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        BoxLogger.trace("dblog", label + " read end");
        return readDatabase;
    }

    public synchronized SQLiteDatabase openWriteDatabase(String label)
    {

        BoxLogger.trace("dblog", label + " write begin");
        if (writeCount.incrementAndGet() == 1)
        {
            try
            {
                writeDatabase = getWritableDatabase();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        BoxLogger.trace("dblog", label + " write end");
        return writeDatabase;
    }

    @Override
    public void close()
    {
        super.close();
    }

    /**
     * 创建表
     * 
     * @param sql
     * @return
     */
    public boolean execSchema(String sql)
    {
        boolean b = false;
        // execSQL exceptions are not caught here and propagate to the caller.
        SQLiteDatabase db = openWriteDatabase("createTableWithSQL");
        if (db != null)
        {
            db.execSQL(sql);
            b = true;
        }
        return b;
    }
}
