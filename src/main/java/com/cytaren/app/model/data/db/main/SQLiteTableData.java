/*
 * Names the database file, its schema version and the table names that SQLiteManager compares
 * against to pick a row mapping.
 */
package com.cytaren.app.model.data.db.main;

public class SQLiteTableData
{
	public static final String cytaren_database_name = "cytaren.db";

	public static final int cytaren_database_version = 1;

	public static final String table_library = "library";
	public static final String table_scene = "scene";
	public static final String table_dynamic = "dynamic";
	public static final String table_user = "user";

	/**
	 * These two names have no branch in SQLiteManager.getValues or getInfoList.
	 */
	public static final String table_dinggou = "dinggou";
	public static final String table_property = "property";
}
