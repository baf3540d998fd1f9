/*
 * Opens the app's SQLite database and, on a new install, builds it by running the statements of a
 * SQL script bundled in the assets. The constructor reads the script only when the database file
 * is absent. It then calls getWritableDatabase, which makes the framework call onCreate to split
 * the script and execute each statement. The database is at version 1, and onUpgrade has no steps.
 */
package ru.dorrelor.caralarm.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the app's database. A new install creates it from the script assets/schema.sql: the
 * tables, the views and the SMS command catalog.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "caralarm.db";
	private static final String SCHEMA = "schema.sql";

	public SQLiteDatabase myDataBase;
	private String schema;

	public DataBaseHelper(Context context) throws IOException {
		super(context, DB_NAME, null, 1);
		// This is checked before getWritableDatabase creates the file, so the script is read only
		// when there is no database yet.
		if (!context.getDatabasePath(DB_NAME).exists()) {
			schema = readSchema(context);
		}
		myDataBase = getWritableDatabase();
	}

	private static String readSchema(Context context) throws IOException {
		InputStream in = context.getAssets().open(SCHEMA);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** The script's statements end with ";" at the end of a line; lines starting with "--" are comments. */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// (?m) makes ^ and $ match at each line, so every whole line starting with -- is blanked.
		// Splitting on a semicolon followed by whitespace and a newline turns "CREATE TABLE
		// a(x);\n\nCREATE VIEW v AS ...;\n" into two statements.
		for (String statement : schema.replaceAll("(?m)^--.*$", "").split(";\\s*\n")) {
			// Blank pieces, such as those left where comment lines were, are skipped and never
			// sent to execSQL.
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
