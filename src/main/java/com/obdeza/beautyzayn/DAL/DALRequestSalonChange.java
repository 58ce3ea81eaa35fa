/*
 * Reads and writes the request-status table (idRequestSalon, idStatus) in the app's local SQLite
 * file through a MaBaseSQLite helper. A caller constructs it with a Context, calls open() to get
 * the writable handle, runs inserts, updates, deletes or queries, then calls close(). The queries
 * put the id straight into the WHERE text and map cursor rows to RequestSalonChange entities.
 * Every method that makes a cursor closes it before returning.
 */
package com.obdeza.beautyzayn.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdeza.beautyzayn.Entity.RequestSalonChange;
import com.obdeza.beautyzayn.Share.AppConfig;
import com.obdeza.beautyzayn.Tools.Toolbox;

import java.util.ArrayList;

public class DALRequestSalonChange {

    /**
     * Null until open() runs; every data method below uses it, so calling one before open() throws
     * a NullPointerException.
     */
    private SQLiteDatabase bdd_beautyzayn;

    private MaBaseSQLite maBaseSQLite;
    private Context _context = null;

    public DALRequestSalonChange(Context pContext) {
        // The same schema version is passed by DALTypeCategory. onUpgrade is empty, so raising the
        // number would change no table.
        this.maBaseSQLite = new MaBaseSQLite(pContext, AppConfig.NOM_BDD, null, Toolbox.VERSION_BDD);
        this._context = pContext;
    }

    public void open() {
        // On the first call for a new file, getWritableDatabase creates it and runs
        // MaBaseSQLite.onCreate, which makes both tables.
        bdd_beautyzayn = maBaseSQLite.getWritableDatabase();
    }

    public void close() {
        // The null check lets close() run even when open() was never called. The handle is closed
        // before the helper that produced it.
        if (bdd_beautyzayn != null)
            bdd_beautyzayn.close();

        if (maBaseSQLite != null)
            maBaseSQLite.close();
    }

    /**
     * Writes the entity's own idRequestSalon instead of letting AUTOINCREMENT choose one. insert
     * returns the new row id, or -1 when a row with that id already exists and the primary key
     * rejects it.
     */
    public long insertRequestSalonChange(RequestSalonChange Object) {
        ContentValues values = new ContentValues();
        values.put(MaBaseSQLite.RequestSalonChange.idRequestSalon, Object.getIdRequestSalon());
        values.put(MaBaseSQLite.RequestSalonChange.idStatus, Object.getIdStatus());
        return bdd_beautyzayn.insert(MaBaseSQLite.RequestSalonChange.TABLE_NAME, null, values);
    }
    public long insertRequestSalonChange(Integer pId, Integer pIdStatus) {
        ContentValues values = new ContentValues();
        // If pId is null, the column gets NULL, and SQLite then assigns a fresh id for an INTEGER
        // PRIMARY KEY column.
        values.put(MaBaseSQLite.RequestSalonChange.idRequestSalon, pId);
        values.put(MaBaseSQLite.RequestSalonChange.idStatus, pIdStatus);
        return bdd_beautyzayn.insert(MaBaseSQLite.RequestSalonChange.TABLE_NAME, null, values);
    }

    /**
     * Only idStatus is written. The row is picked by pIdRequestSalon, so any id held by pObject is
     * ignored. Returns the rows changed: 1 if the id exists and 0 if it does not, since
     * idRequestSalon is the primary key.
     */
    public int updateRequestSalonChange(int pIdRequestSalon, RequestSalonChange pObject) {
        ContentValues values = new ContentValues();
        values.put(MaBaseSQLite.RequestSalonChange.idStatus, pObject.getIdStatus());
        return bdd_beautyzayn.update(MaBaseSQLite.RequestSalonChange.TABLE_NAME, values, MaBaseSQLite.RequestSalonChange.idRequestSalon +" = " + pIdRequestSalon, null);
    }

    public int removeRequestSalonChangeByID(int pIdRequestSalon) {
        // Returns the number of rows deleted, 0 or 1 for the same primary-key reason.
        return bdd_beautyzayn.delete(MaBaseSQLite.RequestSalonChange.TABLE_NAME, MaBaseSQLite.RequestSalonChange.idRequestSalon +" = " + pIdRequestSalon, null);
    }

    /**
     * Returns null when no row has this id, and at most one row can match.
     */
    public RequestSalonChange getRequestSalonChangeByidRequestAdVal(int pIdRequestSalon) {
        Cursor c = bdd_beautyzayn.query(MaBaseSQLite.RequestSalonChange.TABLE_NAME, new String[]{MaBaseSQLite.RequestSalonChange.idRequestSalon, MaBaseSQLite.RequestSalonChange.idStatus}, MaBaseSQLite.RequestSalonChange.idRequestSalon+" = " + pIdRequestSalon, null, null, null, null);
        return cursorToRequestSalonChange(c);
    }

    /**
     * The column indexes are constants on the entity and count positions in the query's
     * projection. The projections here and in GetRequestSalonChangeByIdStatusArrayList must list
     * idRequestSalon first and idStatus second to match them. Only the first row is read, and the
     * cursor is closed on both paths.
     */
    private RequestSalonChange cursorToRequestSalonChange(Cursor c) {
        if (c.getCount() == 0) {
            c.close();
            return null;
        }

        c.moveToFirst();
        RequestSalonChange retour = new RequestSalonChange();
        retour.setIdRequestSalon(c.getInt(RequestSalonChange.COL_IDREQUESTSALON_NUM));
        retour.setIdStatus(c.getInt(RequestSalonChange.COL_IDSTATUS_NUM));
        c.close();
        return retour;
    }

    public int getCountRequestSalonChange() {
        // Counts the rows whose idStatus is 1 by fetching their ids and reading the cursor size.
        // For example, rows with statuses 1, 2, 1 give 2.
        Cursor c = bdd_beautyzayn.query(MaBaseSQLite.RequestSalonChange.TABLE_NAME, new String[]{MaBaseSQLite.RequestSalonChange.idRequestSalon}, MaBaseSQLite.RequestSalonChange.idStatus+" = 1 ", null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }
    /**
     * Returns an empty list, not null, when nothing matches. A null pIdStatus becomes the text
     * "idStatus = null", which SQL never treats as true, so that call also gives an empty list.
     */
    public ArrayList<RequestSalonChange> GetRequestSalonChangeByIdStatusArrayList(Integer pIdStatus){

        ArrayList<RequestSalonChange> lRequestSalonChange = new ArrayList<RequestSalonChange>();
        String Where = "";
        Where = MaBaseSQLite.RequestSalonChange.idStatus +" = " + pIdStatus;

        Cursor c = bdd_beautyzayn.query(MaBaseSQLite.RequestSalonChange.TABLE_NAME, new String[]{MaBaseSQLite.RequestSalonChange.idRequestSalon, MaBaseSQLite.RequestSalonChange.idStatus}, Where, null, null, null, null);
        if (c.getCount() == 0) {
            c.close();
            return lRequestSalonChange;
        }

        // moveToFirst is safe here because getCount was checked above. The do-while reads that
        // first row before it advances.
        c.moveToFirst();

        do
        {
            RequestSalonChange MyRequestSalonChange = new RequestSalonChange();
            MyRequestSalonChange.setIdRequestSalon(c.getInt(RequestSalonChange.COL_IDREQUESTSALON_NUM));
            MyRequestSalonChange.setIdStatus(c.getInt(RequestSalonChange.COL_IDSTATUS_NUM));
            lRequestSalonChange.add(MyRequestSalonChange);
        }
        while (c.moveToNext());
        c.close();

        return lRequestSalonChange;
    }

}
