package com.belnevik.carmazic.config;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utility {

    private final static String LOG_TAG = Utility.class.getSimpleName();

    /*
     * @return savedValue if newValue is null or blank, else newValue
     */
    public static String pickFirstInformation(String newValue, String savedValue) {
        if (newValue == null || newValue.trim().equals("")) {
            return savedValue;
        } else {
            return newValue;
        }
    }

    /**
     * @param string can be null
     * @return null if the input is the text "null", else the input itself
     */
    public static String checkNullString(String string) {
        // checking if an input is string null
        if (string != null && string.equalsIgnoreCase("null"))
            return null;

        return string;
    }

    /*
     * @return null if string not convertible to integer
     */
    public static Integer toInteger(String string) {
        Integer i = null;
        if (string != null && !string.equals("")) {
            try {
                i = Integer.parseInt(string);
            } catch (Exception e) {
                // not convertible so return null
            }
        }
        return i;
    }

    /*
     * @return null if string not convertible to double
     */
    public static Double toDouble(String string) {
        Double i = null;
        if (string != null && !string.equals("")) {
            try {
                i = Double.parseDouble(string);
            } catch (Exception e) {
                // not convertible so return null
            }
        }
        return i;
    }

    public static Float toFloat(String string) {
        Float i = null;
        if (string != null && !string.equals("")) {
            try {
                i = Float.parseFloat(string);
            } catch (Exception e) {
                // not convertible so return null
            }
        }
        return i;
    }

    /**
     * @param bool : can be null
     * @return YES/NO as per the given Boolean true/false, null for null
     */
    public static String getBooleanString(Boolean bool) {
        return (bool == null) ? null : bool ? "YES" : "NO";
    }

    /**
     * @param bool : must not be null
     * @return true if the text is yes, true or 1 (ignoring case), else false
     */
    public static Boolean toBoolean(String bool) {
        return ((bool.equalsIgnoreCase("yes")
                || bool.equalsIgnoreCase("true")
                || bool.equalsIgnoreCase("1"))) ? true : false;
    }

    /**
     * @param val : if the argument is true then "Yes" is returned and else is "No"
     * @return Yes/No as per the given Boolean true/false
     */
    public static String yesOrNo(Boolean val) {
        return val ? "Yes" : "No";
    }

    /**
     * A read or write that fails is thrown to the caller, whose copy is then incomplete.
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException {
        final int buffer_size = 1024;
        byte[] bytes = new byte[buffer_size];
        for (; ; ) {
            int count = is.read(bytes, 0, buffer_size);
            if (count == -1)
                break;
            os.write(bytes, 0, count);
        }
    }

    public static Integer getOwnerNumber(String owner) {
        Integer num = null;
        if (owner.trim().equalsIgnoreCase("FIRST OWNER")) {
            num = 1;
        } else if (owner.trim().equalsIgnoreCase("SECOND OWNER")) {
            num = 2;
        } else if (owner.trim().equalsIgnoreCase("THIRD OWNER")) {
            num = 3;
        } else if (owner.trim().equalsIgnoreCase("FOURTH OWNER")) {
            num = 4;
        } else if (owner.trim().equalsIgnoreCase("MORE THAN FOUR OWNER")) {
            num = 5;
        } else if (owner.trim().equalsIgnoreCase("NOT KNOWN")) {

        }
        return num;
    }

    public static String getOwnerNumber(Integer num) {
        String owner;
        if (num == null) {
            owner = "NOT KNOWN";
        } else {
            switch (num) {
                case 1:
                    owner = "FIRST OWNER";
                    break;
                case 2:
                    owner = "SECOND OWNER";
                    break;
                case 3:
                    owner = "THIRD OWNER";
                    break;
                case 4:
                    owner = "FOURTH OWNER";
                    break;
                case 5:
                    owner = "MORE THAN FOUR OWNER";
                    break;
                default:
                    owner = "NOT KNOWN";
                    break;
            }
        }
        return owner;
    }

    public static File getFileInPublicDirectory(String folderName, String fileName) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), folderName);

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(LOG_TAG, "Oops! Failed create "
                        + folderName + " directory");
                return null;
            }
        }
        File file = new File(mediaStorageDir, fileName);
        return file;
    }

    /**
     * A read that fails partway is thrown, not returned as a shorter text.
     */
    public static String getStringFromInputStream(InputStream inputStream) throws IOException {
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }


    /**
     * Save a bitmap as a file
     *
     * @param bm          bitmap to save
     * @param imgName     name
     * @param contentResolver  {@link android.content.ContentResolver}
     * @return the file object the bitmap was meant to be saved to
     */
    public static File savePicture(Bitmap bm, String imgName, ContentResolver contentResolver) {
        //Creating save path
        String strDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        File f = new File(strDirectory, imgName);
        try {

            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdir();
            }
            OutputStream fOut = new FileOutputStream(f);
            try {
                //Compressing picture to png format to save in storage
                bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }

            MediaStore.Images.Media.insertImage(contentResolver,
                    f.getAbsolutePath(), f.getName(), f.getName());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Get current date and time
     *
     * @return date
     */
    public static String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

}
