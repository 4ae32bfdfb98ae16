/*
 * Keeps the app's local lists in SQLite, one table per kind, and rebuilds data objects from rows.
 * Every public method either fills a ContentValues and passes it to insert, or runs a SELECT
 * through getCategoriesByParentId, getIdeasCategories, queryShayaris, queryStrings or exists. All
 * of these go through getDatabase, which shares one static DatabaseHelper between every BorderDao
 * instance. Duplicates are decided by each table's primary key, and a duplicate insert keeps the
 * old row unchanged. deleteAll clears every table inside one transaction.
 */
package com.hd.fashion.aa;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.objects.IdeasCategoryData;
import com.android.objects.ShayariCategoryData;
import com.android.objects.ShayariData;

import java.util.ArrayList;

/**
 * The app's SQLite store: shayari categories and shayaris per category, favourite shayaris,
 * ideas categories, image paths per border/sticker/texture category and favourite idea pictures.
 * Activities create it in field initialisers, before they have a base context, so the database is
 * opened only on first use, through one helper for the whole application. Rows come back in
 * insertion order; a repeated insert is ignored.
 */
public class BorderDao {

    /**
     * Changing the version would make SQLiteOpenHelper call onUpgrade on an existing database
     * instead of onCreate.
     */
    private static final String DATABASE_NAME = "nameart.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_SHAYARI_CATEGORY = "shayari_category";
    private static final String TABLE_SHAYARI = "shayari";
    private static final String TABLE_FAVOURITE = "favourite";
    private static final String TABLE_IDEAS_CATEGORY = "ideas_category";
    private static final String TABLE_BORDER = "border";
    private static final String TABLE_STICKER = "sticker";
    private static final String TABLE_TEXTURE = "texture";
    private static final String TABLE_FAVOURITE_IDEA = "favourite_idea";

    /**
     * Shared by all instances, so every BorderDao works on the same open database.
     */
    private static DatabaseHelper helper;

    /**
     * Only the application context is taken from this, at call time.
     */
    private final Context context;

    public BorderDao(Context context) {
        this.context = context;
    }

    /**
     * The context is resolved on each call rather than in the constructor, so a DAO built in a
     * field initialiser works once the activity is attached.
     */
    private SQLiteDatabase getDatabase() {
        Context application = context.getApplicationContext();
        // A new helper is made only when none exists or when the application context differs from
        // the one the helper was built with.
        if (helper == null || helper.application != application) {
            helper = new DatabaseHelper(application);
        }
        // SQLiteOpenHelper keeps the opened database, so repeated calls reuse it, and onCreate
        // runs only when the database file is first created.
        return helper.getWritableDatabase();
    }

    private void insert(String table, ContentValues values) {
        // With CONFLICT_IGNORE, an existing key keeps its old row: saving category id "5" under
        // parent "1" again with a new name leaves the old name. The returned row id, -1 in that
        // case, is not used.
        getDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    // Shayari categories

    public void saveCategory(ShayariCategoryData category, String parentId) {
        ContentValues values = new ContentValues();
        values.put("id", category.id);
        values.put("parent_id", parentId);
        values.put("name", category.name);
        insert(TABLE_SHAYARI_CATEGORY, values);
    }

    /**
     * Only rows whose parent_id equals parentId are returned; an unknown parent gives an empty
     * list.
     */
    public ArrayList<ShayariCategoryData> getCategoriesByParentId(String parentId) {
        ArrayList<ShayariCategoryData> categories = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery("SELECT id, name FROM " + TABLE_SHAYARI_CATEGORY
                + " WHERE parent_id = ? ORDER BY rowid", new String[]{parentId});
        try {
            while (cursor.moveToNext()) {
                ShayariCategoryData category = new ShayariCategoryData();
                category.id = cursor.getString(0);
                category.name = cursor.getString(1);
                categories.add(category);
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading a row throws.
            cursor.close();
        }
        return categories;
    }

    // Shayaris

    public void insertShayari(ShayariData shayari, String categoryId, String parentId) {
        ContentValues values = new ContentValues();
        values.put("story_id", shayari.story_id);
        values.put("category_id", categoryId);
        values.put("parent_id", parentId);
        values.put("title", shayari.title);
        insert(TABLE_SHAYARI, values);
    }

    /**
     * Both ids must match, because the key is (story_id, category_id, parent_id); the same story
     * under another category is a separate row.
     */
    public ArrayList<ShayariData> getShayaris(String categoryId, String parentId) {
        return queryShayaris("SELECT story_id, title FROM " + TABLE_SHAYARI
                + " WHERE category_id = ? AND parent_id = ? ORDER BY rowid", new String[]{categoryId, parentId}, false);
    }

    // Favourite shayaris

    public void addFavourite(ShayariData shayari) {
        ContentValues values = new ContentValues();
        values.put("story_id", shayari.story_id);
        values.put("title", shayari.title);
        insert(TABLE_FAVOURITE, values);
    }

    /**
     * Deletes by story_id alone; removing a shayari that is not a favourite changes nothing.
     */
    public void removeFavourite(ShayariData shayari) {
        getDatabase().delete(TABLE_FAVOURITE, "story_id = ?", new String[]{shayari.story_id});
    }

    /**
     * True when at least one row has this story_id.
     */
    public boolean isFavourite(ShayariData shayari) {
        return exists("SELECT 1 FROM " + TABLE_FAVOURITE + " WHERE story_id = ?", shayari.story_id);
    }

    /**
     * The favourites, oldest first, each with is_favourite set.
     */
    public ArrayList<ShayariData> getFavourites() {
        // Passing true marks every returned row as a favourite; the flag is not stored but follows
        // from the row being in this table.
        return queryShayaris("SELECT story_id, title FROM " + TABLE_FAVOURITE + " ORDER BY rowid", null, true);
    }

    public ArrayList<String> getFavouriteIds() {
        return queryStrings("SELECT story_id FROM " + TABLE_FAVOURITE + " ORDER BY rowid", null);
    }

    // Ideas categories

    public void insertIdeasCategory(IdeasCategoryData category, String parentId) {
        ContentValues values = new ContentValues();
        values.put("category_id", category.category_id);
        values.put("parent_id", parentId);
        values.put("category_name", category.category_name);
        values.put("category_slug", category.category_slug);
        insert(TABLE_IDEAS_CATEGORY, values);
    }

    /**
     * Columns are read by position, so the SELECT order category_id, category_name, category_slug
     * must match the getString indexes below.
     */
    public ArrayList<IdeasCategoryData> getIdeasCategories(String parentId) {
        ArrayList<IdeasCategoryData> categories = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery("SELECT category_id, category_name, category_slug FROM "
                + TABLE_IDEAS_CATEGORY + " WHERE parent_id = ? ORDER BY rowid", new String[]{parentId});
        try {
            while (cursor.moveToNext()) {
                IdeasCategoryData category = new IdeasCategoryData();
                category.category_id = cursor.getString(0);
                category.category_name = cursor.getString(1);
                category.category_slug = cursor.getString(2);
                categories.add(category);
            }
        } finally {
            cursor.close();
        }
        return categories;
    }

    // Image paths per border, sticker and texture category

    public void insertBorder(String categoryId, String path) {
        // Border, sticker and texture tables share one schema, so these wrappers differ only in
        // the table name.
        insertPath(TABLE_BORDER, categoryId, path);
    }

    public ArrayList<String> getBorders(String categoryId) {
        return getPaths(TABLE_BORDER, categoryId);
    }

    public void insertSticker(String categoryId, String path) {
        insertPath(TABLE_STICKER, categoryId, path);
    }

    public ArrayList<String> getStickers(String categoryId) {
        return getPaths(TABLE_STICKER, categoryId);
    }

    public void insertTexture(String categoryId, String path) {
        insertPath(TABLE_TEXTURE, categoryId, path);
    }

    public ArrayList<String> getTextures(String categoryId) {
        return getPaths(TABLE_TEXTURE, categoryId);
    }

    /**
     * A path already stored under this category is kept once; the same path under another category
     * becomes a new row.
     */
    private void insertPath(String table, String categoryId, String path) {
        ContentValues values = new ContentValues();
        values.put("category_id", categoryId);
        values.put("path", path);
        insert(table, values);
    }

    private ArrayList<String> getPaths(String table, String categoryId) {
        // The table name is concatenated into the SQL and only the category id is bound; callers
        // pass only the table constants.
        return queryStrings("SELECT path FROM " + table + " WHERE category_id = ? ORDER BY rowid", new String[]{categoryId});
    }

    // Favourite idea pictures

    public void addFavouriteIdea(String path) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        insert(TABLE_FAVOURITE_IDEA, values);
    }

    public void removeFavouriteIdea(String path) {
        getDatabase().delete(TABLE_FAVOURITE_IDEA, "path = ?", new String[]{path});
    }

    public boolean isFavouriteIdea(String path) {
        return exists("SELECT 1 FROM " + TABLE_FAVOURITE_IDEA + " WHERE path = ?", path);
    }

    public ArrayList<String> getFavouriteIdeas() {
        return queryStrings("SELECT path FROM " + TABLE_FAVOURITE_IDEA + " ORDER BY rowid", null);
    }

    /**
     * Empties every table, favourites included.
     */
    public void deleteAll() {
        // Run as one transaction: if any delete throws, setTransactionSuccessful is skipped and
        // endTransaction rolls back, so either all tables are emptied or none.
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (String table : DatabaseHelper.TABLES) {
                db.delete(table, null, null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Column 0 must be story_id and column 1 title; both callers select them in that order. The
     * favourite flag comes from the caller, not from the table.
     */
    private ArrayList<ShayariData> queryShayaris(String sql, String[] args, boolean favourite) {
        ArrayList<ShayariData> shayaris = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                ShayariData shayari = new ShayariData();
                shayari.story_id = cursor.getString(0);
                shayari.title = cursor.getString(1);
                shayari.is_favourite = favourite;
                shayaris.add(shayari);
            }
        } finally {
            cursor.close();
        }
        return shayaris;
    }

    /**
     * Returns the first column of every row; callers select exactly one column.
     */
    private ArrayList<String> queryStrings(String sql, String[] args) {
        ArrayList<String> values = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return values;
    }

    /**
     * The SQL must contain exactly one placeholder, which is filled with arg; moveToFirst is true
     * only when the query returns a row.
     */
    private boolean exists(String sql, String arg) {
        Cursor cursor = getDatabase().rawQuery(sql, new String[]{arg});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Builds the schema the first time the nameart.db file is created.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * deleteAll empties exactly the tables listed here, so any table added in onCreate must
         * also be added to this list.
         */
        static final String[] TABLES = {TABLE_SHAYARI_CATEGORY, TABLE_SHAYARI, TABLE_FAVOURITE,
                TABLE_IDEAS_CATEGORY, TABLE_BORDER, TABLE_STICKER, TABLE_TEXTURE, TABLE_FAVOURITE_IDEA};

        /**
         * Kept so that getDatabase can tell whether this helper belongs to the current application
         * context.
         */
        final Context application;

        DatabaseHelper(Context application) {
            super(application, DATABASE_NAME, null, DATABASE_VERSION);
            this.application = application;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The composite key lets one category id appear under several parents as separate
            // rows.
            db.execSQL("CREATE TABLE " + TABLE_SHAYARI_CATEGORY
                    + " (id TEXT, parent_id TEXT, name TEXT, PRIMARY KEY (id, parent_id))");
            db.execSQL("CREATE TABLE " + TABLE_SHAYARI
                    + " (story_id TEXT, category_id TEXT, parent_id TEXT, title TEXT, PRIMARY KEY (story_id, category_id, parent_id))");
            // Favourites are keyed by story_id alone, so a shayari is a favourite at most once,
            // whatever its category.
            db.execSQL("CREATE TABLE " + TABLE_FAVOURITE + " (story_id TEXT PRIMARY KEY, title TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_IDEAS_CATEGORY
                    + " (category_id TEXT, parent_id TEXT, category_name TEXT, category_slug TEXT, PRIMARY KEY (category_id, parent_id))");
            for (String table : new String[]{TABLE_BORDER, TABLE_STICKER, TABLE_TEXTURE}) {
                // The key (category_id, path) is what lets insertPath ignore a path stored twice
                // under one category.
                db.execSQL("CREATE TABLE " + table + " (category_id TEXT, path TEXT, PRIMARY KEY (category_id, path))");
            }
            // A picture path can be a favourite idea only once.
            db.execSQL("CREATE TABLE " + TABLE_FAVOURITE_IDEA + " (path TEXT PRIMARY KEY)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
