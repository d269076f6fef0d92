/*
 * Builds and cleans file names, finds or creates the app's export folders under its external files
 * directory, and reads, writes and rewrites text and PNG files there. Images go from a save method
 * through getStatisticExportDirectory and saveImageToExternalStorage. The caller gets back a
 * "file:" URI string, or "" when nothing was written. updateFilesystemEntries lists an export
 * folder through findFilesByExtension and passes each path to the media scanner. The class keeps
 * no state apart from its constants.
 */
package net.soltedex.gasi.statastic.basketball.tools;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Map;

import net.soltedex.gasi.statastic.basketball.R;

/*
        This class acts as helper between the project and the real filesystem (files app).
 */
public class HelperFS {
    private static final String TAG = HelperFS.class.getCanonicalName();

    /**
     * These are subfolder names that the image save methods pass to getStatisticExportDirectory,
     * so the folders sit under the app-name folder.
     */
    public static final String PLAYER_IMAGES_FOLDERNAME = "player-images";
    public static final String TEAM_IMAGES_FOLDERNAME = "team-images";

    /**
     * Uses replaceSpaces false, so spaces count as illegal and become '-' as well.
     */
    public static String getValidFilename(String s) {
        return getValidFilename(s, false);
    }
    /**
     * Each illegal character becomes '-'; '/' is not in the set, so a whole path can pass through
     * unchanged apart from these characters. Example: "Team A: Home?" gives "Team-A--Home-", or
     * "Team A- Home-" when replaceSpaces is true.
     */
    public static String getValidFilename(String s, boolean replaceSpaces) {
        // characters that are not allowed in filenames; spaces are only kept if replaceSpaces is true
        StringBuilder illegal = new StringBuilder();
        // In the regex these two backslash characters form an escape inside the character class,
        // so the pattern matches one literal backslash.
        illegal.append("\\\\"); //backslash
        illegal.append(':'); //colon
        illegal.append('*'); //asterisk
        illegal.append('?'); //question mark
        illegal.append('\"'); //double quote mark
        illegal.append('<'); //less than
        illegal.append('>'); //more than
        illegal.append('|'); //pipe symbol
        if (!replaceSpaces) illegal.append(' ');
        // Trimming runs after the replacement, so with replaceSpaces false it can only remove
        // other leading or trailing control whitespace such as tabs or newlines.
        return s.replaceAll("[" + illegal + "]", "-").trim(); //added to remove leading & trailing whitespace
    }


    /**
     * filePath must be an absolute "file:" URI, like the strings returned by
     * savePlayerImageFromDbToFile and saveTeamLogoFromDbToFile. A plain path is not parsed as a
     * file location.
     */
    public static boolean fileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        try {
            URI filePathAsUri = new URI(filePath);
            File file = new File(filePathAsUri);
            return file.exists();
        } catch (URISyntaxException e) {
            Log.e(TAG, "Logo file error!");
            return false;
        }
    }

    /**
     * Returns the full paths of entries whose names end with any of the given suffixes; the match
     * is case-sensitive. An empty types array matches nothing, and the suffix "" matches every
     * entry.
     */
    public static String[] findFilesByExtension(String pathFolder, String[] types) {
        FilenameFilter filenameFilter = (folder, name) -> {
            boolean orResult = false;
            for (String type : types) {
                // Once a suffix has matched, the short-circuit skips endsWith for the remaining
                // suffixes.
                orResult = orResult || name.endsWith(type);
            }
            return orResult;
        };

        File dir = new File(pathFolder);
        String[] fileNames = dir.list(filenameFilter);
        // File.list gives null when pathFolder is not a readable directory; that null reaches the
        // caller, who must check it.
        if (fileNames == null) return fileNames;

        // prepend absolute folder path to each item so we can relay on a full path
        for (int i = 0; i < fileNames.length; i++) {
            // Example: "/x/player-images" with "a.png" gives "/x/player-images/a.png"; a
            // pathFolder ending in '/' would give a doubled slash.
            fileNames[i] = pathFolder + "/" + fileNames[i];
        }

        return fileNames;
    }

    /**
     * On API 33 and later only READ_MEDIA_IMAGES is returned; older versions need both
     * external-storage permissions. The caller requests them.
     */
    public static String[] getListOfPermissionsForWritingImages() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Permission for images
            return new String[] {Manifest.permission.READ_MEDIA_IMAGES};
        }
        else {
            // Permissions for saving and reading images
            return new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
    }

    @Nullable
    public static File getStatisticExportDirectory(Context context, String subFolder) {
        return getStatisticExportDirectoryOrig(context, subFolder);
    }

    /**
     * Returns <external files dir>/<app_name>/<subFolder>, and creates it with its parents when it
     * is missing. Returns null when no external files directory is available or when creation
     * fails.
     */
    @Nullable
    public static File getStatisticExportDirectoryOrig(Context context, String subFolder) {
        // Get the app's external files directory.
        String appname = context.getString(R.string.app_name);
        File externalDir = context.getExternalFilesDir("");
        File outputDir = null;
        if (externalDir != null) {
            String dirpath = externalDir.getAbsolutePath() + "/" + appname + "/" + subFolder;
            // The whole absolute path is cleaned, so a space anywhere in it becomes '-'. For
            // example, an app name "Basket Stats" gives the folder "Basket-Stats".
            dirpath = getValidFilename(dirpath);
            outputDir = new File(dirpath);
            if (!outputDir.exists()) {
                if (!outputDir.mkdirs()) {
                    Log.e("STATS", "Directory '" + outputDir + "' does not exist and could not be created!!");
                    outputDir = null;
                }
            }
        }
        return outputDir;
    }

    @NonNull
    public static String getStatisticExportFilenamePrefix(Context context, String homeTeamName, String opponentTeamName, int currentPeriodIndex, int gameTimeMinutes, int gameTimeSecondsRemainder, Date date) {
        String filenamePrefix = homeTeamName;
        // Padding with "___" before substring(0, 3) keeps short names from throwing. "Bo" becomes
        // "Bo_", and an empty name becomes "___".
        filenamePrefix += "___";
        filenamePrefix = filenamePrefix.substring(0, 3) + "-" + (opponentTeamName + "___").substring(0, 3);
        String gameTime = "";
        // Index -1 selects game time instead of a period. Exactly one of gameTime and periodSuffix
        // is filled. Minutes 12 and seconds 5 give "12-5", with no zero padding.
        if (currentPeriodIndex == -1) {
            gameTime = gameTimeMinutes + "-" + gameTimeSecondsRemainder;
        }
        String appSuffix = context.getString(R.string.app_name_short) + " App";
        String periodSuffix = "";
        if (currentPeriodIndex != -1) {
            String period = context.getString(R.string.period);
            // Uses the first letter of the localized period word plus the 1-based period number,
            // so index 1 gives something like "_P2".
            periodSuffix = "_" + period.charAt(0) + (currentPeriodIndex+1);
        }
        return HelperFS.getValidFilename(DtsHelper.format(null, date, "yyyy-MM-dd") + "_" + filenamePrefix + "_" + gameTime + "_" + appSuffix + periodSuffix);
    }

    /**
     * Returns true only for MEDIA_MOUNTED. A read-only mount changes only the log text.
     */
    public static boolean isExternalStorageWriteable() {
        String state = Environment.getExternalStorageState();
        boolean availableAndMightBeWriteable = false;
        boolean writeable = false;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            availableAndMightBeWriteable = true;
            writeable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            availableAndMightBeWriteable = true;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
        }
        Log.d("external_storage", "External Storage is " + (availableAndMightBeWriteable?"":"not ") + "available and "+ (writeable?"":"not ") +"writeable");
        return writeable;
    }

    /**
     * Lines are rejoined with '\n', so CRLF becomes LF and a trailing newline is always added. On
     * IOException this returns null.
     */
    private static String readFile( String file) {
        BufferedReader reader = null;
        File fileObj = new File(file);
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new FileReader(fileObj));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append( line ).append( '\n' );
            }
            reader.close();
        } catch (IOException e) {
            Log.w(TAG, "Reading "+fileObj, e);
            return null;
        }
        return sb.toString();
    }

    /**
     * FileOutputStream without append replaces any existing content. A failure is only logged, and
     * the caller is not told.
     */
    private static void writeToFile( String file, String content) {
        File fileObj = new File(file);
        try (FileOutputStream fos = new FileOutputStream(fileObj)) {
            fos.write(content.getBytes());  // uses the platform default encoding
        } catch (IOException e) {
            Log.w(TAG, "Error writing "+fileObj, e);
        }
    }

    /**
     * Replacements run in the map's iteration order, and each one works on the previous result. A
     * value containing a later key is therefore replaced again. If reading fails, the file is
     * left as it is.
     */
    public static void replaceInFile(String file, Map<String, String> replacer) {
        String content = readFile(file);
        if (content == null) {
            return;
        }
        for (Map.Entry<String,String> replace : replacer.entrySet()) {
            // String.replace swaps every literal occurrence. Keys are not treated as regular
            // expressions.
            content = content.replace(replace.getKey(), replace.getValue());
        }
        writeToFile(file, content);
    }

    /**
     * Returns the absolute path even when writing failed, so callers check that the file exists.
     * An existing file with the same name is overwritten. With a null outputDir, the file name
     * alone becomes a relative path.
     */
    public static String saveImageToExternalStorage(Bitmap bitmap, File outputDir, String filename) {
        // getValidFilename keeps '/', so replacing it here stops the name from reaching into a
        // subfolder.
        File outputFileObj = new File(outputDir, HelperFS.getValidFilename(filename).replace('/', '-'));
        String outputFileStr = outputFileObj.getAbsolutePath();
        try (FileOutputStream outStream = new FileOutputStream(outputFileStr)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
        } catch (IOException e) {
            Log.w("ExternalStorage", "Error writing " + outputFileStr, e);
        }
        return outputFileStr;
    }

    /**
     * The file is named "<player>_<epoch millis>.png", so a save in a new millisecond gets a new
     * file. For example, "Anna Lee" gives "Anna-Lee_<ms>.png". A null bitmap or a missing file
     * afterwards returns "".
     */
    public static String savePlayerImageFromDbToFile(Context ctx, Bitmap playerImage, String playerName) {
        if (playerImage != null) {
            File imagesFolder = HelperFS.getStatisticExportDirectory(ctx, HelperFS.PLAYER_IMAGES_FOLDERNAME);
            String imageFilename = playerName + "_" + (new Date()).getTime() + ".png";
            String playerImageFilnameStr = HelperFS.saveImageToExternalStorage(playerImage, imagesFolder, imageFilename);
            File playerImageFileObj = new File(playerImageFilnameStr);
            // This existence check is needed because saveImageToExternalStorage returns the path
            // even when the write failed.
            if (playerImageFileObj.exists()) {
                return playerImageFileObj.toURI().toString();
            }
        }
        return "";
    }

    /**
     * Same flow as savePlayerImageFromDbToFile, but it writes into the team-images folder.
     */
    public static String saveTeamLogoFromDbToFile(Context ctx, Bitmap teamLogoImage, String teamName) {
        if (teamLogoImage != null) {
            File logoOutputDir = HelperFS.getStatisticExportDirectory(ctx, HelperFS.TEAM_IMAGES_FOLDERNAME);
            String filename = teamName + "_" + (new Date()).getTime() + ".png";
            String logoFileStr = HelperFS.saveImageToExternalStorage(teamLogoImage, logoOutputDir, filename);
            File logoFileObj = new File(logoFileStr);
            if (logoFileObj.exists()) {
                return logoFileObj.toURI().toString();
            }
        }
        return "";
    }

    /**
     * The text is encoded with the platform default charset. As with images, the path is returned
     * whether or not the write succeeded.
     */
    public static String saveTextToExternalStorage(String text, File outputDir, String filename) {
        File outputFileObj = new File(outputDir, HelperFS.getValidFilename(filename).replace('/', '-'));
        String outputFileStr = outputFileObj.getAbsolutePath();
        try (FileOutputStream outStream = new FileOutputStream(outputFileStr)) {
            outStream.write(text.getBytes());
        } catch (IOException e) {
            Log.w("ExternalStorage", "Error writing " + outputFileStr, e);
        }
        return outputFileStr;
    }

    /**
     * Asks the media scanner to index one file so other apps can see it; the null MIME type lets
     * the scanner infer it. The callback only logs, and uri is null when the scan failed.
     */
    public static void scanMedia(Context ctx, File file) {
        MediaScannerConnection.scanFile(ctx, new String[]{file.toString()}, null,
            (path, uri) -> {
                Log.i("ExternalStorage", "Scanned " + path + ":");
                Log.i("ExternalStorage", "-> uri=" + uri);
            }
        );
    }

    /**
     * Creates the folder if it is missing, then rescans every file directly in it; subfolders are
     * passed as entries too.
     */
    public static void updateFilesystemEntries(Context ctx, String folderName) {
        File outputDir = HelperFS.getStatisticExportDirectory(ctx, folderName);
        if (outputDir != null) {
            // The empty suffix matches every file, and each one is handed to the media scanner.
            String[] files = HelperFS.findFilesByExtension(outputDir.getAbsolutePath(), new String[] {""});
            // The null check covers the case where findFilesByExtension could not list the folder.
            for (int i = 0; files != null && i < files.length; i++) {
                scanMedia(ctx, new File(files[i]));
            }
        } else {
            Log.e(TAG, "There is a problem with statistic file creation. Please send Debug Infos to the " +
                "developers from the settings screen.");
        }
    }
}
