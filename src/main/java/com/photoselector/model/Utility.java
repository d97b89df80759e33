/*
 * Converts bitmaps to and from Base64 text and turns raw media metadata (durations in
 * milliseconds, sizes in bytes) into display strings.
 */
package com.photoselector.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Utility {


   /**
    * Returns null when the text is not valid Base64; BitmapFactory also returns null when the
    * decoded bytes are not an image.
    */
   public static Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Always encodes PNG, where the quality value of 100 has no effect. The DEFAULT flag wraps the
     * output with line breaks, which the DEFAULT decoder above accepts.
     */
    public static String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }


    // get video duraion in hour minute seconds
    public static String getCalculatedDuration(String duration){

        // Example: "3725000" ms is 3725 s, giving "01:02:05". Hours wrap at 24, so 25 hours shows
        // "01:00:00". Empty input is returned unchanged, and null or non-numeric input becomes "".
        try {
            if (duration.length()>0){
                long millisec=Long.parseLong(duration);

                long second = (millisec / 1000) % 60;
                long minute = (millisec / (1000 * 60)) % 60;
                long hour = (millisec / (1000 * 60 * 60)) % 24;

                duration = String.format("%02d:%02d:%02d", hour, minute, second);
            }



        }catch (Exception e){
            duration = "";
        }

        return duration;
    }

    //get video size in Mb Kb or Bytes
    public static String[] getCalculatedSize(String size){
        // Thresholds are strict and values are truncated: 1048576 bytes is not above 1024*1024, so
        // it shows "1024" "Kb", while 1572864 shows "1" "Mb".
        String [] displaySize= {"",""};
        // Parsed outside any try, so a non-numeric size throws NumberFormatException to the
        // caller.
        long fileSize = Long.parseLong(size);

        // calculate and show size value

        if (fileSize > (1024*1024)){

         long inMb = fileSize/(1024 *1024);
            displaySize[0]= String.valueOf(inMb);
            displaySize[1]= "Mb";
            return displaySize;
        }else  if (fileSize > 1024){
            long inKb = fileSize /1024;
            displaySize[0]= String.valueOf(inKb);
            displaySize[1]= "Kb";
            return displaySize;


        }else{


            displaySize[0]= String.valueOf(fileSize);
            displaySize[1]= "B";

            return displaySize;
        }

    }


}
