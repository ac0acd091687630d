/*
 * Creates and upgrades a named SQLite database by running numbered SQL asset scripts in version
 * order. A script is read from assets and stripped of comment and blank lines by readSqlScript.
 * splitStatements then cuts it at semicolons outside quotes, and parseStatements rejoins the
 * trigger parts. executeSqlFile runs the resulting statements one by one. onCreate replays every
 * script up to the target version, and onUpgrade runs only the scripts newer than the stored
 * version.
 */
package com.lorbedex.oos.pos.app.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import com.lorbedex.oos.common.TechnicalException;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Executes all version specific upgrade/creation sql-files.
 */
abstract class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final Logger log = LoggerFactory.getLogger(DatabaseHelper.class);

    /**
     * The target schema version. onCreate runs scripts 1 through this number.
     */
    private int version;
    private Context context;
    private String databaseName;

    protected DatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int version, int configFileId) {
        // The file on disk is "posdb.<name>.db", the same pattern buildDatabaseName returns.
        super(context, "posdb." + databaseName + ".db", factory, version, configFileId);
        this.databaseName = databaseName;
        this.context = context;
        this.version = version;
    }

    /**
     * For a database without an ORMLite table config file: the tables are read from the entity
     * annotations.
     */
    protected DatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, "posdb." + databaseName + ".db", factory, version);
        this.databaseName = databaseName;
        this.context = context;
        this.version = version;
    }

    /**
     * Reads the sql commands from a ".sql" asset file and executes them one by one.
     */
    private void executeSqlFile(String fileName, SQLiteDatabase db) throws IOException {
        // Statements run in file order. An SQL error from execSQL propagates to onCreate or
        // onUpgrade.
        log.info("Executing SQL file: " + fileName);
        for (String statement : readStatements(fileName, context.getAssets())) {
            log.info(statement);
            db.execSQL(statement);
        }
    }

    /**
     * Executes all commands from the version specific sql-file.
     */
    private void executeVersionScript(SQLiteDatabase db, int version) throws IOException {
        // For databaseName "sales" and version 7 the path is "sql/sales/sales-007.sql". %03d pads
        // to at least three digits, so 1234 stays "1234".
        String fileName = "sql/" + databaseName  + "/" + databaseName + "-" + String.format("%03d", version) + ".sql";
        executeSqlFile(fileName, db);
    }

    /**
     * Reads all sql commands from an input stream of a ".sql" file.
     * A statement starting with CREATE TRIGGER is joined with the following
     * part, since the trigger body contains a semicolon itself.
     */
    private List<String> parseStatements(InputStream is) throws IOException {
        String fileText = readSqlScript(is);
        List<String> statements = splitStatements(fileText, ';');
        List<String> result = new ArrayList<String>();
        Iterator<String> iter = statements.iterator();
        while (iter.hasNext()) {
            String stmt = iter.next();
            // Only the single next part is appended, joined with ";". For example, "CREATE TRIGGER
            // t AFTER INSERT ON a BEGIN UPDATE b SET x=1" plus "END" becomes "...SET x=1;END". The
            // match needs upper-cased text with exactly one space. If the trigger is the last
            // part, iter.next() throws NoSuchElementException.
            if (stmt.toUpperCase().startsWith("CREATE TRIGGER")) {
                // combine two statements of a trigger!
                stmt += ";";
                stmt += iter.next();
            }
            result.add(stmt);
        }
        return result;
    }

    private List<String> readStatements(String fileName, AssetManager assetManager) throws IOException {
        InputStream input = null;
        try {
            // A missing asset is logged and yields an empty list, so that version is skipped
            // without error. Other IOExceptions propagate. The stream is closed in both cases.
            input = assetManager.open(fileName);
            return parseStatements(input);
        } catch (FileNotFoundException e) {
            log.warn("File " + fileName + " not found!");
            return new ArrayList<String>();
        } finally {
            if (input != null) input.close();
        }
    }

    private String readSqlScript(InputStream is) throws IOException {
        String lastComment = null;
        StringBuilder sb = new StringBuilder();
        InputStreamReader reader = new InputStreamReader(is);
        BufferedReader in = new BufferedReader(reader);
        try {
            while (true) {
                String line = in.readLine();
                if (line == null)
                    break;
                line = line.trim();
                if (lastComment == null) {
                    if (line.startsWith("/*")) {
                        if (!line.endsWith("*/")) {
                            lastComment = "/*";
                        }
                    }
                    else if (line.startsWith("{")) {
                        if (!line.endsWith("}")) {
                            lastComment = "{";
                        }
                    }
                    else if ((!line.startsWith("--")) && (!line.equals(""))) {
                        sb.append(' ').append(line);
                    }
                }
                else {
                    if (lastComment.equals("/*")) {
                        if (line.endsWith("*/")) {
                            lastComment = null;
                        }
                    }
                    else if (lastComment.equals("{")) {
                        if (line.endsWith("}")) {
                            lastComment = null;
                        }
                    }
                }
            }
        } finally {
            in.close();
        }
        String script = sb.toString();
        return script;
    }

    /**
     * Each apostrophe toggles the quoted state, so a separator inside quotes stays in the text. A
     * doubled '' toggles twice and leaves the state unchanged. Pieces are trimmed. Because
     * readSqlScript puts a space before each line, " a; b;" yields "a" and "b". A piece of only
     * spaces trims to "" and is still added.
     */
    private List<String> splitStatements(String text, char separator) {
        List<String> statements = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        boolean insideApos = false;
        char[] buf = text.toCharArray();
        for (int i = 0; i < text.length(); ++i) {
            char currentChar = buf[i];
            if (currentChar == '\'') {
                insideApos = !insideApos;
            }
            if ((currentChar == separator) && (!insideApos)) {
                if (sb.length() > 0) {
                    statements.add(sb.toString().trim());
                    sb = new StringBuilder();
                }
            } else {
                sb.append(currentChar);
            }
        }
        if (sb.length() > 0) {
            statements.add(sb.toString().trim());
        }
        return statements;
    }

    protected String buildDatabaseName() {
        return "posdb." + this.databaseName + ".db";
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource cs) {
        log.info("Creating " + databaseName + " database afresh.");
        try {
            // execute all statements of the all databases version files
            for (int v = 1; v <= version; ++v) {
                executeVersionScript(sqliteDatabase, v);
            }
        } catch (Exception e) {
            log.error("Error while creating " + databaseName + " database!", e);
            throw new TechnicalException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource cs, int oldVersion, int newVersion) {
        log.info("Upgrading " + databaseName + " database from version " + oldVersion + " to version " + newVersion);
        // Runs only the newer scripts. From 3 to 5 it runs 004 and then 005. The first failing
        // script throws TechnicalException, and later scripts are not run.
        for (int v = oldVersion + 1; v <= newVersion; ++v) {
            try {
                // execute all statements of all database upgrade files, which are "newer" than the current databases version
                executeVersionScript(sqliteDatabase, v);
            } catch (Exception e) {
                log.error("Error while upgrading " + databaseName + " database!", e);
                throw new TechnicalException(e);
            }
        }
    }
}
