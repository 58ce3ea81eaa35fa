/*
 * Opens the app's SQLite file and, when the file is first created, builds two tables and seeds
 * seven type categories with fixed ids 1 to 7. The nested TypeCategory and RequestSalonChange
 * classes hold the table and column names that both the CREATE text here and the DAL classes use,
 * so renaming one there changes the SQL and the queries together. onCreate runs only for a new
 * file, so an existing install keeps whatever schema it already has.
 */
package com.obdeza.beautyzayn.DAL;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MaBaseSQLite extends SQLiteOpenHelper {

    private static final String CREATE_BDD_ACTIVATE_FK = "PRAGMA foreign_keys = ON;";
    private static final String CREATE_TABLE_TYPECATEGORY =
            "CREATE TABLE "+ TypeCategory.TABLE_NAME + " ("
                    + TypeCategory.id_type_category + " INTEGER PRIMARY KEY, "
                    + TypeCategory.name + " TEXT"
                    + ");";

    /**
     * With AUTOINCREMENT, ids that SQLite assigns itself are never reused after a row is deleted.
     */
    private static final String CREATE_TABLE_REQUESTSALON_CHANGE =
            "CREATE TABLE "+ RequestSalonChange.TABLE_NAME + " ("
                    + RequestSalonChange.idRequestSalon + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + RequestSalonChange.idStatus + " INTEGER"
                    + ");";

    public MaBaseSQLite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * SQLiteOpenHelper calls this once, inside a transaction, when the file does not exist yet.
     * The tables must be created before InitialiserData, because the seed rows need
     * t_typecategory.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_TYPECATEGORY);
        db.execSQL(CREATE_TABLE_REQUESTSALON_CHANGE);
        InitialiserData(db);
    }

    /**
     * The inserts use explicit ids so that id 4, which DALTypeCategory leaves out of its spinner,
     * stays fixed. Calling this again on a filled table throws, because the ids are already taken
     * as primary keys.
     */
    public void InitialiserData(SQLiteDatabase db){
        db.execSQL("INSERT INTO "+TypeCategory.TABLE_NAME+" ("+TypeCategory.id_type_category+","+TypeCategory.name+") VALUES (1,'Epilation');");
        db.execSQL("INSERT INTO "+TypeCategory.TABLE_NAME+" ("+TypeCategory.id_type_category+","+TypeCategory.name+") VALUES (2,'Mains & pieds');");
        db.execSQL("INSERT INTO "+TypeCategory.TABLE_NAME+" ("+TypeCategory.id_type_category+","+TypeCategory.name+") VALUES (3,'Coiffure');");
        db.execSQL("INSERT INTO "+TypeCategory.TABLE_NAME+" ("+TypeCategory.id_type_category+","+TypeCategory.name+") VALUES (4,'Coupe homme');");
        db.execSQL("INSERT INTO "+TypeCategory.TABLE_NAME+" ("+TypeCategory.id_type_category+","+TypeCategory.name+") VALUES (5,'Visage');");
        db.execSQL("INSERT INTO "+TypeCategory.TABLE_NAME+" ("+TypeCategory.id_type_category+","+TypeCategory.name+") VALUES (6,'Massage');");
        db.execSQL("INSERT INTO "+TypeCategory.TABLE_NAME+" ("+TypeCategory.id_type_category+","+TypeCategory.name+") VALUES (7,'Corps');");

    }

    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
    }

    /**
     * This class is abstract and holds only constants, so it works as a name holder and is never
     * instantiated.
     */
    public static abstract class TypeCategory {
        public static final String TABLE_NAME = "t_typecategory";
        public static final String id_type_category = "id_type_category";
        public static final String name = "name";
    }

    public static abstract class RequestSalonChange {
        public static final String TABLE_NAME = "t_requestsalonchange";
        public static final String idRequestSalon = "idRequestSalon";
        public static final String idStatus = "idStatus";
    }
}
