/*
 * Stand-in for androidx.core.content.FileProvider (androidx.core), which the registries this build
 * uses do not serve as a plain jar. Written for this app from its caller DownloadInvoiceAsyncTask
 * and the <provider> entry of the manifest: a read-only ContentProvider that serves the files below
 * the directories named in its meta-data "android.support.FILE_PROVIDER_PATHS" (res/xml), and
 * getUriForFile to name such a file.
 */
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FileProvider extends ContentProvider {

    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

    /** roots per authority, read once from the provider's meta-data */
    private static final Map<String, Map<String, File>> ROOTS_BY_AUTHORITY = new HashMap<>();

    private Map<String, File> roots;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        if (info.exported) {
            throw new SecurityException("this file provider is private to the app: set android:exported=\"false\"");
        }
        if (!info.grantUriPermissions) {
            throw new SecurityException("this file provider hands out files by URI grants: set android:grantUriPermissions=\"true\"");
        }
        roots = getRoots(context, info.authority.split(";")[0]);
    }

    /**
     * A content URI for the file: content://authority/name-of-its-root/path-below-that-root.
     *
     * @throws IllegalArgumentException when the file is not below a configured root
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        final Map<String, File> roots = getRoots(context, authority);
        final String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot resolve the path of " + file);
        }
        Map.Entry<String, File> best = null;
        for (Map.Entry<String, File> root : roots.entrySet()) {
            final String rootPath = root.getValue().getPath();
            if (isBelow(path, rootPath)
                    && (best == null || rootPath.length() > best.getValue().getPath().length())) {
                best = root;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("no directory of the provider paths holds " + path);
        }
        final String rootPath = best.getValue().getPath();
        String relative = path.length() > rootPath.length() ? path.substring(rootPath.length()) : "";
        if (relative.startsWith("/")) {
            relative = relative.substring(1);
        }
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(best.getKey()) + '/' + Uri.encode(relative, "/"))
                .build();
    }

    private static boolean isBelow(String path, String rootPath) {
        return path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
    }

    private static synchronized Map<String, File> getRoots(Context context, String authority) {
        Map<String, File> roots = ROOTS_BY_AUTHORITY.get(authority);
        if (roots == null) {
            try {
                roots = parseRoots(context, authority);
            } catch (IOException | XmlPullParserException e) {
                throw new IllegalArgumentException("cannot read the provider paths of " + authority, e);
            }
            ROOTS_BY_AUTHORITY.put(authority, roots);
        }
        return roots;
    }

    private static Map<String, File> parseRoots(Context context, String authority)
            throws IOException, XmlPullParserException {
        final ProviderInfo info = context.getPackageManager()
                .resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("no provider registered for " + authority);
        }
        final XmlResourceParser in = info.loadXmlMetaData(context.getPackageManager(), META_DATA_FILE_PROVIDER_PATHS);
        if (in == null) {
            throw new IllegalArgumentException("provider " + authority + " names no " + META_DATA_FILE_PROVIDER_PATHS);
        }
        final Map<String, File> roots = new HashMap<>();
        try {
            int type;
            while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                final String tag = in.getName();
                final String name = in.getAttributeValue(null, "name");
                final String path = in.getAttributeValue(null, "path");
                final File base = baseDirectory(context, tag);
                // A paths entry that has no name attribute is skipped here without any error,
                // unlike the androidx FileProvider, which throws an IllegalArgumentException for
                // an empty root name.
                if (base != null && name != null) {
                    final File root = path != null ? new File(base, path) : base;
                    roots.put(name, root.getCanonicalFile());
                }
            }
        } finally {
            in.close();
        }
        return roots;
    }

    /** the directory a <paths> element names, null for the <paths> element itself or an unknown one */
    private static File baseDirectory(Context context, String tag) {
        switch (tag) {
            case "root-path":
                return new File("/");
            case "files-path":
                return context.getFilesDir();
            case "cache-path":
                return context.getCacheDir();
            case "external-path":
                return Environment.getExternalStorageDirectory();
            case "external-files-path":
                return context.getExternalFilesDir(null);
            case "external-cache-path":
                return context.getExternalCacheDir();
            // In this stub an external-media-path element falls through to null, so its entry is
            // skipped and no root is set for it. The androidx FileProvider instead maps that tag
            // to the first of the context's external media directories.
            default:
                return null;
        }
    }

    /** the file a content URI of this provider names */
    private File getFileForUri(Uri uri) {
        final String path = uri.getEncodedPath();
        if (path == null) {
            throw new IllegalArgumentException("no provider path for " + uri);
        }
        final int splitIndex = path.indexOf('/', 1);
        final String tag = Uri.decode(splitIndex > 0 ? path.substring(1, splitIndex) : path.substring(1));
        final String relative = splitIndex > 0 ? Uri.decode(path.substring(splitIndex + 1)) : "";
        final File root = roots.get(tag);
        if (root == null) {
            throw new IllegalArgumentException("no provider path for " + uri);
        }
        final File file;
        try {
            file = new File(root, relative).getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot resolve the path of " + uri);
        }
        if (!isBelow(file.getPath(), root.getPath())) {
            throw new SecurityException("path of " + uri + " leads out of its directory");
        }
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final File file = getFileForUri(uri);
        if (projection == null) {
            projection = new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        }
        final String[] columns = new String[projection.length];
        final Object[] values = new Object[projection.length];
        int count = 0;
        for (String column : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(column)) {
                columns[count] = OpenableColumns.DISPLAY_NAME;
                values[count++] = file.getName();
            } else if (OpenableColumns.SIZE.equals(column)) {
                columns[count] = OpenableColumns.SIZE;
                values[count++] = file.length();
            }
        }
        final String[] usedColumns = new String[count];
        final Object[] usedValues = new Object[count];
        System.arraycopy(columns, 0, usedColumns, 0, count);
        System.arraycopy(values, 0, usedValues, 0, count);
        final MatrixCursor cursor = new MatrixCursor(usedColumns, 1);
        cursor.addRow(usedValues);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        final File file = getFileForUri(uri);
        final int lastDot = file.getName().lastIndexOf('.');
        if (lastDot >= 0) {
            final String mime = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(file.getName().substring(lastDot + 1).toLowerCase());
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    /** the provider only serves existing files */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("files are only read through this provider");
    }

    /** the provider only serves existing files */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("files are only read through this provider");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return getFileForUri(uri).delete() ? 1 : 0;
    }
}
