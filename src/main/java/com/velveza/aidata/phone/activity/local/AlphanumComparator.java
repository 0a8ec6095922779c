/*
 * Sorts FileData entries in natural order by name, extension, size or modification time, comparing
 * runs of digits by numeric value and other text case-insensitively. The constructor stores the
 * mode in a static field, so every instance uses whichever mode was set last. compare first turns
 * both files into the strings for that mode, with descending modes swapping the two files. It then
 * walks both strings chunk by chunk through getChunk until a chunk pair differs.
 */
package com.velveza.aidata.phone.activity.local;

import com.velveza.aidata.phone.utility.adapter.module.FileData;

import java.util.Comparator;

/**
 * Natural-order comparator for FileData, sorting by name, type, size or date,
 * where runs of digits are compared numerically.
 */
public class AlphanumComparator implements Comparator {

    /**
     * Static, so creating a comparator or calling setSortType changes the order used by all
     * existing instances. Unknown values fall through the switch in compare and sort by name
     * ascending.
     */
    public static int sortType;

    static final int sort_name_asc = 0;
    static final int sort_type_asc = 1;
    static final int sort_size_asc = 2;
    static final int sort_date_asc = 3;

    static final int sort_name_desc = 4;
    static final int sort_type_desc = 5;
    static final int sort_size_desc = 6;
    static final int sort_date_desc = 7;

    public AlphanumComparator(int sortType) {
        setSortType(sortType);
    }

    public void setSortType(int sortType) {
        AlphanumComparator.sortType = sortType;
    }

    /**
     * Accepts only the ASCII characters '0' through '9', so other Unicode digits count as text.
     */
    private final boolean isDigit(char ch) {
        return ch >= 48 && ch <= 57;
    }

    /**
     * Length of string is passed in for improved efficiency (only need to calculate it once)
     **/
    private final String getChunk(String s, int slength, int marker) {
        StringBuilder chunk = new StringBuilder();
        char c = s.charAt(marker);
        chunk.append(c);
        marker++;
        if (isDigit(c)) {
            while (marker < slength) {
                c = s.charAt(marker);
                if (!isDigit(c))
                    break;
                chunk.append(c);
                marker++;
            }
        } else {
            while (marker < slength) {
                c = s.charAt(marker);
                if (isDigit(c))
                    break;
                chunk.append(c);
                marker++;
            }
        }
        return chunk.toString();
    }

    /**
     * Turns a display size such as "1,536.5 KB" into a sortable long. The unit is stripped, commas
     * are removed, the value is scaled by 100 and cut at the decimal point so two decimals
     * survive, then it is multiplied by 1024 to the unit's power. Example: "1.5 KB" gives 150.0,
     * then "150", then 153600. Text that parseFloat can't read throws NumberFormatException.
     */
    private long convertToByteTypeString(String size) {
        long bytes = 0;
        int power = 0;
        if (size.contains(" Bytes")) {
            size = size.replace(" Bytes", "");
            power = 0;
        } else if (size.contains(" KB")) {
            size = size.replace(" KB", "");
            power = 1;
        } else if (size.contains(" MB")) {
            size = size.replace(" MB", "");
            power = 2;
        } else if (size.contains(" GB")) {
            size = size.replace(" GB", "");
            power = 3;
        } else if (size.contains(" TB")) {
            size = size.replace(" TB", "");
            power = 4;
        }
        size = size.replace(",", "");
        size = String.valueOf(Float.parseFloat(size) * 100);
        size = size.substring(0, size.indexOf("."));
        bytes = (long) (Math.pow(1024, power) * Long.parseLong(size));
        return bytes;
    }

    @Override
    public int compare(Object o1, Object o2) {

        FileData fileA = (FileData) o1;
        FileData fileB = (FileData) o2;

        String s1 = fileA.getName();
        String s2 = fileB.getName();

        // Both sizes are parsed on every call, whatever the mode, so a bad size string fails name
        // sorts too.
        long size1 = convertToByteTypeString(fileA.getFileSize());
        long size2 = convertToByteTypeString(fileB.getFileSize());

        switch (sortType) {
            case sort_name_asc:
                s1 = fileA.getName();
                s2 = fileB.getName();
                break;
            case sort_type_asc:
                // The extension is the text after the last dot, lowercased; a name with no dot
                // yields the whole name because lastIndexOf returns -1.
                s1 = fileA.getName().substring(fileA.getName().lastIndexOf(".") + 1).toLowerCase();
                s2 = fileB.getName().substring(fileB.getName().lastIndexOf(".") + 1).toLowerCase();
                break;
            case sort_size_desc:
                // Size modes compare the decimal strings of the parsed longs, which the numeric
                // chunk rule orders by value.
                s1 = String.valueOf(size2);
                s2 = String.valueOf(size1);
                break;
            case sort_date_asc:
                s1 = fileA.getModifyTime();
                s2 = fileB.getModifyTime();
                break;
            case sort_name_desc:
                s1 = fileB.getName();
                s2 = fileA.getName();
                break;
            case sort_type_desc:
                s1 = fileB.getName().substring(fileB.getName().lastIndexOf(".") + 1).toLowerCase();
                s2 = fileA.getName().substring(fileA.getName().lastIndexOf(".") + 1).toLowerCase();
                break;
            case sort_size_asc:
                s1 = String.valueOf(size1);
                s2 = String.valueOf(size2);
                break;
            case sort_date_desc:
                s1 = fileB.getModifyTime();
                s2 = fileA.getModifyTime();
                break;
        }

        int thisMarker = 0;
        int thatMarker = 0;
        int s1Length = s1.length();
        int s2Length = s2.length();

        while (thisMarker < s1Length && thatMarker < s2Length) {
            String thisChunk = getChunk(s1, s1Length, thisMarker);
            thisMarker += thisChunk.length();

            String thatChunk = getChunk(s2, s2Length, thatMarker);
            thatMarker += thatChunk.length();

            // If both chunks contain numeric characters, sort them numerically
            int result = 0;
            // Digit chunks compare as numbers, so "file2" sorts before "file10".
            if (isDigit(thisChunk.charAt(0)) && isDigit(thatChunk.charAt(0))) {
                double thisNumber = Double.parseDouble(thisChunk);
                double thatNumber = Double.parseDouble(thatChunk);
                result = thisNumber > thatNumber ? 1 : (thisNumber == thatNumber ? 0 : -1);
                if (result != 0)
                    return result;
            } else {
                result = thisChunk.toLowerCase().compareTo(thatChunk.toLowerCase());
                if (result != 0)
                    return result;
            }
        }

        // Reached when every chunk pair matched, so the longer string sorts later. Example: "a01"
        // against "a1" ends with 3 - 2 = 1, putting "a1" first.
        return s1Length - s2Length;
    }
}
