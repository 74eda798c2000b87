/*
 * Gives read-only access to the region SQLite database packaged in the app's assets. open copies
 * the asset to the app's database path when no file is there yet, then opens that file read-only.
 * getDatabase returns null until open has run, and close may be called whether or not the database
 * is open.
 */
package net.teldemex.tg.function.adress;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 省市区数据库: the region database shipped in assets, copied to the app's database folder on first
 * use and opened read-only.
 */
public class RegionDbHelper
{
    private static final String DB_NAME = "region.db";

    private Context context;

    private SQLiteDatabase database;

    public RegionDbHelper(Context context)
    {
        this.context = context;
    }

    public void open()
    {
        File file = context.getDatabasePath(DB_NAME);
        // An existing file is never replaced, so a changed asset reaches a device only after the
        // old file is removed.
        if (!file.exists())
        {
            copyDatabase(file);
        }
        database = SQLiteDatabase.openDatabase(file.getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
    }

    public SQLiteDatabase getDatabase()
    {
        return database;
    }

    public void close()
    {
        if (database != null && database.isOpen())
        {
            database.close();
        }
    }

    private void copyDatabase(File file)
    {
        // Creates the databases folder, which may not exist on a fresh install, before the output
        // stream is opened.
        file.getParentFile().mkdirs();
        try
        {
            InputStream in = context.getAssets().open(DB_NAME);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4 KB chunks; read returns -1 at the end of the asset, which ends the loop.
            while ((n = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
