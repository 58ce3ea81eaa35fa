/*
 * Reads and writes the type-category table (id_type_category, name) in the same local file that
 * DALRequestSalonChange uses, through its own MaBaseSQLite helper. open() must come before any
 * data call, and close() ends the session. Besides single-row insert, update, delete and lookup,
 * it offers two listings sorted by name: full TypeCategory entities, and id/name spinner items
 * that leave out id 4 and can start with a placeholder.
 */
package com.obdeza.beautyzayn.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdeza.beautyzayn.Entity.TypeCategory;
import com.obdeza.beautyzayn.Share.AppConfig;
import com.obdeza.beautyzayn.Share.ItemSpinner;
import com.obdeza.beautyzayn.Tools.Toolbox;

import java.util.ArrayList;
import java.util.List;

public class DALTypeCategory {

    /**
     * Null until open() runs, so every data method needs open() first.
     */
    private SQLiteDatabase bdd_beautyzayn;

    private MaBaseSQLite maBaseSQLite;
    private Context _context = null;


    public DALTypeCategory(Context pContext) {
        this.maBaseSQLite = new MaBaseSQLite(pContext, AppConfig.NOM_BDD, null, Toolbox.VERSION_BDD);
        this._context = pContext;
    }

    public void open() {
        bdd_beautyzayn = maBaseSQLite.getWritableDatabase();
    }

    public void close() {
        if (bdd_beautyzayn != null)
            bdd_beautyzayn.close();

        if (maBaseSQLite != null)
            maBaseSQLite.close();
    }

    /**
     * Only name is written. id_type_category is an INTEGER PRIMARY KEY, so SQLite picks the id,
     * normally one above the largest, for example 8 after the seven seeded rows. Returns that id,
     * or -1 on failure.
     */
    public long insertTypeCategory(TypeCategory Object) {
        ContentValues values = new ContentValues();
        values.put(MaBaseSQLite.TypeCategory.name, Object.getName());
        return bdd_beautyzayn.insert(MaBaseSQLite.TypeCategory.TABLE_NAME, null, values);
    }

    /**
     * Returns the rows changed: 0 when no category has this id, otherwise 1.
     */
    public int updateTypeCategory(int pIdTypeCategory, TypeCategory pObject) {
        ContentValues values = new ContentValues();
        values.put(MaBaseSQLite.TypeCategory.name, pObject.getName());
        return bdd_beautyzayn.update(MaBaseSQLite.TypeCategory.TABLE_NAME, values, MaBaseSQLite.TypeCategory.id_type_category+" = " + pIdTypeCategory, null);
    }

    public int removeTypeCategoryByID(int pIdTypeCategory) {
        return bdd_beautyzayn.delete(MaBaseSQLite.TypeCategory.TABLE_NAME, MaBaseSQLite.TypeCategory.id_type_category+" = " + pIdTypeCategory, null);
    }

    /**
     * Returns null when no category has this id.
     */
    public TypeCategory getTypeCategoryByidTypeCategoryVal(int pIdTypeCategory) {
        Cursor c = bdd_beautyzayn.query(MaBaseSQLite.TypeCategory.TABLE_NAME, new String[]{MaBaseSQLite.TypeCategory.id_type_category, MaBaseSQLite.TypeCategory.name}, MaBaseSQLite.TypeCategory.id_type_category+" = " + pIdTypeCategory, null, null, null, null);
        return cursorToTypeCategory(c);
    }

    /**
     * The index constants are positions in the projection (id first, then name), so the
     * projections used with them must keep that order. The cursor is closed on both paths.
     */
    private TypeCategory cursorToTypeCategory(Cursor c) {
        if (c.getCount() == 0) {
            c.close();
            return null;
        }

        c.moveToFirst();
        TypeCategory retour = new TypeCategory();
        retour.setId_type_category(c.getInt(TypeCategory.COL_ID_TYPE_CATEGORY_NUM));
        retour.setName(c.getString(TypeCategory.COL_NAME_NUM));
        c.close();
        return retour;
    }



    /**
     * Lists every category sorted by name, because the WHERE is the always-true 1 = 1. On an empty
     * table it returns null rather than an empty list, so callers have to check for null.
     */
    public ArrayList<TypeCategory> GetTypeCategoryArrayList(String filtre){

        ArrayList<TypeCategory> lTypeCategory = new ArrayList<TypeCategory>();
        String Where = "";
        Where = " 1 = 1 ";

        Cursor c = bdd_beautyzayn.query(MaBaseSQLite.TypeCategory.TABLE_NAME, new String[]{MaBaseSQLite.TypeCategory.id_type_category, MaBaseSQLite.TypeCategory.name}, Where, null, null, null, MaBaseSQLite.TypeCategory.name+" ASC");
        if (c.getCount() == 0)
            return null;

        c.moveToFirst();

        do
        {
            TypeCategory MyTypeCategory = new TypeCategory();
            MyTypeCategory.setId_type_category(c.getInt(TypeCategory.COL_ID_TYPE_CATEGORY_NUM));
            MyTypeCategory.setName(c.getString(TypeCategory.COL_NAME_NUM));

            lTypeCategory.add(MyTypeCategory);
        }
        while (c.moveToNext());
        c.close();

        return lTypeCategory;
    }

    /**
     * Builds spinner items from every category except id 4, sorted by name. With the seeded rows
     * and a non-empty firstItem, the list is firstItem (id 0), Coiffure 3, Corps 7, Epilation 1,
     * Mains & pieds 2, Massage 6, Visage 5. None of the seeded ids is 0, so the placeholder's id
     * does not clash with a real category.
     */
    public List<ItemSpinner> GetTypeCategoriesItemSpinner(String filtre, String firstItem) {

        List<ItemSpinner> lItemSpinner = new ArrayList<ItemSpinner>();
        String Where = "";
        // type category 4 (Coupe homme) is left out of the spinner
        Where = "id_type_category != 4 ";
        // The placeholder is added before the query runs, so it still appears when no category
        // matches.
        if (!Toolbox.IsNullOrEmpty(firstItem, "").equals("")){
            lItemSpinner.add(new ItemSpinner(0, firstItem));
        }

        Cursor c = bdd_beautyzayn.query(MaBaseSQLite.TypeCategory.TABLE_NAME, new String[]{MaBaseSQLite.TypeCategory.id_type_category, MaBaseSQLite.TypeCategory.name}, Where, null, null, null, MaBaseSQLite.TypeCategory.name+" ASC");
        // With no matching rows, the result holds only the placeholder, or nothing if there is no
        // placeholder.
        if (c.getCount() == 0)
            return lItemSpinner;

        c.moveToFirst();

        do
        {
            lItemSpinner.add(new ItemSpinner(c.getInt(TypeCategory.COL_ID_TYPE_CATEGORY_NUM), c.getString(TypeCategory.COL_NAME_NUM)));
        }
        while (c.moveToNext());
        c.close();

        return lItemSpinner;
    }
}
